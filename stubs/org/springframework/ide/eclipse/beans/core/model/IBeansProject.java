// Stand-in for Spring IDE 1.x (org.springframework.ide.eclipse.beans.core.model.IBeansProject).
package org.springframework.ide.eclipse.beans.core.model;

import java.util.Collection;

import org.eclipse.core.resources.IProject;

public interface IBeansProject {

    Collection<IBeansConfig> getConfigs();

    IProject getProject();
}
