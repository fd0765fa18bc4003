// Stand-in for Spring IDE 1.x (org.springframework.ide.eclipse.beans.ui.model.BeanNode): a top-level bean.
package org.springframework.ide.eclipse.beans.ui.model;

import java.util.stream.Stream;

import org.springframework.ide.eclipse.beans.core.internal.model.Bean;

public class BeanNode extends AbstractNode {

    private final Bean bean;

    public BeanNode(ConfigNode parent, Bean bean) {
        super(parent, bean.getElementName());
        this.bean = bean;
    }

    public ConfigNode getConfigNode() {
        return (ConfigNode) getParent();
    }

    public String getClassName() {
        return bean.getClassName();
    }

    public AbstractNode[] getChildren() {
        return Stream.concat(bean.getConstructorArguments().stream().map(a -> new ConstructorArgumentNode(this, a)),
                bean.getProperties().stream().map(p -> new PropertyNode(this, p))).toArray(AbstractNode[]::new);
    }

    public int getStartLine() {
        return bean.getStartLine();
    }

    public int getEndLine() {
        return bean.getEndLine();
    }

    public String toString() {
        return bean.getClassName() == null ? getName() : getName() + " [" + bean.getClassName() + "]";
    }
}
