package com.zenmebex.enhanced_camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import example.registration.RegistrationServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final List<Intent> broadcasts = new ArrayList<>();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("registrationComplete"));
    }

    private void register(int port) {
        register("http://127.0.0.1:" + port + "/gcm/register.php");
    }

    private void register(String url) {
        prefs.edit().putString("registration_server", url).commit();
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent()).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deliversTheTokenToTheServerAndRecordsIt() throws Exception {
        Path tokens = temp.getRoot().toPath().resolve("tokens.txt");
        HttpServer server = RegistrationServer.start(0, tokens);
        try {
            register(server.getAddress().getPort());
        } finally {
            server.stop(0);
        }

        String token = prefs.getString("0", null);
        assertTrue(token, token.startsWith(RuntimeEnvironment.getApplication().getString(R.string.gcm_defaultSenderId)));
        assertEquals(Collections.singletonList(token), Files.readAllLines(tokens));
        assertTrue(prefs.getBoolean("sentTokenToServer", false));
        assertEquals(1, broadcasts.size());
    }

    @Test
    public void unreachableServerOrErrorStatusLeavesTheTokenUnsent() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }

        register(closedPort);

        assertFalse(prefs.getBoolean("sentTokenToServer", true));
        assertEquals(1, broadcasts.size());

        HttpServer server = RegistrationServer.start(0, temp.getRoot().toPath().resolve("tokens.txt"));
        try {
            register("http://127.0.0.1:" + server.getAddress().getPort() + "/missing.php");
        } finally {
            server.stop(0);
        }

        assertFalse(prefs.getBoolean("sentTokenToServer", true));
        assertEquals(2, broadcasts.size());
    }
}
