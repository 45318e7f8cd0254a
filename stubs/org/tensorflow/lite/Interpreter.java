/*
 * Stand-in for TensorFlow Lite's Interpreter. The real engine needs Android's native library,
 * which is missing on this JVM, so no model runs here: run leaves the output arrays as they are
 * (zeros), which the callers read as nothing detected. A closed interpreter refuses to run, as
 * the real one does.
 */
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.util.Map;

public class Interpreter {

    private boolean closed;

    public Interpreter(ByteBuffer model) {
        this(model, new Options());
    }

    public Interpreter(ByteBuffer model, Options options) {
    }

    public void run(Object input, Object output) {
        checkNotClosed();
    }

    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
        checkNotClosed();
    }

    public void close() {
        closed = true;
    }

    private void checkNotClosed() {
        if (closed) throw new IllegalStateException("Internal error: The Interpreter has already been closed.");
    }

    public static class Options {

        public Options addDelegate(Delegate delegate) {
            return this;
        }
    }
}
