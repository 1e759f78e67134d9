/*
 * Shows the back camera's preview under ViewfinderView and decodes QR codes from single preview
 * frames. Once the activity is resumed and the surface exists, initCamera opens CameraManager on
 * the holder, starts the preview and asks for one frame. onPreviewFrame posts that frame to a
 * HandlerThread, decode runs QRCodeReader there and posts the text or null back through
 * mMainHandler, and onDecoded either asks for the next frame or acts on the text and finishes. A
 * new frame is requested only after a decode came back empty, so frames do not pile up on the
 * decode thread.
 */
package com.obrilor.qrcodescan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.main.core.ResultPoint;
import com.zhadui.jl.R;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码扫描: the camera preview under ViewfinderView. Preview frames are decoded one at a time
 * on a worker thread until one holds a QR code; its text is then opened as a link (the app's own
 * fsp:// links reach the start screen), or shown when it is not one.
 */
public class QrcodeScanActivity extends Activity implements SurfaceHolder.Callback,
        Camera.PreviewCallback {
    private static final String TAG = "QrcodeScanActivity";

    private CameraManager mCameraManager;
    private ViewfinderView mViewfinderView;
    private SurfaceHolder mHolder;
    /**
     * True between surfaceCreated and surfaceDestroyed; it decides whether onResume can open the
     * camera at once or must wait for the surface callback.
     */
    private boolean mHasSurface = false;
    private HandlerThread mDecodeThread;
    /**
     * Posts decode work onto mDecodeThread's looper, so ZXing work stays off the main thread.
     */
    private Handler mDecodeHandler;
    /**
     * Built with the activity on the main thread; decode results come back to onDecoded through
     * it.
     */
    private final Handler mMainHandler = new Handler();
    /**
     * Used only from the decode thread, and reset after each frame so one attempt leaves nothing
     * behind for the next.
     */
    private final QRCodeReader mReader = new QRCodeReader();
    /**
     * Passed to every decode call; it holds only the result-point callback set in onCreate.
     */
    private final Map<DecodeHintType, Object> mHints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_qrcode_scan);
        mCameraManager = new CameraManager();
        mViewfinderView = (ViewfinderView) findViewById(R.id.qrcode_viewfinder);
        mViewfinderView.setCameraManager(mCameraManager);
        // This callback fires on the decode thread as the reader finds candidate points, which are
        // turned into the app's ResultPoint for ViewfinderView to draw.
        mHints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, (ResultPointCallback) point ->
                mViewfinderView.addPossibleResultPoint(new ResultPoint(point.getX(), point.getY())));
        // The handler is built only after start() so the thread has a looper to hand out; the
        // thread lives until onDestroy.
        mDecodeThread = new HandlerThread("qrcode-decode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper());
        mHolder = ((SurfaceView) findViewById(R.id.qrcode_preview)).getHolder();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the surface survived a pause the camera can be reopened now; otherwise surfaceCreated
        // does it, since openDriver needs a surface to preview into.
        if (mHasSurface) {
            initCamera();
        } else {
            mHolder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause; closeDriver's stopPreview also clears any pending
        // one-shot callback.
        mCameraManager.closeDriver();
        // While the surface is up, the callback stays registered so that surfaceDestroyed can
        // still clear mHasSurface.
        if (!mHasSurface) {
            mHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // quit stops the decode looper and drops decode tasks still queued on it.
        mDecodeThread.quit();
        mViewfinderView.recycleBitmap();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against running initCamera twice for the same surface.
        if (!mHasSurface) {
            mHasSurface = true;
            initCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for a new surface before opening the
        // camera.
        mHasSurface = false;
    }

    private void initCamera() {
        // A failure to open or start the camera, whether an IOException or a RuntimeException from
        // Camera, ends the screen with a toast.
        try {
            mCameraManager.openDriver(mHolder);
            mCameraManager.startPreview();
            // Asks for the first frame; later frames are requested from onDecoded, one at a time.
            mCameraManager.requestPreviewFrame(this);
        } catch (IOException | RuntimeException e) {
            FSLogcat.e(TAG, "camera", e);
            Toast.makeText(this, R.string.qrcode_camera_error, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // The size is read here, next to the frame, and handed to the decode thread with it; a
        // null size drops the frame, and nothing asks for another.
        final Camera.Size size = mCameraManager.getPreviewSize();
        if (data != null && size != null) {
            mDecodeHandler.post(() -> decode(data, size.width, size.height));
        }
    }

    /** Runs on the decode thread; the text, or null, goes back to the main thread. */
    private void decode(byte[] data, int width, int height) {
        String text = null;
        try {
            // The whole frame is used, not cropped to the framing rectangle; NV21 begins with
            // width*height luminance bytes, e.g. 1280*720 = 921600.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    0, 0, width, height, false);
            text = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)), mHints).getText();
        } catch (ReaderException | IllegalArgumentException e) {
            // no code in this frame
        } finally {
            // The reset sits in finally, so a failed attempt still leaves the reader ready for the
            // next frame.
            mReader.reset();
        }
        // A final copy for the lambda; null tells onDecoded to try another frame.
        final String result = text;
        mMainHandler.post(() -> onDecoded(result));
    }

    private void onDecoded(String text) {
        // Results that arrive after finish() are dropped, so no frame is requested and no link is
        // opened from a closing screen.
        if (isFinishing()) {
            return;
        }
        if (text == null) {
            mCameraManager.requestPreviewFrame(this);
            return;
        }
        FSLogcat.d(TAG, "decoded: " + text);
        Uri uri = Uri.parse(text);
        boolean opened = false;
        if (uri.getScheme() != null) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                opened = true;
            } catch (ActivityNotFoundException e) {
                FSLogcat.e(TAG, "no app opens " + text);
            }
        }
        // Text that is no link, or that no installed app handles, is shown as a long toast.
        if (!opened) {
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
        // The screen closes after every decoded code, whether it was opened or only shown.
        finish();
    }

    public static void start(Context ctx) {
        ctx.startActivity(new Intent(ctx, QrcodeScanActivity.class));
    }
}
