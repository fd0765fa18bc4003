package com.privavik.eclipse.hibernate.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * The Hibernate settings of a project, read from the properties file
 * {@value #DATA_FILE} in the project root: <code>version</code> ("2.1",
 * "3.0", ...) and <code>configFile</code> (workspace path of hibernate.cfg.xml,
 * by default src/hibernate.cfg.xml).
 */
public class HibernateProject {

    public static final String DATA_FILE = ".myhibernatedata";

    private final IProject project;
    private final Properties data = new Properties();

    HibernateProject(IProject project) {
        this.project = project;
        IFile file = project.getFile(DATA_FILE);
        if (file.exists()) {
            try {
                InputStream in = file.getContents(true);
                try {
                    data.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // no readable settings: defaults apply
            } catch (CoreException e) {
                // no readable settings: defaults apply
            }
        }
    }

    public String getVersion() {
        return data.getProperty("version", "3.0");
    }

    public String getConfigFile() {
        return data.getProperty("configFile", project.getFullPath().append("src/hibernate.cfg.xml").toString());
    }
}
