// Stand-in for Spring IDE 1.x (org.springframework.ide.eclipse.beans.ui.model.ConfigNode): a beans config file.
package org.springframework.ide.eclipse.beans.ui.model;

import org.eclipse.core.resources.IFile;
import org.springframework.ide.eclipse.beans.core.internal.model.Bean;
import org.springframework.ide.eclipse.beans.core.model.IBeansConfig;

public class ConfigNode extends AbstractNode {

    private final IBeansConfig config;

    public ConfigNode(ProjectNode parent, IBeansConfig config) {
        super(parent, config.getConfigFile().getProject().equals(parent.getProject().getProject())
                ? config.getConfigFile().getProjectRelativePath().toString() : config.getConfigFile().getFullPath().toString());
        this.config = config;
    }

    public ProjectNode getProjectNode() {
        return (ProjectNode) getParent();
    }

    public IFile getConfigFile() {
        return config.getConfigFile();
    }

    public AbstractNode[] getChildren() {
        return config.getBeans().stream().map(b -> new BeanNode(this, (Bean) b)).toArray(AbstractNode[]::new);
    }
}
