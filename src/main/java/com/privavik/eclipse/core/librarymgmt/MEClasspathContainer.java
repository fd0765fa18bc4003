package com.privavik.eclipse.core.librarymgmt;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;

/**
 * A MyEclipse library: classpath container of a module's jars, as set in
 * the preferences of the module's plug-in when the container was created.
 */
public class MEClasspathContainer implements IClasspathContainer {

	private final Module module;
	private final IClasspathEntry[] entries;

	MEClasspathContainer(Module module) {
		this.module = module;
		String[] jars = ModuleManager.toEntries(Platform.getPreferencesService().getString(
				module.getBundle().getSymbolicName(),
				MEClasspathContainerManager.containerId2ClasspathPreferenceKey(module.getMeLibraryId()), "", null));
		List list = new ArrayList(jars.length);
		for (int i = 0; i < jars.length; i++) {
			IPath path = ModuleManager.resolveEntry(jars[i]);
			if (path != null) {
				list.add(JavaCore.newLibraryEntry(path, null, null));
			}
		}
		entries = (IClasspathEntry[]) list.toArray(new IClasspathEntry[list.size()]);
	}

	public IClasspathEntry[] getClasspathEntries() {
		return entries;
	}

	public String getDescription() {
		return module.getName();
	}

	public int getKind() {
		return K_APPLICATION;
	}

	public IPath getPath() {
		return new Path(module.getMeLibraryId());
	}

	/**
	 * @return a build path entry referring to this container
	 */
	public IClasspathEntry asIClasspathEntry() {
		return JavaCore.newContainerEntry(getPath());
	}
}
