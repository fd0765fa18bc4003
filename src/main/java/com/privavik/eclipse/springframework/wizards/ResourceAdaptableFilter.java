/*
 * Viewer filter that first applies the accepted-type check. It then hides adaptable elements that
 * cannot adapt to a workspace resource.
 */
package com.privavik.eclipse.springframework.wizards;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.internal.ui.wizards.TypedViewerFilter;
import org.eclipse.jface.viewers.Viewer;

final class ResourceAdaptableFilter extends TypedViewerFilter {
	ResourceAdaptableFilter(Class[] acceptedTypes) {
		super(acceptedTypes);
	}

	public boolean select(Viewer viewer, Object parent, Object element) {
		if (super.select(viewer, parent, element)) {
			if (element instanceof IAdaptable) {
				IAdaptable adaptable = (IAdaptable) element;
 
				IResource resource = (IResource) adaptable.getAdapter(IResource.class);
				// A null adapter hides the element; elements that pass the type check but are not
				// IAdaptable are still shown.
				if (resource == null)
					return false;
			}
			return true;
		}
		
		return false;
	}
}
