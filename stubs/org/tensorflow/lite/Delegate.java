/*
 * Stand-in for TensorFlow Lite's Delegate (a hardware back end for the Interpreter). The engine
 * cannot run on this JVM (its native library is missing), so a delegate only marks the type.
 */
package org.tensorflow.lite;

public interface Delegate {
}
