/*
 * Runs tests in Robolectric's sandbox but keeps two JNI-backed packages out of its instrumenting
 * class loader.
 */
package com.galvevik.app.celnav.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * RobolectricTestRunner that leaves the JNI-backed packages (no android.* imports) to the normal
 * application class loader. Their System.loadLibrary calls then bind libBase.so/libCelNav.so to
 * that one loader, so any number of Robolectric sandboxes (SDK, graphics mode, @Config(shadows))
 * in one JVM can use them without "already loaded in another classloader".
 */
public class AppTestRunner extends RobolectricTestRunner
{
    public AppTestRunner(Class<?> testClass) throws InitializationError
    {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
    {
        // Building on the default configuration keeps all of Robolectric's own rules and only adds
        // the two exclusions. This runs once for each test method, so every sandbox gets the same
        // exclusions.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("com.galvevik.base")
            .doNotAcquirePackage("com.galvevik.celnav")
            .build();
    }
}
