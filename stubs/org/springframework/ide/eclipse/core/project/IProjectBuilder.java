// Stand-in for Spring IDE 1.x (org.springframework.ide.eclipse.core.project.IProjectBuilder): contributed to the
// extension point org.springframework.ide.eclipse.core.builders and called by the Spring project builder for each changed file.
package org.springframework.ide.eclipse.core.project;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IProjectBuilder {

    void build(IFile file, IProgressMonitor monitor);
}
