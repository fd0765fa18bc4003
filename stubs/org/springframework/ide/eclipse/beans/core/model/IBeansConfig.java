// Stand-in for Spring IDE 1.x (org.springframework.ide.eclipse.beans.core.model.IBeansConfig).
package org.springframework.ide.eclipse.beans.core.model;

import java.util.Collection;

import org.eclipse.core.resources.IFile;

public interface IBeansConfig {

    IFile getConfigFile();

    /** The top-level beans, in file order. */
    Collection<IBean> getBeans();
}
