package com.zenmebex.enhanced_camera;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Background recorder: a 1x1 overlay SurfaceView is added in onCreate, and its surfaceCreated
 * callback opens the camera and starts recording, configured entirely from default shared
 * preferences. The "recording" preference is the shared state between these steps: startRecording
 * sets it true, stopRecording and onRecordFailure set it false, surfaceCreated only opens the
 * camera while it is false, and onDestroy either stops a live recorder or resets a stale true value
 * to false.
 */
public class RecordService extends Service implements SurfaceHolder.Callback
{
    /**
     * Static, so it is shared by every instance of this service. It is released and nulled in
     * stopRecording and onRecordFailure.
     */
    private static Camera camera;
    /**
     * 1 after a failed camera open. Only read to suppress the start toast.
     */
    public int errorState = 0;

    Logger logger = LoggerFactory.getLogger(RecordService.class);

    /**
     * Holder of the overlay surface, passed to startRecording for the recorder preview.
     */
    private SurfaceHolder previewHolder = null;

    // never assigned, so the camera gets a null preview display
    private SurfaceHolder surfaceHolder;

    private boolean isRecording;
    private WindowManager windowManager;
    private SurfaceView surfaceView;
    Vibrator vibrator;
    private MediaRecorder mediaRecorder;
    private int cameraId;
    private String outputPath;
    /**
     * Static and overwritten by a non-empty "folder" preference, so a later instance reuses the
     * last value.
     */
    public static String videoFolder = "videorec";

    /**
     * The same id is used for startForeground, notify and cancel.
     */
    private int notificationId = 1;

    /**
     * Used both to create the channel in onCreate and to delete it in stopRecording.
     */
    public String channelId = "svr_light_channel";

