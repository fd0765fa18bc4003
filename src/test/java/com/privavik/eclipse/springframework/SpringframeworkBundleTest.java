package com.privavik.eclipse.springframework;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Assume;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import com.privavik.eclipse.EclipseFramework;

/** The plug-in's bundle resolves among the assembled Eclipse's and its activator starts. */
public class SpringframeworkBundleTest {

	public static class Start implements Callable<String> {
		public String call() throws Exception {
			for (Bundle b : FrameworkUtil.getBundle(getClass()).getBundleContext().getBundles())
				if ("com.privavik.eclipse.springframework".equals(b.getSymbolicName())) {
					b.start();
					return b.getState() == Bundle.ACTIVE ? "active" : "state " + b.getState();
				}
			return "not installed";
		}
	}

	@Test
	public void pluginStarts() throws Exception {
		File plugins = EclipseFramework.plugins();
		Assume.assumeTrue("plug-in not compiled in",
				plugins != null && new File(plugins, "com.privavik.eclipse.springframework").isDirectory());
		assertEquals("active", EclipseFramework.call(Start.class, null, "org.eclipse.osgi"));
	}
}
