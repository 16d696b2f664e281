/*
 * Holds four strings given to the constructor and read back through getters; nothing can change
 * them after construction.
 */
package com.vellalia.sdk.abroad.gameData.bean;

public class LeyoParams {
    private String mParam;
    private String mInformation;
    private String mQQ;
    private String mEmail;

    public LeyoParams(String param, String information, String qq, String email) {
        mParam = param;
        mInformation = information;
        mQQ = qq;
        mEmail = email;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getInformation() {
        return mInformation;
    }

    public String getParam() {
        return mParam;
    }

    public String getQQ() {
        return mQQ;
    }

    @Override
    public String toString() {
        // Output starts with the label LeyoConfigs, which is what log searches must look for.
        return "LeyoConfigs{" +
                "mParam='" + mParam + '\'' +
                ", mInformation='" + mInformation + '\'' +
                ", mQQ='" + mQQ + '\'' +
                ", mEmail='" + mEmail + '\'' +
                '}';
    }
}
