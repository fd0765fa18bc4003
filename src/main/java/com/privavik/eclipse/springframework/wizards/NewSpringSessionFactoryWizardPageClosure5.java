package com.privavik.eclipse.springframework.wizards;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.internal.ui.wizards.TypedViewerFilter;
import org.eclipse.jface.viewers.Viewer;

final class NewSpringSessionFactoryWizardPageClosure5 extends TypedViewerFilter {
	final NewSpringSessionFactoryWizardPage page;

	NewSpringSessionFactoryWizardPageClosure5(NewSpringSessionFactoryWizardPage page, Class[] acceptedTypes) {
		super(acceptedTypes);
		this.page = page;
	}

	public boolean select(Viewer viewer, Object parent, Object element) {
		if (super.select(viewer, parent, element)) {
			if (element instanceof IAdaptable) {
				IAdaptable adaptable = (IAdaptable) element;
 
				Class c = NewSpringSessionFactoryWizardPage.resourceClass;
				if (c == null) {
					try {
						c = NewSpringSessionFactoryWizardPage.resourceClass = Class.forName("org.eclipse.core.resources.IResource");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
				}

				IResource resource = (IResource) adaptable.getAdapter(c);
				if (resource == null)
					return false;
			}
			return true;
		}
		
		return false;
	}
}
