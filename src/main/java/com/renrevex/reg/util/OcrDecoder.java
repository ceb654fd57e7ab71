package com.renrevex.reg.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renrevex.reg.decode.BitmapLuminanceSource;

/**
 * Reads a bitmap either as text with the OCR engine (message 1639) or as a QR code (message 300
 * with the result, 303 when there is none).
 */
public class OcrDecoder {
    private volatile boolean ocrMode;

    public OcrDecoder(Context context) {
    }

    public void setOcrMode(boolean ocrMode) {
        this.ocrMode = ocrMode;
    }

    /**
     * Only QR codes are tried. A ReaderException is reported as message 303 instead of being
     * thrown, so the handler hears about misses too.
     */
    public void decode(Bitmap bitmap, Handler handler) {
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(bitmap))));
            handler.obtainMessage(300, result).sendToTarget();
        } catch (ReaderException e) {
            handler.sendEmptyMessage(303);
        }
    }

    /**
     * Outside OCR mode the bitmap is not read and an empty text comes back, so the caller asks
     * for the next frame.
     */
    public void recognize(Bitmap bitmap, Handler handler) {
        // The mode is read once per call, so a change to setOcrMode takes effect from the next
        // frame.
        String text = ocrMode ? com.hanvon.ocr.a_2.SELF.a(bitmap) : "";
        DebugLog.log("ocr text = " + text);
        handler.obtainMessage(1639, text).sendToTarget();
    }
}
