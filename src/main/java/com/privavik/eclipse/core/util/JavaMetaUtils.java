package com.privavik.eclipse.core.util;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Queries on the Java meta data (build path) of projects.
 */
public final class JavaMetaUtils {

	/**
	 * Returns the classpath container path of an Eclipse user library.
	 * 
	 * @param userLibraryName name of the user library
	 * @return container path, e.g. <code>org.eclipse.jdt.USER_LIBRARY/name</code>
	 */
	public static IPath getUserLibraryPath(String userLibraryName) {
		return new Path(JavaCore.USER_LIBRARY_CONTAINER_ID).append(userLibraryName);
	}

	/**
	 * Tests whether a classpath container is on the project's raw build path.
	 * 
	 * @param project the Java project
	 * @param containerPath path of the container, e.g. a MyEclipse library id
	 * @return true if a container entry with this path is on the build path
	 */
	public static boolean isContainerOnClasspath(IJavaProject project, String containerPath) {
		if (project == null || !project.exists()) {
			return false;
		}
		IPath path = new Path(containerPath);
		try {
			IClasspathEntry[] entries = project.getRawClasspath();
			for (int i = 0; i < entries.length; i++) {
				if (entries[i].getEntryKind() == IClasspathEntry.CPE_CONTAINER
						&& path.equals(entries[i].getPath())) {
					return true;
				}
			}
		} catch (JavaModelException e) {
			// no readable build path: the container is not on it
		}
		return false;
	}

	private JavaMetaUtils() {
	}
}
