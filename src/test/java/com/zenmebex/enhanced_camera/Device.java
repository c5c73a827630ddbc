package com.zenmebex.enhanced_camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part that a device does by itself, and no more: a back camera with a camcorder
 * profile for the camera shadows to report, the service that the launcher asked for, and the
 * overlay's surface.
 */
final class Device {

    static ServiceController<RecordService> recordService;

    /**
     * As on a device, a camera that the device does not report can't be opened, and open() takes
     * the first back-facing one, or none.
     */
    @Implements(Camera.class)
    public static class ReportedCameras extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
                Camera.getCameraInfo(id, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    return open(id);
                }
            }
            return null;
        }

        @Implementation
        protected static Camera open(int cameraId) {
            if (cameraId >= Camera.getNumberOfCameras()) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(cameraId);
        }
    }

    private Device() {
    }

    /**
     * A back camera, sensor at 90 degrees, that previews at 640x480 or 1280x720 and 15-30 fps, and
     * focuses auto or continuously for video.
     */
    static void addBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("preview-size-values", "640x480,1280x720");
        parameters.set("preview-fps-range-values", "(15000,30000),(30000,30000)");
        parameters.set("focus-mode-values", "auto,continuous-video");
        camera.setParameters(parameters);
        camera.release();
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                12000000, 30, 1920, 1080, MediaRecorder.AudioEncoder.AAC, 96000, 48000, 2));
    }

    /**
     * A tap on the launcher: CameraRecorder runs, and the service that it starts is created and
     * gets its surface, or the one that it stops is destroyed.
     */
    static void tapLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        long started = startedRecordServices(app);
        Robolectric.buildActivity(CameraRecorder.class).setup();
        if (shadowOf(app).getNextStoppedService() != null && recordService != null) {
            recordService.destroy();
            recordService = null;
            shadowOf(app).clearStartedServices();
        }
        if (startedRecordServices(app) > started) {
            recordService = Robolectric.buildService(RecordService.class).create().startCommand(0, 1);
            createSurface();
        }
    }

    private static long startedRecordServices(Application app) {
        return shadowOf(app).getAllStartedServices().stream()
                .filter(intent -> RecordService.class.getName().equals(intent.getComponent().getClassName())).count();
    }

    /** Lays out the overlay window: its SurfaceView's holder reports the surface created. */
    private static void createSurface() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(recordService.get().getSystemService(RecordService.WINDOW_SERVICE));
        for (View view : windowManager.getViews()) {
            if (view instanceof SurfaceView) {
                ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
                for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                    callback.surfaceCreated(holder);
                }
            }
        }
    }

    static MediaRecorder recorder() {
        return ReflectionHelpers.getField(recordService.get(), "mediaRecorder");
    }
}
