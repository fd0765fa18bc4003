/*
 * Preference page for editing the Spring bean XML templates. It is wired to the plugin's
 * preference store, template store and context type registry, and on OK it saves the plugin
 * preferences.
 */
package com.privavik.eclipse.springframework.port;

import com.privavik.eclipse.springframework.SpringframeworkPlugin;

import org.eclipse.ui.texteditor.templates.TemplatePreferencePage;

public class BeanTemplatePreferencePage extends TemplatePreferencePage {

    public BeanTemplatePreferencePage() {
        SpringframeworkPlugin plugin = SpringframeworkPlugin.getDefault();
        setPreferenceStore(plugin.getPreferenceStore());
        setTemplateStore(plugin.getTemplateStore());
        setContextTypeRegistry(plugin.getTemplateContextRegistry());
        setMessage("Spring Beans XML Templates");
    }

    /**
     * Hides the template formatter option on this page.
     */
    protected boolean isShowFormatterSetting() {
        return false;
    }

    public boolean performOk() {
        // The superclass stores the template changes first, so the save that follows includes
        // them.
        boolean ok = super.performOk();
        SpringframeworkPlugin.getDefault().savePluginPreferences();
        return ok;
    }

}
