package com.att.ui.utils;

public class ValidateNumbers {

    private static final String PREFIX_INTERNATIONAL_NUMBER = "011";
    private static ValidateNumbers mValidateNumbers;

    public ValidateNumbers() {

    }

    /**
     * Created lazily on first call. The constructor is public, so other instances can still exist.
     */
    public static ValidateNumbers getInstance() {
        if (mValidateNumbers == null) {
            mValidateNumbers = new ValidateNumbers();
        }
        return mValidateNumbers;
    }

    /**
     * Check the number specified is short number
     *
     * @param number the number in string format
     * @return true is the number is short number, false otherwise
     */
    public boolean isShortNumber(String number) {
        // Need to check if the number is IDD number or not and the length of
        // the number.
        boolean bReturn = !isInternationNumber(number)
                && number.length() < 10;

        return bReturn;
    }

    /**
     * Check the number specified is international number or not
     *
     * @param number the number to check
     * @return true is the number is international number, false otherwise
     */
    public boolean isInternationNumber(String number) {
        boolean isIDDNumber = false;

        // A number is international only if "011" or "+" is followed by something other than '1'.
        // Example: "+44..." is international, while "+1..." and "0111..." are not.
        if (number.startsWith(PREFIX_INTERNATIONAL_NUMBER)) {
            // for the IDD number
            isIDDNumber = true;
            // if we found it started with ITU 1 country code after IDD,
            // it is not a international number
            String strNumFollowIDD = number.substring(PREFIX_INTERNATIONAL_NUMBER.length());
            if (strNumFollowIDD.startsWith("1")) {
                isIDDNumber = false;
            }
        } else if (number.startsWith("+")) {
            // check for the international number started with +1
            isIDDNumber = true;
            // if we found it start with ITU 1 after international prefix "+",
            // it is not a international number.
            String tmp = number.substring(1);
            if (tmp.startsWith("1")) {
                isIDDNumber = false;
            }
        }

        return isIDDNumber;
    }

    /**
     * validate the number in the compose view
     *
     * @param number the string to validate
     * @return true if the number is valid phone number, false otherwise
     */
    private boolean validateNumber(String number) {
        String e164Number = com.att.ui.utils.ContactUtils.convertNumberToE164(number);
        // matches() must cover the whole string, and an empty string also matches.
        String regexp = "([0-9\\s\\-()+]*)$";
        return e164Number.matches(regexp);

    }

    /**
     * validate the email in the compose view
     *
     * @param email the string(email pattern) to validate
     * @return true if the email is valid, false otherwise
     */
    private boolean validateEmail(String email) {
        return com.att.ui.utils.ContactUtils.isEmail(email);
    }

    /**
     * validate the number or email recipient specidied in the compose view
     *
     * @param recipient the number or email string to validate
     * @return true if the number or email is valid, false otherwise
     */
    public boolean validateRecipient(String recipient) {
        // The number check runs first. The email check only runs when it fails.
        return validateNumber(recipient) || validateEmail(recipient);
    }

}
