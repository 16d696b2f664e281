/*
 * Mutable pair of a version string and a long lastTime, set through the constructor or setters and
 * read through getters.
 */
package com.vellalia.sdk.abroad.gameData.bean;

public class LeyoRequestDataBean {
    private String ver;
    private long lastTime;

    public LeyoRequestDataBean(String ver, long lastTime) {
        this.ver = ver;
        this.lastTime = lastTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    public String getVer() {
        return ver;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
    @Override
    public String toString() {
        // lastTime is printed inside quotes like the string field, e.g. lastTime='42'.
        return "LeyoRequestDataBean{" +
                "ver='" + ver + '\'' +
                ", lastTime='" + lastTime + '\'' +
                '}';
    }
}
