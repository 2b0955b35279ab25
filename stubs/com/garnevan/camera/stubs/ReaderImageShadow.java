// Stands in for the camera's image buffers: what sensor and JPEG encoder put into an ImageReader
// for each frame that targets it (a real JPEG with the EXIF a camera writes, 16-bit RAW_SENSOR
// data, YUV_420_888 planes), handed out through Image.getPlanes() (native planes on a device).
package com.garnevan.camera.stubs;

import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.location.Location;
import android.media.*;
import android.os.Build;
import android.view.Surface;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.imageio.ImageIO;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;

@Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
public class ReaderImageShadow extends ShadowImageReader.ShadowSurfaceImage {
    /** Per reader, the buffers filled and not yet acquired, oldest first. */
    private static final Map<ImageReader, ArrayDeque<Buffer>> filled = new WeakHashMap<>();

    @RealObject private Image image;
    private Buffer buffer;

    private record Buffer(long timestamp, byte[][] planes, int[] rowStrides, int[] pixelStrides) {
    }

    static void reset() {
        synchronized (filled) {
            filled.clear();
        }
    }

    /** Fills a buffer of the ImageReader behind target (if it is one) and signals it. */
    static void deliver(Surface target, CaptureRequest request, CaptureResult result, long frameNumber, long timestamp) {
        // Only surfaces of Robolectric's ImageReader shadow receive data. A preview SurfaceTexture
        // or any other target gets no frame, while a device fills every target of a request.
        if (!target.getClass().getName().endsWith("ShadowImageReader$FakeSurface")) {
            return;
        }
        Object readerShadow = ReflectionHelpers.getField(target, "this$0");
        ImageReader reader = ReflectionHelpers.getField(readerShadow, "imageReader");
        if (!((AtomicBoolean) ReflectionHelpers.getField(readerShadow, "readerValid")).get()) {
            return;
        }
        int w = reader.getWidth();
        int h = reader.getHeight();
        byte[][] planes;
        int[] rowStrides;
        int[] pixelStrides;
        if (reader.getImageFormat() == ImageFormat.JPEG) {
            planes = new byte[][] {jpeg(w, h, request, result)};
            rowStrides = pixelStrides = new int[] {0};
        } else if (reader.getImageFormat() == ImageFormat.RAW_SENSOR) {
            byte[] raw = new byte[w * h * 2];
            for (int i = 0; i < w * h; i++) { // 10-bit ramp, little-endian 16-bit samples
                int v = 64 + (i % w + i / w) * 900 / (w + h);
                raw[2 * i] = (byte) v;
                raw[2 * i + 1] = (byte) (v >> 8);
            }
            planes = new byte[][] {raw};
            rowStrides = new int[] {w * 2};
            pixelStrides = new int[] {2};
        } else if (reader.getImageFormat() == ImageFormat.YUV_420_888) {
            byte[] luma = new byte[w * h];
            for (int i = 0; i < w * h; i++) { // a ramp that drifts from frame to frame
                luma[i] = (byte) ((i % w * 256 / w + i / w * 64 / h + frameNumber * 5) % 256);
            }
            byte[] chroma = new byte[w * h / 4];
            Arrays.fill(chroma, (byte) 128);
            planes = new byte[][] {luma, chroma, chroma.clone()};
            rowStrides = new int[] {w, w / 2, w / 2};
            pixelStrides = new int[] {1, 1, 1};
        } else {
            // Formats other than JPEG, RAW_SENSOR and YUV_420_888 get no buffer and no signal,
            // though a device would deliver an image for them.
            return;
        }
        synchronized (filled) {
            filled.computeIfAbsent(reader, r -> new ArrayDeque<>()).add(new Buffer(timestamp, planes, rowStrides, pixelStrides));
        }
        target.unlockCanvasAndPost(target.lockCanvas(null));
    }

