package com.platform.symphony.soam;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** The base of the test classes that run with the API initialized, each in a JVM of its own. */
public abstract class InitializedApi {

	@BeforeClass
	public static void initialize() throws SoamException {
		// Once per class, so every test of a subclass finds the API initialized.
		SoamFactory.initialize();
	}

	@AfterClass
	public static void uninitialize() {
		SoamFactory.uninitialize();
	}
}
