// Stand-in for Spring IDE 1.x (org.springframework.ide.eclipse.beans.core.model.IBean).
package org.springframework.ide.eclipse.beans.core.model;

public interface IBean {

    /** The bean's id, else its first name, else its class name. */
    String getElementName();

    /** The bean's property of the given name, or null. */
    IBeanProperty getProperty(String name);
}
