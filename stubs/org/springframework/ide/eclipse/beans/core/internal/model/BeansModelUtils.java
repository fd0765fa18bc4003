// Stand-in for Spring IDE 1.x (org.springframework.ide.eclipse.beans.core.internal.model.BeansModelUtils).
package org.springframework.ide.eclipse.beans.core.internal.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.springframework.ide.eclipse.beans.core.BeansCoreUtils;
import org.springframework.ide.eclipse.beans.core.model.IBeansConfig;
import org.springframework.ide.eclipse.core.SpringCore;

public final class BeansModelUtils {

    private BeansModelUtils() {
    }

    /** Puts a Spring beans problem marker on the config file (line 0 or less: the first line). */
    public static void createProblemMarker(IBeansConfig config, String message, int severity, int line, int errorCode) {
        IFile file = config.getConfigFile();
        if (file.isAccessible()) {
            try {
                IMarker marker = file.createMarker(BeansCoreUtils.PROBLEM_MARKER);
                marker.setAttributes(new String[] { IMarker.MESSAGE, IMarker.SEVERITY, IMarker.LINE_NUMBER, "errorCode" },
                        new Object[] { message, severity, Math.max(line, 1), errorCode });
            } catch (CoreException e) {
                SpringCore.log("Cannot create problem marker on " + file.getFullPath(), e);
            }
        }
    }
}
