/*
 * Loads the DXHUtils native library on class load; ocrKey is native.
 */
package com.renrevex.enc;

public class DXHEnc {
    static {
        System.loadLibrary("DXHUtils");
    }

    public native static byte[] ocrKey();
}
