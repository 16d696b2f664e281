package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play Billing's Purchase (billing is not rebuilt): a store receipt, i.e. its
 * original JSON and the signature over it, with the fields an app reads taken from that JSON
 * (products, purchase token, obfuscated account and profile ids).
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject parsedJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.parsedJson = new JSONObject(jsonPurchaseInfo);
    }

    /**
     * The purchased product ids: "productIds" when the receipt lists several, else "productId".
     */
    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray productIds = parsedJson.optJSONArray("productIds");
        if (productIds != null) {
            for (int i = 0; i < productIds.length(); i++) {
                products.add(productIds.optString(i));
            }
        } else if (parsedJson.has("productId")) {
            products.add(parsedJson.optString("productId"));
        }
        return Collections.unmodifiableList(products);
    }

    /**
     * Null when the flow was given neither an obfuscated account id nor a profile id.
     */
    public AccountIdentifiers getAccountIdentifiers() {
        String accountId = parsedJson.has("obfuscatedAccountId") ? parsedJson.optString("obfuscatedAccountId") : null;
        String profileId = parsedJson.has("obfuscatedProfileId") ? parsedJson.optString("obfuscatedProfileId") : null;
        if (accountId == null && profileId == null) {
            return null;
        }
        return new AccountIdentifiers(accountId, profileId);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return parsedJson.optString("purchaseToken", parsedJson.optString("token"));
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
