/*
 * Wraps a TensorFlow Lite interpreter for square image input: the constructor memory-maps the
 * model from the app's assets, optionally attaches a GPU delegate, and allocates one direct input
 * buffer. prepareImageData refills that buffer from a bitmap on each call, and the buffer and
 * interpreter are exposed as protected fields. close releases the interpreter and then the
 * delegate.
 */
package com.torbelix.loogar.app.logic;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import org.tensorflow.lite.Interpreter;
import org.tensorflow.lite.gpu.GpuDelegate;

public abstract class TFLiteManagerBase<T> {

    /**
     * Chooses one byte or four bytes per channel in both the buffer size and the fill loop; as it
     * is false, the float layout is used.
     */
    private Boolean isQuantized = false;
    /**
     * Divisor that scales a 0–255 channel into 0.0–1.0; for example, 128 becomes about 0.502.
     */
    private static final float IMAGE_STD = 255.0f;

    // Pre-allocated buffers.
    protected ByteBuffer imgData;
    protected int inputSize;
    protected Interpreter tfLite;
    private GpuDelegate gpuDelegate;


    TFLiteManagerBase(AssetManager assets,
                             String modelFilename,
                             int inputSize,
                             boolean grayscaleImage,
                             boolean useGPU) throws Exception {

        this.inputSize = inputSize;
        if (useGPU) {
            GpuDelegate.Options gpuOptions = new GpuDelegate.Options();
            // The sustained-speed preference favours throughput over first-run latency, which
            // suits running the same model on many frames.
            gpuOptions.setQuantizedModelsAllowed(true);
            gpuOptions.setInferencePreference(GpuDelegate.Options.INFERENCE_PREFERENCE_SUSTAINED_SPEED);

            // Kept in a field so close can release it after the interpreter that uses it.
            gpuDelegate = new GpuDelegate(gpuOptions);
            Interpreter.Options options = (new Interpreter.Options()).addDelegate(gpuDelegate);

            tfLite = new Interpreter(loadModelFile(assets, modelFilename), options);
        } else {
            tfLite = new Interpreter(loadModelFile(assets, modelFilename));
        }

        // Pre-allocate buffers.
        int numBytesPerChannel;
        int pixelSize = grayscaleImage ? 1 : 3;
        if (isQuantized) {
            numBytesPerChannel = 1; // Quantized
        } else {
            numBytesPerChannel = 4; // Floating point
        }
        // One frame of inputSize by inputSize pixels; for example, 224 with three float channels
        // gives 224*224*3*4 = 602112 bytes.
        imgData = ByteBuffer.allocateDirect(1 * this.inputSize * this.inputSize * pixelSize * numBytesPerChannel);
        // Native order makes putFloat write bytes in the layout the interpreter reads.
        imgData.order(ByteOrder.nativeOrder());

    }


    private static ByteBuffer loadModelFile(AssetManager assets, String modelFilename)
            throws IOException {
        // openFd works only on assets stored uncompressed in the package; a compressed model makes
        // it throw an IOException.
        AssetFileDescriptor fileDescriptor = assets.openFd(modelFilename);
        FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor());
        FileChannel fileChannel = inputStream.getChannel();
        long startOffset = fileDescriptor.getStartOffset();
        long declaredLength = fileDescriptor.getDeclaredLength();
        // Maps only the model's own byte range inside the package file. The mapping stays valid
        // after the channel and streams below are closed.
        MappedByteBuffer byteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
        fileChannel.close();
        inputStream.close();
        fileDescriptor.close();
        return byteBuffer;
    }


    public void prepareImageData (Bitmap bitmap) {

        // Rewinding lets each call overwrite the buffer from position 0; without it a second call
        // would run past the end and throw BufferOverflowException.
        imgData.rewind();
        int[] intValues = new int[bitmap.getWidth() * bitmap.getHeight()];

        // get pixel array
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Pixels arrive packed as ARGB ints; the bitmap must be at least inputSize wide and tall
        // for the loop below to read within bounds.
        bitmap.getPixels(intValues, 0, w, 0, 0, w, h);

        // copy the top-left inputSize x inputSize area as normalized RGB
        for (int i = 0; i < inputSize; ++i) {
            for (int j = 0; j < inputSize; ++j) {
                // Row-major index with row stride w, so columns and rows beyond inputSize are
                // ignored.
                final int val = intValues[i * w + j];
                if (isQuantized) {
                    // Quantized model

                    imgData.put((byte) (((val >> 16) & 0xFF) / IMAGE_STD));
                    imgData.put((byte) (((val >> 8) & 0xFF) / IMAGE_STD));
                    imgData.put((byte) ((val & 0xFF) / IMAGE_STD));
                } else {
                    // Float model

                    // Red
                    imgData.putFloat(((val >> 16) & 0xFF) / IMAGE_STD);
                    // Green
                    imgData.putFloat(((val >> 8) & 0xFF) / IMAGE_STD);
                    // Blue
                    imgData.putFloat((val & 0xFF) / IMAGE_STD);
                }
            }
        }
    }

    public int getInputSize () {
        return inputSize;
    }

    // Releases the interpreter, then its GPU delegate; the manager cannot run afterwards.
    public void close () {
        tfLite.close();
        if (gpuDelegate != null) {
            gpuDelegate.close();
        }
    }
}
