/*
 * Adds the Spring IDE nature to a project's description and leaves the project unchanged when the
 * nature is already there. Errors from reading or writing the description come back as the
 * exception's status instead of being thrown.
 */
package com.privavik.eclipse.springframework;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.springframework.ide.eclipse.core.SpringCore;

/**
 * Project set-up for Spring support.
 */
public class ProjectUtilities {

    /**
     * Adds the Spring IDE project nature (and so its builder) to the project.
     */
    public static IStatus installNature(IProject project, IProgressMonitor monitor) {
        try {
            IProjectDescription description = project.getDescription();
            String[] natures = description.getNatureIds();
            // Returning early keeps the nature list free of duplicates and avoids rewriting the
            // description.
            for (int i = 0; i < natures.length; i++) {
                if (SpringCore.NATURE_ID.equals(natures[i])) {
                    return Status.OK_STATUS;
                }
            }
            // The nature is appended last, so existing natures keep their order; setDescription
            // then writes the change, reporting to the given monitor.
            String[] newNatures = new String[natures.length + 1];
            System.arraycopy(natures, 0, newNatures, 0, natures.length);
            newNatures[natures.length] = SpringCore.NATURE_ID;
            description.setNatureIds(newNatures);
            project.setDescription(description, monitor);
            return Status.OK_STATUS;
        } catch (CoreException e) {
            return e.getStatus();
        }
    }

    private ProjectUtilities() {
    }
}
