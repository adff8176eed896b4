/*
 * Receives BitmapToGrayscaleAsync's result: the grayscale path, null, or "FILENOTFOUND".
 */
package com.bridalor.mymc;

public interface BitmapToGrayscaleCompleted {
    void onComplete(String result);
}
