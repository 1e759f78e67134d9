/*
 * Stands in for the QR decoder's point class, which the app carried under this package: the same
 * class as zxing core's, whose decoder (com.google.zxing:core) does the work here.
 */
package com.obrilor.video.mobile.main.core;

public class ResultPoint extends com.google.zxing.ResultPoint {

    public ResultPoint(float x, float y) {
        super(x, y);
    }
}
