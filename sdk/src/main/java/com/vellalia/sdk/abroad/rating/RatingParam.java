/*
 * Holds the text, star color and display mode for one rating prompt, made through Builder.
 */
package com.vellalia.sdk.abroad.rating;

import android.graphics.Color;

public class RatingParam {
    public String title;
    public String message;
    public boolean showRealRatingView;
    public int starColor;

    /**
     * Copies the builder's values, so setter calls made after build do not change this instance.
     */
    private RatingParam(Builder builder){
        this.title = builder.title;
        this.message = builder.message;
        this.starColor = builder.starColor;
        this.showRealRatingView = builder.isShowRealRatingView;
    }

    /**
     * Each setter overwrites one default and returns the builder for chaining; fields never set
     * keep the defaults below.
     */
    public static class Builder{
        private String title = "喜欢我们的游戏吗?";
        private String message = "欢迎来给我们评分哟";
        private int starColor = Color.parseColor("#009688");

        /**
         * False keeps the custom star dialog; true sends RatingController straight to the Play
         * review.
         */
        private boolean isShowRealRatingView = false;

        public Builder isShowRealRatingView(boolean isShow){
            isShowRealRatingView = isShow;
            return this;
        }
        public Builder setTitle(String title){
            this.title = title;
            return this;
        }
        public Builder setMessage(String message){
            this.message = message;
            return this;
        }
        public Builder setStarColor(int starColor){
            this.starColor = starColor;
            return this;
        }
        public RatingParam build(){
            return new RatingParam(this);
        }
    }
}
