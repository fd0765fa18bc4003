package com.privavik.eclipse.hibernate.util;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Java project helpers.
 */
public class JavaUtils {

    /**
     * The path of a resource relative to the source or class folder of the
     * project that holds it (its classpath resource name), or <code>null</code>
     * if it is in none.
     */
    public static IPath getClassPathRelativePath(IJavaProject project, IResource resource) {
        if (project == null || resource == null) {
            return null;
        }
        try {
            IPackageFragmentRoot[] roots = project.getPackageFragmentRoots();
            for (int i = 0; i < roots.length; i++) {
                IPath rootPath = roots[i].getPath();
                if (!roots[i].isArchive() && rootPath.isPrefixOf(resource.getFullPath())) {
                    return resource.getFullPath().removeFirstSegments(rootPath.segmentCount()).makeRelative();
                }
            }
        } catch (JavaModelException e) {
            // no classpath: not on it
        }
        return null;
    }

    private JavaUtils() {
    }
}
