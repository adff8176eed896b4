/*
 * Converts an image file into a grayscale JPEG in app-private storage on a background thread and
 * returns the new path. The Context given to the constructor must implement
 * BitmapToGrayscaleCompleted, because it is cast there and gets the result. doInBackground reads
 * the EXIF orientation, decodes a downsampled copy, draws it through a zero-saturation colour
 * matrix, writes the file and copies the orientation into it. onPostExecute passes on the path,
 * null when nothing was written, or "FILENOTFOUND" when the source is missing.
 */
package com.bridalor.mymc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.media.ExifInterface;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapToGrayscaleAsync extends AsyncTask<String, Void, String> {

    private BitmapToGrayscaleCompleted callback;
    private Sirva appState;

    public BitmapToGrayscaleAsync(Sirva appState, Context appContext) {
        this.appState = appState;
        // Throws ClassCastException if appContext does not implement BitmapToGrayscaleCompleted.
        this.callback = (BitmapToGrayscaleCompleted)appContext;
    }

    @Override
    protected String doInBackground(String... params) {
        // Only the first parameter, the source file path, is used.
        String realPath = params[0];

        File fullPath = new File(realPath);
        String fileName = fullPath.getName();
        String grayscalePath = null;

        // Logs memory figures and the file size before the large decode.
        Log.d("Max Memory", String.format("%d",Runtime.getRuntime().maxMemory()));
        Log.d("Free Memory", String.format("%d",Runtime.getRuntime().freeMemory()));
        Log.d("Used Memory", String.format("%d", (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())));
        Log.d("Image Size", String.format("%d", fullPath.length()));

        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            // retrieve rotation (if set)
            ExifInterface exif = new ExifInterface(realPath);
            // The default of 1 is the normal orientation when the tag is absent.
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
        } catch(FileNotFoundException e) {
            Log.e("btm2GryScale", e.getMessage());

            // Returned as a marker string instead of a path, so the callback must tell it apart
            // from real paths and null.
            return "FILENOTFOUND";
        } catch(IOException e) {
            // keep the normal orientation when the EXIF data cannot be read
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decodes at a quarter of each side; a 4000x3000 photo becomes 1000x750, a sixteenth of
        // the pixels.
        opts.inSampleSize = 4;
        Bitmap bitmap = BitmapFactory.decodeFile(realPath, opts);
        if (bitmap != null) {
            int picHeight = bitmap.getHeight();
            int picWidth = bitmap.getWidth();
            Bitmap gsImage = Bitmap.createBitmap(picWidth, picHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(gsImage);
            Paint paint = new Paint();
            ColorMatrix colorMatrix = new ColorMatrix();
            // Saturation 0 maps every colour to its gray level as the source is drawn onto
            // gsImage.
            colorMatrix.setSaturation(0);
            ColorMatrixColorFilter f = new ColorMatrixColorFilter(colorMatrix);
            paint.setColorFilter(f);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            // Points at the same location openFileOutput writes to, so it can delete a partial
            // file and check for success; a source with the same name overwrites earlier output.
            File imageFile = new File(appState.getFilesDir(), fileName);

            FileOutputStream fout = null;
            try {
                fout = appState.openFileOutput(fileName, Context.MODE_PRIVATE);

                gsImage.compress(Bitmap.CompressFormat.JPEG, 100, fout);

                fout.flush();
                fout.close();
            } catch (Exception e) {
                // A partial file is closed and deleted only if the stream was opened, so that the
                // exists() check below fails.
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (IOException ignored) {
                    }
                    imageFile.delete();
                }
                Log.e("BitmapToGrayscaleAsync exception",e.getMessage());
                // A toast can only be shown from the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        Toast.makeText(
                                appState.getApplicationContext(),
                                "Unable to retrieve picture.  Ensure your permissions to use the camera and storage has been granted on this app", Toast.LENGTH_LONG).show();
                    }
                });
            }

            // The pixels are not rotated, so the source orientation tag is written into the new
            // JPEG; a failure there is only logged and the path is still returned.
            if (imageFile.exists()) {
                grayscalePath = imageFile.getAbsolutePath();
                try {
                    ExifInterface exifWriter = new ExifInterface(grayscalePath);
                    exifWriter.setAttribute(ExifInterface.TAG_ORIENTATION, String.format("%d", orientation));

                    exifWriter.saveAttributes();
                } catch (IOException e) {
                    Log.e("Failed setting orientation", e.getMessage());
                }
            }

            // Frees both bitmaps' pixel memory right away instead of waiting for garbage
            // collection.
            bitmap.recycle();
            gsImage.recycle();
        }

        return grayscalePath;
    }

    @Override
    protected void onPostExecute(String result) {
        this.callback.onComplete(result);
    }
}
