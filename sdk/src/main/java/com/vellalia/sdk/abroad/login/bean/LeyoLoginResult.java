/*
 * Holds the outcome of a login as four mutable values: a user id, an integer ban value, a long
 * time value and an integer status. A LeyoLoginResult is handed to
 * LeyoLoginCallback.onLoginSuccess, and toString prints all four fields.
 */
package com.vellalia.sdk.abroad.login.bean;

public class LeyoLoginResult {
    private String mUserId;
    private int isBan;
    private long mCurTimes;
    private int status;

    /**
     * Arguments are taken in the order user id, ban value, time value, status; getters and setters
     * read or replace one field each with no checks.
     */
    public LeyoLoginResult(String userId, int isBan, long curTimes, int status) {
        mUserId = userId;
        this.isBan = isBan;
        mCurTimes = curTimes;
        this.status = status;
    }

    public long getCurTimes() {
        return mCurTimes;
    }

    public int getIsBan() {
        return isBan;
    }

    public int getStatus() {
        return status;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setCurTimes(long curTimes) {
        mCurTimes = curTimes;
    }

    public void setIsBan(int isBan) {
        this.isBan = isBan;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    @Override
    public String toString() {
        return "LeyoLoginResult{" +
                "mUserId='" + mUserId + '\'' +
                ", isBan=" + isBan +
                ", mCurTimes=" + mCurTimes +
                ", status=" + status +
                '}';
    }
}
