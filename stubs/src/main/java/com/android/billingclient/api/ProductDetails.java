package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's ProductDetails (billing is not rebuilt): a product as the store
 * lists it. Only one-time (INAPP) products exist here, so every instance has one-time offer
 * details. Instances are made by BillingClient from its product data file.
 */
public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

    ProductDetails(String productId, String productType, OneTimePurchaseOfferDetails offerDetails) {
        this.productId = productId;
        this.productType = productType;
        this.oneTimePurchaseOfferDetails = offerDetails;
    }

    public String getProductId() {
        return productId;
    }

    String getProductType() {
        return productType;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId=" + productId + ", productType=" + productType
                + ", price=" + oneTimePurchaseOfferDetails.getFormattedPrice() + "}";
    }

    /**
     * The price of a one-time product: the display string the store shows and its currency.
     */
    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        long priceAmountMicros() {
            return priceAmountMicros;
        }
    }
}
