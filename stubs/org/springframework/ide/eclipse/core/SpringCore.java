// Stand-in for Spring IDE 1.x (org.springframework.ide.eclipse.core.SpringCore): the bundle's activator, its log and preferences.
package org.springframework.ide.eclipse.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public class SpringCore extends Plugin {

    public static final String PLUGIN_ID = "org.springframework.ide.eclipse";
    public static final String NATURE_ID = "org.springframework.ide.eclipse.core.springnature";
    public static final String BUILDER_ID = "org.springframework.ide.eclipse.core.springbuilder";

    private static SpringCore plugin;

    public SpringCore() {
        plugin = this;
    }

    public static SpringCore getDefault() {
        return plugin;
    }

    public void stop(BundleContext context) throws Exception {
        savePluginPreferences();
        super.stop(context);
    }

    public static void log(String message, Throwable exception) {
        getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, exception));
    }
}
