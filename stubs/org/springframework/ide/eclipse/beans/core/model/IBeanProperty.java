// Stand-in for Spring IDE 1.x (org.springframework.ide.eclipse.beans.core.model.IBeanProperty).
package org.springframework.ide.eclipse.beans.core.model;

public interface IBeanProperty {

    /** A literal value as a String, an inner bean as an ExtendedBeanDefinitionHolder; null for anything else (refs, collections, null). */
    Object getValue();
}
