/*
 * Decodes a picture from a content Uri and returns it turned upright according to its EXIF
 * orientation. getBitmap reads the Uri twice: once to decode the pixels, then again to read the
 * EXIF tag. Only the three plain rotations turn the picture.
 */
package com.zaldabex.marineapp.worldviewer.markerlib;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * A favourite's picture turned upright: cameras store the picture as taken and write the turn in
 * the EXIF orientation tag.
 */
public class Rotate {

    private Uri uri;
    private ContentResolver resolver;

    public Rotate(Uri uri, ContentResolver resolver) {
        this.uri = uri;
        this.resolver = resolver;
    }

    public Bitmap getBitmap() throws IOException {
        InputStream in = resolver.openInputStream(uri);
        // decodeStream uses up the stream, so the stream is closed here and opened again below for
        // ExifInterface.
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();
        // A null bitmap means the data could not be decoded, so it is reported as an IOException
        // rather than returned.
        if (bitmap == null)
            throw new IOException("not a picture: " + uri);

        in = resolver.openInputStream(uri);
        int orientation;
        try {
            // A file with no orientation tag counts as ORIENTATION_NORMAL and falls to the default
            // case.
            orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } finally {
            in.close();
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            // Normal orientation and mirrored or transposed orientations all return the decoded
            // bitmap unchanged.
            default:
                return bitmap;
        }
        // Turning by 90 or 270 swaps the sides, so a 4000x3000 picture comes back as 3000x4000.
        // The true flag filters the pixels as they are resampled.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