    /** A JPEG of w x h (a plain gradient) with the EXIF a camera writes from the request and its result. */
    private static byte[] jpeg(int w, int h, CaptureRequest request, CaptureResult result) {
        try {
            // The JPEG shows a fixed gradient whatever the request or scene; only its size and
            // EXIF follow the capture.
            BufferedImage picture = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = picture.createGraphics();
            g.setPaint(new GradientPaint(0, 0, new Color(40, 90, 160), w, h, new Color(230, 200, 120)));
            g.fillRect(0, 0, w, h);
            g.dispose();
            File file = File.createTempFile("standin", ".jpg");
            ImageIO.write(picture, "jpg", file);
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(w));
            exif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(h));
            exif.setAttribute(ExifInterface.TAG_DATETIME, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date()));
            exif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, String.valueOf(result.get(CaptureResult.SENSOR_SENSITIVITY)));
            exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, String.valueOf(result.get(CaptureResult.SENSOR_EXPOSURE_TIME) / 1e9));
            exif.setAttribute(ExifInterface.TAG_F_NUMBER, String.valueOf(result.get(CaptureResult.LENS_APERTURE)));
            exif.setAttribute(ExifInterface.TAG_FLASH, result.get(CaptureResult.FLASH_STATE) == CaptureResult.FLASH_STATE_FIRED ? "1" : "0");
            exif.setAttribute(ExifInterface.TAG_MAKE, Build.MANUFACTURER);
            exif.setAttribute(ExifInterface.TAG_MODEL, Build.MODEL);
            Integer degrees = request.get(CaptureRequest.JPEG_ORIENTATION);
            int d = degrees == null ? 0 : (degrees % 360 + 360) % 360;
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(d == 90 ? ExifInterface.ORIENTATION_ROTATE_90
                    : d == 180 ? ExifInterface.ORIENTATION_ROTATE_180 : d == 270 ? ExifInterface.ORIENTATION_ROTATE_270
                    : ExifInterface.ORIENTATION_NORMAL));
            Location where = request.get(CaptureRequest.JPEG_GPS_LOCATION);
            if (where != null) {
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, dms(where.getLatitude()));
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, where.getLatitude() < 0 ? "S" : "N");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, dms(where.getLongitude()));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, where.getLongitude() < 0 ? "W" : "E");
                exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, Math.round(Math.abs(where.getAltitude()) * 100) + "/100");
                exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, where.getAltitude() < 0 ? "1" : "0");
            }
            exif.saveAttributes();
            byte[] bytes = Files.readAllBytes(file.toPath());
            file.delete();
            return bytes;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String dms(double degrees) {
        double a = Math.abs(degrees);
        int d = (int) a;
        int m = (int) ((a - d) * 60);
        return d + "/1," + m + "/1," + Math.round(((a - d) * 60 - m) * 60000) + "/1000";
    }

    /** Called as the reader hands this image out: it takes the reader's oldest filled buffer. */
    @Override
    public void setTimeStamp(long ignored) {
        synchronized (filled) {
            ArrayDeque<Buffer> queue = filled.get((ImageReader) ReflectionHelpers.getField(image, "this$0"));
            buffer = queue == null ? null : queue.poll();
        }
        // If no filled buffer is waiting, this image gets timestamp 0 and, in nativeCreatePlanes,
        // empty planes with strides 0, unlike a device image, which always holds a frame.
        ReflectionHelpers.setField(image, "mTimestamp", buffer == null ? 0L : buffer.timestamp());
    }

    @Implementation
    protected Object nativeCreatePlanes(int numPlanes, int hardwareBufferFormat, long usage) throws Exception {
        Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
        Constructor<?> plane = planeClass.getDeclaredConstructor(image.getClass(), int.class, int.class, ByteBuffer.class);
        plane.setAccessible(true);
        Object planes = Array.newInstance(planeClass, numPlanes);
        for (int i = 0; i < numPlanes; i++) {
            boolean have = buffer != null && i < buffer.planes().length;
            byte[] bytes = have ? buffer.planes()[i] : new byte[0];
            ByteBuffer data = ByteBuffer.allocateDirect(bytes.length).put(bytes);
            data.flip();
            Array.set(planes, i, plane.newInstance(image, have ? buffer.rowStrides()[i] : 0,
                    have ? buffer.pixelStrides()[i] : 0, data));
        }
        return planes;
    }
}
