// Stand-in for Spring IDE 1.x: the beans model, one beans project per Spring project of the workspace.
package org.springframework.ide.eclipse.beans.core.internal.model;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.springframework.ide.eclipse.beans.core.model.IBeansProject;
import org.springframework.ide.eclipse.core.SpringCoreUtils;

public class BeansModel {

    private final Map<IProject, BeansProject> projects = new HashMap<>();

    /** The beans project of the given project, or null if it is not an open project with the Spring nature. */
    public synchronized IBeansProject getProject(IProject project) {
        if (!SpringCoreUtils.isSpringProject(project)) {
            projects.remove(project);
            return null;
        }
        return projects.computeIfAbsent(project, BeansProject::new);
    }
}
