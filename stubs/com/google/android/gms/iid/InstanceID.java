/*
 * Stand-in for the push client's InstanceID, which no registry here serves. It holds only the
 * members RegistrationIntentService calls, and hands out a fresh token on every request.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private final String id = UUID.randomUUID().toString();

    private InstanceID() {
    }

    public static InstanceID getInstance(Context context) {
        // Returns a new instance with a new random id on every call, whereas the library keeps one
        // stored id.
        return new InstanceID();
    }

    /**
     * A new token for the sender: "<sender>:<instance id>:<random part>".
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        return authorizedEntity + ":" + id + ":" + UUID.randomUUID();
    }
}
