package com.obrilor.qrcodescan;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 相机管理: opens the back camera, shows its preview on a surface, hands out single preview
 * frames, and keeps the framing rectangle that ViewfinderView draws over the preview.
 */
public final class CameraManager {

    private Camera camera;
    private boolean previewing;
    private Point viewSize;
    private Rect framingRect;

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back camera");
            }
        }
        // The screen is held in portrait while the sensor is landscape.
        camera.setDisplayOrientation(90);
        camera.setPreviewDisplay(holder);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to callback, in the camera's preview format (NV21: the
     * luminance plane first).
     */
    public synchronized void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(callback);
        }
    }

    public synchronized Camera.Size getPreviewSize() {
        return camera == null ? null : camera.getParameters().getPreviewSize();
    }

    /**
     * 扫描框所在视图的大小; a new size places the framing rectangle again.
     */
    public synchronized void setFramingViewSize(Point size) {
        if (!size.equals(viewSize)) {
            viewSize = size;
            framingRect = null;
        }
    }

    /**
     * 扫描框: a square of 5/8 of the view's shorter side, centred; null until the view has a size.
     */
    public synchronized Rect getFramingRect() {
        if (framingRect == null && viewSize != null && viewSize.x > 0 && viewSize.y > 0) {
            int side = Math.min(viewSize.x, viewSize.y) * 5 / 8;
            int left = (viewSize.x - side) / 2;
            int top = (viewSize.y - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }
}
