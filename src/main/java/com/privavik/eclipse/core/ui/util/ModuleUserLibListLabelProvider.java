package com.privavik.eclipse.core.ui.util;

import com.privavik.eclipse.core.librarymgmt.Module;

import org.eclipse.jdt.internal.ui.JavaPluginImages;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels for a list mixing MyEclipse libraries ({@link Module}s) and Eclipse
 * user libraries (given by name).
 */
@SuppressWarnings("restriction")
public class ModuleUserLibListLabelProvider extends LabelProvider {

	public String getText(Object element) {
		if (element instanceof Module) {
			return ((Module) element).getName();
		}
		return element + " (User Library)";
	}

	public Image getImage(Object element) {
		return JavaPluginImages.get(JavaPluginImages.IMG_OBJS_LIBRARY);
	}
}
