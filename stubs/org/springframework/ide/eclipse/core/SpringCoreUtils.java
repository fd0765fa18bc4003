// Stand-in for Spring IDE 1.x (org.springframework.ide.eclipse.core.SpringCoreUtils).
package org.springframework.ide.eclipse.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public final class SpringCoreUtils {

    private SpringCoreUtils() {
    }

    /** Returns true if the given project is open and has the Spring project nature. */
    public static boolean isSpringProject(IProject project) {
        try {
            return project != null && project.isAccessible() && project.hasNature(SpringCore.NATURE_ID);
        } catch (CoreException e) {
            return false;
        }
    }
}
