package com.quamelio.my_library.cfg;

import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameworkConfigTest {

	@Test
	public void initConfigReadsShippedProperties() {
		FrameworkConfig config = FrameworkConfig.getInstance();
		config.initConfig(RuntimeEnvironment.getApplication());
		assertTrue(config.isPrintLog());
		assertTrue(config.hasSIPCall());
	}
}
