// Stand-in for play-services-vision's CameraSource: the camera is a device, not rebuilt here.
// start() takes the picture named by the system property "eventsbox.camera.image" (a PNG or JPEG
// file) and hands it to the detector as one camera preview frame (NV21, its luminance plane made
// from the picture's pixels). With no such property or no readable picture no frame comes, as
// with a camera that sees nothing. It replaces the library's class of the same name.
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.ImageFormat;
import android.view.SurfaceHolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class CameraSource {

    private final Detector<?> detector;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        String path = System.getProperty("eventsbox.camera.image");
        if (path == null) {
            return this;
        }
        BufferedImage picture = ImageIO.read(new File(path));
        if (picture == null) {
            return this;
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        // NV21: a full-size luminance plane, then the chroma plane at a quarter of the size.
        byte[] nv21 = new byte[width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2)];
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = picture.getRGB(x, y);
                int r = (rgb >> 16) & 0xff;
                int g = (rgb >> 8) & 0xff;
                int b = rgb & 0xff;
                nv21[y * width + x] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
            }
        }
        Frame frame = new Frame.Builder()
                .setImageData(ByteBuffer.wrap(nv21), width, height, ImageFormat.NV21)
                .build();
        detector.receiveFrame(frame);
        return this;
    }

    public void stop() {
    }

    public void release() {
        stop();
        detector.release();
    }

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
