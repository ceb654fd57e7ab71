/*
 * Glide bitmap transformation that cuts an image to a circle. It takes the centred square of the
 * source and paints it through a shader as an anti-aliased circle. The result is an ARGB_8888
 * bitmap taken from the pool when one is available, and the corners outside the circle are not
 * painted. The outWidth and outHeight targets are ignored, so the output side equals the source's
 * shorter side. getId returns only the class name, so every instance shares one cache key.
 */
package com.dorlavio.guidelearn.image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CircleCropTransformation extends BitmapTransformation {

    public CircleCropTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return cropCircle(pool, toTransform);
    }

    /**
     * Crops the centered square of the bitmap and draws it as a circle.
     *
     * @param pool   A {@link BitmapPool} to obtain the result {@link Bitmap} from.
     * @param bitmap The {@link Bitmap} to transform.
     */
    private static Bitmap cropCircle(BitmapPool pool, Bitmap bitmap) {

        if (bitmap == null) return null;

        // For a 300x200 source, length is 200, left is 50 and top is 0, so the middle 200x200 is
        // kept.
        int length = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - length)/2;
        int top = (bitmap.getHeight() - length)/2;
        Bitmap squaredBitmap = Bitmap.createBitmap(bitmap, left, top, length, length);

        // A pooled bitmap of the same size is reused when there is one; otherwise a new one is
        // created. ARGB_8888 keeps an alpha channel.
        Bitmap result = pool.get(length, length, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(length, length, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        // The circle fills the square. With length 200 the radius is 100, centred at (100, 100).
        float radius = length / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        return getClass().getName();
    }
}
