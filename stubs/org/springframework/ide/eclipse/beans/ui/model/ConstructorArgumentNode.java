// Stand-in for Spring IDE 1.x (org.springframework.ide.eclipse.beans.ui.model.ConstructorArgumentNode): a constructor argument of a bean.
package org.springframework.ide.eclipse.beans.ui.model;

import org.springframework.ide.eclipse.beans.core.internal.model.BeanProperty;

public class ConstructorArgumentNode extends AbstractNode {

    private final BeanProperty property;

    public ConstructorArgumentNode(BeanNode parent, BeanProperty property) {
        super(parent, property.getName());
        this.property = property;
    }

    public ConfigNode getConfigNode() {
        return ((BeanNode) getParent()).getConfigNode();
    }

    public AbstractNode[] getChildren() {
        return new AbstractNode[0];
    }

    public int getStartLine() {
        return property.getStartLine();
    }

    public int getEndLine() {
        return property.getEndLine();
    }
}
