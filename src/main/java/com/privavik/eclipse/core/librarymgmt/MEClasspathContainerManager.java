package com.privavik.eclipse.core.librarymgmt;

import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.osgi.framework.Bundle;

/**
 * Creates the MyEclipse library containers. A container id has the form
 * <code>melibrary.&lt;plug-in id&gt;.&lt;NAME&gt;</code>; the plug-in
 * defines the library as a module (see {@link ModuleManager}) and registers
 * {@link MEClasspathContainerInitializer} for the id.
 */
public final class MEClasspathContainerManager {

	public static final String CONTAINER_ID_PREFIX = "melibrary.";

	private static IJavaProject placeholderProject;

	/**
	 * @return handle on a Java project that does not exist, for container
	 *         operations that need a project
	 */
	public static synchronized IJavaProject getPlaceholderProject() {
		if (placeholderProject == null) {
			String name = "####MELibraryPlaceholder";
			while (Util.getWorkspaceRoot().getProject(name).exists()) {
				name += '1';
			}
			placeholderProject = JavaCore.create(Util.getWorkspaceRoot().getProject(name));
		}
		return placeholderProject;
	}

	/**
	 * @return key of the plug-in preference listing the jars of the container
	 */
	public static String containerId2ClasspathPreferenceKey(String containerId) {
		return containerId + ".classpath";
	}

	/**
	 * Creates the container of a MyEclipse library.
	 * 
	 * @param containerId the library id
	 * @throws CoreException if no module of the id's plug-in defines the library
	 */
	public static MEClasspathContainer newMEClasspathContainer(String containerId) throws CoreException {
		if (containerId != null && containerId.startsWith(CONTAINER_ID_PREFIX)) {
			String pluginId = containerId.substring(CONTAINER_ID_PREFIX.length(), Math.max(
					CONTAINER_ID_PREFIX.length(), containerId.lastIndexOf('.')));
			Bundle bundle = Platform.getBundle(pluginId);
			if (bundle != null) {
				Module[] modules = ModuleManager.getModules(bundle);
				for (int i = 0; i < modules.length; i++) {
					if (containerId.equals(modules[i].getMeLibraryId())) {
						return new MEClasspathContainer(modules[i]);
					}
				}
			}
		}
		throw new CoreException(new Status(IStatus.ERROR, JavaCore.PLUGIN_ID, "Unknown MyEclipse library: "
				+ containerId));
	}

	/**
	 * Returns the MyEclipse libraries (those with a registered container
	 * initializer) that are not among the given build path entries.
	 */
	public static MEClasspathContainer[] getMissingMEClasspathContainers(IClasspathEntry[] currentEntries) {
		List missing = new ArrayList();
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(
				JavaCore.PLUGIN_ID, "classpathContainerInitializer");
		for (int i = 0; i < elements.length; i++) {
			String id = elements[i].getAttribute("id");
			if (id != null && id.startsWith(CONTAINER_ID_PREFIX) && !isOnClasspath(id, currentEntries)) {
				try {
					missing.add(newMEClasspathContainer(id));
				} catch (CoreException e) {
					Platform.getLog(MEClasspathContainerManager.class).log(e.getStatus());
				}
			}
		}
		return (MEClasspathContainer[]) missing.toArray(new MEClasspathContainer[missing.size()]);
	}

	/**
	 * Gives the workspace projects that use a MyEclipse library a new
	 * container with the library's current jars.
	 */
	public static void updateProjects(String containerId) throws CoreException {
		IJavaProject[] projects = JavaCore.create(Util.getWorkspaceRoot()).getJavaProjects();
		List users = new ArrayList();
		for (int i = 0; i < projects.length; i++) {
			if (JavaMetaUtils.isContainerOnClasspath(projects[i], containerId)) {
				users.add(projects[i]);
			}
		}
		if (users.isEmpty()) {
			return;
		}
		IClasspathContainer[] containers = new IClasspathContainer[users.size()];
		for (int i = 0; i < containers.length; i++) {
			containers[i] = newMEClasspathContainer(containerId);
		}
		JavaCore.setClasspathContainer(new Path(containerId),
				(IJavaProject[]) users.toArray(new IJavaProject[users.size()]), containers, null);
	}

	private static boolean isOnClasspath(String containerId, IClasspathEntry[] entries) {
		for (int i = 0; entries != null && i < entries.length; i++) {
			if (entries[i].getEntryKind() == IClasspathEntry.CPE_CONTAINER
					&& entries[i].getPath().equals(new Path(containerId))) {
				return true;
			}
		}
		return false;
	}

	private MEClasspathContainerManager() {
	}
}
