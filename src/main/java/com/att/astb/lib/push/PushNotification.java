package com.att.astb.lib.push;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.att.astb.lib.comm.util.handler.PushProcessListener;
import com.att.astb.lib.comm.util.handler.ShapeSecurity;

import java.util.Map;

/**
 * A HaloC SDK module through which the client app hands push tokens, push messages
 * and SMS authentication messages to the SDK.
 */
public interface PushNotification {

    /**
     * Hands the push token generated in the client app to the SDK.
     *
     * @param fcmToken
     * Push token that needs to be saved in SDK
     */
    void handlePushToken(String fcmToken);

    /**
     * Hands an incoming push message from the client app to the SDK.
     */
    void handlePushMessage(Map<String, String> messageData, ShapeSecurity shape);

    /**
     * Hands an incoming push data message to the SDK for processing.
     * <br>
     * <b> Pass below parameters: </b>
     *
     * <ul>
     *     <li>Context: The application context</li>
     *     <li>data of the push message</li>
     *     <li>callback to receive data back in return</li>
     * </ul>
     */

    void handlePushPayload(@NonNull Context context, @NonNull Map<String, String> data, PushProcessListener listener, ShapeSecurity shape);

    /**
     * Hands an incoming SMS message to the SDK for processing.
     * The SDK requests the details for authorization using the trust token from the Uri.
     * @param context The application context
     * @param data SMS data in Uri format from received SMS message
     * @param listener PushProcessListener to receive data back in return
     */
    void handleSMSPayload(@NonNull Context context, @NonNull Uri data, PushProcessListener listener, ShapeSecurity shape);
}
