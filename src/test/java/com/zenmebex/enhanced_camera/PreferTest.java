package com.zenmebex.enhanced_camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static Prefer open() {
        Prefer prefer = Robolectric.buildActivity(Prefer.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return prefer;
    }

    /** Taps the row of a preference on the settings screen. */
    private static void tap(Prefer prefer, Preference preference) {
        ListView list = prefer.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row for " + preference.getKey());
    }

    @Test
    public void settingsScreenHoldsEverySettingAndMultiTogglesTheNestedScreens() {
        Device.addBackCamera();
        Prefer prefer = open();
        for (String key : new String[]{"multi", "preview", "gallery", "flash", "fps_check", "debugging", "videocamera",
                "focus", "resolution", "micFormat", "videosource", "camcorderprofile", "outFormat", "framerate",
                "audio_channels", "sampling_rate", "encFormat", "audioenc_bitrate", "videoenc", "video_bitrate", "duration",
                "videoorient", "fps_fix", "folder", "fileFormat", "seekBarPreference"}) {
            assertNotNull(key, prefer.findPreference(key));
        }
        Preference audio = prefer.findPreference(prefer.getString(R.string.subpref_audio));
        Preference video = prefer.findPreference(prefer.getString(R.string.subpref_video));
        assertFalse(audio.isEnabled());
        assertFalse(video.isEnabled());

        tap(prefer, prefer.findPreference("multi"));
        assertFalse(prefs.getBoolean("multi", true));
        assertTrue(audio.isEnabled());
        assertTrue(video.isEnabled());

        tap(prefer, prefer.findPreference("multi"));
        assertFalse(audio.isEnabled());
        assertFalse(video.isEnabled());

        ListPreference fps = (ListPreference) prefer.findPreference("fps_fix");
        assertArrayEquals(new CharSequence[]{"15000-30000", "30000-30000", "auto"}, fps.getEntries());
        assertArrayEquals(new CharSequence[]{"0", "1", "auto"}, fps.getEntryValues());
    }

    @Test
    public void durationSliderStoresOnOkAndNothingOnCancel() {
        prefs.edit().putInt("seekBarPreference", 7).commit();
        Prefer prefer = open();
        Preference slider = prefer.findPreference("seekBarPreference");

        tap(prefer, slider);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("0", ((TextView) dialog.findViewById(R.id.min_value)).getText().toString());
        assertEquals("100", ((TextView) dialog.findViewById(R.id.max_value)).getText().toString());
        assertEquals("7", ((TextView) dialog.findViewById(R.id.current_value)).getText().toString());
        ((SeekBar) dialog.findViewById(R.id.seek_bar)).setProgress(42);
        assertEquals("42", ((TextView) dialog.findViewById(R.id.current_value)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42, prefs.getInt("seekBarPreference", 0));
        assertTrue(slider.getSummary().toString().contains("42"));

        tap(prefer, slider);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.seek_bar)).setProgress(3);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42, prefs.getInt("seekBarPreference", 0));
    }

    @Test
    public void fpsListIsOnlyAutoWhenTheCameraCannotOpen() {
        ListPreference fps = (ListPreference) open().findPreference("fps_fix");
        assertArrayEquals(new CharSequence[]{"auto"}, fps.getEntries());
        assertArrayEquals(new CharSequence[]{"auto"}, fps.getEntryValues());
    }
}
