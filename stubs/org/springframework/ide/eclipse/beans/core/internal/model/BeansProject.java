// Stand-in for Spring IDE 1.x: a Spring project and its beans config files, listed (as Spring IDE 1.x keeps them) in the
// project file .springBeansProject: <beansProjectDescription><configs><config>src/beans.xml</config>...</configs>...
// Paths are relative to the project, or workspace paths when they start with '/'. Config sets are not read.
package org.springframework.ide.eclipse.beans.core.internal.model;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.springframework.ide.eclipse.beans.core.model.IBeansConfig;
import org.springframework.ide.eclipse.beans.core.model.IBeansProject;
import org.springframework.ide.eclipse.core.SpringCore;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BeansProject implements IBeansProject {

    public static final String DESCRIPTION_FILE = ".springBeansProject";

    private final IProject project;
    private long stamp = Long.MIN_VALUE;
    private List<IBeansConfig> configs = new ArrayList<>();

    public BeansProject(IProject project) {
        this.project = project;
    }

    public IProject getProject() {
        return project;
    }

    /** The config files listed in the project file, read again whenever that file has changed. */
    public synchronized Collection<IBeansConfig> getConfigs() {
        IFile file = project.getFile(DESCRIPTION_FILE);
        if (file.getModificationStamp() != stamp) {
            stamp = file.getModificationStamp();
            configs = read(file);
        }
        return configs;
    }

    private List<IBeansConfig> read(IFile file) {
        List<IBeansConfig> result = new ArrayList<>();
        if (!file.exists()) {
            return result;
        }
        try (InputStream in = file.getContents(true)) {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            NodeList list = root.getElementsByTagName("config");
            for (int i = 0; i < list.getLength(); i++) {
                Element config = (Element) list.item(i);
                if (config.getParentNode().getParentNode() != root) {
                    continue; // a member of a config set
                }
                String path = config.getTextContent().trim();
                IFile configFile = path.startsWith("/") ? project.getWorkspace().getRoot().getFile(new Path(path))
                        : project.getFile(path);
                // keep the configs read before, with what they have parsed
                result.add(configs.stream().filter(c -> c.getConfigFile().equals(configFile)).findFirst()
                        .orElseGet(() -> new BeansConfig(this, configFile)));
            }
        } catch (Exception e) {
            SpringCore.log("Cannot read " + file.getFullPath(), e);
        }
        return result;
    }
}
