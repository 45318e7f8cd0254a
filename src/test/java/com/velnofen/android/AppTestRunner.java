package com.velnofen.android;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The runner for every test and the start. Robolectric never loads com.sun.* classes into its
 * sandbox, so the JVM's own com.sun.media.sound.SoftSynthesizer (other members) would run instead
 * of the stand-in in stubs/. Here the sandbox loads that package itself; the bytes it finds are
 * the stand-in's because surefire patches them into java.desktop (--patch-module, see pom.xml).
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        // One game server for the JVM, whichever sandbox a test class runs in.
        b.doNotAcquirePackage("server.");
        return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
                b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
                b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
            @Override
            public boolean shouldAcquire(String name) {
                return name.startsWith("com.sun.media.sound.") || super.shouldAcquire(name);
            }
        };
    }
}
