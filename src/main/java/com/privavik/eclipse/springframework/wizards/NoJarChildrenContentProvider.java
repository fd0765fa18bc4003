/*
 * Shows Java elements as the standard provider does, but treats JAR package fragment roots as
 * leaves with no children.
 */
package com.privavik.eclipse.springframework.wizards;

import org.eclipse.jdt.internal.core.JarPackageFragmentRoot;
import org.eclipse.jdt.ui.StandardJavaElementContentProvider;

final class NoJarChildrenContentProvider extends StandardJavaElementContentProvider {
	public Object[] getChildren(Object element) {
		if((element instanceof JarPackageFragmentRoot)) {
			return NO_CHILDREN;
		}
		return super.getChildren(element);
	}
}
