package com.privavik.eclipse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.Callable;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.startlevel.BundleStartLevel;

/**
 * Runs test code inside Equinox over the bundles of the assembled Eclipse (target/eclipse/plugins, see pom.xml):
 * the task's class and its nested classes become a small bundle, and its call() runs in there, so the workspace,
 * JDT and the plug-in's bundles are live as in the IDE (without a workbench).
 */
public final class EclipseFramework {

	/** Jars (names without version) of a headless workspace with the JDT model. */
	public static final List<String> HEADLESS = List.of("org.eclipse.equinox.common", "org.eclipse.equinox.registry",
			"org.eclipse.equinox.preferences", "org.eclipse.equinox.app", "org.eclipse.core.runtime",
			"org.eclipse.core.jobs", "org.eclipse.core.contenttype", "org.eclipse.core.expressions",
			"org.eclipse.core.filesystem", "org.eclipse.core.resources", "org.eclipse.core.commands",
			"org.eclipse.text", "org.eclipse.jdt.core", "ecj", "org.osgi.service.prefs", "jna", "jna-platform",
			"org.apache.felix.scr", "org.osgi.service.component", "org.osgi.util.promise", "org.osgi.util.function");

	/** Started at level 2 as in configuration/config.ini. */
	private static final List<String> EARLY = List.of("org.apache.felix.scr", "org.eclipse.equinox.common",
			"org.eclipse.equinox.event", "org.eclipse.core.runtime");

	/** The assembled bundles, or null when the build has not made them. */
	public static File plugins() throws Exception {
		File classes = new File(EclipseFramework.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File dir = new File(classes.getParentFile(), "eclipse/plugins");
		return dir.isDirectory() ? dir : null;
	}

	/**
	 * Starts a framework with the jars named in {@code jars} (null: all), installs the task as a bundle requiring
	 * {@code requires}, returns its call() and stops the framework. A task that changes the workspace waits for
	 * its jobs (e.g. the auto-build) before it returns.
	 */
	public static <T> T call(Class<? extends Callable<T>> task, List<String> jars, String... requires)
			throws Exception {
		File tmp = Files.createTempDirectory("osgi").toFile();
		Map<String, String> config = new HashMap<>();
		config.put("org.osgi.framework.storage", new File(tmp, "configuration").getPath());
		config.put("osgi.instance.area", new File(tmp, "workspace").toURI().toString());
		config.put("org.osgi.framework.startlevel.beginning", "4");
		Framework fw = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		fw.init();
		try {
			for (File jar : plugins().listFiles()) {
				String name = jar.getName().replaceFirst("(-[0-9][^-]*)?\\.jar$", "");
				if (name.equals("org.eclipse.osgi") || jars != null && !jars.contains(name))
					continue;
				Bundle b = fw.getBundleContext().installBundle("reference:" + jar.toURI());
				if (EARLY.contains(name)) {
					b.adapt(BundleStartLevel.class).setStartLevel(2);
					b.start();
				}
			}
			fw.start();
			Bundle test = fw.getBundleContext().installBundle("test:" + task.getName(), testBundle(task, requires));
			test.start();
			@SuppressWarnings("unchecked")
			Callable<T> c = (Callable<T>) test.loadClass(task.getName()).getConstructor().newInstance();
			return c.call();
		} finally {
			fw.stop();
			fw.waitForStop(30000);
			try (Stream<Path> files = Files.walk(tmp.toPath())) {
				files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		}
	}

	private static ByteArrayInputStream testBundle(Class<?> task, String... requires) throws Exception {
		Manifest mf = new Manifest();
		Attributes a = mf.getMainAttributes();
		a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		a.putValue("Bundle-ManifestVersion", "2");
		a.putValue("Bundle-SymbolicName", "test." + task.getName());
		a.putValue("Require-Bundle", String.join(",", requires));
		Class<?> top = task;
		while (top.getEnclosingClass() != null)
			top = top.getEnclosingClass();
		String pkg = top.getPackageName().replace('.', '/');
		File dir = new File(new File(top.getProtectionDomain().getCodeSource().getLocation().toURI()), pkg);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (JarOutputStream jar = new JarOutputStream(out, mf)) {
			for (File f : dir.listFiles()) {
				String n = f.getName();
				if (n.equals(top.getSimpleName() + ".class") || n.startsWith(top.getSimpleName() + "$")) {
					jar.putNextEntry(new JarEntry(pkg + "/" + n));
					jar.write(Files.readAllBytes(f.toPath()));
				}
			}
		}
		return new ByteArrayInputStream(out.toByteArray());
	}
}
