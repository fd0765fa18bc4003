package com.privavik.eclipse.j2eedt.core;

import org.eclipse.core.runtime.IPath;

/**
 * A web project: a project with a web root (the folder holding WEB-INF).
 */
public interface IWebProject {

    /** The web root folder, relative to the project. */
    IPath getWebRootPath();
}
