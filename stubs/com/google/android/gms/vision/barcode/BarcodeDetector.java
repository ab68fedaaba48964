// Stand-in for play-services-vision's BarcodeDetector, whose decoding runs in a Google Play
// services module that is not present here. It decodes the luminance plane of each camera frame
// with ZXing (com.google.zxing:core) and reports what it reads as a Barcode, raw and display value
// being the decoded text. It replaces the library's class of the same name.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public final class BarcodeDetector extends Detector<Barcode> {

    private final int formats;

    private BarcodeDetector(int formats) {
        this.formats = formats;
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> detected = new SparseArray<>();
        int width = frame.getMetadata().getWidth();
        int height = frame.getMetadata().getHeight();
        ByteBuffer plane = frame.getGrayscaleImageData().duplicate();
        plane.rewind();
        byte[] data = new byte[plane.remaining()];
        plane.get(data);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        if ((formats & Barcode.QR_CODE) != 0) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        }
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))), hints);
            Barcode barcode = new Barcode();
            barcode.rawValue = result.getText();
            barcode.displayValue = result.getText();
            if (result.getBarcodeFormat() == BarcodeFormat.QR_CODE) {
                barcode.format = Barcode.QR_CODE;
            }
            barcode.valueFormat = Barcode.TEXT;
            detected.append(0, barcode);
        } catch (NotFoundException e) {
            // Nothing readable in this frame.
        }
        return detected;
    }

    @Override
    public boolean isOperational() {
        return true;
    }

    public static class Builder {
        private int formats = 0;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
