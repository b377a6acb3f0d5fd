/*
 * Replaces YuvImage.compressToJpeg in tests. The NV21 bytes are wrapped in a single-channel
 * matrix, converted to BGR, cropped to the requested rectangle and encoded to JPEG with OpenCV
 * into the caller's stream.
 */
package com.mireza.cyclope;

import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.IOException;
import java.io.OutputStream;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Robolectric's native graphics leave YuvImage's JPEG encoder empty: this one encodes the NV21 frame with OpenCV. */
@Implements(YuvImage.class)
public class ShadowYuvImage {

    @RealObject
    private YuvImage yuvImage;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) throws IOException {
        // NV21 stacks the luma rows over half as many chroma rows, hence 3/2 times the image
        // height; for example, 480 becomes 720.
        Mat yuv = new Mat(yuvImage.getHeight() * 3 / 2, yuvImage.getWidth(), CvType.CV_8UC1);
        yuv.put(0, 0, yuvImage.getYuvData());
        Mat bgr = new Mat();
        Imgproc.cvtColor(yuv, bgr, Imgproc.COLOR_YUV2BGR_NV21);
        MatOfByte jpeg = new MatOfByte();
        // submat takes rows from top to bottom and columns from left to right, matching the Rect.
        // The quality argument goes unused, and the method returns true unless an exception is
        // thrown.
        Imgcodecs.imencode(".jpg", bgr.submat(rectangle.top, rectangle.bottom, rectangle.left, rectangle.right), jpeg);
        stream.write(jpeg.toArray());
        return true;
    }
}
