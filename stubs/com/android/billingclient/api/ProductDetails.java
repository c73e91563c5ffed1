// Stand-in for Google Play Billing (outside code): only the members GooglePlayBillingHandler calls.
// Details of one catalog product: in-app products have a one-time offer, subscriptions one offer.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

import catalog.StoreCatalog;

public class ProductDetails {
    final StoreCatalog.Entry entry;

    ProductDetails(StoreCatalog.Entry entry) {
        this.entry = entry;
    }

    public String getProductId() {
        return entry.id();
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return entry.type().equals(StoreCatalog.INAPP) ? new OneTimePurchaseOfferDetails(entry.price()) : null;
    }

    /**
     * One offer whose token is the product id plus ":base"; Play returns store-issued tokens and
     * may list several offers, each with pricing phases.
     */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return entry.type().equals(StoreCatalog.SUBS)
                ? Collections.singletonList(new SubscriptionOfferDetails(entry.id() + ":base"))
                : null;
    }

    public static class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    public static class SubscriptionOfferDetails {
        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }
}
