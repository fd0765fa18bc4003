// Stand-in for Spring IDE 1.x (org.springframework.ide.eclipse.beans.core.BeansCorePlugin): the beans model and the
// beans core messages. In this stand-in the bundle's one activator is SpringCore, so this class holds statics only.
package org.springframework.ide.eclipse.beans.core;

import java.text.MessageFormat;
import java.util.Map;

import org.springframework.ide.eclipse.beans.core.internal.model.BeansModel;

public final class BeansCorePlugin {

    private static final BeansModel MODEL = new BeansModel();

    private static final Map<String, String> MESSAGES = Map.of(
            "BeansProjectValidator.validateFile", "Validating Spring beans configs after change of ''{0}''",
            "BeansConfig.noBeans", "Root element must be <beans>, found <{0}>",
            "BeansConfigValidator.classNotFound", "Class ''{0}'' not found",
            "BeansConfigValidator.undefinedRef", "Referenced bean ''{0}'' not found");

    private BeansCorePlugin() {
    }

    public static BeansModel getModel() {
        return MODEL;
    }

    public static String getFormattedMessage(String key, Object... args) {
        String pattern = MESSAGES.get(key);
        return pattern == null ? "!" + key + "!" : MessageFormat.format(pattern, args);
    }
}
