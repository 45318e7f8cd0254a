/*
 * Stand-in for TensorFlow Lite's GPU delegate. The engine cannot run on this JVM (its native
 * library is missing), so the options are accepted and nothing runs on a GPU.
 */
package org.tensorflow.lite.gpu;

import org.tensorflow.lite.Delegate;

public class GpuDelegate implements Delegate {

    public GpuDelegate(Options options) {
    }

    public void close() {
    }

    public static class Options {

        public static final int INFERENCE_PREFERENCE_SUSTAINED_SPEED = 1;

        public Options setQuantizedModelsAllowed(boolean quantizedModelsAllowed) {
            return this;
        }

        public Options setInferencePreference(int preference) {
            return this;
        }
    }
}
