/*
 * Holds the lastTime the server returns after a cloud save upload; it has no setter, so the value
 * is fixed once the object is built.
 */
package com.vellalia.sdk.abroad.gameData.bean;

/**
 * The server's lastTime for an uploaded save.
 */
public class LeyoUploadDataBean {
    private long lastTime;

    public LeyoUploadDataBean(long lastTime) {
        this.lastTime = lastTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    @Override
    public String toString() {
        return "LeyoUploadDataBean{" +
                "lastTime='" + lastTime + '\'' +
                '}';
    }
}
