/*
 * Decodes an image file into an ImageView in two passes: the first reads only the bounds, and the
 * second decodes pixels at a power-of-two sample size.
 */
package com.snowcold.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cn.finalteam.galleryfinal.ImageLoader;

/**
 * Shows a photo from its file, decoded at about the asked size; the default drawable when the file
 * can't be decoded.
 */
public class SimpleImageLoader implements ImageLoader {
    @Override
    public void displayImage(Activity activity, String path, ImageView imageView,
            Drawable defaultDrawable, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample while half the current scaled size still covers the target in both
        // axes. For example, a 4000x3000 file asked at 500x500 stops at 4 (1000x750), because 8
        // would give 500x375. A zero or negative target keeps the sample at 1, and so does a file
        // whose bounds could not be read.
        while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            imageView.setImageDrawable(defaultDrawable);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }
}
