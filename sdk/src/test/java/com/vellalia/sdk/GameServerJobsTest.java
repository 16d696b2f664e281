/*
 * Each test drives the SDK the way the game does and reads back what the game would receive.
 * Bridge calls are answered as Unity messages to a game object and method, which replyJson waits
 * for and parses. LeyoGameSDK calls instead take callbacks, whose answers are collected in a list
 * and awaited by its size. Most tests first run touristLogin, so init and a type-1 login have
 * already gone through the in-process server. Two tests repoint HttpClient.SERVER_PROPERTY
 * part-way through to see how failures reach the game.
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.core.LeyoGameCore;
import com.vellalia.sdk.abroad.gameData.bean.LeyoRequestDataBean;
import com.vellalia.sdk.abroad.gameData.bean.LeyoUploadDataBean;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataDeleteCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataRequestCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataUploadCallback;
import com.vellalia.sdk.abroad.network.HttpClient;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The jobs that talk to the game server, from LeyoBridgeUtil as the game calls them.
 */
public class GameServerJobsTest extends SdkTestBase {

    @Test
    public void initFetchesTheServerKeyAndReplaysAnEarlierLogin() throws Exception {
        // The login is sent before init, so the test expects the SDK to hold it and answer it once
        // init has fetched the server's public key.
        LeyoBridgeUtil.login("Game", "OnLogin", "1");
        initSdk();
        assertFalse(LeyoGameCore.getInstance().getPublicKey().isEmpty());
        assertEquals("succeed", replyJson("Game", "OnLogin").getString("result"));
    }

    @Test
    public void failedConfigsFetchReportsInitFalse() {
        // Nothing is expected to listen on port 1 of the loopback address, so the configs request
        // fails; stopGame clears the property again after the test.
        System.setProperty(HttpClient.SERVER_PROPERTY, "http://127.0.0.1:1");
        List<Boolean> results = new ArrayList<>();
        // This calls LeyoGameSDK directly rather than the bridge, so the init result arrives as a
        // Boolean in the list instead of as a Unity message.
        LeyoGameSDK.getInstance().initSDK(activity, Contants.LEYO_GAME_ABROAD_APPID, GAME_ID, results::add);
        await(() -> !results.isEmpty());
        assertEquals(false, results.get(0));
        assertFalse(LeyoGameCore.getInstance().isInitialized());
    }

    @Test
    public void touristLoginGivesTheUserAndTheParams() throws Exception {
        // The expected subpackage and isShowReview values are what the server's seed data gives a
        // tourist user.
        JSONObject login = touristLogin();
        assertEquals("succeed", login.getString("result"));
        assertFalse(login.getString("userId").isEmpty());
        assertEquals("old", login.getString("subpackage"));
        assertEquals(1, login.getJSONObject("param").getInt("isShowReview"));
    }

    @Test
    public void callsBeforeInitOrLoginFail() throws Exception {
        // With no init at all, redeeming fails. After init but with no login, mail, cloud save and
        // the redeem switch fail too, and the switch reports open as 0.
        LeyoBridgeUtil.useRedeemCode("Game", "OnRedeem", "MAGIC2024");
        assertEquals("failed", replyJson("Game", "OnRedeem").getString("result"));
        initSdk();
        LeyoBridgeUtil.getEmailInfo("Game", "OnMail");
        assertEquals("failed", replyJson("Game", "OnMail").getString("result"));
        LeyoBridgeUtil.redeemCodeSwitch("Game", "OnSwitch");
        assertEquals(0, replyJson("Game", "OnSwitch").getInt("open"));
        LeyoBridgeUtil.requestGameData("Game", "OnData");
        assertEquals("failed", replyJson("Game", "OnData").getString("result"));
    }

