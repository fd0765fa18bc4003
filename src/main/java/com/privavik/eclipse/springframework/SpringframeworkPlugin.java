/*
 * Activator of the Spring plug-in. It keeps the running instance in a static field from
 * construction until stop and writes log entries under the plug-in id. On first use it builds the
 * bean-template context types and a template store backed by the preference store;
 * getTemplateStore creates the context registry too when needed. It also resolves the data folder
 * shipped in the bundle to a file-system path.
 */
package com.privavik.eclipse.springframework;

import com.privavik.eclipse.springframework.port.BeansTemplateContextTypeIds;

import java.io.IOException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.ui.editors.text.templates.ContributionContextTypeRegistry;
import org.eclipse.ui.editors.text.templates.ContributionTemplateStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The Spring plug-in's activator: logging, preferences, bean templates and
 * the location of the Spring library data shipped with the plug-in.
 */
public class SpringframeworkPlugin extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "com.privavik.eclipse.springframework";

    private static final String TEMPLATES_KEY = PLUGIN_ID + ".templates";

    /**
     * Set by the constructor and cleared in stop, so getDefault returns null before the plug-in is
     * created and after it stops.
     */
    private static SpringframeworkPlugin plugin;

    private ContributionContextTypeRegistry contextTypeRegistry;
    private TemplateStore templateStore;

    public SpringframeworkPlugin() {
        plugin = this;
    }

    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static SpringframeworkPlugin getDefault() {
        return plugin;
    }

    public void log(Throwable e) {
        // The throwable's message may be null; the three-argument overload logs an empty message
        // in that case.
        log(e.getMessage(), e);
    }

    public void log(String message, Throwable e) {
        log(message, e, IStatus.ERROR);
    }

    public void log(String message, Throwable e, int severity) {
        // Every entry uses IStatus.OK as its status code; only the severity varies.
        getLog().log(new Status(severity, PLUGIN_ID, IStatus.OK, message == null ? "" : message, e));
    }

    public ContextTypeRegistry getTemplateContextRegistry() {
        // Built once with three context types (ALL, BEAN, PROPERTY) and reused; the template store
        // below is tied to this registry.
        if (contextTypeRegistry == null) {
            contextTypeRegistry = new ContributionContextTypeRegistry();
            contextTypeRegistry.addContextType(BeansTemplateContextTypeIds.ALL);
            contextTypeRegistry.addContextType(BeansTemplateContextTypeIds.BEAN);
            contextTypeRegistry.addContextType(BeansTemplateContextTypeIds.PROPERTY);
        }
        return contextTypeRegistry;
    }

    public TemplateStore getTemplateStore() {
        if (templateStore == null) {
            // User-edited templates are kept in the preference store under TEMPLATES_KEY.
            templateStore = new ContributionTemplateStore(getTemplateContextRegistry(), getPreferenceStore(), TEMPLATES_KEY);
            try {
                templateStore.load();
            } catch (IOException e) {
                log(e);
            }
        }
        return templateStore;
    }

    /**
     * The plug-in's data folder (Spring libraries, tag libraries, README), the
     * value of the MYECLIPSE_SPRING_DATA_HOME classpath variable.
     */
    public IPath getDataFolderLocation() {
        try {
            // The bundle's "data/" entry is resolved to a local file URL; removeTrailingSeparator
            // turns ".../data/" into ".../data". An IOException is logged and gives null.
            return new Path(FileLocator.toFileURL(getBundle().getEntry("data/")).getPath()).removeTrailingSeparator();
        } catch (IOException e) {
            log(e);
            return null;
        }
    }
}
