/*
 * Rebuilds problem markers for every Spring bean configuration in the project that owns the given
 * file, not only the file itself. build looks up the beans project for the file's Eclipse project
 * and walks its configs, checking for cancellation before each one. It hands each config to
 * validateConfig, which clears old markers, resets the config and then either records a fatal
 * error or runs a full validation pass. One progress monitor is shared by all configs and is
 * started with unknown total work (-1).
 */
package com.privavik.eclipse.springframework.builder;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.springframework.ide.eclipse.beans.core.BeanDefinitionException;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;
import org.springframework.ide.eclipse.beans.core.BeansCoreUtils;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansConfig;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansConfigValidator;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansModelUtils;
import org.springframework.ide.eclipse.beans.core.model.IBeansProject;
import org.springframework.ide.eclipse.core.project.IProjectBuilder;

/**
 * Validates all Spring IDE configuration files.
 */
public final class AllConfigsValidator implements IProjectBuilder {

    /**
     * Validates all configuration files in the specified file's Spring IDE
     * project.
     */
    public void build(IFile file, IProgressMonitor monitor) {
        monitor.beginTask(BeansCorePlugin.getFormattedMessage("BeansProjectValidator.validateFile", file
                .getFullPath().toString()), -1);
        monitor.worked(1);
        // Files outside a Spring IDE project give null here, so nothing is validated but the
        // monitor is still closed.
        IBeansProject project = BeansCorePlugin.getModel().getProject(file.getProject());
        if (project != null) {
            Collection configs = project.getConfigs();
            Iterator configIterator = configs.iterator();
            while (configIterator.hasNext()) {
                // Cancelling throws before the next config, so later configs keep their old
                // markers and monitor.done() below is not reached.
                if (monitor.isCanceled()) {
                    throw new OperationCanceledException();
                }
                BeansConfig config = (BeansConfig) configIterator.next();
                validateConfig(monitor, config);
            }
        }
        monitor.done();
    }

    /**
     * Validates the specified configuration file.
     */
    private void validateConfig(IProgressMonitor monitor, BeansConfig config) {
        // Remove all problem markers
        BeansCoreUtils.deleteProblemMarkers(config.getConfigFile());

        // Reset the configuration and report fatal errors
        config.reset();
        BeanDefinitionException e = config.getException();
        // A config with an exception after reset gets just one error marker at the exception's
        // line, and the validator is not run for it.
        if (e != null) {
            BeansModelUtils.createProblemMarker(config, e.getMessage(), IMarker.SEVERITY_ERROR, e
                    .getLineNumber(), 1);
        } else {
            // Validate the configuration
            monitor.worked(1);
            // A new validator is made for each config and shares the caller's monitor.
            BeansConfigValidator validator = new BeansConfigValidator();
            validator.validate(config, monitor);
        }
    }
}
