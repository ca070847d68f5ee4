/*
 * Declares the PIN operations, each keyed by a user alias: checking that a PIN exists or matches,
 * testing whether a string is allowed, replacing a PIN, and setting up a first one.
 */
package com.att.halox.common.utils.inits;

/**
 * Keeps each user's PIN.
 */
public interface PinInitializer {
    boolean doesPINExistForUserKey(String startingAlias);

    boolean doesPINMatchForUserKey(String startingAlias, String selectedPin);

    boolean isStringAllowed(String pin);

    void setNewPINForUserKey(String startingAlias, String newPin);

    void setupPINForNewUser(String startingAlias, String newPin);
}
