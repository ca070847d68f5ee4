/*
 * Plain serializable holder for one authorised user's contact details (e-mail, real name and
 * telephone), each a String read and written through getters and setters or set all at once by the
 * three-argument constructor.
 */
package com.dalvarel.IProtocol.beans;

import java.io.Serializable;

/**
 * AutorizedUserBean
 * 授权用户绑定实体类
 */
public class AutorizedUserBean implements Serializable {

    /**
     * 用户邮件
     */
    private String userEmail;

    /**
     * 用户姓名
     */
    private String userRealName;

    /**
     * 用户电话
     */
    private String userTelePhone;

    /**
     * Leaves all three fields null, so callers fill them through the setters.
     */
    public AutorizedUserBean(){}

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserRealName() {
        return userRealName;
    }

    public String getUserTelePhone() {
        return userTelePhone;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserRealName(String userRealName) {
        this.userRealName = userRealName;
    }

    public void setUserTelePhone(String userTelePhone) {
        this.userTelePhone = userTelePhone;
    }

    /**
     * Arguments go in the order e-mail, real name, telephone; none is checked, so null or empty
     * values are stored as given.
     */
    public AutorizedUserBean(String userEmail, String userRealName, String userTelePhone) {
        this.userEmail = userEmail;
        this.userRealName = userRealName;
        this.userTelePhone = userTelePhone;
    }
}
