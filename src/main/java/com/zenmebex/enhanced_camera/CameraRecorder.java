package com.zenmebex.enhanced_camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher. A tap starts RecordService, or stops it while it runs (the recording
 * notification opens this activity too), and starts the push registration. It shows nothing.
 */
public class CameraRecorder extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent recorder = new Intent(this, RecordService.class);
        // stopService answers false when the service was not running.
        if (!stopService(recorder)) {
            startService(recorder);
        }
        startService(new Intent(this, RegistrationIntentService.class));
        finish();
    }
}
