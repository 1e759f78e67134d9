/*
 * Runs QrcodeScanActivity on Robolectric's camera shadow and feeds it synthetic preview frames.
 * open builds the activity, fires surfaceCreated on each callback of the preview's fake holder so
 * the camera starts previewing, and reads the preview size. frame draws a QR code into the
 * luminance plane of an NV21 buffer of that size. deliver hands a frame to the preview callback
 * and then drains the decode thread's looper and the main looper. The test expects a blank frame
 * to change nothing, a link to be opened with ACTION_VIEW, and plain text to be toasted.
 */
package com.obrilor.qrcodescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zhadui.jl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * The scan screen as the personal tab opens it: camera preview frames go through the decoder
 * until one holds a QR code, whose text is then acted on.
 */
@RunWith(RobolectricTestRunner.class)
public class QrcodeScanActivityTest {

    /**
     * These three fields are set by open, which must run before frame or deliver.
     */
    private QrcodeScanActivity activity;
    private ShadowCamera camera;
    private Camera.Size size;

    private void open() {
        activity = Robolectric.buildActivity(QrcodeScanActivity.class).setup().get();
        SurfaceView preview = (SurfaceView) activity.findViewById(R.id.qrcode_preview);
        // The fake holder does not announce the surface by itself, so each registered callback is
        // told here; the isPreviewing assertion below depends on it.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // Private fields are read by reflection, so these names must match the activity and
        // CameraManager fields.
        CameraManager manager = ReflectionHelpers.getField(activity, "mCameraManager");
        camera = shadowOf((Camera) ReflectionHelpers.getField(manager, "camera"));
        assertTrue(camera.isPreviewing());
        size = manager.getPreviewSize();
    }

    /** A preview frame (NV21) showing the text as a QR code in its middle, or a blank one. */
    private byte[] frame(String text) throws Exception {
        // NV21 holds width*height luminance bytes followed by half as many chroma bytes; at
        // 640x480 that is 307200 + 153600 = 460800 bytes.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        // White everywhere; only the first width*height bytes, the luminance, are then drawn on.
        Arrays.fill(data, (byte) 0xff);
        if (text != null) {
            // The code takes three quarters of the shorter edge, so 480 gives a side of 360.
            int side = Math.min(size.width, size.height) * 3 / 4;
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            // The code is centred: at 640x480 with side 360, left is 140 and top is 60.
            int left = (size.width - side) / 2;
            int top = (size.height - side) / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (code.get(x, y)) {
                        // Each dark module becomes luminance 0 at its row-major index in the Y
                        // plane.
                        data[(top + y) * size.width + left + x] = 0;
                    }
                }
            }
        }
        return data;
    }

    private void deliver(byte[] frame) {
        camera.invokePreviewCallback(frame);
        HandlerThread decoder = ReflectionHelpers.getField(activity, "mDecodeThread");
        // The decode thread runs first so that whatever it posts back to the main looper is then
        // run by the second idle.
        shadowOf(decoder.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void framesAreScannedUntilACodeAndItsTextIsActedOn() throws Exception {
        open();
        // A frame with no code must neither start anything nor end the scan.
        deliver(frame(null));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // a link opens through the system, so the app's own fsp:// links reach its start screen
        deliver(frame("fsp://m.video.example/media/m-1001"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("fsp://m.video.example/media/m-1001", opened.getDataString());
        assertTrue(activity.isFinishing());

        // plain text is shown
        open();
        deliver(frame("hello 123"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("hello 123", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
