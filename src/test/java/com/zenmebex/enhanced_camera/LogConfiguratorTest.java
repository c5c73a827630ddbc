package com.zenmebex.enhanced_camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import ch.qos.logback.classic.LoggerContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogConfiguratorTest {

    private final File applog = new File(Environment.getExternalStorageDirectory(), "applog");

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(Environment.getExternalStorageDirectory(), "videorec").mkdirs();
        RuntimeEnvironment.getApplication().getSharedPreferences("ListenEnabled", Context.MODE_PRIVATE).edit().putBoolean("accepted", true).commit();
    }

    @After
    public void tearDown() {
        ((LoggerContext) LoggerFactory.getILoggerFactory()).reset();
    }

    private static void openRecordsWithDebugging(boolean debugging) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("debugging", debugging).commit();
        Robolectric.buildActivity(VideoRecords.class).setup();
    }

    @Test
    public void debuggingWritesTheLogToAnApplogFile() throws Exception {
        openRecordsWithDebugging(true);

        File[] logs = applog.listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName(), logs[0].getName().matches("\\d{14}\\.txt"));
        assertTrue(Files.readAllLines(logs[0].toPath()).stream().anyMatch(
                line -> line.matches("\\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\[.+\\] DEBUG - FOLDER: videorec")));
    }

    @Test
    public void noApplogFileWithoutDebugging() {
        openRecordsWithDebugging(false);
        assertFalse(applog.exists());
    }
}
