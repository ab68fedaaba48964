package com.norralix.eventsbox.CustomView;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Holds the Picasso transformation that shows avatars and speaker photos as circles.
 */
public class RoundedBitmap {

    /**
     * Crops the centre square of the image and draws it as a circle on a transparent background.
     */
    public static class BitmapTransform implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
            if (squared != source) {
                source.recycle();
            }

            Bitmap.Config config = squared.getConfig() != null ? squared.getConfig() : Bitmap.Config.ARGB_8888;
            Bitmap rounded = Bitmap.createBitmap(size, size, config);

            Paint paint = new Paint();
            paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);

            float radius = size / 2f;
            new Canvas(rounded).drawCircle(radius, radius, radius, paint);

            // Picasso wants the bitmap it handed in recycled when a new one is returned.
            squared.recycle();
            return rounded;
        }

        @Override
        public String key() {
            return "circle";
        }
    }
}