    @Test
    public void redeemCodesWorkOncePerUser() throws Exception {
        touristLogin();
        // After login the switch reports open as 1, and the code then works exactly once for this
        // user; an unknown code fails as well.
        LeyoBridgeUtil.redeemCodeSwitch("Game", "OnSwitch");
        assertEquals(1, replyJson("Game", "OnSwitch").getInt("open"));
        LeyoBridgeUtil.useRedeemCode("Game", "OnRedeem", "MAGIC2024");
        JSONObject used = replyJson("Game", "OnRedeem");
        assertEquals("succeed", used.getString("result"));
        // data carries the item list as a JSON array encoded in a string, so it is parsed a second
        // time.
        assertEquals("coin", new JSONArray(used.getString("data")).getJSONObject(0).getString("item"));
        LeyoBridgeUtil.useRedeemCode("Game", "OnRedeem", "MAGIC2024");
        assertEquals("failed", replyJson("Game", "OnRedeem").getString("result"));
        LeyoBridgeUtil.useRedeemCode("Game", "OnRedeem", "NOSUCHCODE");
        assertEquals("failed", replyJson("Game", "OnRedeem").getString("result"));
    }

    @Test
    public void cloudSaveUploadsRequestsAndDeletes() throws Exception {
        touristLogin();
        // The first upload answers with a positive last_time. The versioned upload replaces the
        // data, so the request returns level 4 with ver 2.0, and a request after the delete fails.
        LeyoBridgeUtil.uploadGameData("Game", "OnData", "{\"level\":3}", "1.0");
        assertTrue(replyJson("Game", "OnData").getLong("last_time") > 0);
        LeyoBridgeUtil.uploadGameDataByVer("Game", "OnData", "{\"level\":4}", "2.0");
        assertEquals("succeed", replyJson("Game", "OnData").getString("result"));
        LeyoBridgeUtil.requestGameData("Game", "OnData");
        JSONObject data = replyJson("Game", "OnData");
        assertEquals("{\"level\":4}", data.getString("gameData"));
        assertEquals("2.0", data.getString("ver"));
        LeyoBridgeUtil.deleteGameData("Game", "OnData");
        assertEquals("succeed", replyJson("Game", "OnData").getString("result"));
        LeyoBridgeUtil.requestGameData("Game", "OnData");
        assertEquals("failed", replyJson("Game", "OnData").getString("result"));
    }

    @Test
    public void keyedCloudSaveKeepsEachKeyApart() throws Exception {
        touristLogin();
        List<String> answers = new ArrayList<>();
        // Keyed calls: data uploaded under slot2 comes back by that key with version 1.0. A
        // request without a key finds nothing and fails with "no game data", so keyed and unkeyed
        // saves are kept apart.
        LeyoGameSDK.getInstance().uploadGameData("{\"slot\":2}", "slot2", new LeyoGameServerDataUploadCallback() {
            @Override
            public void onSuccess(LeyoUploadDataBean bean) {
                answers.add("uploaded");
            }

            @Override
            public void onFailed(String message) {
                answers.add("upload failed");
            }
        });
        // Each await waits for exactly one more answer, so each call starts only after the
        // previous one has answered, and the list order matches the call order.
        await(() -> answers.size() == 1);
        // One callback object serves both requests: success adds the data and version, and failure
        // adds the message.
        LeyoGameServerDataRequestCallback request = new LeyoGameServerDataRequestCallback() {
            @Override
            public void onSuccess(String gameData, LeyoRequestDataBean bean) {
                answers.add(gameData + " " + bean.getVer());
            }

            @Override
            public void onFailed(String message) {
                answers.add(message);
            }
        };
        LeyoGameSDK.getInstance().requestGameData("slot2", request);
        await(() -> answers.size() == 2);
        LeyoGameSDK.getInstance().requestGameData(request);
        await(() -> answers.size() == 3);
        LeyoGameSDK.getInstance().deleteGameData("slot2", new LeyoGameServerDataDeleteCallback() {
            @Override
            public void onSuccess() {
                answers.add("deleted");
            }

            @Override
            public void onFailed(String message) {
                answers.add(message);
            }
        });
        await(() -> answers.size() == 4);
        assertEquals("[uploaded, {\"slot\":2} 1.0, no game data, deleted]", answers.toString());
    }

