/*
 * Stand-in for CropImageView of the Android Image Cropper library
 * (com.theartofdev.edmodo.cropper), written for this project. An ImageView that loads a picture
 * from a content:// or file:// URI through the ContentResolver, rotates it with a Matrix and
 * returns the centre square scaled to the asked size. It has no crop window or touch handling,
 * ignores EXIF orientation, and loads the picture at once on the calling thread (not async).
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends ImageView {

    private static final String TAG = "CropImageView";
    /** Pictures are downsampled until both sides are at most this many pixels. */
    private static final int MAX_SIDE = 2048;

    private Bitmap bitmap;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads the picture at uri and shows it. If it cannot be read, the view is left empty and
     * getCroppedImage returns null.
     */
    public void setImageUriAsync(Uri uri) {
        bitmap = uri == null ? null : decode(uri);
        setImageBitmap(bitmap);
    }

    /** Turns the picture clockwise by degrees (negative turns it anticlockwise). */
    public void rotateImage(int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        setImageBitmap(bitmap);
    }

    /**
     * Returns the centre square of the (rotated) picture scaled to reqWidth x reqHeight, or the
     * unscaled square if either size is not positive; null if no picture is loaded.
     */
    public Bitmap getCroppedImage(int reqWidth, int reqHeight) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int side = Math.min(w, h);
        Bitmap square = Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
        if (reqWidth <= 0 || reqHeight <= 0) {
            return square;
        }
        return Bitmap.createScaledBitmap(square, reqWidth, reqHeight, true);
    }

    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (bounds.outWidth / options.inSampleSize > MAX_SIDE
                    || bounds.outHeight / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
                if (decoded == null) {
                    Log.w(TAG, "Not a readable picture: " + uri);
                }
                return decoded;
            }
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "Cannot read " + uri, e);
            return null;
        }
    }
}
