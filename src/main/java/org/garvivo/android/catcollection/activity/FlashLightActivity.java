/*
 * Controls the camera torch from one button. onCreate looks for a camera with a flash, and every
 * switch goes through setTorch, which sends the request to CameraManager, keeps torchOn in step
 * with the last request that succeeded and writes the status text. The torch is switched off when
 * the screen is created and again in onDestroy, so leaving the screen does not leave it lit.
 */
package org.garvivo.android.catcollection.activity;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.garvivo.android.catcollection.BaseActivity;
import org.garvivo.android.catcollection.R;

/** Turns the camera torch on and off; off again when the screen closes. */
public class FlashLightActivity extends BaseActivity {
    private CameraManager cameraManager;
    private String cameraId;
    /**
     * Tracks the state last set successfully; a failed request resets it to false, so the next tap
     * asks for on again.
     */
    private boolean torchOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action);
        cameraManager = getSystemService(CameraManager.class);
        try {
            // Takes the first camera id whose characteristics report a flash; Boolean.TRUE.equals
            // also treats a missing value as no flash.
            for (String id : cameraManager.getCameraIdList()) {
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    cameraId = id;
                    break;
                }
            }
        } catch (CameraAccessException e) {
            cameraId = null;
        }
        ((TextView) findViewById(R.id.ButtonAction)).setText(R.string.flash_toggle);
        // With no flash camera the button is disabled, and setTorch only shows the no-flash text.
        findViewById(R.id.ButtonAction).setEnabled(cameraId != null);
        findViewById(R.id.ButtonAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                setTorch(!torchOn);
            }
        });
        setTorch(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setTorch(false);
    }

    private void setTorch(boolean on) {
        TextView status = findViewById(R.id.TextStatus);
        if (cameraId == null) {
            status.setText(R.string.flash_none);
            return;
        }
        try {
            cameraManager.setTorchMode(cameraId, on);
            torchOn = on;
        } catch (CameraAccessException e) {
            torchOn = false;
        }
        status.setText(torchOn ? R.string.flash_on : R.string.flash_off);
    }
}
