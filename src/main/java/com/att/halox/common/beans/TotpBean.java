/*
 * Holds the inputs for a time-based one-time code: a key string, a digit count and a moving
 * factor, all set by the constructor. It also holds a time value that only setTime assigns, and
 * that stays 0 until setTime is called.
 */
package com.att.halox.common.beans;

public class TotpBean {
    private String secretKey;
    private int digits;
    private long movingFactor;
    private long time;

    public TotpBean(String secretKey, String username, int digits, long movingFactor) {
        this.secretKey = secretKey;
        this.digits = digits;
        this.movingFactor = movingFactor;
    }

    public int getDigits() {
        return digits;
    }

    public String getKey() {
        return secretKey;
    }

    public long getMovingFactor() {
        return movingFactor;
    }

    /**
     * Returns 0 when setTime has not been called, because the constructor leaves time at its
     * default.
     */
    public long getTime() {
        return time;
    }

    public void setDigits(int digits) {
        this.digits = digits;
    }

    public void setKey(String key) {
        this.secretKey = key;
    }

    public void setMovingFactor(long movingFactor) {
        this.movingFactor = movingFactor;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Lists the key, the digit count and the moving factor, but leaves out time.
     */
    @Override
    public String toString() {
        return "TotpBean{" +
                "secretKey=" + secretKey +
                ", digits=" + digits +
                ", movingFactor=" + movingFactor +
                '}';
    }
}
