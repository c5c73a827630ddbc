package com.zenmebex.enhanced_camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings screen. It listens for shared preference changes from onCreate until onDestroy
 * unregisters it.
 */
public final class Prefer extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static String settingName = "setting";
    public static CharSequence[] entries;
    public static CharSequence[] entryValues;
    public static int lastFpsIndex;
    public static List<String> fpsLabels = new ArrayList();
    public static List<String> fpsValues = new ArrayList();
    private static Camera camera = null;
    static Logger log = LoggerFactory.getLogger(Prefer.class);
    public static boolean debugging;
    /**
     * Rebuilds the fps list from the camera's supported preview fps ranges. Each entry value is
     * the range index as a string, so a stored "2" means the third range the camera reports.
     * "auto" is always the last entry, whether reading the camera succeeds or fails.
     */
    protected static void populateFpsEntries(Context context, ListPreference fpsPreference) {
        // The lists are static and this runs again on every click of the preference. Clearing them
        // first keeps entries from piling up.
        Prefer.fpsLabels.clear();
        Prefer.fpsValues.clear();
        try {
            Prefer.camera = Camera.open();
            Camera.Parameters cameraParam = Prefer.camera.getParameters();
            List<int[]> supportedPreviewFrameRates = cameraParam.getSupportedPreviewFpsRange();
            log.debug("camera size = " + supportedPreviewFrameRates.size());
            for (int i = 0; i < supportedPreviewFrameRates.size(); i++) {
                if (debugging) {
                    log.debug("camera: " + i + " fps = " + supportedPreviewFrameRates.get(i)[0] + "," + supportedPreviewFrameRates.get(i)[1]);
                }
                // The label is min-max as reported. For example, a first range {15000, 30000}
                // gives label "15000-30000" with value "0".
                Prefer.fpsLabels.add(supportedPreviewFrameRates.get(i)[0] + "-" + supportedPreviewFrameRates.get(i)[1]);
                Prefer.fpsValues.add(Integer.toString(i));
                // Ends as the highest range index. If the camera reports no ranges, it keeps its
                // earlier value.
                Prefer.lastFpsIndex = i;
            }
            Prefer.fpsLabels.add("auto");
            Prefer.fpsValues.add("auto");
            Prefer.entries = Prefer.fpsLabels.toArray(new CharSequence[Prefer.fpsLabels.size()]);
            Prefer.entryValues = Prefer.fpsValues.toArray(new CharSequence[Prefer.fpsValues.size()]);
            fpsPreference.setEntries(Prefer.entries);
            fpsPreference.setEntryValues(Prefer.entryValues);
        } catch (Exception ex) {
            if (debugging)
                log.info("due to null exception fps auto mode has been implemented");
            Prefer.fpsLabels.add("auto");
            Prefer.fpsValues.add("auto");
            Prefer.entries = Prefer.fpsLabels.toArray(new CharSequence[Prefer.fpsLabels.size()]);
            Prefer.entryValues = Prefer.fpsValues.toArray(new CharSequence[Prefer.fpsValues.size()]);
            fpsPreference.setEntries(Prefer.entries);
            fpsPreference.setEntryValues(Prefer.entryValues);
        }
        // The camera is opened only to read its parameters. It has to be released so it can be
        // opened again elsewhere.
        if (Prefer.camera != null) {
            Prefer.camera.release();
        }
    }
    /**
     * The click listener runs after the checkbox has toggled, so isChecked is the new state. Audio
     * and video sub-preferences stay enabled only while "multi" is unchecked.
     */
    private Preference.OnPreferenceClickListener multiClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            CheckBoxPreference checkBoxPref = (CheckBoxPreference) preference;
            setPreferenceEnabled(findPreference(getString(R.string.subpref_audio)), !checkBoxPref.isChecked());
            setPreferenceEnabled(findPreference(getString(R.string.subpref_video)), !checkBoxPref.isChecked());

            return true;
        }
    };

    private void setPreferenceEnabled(Preference pref, boolean enabled) {
        pref.setEnabled(enabled);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogConfigurator mLogConfigurator = new LogConfigurator();
        final ListPreference fpsPreference;
        // Logging output is set up only when the "debugging" preference is on.
        debugging = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("debugging", false);
        if (debugging)
            mLogConfigurator.configureLogging();
        try {

            // Add a preferences from XML
            addPreferencesFromResource(R.xml.preferences);
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            final CheckBoxPreference multiPref = (CheckBoxPreference) findPreference("multi");
            multiPref.setOnPreferenceClickListener(multiClickListener);

            // Applies the same disabled state on opening that the click listener applies on
            // toggling.
            if (multiPref.isChecked() & multiPref.isEnabled()) {
                setPreferenceEnabled(findPreference(getString(R.string.subpref_audio)), false);
                setPreferenceEnabled(findPreference(getString(R.string.subpref_video)), false);
            }
            fpsPreference = (ListPreference) findPreference("fps_fix");

            populateFpsEntries(getBaseContext(), fpsPreference);

            // Re-queries the camera on every click so the entries match its current ranges.
            // Returning false lets the list dialog still open.
            fpsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    populateFpsEntries(getBaseContext(), fpsPreference);

                    return false;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("seekBarPreference")) {
            int rotation = sharedPreferences.getInt("seekBarPreference", 0);

        }
    }
}
