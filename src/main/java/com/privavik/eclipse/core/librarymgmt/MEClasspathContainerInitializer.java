/*
 * Lets JDT resolve MyEclipse library containers: each request builds a new container from the
 * library id in the path's first segment, then either binds it to the asking project or reads its
 * description.
 */
package com.privavik.eclipse.core.librarymgmt;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * Binds MyEclipse library containers on projects' build paths. A plug-in
 * registers it (extension point
 * <code>org.eclipse.jdt.core.classpathContainerInitializer</code>) once per
 * library id of its modules.
 */
public class MEClasspathContainerInitializer extends ClasspathContainerInitializer {

	public void initialize(IPath containerPath, IJavaProject project) throws CoreException {
		// Throws CoreException, which is passed on to JDT, if no module of the id's plug-in
		// defines the library.
		MEClasspathContainer container = MEClasspathContainerManager.newMEClasspathContainer(containerPath.segment(0));
		JavaCore.setClasspathContainer(containerPath, new IJavaProject[] { project },
				new IClasspathContainer[] { container }, null);
	}

	public String getDescription(IPath containerPath, IJavaProject project) {
		try {
			return MEClasspathContainerManager.newMEClasspathContainer(containerPath.segment(0)).getDescription();
		} catch (CoreException e) {
			// An unknown library id gets the superclass's default description instead of an error.
			return super.getDescription(containerPath, project);
		}
	}
}
