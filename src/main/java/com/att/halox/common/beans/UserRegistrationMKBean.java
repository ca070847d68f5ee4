/*
 * Carries registration data built from UserRegistrationFNMKBean's fields, dropping eapAkaToken and
 * adding a password, an address, a device IMSI and a subscriber ID. One positional constructor
 * sets all seventeen fields, and each field has a getter and a setter. Callers must use the
 * accessor names exactly as declared, such as getdeviceIMSI, getsubscriberID and the
 * String-returning isPassword. toString masks the PIN, the password and the access token, and it
 * adds the user agent inherited from BaseRequest.
 */
package com.att.halox.common.beans;

public class UserRegistrationMKBean extends BaseRequest {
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
    /**
     * Stored as given; isPassword reads it back unmasked, and toString shows it as **** when it is
     * set.
     */
    private String password;
    private boolean password_verified;
    private String access_token;
    private String address;
    private String userGUID;
    private String deviceIMSI;
    private String subscriberID;

    /**
     * Takes seventeen positional arguments, thirteen Strings and four booleans. The password sits
     * between mkid_create and password_verified, so the order differs from the other registration
     * beans. Two swapped Strings still compile and end up in each other's fields.
     */
    public UserRegistrationMKBean(boolean accessId_create, String accessId_value, String contactEmail, String firstName, String lastName, String zipcode, String contactNumber, String pin, boolean email_verified, boolean mkid_create, String password, boolean password_verified, String access_token, String address,String userGUID,String deviceIMSI, String subscriberID) {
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
        this.password = password;
        this.password_verified = password_verified;
        this.access_token = access_token;
        this.address = address;
        this.userGUID = userGUID;
        this.deviceIMSI = deviceIMSI;
        this.subscriberID = subscriberID;
    }

    /**
     * Boolean getters use the is prefix for all four flags.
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

    public String getUserGUID() {
        return userGUID;
    }

    public void setUserGUID(String userGUID) {
        this.userGUID = userGUID;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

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


    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Callers, and any mapping that works by reflection, see this exact spelling, getdeviceIMSI,
     * rather than getDeviceIMSI.
     */
    public String getdeviceIMSI() { return deviceIMSI; }

    public void setdeviceIMSI(String deviceIMSI) { this.deviceIMSI = deviceIMSI; }

    /**
     * Follows the same lower-case pattern as getdeviceIMSI. The field is spelled subscriberID,
     * unlike subscriberId in UserRegistrationBean.
     */
    public String getsubscriberID() { return subscriberID; }

    public void setsubscriberID(String subscriberID) { this.subscriberID = subscriberID;
    }


    /**
     * Prints pin, password and access_token as '****' when non-null and as 'null' otherwise. The
     * other Strings, including deviceIMSI, print in full in single quotes, followed by userAgent
     * from getUserAgent.
     */
    @Override
    public String toString() {
        return "UserRegistrationMKBean{" +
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
                ", password='" + (password == null ? null : "****") + '\'' +
                ", password_verified=" + password_verified +
                ", access_token='" + (access_token == null ? null : "****") + '\'' +
                ", address='" + address + '\'' +
                ", userGUID='" + userGUID + '\'' +
                ", deviceIMSI='" + deviceIMSI + '\'' +
                ", subscriberID='" + subscriberID + '\'' +
                ", userAgent='" + getUserAgent() + '\'' +
                '}';
    }

    /**
     * Returns the stored password String, not a boolean; toString is the only member that masks
     * it.
     */
    public String isPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
