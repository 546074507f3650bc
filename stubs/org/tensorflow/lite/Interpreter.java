package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;

/**
 * Stand-in for the TensorFlow Lite interpreter (its served package is Android native code that
 * cannot load on this JVM). It reads the model as a linear classifier: for each output label, four
 * little-endian floats, the weights of the frame's mean red, green and blue input and a bias. run
 * takes the input as floats in R, G, B order and gives each label the softmax of its score.
 */
public final class Interpreter {
    private final float[][] weights;

    public Interpreter(MappedByteBuffer model, Options options) {
        ByteBuffer buffer = model.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        weights = new float[buffer.remaining() / 16][4];
        for (float[] label : weights) {
            for (int i = 0; i < label.length; i++) {
                label[i] = buffer.getFloat();
            }
        }
    }

    /**
     * Input must be a ByteBuffer and output a float[][] here; TensorFlow Lite also accepts arrays
     * of other shapes.
     */
    public void run(Object input, Object output) {
        ByteBuffer in = ((ByteBuffer) input).duplicate().order(ByteOrder.nativeOrder());
        int values = in.capacity() / 4;
        float[] mean = new float[3];
        for (int i = 0; i < values; i++) {
            mean[i % 3] += in.getFloat(i * 4);
        }
        for (int c = 0; c < 3; c++) {
            mean[c] /= values / 3f;
        }
        float[] probabilities = ((float[][]) output)[0];
        float sum = 0;
        for (int label = 0; label < probabilities.length; label++) {
            float[] w = weights[label];
            probabilities[label] = (float) Math.exp(w[0] * mean[0] + w[1] * mean[1] + w[2] * mean[2] + w[3]);
            sum += probabilities[label];
        }
        for (int label = 0; label < probabilities.length; label++) {
            probabilities[label] /= sum;
        }
    }

    /**
     * The stand-in holds no native memory, so there is nothing to free.
     */
    public void close() {
    }

    public static class Options {
        /**
         * NNAPI acceleration: kept as asked, since the stand-in computes the same on any setting.
         */
        boolean useNnapi = false;

        public Options setUseNNAPI(boolean useNnapi) {
            this.useNnapi = useNnapi;
            return this;
        }
    }
}
