/*
 * Stores and checks a user PIN per alias. It uses SPHelper storage, falling back to RSA-encrypted
 * values kept in a plain SharedPreferences file named by spKey. A single instance is shared:
 * getInstance keeps the context and key name from its first call and ignores those given later.
 */
package com.att.halox.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.att.halox.common.rsa.HaloXRSA;
import com.att.halox.common.rsa.HaloXSecurityAgent;
import com.att.halox.common.utils.inits.PinInitializer;

public class CorePINHelper implements PinInitializer {
    private final String spKey;
    private Context context;
    private static CorePINHelper pinHelper;
    private final SPHelper sharedPreferences;

    private final HaloXRSA haloXRSA;

    private CorePINHelper(Context context, String spkeyName){
        sharedPreferences = new SPHelper(context, spkeyName);
        haloXRSA = HaloXSecurityAgent.getHaloXRSAInstance(context);
        this.context = context;
        this.spKey = spkeyName;
    }

    public static CorePINHelper getInstance(Context context, String spKeyName) {
        // Not synchronized; once an instance exists, later arguments are ignored.
        if(pinHelper == null) pinHelper = new CorePINHelper(context, spKeyName);

        return pinHelper;
    }

    @Override
    public boolean doesPINExistForUserKey(String startingAlias) {
        // True if either store holds a non-empty value for the alias.
        return !sharedPreferences.getFNUserPin(startingAlias).equals("") ||
                !context.getSharedPreferences(spKey, Context.MODE_PRIVATE).getString(startingAlias,"").equals("");
    }

    @Override
    public boolean doesPINMatchForUserKey(String startingAlias, String selectedPin) {
        String userPin = sharedPreferences.getFNUserPin(startingAlias);
        if(selectedPin.equals("")) return false;

        if(userPin != null) {
            String unencryptedUserPin;
            // An empty SPHelper value falls back to the other store, whose value is decrypted with
            // HaloXRSA; a null decryption result counts as no match.
            if(userPin.isEmpty()){
                SharedPreferences sp = context.getSharedPreferences(spKey, Context.MODE_PRIVATE);
                String pinWithPassword = sp.getString(startingAlias, "");

                String decryptedPin = haloXRSA.decrypt(pinWithPassword, context);

                if (decryptedPin == null) {
                    return false;
                }else {
                    String[] decryptedPinArray = decryptedPin.split(",");
                    // Only the text before the first comma is the PIN: for a stored "1234,xyz",
                    // selecting "1234" matches.
                    unencryptedUserPin = decryptedPinArray[0];
                }
            }else{
                String[] decryptedPinArray = userPin.split(",");
                unencryptedUserPin = decryptedPinArray[0];
            }

            return  selectedPin.equals(unencryptedUserPin);
        }
        return false;
    }

    @Override
    public boolean isStringAllowed(String pin) {
        // Returns true when any three adjacent characters are all equal or step by one up or down.
        // For example, "7123" is true at 1,2,3, "5552" at 5,5,5 and "9874" at 9,8,7, while "1397"
        // is false. Strings shorter than three characters give false.
        for (int i = 0; i < pin.length() - 2; i++) {
            if (((Character.getNumericValue(pin.charAt(i)) == Character.getNumericValue(pin.charAt(i + 1) - 1)) && (Character.getNumericValue(pin.charAt(i + 1)) == Character.getNumericValue(pin.charAt(i + 2) - 1))) ||
                    ((pin.charAt(i) == pin.charAt(i + 1)) && (pin.charAt(i + 1) == pin.charAt(i + 2))) ||
                (pin.charAt(i) == pin.charAt(i + 1) + 1) && (pin.charAt(i + 1) == pin.charAt(i + 2) + 1)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setNewPINForUserKey(String startingAlias, String newPin) {
        // Saves through SPHelper only; setupPINForNewUser stores the PIN in exactly the same way.
        sharedPreferences.saveFNUserPin(startingAlias,newPin);
    }

    @Override
    public void setupPINForNewUser(String startingAlias, String newPin) {
        sharedPreferences.saveFNUserPin(startingAlias,newPin);
    }
}
