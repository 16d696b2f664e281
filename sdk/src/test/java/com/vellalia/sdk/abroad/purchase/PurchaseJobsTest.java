/*
 * Drives each purchase job through LeyoBridgeUtil and checks three things: the reply the game
 * object gets, the order the test server holds, and the locally kept order list. Prices come from
 * the billing stub's product file. A flow is paid only when a test calls
 * BillingClient.setNextFlowPaid first, and the stub clears that flag after one flow.
 */
package com.vellalia.sdk.abroad.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.billingclient.api.BillingClient;
import com.unity3d.player.UnityPlayer;
import com.vellalia.sdk.LeyoBridgeUtil;
import com.vellalia.sdk.SdkTestBase;
import com.vellalia.sdk.abroad.util.SpCache;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Products, purchases and the server's orders, from LeyoBridgeUtil after a tourist login.
 */
public class PurchaseJobsTest extends SdkTestBase {

    /**
     * Waits for the server to hold exactly one order, so a test calling this must not have seeded
     * any other order.
     */
    private JSONObject onlyOrder() {
        await(() -> server.orders.size() == 1);
        return server.orders.values().iterator().next();
    }

    @Test
    public void productsComeWithTheStorePrices() throws Exception {
        touristLogin();
        LeyoBridgeUtil.pullProductInfoList("Game", "OnProducts",
                "[{\"Value\":\"coin_100\"},{\"Value\":\"no_such_product\"},{\"Value\":\"gem_pack_eur\"}]");
        JSONObject products = replyJson("Game", "OnProducts");
        assertEquals("succeed", products.getString("result"));
        assertEquals("{\"coin_100\":\"$0.99\",\"gem_pack_eur\":\"€1.99\"}", products.getString("productInfo"));
        assertEquals("EUR", products.getString("currencyCode"));

        // An entry keyed Id instead of Value gets no reply at all, even after the main looper has
        // run its queued work.
        LeyoBridgeUtil.pullProductInfoList("Game", "OnProducts", "[{\"Id\":\"coin_100\"}]");
        idleMainLooper();
        assertFalse(UnityPlayer.sent.toString().contains("Game.OnProducts"));
    }

    @Test
    public void unpaidPurchaseIsCancelledAndReported() throws Exception {
        touristLogin();
        LeyoBridgeUtil.purchase("Game", "OnPay", "coin_100", "", "0.99");
        // No paid flow was set, so the stub answers USER_CANCELED; the reply carries empty product
        // and order ids.
        assertEquals("{\"result\":\"cacel\",\"product_id\":\"\",\"order_id\":\"\"}", reply("Game", "OnPay"));
        JSONObject order = onlyOrder();
        await(() -> order.optString("status").equals("failed"));
        assertEquals("5", order.getString("fail_status"));
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndForgotten() throws Exception {
        touristLogin();
        // Only the next flow is paid, because the stub resets the flag as soon as a flow starts.
        BillingClient.setNextFlowPaid(true);
        LeyoBridgeUtil.purchase("Game", "OnPay", "coin_500", "", "4.99");
        JSONObject paid = replyJson("Game", "OnPay");
        JSONObject order = onlyOrder();
        assertEquals("succeed", paid.getString("result"));
        assertEquals("coin_500", paid.getString("product_id"));
        assertEquals(order.getString("order_id"), paid.getString("order_id"));
        await(() -> order.optString("status").equals("consumed"));
        // Once the order is consumed, it is dropped from the locally kept list, leaving an empty
        // JSON array.
        assertEquals("[]", SpCache.getString(activity, "leyo_and_local_orders"));
    }

    @Test
    public void purchaseBeforeLoginFails() throws Exception {
        initSdk();
        LeyoBridgeUtil.purchase("Game", "OnPay", "coin_100", "", "0.99");
        assertEquals("failed", replyJson("Game", "OnPay").getString("result"));
    }

    @Test
    public void ordersAreQueriedAndConsumed() throws Exception {
        String userId = touristLogin().getString("userId");
        // An order already verified on the server for this user, which queryOrder is expected to
        // list.
        server.orders.put("LY1", new JSONObject().put("order_id", "LY1").put("user_id", userId)
                .put("product_id", "coin_100").put("amount", 0.99).put("status", "verified"));
        LeyoBridgeUtil.queryOrder("Game", "OnOrders");
        JSONArray orders = new JSONArray(reply("Game", "OnOrders"));
        assertEquals("LY1", orders.getJSONObject(0).getString("order_id"));
        // Consuming reports to the server off the calling thread, so the status change is awaited
        // rather than read at once.
        LeyoBridgeUtil.consume("LY1");
        await(() -> server.orders.get("LY1").optString("status").equals("consumed"));
    }

    @Test
    public void keptReceiptIsVerifiedAtTheNextBillingStart() throws Exception {
        String userId = touristLogin().getString("userId");
        server.orders.put("LY2", new JSONObject().put("order_id", "LY2").put("user_id", userId)
                .put("product_id", "coin_100").put("amount", 0.99).put("status", "created"));
        String receipt = new JSONObject().put("productId", "coin_100").put("obfuscatedAccountId", userId)
                .put("obfuscatedProfileId", "LY2").put("purchaseToken", "token-2").toString();
        ServerOrderManager.getInstance().saveLocalOrder("coin_100", "LY2", receipt, "c2lnbg==");

        // Starting billing again sends the kept receipt for verification. The local list ends
        // empty and the server order ends verified, though it was only created.
        LeyoPurchase.getInstance().initSDK(activity, null);
        await(() -> "[]".equals(SpCache.getString(activity, "leyo_and_local_orders")));
        assertEquals("verified", server.orders.get("LY2").getString("status"));
    }
}
