package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's BillingFlowParams (billing is not rebuilt): the product to buy and
 * the obfuscated account and profile ids that its receipt carries.
 */
public class BillingFlowParams {
    final ProductDetails productDetails;
    final String accountId;
    final String profileId;

    private BillingFlowParams(ProductDetails productDetails, String accountId, String profileId) {
        this.productDetails = productDetails;
        this.accountId = accountId;
        this.profileId = profileId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<ProductDetailsParams> productDetailsParams;
        private String accountId;
        private String profileId;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParams) {
            this.productDetailsParams = productDetailsParams;
            return this;
        }

        public Builder setObfuscatedAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String profileId) {
            this.profileId = profileId;
            return this;
        }

        public BillingFlowParams build() {
            // In this stub, only the first product's details are kept, and a null or empty list
            // fails with the list's own exception, unlike Play Billing, which keeps the whole list
            // and rejects a missing or empty one with its own message.
            return new BillingFlowParams(productDetailsParams.get(0).productDetails, accountId, profileId);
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

            public ProductDetailsParams build() {
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
