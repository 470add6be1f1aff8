package com.ixvelor.salestrack;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that leaves the stand-in servers (and netty under them) to the JVM's own
 * class loader, so every sandbox talks to the one server that the first test started.
 */
public class AppRunner extends RobolectricTestRunner {
    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver")
                .doNotAcquirePackage("io.netty")
                .doNotAcquirePackage("com.corundumstudio")
                .build();
    }
}