    @Test
    public void mailIsListedReadReceivedAndDeleted() throws Exception {
        // The seed holds two mails. Mail 1 is read and then received, and receiving it a second
        // time fails. After mail 2 is deleted, only mail 1 is listed, with is_receive set to 1.
        touristLogin();
        LeyoBridgeUtil.getEmailInfo("Game", "OnMail");
        assertEquals(2, replyJson("Game", "OnMail").getJSONArray("email_info").length());
        LeyoBridgeUtil.readEmail("Game", "OnMail", "1");
        assertEquals("succeed", replyJson("Game", "OnMail").getString("result"));
        LeyoBridgeUtil.receiveEmail("Game", "OnMail", "1");
        assertEquals("succeed", replyJson("Game", "OnMail").getString("result"));
        LeyoBridgeUtil.receiveEmail("Game", "OnMail", "1");
        assertEquals("failed", replyJson("Game", "OnMail").getString("result"));
        LeyoBridgeUtil.deleteEmail("Game", "OnMail", "2");
        assertEquals("succeed", replyJson("Game", "OnMail").getString("result"));
        LeyoBridgeUtil.getEmailInfo("Game", "OnMail");
        JSONArray mails = replyJson("Game", "OnMail").getJSONArray("email_info");
        assertEquals(1, mails.length());
        assertEquals(1, mails.getJSONObject(0).getInt("is_receive"));
    }

    @Test
    public void biReportsReachTheServer() throws Exception {
        // Under the German locale numbers format with a decimal comma, so this checks that amounts
        // still reach the server as 4.99 and 0.0125.
        Locale.setDefault(Locale.GERMANY);
        touristLogin();
        LeyoGameSDK.getInstance().purchaseEvent(4.99);
        LeyoGameSDK.getInstance().rewardEvent(0.0125);
        LeyoGameSDK.getInstance().event("level_up", "3");
        // The three reports are sent independently and may arrive in any order, so the test waits
        // on their count and sorts them before comparing.
        await(() -> server.reports.size() == 3);
        List<String> reports = new ArrayList<>();
        for (JSONObject report : server.reports) {
            // optString gives an empty string for a missing key, so each line joins the type with
            // whichever value fields that report carries; the custom event, for example, becomes
            // "custom_event level_up3".
            reports.add(report.getString("type") + " " + report.optString("amount") + report.optString("ecpm")
                    + report.optString("event_name") + report.optString("event_value"));
        }
        reports.sort(null);
        assertEquals("[ads 0.0125, custom_event level_up3, purchase 4.99]", reports.toString());
    }

    @Test
    public void malformedRepliesEndInFailures() throws Exception {
        touristLogin();
        // Port 0 takes any free port. The server answers every path with status 200 and an HTML
        // page, so the SDK gets a success status with a body that is not JSON.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", exchange -> {
            byte[] page = "<html>Service Unavailable</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        busy.start();
        // The switch happens after login, so the session is already in place and only the server's
        // replies are broken.
        System.setProperty(HttpClient.SERVER_PROPERTY, "http://127.0.0.1:" + busy.getAddress().getPort());
        try {
            LeyoBridgeUtil.readEmail("Game", "OnMail", "1");
            // Each job must still answer the game, failed or open 0; if no answer came, reply's
            // await would time out after 10 seconds.
            assertEquals("failed", replyJson("Game", "OnMail").getString("result"));
            LeyoBridgeUtil.useRedeemCode("Game", "OnRedeem", "MAGIC2024");
            assertEquals("failed", replyJson("Game", "OnRedeem").getString("result"));
            LeyoBridgeUtil.redeemCodeSwitch("Game", "OnSwitch");
            assertEquals(0, replyJson("Game", "OnSwitch").getInt("open"));
            LeyoBridgeUtil.purchase("Game", "OnPay", "coin_100", "", "0.99");
            assertEquals("failed", replyJson("Game", "OnPay").getString("result"));
            LeyoBridgeUtil.login("Game", "OnLogin", "1");
            assertEquals("failed", replyJson("Game", "OnLogin").getString("result"));
        } finally {
            // stop(0) closes the server without a grace period, and the finally block makes it run
            // even when an assertion fails.
            busy.stop(0);
        }
    }
}
