// Stand-in for Spring IDE 1.x (org.springframework.ide.eclipse.beans.core.BeansCoreUtils).
package org.springframework.ide.eclipse.beans.core;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.springframework.ide.eclipse.core.SpringCore;

public final class BeansCoreUtils {

    /** Marker type of the problems found in beans config files (declared in plugin.xml). */
    public static final String PROBLEM_MARKER = "org.springframework.ide.eclipse.beans.core.problemmarker";

    private BeansCoreUtils() {
    }

    public static void deleteProblemMarkers(IResource resource) {
        if (resource != null && resource.isAccessible()) {
            try {
                resource.deleteMarkers(PROBLEM_MARKER, false, IResource.DEPTH_ZERO);
            } catch (CoreException e) {
                SpringCore.log("Cannot delete problem markers of " + resource.getFullPath(), e);
            }
        }
    }
}
