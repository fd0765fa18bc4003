// Stand-in for Spring IDE 1.x: the Spring project builder, which hands every added or changed file of the project
// to each IProjectBuilder contributed to the extension point org.springframework.ide.eclipse.core.builders.
package org.springframework.ide.eclipse.core.internal.project;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.springframework.ide.eclipse.core.SpringCore;
import org.springframework.ide.eclipse.core.project.IProjectBuilder;

public class SpringProjectBuilder extends IncrementalProjectBuilder {

    public static final String BUILDERS_EXTENSION_POINT = "org.springframework.ide.eclipse.core.builders";

    protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
        List<IFile> files = new ArrayList<>();
        IResourceDelta delta = kind == FULL_BUILD ? null : getDelta(getProject());
        if (delta == null) {
            getProject().accept(resource -> collect(resource, files));
        } else {
            delta.accept(d -> d.getKind() == IResourceDelta.REMOVED || collect(d.getResource(), files));
        }
        if (files.isEmpty()) {
            return null;
        }
        List<IProjectBuilder> builders = new ArrayList<>();
        for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(BUILDERS_EXTENSION_POINT)) {
            try {
                builders.add((IProjectBuilder) element.createExecutableExtension("class"));
            } catch (CoreException e) {
                SpringCore.log("Cannot create project builder " + element.getAttribute("class"), e);
            }
        }
        IProgressMonitor pm = monitor != null ? monitor : new NullProgressMonitor();
        for (IFile file : files) {
            for (IProjectBuilder builder : builders) {
                builder.build(file, pm);
            }
        }
        return null;
    }

    // files in the project apart from the derived ones (e.g. compiler output); descends into folders
    private static boolean collect(IResource resource, List<IFile> files) {
        if (resource.isDerived()) {
            return false;
        }
        if (resource instanceof IFile) {
            files.add((IFile) resource);
        }
        return true;
    }
}
