package com.privavik.eclipse.core.ui.preference;

import com.privavik.eclipse.core.librarymgmt.MEClasspathContainerManager;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;

/**
 * Field editor for the jars of a MyEclipse library. When the stored jars
 * change, the projects using the library get its new jars.
 */
public class MELibraryFieldEditor extends LibraryFieldEditor {

	private final String containerId;

	/**
	 * @param containerId id of the MyEclipse library container
	 * @param variable classpath variable the library's jars are relative to
	 * @param key preference key of the jar list, see
	 *            {@link MEClasspathContainerManager#containerId2ClasspathPreferenceKey(String)}
	 * @param label label shown above the list, none if empty
	 * @param parent composite holding the editor
	 */
	public MELibraryFieldEditor(String containerId, String variable, String key, String label, Composite parent) {
		super(key, label, parent, 3, variable, new String[] { "*.jar;*.zip", "*.*" });
		this.containerId = containerId;
	}

	public void store() {
		IPreferenceStore store = getPreferenceStore();
		if (store == null) {
			return;
		}
		String oldValue = store.getString(getPreferenceName());
		super.store();
		if (!oldValue.equals(store.getString(getPreferenceName()))) {
			try {
				MEClasspathContainerManager.updateProjects(containerId);
			} catch (CoreException e) {
				Platform.getLog(MELibraryFieldEditor.class).log(e.getStatus());
			}
		}
	}
}
