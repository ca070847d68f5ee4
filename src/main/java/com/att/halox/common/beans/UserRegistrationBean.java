/*
 * Gathers the account, contact, PIN, token and verification-flag data for a user registration
 * request. One positional constructor fixes all sixteen fields, and each field has a getter and a
 * setter that store and return values as given, with no checks in this class. toString masks the
 * PIN and the access token, and it adds the user agent inherited from BaseRequest.
 */
package com.att.halox.common.beans;

public class UserRegistrationBean extends BaseRequest {
    /**
     * Flag kept beside accessId_value; nothing in this class checks the two against each other.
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
    private String subscriberId;
    private String address;

    /**
     * Takes sixteen positional arguments, twelve Strings and four booleans. The order is
     * accessId_create, then the Strings through pin, then three flags, then the tokens, the GUID,
     * the subscriber id and the address. Swapping two Strings or two booleans compiles without
     * error and puts the values in the wrong fields.
     */
    public UserRegistrationBean(boolean accessId_create, String accessId_value, String contactEmail, String firstName, String lastName, String zipcode, String contactNumber, String pin, boolean email_verified, boolean mkid_create, boolean password_verified, String access_token, String eapAkaToken, String userGUID,String subscriberId,String address) {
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
        this.subscriberId = subscriberId;
        this.address = address;
    }

    /**
     * Boolean getters use the is prefix, as do isEmail_verified, isMkid_create and
     * isPassword_verified, and JavaBeans introspection maps this one to a property named
     * accessId_create.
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
     * Returns the token unmasked, as getPin does.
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

    public String getSubscriberId() {
        return subscriberId;
    }

    public void setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Prints a non-null pin or access_token as '****' and a null one as 'null', so a log shows
     * whether each was supplied but not its value or length. Every other String, such as
     * contactEmail, prints in full between single quotes.
     */
    @Override
    public String toString() {
        return "UserRegistrationBean{" +
                "accessId_create=" + accessId_create +
                ", accessId_value='" + accessId_value + '\'' +
                ", contactEmail='" + contactEmail + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", zipcode='" + zipcode + '\'' +
                ", contactNumber='" + contactNumber + '\'' +
                ", pin='" + (pin == null ? null : "****") + '\'' +
                ", email_verified=" + email_verified +
                ", mkid_create=" + mkid_create +
                ", password_verified=" + password_verified +
                ", access_token='" + (access_token == null ? null : "****") + '\'' +
                ", eapAkaToken='" + eapAkaToken + '\'' +
                ", userGUID='" + userGUID + '\'' +
                ", subscriberId='" + subscriberId + '\'' +
                ", address='" + address + '\'' +
                ", userAgent='" + getUserAgent() + '\'' +
                '}';
    }
}
