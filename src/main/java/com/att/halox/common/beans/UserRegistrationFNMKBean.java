/*
 * Holds the same fourteen registration fields that UserRegistrationBean begins with, without its
 * subscriberId and address. It does not extend BaseRequest, so it carries no user agent and no
 * other inherited request state. The constructor fills every field by position, and each field has
 * a plain getter and setter with no checks.
 */
package com.att.halox.common.beans;

public class UserRegistrationFNMKBean {
    /**
     * Flag kept beside accessId_value; nothing in this class relates the two.
     */
    private boolean accessId_create;
    private String accessId_value;
    private String contactEmail;
    private String firstName;
    private String lastName;
    private String zipcode;
    private String contactNumber;
    private String pin;
    private boolean email_verified;
    private boolean mkid_create;
    private boolean password_verified;
    private String access_token;
    private String eapAkaToken;
    private String userGUID;

    /**
     * Takes fourteen positional arguments, ten Strings and four booleans, in the same order as
     * UserRegistrationBean's first fourteen. Because many arguments share a type, a swapped pair
     * still compiles and lands in the wrong fields.
     */
    public UserRegistrationFNMKBean(boolean accessId_create, String accessId_value, String contactEmail, String firstName, String lastName, String zipcode, String contactNumber, String pin, boolean email_verified, boolean mkid_create, boolean password_verified, String access_token, String eapAkaToken, String userGUID) {
        this.accessId_create = accessId_create;
        this.accessId_value = accessId_value;
        this.contactEmail = contactEmail;
        this.firstName = firstName;
        this.lastName = lastName;
        this.zipcode = zipcode;
        this.contactNumber = contactNumber;
        this.pin = pin;
        this.email_verified = email_verified;
        this.mkid_create = mkid_create;
        this.password_verified = password_verified;
        this.access_token = access_token;
        this.eapAkaToken = eapAkaToken;
        this.userGUID = userGUID;
    }

    /**
     * Boolean getters use the is prefix, which JavaBeans introspection maps to a property named
     * accessId_create; the same holds for the other three flags.
     */
    public boolean isAccessId_create() {
        return accessId_create;
    }

    public void setAccessId_create(boolean accessId_create) {
        this.accessId_create = accessId_create;
    }

    public String getAccessId_value() {
        return accessId_value;
    }

    public void setAccessId_value(String accessId_value) {
        this.accessId_value = accessId_value;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    /**
     * Returns the PIN unmasked; only toString hides it.
     */
    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public boolean isEmail_verified() {
        return email_verified;
    }

    public void setEmail_verified(boolean email_verified) {
        this.email_verified = email_verified;
    }

    public boolean isMkid_create() {
        return mkid_create;
    }

    public void setMkid_create(boolean mkid_create) {
        this.mkid_create = mkid_create;
    }

    public boolean isPassword_verified() {
        return password_verified;
    }

    public void setPassword_verified(boolean password_verified) {
        this.password_verified = password_verified;
    }


    /**
     * Returns the raw token; only toString masks it.
     */
    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getEapAkaToken() {
        return eapAkaToken;
    }

    public void setEapAkaToken(String eapAkaToken) {
        this.eapAkaToken = eapAkaToken;
    }

    public String getUserGUID() {
        return userGUID;
    }

    public void setUserGUID(String userGUID) {
        this.userGUID = userGUID;
    }


    /**
     * Prints values without quotes, unlike the other registration beans, so a null contactEmail
     * shows as contactEmail=null. The pin and the access_token print **** when set and null
     * otherwise, and nothing follows userGUID.
     */
    @Override
    public String toString() {
        return "UserRegistrationFNMKBean{" +
                "accessId_create=" + accessId_create +
                ", accessId_value=" + accessId_value +
                ", contactEmail=" + contactEmail +
                ", firstName=" + firstName +
                ", lastName=" + lastName +
                ", zipcode=" + zipcode +
                ", contactNumber=" + contactNumber +
                ", pin=" + (pin == null ? null : "****") +
                ", email_verified=" + email_verified +
                ", mkid_create=" + mkid_create +
                ", password_verified=" + password_verified +
                ", access_token=" + (access_token == null ? null : "****") +
                ", eapAkaToken=" + eapAkaToken +
                ", userGUID=" + userGUID +
                '}';
    }
}
