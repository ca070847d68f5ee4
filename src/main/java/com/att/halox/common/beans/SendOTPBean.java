/*
 * Builds a request object from a user id and a last name. As a BaseRequest subclass it also
 * carries whatever state BaseRequest holds, but toString shows only these two fields.
 */
package com.att.halox.common.beans;

/**
 * SendOTPBean holds the user id and last name for a send-OTP request.
 */
public class SendOTPBean extends BaseRequest {
    private String userid;
    private String lastName;


    public SendOTPBean(String userid, String lastName) {
        this.userid = userid;
        this.lastName = lastName;
    }


    public String getUserid() {
        return userid;
    }


    public String getLastName() {
        return lastName;
    }



    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setlastName(String lastName) {
        this.lastName = lastName;
    }


    /**
     * Values print without quotes, so an object whose last name was set to null prints as
     * userid=abc, lastName=null.
     */
    @Override
    public String toString() {
        return "SendOTPBean{" +
                "userid=" + userid +
                ", lastName=" + lastName +
                '}';
    }
}
