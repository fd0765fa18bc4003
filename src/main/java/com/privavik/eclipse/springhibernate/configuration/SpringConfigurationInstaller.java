/*
 * Keeps a project's Spring IDE description file in step with the Spring setup, and copies library
 * files into the project. installConfigFile and installInitialConfigSet load the description
 * through readDescription, which first creates it with installSpringProject when it is missing.
 * They then edit the DOM through child, which reuses single elements such as configs and
 * configSets but always appends repeated ones such as config and configSet. writeDescription saves
 * the result after stripping whitespace-only text and reindenting. installInitialConfigSet copies
 * whichever configs are registered when it runs. Failures come back as IStatus values, not
 * exceptions.
 */
package com.privavik.eclipse.springhibernate.configuration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Installs Spring support into a project: the Spring IDE project description
 * ({@value #DESCRIPTION_FILE}) with its config files and config sets, bean
 * config files, and library files copied into the project.
 */
public class SpringConfigurationInstaller {

    /**
     * File name at the project root; every read and write resolves it with project.getFile.
     */
    public static final String DESCRIPTION_FILE = ".springBeansProject";

    /**
     * Plugin id put on every Status this class builds.
     */
    private static final String PLUGIN_ID = "com.privavik.eclipse.springhibernate";

    /**
     * Content of a newly created beans file: a DOCTYPE declaration and an empty beans element,
     * encoded as UTF-8 where it is written.
     */
    private static final String NEW_CONFIG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE beans PUBLIC \"-//SPRING//DTD BEAN//EN\" \"http://www.springframework.org/dtd/spring-beans.dtd\">\n\n"
            + "<beans>\n</beans>\n";

    /**
     * Creates the Spring IDE project description, if the project has none.
     */
    public static IStatus installSpringProject(IProject project) {
        try {
            // An existing description is left untouched, so a repeated call returns OK without
            // rewriting the file.
            if (!project.getFile(DESCRIPTION_FILE).exists()) {
                Document description = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                Element root = description.createElement("beansProjectDescription");
                description.appendChild(root);
                // On this fresh root every child call appends. The result is configExtensions
                // holding one configExtension of "xml", plus empty configs and configSets
                // elements.
                Element extensions = child(root, "configExtensions");
                child(extensions, "configExtension").setTextContent("xml");
                child(root, "configs");
                child(root, "configSets");
                writeDescription(project, description);
            }
            return Status.OK_STATUS;
        } catch (Exception e) {
            // Any failure, from parser setup to the workspace write, becomes an ERROR status
            // instead of propagating.
            return error("Unable to create " + DESCRIPTION_FILE + " in project " + project.getName(), e);
        }
    }

    /**
     * Makes the file one of the project's Spring config files. With
     * <code>create</code> a new, empty beans file is written first unless it
     * exists already (or is overwritten with <code>overwrite</code>).
     */
    public static IStatus installConfigFile(IProject project, IFile file, boolean create, boolean overwrite,
            IProgressMonitor monitor) {
        try {
            // The file is written only when create is set and it is missing or overwrite allows
            // replacing it. With create false, an existing file is only registered.
            if (create && (!file.exists() || overwrite)) {
                // Missing parent folders are created first, because the file cannot be created
                // under a folder that does not exist.
                createFolder(file.getParent());
                InputStream in = new ByteArrayInputStream(NEW_CONFIG.getBytes("UTF-8"));
                if (file.exists()) {
                    file.setContents(in, true, true, monitor);
                } else {
                    file.create(in, true, monitor);
                }
            }
            Document description = readDescription(project);
            Element configs = child(description.getDocumentElement(), "configs");
            String name = configName(project, file);
            // Registering the same name twice does nothing, so the description is rewritten only
            // when a new config entry is appended.
            if (!getConfigNames(configs).contains(name)) {
                child(configs, "config").setTextContent(name);
                writeDescription(project, description);
            }
            return Status.OK_STATUS;
        } catch (Exception e) {
            return error("Unable to install Spring config file " + file.getFullPath(), e);
        }
    }

    /**
     * Adds a config set of that name (replacing one of the same name) holding
     * all config files of the project.
     */
    public static IStatus installInitialConfigSet(IProject project, String name) {
        try {
            Document description = readDescription(project);
            Element root = description.getDocumentElement();
            // Names are read before the set is built, so the new set holds every config registered
            // up to this call.
            List configNames = getConfigNames(child(root, "configs"));
            Element configSets = child(root, "configSets");
            NodeList sets = configSets.getElementsByTagName("configSet");
            // Counts down because getElementsByTagName returns a live list: removing item i shifts
            // only later items, so the indices still to visit stay valid.
            for (int i = sets.getLength() - 1; i >= 0; i--) {
                if (name.equals(child((Element) sets.item(i), "name").getTextContent().trim())) {
                    configSets.removeChild(sets.item(i));
                }
            }
            // configSet counts as a repeated element in child, so this always appends a new set
            // after the remaining ones.
            Element configSet = child(configSets, "configSet");
            child(configSet, "name").setTextContent(name);
            child(configSet, "allowBeanDefinitionOverriding").setTextContent("true");
            child(configSet, "incomplete").setTextContent("false");
            Element setConfigs = child(configSet, "configs");
            for (int i = 0; i < configNames.size(); i++) {
                child(setConfigs, "config").setTextContent((String) configNames.get(i));
            }
            writeDescription(project, description);
            return Status.OK_STATUS;
        } catch (Exception e) {
            return error("Unable to create Spring config set " + name, e);
        }
    }

    /**
     * The files of the folder that have the names of the given files.
     */
    public static IFile[] findPathCollisions(IProject project, IPath folder, IPath[] paths) {
        // Only the last segment of each path is compared. Example: /a/x.jar and /b/x.jar against
        // an existing lib/x.jar both report lib/x.jar.
        IContainer container = container(project, folder);
        List collisions = new ArrayList();
        for (int i = 0; i < paths.length; i++) {
            IFile file = container.getFile(new Path(paths[i].lastSegment()));
            if (file.exists()) {
                collisions.add(file);
            }
        }
        return (IFile[]) collisions.toArray(new IFile[collisions.size()]);
    }

    /**
     * Copies the files (file system or workspace paths) into the project
     * folder, keeping existing files unless <code>overwrite</code>. Library
     * archives (<code>exploded</code>) are also added to the build path.
     */
    public static IStatus installLibraries(IProject project, IPath folder, IPath[] paths, boolean overwrite,
            boolean exploded, IProgressMonitor monitor) {
        // One work unit per file, plus one for the build path update.
        SubMonitor progress = SubMonitor.convert(monitor, "Copying library files", paths.length + 1);
        // Collects per-file errors so that one failed copy does not stop the rest; with nothing
        // added the status stays OK.
        MultiStatus status = new MultiStatus(PLUGIN_ID, IStatus.OK, "Some library files could not be installed", null);
        IContainer container = container(project, folder);
        List libraries = new ArrayList();
        try {
            // If the target folder cannot be created, the whole install ends, since no file could
            // be copied into it.
            createFolder(container);
        } catch (CoreException e) {
            return e.getStatus();
        }
        for (int i = 0; i < paths.length; i++) {
            IFile target = container.getFile(new Path(paths[i].lastSegment()));
            File source = paths[i].toFile();
            // A path that is not a file in the file system is retried as a workspace path. If that
            // workspace file has no location, the original path is kept and the copy below reports
            // the error.
            if (!source.isFile()) {
                IFile workspaceFile = ResourcesPlugin.getWorkspace().getRoot().getFile(paths[i]);
                source = workspaceFile.getLocation() == null ? source : workspaceFile.getLocation().toFile();
            }
            try {
                InputStream in = new FileInputStream(source);
                try {
                    // An existing target is replaced only with overwrite. It is still recorded as
                    // a library either way, so it can be added to the build path.
                    if (!target.exists()) {
                        target.create(in, true, progress.split(1));
                    } else if (overwrite) {
                        target.setContents(in, true, true, progress.split(1));
                    }
                } finally {
                    in.close();
                }
                // Workspace full paths are kept because classpath library entries are made from
                // them.
                libraries.add(target.getFullPath());
            } catch (Exception e) {
                status.add(error("Unable to copy " + source, e));
            }
        }
        // The build path changes only for library archives, and only when at least one target was
        // copied or kept.
        if (exploded && !libraries.isEmpty()) {
            try {
                addLibraries(JavaCore.create(project), libraries, progress.split(1));
            } catch (CoreException e) {
                status.add(e.getStatus());
            }
        }
        return status;
    }

    /**
     * Appends a library entry, without source attachment, for each path that no raw classpath
     * entry already has (compared with equals). The classpath is set only when something was
     * appended.
     */
    private static void addLibraries(IJavaProject project, List libraries, IProgressMonitor monitor)
            throws CoreException {
        IClasspathEntry[] entries = project.getRawClasspath();
        List newEntries = new ArrayList(Arrays.asList(entries));
        for (int i = 0; i < libraries.size(); i++) {
            IPath path = (IPath) libraries.get(i);
            boolean present = false;
            for (int j = 0; j < entries.length; j++) {
                present |= entries[j].getPath().equals(path);
            }
            if (!present) {
                newEntries.add(JavaCore.newLibraryEntry(path, null, null));
            }
        }
        // The list grows only through the add above, so a larger size means there are new entries
        // to set.
        if (newEntries.size() > entries.length) {
            project.setRawClasspath((IClasspathEntry[]) newEntries.toArray(new IClasspathEntry[newEntries.size()]), monitor);
        }
    }

    private static IContainer container(IProject project, IPath folder) {
        // A null or empty folder path means the project root itself.
        return folder == null || folder.segmentCount() == 0 ? (IContainer) project : project.getFolder(folder);
    }

    private static void createFolder(IContainer container) throws CoreException {
        // Recurses up to the first existing ancestor and then creates the folders top-down. A
        // project, or a folder that already exists, stops the recursion.
        if (container instanceof IFolder && !container.exists()) {
            createFolder(container.getParent());
            ((IFolder) container).create(true, true, null);
        }
    }

    /** Config files of the project are named by their project path, others by their workspace path. */
    private static String configName(IProject project, IFile file) {
        // Example: src/beans.xml in the same project gives "src/beans.xml"; the same file in
        // project Q gives "/Q/src/beans.xml".
        return file.getProject().equals(project) ? file.getProjectRelativePath().toString()
                : file.getFullPath().toString();
    }

    /**
     * Reads only direct children named config, trimming their text, so the names compare equal to
     * those written by installConfigFile.
     */
    private static List getConfigNames(Element configs) {
        List names = new ArrayList();
        for (Node node = configs.getFirstChild(); node != null; node = node.getNextSibling()) {
            if ("config".equals(node.getNodeName())) {
                names.add(node.getTextContent().trim());
            }
        }
        return names;
    }

    /** The first child element of that name; one is appended if there is none, or always for repeated elements. */
    private static Element child(Element parent, String name) {
        // config, configSet and configExtension can repeat, so for them a new element is always
        // appended. Any other name returns the first direct child with that name, or a new one
        // when there is none.
        if (!"config".equals(name) && !"configSet".equals(name) && !"configExtension".equals(name)) {
            NodeList children = parent.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                if (name.equals(children.item(i).getNodeName())) {
                    return (Element) children.item(i);
                }
            }
        }
        Element child = parent.getOwnerDocument().createElement(name);
        parent.appendChild(child);
        return child;
    }

    /**
     * Reading presumes the file exists, so a missing description is created first.
     */
    private static Document readDescription(IProject project) throws Exception {
        IFile file = project.getFile(DESCRIPTION_FILE);
        if (!file.exists()) {
            installSpringProject(project);
        }
        // getContents(true) forces the read even when the workspace is out of sync with the file
        // system.
        InputStream in = file.getContents(true);
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } finally {
            in.close();
        }
    }

    private static void writeDescription(IProject project, Document description) throws Exception {
        // Whitespace text from parsing is removed first. Otherwise the indenting transformer would
        // add line breaks beside the old ones, and blank lines would pile up on each save.
        removeWhitespace(description.getDocumentElement());
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // Sets two-space indentation through the transformer's xslt indent-amount output property.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        transformer.transform(new DOMSource(description), new StreamResult(out));
        IFile file = project.getFile(DESCRIPTION_FILE);
        if (file.exists()) {
            // Replaces the contents without keeping local history.
            file.setContents(new ByteArrayInputStream(out.toByteArray()), true, false, null);
        } else {
            file.create(new ByteArrayInputStream(out.toByteArray()), true, null);
        }
    }

    private static void removeWhitespace(Node node) {
        // next is read before a removal, because a removed node no longer links to its former
        // sibling.
        for (Node child = node.getFirstChild(); child != null;) {
            Node next = child.getNextSibling();
            if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0) {
                node.removeChild(child);
            } else {
                removeWhitespace(child);
            }
            child = next;
        }
    }

    private static IStatus error(String message, Throwable e) {
        // The exception message, when present, is appended after a colon, and the exception is
        // attached to the status.
        return new Status(IStatus.ERROR, PLUGIN_ID, message + (e.getMessage() == null ? "" : ": " + e.getMessage()), e);
    }

    /**
     * Only static methods; no instances.
     */
    private SpringConfigurationInstaller() {
    }
}
