package com.zenmebex.enhanced_camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.SurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordServiceTest {

    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Device.addBackCamera();
    }

    @After
    public void tearDown() {
        if (Device.recordService != null) {
            Device.recordService.destroy();
            Device.recordService = null;
        }
    }

    @Test
    public void launcherTapStartsRecordingAndSecondTapStopsIt() {
        Device.tapLauncher();

        ShadowMediaRecorder recorder = shadowOf(Device.recorder());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        String path = recorder.getOutputPath();
        assertTrue(path, path.matches(".*/videorec/\\d{14}\\.3gp"));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("svr_light_channel", shadowOf(notifications).getAllNotifications().get(0).getChannelId());
        assertTrue(prefs.getBoolean("recording", false));

        Device.tapLauncher();

        assertNull(Device.recordService);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        // The row that the service hands to MediaStore.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(context.getContentResolver()).getInsertStatements();
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals(path, inserts.get(0).getContentValues().getAsString(MediaStore.Video.Media.DATA));
        assertFalse(prefs.getBoolean("recording", true));
        ShadowWindowManagerImpl windowManager = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        assertTrue(windowManager.getViews().stream().noneMatch(view -> view instanceof SurfaceView));
    }

    @Test
    public void resolutionFivePreviewsAtTheLargestSupportedSize() {
        prefs.edit().putString("resolution", "5").commit();

        Device.tapLauncher();

        Camera.Size preview = shadowOf(Device.recorder()).getCamera().getParameters().getPreviewSize();
        assertEquals(1280, preview.width);
        assertEquals(720, preview.height);
    }

    @Test
    public void focusFiveTurnsContinuousLaterAndALaterStopDoesNotCrash() {
        prefs.edit().putString("focus", "5").commit();
        Device.tapLauncher();
        Camera camera = shadowOf(Device.recorder()).getCamera();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, camera.getParameters().getFocusMode());
        Device.tapLauncher();

        // Started again and stopped before the switch is due: the camera is gone when it runs.
        Device.tapLauncher();
        Device.tapLauncher();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(Device.recordService);
    }

    @Test
    public void multiOffSetsTheRecorderFromTheSettings() {
        prefs.edit().putBoolean("multi", false).putString("resolution", "3").putString("outFormat", "1")
                .putString("videoenc", "2").putString("framerate", "7").putString("audio_channels", "2")
                .putString("sampling_rate", "3").putString("audioenc_bitrate", "5").putString("video_bitrate", "2")
                .putBoolean("fps_check", true).putString("fps_fix", "1").commit();

        Device.tapLauncher();

        ShadowMediaRecorder recorder = shadowOf(Device.recorder());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, recorder.getOutputFormat());
        assertEquals(MediaRecorder.VideoEncoder.H264, recorder.getVideoEncoder());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(30, recorder.getVideoFrameRate());
        assertEquals(2, recorder.getAudioChannels());
        assertEquals(44100, recorder.getAudioSamplingRate());
        assertEquals(64000, recorder.getAudioEncodingBitRate());
        assertEquals(500000, recorder.getVideoEncodingBitRate());
        assertEquals(1280, recorder.getVideoWidth());
        assertEquals(720, recorder.getVideoHeight());
        int[] fps = new int[2];
        recorder.getCamera().getParameters().getPreviewFpsRange(fps);
        assertEquals(30000, fps[0]);
        assertEquals(30000, fps[1]);
    }

    @Test
    public void maxDurationComesFromTheSliderAndUnitAndStopsTheRecording() {
        prefs.edit().putInt("seekBarPreference", 5).putString("duration", "2").commit();
        Device.tapLauncher();
        MediaRecorder mediaRecorder = Device.recorder();
        ShadowMediaRecorder recorder = shadowOf(mediaRecorder);
        assertEquals(300000, recorder.getMaxDuration());

        recorder.getInfoListener().onInfo(mediaRecorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);

        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertFalse(prefs.getBoolean("recording", true));
        assertTrue(shadowOf(Device.recordService.get()).isStoppedBySelf());
    }

    @Test
    public void cameraThatCannotOpenEndsInToastAndStoppedService() {
        prefs.edit().putString("videocamera", "1").commit();

        Device.tapLauncher();

        assertTrue(ShadowToast.showedToast(context.getString(R.string.camera_open)));
        assertTrue(shadowOf(Device.recordService.get()).isStoppedBySelf());
        assertFalse(prefs.getBoolean("recording", true));
    }
}
