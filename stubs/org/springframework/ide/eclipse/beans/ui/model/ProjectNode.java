// Stand-in for Spring IDE 1.x (org.springframework.ide.eclipse.beans.ui.model.ProjectNode): a Spring project.
package org.springframework.ide.eclipse.beans.ui.model;

import org.springframework.ide.eclipse.beans.core.model.IBeansProject;

public class ProjectNode extends AbstractNode {

    private final IBeansProject project;

    public ProjectNode(IBeansProject project) {
        super(null, project.getProject().getName());
        this.project = project;
    }

    public IBeansProject getProject() {
        return project;
    }

    public AbstractNode[] getChildren() {
        return project.getConfigs().stream().map(c -> new ConfigNode(this, c)).toArray(AbstractNode[]::new);
    }
}