    /**
     * Returns the supported preview size of largest area that fits both limits, or null if none
     * fits. Strict > keeps the first of equal-area sizes. Example with limits 1280x720 and sizes
     * 1920x1080, 1280x720, 640x480: 1920x1080 is skipped, then 1280x720 (921600) beats 640x480
     * (307200).
     */
    private Camera.Size findPreviewSize(int widthLimit, int heightLimit,
                                        Camera.Parameters parameters) {
        Camera.Size previewSize = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width <= widthLimit && size.height <= heightLimit) {
                if (previewSize != null) {
                    int newArea = size.width * size.height;
                    int area = previewSize.width * previewSize.height;
                    if (newArea > area) {
                        previewSize = size;
                        logger.debug("preview size : " + size.width + "x" + size.height);
                    }
                }
                else{
                    previewSize = size;
                }
            }
            logger.debug("preview size : " + size.width + "x" + size.height);

        }
        return previewSize;
    }

    public boolean debugMode;


    /**
     * commit writes synchronously. Failure paths clear the flag before stopping.
     */
    private void setSilentMode(boolean enabling) {

        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();

        edit.putBoolean("silentMode", enabling);
        edit.commit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }


    /**
     * Builds <external storage>/<folder>/<yyyyMMddkkmmss><ext>. The extension is the "fileFormat"
     * preference taken verbatim, so it must include the dot, and it is not derived from the chosen
     * output format. Two starts within the same second get the same path.
     */
    private String createOutputPath() {


        final String PATH_DIR = Environment.getExternalStorageDirectory().getPath();


        String file_format = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("fileFormat", ".3gp");

        String folderSettings = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("folder", "videorec");

        // An empty "folder" keeps the previous static value, not necessarily "videorec".
        if (folderSettings != null && !folderSettings.isEmpty()) {
            videoFolder = folderSettings;
        }

        /* create the video folder if it is missing */
        File dir = new File(PATH_DIR, videoFolder);
        try {
            // The boolean result of mkdirs is not checked. A folder that could not be created
            // shows up only when the recorder opens the file.
            if (!dir.exists())
                dir.mkdirs();

        } catch (Exception e) {
            e.printStackTrace();
            if (debugMode)
                logger.error(e.toString(), e);
        } catch (Error e) {
            e.printStackTrace();
            if (debugMode)
                logger.error(e.toString(), e);
        } catch (Throwable e) {
            e.printStackTrace();
            if (debugMode)
                logger.error(e.toString(), e);

        }


        /* define file name prefix by date*/
        String filename = (String) DateFormat.format("yyyyMMddkkmmss", new Date());


        String filepath = dir.getAbsolutePath() + "/" + filename + file_format;
        if (debugMode)
            logger.debug("filepath: " + filepath);

        return filepath;

    }


    /**
     * Teardown after prepare or start failed. It takes the camera back, stops and releases the
     * recorder, deletes the partial file, shows a toast, releases the camera, clears "recording"
     * and stops the service.
     */
    private void onRecordFailure() {

        try {
            camera.reconnect();
        } catch (IOException e) {
            e.printStackTrace();
            if (debugMode)
                logger.error(e.toString(), e);
        } catch (Exception e) {
            e.printStackTrace();
            if (debugMode)
                logger.error(e.toString(), e);
        }


        // stop throws when the recorder never started. reset and stopPreview are then skipped, and
        // the success toast is not shown.
        try {
            mediaRecorder.stop();
            mediaRecorder.reset();
            camera.stopPreview();
            mediaRecorder.release();
            mediaRecorder = null;

            Toast.makeText(this, getString(R.string.reciever_end_video), Toast.LENGTH_SHORT).show();

        } catch (IllegalStateException e) {
            e.printStackTrace();
            if (debugMode)
                logger.error(e.toString(), e);
        } catch (Exception e) {
            if (debugMode)
                logger.error(e.toString(), e);
            e.printStackTrace();
        } catch (Error e) {
            if (debugMode)
                logger.error(e.toString(), e);
            e.printStackTrace();
        } catch (Throwable e) {
            if (debugMode)
                logger.error(e.toString(), e);
            e.printStackTrace();

        } finally {
            // Releases the recorder even when stop threw, so the next start creates a fresh one.
            if (mediaRecorder != null)
                mediaRecorder.release();
            mediaRecorder = null;

        }
        File file = new File(outputPath);

        if (file.exists()) {
            file.delete();
        }


        Toast recordImpossible = Toast.makeText(this, getString(R.string.record_impossible), Toast.LENGTH_LONG);
        recordImpossible.show();

        if (debugMode)
            logger.info("Record is impossible due to hardware limitation");
        if (camera != null) {
            camera.release();
        }
        camera = null;

        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        edit.putBoolean("recording", false);
        edit.commit();
        stopSelf();
    }

    /**
     * Returns the mode if the camera supports it, otherwise "". Callers only apply a non-empty
     * result. The camera must be open. The same rule holds for the three helpers below.
     */
    private String getContinuousVideoFocusMode() {
        String focusMode = "";

        List<String> modeList = camera.getParameters().getSupportedFocusModes();
        if (modeList.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
        }
        if (!focusMode.equals("") && debugMode)
            logger.debug("supportedMode: " + focusMode);

        return focusMode;
    }

    private String getAutoFocusMode() {
        String focusMode = "";

        List<String> modeList = camera.getParameters().getSupportedFocusModes();
        if (modeList.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
        }
        if (!focusMode.equals("") && debugMode)
            logger.debug("supportedMode: " + focusMode);

        return focusMode;

    }

    private String getFixedFocusMode() {
        String focusMode = "";

        List<String> modeList = camera.getParameters().getSupportedFocusModes();
        if (modeList.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
            focusMode = Camera.Parameters.FOCUS_MODE_FIXED;
        }
        if (!focusMode.equals("") && debugMode)
            logger.debug("supportedMode: " + focusMode);

        return focusMode;

    }

    private String getInfinityFocusMode() {
        String focusMode = "";

        List<String> modeList = camera.getParameters().getSupportedFocusModes();
        if (modeList.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
            focusMode = Camera.Parameters.FOCUS_MODE_INFINITY;
        }
        if (!focusMode.equals("") && debugMode)
            logger.debug("supportedMode: " + focusMode);

        return focusMode;

    }


    /**
     * Values are fps times 1000, as the Camera API reports them. For example, 7500,30000 is 7.5 to
     * 30 fps.
     */
    private void logPreviewFpsRanges() {
        List<int[]> fps_ranges = camera.getParameters()
                .getSupportedPreviewFpsRange();
        logger.debug("camera size = " + fps_ranges.size());
        for (int i = 0; i < fps_ranges.size(); i++) {
            logger.debug("camera: " + i + " fps = " + fps_ranges.get(i)[0]
                    + "," + fps_ranges.get(i)[1]);

        }
    }

    /**
     * Only from O onward. IMPORTANCE_LOW posts without sound.
     */
    private void createNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }


    /**
     * Rotates the preview to match the screen. Front camera: (sensor + display) % 360. Back
     * camera: (sensor - display + 360) % 360. For example, back sensor 90 with display rotation 90
     * gives 0, and front sensor 270 with rotation 90 gives 0.
     */
    public int setCameraDisplayOrientation(int mCameraId) {
        Log.e("RecorderService", "setCameraDisplayOrientation get called");

        int result;
        int degrees = 0;
        // The camera must already be open. This check only reaches the debug branch, and
        // setDisplayOrientation below still uses the camera.
        if (camera == null) {
            if (debugMode)
                logger.debug("setCameraDisplayOrientation - camera null");
        }

        Camera.CameraInfo info =
                new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(mCameraId, info);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);


        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                Log.e("RecorderService", "degree: " + 0);
                if (debugMode)
                    logger.debug("rotation: " + degrees);
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                Log.e("RecorderService", "degree: " + 90);
                if (debugMode)
                    logger.debug("rotation: " + degrees);
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                Log.e("RecorderService", "degree: " + 180);
                if (debugMode)
                    logger.debug("rotation: " + degrees);
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                Log.e("RecorderService", "degree: " + 270);
                if (debugMode)
                    logger.debug("rotation: " + degrees);
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            if (debugMode)
                logger.debug("info.orientation: " + info.orientation + "result: " + result);
        } else  // back-facing
        {
            // Adding 360 keeps the value non-negative before the modulo. For example, sensor 0
            // with display 270 gives (0 - 270 + 360) % 360 = 90.
            result = (info.orientation - degrees + 360) % 360;
        }
        if (debugMode)
            logger.debug("degrees: " + degrees + ", info.orientation: " + info.orientation + ", result: " + result);

        camera.setDisplayOrientation(result);

        return result;
    }

    /**
     * Same largest-fitting rule over the supported video sizes. getSupportedVideoSizes returns
     * null when video uses the preview sizes, so that case searches the preview sizes instead. At
     * least one size must fit the limits, because the log lines dereference the result.
     */
    public Camera.Size chooseVideoSize(int maxWidth, int maxHeight, Camera camera) {
        Camera.Size size = null;

        if (camera.getParameters().getSupportedVideoSizes() != null) {
            List<Camera.Size> videoSize;

            videoSize = camera.getParameters().getSupportedVideoSizes();

            for (int i = 0; i < videoSize.size(); i++) {
                if (videoSize.get(i).width <= maxWidth &&
                        videoSize.get(i).height <= maxHeight) {
                    if (size != null) {
                        int newArea = videoSize.get(i).width * videoSize.get(i).height;
                        int area = size.width * size.height;
                        if (newArea > area) {
                            size = videoSize.get(i);
                        }
                    }
                    else{
                        size = videoSize.get(i);
                    }
                }
            }

            logger.debug("best video size: " + size.width + "x" + size.height);
        } else {
            List<Camera.Size> previewSize;

            previewSize = camera.getParameters().getSupportedPreviewSizes();

            for (int i = 0; i < previewSize.size(); i++) {
                if (previewSize.get(i).width <= maxWidth &&
                        previewSize.get(i).height <= maxHeight) {
                    if (size != null) {


                        int newArea = previewSize.get(i).width * previewSize.get(i).height;
                        int area = size.width * size.height;
                        if (newArea > area) {
                            size = previewSize.get(i);
                        }
                    }
                    else{
                        size = previewSize.get(i);
                    }
                }
            }


            logger.debug("preview size: " + size.width + "x" + size.height);

        }


        return size;
    }

    /**
     * Teardown order: take the camera back, stop the recorder, register the file, release the
     * recorder, stop the preview, release the camera, remove the notification, then clear
     * "recording".
     */
    public void stopRecording() {

        vibrator.vibrate(300);
        Toast.makeText(getBaseContext(), R.string.reciever_end_video, Toast.LENGTH_SHORT).show();

        if (debugMode)
            logger.debug("stop recording toast");

        try {
            camera.reconnect();
        } catch (IOException e) {
            if (debugMode)
                logger.error(e.toString(), e);
            e.printStackTrace();
        } catch (Exception e) {
            if (debugMode)
                logger.error(e.toString(), e);
            e.printStackTrace();

        }

        // The gallery entry is added only when stop succeeded. When stop throws, the file is
        // neither registered nor deleted.
        try {
            mediaRecorder.stop();
            mediaRecorder.reset();


            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            boolean isToGalleryVideo = prefs.getBoolean("gallery", true);

            if (isToGalleryVideo) {
                /*insert video in Gallery application*/
                ContentValues values = new ContentValues();
                // The entry holds only the file path. No media scan is run for it.
                values.put(MediaStore.Video.Media.DATA, outputPath);
                ContentResolver cr = getContentResolver();
                cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

            }
        } catch (RuntimeException e) {

/*If START is called before anything is recorded. When stop is called immediately after start.*/
            Log.e("RecorderService", "Runtime exception CATCHED");
            if (debugMode)
                logger.error(e.toString(), "Runtime exception CATCHED");

        } finally {
            // The release is wrapped on its own so a failure still leaves mediaRecorder null.
            try {
                if (mediaRecorder != null) mediaRecorder.release();
            } catch (Throwable e) {
                mediaRecorder = null;
                if (debugMode)
                    logger.error(e.toString(), "Throwable exception CATCHED");
            }
            mediaRecorder = null;
        }

        if (camera != null) camera.stopPreview();
        if (mediaRecorder != null) mediaRecorder.release();
        if (camera != null) camera.release();
        camera = null;
        mediaRecorder = null;

        NotificationManager mNotifier = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        /* remove the recording notification */
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (mNotifier != null) {
                mNotifier.cancel(notificationId);
                stopForeground(true);
            }

        } else {
            // The channel is deleted rather than the notification cancelled. onCreate of the next
            // service instance creates it again before anything is posted.
            mNotifier.deleteNotificationChannel(channelId);
        }

        // commit writes synchronously, so surfaceCreated and onDestroy see the flag at once.
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        edit.putBoolean("recording", false);
        edit.commit();
    }

    /**
     * The "multi" preference picks the setup. true uses a CamcorderProfile with the frame size
     * overridden. false sets source, format, size, rates and encoders one by one. Both branches
     * then share the duration, orientation, listener and start code.
     */
    public boolean startRecording(SurfaceHolder holder) {

        // The flag is written before any setup, so a failed setup still leaves it true until
        // stopRecording or onRecordFailure clears it.
        SharedPreferences prefsCam = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            SharedPreferences.Editor editCam = prefsCam.edit();

            editCam.putBoolean("recording", true);
            editCam.commit();
        } catch (Throwable e) {
            if (debugMode)
                logger.error(e.toString(), e);
        }

        try {


            vibrator.vibrate(300);

            // errorState is only set by a failed camera open, which suppresses this toast.
            if (errorState == 0) {
                Toast.makeText(getBaseContext(), R.string.reciever_start_video, Toast.LENGTH_SHORT).show();
                if (debugMode)
                    logger.info("reciever start video");
            }
            try {

                // params is the single Parameters object applied later. The focus helpers read
                // fresh parameters from the camera and do not change it.
                Camera.Parameters params = camera.getParameters();
                String videocamera = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("videocamera", "0");
                try {

                    cameraId = Integer.parseInt(videocamera);
                    // Value "2" selects the default camera in surfaceCreated. Id 0 is used here
                    // for the orientation calculation. On a NumberFormatException, cameraId keeps
                    // its previous value, 0 at first.
                    if (cameraId == 2) cameraId = 0;
                    Log.e("RecorderService", "camera id: " + cameraId);
                } catch (NumberFormatException e) {
                    Toast.makeText(getBaseContext(), R.string.select_camera, Toast.LENGTH_SHORT).show();
                    if (debugMode)
                        logger.error(e.toString(), "camera_id error");
                }

                boolean flash = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("flash", false);
                try {

                    if (flash) {
                        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        } else {
                            Toast.makeText(getBaseContext(), R.string.no_flash, Toast.LENGTH_SHORT).show();
                        }
                    }

                    List<String> flashList = camera.getParameters().getSupportedFlashModes();
                    if (debugMode)
                        logger.debug("flash: " + flashList);

                } catch (Exception e) {
                    e.printStackTrace();
                    if (debugMode)
                        logger.error(e.toString(), "flash error");
                    Toast.makeText(getBaseContext(), R.string.error_flash, Toast.LENGTH_SHORT).show();
                }

                // result is computed before preview and is reused later as the recording
                // orientation hint when "videoorient" is "0".
                int result = setCameraDisplayOrientation(cameraId);

                boolean enabledMode = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("multi", true);

                /* log supported fps ranges and focus modes */
                if (debugMode) {
                    logPreviewFpsRanges();
                    logger.debug("supported focus modes: " + params.getSupportedFocusModes().toString());
                }


                if (enabledMode) {

                    String focus = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("focus", "1");

                    String focusMode = null;

                    // Focus "5" sets auto mode now. The delayed task after the preview starts
                    // switches it to continuous video.
                    if (focus.equalsIgnoreCase("1")) {
                        focusMode = getContinuousVideoFocusMode();
                    } else if (focus.equalsIgnoreCase("2")) {
                        focusMode = getAutoFocusMode();
                    } else if (focus.equalsIgnoreCase("3")) {
                        focusMode = getFixedFocusMode();
                    } else if (focus.equalsIgnoreCase("4")) {
                        focusMode = getInfinityFocusMode();
                    } else if (focus.equalsIgnoreCase("5")) {

                        focusMode = getAutoFocusMode();
                    }

                    String viewVideoSize = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("resolution", "0");


                    chooseVideoSize(3840, 2160, camera);
                    Camera.Size previewSize = null;


                    try {
                        if (viewVideoSize.equalsIgnoreCase("0")) {
                            // findPreviewSize returns null when no supported size fits the limits.
                            // The dereference then throws, and the catch retries with 720x480. If
                            // that also fits nothing, the exception reaches the outer catch.
                            previewSize = findPreviewSize(720, 480, camera.getParameters());
                            params.setPreviewSize(previewSize.width, previewSize.height);
                            logger.debug("screen1: " + previewSize.width + previewSize.height);
                        } else if (viewVideoSize.equalsIgnoreCase("1")) {
                            previewSize = findPreviewSize(800, 600, camera.getParameters());
                            params.setPreviewSize(previewSize.width, previewSize.height);
                            logger.debug("screen2: " + previewSize.width + previewSize.height);
                        } else if (viewVideoSize.equalsIgnoreCase("2")) {
                            previewSize = findPreviewSize(1024, 768, camera.getParameters());
                            params.setPreviewSize(previewSize.width, previewSize.height);
                            logger.debug("screen3: " + previewSize.width + previewSize.height);
                        } else if (viewVideoSize.equalsIgnoreCase("3")) {
                            previewSize = findPreviewSize(1280, 720, camera.getParameters());
                            params.setPreviewSize(previewSize.width, previewSize.height);
                            logger.debug("screen4: " + previewSize.width + previewSize.height);
                        } else if (viewVideoSize.equalsIgnoreCase("4")) {
                            previewSize = findPreviewSize(1920, 1080, camera.getParameters());
                            params.setPreviewSize(previewSize.width, previewSize.height);
                            logger.debug("screen5: " + previewSize.width + previewSize.height);
                        } else if (viewVideoSize.equalsIgnoreCase("5")) {
                            previewSize = findPreviewSize(3840, 2160, camera.getParameters());
                            params.setPreviewSize(previewSize.width, previewSize.height);
                            logger.debug("screen6: " + previewSize.width + previewSize.height);
                        } else {
                            previewSize = findPreviewSize(720, 480, camera.getParameters());
                            params.setPreviewSize(previewSize.width, previewSize.height);
                            logger.debug("screen: " + previewSize.width + "x" + previewSize.height);
                        }
                    } catch (Exception e) {
                        previewSize = findPreviewSize(720, 480, camera.getParameters());
                        params.setPreviewSize(previewSize.width, previewSize.height);
                        logger.debug("catched in exception #screen: " + previewSize.width + "x" + previewSize.height + e.toString());
                    }
                    logger.debug("focus: " + focusMode);
                    if (focusMode != null && !focusMode.equals("")) {
                        params.setFocusMode(focusMode);
                    }

                    camera.setPreviewDisplay(surfaceHolder);

                    // Preview size, focus and the display orientation set above must all be in
                    // place before startPreview. The preview size cannot change while a preview is
                    // running.
                    camera.setParameters(params);


                    try {
                        camera.startPreview();
                        // The Handler binds to the calling thread's looper. The surface callback
                        // runs on the main thread, which has one.
                        if (focus.equalsIgnoreCase("5")) {
                                Handler autoHandler = new Handler();
                                autoHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        // switch to continuous focus shortly after the preview started
                                        setContinuousFocus();
                                   }
                                }, 500);
                        }
                    } catch (Exception e) {
                        logger.error(e.toString(), e);
                        e.printStackTrace();
                    }

                    // unlock must come after startPreview and before mediaRecorder.setCamera, so
                    // the recorder can take the camera. stopRecording and onRecordFailure call
                    // reconnect first to take it back before stopping.
                    camera.unlock();

                    mediaRecorder = new MediaRecorder();
                    mediaRecorder.setCamera(camera);

                    String audioSource = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("micFormat", "0");
                    if (audioSource.equalsIgnoreCase("0")) {
                        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                    } else if (audioSource.equalsIgnoreCase("1")) {
                        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    } else if (audioSource.equalsIgnoreCase("5")) {
                        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                    } else if (audioSource.equalsIgnoreCase("4")) {
                        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
                    } else if (audioSource.equalsIgnoreCase("2")) {
                        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_UPLINK);
                    } else if (audioSource.equalsIgnoreCase("3")) {
                        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_DOWNLINK);
                    } else if (audioSource.equalsIgnoreCase("6")) {
                        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
                    } else mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);

                    logger.debug("audio_source: " + audioSource);

                    String videoSource = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("videosource", "1");
                    if (videoSource.equalsIgnoreCase("1")) {
                        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                    } else if (videoSource.equalsIgnoreCase("0")) {
                        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
                    } else
                        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);


                    logger.debug("video_source: " + videoSource);

                    String profileSize = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("camcorderprofile", "1");

                    try {
                        // setProfile sets the output format, encoders and bitrates in one call. It
                        // must therefore come after the sources and before setOutputFile, matching
                        // the order in the other branch.
                        if (profileSize.equalsIgnoreCase("1")) {
                            CamcorderProfile prof1 = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                            // The profile's frame size is replaced with the chosen preview size,
                            // so the recorded size follows the "resolution" preference rather than
                            // the profile quality. CamcorderProfile.get(quality) reads the profile
                            // of the first back-facing camera, even when "videocamera" selects
                            // another.
                            prof1.videoFrameWidth = previewSize.width;
                            prof1.videoFrameHeight = previewSize.height;

                            mediaRecorder.setProfile(prof1);
                            logger.debug("profile_high: " + previewSize.width + previewSize.height);
                        } else if (profileSize.equalsIgnoreCase("4")) {
                            CamcorderProfile prof1 = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
                            prof1.videoFrameWidth = previewSize.width;
                            prof1.videoFrameHeight = previewSize.height;
                            mediaRecorder.setProfile(prof1);
                            logger.debug("profile_480: " + previewSize.width + previewSize.height);
                        } else if (profileSize.equalsIgnoreCase("5")) {
                            CamcorderProfile prof1 = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
                            prof1.videoFrameWidth = previewSize.width;
                            prof1.videoFrameHeight = previewSize.height;
                            mediaRecorder.setProfile(prof1);
                            logger.debug("profile_720: " + previewSize.width + previewSize.height);
                        } else if (profileSize.equalsIgnoreCase("6")) {
                            CamcorderProfile prof1 = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
                            prof1.videoFrameWidth = previewSize.width;
                            prof1.videoFrameHeight = previewSize.height;
                            mediaRecorder.setProfile(prof1);
                            logger.debug("profile_1080: " + previewSize.width + previewSize.height);
                        } else if (profileSize.equalsIgnoreCase("7")) {
                            CamcorderProfile prof1 = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                            // Option "7" forces 3840x2160 whatever preview size was found. The log
                            // line still prints the preview size.
                            prof1.videoFrameWidth = 3840;
                            prof1.videoFrameHeight = 2160;
                            mediaRecorder.setProfile(prof1);
                            logger.debug("profile_2160: " + previewSize.width + previewSize.height);
                        } else {
                            CamcorderProfile prof1 = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
                            prof1.videoFrameWidth = previewSize.width;
                            prof1.videoFrameHeight = previewSize.height;
                            mediaRecorder.setProfile(prof1);
                            logger.debug("profile_low: " + previewSize.width + "x" + previewSize.height);
                        }
                    } catch (Exception e) {
                        CamcorderProfile prof1 = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
                        prof1.videoFrameWidth = previewSize.width;
                        prof1.videoFrameHeight = previewSize.height;
                        mediaRecorder.setProfile(prof1);
                        logger.debug("catched in exception #profile_low: " + previewSize.width + "x" + previewSize.height + e.toString());
                    }


                    outputPath = createOutputPath();
                    mediaRecorder.setOutputFile(outputPath);
                } else {


                    String viewVideoSize = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("resolution", "0");

                    boolean previewEnabled = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("preview", true);

                    int videoWidth = 0;
                    int videoHeight = 0;

                    Camera.Size previewSize = null;

                    // "preview" on: sizes come from the preview list, the preview is started, and
                    // the recorder uses the same size. Off: the video size list is used, the
                    // preview size and start are skipped, and videoWidth/videoHeight carry the
                    // recorder size.
                    if (previewEnabled) {
                        if (viewVideoSize.equalsIgnoreCase("0")) {
                            previewSize = findPreviewSize(720, 480, camera.getParameters());
                            params.setPreviewSize(previewSize.width, previewSize.height);
                            logger.debug("screen: " + previewSize.width + previewSize.height);
                        } else if (viewVideoSize.equalsIgnoreCase("1")) {
                            previewSize = findPreviewSize(800, 600, camera.getParameters());
                            params.setPreviewSize(previewSize.width, previewSize.height);
                            logger.debug("screen: " + previewSize.width + previewSize.height);
                        } else if (viewVideoSize.equalsIgnoreCase("2")) {
                            previewSize = findPreviewSize(1024, 768, camera.getParameters());
                            params.setPreviewSize(previewSize.width, previewSize.height);
                            logger.debug("screen: " + previewSize.width + previewSize.height);
                        } else if (viewVideoSize.equalsIgnoreCase("3")) {
                            previewSize = findPreviewSize(1280, 720, camera.getParameters());
                            params.setPreviewSize(previewSize.width, previewSize.height);
                            logger.debug("screen: " + previewSize.width + previewSize.height);
                        } else if (viewVideoSize.equalsIgnoreCase("4")) {
                            previewSize = findPreviewSize(1920, 1080, camera.getParameters());
                            params.setPreviewSize(previewSize.width, previewSize.height);
                            logger.debug("screen: " + previewSize.width + previewSize.height);
                        } else {
                            previewSize = findPreviewSize(720, 480, camera.getParameters());
                            params.setPreviewSize(previewSize.width, previewSize.height);
                            logger.debug("screen: " + previewSize.width + "x" + previewSize.height);
                        }
                    } else {
                        if (viewVideoSize.equalsIgnoreCase("0")) {
                            previewSize = chooseVideoSize(720, 480, camera);
                            videoWidth = previewSize.width;
                            videoHeight = previewSize.height;
                            logger.debug("resolution 1: " + videoWidth + videoHeight);
                        } else if (viewVideoSize.equalsIgnoreCase("1")) {
                            previewSize = chooseVideoSize(800, 600, camera);
                            videoWidth = previewSize.width;
                            videoHeight = previewSize.height;
                            logger.debug("resolution 2: " + videoWidth + videoHeight);
                        } else if (viewVideoSize.equalsIgnoreCase("2")) {
                            previewSize = chooseVideoSize(1024, 768, camera);
                            videoWidth = previewSize.width;
                            videoHeight = previewSize.height;
                            logger.debug("resolution 3: " + videoWidth + videoHeight);
                        } else if (viewVideoSize.equalsIgnoreCase("3")) {
                            previewSize = chooseVideoSize(1280, 720, camera);
                            videoWidth = previewSize.width;
                            videoHeight = previewSize.height;
                            logger.debug("resolution 4: " + videoWidth + videoHeight);
                        } else if (viewVideoSize.equalsIgnoreCase("4")) {
                            previewSize = chooseVideoSize(1920, 1080, camera);
                            videoWidth = previewSize.width;
                            videoHeight = previewSize.height;
                            logger.debug("resolution 5: " + videoWidth + videoHeight);
                        } else {
                            previewSize = chooseVideoSize(720, 480, camera);
                            videoWidth = previewSize.width;
                            videoHeight = previewSize.height;
                            logger.debug("resolution default: " + videoWidth + videoHeight);
                        }

                    }

        /* Camera focus settings */
                    String focus = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("focus", "1");

                    String focusMode = null;

                    if (focus.equalsIgnoreCase("1")) {
                        focusMode = getContinuousVideoFocusMode();
                    } else if (focus.equalsIgnoreCase("2")) {
                        focusMode = getAutoFocusMode();
                    } else if (focus.equalsIgnoreCase("3")) {
                        focusMode = getFixedFocusMode();
                    } else if (focus.equalsIgnoreCase("4")) {
                        focusMode = getInfinityFocusMode();
                    } else if (focus.equalsIgnoreCase("5")) {
                        focusMode = getAutoFocusMode();
                    }

                    logger.debug("focus: " + focusMode);
                    if (focusMode != null && !focusMode.equals("")) {
                        params.setFocusMode(focusMode);
                    }


                    camera.setPreviewDisplay(surfaceHolder);
                    if (focus.equalsIgnoreCase("5")) {
                            Handler autoHandler = new Handler();
                            autoHandler.postDelayed(new Runnable() {
                                public void run() {
                                    // switch to continuous focus shortly after the preview started
                                    setContinuousFocus();
                                }
                            }, 500);

                    }
                /* Camera focus settings */

                /*FPS*/

                    String fpsAuto = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("fps_fix", "auto");
                    // With "fps_check" on, "fps_fix" is either "auto" or an index into the
                    // supported preview fps range list, not a frame rate. A non-numeric value or
                    // an out-of-range index throws, and the outer setup catch handles it.
                    boolean fpsCheck = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("fps_check", false);

                    if (fpsCheck) {
                        if (debugMode)
                            logger.debug("fps fixing: enabled " + fpsCheck);

                        if (!fpsAuto.equalsIgnoreCase("auto")) {

                            /* use the supported fps range selected by its index */
                            List<int[]> fps_ranges = params.getSupportedPreviewFpsRange();
                            int param_id = Integer.parseInt(fpsAuto);
                            logger.debug(param_id + " " + fps_ranges.get(param_id)[0] + " " + fps_ranges.get(param_id)[0]);
                            // Each range is a pair [min, max] in frames per second times 1000, so
                            // {15000, 30000} means 15 to 30 fps.
                            params.setPreviewFpsRange(fps_ranges.get(param_id)[0], fps_ranges.get(param_id)[1]);
                        } else {
                            if (debugMode)
                                logger.debug("fps while recording process was selected by system in auto mode");
                        }
                    }

            /*FPS*/


                    camera.setParameters(params);


                    if (previewEnabled) {

                        try {
                            camera.startPreview();


                        } catch (Exception e) {
                            logger.error(e.toString(), e);
                            e.printStackTrace();
                        }
                    }

                    // Same unlock order as the profile branch: after any startPreview and before
                    // the recorder takes the camera.
                    camera.unlock();
                    mediaRecorder = new MediaRecorder();
                    mediaRecorder.setCamera(camera);


                    // This branch defaults to "1" (MIC) and falls back to MIC, while the profile
                    // branch defaults to and falls back on DEFAULT.
                    String audioSource = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("micFormat", "1");
                    if (audioSource.equalsIgnoreCase("0")) {
                        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                    } else if (audioSource.equalsIgnoreCase("1")) {
                        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    } else if (audioSource.equalsIgnoreCase("5")) {
                        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                    } else if (audioSource.equalsIgnoreCase("4")) {
                        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
                    } else if (audioSource.equalsIgnoreCase("2")) {
                        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_UPLINK);
                    } else if (audioSource.equalsIgnoreCase("3")) {
                        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_DOWNLINK);
                    } else if (audioSource.equalsIgnoreCase("6")) {
                        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
                    } else mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    logger.debug("audio_source: " + audioSource);

                    String videoSource = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("videosource", "1");
                    if (videoSource.equalsIgnoreCase("1")) {
                        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                    } else if (videoSource.equalsIgnoreCase("0")) {
                        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
                    } else
                        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                    logger.debug("video_source: " + videoSource);

                    // MediaRecorder needs this order: camera, then audio and video sources, then
                    // output format, then size, frame rate and encoders, then output file, and
                    // prepare last. Moving a setter across setOutputFormat makes it throw
                    // IllegalStateException, which the setup catch turns into a stop.
                    String outputFormat = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("outFormat", "2");
                    if (outputFormat.equalsIgnoreCase("0")) {
                        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                    } else if (outputFormat.equalsIgnoreCase("3")) {
                        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                    } else if (outputFormat.equalsIgnoreCase("4")) {
                        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
                    } else if (outputFormat.equalsIgnoreCase("2")) {
                        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    } else if (outputFormat.equalsIgnoreCase("1")) {
                        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    } else
                        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    logger.debug("output_format: " + outputFormat);

                    if (previewEnabled) {
                        mediaRecorder.setVideoSize(previewSize.width, previewSize.height);
                        logger.debug("resolution: " + previewSize.width + "x" + previewSize.height);
                    } else {
                        mediaRecorder.setVideoSize(videoWidth, videoHeight);
                        logger.debug("resolution: " + videoWidth + "x" + videoHeight);
                    }


                    // "0" or any unknown value leaves the frame rate to the recorder. The same
                    // holds for audio channels, sampling rate and audio bitrate below.
                    String framerate = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("framerate", "0");

                    if (framerate.equalsIgnoreCase("1")) {
                        mediaRecorder.setVideoFrameRate(10);
                    } else if (framerate.equalsIgnoreCase("2")) {
                        mediaRecorder.setVideoFrameRate(12);
                    } else if (framerate.equalsIgnoreCase("3")) {
                        mediaRecorder.setVideoFrameRate(15);
                    } else if (framerate.equalsIgnoreCase("4")) {
                        mediaRecorder.setVideoFrameRate(17);
                    } else if (framerate.equalsIgnoreCase("5")) {
                        mediaRecorder.setVideoFrameRate(20);
                    } else if (framerate.equalsIgnoreCase("6")) {
                        mediaRecorder.setVideoFrameRate(25);
                    } else if (framerate.equalsIgnoreCase("7")) {
                        mediaRecorder.setVideoFrameRate(30);
                    } else if (framerate.equalsIgnoreCase("8")) {
                        mediaRecorder.setVideoFrameRate(60);
                    }
                    logger.debug("video fps: " + framerate);

                    String audio_channels = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("audio_channels", "0");
                    if (audio_channels.equalsIgnoreCase("1")) {
                        mediaRecorder.setAudioChannels(1);
                    } else if (audio_channels.equalsIgnoreCase("2")) {
                        mediaRecorder.setAudioChannels(2);
                    }
                    logger.debug("audio channels: " + audio_channels);

                    String sampling_rate = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("sampling_rate", "0");
                    if (sampling_rate.equalsIgnoreCase("1")) {
                        mediaRecorder.setAudioSamplingRate(8000);
                    } else if (sampling_rate.equalsIgnoreCase("2")) {
                        mediaRecorder.setAudioSamplingRate(12200);
                    } else if (sampling_rate.equalsIgnoreCase("3")) {
                        mediaRecorder.setAudioSamplingRate(44100);
                    } else if (sampling_rate.equalsIgnoreCase("4")) {
                        mediaRecorder.setAudioSamplingRate(96000);
                    }
                    logger.debug("audio sampling rate: " + sampling_rate);

                    String audioEncoder = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("encFormat", "1");
                    if (audioEncoder.equalsIgnoreCase("0")) {
                        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                    } else if (audioEncoder.equalsIgnoreCase("1")) {
                        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    } else if (audioEncoder.equalsIgnoreCase("2")) {
                        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
                    } else if (audioEncoder.equalsIgnoreCase("3")) {
                        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    } else
                        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    logger.debug("audio_encoder: " + audioEncoder);

                    String audioenc_bitrate = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("audioenc_bitrate", "0");
                    if (audioenc_bitrate.equalsIgnoreCase("1")) {
                        mediaRecorder.setAudioEncodingBitRate(8000);
                    } else if (audioenc_bitrate.equalsIgnoreCase("2")) {
                        mediaRecorder.setAudioEncodingBitRate(12200);
                    } else if (audioenc_bitrate.equalsIgnoreCase("3")) {
                        mediaRecorder.setAudioEncodingBitRate(16000);
                    } else if (audioenc_bitrate.equalsIgnoreCase("4")) {
                        mediaRecorder.setAudioEncodingBitRate(44100);
                    } else if (audioenc_bitrate.equalsIgnoreCase("5")) {
                        mediaRecorder.setAudioEncodingBitRate(64000);
                    } else if (audioenc_bitrate.equalsIgnoreCase("6")) {
                        mediaRecorder.setAudioEncodingBitRate(96000);
                    }
                    logger.debug("audio encoding bitrate: " + audioenc_bitrate);

                    String videoenc = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("videoenc", "3");
                    if (videoenc.equalsIgnoreCase("0")) {
                        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
                    } else if (videoenc.equalsIgnoreCase("3")) {
                        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
                    } else if (videoenc.equalsIgnoreCase("2")) {
                        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                    } else if (videoenc.equalsIgnoreCase("1")) {
                        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H263);
                    } else if (videoenc.equalsIgnoreCase("5")) {
                        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.HEVC);
                    } else
                        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
                    logger.debug("video_encoder: " + videoenc);

                    // The output file must be set after setOutputFormat. The bitrate below only
                    // has to precede prepare.
                    outputPath = createOutputPath();

                    mediaRecorder.setOutputFile(outputPath);
                    // The default value matches none of the keys, so without a stored choice the
                    // video bitrate is left to the recorder.
                    String videoBitrate = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("video_bitrate", "500 Kbps");
                    if (videoBitrate.equalsIgnoreCase("0")) {
                        mediaRecorder.setVideoEncodingBitRate(56000);
                    } else if (videoBitrate.equalsIgnoreCase("1")) {
                        mediaRecorder.setVideoEncodingBitRate(270000);
                    } else if (videoBitrate.equalsIgnoreCase("2")) {
                        mediaRecorder.setVideoEncodingBitRate(500000);
                    } else if (videoBitrate.equalsIgnoreCase("3")) {
                        mediaRecorder.setVideoEncodingBitRate(800000);
                    } else if (videoBitrate.equalsIgnoreCase("4")) {
                        mediaRecorder.setVideoEncodingBitRate(1100000);
                    } else if (videoBitrate.equalsIgnoreCase("5")) {
                        mediaRecorder.setVideoEncodingBitRate(1700000);
                    } else if (videoBitrate.equalsIgnoreCase("6")) {
                        mediaRecorder.setVideoEncodingBitRate(2000000);
                    } else if (videoBitrate.equalsIgnoreCase("7")) {
                        mediaRecorder.setVideoEncodingBitRate(4000000);
                    } else if (videoBitrate.equalsIgnoreCase("8")) {
                        mediaRecorder.setVideoEncodingBitRate(8000000);
                    } else if (videoBitrate.equalsIgnoreCase("9")) {
                        mediaRecorder.setVideoEncodingBitRate(10000000);
                    } else if (videoBitrate.equalsIgnoreCase("10")) {
                        mediaRecorder.setVideoEncodingBitRate(15000000);
                    } else if (videoBitrate.equalsIgnoreCase("11")) {
                        mediaRecorder.setVideoEncodingBitRate(20000000);
                    } else if (videoBitrate.equalsIgnoreCase("12")) {
                        mediaRecorder.setVideoEncodingBitRate(30000000);
                    } else if (videoBitrate.equalsIgnoreCase("13")) {
                        mediaRecorder.setVideoEncodingBitRate(40000000);
                    } else if (videoBitrate.equalsIgnoreCase("14")) {
                        mediaRecorder.setVideoEncodingBitRate(50000000);
                    } else if (videoBitrate.equalsIgnoreCase("15")) {
                        mediaRecorder.setVideoEncodingBitRate(60000000);
                    } else if (videoBitrate.equalsIgnoreCase("16")) {
                        mediaRecorder.setVideoEncodingBitRate(70000000);
                    } else if (videoBitrate.equalsIgnoreCase("17")) {
                        mediaRecorder.setVideoEncodingBitRate(80000000);
                    } else if (videoBitrate.equalsIgnoreCase("18")) {
                        mediaRecorder.setVideoEncodingBitRate(90000000);
                    } else if (videoBitrate.equalsIgnoreCase("19")) {
                        mediaRecorder.setVideoEncodingBitRate(100000000);
                    }
                    logger.debug("video_bitrate: " + videoBitrate);

                }
            /* Dur setting */
                String vdurationType = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("duration", "1");
                // The multiplier is seconds per unit: 1, 60 or 3600. An unknown type keeps 1, so
                // the seekbar value counts as seconds.
                int m = 1;
                if (vdurationType.equalsIgnoreCase("1")) {
                    m = 1;
                } else if (vdurationType.equalsIgnoreCase("2")) {
                    m = 60;
                } else if (vdurationType.equalsIgnoreCase("3")) {
                    m = 3600;
                }
                logger.debug("sec: " + m);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                int vdValue = prefs.getInt("seekBarPreference", 0);
                logger.debug("seekbar: " + vdValue);

                int dur = vdValue;
                // The seekbar value is scaled by the unit to seconds, and setMaxDuration takes
                // milliseconds. For example, seekbar 5 with type "2" gives 5 * 60 = 300 s, which
                // is 300000 ms. dur * 1000 exceeds Integer.MAX_VALUE once dur passes 2147483 s,
                // which is seekbar 597 with the hour unit.
                dur = dur * m;
                try {
                    logger.debug("dur:" + dur + "|");
                } catch (NumberFormatException e) {
                }

                // A seekbar value of 0 skips the call, so the recording has no duration limit.
                if (vdurationType != null && !vdurationType.isEmpty() && dur >= 1) {
                    try {
                        mediaRecorder.setMaxDuration(dur * 1000);
                        Log.e("RecorderService", "Set max duration: " + dur);
                    } catch (RuntimeException e) {
                        setSilentMode(false);
                        stopRecording();
                        logger.debug("error in duration time");
                        stopSelf();
                    }

                }


    /* Dur setting */
                mediaRecorder.setPreviewDisplay(holder.getSurface());
                // "0" follows the computed display orientation. "1" to "4" force 90, 0, 180 or
                // 270. Any other value leaves the hint unset.
                String vOrientation = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("videoorient", "0");
                Log.e("RecorderService", "result: " + result);
                if (vOrientation.equalsIgnoreCase("0")) {
                    if (debugMode)
                        logger.debug("display orientation: default");
                    // result always comes from the formula over multiples of 90, so it is one of
                    // the four listed values.
                    if (result == 0) {
                        mediaRecorder.setOrientationHint(0);
                    } else if (result == 90) {
                        mediaRecorder.setOrientationHint(90);
                    } else if (result == 180) {
                        mediaRecorder.setOrientationHint(180);
                    } else if (result == 270) {
                        mediaRecorder.setOrientationHint(270);
                    } else {
                        mediaRecorder.setOrientationHint(90);
                    }
                } else if (vOrientation.equalsIgnoreCase("1")) {
                    mediaRecorder.setOrientationHint(90);
                    if (debugMode)
                        logger.debug("display orientation: 90");
                } else if (vOrientation.equalsIgnoreCase("2")) {
                    mediaRecorder.setOrientationHint(0);
                    if (debugMode)
                        logger.debug("display orientation: 90");
                } else if (vOrientation.equalsIgnoreCase("3")) {
                    mediaRecorder.setOrientationHint(180);
                    if (debugMode)
                        logger.debug("display orientation: 180");
                } else if (vOrientation.equalsIgnoreCase("4")) {
                    mediaRecorder.setOrientationHint(270);
                    if (debugMode)
                        logger.debug("display orientation: 270");
                }


            } catch (Throwable e) {
                if (debugMode)
                    logger.error(e.toString(), "Preview catch method");
                // If stopRecording runs here, mediaRecorder becomes null. The listener
                // registration below then throws NullPointerException, and the method returns
                // false from the outer catch.
                setSilentMode(false);
                stopRecording();
                stopSelf();
            }

            MediaRecorder.OnErrorListener onErrorListener = new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    // Only server-died and unknown errors end the recording. Any other error code
                    // only reaches the debug branch below.
                    if (what == MediaRecorder.MEDIA_ERROR_SERVER_DIED ||
                            what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) {
                        if (debugMode)
                            logger.info("Call recorder OnErrorListener: " + what + "," + extra);
                        setSilentMode(false);
                        stopRecording();
                        stopSelf();
                    }

                    if (debugMode)
                        logger.info("Call recorder OnErrorListener: " + what + "," + extra);

                }
            };
            mediaRecorder.setOnErrorListener(onErrorListener);

            MediaRecorder.OnInfoListener onInfoListener = new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {


                    // Reaching the setMaxDuration limit ends a recording only through this
                    // listener. It runs the same teardown as a manual stop.
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        setSilentMode(false);
                        stopRecording();
                        if (debugMode)
                            logger.info(" OnInfoListener: " + what + "," + extra);
                        stopSelf();
                    }
                    if (debugMode)
                        logger.info(" OnInfoListener: " + what + "," + extra);

                }
            };
            mediaRecorder.setOnInfoListener(onInfoListener);

            try {
                // prepare and start need the full configuration above. A failure in either goes to
                // onRecordFailure, and the method still returns true.
                mediaRecorder.prepare();
                mediaRecorder.start();
                isRecording = true;

                // Before O, the notification comes from startForeground. From O onward it is
                // posted on the channel created in onCreate, and startForeground is not called
                // here.
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

        /*Notification bar*/
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                    builder.setSmallIcon(R.drawable.ic_record_en);
                    Intent notificationIntent = new Intent(this, CameraRecorder.class);
                    notificationIntent.putExtra("RecordStatus", true);

                    PendingIntent resultPendingIntent = PendingIntent.getActivity(getBaseContext(), 0, notificationIntent, 0);
                    builder.setContentIntent(resultPendingIntent);

                    Resources resources = getResources();
                    builder.setTicker(resources.getString(R.string.notification_ticker));
                    //Sets the title of the Notification
                    builder.setContentTitle(resources.getString(R.string.notification_title));
                    //Sets the detail text of the Notification
                    builder.setContentText(resources.getString(R.string.notification_text));
                    Notification note = builder.build();
                    // Plain assignment replaces any flags the builder set. Only FLAG_NO_CLEAR
                    // remains, so clear-all does not remove the entry.
                    note.flags = Notification.FLAG_NO_CLEAR;
                    //Runs the service in the foreground
                    this.startForeground(notificationId, note);
                    return true;
                } else {

                    Intent notificationIntent = new Intent(this, CameraRecorder.class);
                    // Opening the notification starts CameraRecorder in a new task, after clearing
                    // any task already holding it.
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Creates an explicit intent for an Activity in your app
                    PendingIntent pendingIntent =
                            PendingIntent.getActivity(this, 0, notificationIntent, 0);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.ic_record_en)
                            .setContentTitle(getString(R.string.notification_title))
                            .setContentText(getString(R.string.notification_text))
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setContentIntent(pendingIntent);

                    NotificationManagerCompat compat;

                    compat = NotificationManagerCompat.from(this);
                    compat.notify(notificationId, builder.build());
                    return true;
                }
            } catch (IllegalStateException e) {

                if (debugMode)
                    logger.error(e.toString(), "Call recorder IllegalStateException");

                onRecordFailure();
                e.printStackTrace();
                return true;
            } catch (IOException e) {

                if (debugMode)
                    logger.error(e.toString(), "Call recorder IOException");
                onRecordFailure();
                e.printStackTrace();
                return true;
            } catch (Exception e) {

                if (debugMode)
                    logger.error(e.toString(), "Call recorder Exception");
            } catch (Throwable e) {

                if (debugMode)
                    logger.error(e.toString(), "Call recorder Throwable");
            }
            // Reached only when a generic Exception or Throwable came from prepare, start or the
            // notification code. It runs the same teardown and returns true.
            onRecordFailure();
            return true;
        } catch (IllegalStateException e) {
            // false is returned only for failures outside the inner blocks, such as the listener
            // registration above.
            if (debugMode)
                logger.error(e.toString(), e);
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            if (debugMode)
                logger.error(e.toString(), e);
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Runs 500 ms after the preview starts when focus is "5". The mode changes only if continuous
     * video focus is supported, and only while the camera is still open: a recording stopped or
     * failed by then has released it.
     */
    void setContinuousFocus(){
        if (camera == null)
            return;
        Camera.Parameters parameters = camera.getParameters();
        List<String> FocusModes = parameters.getSupportedFocusModes();
        if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            camera.setParameters(parameters);
        }
    }

    /**
     * Recording starts from the surface callback, not from onStartCommand. The camera needs a
     * Surface to preview on, and this 1x1 overlay provides it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
/*Logger*/
        final LogConfigurator mLogConfigurator = new LogConfigurator();

        // Every debugMode check in the class reads this value. onStartCommand refreshes it on each
        // start.
        debugMode = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("debugging", false);
        if (debugMode) {
            mLogConfigurator.configureLogging();
        }


        WindowManager.LayoutParams params;
        // TYPE_SYSTEM_OVERLAY cannot be used from O onward, so the later branch uses
        // TYPE_APPLICATION_OVERLAY. Both need the overlay permission granted to the app.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            surfaceView = new SurfaceView(this);
            params = new WindowManager.LayoutParams(
                    1, 1,
                    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT
            );
        } else {
            // The channel must exist before any notification is posted with channelId from O
            // onward.
            createNotificationChannel();
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            surfaceView = new SurfaceView(this);
            params = new WindowManager.LayoutParams(
                    1, 1,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    1000,
                    PixelFormat.TRANSLUCENT
            );

        }

        // Pins the 1x1 overlay window to the top-left corner.
        params.gravity = Gravity.TOP | Gravity.LEFT;

        windowManager.addView(surfaceView, params);
        // The callback is registered after addView. The surface is only created when the new
        // window is laid out, so surfaceCreated still arrives.
        surfaceView.getHolder().addCallback(this);
    }

    /**
     * Stops an active recording before the service goes away, then cancels any vibration still
     * running and removes the overlay.
     */
    @Override
    public void onDestroy() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The default of true only matters together with a live recorder. A missing flag with no
        // recorder falls to the else branch, which writes false so the next service instance can
        // record.
        if (prefs.getBoolean("recording", true) && mediaRecorder != null) {
            stopRecording();
        } else {
            try {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("recording", false);
                edit.commit();
            } catch (Throwable e) {
                if (debugMode)
                    logger.error(e.toString(), e);
            }
            if (debugMode)
                logger.debug("onDestroy  stop recording");
        }

        if (vibrator != null) {
            vibrator.cancel();
        }
        windowManager.removeView(surfaceView);
        super.onDestroy();
    }


    /**
     * Only re-reads "debugging". Recording is driven by the surface callback registered in
     * onCreate.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        debugMode = prefs.getBoolean("debugging", false);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }


    /**
     * Camera choice: "0" opens id 0, "1" opens id 1, and anything else uses Camera.open(), which
     * opens the first back-facing camera.
     */
    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A true "recording" flag makes this callback do nothing, so a second surface never opens
        // the camera again while a recording is claimed to be running. A stale true value left
        // behind is cleared by onDestroy, whose else branch writes false whenever no recorder
        // exists.
        if (!prefs.getBoolean("recording", false)) {
            try {


                String videocamera = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("videocamera", "0");
                if (videocamera.equalsIgnoreCase("0")) {
                    // Camera.open throws when the camera is busy or unavailable. The catch below
                    // handles it.
                    camera = Camera.open(0);
                    if (debugMode)
                        logger.debug("BACK CAMERA");
                } else if (videocamera.equalsIgnoreCase("1")) {
                    camera = Camera.open(1);
                    if (debugMode)
                        logger.debug("FRONT CAMERA");
                } else {
                    // Camera.open() returns null when the device has no back-facing camera. That
                    // null then fails inside startRecording.
                    camera = Camera.open();
                    if (debugMode)
                        logger.debug("DEFAULT CAMERA");
                }

                Log.e("RecorderService", "OnCreate service method");

            } catch (Throwable e) {
                if (debugMode)
                    logger.error(e.toString(), e);
                // The error state suppresses the start toast in startRecording, which still runs
                // below with the camera unset. Its failure then goes through the setup catch,
                // which stops and ends the service.
                errorState = 1;
                Toast.makeText(getBaseContext(), R.string.camera_open, Toast.LENGTH_SHORT).show();
                stopSelf();
            }

            this.previewHolder = holder;

            startRecording(previewHolder);

        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
