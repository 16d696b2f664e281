/*
 * Opens the star dialog with LeyoBridgeUtil.review after a tourist login and checks where each
 * rating leads. Whether the Play review was tried is read from the SDK log, because under
 * Robolectric that attempt ends in a logged review Exception.
 */
package com.vellalia.sdk.abroad.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.vellalia.sdk.LeyoBridgeUtil;
import com.vellalia.sdk.SdkTestBase;
import com.vellalia.sdk.abroad.rating.custom.AndRatingBar;
import com.vellalia.sdk.abroad.util.ResourceIdUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * review(title, message): the star dialog when the server's params ask for it, then the Play
 * in-app review for 4 stars or more.
 */
public class ReviewJobTest extends SdkTestBase {
    /**
     * Holds the seed the base class asked for, so a test can change its server params before
     * touristLogin reads them.
     */
    private JSONObject seed;

    @Override
    protected JSONObject seed() throws Exception {
        seed = super.seed();
        return seed;
    }

    private Dialog showReview() throws Exception {
        touristLogin();
        LeyoBridgeUtil.review("Enjoying Magic School?", "Tell us with a few stars");
        // Null when no dialog was ever shown, which noDialogWhenTheParamsSayNo relies on.
        return ShadowDialog.getLatestDialog();
    }

    private AndRatingBar stars(Dialog dialog) {
        return dialog.findViewById(ResourceIdUtil.getViewId(activity, "custom_rating_bar"));
    }

    /**
     * The Play review attempt leaves nothing else to see here, so its logged failure is the only
     * sign that it was reached.
     */
    private static boolean playReviewFailed() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LeyoGameSDK_Log")) {
            if (item.msg.contains("review Exception")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void fourStarsGoOnToThePlayReview() throws Exception {
        Dialog dialog = showReview();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(ResourceIdUtil.getViewId(activity, "tv_rating_title"));
        TextView message = dialog.findViewById(ResourceIdUtil.getViewId(activity, "tv_rating_des"));
        assertEquals("Enjoying Magic School?", title.getText().toString());
        assertEquals("Tell us with a few stars", message.getText().toString());
        stars(dialog).setRating(4);
        // Setting a rating closes the dialog at once, before any looper work runs.
        assertFalse(dialog.isShowing());
        await(ReviewJobTest::playReviewFailed);
    }

    @Test
    public void fewerStarsEndAtTheDialog() throws Exception {
        Dialog dialog = showReview();
        stars(dialog).setRating(3);
        assertFalse(dialog.isShowing());
        // Runs the queued main-looper work first, so that a Play review started by this rating
        // would already have logged its failure.
        idleMainLooper();
        assertFalse(playReviewFailed());
    }

    @Test
    public void noDialogWhenTheParamsSayNo() throws Exception {
        // isShowReview set to 0 in the google_play params keeps the dialog from opening at all.
        seed.getJSONObject("params").getJSONObject("google_play").getJSONObject("param").put("isShowReview", 0);
        assertNull(showReview());
    }
}
