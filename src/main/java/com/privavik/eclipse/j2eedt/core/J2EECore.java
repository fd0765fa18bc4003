/*
 * Decides whether a workspace project is a web project and where its web root lies, and logs
 * errors under this plug-in's id. getWebProject first reads the WTP component descriptor and takes
 * the source path of the resource deployed as "/". Only when that gives nothing does it probe a
 * fixed list of conventional folders for a WEB-INF subfolder. The chosen project-relative path is
 * wrapped in an IWebProject, or null is returned. One shared instance is reached through
 * getDefault.
 */
package com.privavik.eclipse.j2eedt.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * J2EE services: the web projects of the workspace and logging.
 */
public class J2EECore {

    public static final String PLUGIN_ID = "com.privavik.eclipse.j2eedt.core";

    /** Web roots looked for when a project has no WTP component descriptor. */
    private static final String[] WEB_ROOTS = {"WebRoot", "WebContent", "src/main/webapp", "web"};

    /** The WTP component descriptor, which names the folder deployed as "/". */
    private static final String COMPONENT_FILE = ".settings/org.eclipse.wst.common.component";
    /**
     * Captures the source-path of the first wb-resource whose deploy-path is exactly "/". The
     * attributes must appear in this order, so a descriptor that puts source-path first does not
     * match.
     */
    private static final Pattern ROOT_RESOURCE = Pattern.compile(
            "<wb-resource\\s+deploy-path=\"/\"\\s+source-path=\"([^\"]+)\"");

    private static final J2EECore INSTANCE = new J2EECore();

    public static J2EECore getDefault() {
        return INSTANCE;
    }

    public void log(String message, Throwable e) {
        Platform.getLog(J2EECore.class).log(new Status(IStatus.ERROR, PLUGIN_ID, message, e));
    }

    /**
     * The project as a web project, or <code>null</code> if it has no web root
     * (a folder with WEB-INF).
     */
    public IWebProject getWebProject(IProject project) {
        // Null or inaccessible projects cannot be read, so they never count as web projects.
        if (project == null || !project.isAccessible()) {
            return null;
        }
        IPath root = null;
        IFile component = project.getFile(COMPONENT_FILE);
        if (component.exists()) {
            try {
                InputStream in = component.getContents(true);
                try {
                    // The whole descriptor is read as UTF-8 text and searched with the regex, not
                    // parsed as XML.
                    Matcher m = ROOT_RESOURCE.matcher(new String(in.readAllBytes(), "UTF-8"));
                    if (m.find()) {
                        // makeRelative drops the leading slash, so "/WebContent" becomes
                        // "WebContent" and can be used as a project-relative path.
                        root = new Path(m.group(1)).makeRelative();
                    }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // A read failure is only logged; root stays null and the conventional folders are
                // probed instead.
                log("Unable to read " + component.getFullPath(), e);
            } catch (CoreException e) {
                log("Unable to read " + component.getFullPath(), e);
            }
        }
        // The loop stops at the first hit, so the array order sets priority: a project with both
        // WebRoot/WEB-INF and web/WEB-INF gets WebRoot.
        for (int i = 0; root == null && i < WEB_ROOTS.length; i++) {
            if (project.getFolder(WEB_ROOTS[i]).getFolder("WEB-INF").exists()) {
                root = new Path(WEB_ROOTS[i]);
            }
        }
        // A final copy is needed so the anonymous IWebProject can capture the chosen root.
        final IPath webRoot = root;
        return root == null ? null : new IWebProject() {
            public IPath getWebRootPath() {
                return webRoot;
            }
        };
    }

    private J2EECore() {
    }
}
