package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for Play Billing's BillingClient (billing is not rebuilt): a small working store.
 * <ul>
 * <li>startConnection always succeeds; the listener is told OK on the main looper.</li>
 * <li>The store sells the one-time (INAPP) products listed in the class-path resource
 * play-billing-products.json, e.g. [{"productId":"coin_100","price":"0.99","currency":"USD"}];
 * a product query answers the listed ones, with the price formatted for the default locale, and
 * leaves out the rest.</li>
 * <li>A billing flow answers the PurchasesUpdatedListener on the main looper: USER_CANCELED
 * (the user closed the payment sheet) unless {@link #setNextFlowPaid(boolean)} was set, in which
 * case it answers OK with a new Purchase for the flow's product; ITEM_UNAVAILABLE for a product
 * the store does not list.</li>
 * </ul>
 * Calls made before the connection is set up answer SERVICE_DISCONNECTED, as the real one does.
 */
public class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** Class-path resource listing the products the store sells. */
    private static final String PRODUCTS_RESOURCE = "/play-billing-products.json";

    /** Test hook: whether the next billing flow is paid; reset when a flow takes it. */
    private static final AtomicBoolean NEXT_FLOW_PAID = new AtomicBoolean(false);

    private static final SecureRandom RANDOM = new SecureRandom();

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int connectionState = DISCONNECTED;

    BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Makes the next billing flow (only that one) end paid instead of cancelled. For tests: the
     * store has no payment sheet a test could fill in.
     */
    public static void setNextFlowPaid(boolean paid) {
        NEXT_FLOW_PAID.set(paid);
    }

    public boolean isReady() {
        return connectionState == CONNECTED;
    }

    public void startConnection(BillingClientStateListener listener) {
        if (connectionState == CONNECTED) {
            post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
            return;
        }
        if (connectionState == CONNECTING) {
            post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.DEVELOPER_ERROR,
                    "Client is already in the process of connecting to billing service.")));
            return;
        }
        connectionState = CONNECTING;
        post(() -> {
            connectionState = CONNECTED;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED,
                    "Service connection is disconnected."), new ArrayList<>()));
            return;
        }
        Map<String, ProductDetails> catalog;
        try {
            catalog = loadCatalog();
        } catch (IOException | JSONException | IllegalArgumentException e) {
            String message = "Product data unavailable: " + e.getMessage();
            post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.ERROR, message), new ArrayList<>()));
            return;
        }
        // One answer per listed product, in the order asked; unknown ids and other types are left out.
        Map<String, ProductDetails> found = new LinkedHashMap<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            ProductDetails details = catalog.get(product.getProductId());
            if (details != null && details.getProductType().equals(product.getProductType())) {
                found.put(details.getProductId(), details);
            }
        }
        List<ProductDetails> answer = new ArrayList<>(found.values());
        post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), answer));
    }

    /**
     * Starts the flow for the one product in params. The returned result only says whether the
     * flow could start; its outcome goes to the PurchasesUpdatedListener on the main looper.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
        }
        if (activity == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "An activity is required to launch the billing flow.");
        }
        if (params.getProductDetailsParamsList().size() != 1) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "Only one one-time product can be bought per flow.");
        }
        ProductDetails details = params.getProductDetailsParamsList().get(0).getProductDetails();
        boolean paid = NEXT_FLOW_PAID.getAndSet(false);

        BillingResult outcome;
        List<Purchase> purchases = null;
        try {
            ProductDetails listed = loadCatalog().get(details.getProductId());
            if (listed == null || !listed.getProductType().equals(details.getProductType())) {
                outcome = result(BillingResponseCode.ITEM_UNAVAILABLE,
                        "The item you were attempting to purchase could not be found.");
            } else if (paid) {
                purchases = Collections.singletonList(makePurchase(activity.getPackageName(), details.getProductId(),
                        params.getObfuscatedAccountId(), params.getObfuscatedProfileId()));
                outcome = result(BillingResponseCode.OK, "");
            } else {
                outcome = result(BillingResponseCode.USER_CANCELED, "User canceled the purchase.");
            }
        } catch (IOException | JSONException | IllegalArgumentException e) {
            outcome = result(BillingResponseCode.ERROR, "Product data unavailable: " + e.getMessage());
        }
        final BillingResult finalOutcome = outcome;
        final List<Purchase> finalPurchases = purchases;
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(finalOutcome, finalPurchases));
        return result(BillingResponseCode.OK, "");
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    /**
     * A receipt for one unit of productId, signed with the Base64 SHA-256 digest of its JSON.
     */
    private static Purchase makePurchase(String packageName, String productId, String accountId, String profileId)
            throws JSONException {
        JSONObject json = new JSONObject();
        json.put("orderId", String.format(Locale.US, "GPA.%04d-%04d-%04d-%05d", RANDOM.nextInt(10000),
                RANDOM.nextInt(10000), RANDOM.nextInt(10000), RANDOM.nextInt(100000)));
        json.put("packageName", packageName);
        json.put("productId", productId);
        json.put("purchaseTime", System.currentTimeMillis());
        json.put("purchaseState", 0);
        json.put("purchaseToken", randomToken());
        if (accountId != null) {
            json.put("obfuscatedAccountId", accountId);
        }
        if (profileId != null) {
            json.put("obfuscatedProfileId", profileId);
        }
        json.put("quantity", 1);
        json.put("acknowledged", false);
        String originalJson = json.toString();
        return new Purchase(originalJson, sign(originalJson));
    }

    private static String randomToken() {
        byte[] bytes = new byte[48];
        RANDOM.nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static String sign(String originalJson) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the product data file afresh: product id to its one-time product details.
     */
    static Map<String, ProductDetails> loadCatalog() throws IOException, JSONException {
        JSONArray products;
        try (InputStream in = BillingClient.class.getResourceAsStream(PRODUCTS_RESOURCE)) {
            if (in == null) {
                throw new IOException(PRODUCTS_RESOURCE + " is not on the class path");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            products = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
        }
        Map<String, ProductDetails> catalog = new LinkedHashMap<>();
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            String productId = product.getString("productId");
            BigDecimal price = new BigDecimal(product.getString("price"));
            Currency currency = Currency.getInstance(product.getString("currency"));
            ProductDetails.OneTimePurchaseOfferDetails offer = new ProductDetails.OneTimePurchaseOfferDetails(
                    formatPrice(price, currency), price.movePointRight(6).longValueExact(), currency.getCurrencyCode());
            catalog.put(productId, new ProductDetails(productId, ProductType.INAPP, offer));
        }
        return catalog;
    }

    /**
     * The price as the store shows it to the user, e.g. "$0.99" or "€1.99" in an English locale.
     */
    static String formatPrice(BigDecimal price, Currency currency) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        format.setCurrency(currency);
        // setCurrency leaves the digit count of the locale's own currency; use this currency's.
        format.setMinimumFractionDigits(currency.getDefaultFractionDigits());
        format.setMaximumFractionDigits(currency.getDefaultFractionDigits());
        return format.format(price);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            this.pendingPurchasesEnabled = true;
            return this;
        }

        /**
         * Refuses, as the real one does, a client without context, purchases listener, or
         * pending-purchase support.
         */
        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled. "
                        + "Enable this by calling 'enablePendingPurchases()' on BillingClientBuilder.");
            }
            return new BillingClient(listener);
        }
    }
}
