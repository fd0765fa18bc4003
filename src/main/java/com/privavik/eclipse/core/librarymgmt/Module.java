package com.privavik.eclipse.core.librarymgmt;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * A library module of a MyEclipse capability (e.g. Spring_Core): a MyEclipse
 * library (classpath container) of jars, tag libraries, and the modules it
 * requires. Modules are read by the {@link ModuleManager}.
 */
public class Module {

	private final Bundle bundle;
	private final String id;
	private final String name;
	private final String meLibraryId;
	private final String[] requiredModuleIds;

	Module(Bundle bundle, String id, String name, String meLibraryId, String[] requiredModuleIds) {
		this.bundle = bundle;
		this.id = id;
		this.name = name;
		this.meLibraryId = meLibraryId;
		this.requiredModuleIds = requiredModuleIds;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return id (path) of the module's MyEclipse library classpath container
	 */
	public String getMeLibraryId() {
		return meLibraryId;
	}

	/**
	 * @return the module's tag library files as set in the preferences,
	 *         each possibly starting with a classpath variable (see
	 *         {@link ModuleManager#expandTldCPVar(String)})
	 */
	public String[] getMeTldClasspathEntries() {
		return ModuleManager.toEntries(Platform.getPreferencesService().getString(bundle.getSymbolicName(),
				ModuleManager.getModuleTagLibraryPrefKey(this), "", null));
	}

	Bundle getBundle() {
		return bundle;
	}

	String[] getRequiredModuleIds() {
		return requiredModuleIds;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof Module)) {
			return false;
		}
		Module other = (Module) obj;
		return id.equals(other.id) && bundle.getSymbolicName().equals(other.bundle.getSymbolicName());
	}

	public int hashCode() {
		return id.hashCode();
	}

	public String toString() {
		return name;
	}
}
