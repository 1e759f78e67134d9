/*
 * Draws the scanner overlay on the camera preview. Each onDraw gets the framing rectangle from the
 * CameraManager, sized to this view. It shades everything outside that rectangle with the mask
 * colour and adds a one-pixel white border, corner brackets and a moving scan-line bitmap. Nothing
 * is drawn until setCameraManager has been called and the manager returns a rectangle. After each
 * draw only the frame area is redrawn again after a short delay, which keeps the line moving.
 */
package com.obrilor.qrcodescan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.obrilor.video.mobile.main.core.ResultPoint;
import com.zhadui.jl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and a mask outside it, as well as the laser scanner animation.
 * 
 */
public final class ViewfinderView extends View {

    /**
     * 刷新界面的时间
     */
    private static final long ANIMATION_DELAY = 5L;

    /**
     * 可能性点的最大数量
     */
    private final static int MAX_RESULT_POINTS = 20;

    /**
     * Vertical offset of the scan line below the frame top. Because it is static, every instance
     * shares it, and constructing a new view resets it to 0.
     */
    private static int       scannerDistance;         // 距离控件顶部的间距

    /** 扫描线 */
    private Bitmap           mScanLineBitmap         = null;

    /** 画笔 */
    private final Paint      paint;

    /** 扫描线相应的可能性点 */
    private List<ResultPoint> possibleResultPoints;
    
    /** 相机管理 */
    private CameraManager    cameraManager;

    /** 阴影区域的颜色 */
    private final int        maskColor;

    /** 扫描线每次移动的速度 */
    private int              scanningSpeed;

    /** 角的颜色 */
    private final int        cornerColor;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        cornerColor = resources.getColor(R.color.viewfinder_cornercolor);
        
        scannerDistance = 0;
        
        // Pixels the scan line moves down per frame, read from a dimension resource and truncated
        // to an int.
        scanningSpeed = (int)resources.getDimension(R.dimen.middle_laser_speed_every_time);

        mScanLineBitmap = BitmapFactory.decodeResource(resources, R.drawable.qrcode_scan_line);

