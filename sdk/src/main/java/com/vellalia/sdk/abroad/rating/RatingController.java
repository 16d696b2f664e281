/*
 * Offers a player a rating prompt and can hand off to the Google Play in-app review.
 * showRatingView stores the params, rating callback and review listener in the singleton.
 * showRatingDialog then either goes straight to the Play review or builds a custom star dialog
 * from layout resources looked up by name. Choosing stars reports the value and closes the dialog,
 * and four stars or more also start the Play review. requestGooglePlayReview chains two
 * asynchronous Play tasks on the UI thread and reports their outcome through the review listener.
 */
package com.vellalia.sdk.abroad.rating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.vellalia.sdk.abroad.util.DensityUtil;
import com.vellalia.sdk.abroad.util.Logger;
import com.vellalia.sdk.abroad.util.ResourceIdUtil;
import com.vellalia.sdk.abroad.rating.callback.LeyoGooglePlayReviewListener;
import com.vellalia.sdk.abroad.rating.callback.LeyoRatingCallback;
import com.vellalia.sdk.abroad.rating.custom.AndRatingBar;

/**
 * Shows either a custom star dialog or the Google Play in-app review flow. Results go to the
 * callback and listener stored by showRatingView.
 */
public class RatingController{
    /**
     * Set by each showRatingView call and read later by getStarColorList and showRatingDialog; a
     * null value stops showRatingView before anything is shown.
     */
    private RatingParam ratingParam;
    /**
     * Replaced on every showRatingView call, so only the latest caller's callback and listener get
     * results; either may be null, and each use checks for that.
     */
    private LeyoRatingCallback ratingCallback;
    private LeyoGooglePlayReviewListener reviewListener;
    /**
     * Holds the custom dialog while it shows; each custom show replaces it, and the rating
     * listener sets it back to null after dismissing.
     */
    private AlertDialog dialog = null;

    private static RatingController instance;

    /**
     * Creates the instance lazily on the first call, holding the RatingStub class lock while it
     * does, and returns that same object afterwards.
     */
    public static RatingController getInstance() {
        if (instance == null) {
            synchronized (RatingStub.class) {
                instance = new RatingController();
            }
        }
        return instance;
    }

    /**
     * Reads ratingParam, so showRatingView must have run with non-null params first.
     */
    public ColorStateList getStarColorList(){
        return ColorStateList.valueOf(ratingParam.starColor);
    }
    /**
     * A fixed gray that does not read ratingParam, so unlike getStarColorList it works before
     * showRatingView has run.
     */
    public ColorStateList getGrayColorList(){
        return ColorStateList.valueOf(Color.parseColor("#AFAEAE"));
    }

    /**
     * The params are stored before the null check, so a null call also clears the earlier params,
     * while the earlier callback and listener stay in place.
     */
    public void showRatingView(Activity activity,RatingParam params, LeyoRatingCallback callback, LeyoGooglePlayReviewListener reviewListener){
        ratingParam=params;
        if(null==ratingParam){
            Logger.logError("RatingParam is NULL");
            return;
        }
        this.ratingCallback=callback;
        this.reviewListener=reviewListener;
        showRatingDialog(activity);
    }

