/*
 * Loads plug-in images lazily and caches them in the Spring plug-in's image registry, keyed by the
 * icon path constants declared here. getImageDescriptor registers a descriptor the first time a
 * key is asked for. getImage relies on that registration and then lets the registry create and
 * hold the image. Both need the plug-in to be running, because the registry is reached through
 * getDefault.
 */
package com.privavik.eclipse.springframework;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The plug-in's images. Each key is the icon's path in the plug-in; images
 * are kept in the plug-in's image registry.
 */
public class SpringImages {

    // outline nodes
    public static final String BEAN_ICON = "icons/bean.gif";
    public static final String COLLECTION_ICON = "icons/collection.gif";
    public static final String VALUE_ICON = "icons/value.gif";
    public static final String REF_ICON = "icons/ref.gif";
    public static final String CONSTRUCTOR_ICON = "icons/constructor.gif";
    public static final String HIBERNATE_PROPERTIES_ICON = "icons/properties.gif";
    public static final String NULL_ICON = "icons/null.gif";
    public static final String STAR_ICON = "icons/star.gif";

    // actions
    public static final String BEAN_ACTION_ICON = "icons/new_bean.gif";
    public static final String DATASOURCE_ACTION_ICON = "icons/new_datasource.gif";
    public static final String SESSIONFACTORY_ACTION_ICON = "icons/new_sessionfactory.gif";
    public static final String DSSF_ACTION_ICON = "icons/new_dssf.gif";
    public static final String EDIT_ACTION_ICON = "icons/edit.gif";
    public static final String SHOW_IN_VIEW_ACTION = "icons/show_in_view.gif";
    public static final String OPEN_TYPE_ACTION = "icons/open_type.gif";

    // wizard banners
    public static final String BEAN_WIZ_ICON = "icons/wizban/bean_wiz.png";
    public static final String DATASOURCE_WIZ_ICON = "icons/wizban/datasource_wiz.png";
    public static final String SESSIONFACTORY_WIZ_ICON = "icons/wizban/sessionfactory_wiz.png";
    public static final String PROPERTY_WIZ_ICON = "icons/wizban/property_wiz.png";
    public static final String CONSTRUCTOR_ARG_WIZ_ICON = "icons/wizban/constructor_arg_wiz.png";
    public static final String SPRING_ENABLE_WIZ_ICON = "icons/wizban/spring_enable_wiz.png";

    /**
     * A path the plug-in cannot resolve is registered with the missing-image descriptor, so this
     * never returns null. put runs only for absent keys because ImageRegistry rejects a second put
     * for the same key.
     */
    public static ImageDescriptor getImageDescriptor(String key) {
        ImageRegistry registry = SpringframeworkPlugin.getDefault().getImageRegistry();
        ImageDescriptor descriptor = registry.getDescriptor(key);
        if (descriptor == null) {
            descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(SpringframeworkPlugin.PLUGIN_ID, key);
            if (descriptor == null) {
                descriptor = ImageDescriptor.getMissingImageDescriptor();
            }
            registry.put(key, descriptor);
        }
        return descriptor;
    }

    public static Image getImage(String key) {
        // Called only for its side effect: it makes sure the key is registered before the registry
        // is asked for the image.
        getImageDescriptor(key);
        // The registry creates the image from the descriptor on first use and owns it, so callers
        // must not dispose it.
        return SpringframeworkPlugin.getDefault().getImageRegistry().get(key);
    }

    private SpringImages() {
    }
}