        // Filled only by addPossibleResultPoint, which locks on this same list, so the field must
        // keep pointing at this one object.
        possibleResultPoints = new ArrayList<ResultPoint>(5);
    }

    /**
     * 设置相机管理,用于获取扫描框的位置和长宽<br/>
     * 边框为1像素白色直线<br/>
     * 直角四个边长度为 32像素<br/>
     * 直角的宽度为4像素<br/>
     * 扫描线左右边距为0<br/>
     */
    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return; // not ready yet, early draw before done configuring
        }
        // The view size is pushed to the manager on every draw, before the rectangle is requested,
        // so the frame follows layout changes.
        cameraManager.setFramingViewSize(new Point(getWidth(), getHeight()));
        Rect frame = cameraManager.getFramingRect();
        if (frame == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // 扫描框外的阴影部分
        drawExteriorRect(paint, canvas, width, height, frame);

        // 绘制边框的白色直线
        drawFourWhiteLine(paint, canvas, frame);

        // 绘制扫描线周围的四个角
        drawFourAngle(paint, canvas, frame);

        // 扫描线移动
        drawMiddleLaserLine(paint, canvas, frame);

        // 只刷新扫描框的内容，其他地方不刷新
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);

    }

    /**
     * 绘制扫描线
     * 
     * @param paint
     * @param canvas
     * @param frame
     */
    private void drawMiddleLaserLine(Paint paint, Canvas canvas, Rect frame) {
        // 绘制扫描线
        Rect lineRect = new Rect();
        lineRect.left = frame.left;
        // The line sits scannerDistance pixels below the frame top, spans the full frame width and
        // is stretched to one bitmap height.
        lineRect.top = frame.top + scannerDistance;
        lineRect.right = frame.right;
        lineRect.bottom = lineRect.top + mScanLineBitmap.getHeight();
        // After drawing, the offset grows by scanningSpeed modulo (frame height minus bitmap
        // height), so it wraps back near the top; with a 400 px frame, a 10 px bitmap and speed 8
        // it goes 0, 8, ... 384, then 392 % 390 = 2.
        canvas.drawBitmap(mScanLineBitmap, null, lineRect, paint);
        
        // 往下移动
        scannerDistance = (scannerDistance + scanningSpeed) % (frame.height() - mScanLineBitmap.getHeight());
    }

    /**
     * 绘制扫描框的四个角
     * 
     * @param paint
     * @param canvas
     * @param frame
     */
    private void drawFourAngle(Paint paint, Canvas canvas, Rect frame) {
        // Each corner is two bars, 4 px thick and 32 px long, drawn just outside the frame edges;
        // they meet at the outer corner and leave the white border uncovered.
        paint.setColor(cornerColor);
        // 左上角
        canvas.drawRect(frame.left - 4, frame.top - 4, frame.left, frame.top + 32, paint);

        canvas.drawRect(frame.left, frame.top - 4, frame.left + 32, frame.top, paint);

        // 右上角
        canvas.drawRect(frame.right - 32, frame.top - 4, frame.right, frame.top, paint);

        canvas.drawRect(frame.right, frame.top - 4, frame.right + 4, frame.top + 32, paint);

        // 左下角
        canvas.drawRect(frame.left - 4, frame.bottom - 32, frame.left, frame.bottom + 4, paint);

        canvas.drawRect(frame.left, frame.bottom, frame.left + 32, frame.bottom + 4, paint);

        // 右下角
        canvas.drawRect(frame.right, frame.bottom - 32, frame.right + 4, frame.bottom + 4, paint);

        canvas.drawRect(frame.right - 32, frame.bottom, frame.right, frame.bottom + 4, paint);
    }

    /**
     * 绘制边框的四条白色直线
     * 
     * @param paint
     * @param canvas
     * @param frame
     */
    private void drawFourWhiteLine(Paint paint, Canvas canvas, Rect frame) {
        // The border lies on the inner edge of the frame, one pixel wide; the top and bottom lines
        // skip the end pixels already drawn by the side lines.
        paint.setColor(Color.WHITE);
        // 左
        canvas.drawRect(frame.left, frame.top, frame.left + 1, frame.bottom, paint);

        // 上
        canvas.drawRect(frame.left + 1, frame.top, frame.right - 1, frame.top + 1, paint);

        // 右
        canvas.drawRect(frame.right - 1, frame.top, frame.right, frame.bottom, paint);

        // 下
        canvas.drawRect(frame.left + 1, frame.bottom - 1, frame.right - 1, frame.bottom, paint);
    }

    /**
     * @param paint
     * @param canvas
     * @param width
     * @param height
     * @param frame
     */
    private void drawExteriorRect(Paint paint, Canvas canvas, int width, /* 绘制区域的宽 */
            int height/* 绘制区域的高 */, Rect frame) { // 扫描区域

        // The top and bottom bands span the full canvas width while the side bands cover only the
        // frame's height, so the four rectangles fill the area outside the frame without
        // overlapping.
        paint.setColor(maskColor);
        // 上
        canvas.drawRect(0, 0, width, frame.top, paint);
        // 左
        canvas.drawRect(0, frame.top , frame.left, frame.bottom, paint);
        // 右
        canvas.drawRect(frame.right, frame.top , width, frame.bottom, paint);
        // 下
        canvas.drawRect(0, frame.bottom , width, height, paint);
    }

    public void drawViewfinder() {
        invalidate();
    }

    /**
     * 释放扫描线图片
     */
    public void recycleBitmap() {
        // Guards against recycling twice; after recycling, the scan-line bitmap can no longer be
        // drawn, so this belongs to teardown of the view.
        if (mScanLineBitmap != null && !mScanLineBitmap.isRecycled()) {
            mScanLineBitmap.recycle();
        }
    }
    
    public void addPossibleResultPoint(ResultPoint point) {
        List<ResultPoint> points = possibleResultPoints;
        synchronized (points) {
            points.add(point);
            int size = points.size();
            // Once the list passes 20 entries, the oldest size - 10 are removed; adding the 21st
            // point clears 11 and leaves the 10 newest.
            if (size > MAX_RESULT_POINTS) {
                // trim it
                points.subList(0, size - MAX_RESULT_POINTS / 2).clear();
            }
        }
    }

}
