/*
 * Glide bitmap transformation that draws the whole image, at the same size, as a rounded
 * rectangle, leaving the corners unpainted. The radius is given in dp and converted to pixels once
 * in the constructor, using the system display density. getId appends the rounded pixel radius, so
 * transformations with different radii get separate cache keys.
 */
package com.dorlavio.guidelearn.image.transform;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornersTransformation extends BitmapTransformation {
    // 圆角半径
    private float cornerRadius = 0;

    /**
     * @param context
     * @param radius  corner radius in dp
     */
    public RoundedCornersTransformation(Context context, int radius) {
        super(context);
        float density = Resources.getSystem().getDisplayMetrics().density;
        // For example, 10 dp at density 3.0 gives 30 px, and getId then ends in "30".
        this.cornerRadius = radius * density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCorners(pool, toTransform);
    }

    /**
     * Draws the bitmap with rounded corners.
     *
     * @param pool   A {@link BitmapPool} to obtain the result {@link Bitmap} from.
     * @param bitmap The {@link Bitmap} to transform.
     */
    private Bitmap roundCorners(BitmapPool pool, Bitmap bitmap) {

        if (bitmap == null) return null;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // A pooled ARGB_8888 bitmap of the source size is reused if one is available. outWidth and
        // outHeight play no part in the size.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvasResult = new Canvas(result);

        Paint paintResult = new Paint();
        BitmapShader shaderResult = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paintResult.setShader(shaderResult);
        paintResult.setAntiAlias(true);

        // The rectangle covers the whole bitmap, so the shader maps pixels one to one and only the
        // corners are cut away.
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvasResult.drawRoundRect(rect, cornerRadius, cornerRadius, paintResult);

        return result;
    }

    @Override
    public String getId() {
        return getClass().getName() + Math.round(cornerRadius);
    }
}
