/*
 * Stand-in for the push client's GcmPubSub, which no registry here serves. It holds only the
 * members RegistrationIntentService calls; a subscription is logged, nothing is sent.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class GcmPubSub {

    private GcmPubSub() {
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub();
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) {
        // Only logs the request, whereas the library sends the subscription to the server.
        Log.i("GcmPubSub", "subscribed " + registrationToken + " to " + topic);
    }
}
