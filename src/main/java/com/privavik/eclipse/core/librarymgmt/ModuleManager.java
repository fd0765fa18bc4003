package com.privavik.eclipse.core.librarymgmt;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jdt.core.JavaCore;
import org.osgi.framework.Bundle;

/**
 * Reads the library modules of a plug-in from the file
 * <code>data/modules.properties</code> of its bundle:
 * 
 * <pre>
 * modules=Spring_Core,Spring_AOP
 * Spring_Core.name=Spring 1.2 Core Libraries
 * Spring_Core.library=melibrary.com.privavik.eclipse.springframework.MYECLIPSE_SPRING12_CORE
 * Spring_Core.classpath=MYECLIPSE_SPRING_DATA_HOME/1.2/dist/spring-core.jar,...
 * Spring_Core.tlds=MYECLIPSE_SPRING_DATA_HOME/1.2/dist/spring.tld
 * Spring_AOP.requires=Spring_Core
 * </pre>
 * 
 * Entries are jar/tld paths, absolute or starting with a classpath variable.
 * The <code>classpath</code> and <code>tlds</code> lists are the default
 * values of the plug-in's preferences
 * {@link MEClasspathContainerManager#containerId2ClasspathPreferenceKey(String)}
 * and {@link #getModuleTagLibraryPrefKey(Module)}, which the user can change.
 */
public final class ModuleManager {

	/** Module definitions, relative to the plug-in's bundle root */
	public static final String MODULES_FILE = "data/modules.properties";

	private static final String SEPARATOR = ",";

	/** bundle symbolic name -> Module[] */
	private static final Map modulesByBundle = new HashMap();

	/**
	 * @return the modules of the plug-in, in the order of their definition
	 */
	public static Module[] getModules(Plugin plugin) {
		return getModules(plugin.getBundle());
	}

	static synchronized Module[] getModules(Bundle bundle) {
		Module[] modules = (Module[]) modulesByBundle.get(bundle.getSymbolicName());
		if (modules == null) {
			modules = readModules(bundle);
			modulesByBundle.put(bundle.getSymbolicName(), modules);
		}
		return modules;
	}

	/**
	 * Forgets the plug-in's modules, so they are read again with the current
	 * preferences.
	 */
	public static synchronized void flushModules(Plugin plugin) {
		modulesByBundle.remove(plugin.getBundle().getSymbolicName());
	}

	/**
	 * @return the modules the module needs, directly or indirectly
	 */
	public static Module[] getRequiredModules(Module module) {
		Module[] all = getModules(module.getBundle());
		Set required = new LinkedHashSet();
		List pending = new ArrayList();
		pending.add(module);
		while (!pending.isEmpty()) {
			String[] ids = ((Module) pending.remove(0)).getRequiredModuleIds();
			for (int i = 0; i < ids.length; i++) {
				for (int j = 0; j < all.length; j++) {
					if (all[j].getId().equals(ids[i]) && !all[j].equals(module) && required.add(all[j])) {
						pending.add(all[j]);
					}
				}
			}
		}
		return (Module[]) required.toArray(new Module[required.size()]);
	}

	/**
	 * @return key of the plug-in preference listing the module's tag libraries
	 */
	public static String getModuleTagLibraryPrefKey(Module module) {
		return module.getId() + ".taglibs";
	}

	/**
	 * Expands a leading classpath variable of a tag library entry.
	 * 
	 * @return the file system path of the entry; the entry itself if it
	 *         does not start with a defined variable
	 */
	public static String expandTldCPVar(String entry) {
		IPath path = resolveEntry(entry);
		return path != null ? path.toOSString() : entry;
	}

	/**
	 * Resolves a library entry (absolute, or starting with a classpath
	 * variable) to a file system path; <code>null</code> if it cannot be.
	 */
	static IPath resolveEntry(String entry) {
		IPath path = new Path(entry);
		if (path.segmentCount() > 0 && JavaCore.getClasspathVariable(path.segment(0)) != null) {
			return JavaCore.getResolvedVariablePath(path);
		}
		return path.isAbsolute() ? path : null;
	}

	/**
	 * @return the entries of a preference value, as stored by {@link #toPreferenceValue(String[])}
	 */
	public static String[] toEntries(String value) {
		List entries = new ArrayList();
		for (StringTokenizer tokens = new StringTokenizer(value, SEPARATOR); tokens.hasMoreTokens();) {
			String entry = tokens.nextToken().trim();
			if (entry.length() > 0) {
				entries.add(entry);
			}
		}
		return (String[]) entries.toArray(new String[entries.size()]);
	}

	/**
	 * @return the preference value holding the entries
	 */
	public static String toPreferenceValue(String[] entries) {
		StringBuffer value = new StringBuffer();
		for (int i = 0; i < entries.length; i++) {
			if (i > 0) {
				value.append(SEPARATOR);
			}
			value.append(entries[i]);
		}
		return value.toString();
	}

	private static Module[] readModules(Bundle bundle) {
		Properties properties = new Properties();
		try {
			URL url = bundle.getEntry(MODULES_FILE);
			if (url == null) {
				throw new FileNotFoundException(MODULES_FILE);
			}
			InputStream in = url.openStream();
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Platform.getLog(bundle).log(new Status(IStatus.ERROR, bundle.getSymbolicName(),
					"Unable to read the library modules of " + bundle.getSymbolicName(), e));
			return new Module[0];
		}
		IEclipsePreferences defaults = DefaultScope.INSTANCE.getNode(bundle.getSymbolicName());
		String[] ids = toEntries(properties.getProperty("modules", ""));
		Module[] modules = new Module[ids.length];
		for (int i = 0; i < ids.length; i++) {
			String id = ids[i];
			modules[i] = new Module(bundle, id, properties.getProperty(id + ".name", id),
					properties.getProperty(id + ".library", ""), toEntries(properties.getProperty(id + ".requires", "")));
			defaults.put(MEClasspathContainerManager.containerId2ClasspathPreferenceKey(modules[i].getMeLibraryId()),
					toPreferenceValue(toEntries(properties.getProperty(id + ".classpath", ""))));
			defaults.put(getModuleTagLibraryPrefKey(modules[i]),
					toPreferenceValue(toEntries(properties.getProperty(id + ".tlds", ""))));
		}
		return modules;
	}

	private ModuleManager() {
	}
}
