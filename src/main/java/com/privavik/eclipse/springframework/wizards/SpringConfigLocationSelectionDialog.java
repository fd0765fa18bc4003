/*
 * Tree dialog over the Java model for choosing a Spring configuration location, sorted like the
 * Java views and narrowed by a nested filter. In folder mode the filter admits Java projects,
 * source roots, package fragments and folders, and OK turns the chosen Java element into its
 * workspace resource. In file mode it also admits other Java elements and files, and OK keeps the
 * standard result. The filter's select applies its own rules to Java elements first and leaves
 * everything else to the inherited class check.
 */
package com.privavik.eclipse.springframework.wizards;

import java.util.Collections;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.wizards.TypedViewerFilter;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.JavaElementSorter;
import org.eclipse.jdt.ui.StandardJavaElementContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.springframework.ide.eclipse.core.SpringCoreUtils;

public class SpringConfigLocationSelectionDialog extends
		ElementTreeSelectionDialog {
	/**
	 * True when files may be chosen; it decides both the filter's class list and how okPressed
	 * builds the result.
	 */
	private boolean fileSelector;

	public SpringConfigLocationSelectionDialog(Shell parent,
			boolean fileSelector) {
		// Uses the default Java element labels and the standard Java content provider.
		this(
				parent,
				new JavaElementLabelProvider(
						JavaElementLabelProvider.SHOW_DEFAULT),
				new StandardJavaElementContentProvider(), fileSelector);
	}

	public SpringConfigLocationSelectionDialog(Shell parent,
			ILabelProvider labelProvider, ITreeContentProvider contentProvider,
			boolean fileSelector) {
		super(parent, labelProvider, contentProvider);
		this.fileSelector = fileSelector;
		setSorter(new JavaElementSorter());
		if (fileSelector)
			addFilter(new SpringTypedViewerFilter(this, fileSelector));
		else
			addFilter(new SpringTypedViewerFilter(this));
	}

	protected void okPressed() {
		if (fileSelector) {
			super.okPressed();
		} else {
			// The result is computed here because this mode bypasses the default OK handling.
			computeResult();
			Object result = getFirstResult();
			// A selected package or source root is replaced by its resource, so callers get an
			// IFolder rather than a Java element; non-Java selections such as folders pass through
			// unchanged.
			if (result instanceof IJavaElement)
				result = ((IJavaElement) result).getResource();
			// The result always holds exactly one entry.
			setResult(Collections.singletonList(result));
			setReturnCode(OK);
			close();
		}
	}

	private static class SpringTypedViewerFilter extends TypedViewerFilter {
		final SpringConfigLocationSelectionDialog dialog;

		public SpringTypedViewerFilter(SpringConfigLocationSelectionDialog dialog) {
			// Folder mode: only these types pass the inherited check.
			super(new Class[] { IPackageFragmentRoot.class,
					IPackageFragment.class, IJavaProject.class, IFolder.class });
			this.dialog = dialog;
		}

		public SpringTypedViewerFilter(SpringConfigLocationSelectionDialog dialog, boolean theFileSelector) {
			// File mode adds IJavaElement and IFile to the accepted types.
			super(new Class[] { IPackageFragmentRoot.class,
					IPackageFragment.class, IJavaProject.class, IJavaElement.class, IFolder.class, IFile.class });
			this.dialog = dialog;
		}

		public boolean select(Viewer viewer, Object parent, Object element) {
			try {
				// This is checked before the general Java element branch because a project is
				// itself a Java element; a project is shown only when isSpringProject returns
				// false for it.
				if (element instanceof IJavaProject) {
					return !SpringCoreUtils.isSpringProject(((IJavaProject) element)
							.getProject());
				}
				// Roots are handled before the general branch because a root is neither a type nor
				// a package fragment and would otherwise be hidden; only source roots are shown,
				// and a model error hides the root.
				if (element instanceof IPackageFragmentRoot) {
					IPackageFragmentRoot fragmentRoot = (IPackageFragmentRoot) element;
					try {
						if (fragmentRoot.getKind() == IPackageFragmentRoot.K_SOURCE)
							return true;
						else
							return false;
					} catch (JavaModelException e) {
						// Do Nothing
						return false;
					}
				}
				if (element instanceof IJavaElement) {
					IJavaElement jElement = ((IJavaElement) element);
					// Among the remaining Java elements only types and package fragments are
					// shown, so a compilation unit, for example, is hidden.
					if (jElement.getElementType() == IJavaElement.TYPE
							|| jElement.getElementType() == IJavaElement.PACKAGE_FRAGMENT) {
						return true;
					}
					return false;
				}
			} catch (Exception e) {
				// Do Nothing
			}
			// Non-Java elements such as folders and files, and any element whose checks threw, are
			// judged against the class list given to the constructor.
			return super.select(viewer, parent, element);
		}
	}
}