    private void showRatingDialog(Activity activity){
        // On the Play review path the callback always gets 0, since no stars are chosen here, and
        // it gets it before the review is requested.
        if(ratingParam.showRealRatingView){
            if(null!=ratingCallback){
                ratingCallback.onRatingResult(0);
            }
            requestGooglePlayReview(activity);
        }else{
            // Style, layout and view ids are looked up by resource name at run time, so each name
            // must resolve to an existing resource.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, ResourceIdUtil.getStyleId(activity,"protocolDialog"));
            dialog = builder.create();
            dialog.show();
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setContentView(ResourceIdUtil.getLayoutId(activity,"leyo_rating_view"));
            // Outside touches do not cancel and the back key is consumed below, so in this code
            // only the rating listener closes the dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });

            // The layout was set on the window above, so these lookups search it; it must contain
            // every id used here.
            RelativeLayout contentLay = dialog.findViewById(ResourceIdUtil.getViewId(activity,"rl_rating_view_conten"));

            //根据手机屏幕尺寸大小动态设置弹窗的宽高
            DisplayMetrics dm= activity.getApplicationContext().getResources().getDisplayMetrics();
            int w_screen=dm.widthPixels;
            int h_screen=dm.heightPixels;
            RelativeLayout.LayoutParams lp= (RelativeLayout.LayoutParams) contentLay.getLayoutParams();
            // Portrait uses screen width less 30dp and a third of the height, e.g. 1080x2340 gives
            // height 780; landscape uses half the width and the height less 100dp, e.g. 2340x1080
            // gives width 1170.
            if(activity.getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT){
                lp.width=w_screen-DensityUtil.dp2px(activity,30);
                lp.height = h_screen/3;
            }else{
                lp.width=w_screen/2;
                lp.height = h_screen-DensityUtil.dp2px(activity,100);
            }
            contentLay.setLayoutParams(lp);

            TextView tv_title=dialog.findViewById(ResourceIdUtil.getViewId(activity,"tv_rating_title"));
            tv_title.setText(ratingParam.title);
            TextView tv_des=dialog.findViewById(ResourceIdUtil.getViewId(activity,"tv_rating_des"));
            tv_des.setText(ratingParam.message);
            AndRatingBar andRatingBar=dialog.findViewById(ResourceIdUtil.getViewId(activity,"custom_rating_bar"));
            // Fires when the bar's rating changes; the value reaches the callback before the
            // dialog is dismissed.
            andRatingBar.setOnRatingChangeListener(new AndRatingBar.OnRatingChangeListener() {
                @Override
                public void onRatingChanged(AndRatingBar ratingBar, float rating, boolean fromUser) {
                    Logger.logInfo("rating num: " + rating);
                    if(null!=ratingCallback){
                        ratingCallback.onRatingResult(rating);
                    }
                    // The dialog is gone before any Play review appears; only four stars or more
                    // lead on to it, so 4.0 does and 3.5 does not.
                    dialog.dismiss();
                    dialog=null;
                    if(rating>=4){
                        requestGooglePlayReview(activity);
                    }

                }
            });
        }
    }

    /**
     * The first task fetches a ReviewInfo, and the review flow is launched with it only when that
     * task succeeds.
     */
    private void requestGooglePlayReview(Activity activity){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReviewManager manager = ReviewManagerFactory.create(activity);
                Task<ReviewInfo> request = manager.requestReviewFlow();
                request.addOnCompleteListener((task) -> launchReview(manager,activity,task));
            }

            private void launchReview(ReviewManager manager, Activity activity,Task<ReviewInfo> request) {
                if (request.isSuccessful()) {
                    // We got the ReviewInfo object
                    ReviewInfo reviewInfo = request.getResult();
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener((task) -> {onReviewFlowComplete(task);});
                } else {
                    // There was some problem, log or handle the error code.

                    String msg=request.getException().getMessage();
                    // A failed ReviewInfo request is reported to the listener with the exception's
                    // message, and no review flow is launched.
                    Logger.logError("------->>>>>>>>review Exception...........msg: "+msg);
                    if(reviewListener!=null){
                        reviewListener.OnErrorListener(msg);
                    }
                }
            }

            // Runs when the launched flow's task finishes, whatever its result; success is only
            // logged, and the listener hears just that it completed.
            private void onReviewFlowComplete(Task<Void> task) {
                Logger.logInfo("------->>>>>>>>review launchReviewFlow Complete...........isSuccessful: "+task.isSuccessful());
                Logger.logInfo("------->>>>>>>>review launchReviewFlow Complete...........isComplete: "+task.isComplete());
                if(reviewListener!=null){
                    reviewListener.OnCompleteListener();
                }
            }
        });
    }
}
