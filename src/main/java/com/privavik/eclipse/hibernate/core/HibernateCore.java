package com.privavik.eclipse.hibernate.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Hibernate capabilities of workspace projects: a project with the Hibernate
 * nature keeps its Hibernate settings in {@link HibernateProject#DATA_FILE}.
 */
public class HibernateCore {

    public static final String NATURE_ID = "com.privavik.eclipse.hibernate.hibernatenature";

    public static boolean hasHibernateNature(IProject project) {
        try {
            return project != null && project.isAccessible() && project.hasNature(NATURE_ID);
        } catch (CoreException e) {
            return false;
        }
    }

    /**
     * Returns the Hibernate settings of the project, or <code>null</code> if
     * it has no Hibernate capabilities.
     */
    public static HibernateProject getHibernateProject(IProject project) {
        return hasHibernateNature(project) ? new HibernateProject(project) : null;
    }

    private HibernateCore() {
    }
}
