// Stand-in for Spring IDE 1.x: the Spring project nature, which installs the Spring project builder.
package org.springframework.ide.eclipse.core.internal.project;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.springframework.ide.eclipse.core.SpringCore;

public class SpringProjectNature implements IProjectNature {

    private IProject project;

    public void configure() throws CoreException {
        IProjectDescription desc = project.getDescription();
        List<ICommand> commands = new ArrayList<>(Arrays.asList(desc.getBuildSpec()));
        if (commands.stream().noneMatch(c -> SpringCore.BUILDER_ID.equals(c.getBuilderName()))) {
            ICommand command = desc.newCommand();
            command.setBuilderName(SpringCore.BUILDER_ID);
            commands.add(command);
            desc.setBuildSpec(commands.toArray(new ICommand[0]));
            project.setDescription(desc, null);
        }
    }

    public void deconfigure() throws CoreException {
        IProjectDescription desc = project.getDescription();
        List<ICommand> commands = new ArrayList<>(Arrays.asList(desc.getBuildSpec()));
        if (commands.removeIf(c -> SpringCore.BUILDER_ID.equals(c.getBuilderName()))) {
            desc.setBuildSpec(commands.toArray(new ICommand[0]));
            project.setDescription(desc, null);
        }
    }

    public IProject getProject() {
        return project;
    }

    public void setProject(IProject project) {
        this.project = project;
    }
}
