/*
 * Copies the driver JAR files of a JDBC connection profile from the file system into a project
 * folder, then adds each copied JAR to the project's raw build path as a library entry. The target
 * folder depends on the project: WEB-INF/lib under the web root when J2EECore returns a web
 * project, otherwise lib at the project root. Missing folders are created first, parents before
 * children. A CoreException or IOException stops the install before the build path is changed and
 * is shown in an error dialog.
 */
package com.privavik.eclipse.hibernate.ui;

import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;

/**
 * JDBC driver details: a driver profile and the installation of its driver
 * JARs into a project.
 */
public class DriverDetailsPage {

    /**
     * A JDBC connection profile: driver class, URL, user, password and the
     * driver's JAR files (file system paths).
     */
    public static class Profile {
        public String driverClass;
        public String url;
        public String user;
        public String password;
        /**
         * Starts as an empty array, so a profile without JARs only gets its folder created and
         * leaves the build path untouched, because no entries are collected.
         */
        public String[] jars = new String[0];
    }

    /**
     * Copies the profile's driver JARs into the project's library folder
     * (WEB-INF/lib of a web project, else lib) and adds them to its build path.
     * Problems are shown to the user.
     */
    public static void installJdbcDriverLibs(IProject project, Profile profile) {
        try {
            IWebProject webProject = J2EECore.getDefault().getWebProject(project);
            // The web root path is passed to getFolder below, so it must be relative to the
            // project.
            IPath folderPath = webProject != null ? webProject.getWebRootPath().append("WEB-INF/lib") : new Path("lib");
            // getFolder needs at least one segment, so an empty path stands for the project
            // itself.
            IContainer folder = folderPath.isEmpty() ? (IContainer) project : project.getFolder(folderPath);
            // target.create below fails unless the folder and all its parents already exist.
            createFolder(folder);

            List newEntries = new ArrayList();
            for (int i = 0; i < profile.jars.length; i++) {
                File jar = new File(profile.jars[i]);
                // The target is named only by the JAR's file name. Two JARs with the same name in
                // different directories map to one file, and the merge below adds that path only
                // once.
                IFile target = folder.getFile(new Path(jar.getName()));
                // An existing file of that name is kept, not overwritten, but it still gets a
                // build-path entry.
                if (!target.exists()) {
                    InputStream in = new FileInputStream(jar);
                    try {
                        target.create(in, true, null);
                    } finally {
                        in.close();
                    }
                }
                // The library entry has no source attachment.
                newEntries.add(JavaCore.newLibraryEntry(target.getFullPath(), null, null));
            }

            IJavaProject javaProject = JavaCore.create(project);
            // For a project without the Java nature, this handle does not exist; the JARs are
            // copied but the build path is not touched.
            if (javaProject.exists() && !newEntries.isEmpty()) {
                List entries = new ArrayList(Arrays.asList(javaProject.getRawClasspath()));
                for (int i = 0; i < newEntries.size(); i++) {
                    IClasspathEntry entry = (IClasspathEntry) newEntries.get(i);
                    boolean present = false;
                    for (int j = 0; j < entries.size(); j++) {
                        // Only paths are compared, so an existing entry of any kind with the same
                        // path counts as present. Entries added earlier in this loop are compared
                        // too.
                        present |= ((IClasspathEntry) entries.get(j)).getPath().equals(entry.getPath());
                    }
                    if (!present) {
                        entries.add(entry);
                    }
                }
                // Replaces the whole raw classpath: existing entries keep their order and the new
                // ones come last.
                javaProject.setRawClasspath((IClasspathEntry[]) entries.toArray(new IClasspathEntry[entries.size()]), null);
            }
        } catch (CoreException e) {
            showError(e.getStatus());
        } catch (IOException e) {
            showError(new Status(IStatus.ERROR, "com.privavik.eclipse.hibernate", e.getMessage(), e));
        }
    }

    private static void showError(IStatus status) {
        ErrorDialog.openError(Display.getDefault().getActiveShell(), "JDBC Driver",
                "Unable to install the JDBC driver libraries.", status);
    }

    /**
     * Recursion stops at the project or at the first existing folder. For example, if none of
     * WebRoot/WEB-INF/lib exists, it creates WebRoot, then WEB-INF, then lib.
     */
    private static void createFolder(IContainer container) throws CoreException {
        if (container instanceof IFolder && !container.exists()) {
            createFolder(container.getParent());
            ((IFolder) container).create(true, true, null);
        }
    }

    private DriverDetailsPage() {
    }
}
