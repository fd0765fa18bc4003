// Stand-in for Spring IDE 1.x: a <property> (or <constructor-arg>) of a bean, with its lines and value.
package org.springframework.ide.eclipse.beans.core.internal.model;

import org.springframework.ide.eclipse.beans.core.model.IBeanProperty;

public class BeanProperty implements IBeanProperty {

    private final String name;
    private final int startLine;
    int endLine;
    Object value;

    BeanProperty(String name, String value, int line) {
        this.name = name;
        this.value = value;
        this.startLine = line;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public int getStartLine() {
        return startLine;
    }

    public int getEndLine() {
        return endLine;
    }
}
