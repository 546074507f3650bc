/*
 * Classifies camera frames with a TensorFlow Lite model loaded from the graph.lite asset.
 * recognizeImage copies a 160 by 160 bitmap into a float input buffer scaled to the range -1 to 1
 * and runs the interpreter into probabilities. It then smooths those scores across calls and
 * returns one Recognition per label, highest confidence first. The smoothing state persists
 * between calls, so each result depends on earlier frames. After close, recognizeImage returns
 * null.
 */
package cc.teltedor.rps;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.os.SystemClock;

import org.tensorflow.lite.Interpreter;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

public class ImageClassifier {
    private final Interpreter.Options interpreterOptions = new Interpreter.Options();
    private Interpreter interpreter;
    private long lastInferenceTime;
    private MappedByteBuffer modelBuffer;
    private String[] labels;
    /**
     * Scratch array for one 160 by 160 frame; getPixels writes into it, so frames must not exceed
     * that size.
     */
    private int[] pixels = new int[160 * 160];
    private ByteBuffer inputBuffer = null;
    /**
     * Shape 1 by 4: one batch row with a score per label, filled by the interpreter and then
     * overwritten by smoothPredictions.
     */
    private float[][] probabilities;
    /**
     * Three cascaded smoothing stages, one row per stage, all starting at zero.
     */
    private float[][] smoothedProbabilities = null;
    /**
     * The capacity is only an initial size; the comparator orders entries by descending
     * confidence, so poll returns the best label first.
     */
    private PriorityQueue<Map.Entry<String, Float>> topLabels =
            new PriorityQueue<>(3, ImageClassifier::compareByConfidence);

    ImageClassifier(Activity activity, Boolean useNnapi) throws IOException {
        modelBuffer = loadModelFile(activity);

        if (useNnapi) {
            interpreterOptions.setUseNNAPI(true);
        }

        interpreter = new Interpreter(modelBuffer, interpreterOptions);
        labels = new String[]{"1", "2", "3", "4"};
        // 4 bytes per float times 160 by 160 pixels times 3 channels gives 307,200 bytes; native
        // byte order matches what the interpreter reads.
        inputBuffer = ByteBuffer.allocateDirect(4 * 160 * 160 * 3);
        inputBuffer.order(ByteOrder.nativeOrder());
        probabilities = new float[1][labels.length];
        smoothedProbabilities = new float[3][labels.length];
    }

    private static int compareByConfidence(Map.Entry<String, Float> o1, Map.Entry<String, Float> o2) {
        return o2.getValue().compareTo(o1.getValue());
    }

    private MappedByteBuffer loadModelFile(Activity activity) throws IOException {
        // The mapping uses the descriptor's start offset and declared length because the asset
        // sits inside the package file rather than in a file of its own.
        final AssetFileDescriptor fileDescriptor = activity.getAssets().openFd("graph.lite");
        final FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor());
        final FileChannel fileChannel = inputStream.getChannel();
        final long startOffset = fileDescriptor.getStartOffset();
        final long declaredLength = fileDescriptor.getDeclaredLength();

        final MappedByteBuffer model = fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
        // the stream and the channel read this descriptor's file; the mapping stays valid once it
        // is closed
        fileDescriptor.close();
        return model;
    }

    /**
     * Writes red, green and blue for each pixel as floats mapped from 0..255 to -1..1. For
     * example, 255 becomes 1.0, 0 becomes -1.0 and 128 becomes about 0.004. A non-square bitmap
     * leaves the buffer holding the previous frame.
     */
    private void convertBitmapToByteBuffer(Bitmap bitmap) {
        if (inputBuffer == null) {
            return;
        }

        if (bitmap.getWidth() != bitmap.getHeight()) {
            return;
        }

        // Rewinding lets each frame overwrite the buffer from position 0.
        inputBuffer.rewind();
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        int pixel = 0;
        for (int i = 0; i < 160; ++i) {
            for (int j = 0; j < 160; ++j) {
                final int val = pixels[pixel++];
                inputBuffer.putFloat((((val >> 16) & 0xFF) / 255.0f) * 2.0f - 1.0f);
                inputBuffer.putFloat((((val >> 8) & 0xFF) / 255.0f) * 2.0f - 1.0f);
                inputBuffer.putFloat(((val & 0xFF) / 255.0f) * 2.0f - 1.0f);
            }
        }
    }

    public List<RecognitionTypes.Recognition> recognizeImage(final Bitmap bitmap) {
        if (interpreter == null) {
            return null;
        }

        convertBitmapToByteBuffer(bitmap);

        long startTime = SystemClock.uptimeMillis();
        interpreter.run(inputBuffer, probabilities);
        long endTime = SystemClock.uptimeMillis();
        // The time covers only the interpreter run, not buffer filling or smoothing.
        lastInferenceTime = endTime - startTime;

        smoothPredictions();

        ArrayList<RecognitionTypes.Recognition> ret = new ArrayList<>();
        for (int i = 0; i < labels.length; ++i) {
            topLabels.add(new AbstractMap.SimpleEntry<>(labels[i], probabilities[0][i]));
        }
        final int size = topLabels.size();
        // Polling drains the queue, leaving it empty for the next call.
        for (int i = 0; i < size; ++i) {
            Map.Entry<String, Float> label = topLabels.poll();
            ret.add(new RecognitionTypes.Recognition((size > i) ? label.getKey() : "unknown", label.getValue()));
        }
        return ret;
    }

    /**
     * Each stage moves 40% of the way toward the stage before it, and the first stage moves toward
     * the raw score. Starting from zeros, a raw score of 1.0 gives 0.4, 0.16 and 0.064 after one
     * call, so the output lags and only approaches the raw score over repeated frames. The last
     * stage replaces probabilities in place.
     */
    void smoothPredictions() {
        final int labelCount = labels.length;
        final int smoothingAmount = 3;
        final float smoothingFactor = 0.4f;
        int i;
        for (i = 0; i < labelCount; i++) {
            smoothedProbabilities[0][i] +=
                    smoothingFactor * (probabilities[0][i] - smoothedProbabilities[0][i]);
        }
        for (int layer = 1; layer < smoothingAmount; layer++) {
            for (i = 0; i < labelCount; i++) {
                smoothedProbabilities[layer][i] +=
                        smoothingFactor
                                * (smoothedProbabilities[layer - 1][i] - smoothedProbabilities[layer][i]);
            }
        }
        for (i = 0; i < labelCount; i++) {
            probabilities[0][i] = smoothedProbabilities[smoothingAmount - 1][i];
        }
    }

    public void close() {
        interpreter.close();
        interpreter = null;
    }

    public long getInferenceTime() {
        return lastInferenceTime;
    }
}
