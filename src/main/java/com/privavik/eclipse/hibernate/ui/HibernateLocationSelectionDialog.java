/*
 * Tree selection dialog over a Java project, which the caller sets as input. Elements are labelled
 * and sorted the JDT way. The short constructor supplies the JDT label and content providers plus
 * a type filter. The long constructor takes the caller's providers and filter but uses the same
 * comparator.
 */
package com.privavik.eclipse.hibernate.ui;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.internal.ui.wizards.TypedViewerFilter;
import org.eclipse.jdt.ui.JavaElementComparator;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.StandardJavaElementContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Shell;

/**
 * Selects Hibernate resources (configuration and mapping files, folders,
 * JARs) in a Java project; the input is the project.
 */
@SuppressWarnings("restriction")
public class HibernateLocationSelectionDialog extends org.eclipse.ui.dialogs.ElementTreeSelectionDialog {

    /**
     * A dialog over the project's source folders, packages, folders and files.
     */
    public HibernateLocationSelectionDialog(Shell parent, boolean allowMultiple) {
        // TypedViewerFilter passes only instances of the listed types. Java sources, which this
        // content provider yields as compilation units rather than files, are therefore hidden.
        this(parent, new JavaElementLabelProvider(JavaElementLabelProvider.SHOW_DEFAULT),
                new StandardJavaElementContentProvider(),
                new TypedViewerFilter(new Class[] {IJavaProject.class, IPackageFragmentRoot.class,
                        IPackageFragment.class, IFolder.class, IFile.class}) {
                    public boolean select(Viewer viewer, Object parentElement, Object element) {
                        // Archive roots, such as build-path JARs, are also package fragment roots,
                        // so they are rejected here before the type test would accept them.
                        if (element instanceof IPackageFragmentRoot && ((IPackageFragmentRoot) element).isArchive()) {
                            return false;
                        }
                        return super.select(viewer, parentElement, element);
                    }
                });
        // This runs after this(...) has added the filter and comparator.
        setAllowMultiple(allowMultiple);
    }

    public HibernateLocationSelectionDialog(Shell parent, ILabelProvider labelProvider,
            ITreeContentProvider contentProvider, ViewerFilter filter) {
        super(parent, labelProvider, contentProvider);
        addFilter(filter);
        setComparator(new JavaElementComparator());
    }
}
