package com.att.astb.lib.comm.util.handler;

/**
 * Each input field has a show value and a hide value; ordinal() follows this declaration order.
 */
public enum ErrorVisibility {

    //To show error message against user ID
    SHOW_USERID_ERROR_MSG,
    // To hide error message against user id in case there's no error message in the field
    HIDE_USERID_ERROR_MSG,
    //To show error message against password
    SHOW_PASSWORD_ERROR_MSG,
    // To hide error message against password in case there's no error message in the field
    HIDE_PASSWORD_ERROR_MSG;
}
