/*
 * Reports a web nature exactly when J2EECore finds a web root, so null or closed projects answer
 * false.
 */
package com.privavik.eclipse.j2eedt.core;

import org.eclipse.core.resources.IProject;

/**
 * J2EE project queries.
 */
public class J2EEProjectUtil {

    public static boolean hasWebNature(IProject project) {
        return J2EECore.getDefault().getWebProject(project) != null;
    }

    private J2EEProjectUtil() {
    }
}
