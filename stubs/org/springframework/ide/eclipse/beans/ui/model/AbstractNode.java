// Stand-in for Spring IDE 1.x: base of the nodes of the Spring Beans view. Nodes are made afresh on each look-up and
// are equal by class, name and parent, so the view keeps its expansion and selection over a refresh.
package org.springframework.ide.eclipse.beans.ui.model;

import java.util.Objects;

public abstract class AbstractNode {

    private final AbstractNode parent;
    private final String name;

    protected AbstractNode(AbstractNode parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    public AbstractNode getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    public abstract AbstractNode[] getChildren();

    /** First line of the node's element in its config file; 0 for nodes that are no element. */
    public int getStartLine() {
        return 0;
    }

    public int getEndLine() {
        return -1;
    }

    /** Whether the node's element covers the given line of its config file. */
    public boolean contains(int line) {
        return getStartLine() <= line && line <= getEndLine();
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Objects.equals(name, ((AbstractNode) o).name)
                && Objects.equals(parent, ((AbstractNode) o).parent);
    }

    public int hashCode() {
        return Objects.hash(name, parent);
    }

    public String toString() {
        return name;
    }
}
