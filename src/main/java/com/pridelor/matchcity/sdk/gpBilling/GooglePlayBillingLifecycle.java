package com.pridelor.matchcity.sdk.gpBilling;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registered once by GooglePlayBillingHandler.setup. When an activity resumes it has the handler
 * query unfinished purchases, so purchases finished while the game was away reach Unity.
 */
public class GooglePlayBillingLifecycle implements Application.ActivityLifecycleCallbacks
{
    private final GooglePlayBillingHandler m_handler;

    public GooglePlayBillingLifecycle(GooglePlayBillingHandler handler)
    {
        m_handler = handler;
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        m_handler.queryPurchase();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityStarted(Activity activity) { }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivityStopped(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }
}
