package com.privavik.eclipse.springframework.wizards;

import org.eclipse.jdt.internal.core.JarPackageFragmentRoot;
import org.eclipse.jdt.ui.StandardJavaElementContentProvider;

final class NoJarChildrenContentProvider extends StandardJavaElementContentProvider {
	final NewSpringSessionFactoryWizardPage page;

	NoJarChildrenContentProvider(NewSpringSessionFactoryWizardPage page) { 
		super();
		this.page =  page;
		
	}
	
	public Object[] getChildren(Object element) {
		if((element instanceof JarPackageFragmentRoot)) {
			return NO_CHILDREN;
		}
		return super.getChildren(element);
	}
}
