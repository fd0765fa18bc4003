// Stand-in for Spring IDE 1.x (org.springframework.ide.eclipse.beans.core.internal.parser.ExtendedBeanDefinitionHolder):
// the value of a property that is an inner bean.
package org.springframework.ide.eclipse.beans.core.internal.parser;

import org.springframework.ide.eclipse.beans.core.internal.model.Bean;

public class ExtendedBeanDefinitionHolder {

    private final Bean bean;

    public ExtendedBeanDefinitionHolder(Bean bean) {
        this.bean = bean;
    }

    public String toString() {
        return "bean: class = " + bean.getClassName();
    }
}
