/*
 * Robolectric runner that keeps classes under com.caucho out of Robolectric's instrumenting class
 * loader, so the parent loader defines them once for all tests.
 */
package com.velsavo.main;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Robolectric runner that leaves Hessian to the system class loader (its serializer factory walks both loaders). */
public class LibraryTestRunner extends RobolectricTestRunner {
	public LibraryTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The base configuration is copied and only the package exclusion is added, so every other
		// Robolectric loading rule stays in force.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("com.caucho").build();
	}
}
