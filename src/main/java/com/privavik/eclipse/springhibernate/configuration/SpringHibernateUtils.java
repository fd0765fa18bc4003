/*
 * Inserts a Hibernate SessionFactory bean into an existing Spring beans file by editing text, not
 * by parsing XML. The bean markup is built as a string and placed just before the last closing
 * beans tag, so the rest of the file keeps its formatting. The Hibernate configuration is given a
 * classpath: location when JavaUtils yields a classpath-relative path for it, otherwise a file:
 * location relative to its project. Errors go to the user in a dialog, and callers get no result.
 */
package com.privavik.eclipse.springhibernate.configuration;

import com.privavik.eclipse.hibernate.util.JavaUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.ErrorDialog;

/**
 * Spring beans for Hibernate.
 */
public class SpringHibernateUtils {

    /**
     * Adds to the beans file a session factory bean of the given class whose
     * configLocation is the Hibernate configuration file (a classpath: location
     * when the file is in a source folder). Problems are shown to the user.
     */
    public static void createNewSessionFactory(IFile beansFile, String beanId, String className, IFile hibernateConfig) {
        IPath classpathPath = JavaUtils.getClassPathRelativePath(JavaCore.create(hibernateConfig.getProject()), hibernateConfig);
        String location = classpathPath != null ? "classpath:" + classpathPath
                : "file:" + hibernateConfig.getProjectRelativePath();
        String bean = "\t<bean id=\"" + escape(beanId) + "\" class=\"" + escape(className) + "\">\n"
                + "\t\t<property name=\"configLocation\">\n"
                + "\t\t\t<value>" + escape(location) + "</value>\n"
                + "\t\t</property>\n"
                + "\t</bean>\n";
        try {
            String charset = beansFile.getCharset();
            String content;
            InputStream in = beansFile.getContents(true);
            try {
                content = new String(in.readAllBytes(), charset);
            } finally {
                in.close();
            }
            // lastIndexOf finds the final closing tag, even if the same text appears earlier, for
            // example in a comment.
            int end = content.lastIndexOf("</beans>");
            if (end < 0) {
                throw new CoreException(new Status(IStatus.ERROR, "com.privavik.eclipse.springhibernate",
                        beansFile.getFullPath() + " has no <beans> element"));
            }
            content = content.substring(0, end) + bean + content.substring(end);
            // Content is decoded and re-encoded with the file's own charset, so non-ASCII text
            // survives.
            beansFile.setContents(new ByteArrayInputStream(content.getBytes(charset)), true, true, null);
        } catch (Exception e) {
            // A CoreException keeps its own status; any other exception is wrapped with its
            // message.
            IStatus status = e instanceof CoreException ? ((CoreException) e).getStatus()
                    : new Status(IStatus.ERROR, "com.privavik.eclipse.springhibernate", String.valueOf(e.getMessage()), e);
            ErrorDialog.openError(null, "Spring Hibernate", "Unable to add the SessionFactory bean " + beanId, status);
        }
    }

    /**
     * & is replaced first so that the entities added afterwards are not escaped again; > and
     * apostrophes are left as they are.
     */
    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private SpringHibernateUtils() {
    }
}
