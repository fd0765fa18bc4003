// Stand-in for Spring IDE 1.x (org.springframework.ide.eclipse.beans.core.internal.model.BeansConfigValidator):
// marks bean classes that are not on the project's classpath and references to beans that are defined nowhere.
package org.springframework.ide.eclipse.beans.core.internal.model;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;
import org.springframework.ide.eclipse.beans.core.model.IBeansConfig;
import org.springframework.ide.eclipse.core.SpringCore;

public class BeansConfigValidator {

    public static final int CLASS_NOT_FOUND = 2;
    public static final int UNDEFINED_REFERENCE = 3;

    public void validate(BeansConfig config, IProgressMonitor monitor) {
        BeansConfig.Content content = config.content();
        IJavaProject javaProject = JavaCore.create(config.getConfigFile().getProject());
        for (Bean bean : content.allBeans()) {
            String className = bean.getClassName();
            if (className != null && javaProject.exists() && !isOnClasspath(javaProject, className)) {
                BeansModelUtils.createProblemMarker(config, BeansCorePlugin.getFormattedMessage(
                        "BeansConfigValidator.classNotFound", className), IMarker.SEVERITY_ERROR, bean.getStartLine(), CLASS_NOT_FOUND);
            }
        }
        Set<String> projectNames = null;
        for (BeansConfig.Ref ref : content.refs()) {
            // Names hold name aliases and alias entries too, so a local ref to them passes here,
            // while Spring matches ref local only against id attributes.
            if (content.names().contains(ref.beanName())) {
                continue;
            }
            if (!ref.local()) {
                if (projectNames == null) {
                    projectNames = new HashSet<>();
                    for (IBeansConfig other : config.getProject().getConfigs()) {
                        projectNames.addAll(((BeansConfig) other).content().names());
                    }
                }
                if (projectNames.contains(ref.beanName())) {
                    continue;
                }
            }
            // a local ref must be in this file; a bean ref may live in a config outside this project
            BeansModelUtils.createProblemMarker(config, BeansCorePlugin.getFormattedMessage("BeansConfigValidator.undefinedRef",
                    ref.beanName()), ref.local() ? IMarker.SEVERITY_ERROR : IMarker.SEVERITY_WARNING, ref.line(), UNDEFINED_REFERENCE);
        }
    }

    private static boolean isOnClasspath(IJavaProject javaProject, String className) {
        try {
            return javaProject.findType(className.replace('$', '.')) != null;
        } catch (JavaModelException e) {
            SpringCore.log("Cannot look up class " + className, e);
            return true;
        }
    }
}
