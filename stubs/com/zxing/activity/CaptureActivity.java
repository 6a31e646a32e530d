/*
 * Stand-in for the QR scanner activity (a camera scanner module on top of zxing; outside code that
 * cannot be had). The phone's camera is a device, so here an image file plays the camera's picture:
 * its path is the setting KEY_IMAGE (default: qrcode.png in the app's files dir).
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torvelin.client.R;
import com.torvelin.util.Config;

import java.io.File;

/**
 * Shows the scanner screen and, while it is in front, decodes the image once a second as if it were a
 * camera frame. The first QR code found ends the activity with RESULT_OK and the extra "result" (the
 * code's text); Back leaves it with RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {
    private static final String tag = "CaptureActivity";
    /** Config key: path of the image that stands in for the camera. */
    public static final String KEY_IMAGE = "qr_image";
    private static final long FRAME_INTERVAL = 1000;

    private final Handler mHandler = new Handler();
    private final Runnable mScan = new Runnable() {
        @Override
        public void run() {
            scan();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHandler.post(mScan);
    }

    @Override
    protected void onPause() {
        mHandler.removeCallbacks(mScan);
        super.onPause();
    }

    private void scan() {
        String path = Config.getString(this, KEY_IMAGE, new File(getFilesDir(), "qrcode.png").getPath());
        String text = decode(path);
        if (text == null) {
            mHandler.postDelayed(mScan, FRAME_INTERVAL);
            return;
        }
        Log.e(tag, "result: " + text);
        Bundle bundle = new Bundle();
        bundle.putString("result", text);
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }

    /** Returns the text of the QR code in the image file, or null (no file, no picture, no code). */
    private static String decode(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        try {
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new QRCodeReader().decode(image).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
