package com.obrilor.video.util;

import android.util.Base64;

public class FSBase64 {

    /** standard Base64 without line breaks */
    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
