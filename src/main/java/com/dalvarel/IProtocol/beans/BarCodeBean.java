/*
 * Mutable holder for a generated code image: the file path where it is kept, the encoded value,
 * and an expiry stored as a long. Nothing here checks or compares the expiry, so callers decide
 * what it means.
 */
package com.dalvarel.IProtocol.beans;

/**
 * BarCodeBean
 * 二维码实体类
 */
public class BarCodeBean {

    /**
     * 二维码文件路径
     */
    private String barCodeFilePath;

    /**
     * 二维码数据
     */
    private String barcodeValue;

    /**
     * 二维码失效时间
     */
    private long expireTime;

    /**
     * All fields start null or zero, so an unset bean reports an expiry of 0.
     */
    public BarCodeBean(){}

    public String getBarCodeFilePath() {
        return barCodeFilePath;
    }

    public String getBarcodeValue() {
        return barcodeValue;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setBarCodeFilePath(String barCodeFilePath) {
        this.barCodeFilePath = barCodeFilePath;
    }

    public void setBarcodeValue(String barcodeValue) {
        this.barcodeValue = barcodeValue;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * Stores the three values unchanged, in the order path, value, expiry.
     */
    public BarCodeBean(String barCodeFilePath, String barcodeValue, long expireTime) {
        this.barCodeFilePath = barCodeFilePath;
        this.barcodeValue = barcodeValue;
        this.expireTime = expireTime;
    }
}
