package com.zenmebex.enhanced_camera;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Work runs on the IntentService worker thread, so the blocking network calls below do not stall
 * the UI.
 */
public class RegistrationIntentService extends IntentService {
    Logger log = LoggerFactory.getLogger(RecordService.class);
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

            com.google.android.gms.iid.InstanceID instanceID = com.google.android.gms.iid.InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    "GCM", null);
            if (debugging)
                log.info("GCM Registration Token received");

            // A failure in getting the token, posting it or subscribing reaches the catch below.
            sendRegistrationToServer(token);

            // Subscribe to topic channels
            subscribeToTopics(token);

            // The token is stored under the key "0". sentTokenToServer is set true only after
            // every step above has returned.
            sharedPreferences.edit().putString("0",token).apply();
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            if (debugging)
                log.error("Failed to complete token refresh", e.toString());
            // Leaves the flag false so the incomplete registration is visible in preferences.
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // Notify UI that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Posts the token as form field "gcm_registration" with a synchronous call on the current
     * thread. Throws when the server can't be reached or answers with an error status.
     */
    private void sendRegistrationToServer(String token) throws IOException {
        OkHttpClient client = new OkHttpClient();

        try {
            RequestBody formBody = new FormEncodingBuilder()
                    .add("gcm_registration", token)
                    .build();
            Request request = new Request.Builder()
                    .url(PreferenceManager.getDefaultSharedPreferences(this).getString("registration_server", "https://registration.example/gcm/register.php"))
                    .post(formBody)
                    .build();
            if (debugging)
                log.info("send google cloud message to server ");
            Response response = client.newCall(request).execute();
            response.body().close();
            if (!response.isSuccessful()) {
                if (debugging)
                    log.info("gcm request not succeed " + response.code() + " " + response.message());
                throw new IOException("gcm request not succeed " + response.code());
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (debugging)
                log.info("http request not succeed " + e.toString());
            throw e;
        }
    }

    private void subscribeToTopics(String token) {
        com.google.android.gms.gcm.GcmPubSub pubSub = com.google.android.gms.gcm.GcmPubSub.getInstance(this);
        for (String topic : topics) {
            // Each topic name gets the "/topics/" prefix, e.g. "global" becomes "/topics/global".
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
