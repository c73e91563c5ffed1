/*
 * Wraps the User Messaging Platform consent flow behind a lazily created singleton. RequestInfo
 * must run first: it stores the context and activity in static fields and fetches consent info. On
 * success it records whether a form is available and, if so, calls loadForm. loadForm caches each
 * loaded form and shows it at once only when consent status is REQUIRED. Every dismissal, from
 * that automatic show or from PresentForm, loads a fresh form, while Reset and GetAvailable act on
 * the state these callbacks leave.
 */
package com.pridelor.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class GoogleUMP
{
   /**
    * Created on the first GetInstance call, and later calls return the same object; every field
    * except consentInformation is static, so that state is shared no matter which instance is
    * used.
    */
   private static GoogleUMP m_instance = null;
   /**
    * Set only by RequestInfo, and both loadForm's success callback and Reset dereference it, so
    * each depends on RequestInfo having run first.
    */
   private ConsentInformation consentInformation;
   /**
    * Latest successfully loaded form; it stays null until a load succeeds and keeps its old value
    * when a later load fails.
    */
   private static ConsentForm mConsentForm;
   private static Context mContext;
   private static Activity mActivity;
   /**
    * False by default and changed only in the update-success callback, so a failed update leaves
    * the previous value.
    */
   private static boolean isAvailable;

   public static GoogleUMP GetInstance()
   {
      if(m_instance == null)
         m_instance = new GoogleUMP();
      return m_instance;
   }
   public void RequestInfo(Context context, Activity activity)
   {
      Log.d("GoogleUMP", "RequestInfo");
      // Kept for loadForm and PresentForm, which take no parameters of their own.
      mContext = context;
      mActivity = activity;

      // The request marks the user as not under the age of consent.
      ConsentRequestParameters params = new ConsentRequestParameters
              .Builder()
              .setTagForUnderAgeOfConsent(false)
              .build();
      consentInformation = UserMessagingPlatform.getConsentInformation(mContext);
      consentInformation.requestConsentInfoUpdate( mActivity, params, new ConsentInformation.OnConsentInfoUpdateSuccessListener()
      {
         @Override
         public void onConsentInfoUpdateSuccess()
         {
            // This local shadows the static field of the same name, hence the class-qualified
            // write below.
            boolean isAvailable = consentInformation.isConsentFormAvailable();//告知用户是否可用的状态
            if(isAvailable)
            {
               Log.d("GoogleUMP", "FormisAvailable");
               GoogleUMP.isAvailable = true;
               loadForm();
            }
            else
            {
               GoogleUMP.isAvailable = false;
            }
         }
      }
      , new ConsentInformation.OnConsentInfoUpdateFailureListener()
      {
         // Failure is ignored: no form is loaded and isAvailable keeps its prior value.
         @Override
         public void onConsentInfoUpdateFailure(FormError formError)
         {

         }
      });
   }
   /**
    * Reads mContext and consentInformation set by RequestInfo, so calling it earlier leaves the
    * success callback with a null consentInformation.
    */
   public void loadForm()
   {
      Log.d("GoogleUMP", "loadForm");
      // Loads a consent form.
      UserMessagingPlatform.loadConsentForm(mContext, new UserMessagingPlatform.OnConsentFormLoadSuccessListener()
      {
            @Override
            public void onConsentFormLoadSuccess(ConsentForm consentForm)
            {
               // Cached before the status check, so PresentForm can still show this form when
               // consent is not REQUIRED.
               mConsentForm = consentForm;
               if (consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED)
               {
                  return;
               }

               // Dismissal loads a new form, and if status is still REQUIRED that form is shown
               // again, so the prompt repeats until the status changes.
               consentForm.show( mActivity, new ConsentForm.OnConsentFormDismissedListener()
               {
                     @Override
                     public void onConsentFormDismissed(FormError formError)
                     {
                        // Reload the form after it is dismissed
                        loadForm();
                     }
               });
            }
      }, new UserMessagingPlatform.OnConsentFormLoadFailureListener()
      {
            // A failed load leaves mConsentForm as it was, possibly null, in which case
            // PresentForm does nothing.
            @Override
            public void onConsentFormLoadFailure(FormError formError)
            {

            }
      });
   }
   public void PresentForm()
   {
      // No-op until a form has loaded.
      if( mConsentForm == null) return;
      // Posted to the stored activity's UI thread so callers on other threads can use it; as with
      // the automatic show, dismissal reloads to replace the cached form.
      mActivity.runOnUiThread(
         new Runnable() {
              @Override
              public void run() {
                  mConsentForm.show( mActivity, new ConsentForm.OnConsentFormDismissedListener()
                  {
                     @Override
                     public void onConsentFormDismissed(FormError formError)
                     {
                        loadForm();
                     }
                  });
              }
          }
      );

   }
   public void Reset()
   {
      // Uses the ConsentInformation obtained in RequestInfo; mConsentForm and isAvailable are not
      // cleared.
      consentInformation.reset();//重置用户选择，供用户讨论是否可以更改的方法
   }
   public boolean GetAvailable()
   {
      // False until an update succeeds with a form available.
      return isAvailable;
   }
}
