// Stand-in for Google Play Billing (outside code): only the members GooglePlayBillingHandler calls.
// Names the catalog product that a billing flow buys.
package com.android.billingclient.api;

import java.util.List;

import catalog.StoreCatalog;

public class BillingFlowParams {
    final StoreCatalog.Entry entry;

    private BillingFlowParams(StoreCatalog.Entry entry) {
        this.entry = entry;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private StoreCatalog.Entry entry;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            entry = skuDetails.entry;
            return this;
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            // Only the first entry is kept; an empty list leaves it null.
            entry = productDetailsParamsList.isEmpty() ? null : productDetailsParamsList.get(0).productDetails.entry;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(entry);
        }
    }

    public static class ProductDetailsParams {
        final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private ProductDetails productDetails;

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            /**
             * The offer token is ignored here; Play Billing uses it to pick the subscription
             * offer.
             */
            public Builder setOfferToken(String offerToken) {
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
