/*
 * Mutable record of one issued user token: a numeric id, a name label, the token string, the
 * owner's id kept as a String, and an expiry stamp stored as a long. The name defaults to
 * "usrToken", and the id changes only through setId.
 */
package com.dalvarel.IProtocol.beans;

/**
 * UsrToken
 * 用户令牌实体类
 */
public class UsrToken {

    /**
     * 主键id
     */
    private long id;

    /**
     *令牌标识
     */
    private String tokenName = "usrToken";

    /**
     * 令牌
     */
    private String tokenValue;

    /**
     * 所属用户主键id
     */
    private String belongToUid;

    /**
     * 到期时间
     */
    private long expireTimeStamp;

    /**
     * Sets only the value, owner and expiry. The id stays 0 and tokenName keeps "usrToken" until
     * the setters change them. There is no no-argument constructor, so every instance starts with
     * these three values.
     */
    public UsrToken(String tokenValue, String belongToUid, long expireTimeStamp) {
        this.tokenValue = tokenValue;
        this.belongToUid = belongToUid;
        this.expireTimeStamp = expireTimeStamp;
    }

    public String getBelongToUid() {
        return belongToUid;
    }

    public long getExpireTimeStamp() {
        return expireTimeStamp;
    }

    public long getId() {
        return id;
    }

    /**
     * Returns "usrToken" unless setTokenName has replaced it.
     */
    public String getTokenName() {
        return tokenName;
    }

    public String getTokenValue() {
        return tokenValue;
    }

    public void setBelongToUid(String belongToUid) {
        this.belongToUid = belongToUid;
    }

    public void setExpireTimeStamp(long expireTimeStamp) {
        this.expireTimeStamp = expireTimeStamp;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTokenName(String tokenName) {
        this.tokenName = tokenName;
    }

    public void setTokenValue(String tokenValue) {
        this.tokenValue = tokenValue;
    }

    /**
     * Includes all five fields, so the token value itself appears in plain text in the result.
     */
    @Override
    public String toString() {
        return "UsrToken{" +
                "id=" + id +
                ", tokenName=" + tokenName +
                ", tokenValue=" + tokenValue +
                ", belongToUid=" + belongToUid +
                ", expireTimeStamp=" + expireTimeStamp +
                '}';
    }
}
