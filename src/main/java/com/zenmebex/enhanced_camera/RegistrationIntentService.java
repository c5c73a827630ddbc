package com.zenmebex.enhanced_camera;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.a.a.n;
import com.a.a.t;
import com.a.a.v;
import com.a.a.w;
import com.a.a.x;

import java.io.IOException;

import org.a.c_2;
import org.a.d;

/**
 * Work runs on the IntentService worker thread, so the blocking network calls below do not stall
 * the UI.
 */
public class RegistrationIntentService extends IntentService {
    c_2 log = d.a(RecordService.class);
    private static boolean debugging;
    private static final String[] topics = {"global"};

    public RegistrationIntentService() {
        super("Recorder");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        LogConfigurator mLogConfigurator = new LogConfigurator();
        debugging = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("debugging", false);
        if (debugging)
            mLogConfigurator.configureLogging();
        try {

            com.google.android.gms.iid.a_2 instanceID = com.google.android.gms.iid.a_2.c(this);
            String token = instanceID.a(getString(R.string.gcm_defaultSenderId),
                    "GCM", null);
            if (debugging)
                log.c("GCM Registration Token received");

            // sendRegistrationToServer handles its own IOException. Only failures in getting the
            // token or subscribing reach the catch below.
            sendRegistrationToServer(token);

            // Subscribe to topic channels
            subscribeToTopics(token);

            // The token is stored under the key "0". sentTokenToServer is set true only after
            // every step above has returned.
            sharedPreferences.edit().putString("0",token).apply();
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            if (debugging)
                log.a("Failed to complete token refresh", e.toString());
            // Leaves the flag false so the incomplete registration is visible in preferences.
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // Notify UI that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        android.support.v4.content.c.a(this).a(registrationComplete);
    }

    /**
     * Posts the token as form field "gcm_registration" with a synchronous call on the current
     * thread.
     */
    private void sendRegistrationToServer(String token) {
        t client = new t();

        try {
            w formBody = new n()
                    .a("gcm_registration", token)
                    .a();
            v request = new v.a_2()
                    .a("https://registration.example/gcm/register.php")
                    .a(formBody)
                    .a();
            if (debugging)
                log.c("send google cloud message to server ");
            x response = client.a(request).a();
            if (!response.d()) {
                if (debugging)
                    log.c("gcm request not succeed " + response.c() + " " + response.e());
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (debugging)
                log.c("http request not succeed " + e.toString());

        }
    }

    private void subscribeToTopics(String token) {
        com.google.android.gms.gcm.a_2 pubSub = com.google.android.gms.gcm.a_2.a(this);
        for (String topic : topics) {
            // Each topic name gets the "/topics/" prefix, e.g. "global" becomes "/topics/global".
            pubSub.a(token, "/topics/" + topic, null);
        }
    }
}
