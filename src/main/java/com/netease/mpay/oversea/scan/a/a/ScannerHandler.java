/*
 * Runs a live QR scan. onCreate sets up the layout, the title from the intent's "title" extra and
 * a back button that cancels, registers for surface events, and requests the camera permission if
 * it is missing. The camera opens on resume, or on a grant that arrives while resumed, and is
 * released on pause. The preview starts only once both a camera and a surface holder exist,
 * whichever comes last. Each preview frame goes to ZXing's QRCodeReader, and frames that don't
 * decode are ignored.
 */
package com.netease.mpay.oversea.scan.a.a;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.netease.mpay.oversea.scan.R;

import java.io.IOException;

/**
 * Launch type 1: camera preview; the first QR code read goes back as RESULT_OK with extra "result".
 */
public class ScannerHandler extends ScanHandler implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "ScannerHandler";
    /**
     * Request code for the camera permission; onRequestPermissionsResult ignores any other code.
     */
    private static final int REQUEST_CAMERA = 1;
    private Camera camera;
    private SurfaceHolder holder;
    private TextView status;
    /**
     * True between onResume and onPause. A grant only opens the camera while this is set, so a
     * grant that arrives while paused leaves the opening to the next onResume.
     */
    private boolean resumed;

    public ScannerHandler(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle bundle) {
        activity.setContentView(R.layout.netease_mpay_oversea_codescanner__scanner_layout);
        ((TextView) activity.findViewById(R.id.netease_mpay_oversea__codescanner_title_bar_title))
                .setText(activity.getIntent().getStringExtra("title"));
        activity.findViewById(R.id.netease_mpay_oversea__codescanner_title_bar_back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.setResult(Activity.RESULT_CANCELED);
                        activity.finish();
                    }
                });
        status = activity.findViewById(R.id.netease_mpay__login_codescan_status_msg);
        ((SurfaceView) activity.findViewById(R.id.netease_mpay__scanner_codescanner_preview))
                .getHolder().addCallback(this);
        if (!granted()) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onResume() {
        resumed = true;
        if (granted()) {
            openCamera();
        }
    }

    @Override
    public void onPause() {
        resumed = false;
        closeCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // An empty grantResults array counts as a denial here and shows the error text.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (resumed) {
                openCamera();
            }
        } else {
            status.setText(R.string.netease_mpay_oversea__codescanner_err);
        }
    }

    private boolean granted() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.d(TAG, "open camera: " + e);
        }
        // Camera.open returns null when the device has no back-facing camera, and a failed open
        // leaves camera null after the catch, so both cases show the error text.
        if (camera == null) {
            status.setText(R.string.netease_mpay_oversea__codescanner_err);
            return;
        }
        camera.setPreviewCallback(this);
        startPreview();
    }

    private void startPreview() {
        if (camera == null || holder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.d(TAG, "preview: " + e);
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared first so that no frame is delivered for a camera being
            // released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // The data is read as NV21, the default preview format, whose first width*height bytes are
        // luminance; the crop is the whole frame, unmirrored.
        Camera.Size size = cam.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        String text;
        try {
            text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return;
        }
        // Closing first stops later frames from decoding again and giving a second result.
        closeCamera();
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("result", text));
        activity.finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
        // The camera stays open without a surface; surfaceCreated attaches the new holder and
        // restarts the preview.
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
