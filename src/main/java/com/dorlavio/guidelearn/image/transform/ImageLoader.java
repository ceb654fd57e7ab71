/*
 * Loads a URL into an ImageView through Glide with placeholder and error drawables. transType 0
 * crops the image to a circle, and transType 1 rounds its corners with a 10 dp radius. Any other
 * value starts no load at all.
 */
package com.dorlavio.guidelearn.image.transform;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {
    public static void load(Context context, String url, @DrawableRes int placeholderId, @DrawableRes int errorId, ImageView imageView, int transType) {
        if (transType == 0) {
            Glide.with(context)
                    .load(url)
                    .error(errorId)
                    .placeholder(placeholderId)
                    .transform(new CircleCropTransformation(context))
                    .into(imageView);
        } else if (1 == transType) {
            Glide.with(context).load(url)
                    .error(errorId)
                    .placeholder(placeholderId)
                    .transform(new RoundedCornersTransformation(context, 10))
                    .into(imageView);
        }
    }

}
