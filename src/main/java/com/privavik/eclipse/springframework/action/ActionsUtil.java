package com.privavik.eclipse.springframework.action;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Messages shared by the plug-in's actions.
 */
public class ActionsUtil {

    /**
     * Tells the user the action was run where it has nothing to work on.
     */
    public static void showInvalidViewMessage() {
        MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Spring",
                "This action works on a selection in the Spring Beans view or in a Spring config editor.\n"
                        + "Select a config file, bean or property there and run it again.");
    }

    private ActionsUtil() {
    }
}
