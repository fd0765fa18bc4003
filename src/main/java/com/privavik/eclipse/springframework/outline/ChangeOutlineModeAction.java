/*
 * Radio menu action that switches the outline mode. Running it while it is checked saves its mode
 * to the plug-in preferences, where the factory reads it on construction, then sets that mode on
 * the shared factory and refreshes the viewer.
 */
package com.privavik.eclipse.springframework.outline;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.TreeViewer;
import org.springframework.ide.eclipse.core.SpringCore;

public class ChangeOutlineModeAction extends Action {
    public static final String SPRING_OUTLINE_MODE_PREF = "com.privavik.eclipse.springframerk.outline.mode";
    
    private JFaceNodeAdapterFactoryForSpring delegatingFactory;
    private TreeViewer viewer;
    private int mode;
    
    public ChangeOutlineModeAction(String label, JFaceNodeAdapterFactoryForSpring delegatingFactory, TreeViewer viewer, int mode) {
        super(label, IAction.AS_RADIO_BUTTON);
        this.delegatingFactory = delegatingFactory;
        this.viewer = viewer;
        this.mode = mode;
        
        // Starts checked only when the factory already uses this action's mode.
        setChecked(delegatingFactory.getMode() == mode);
    }
    
    public void run() {
        if (isChecked()) {
            SpringCore.getDefault().getPluginPreferences().setValue(SPRING_OUTLINE_MODE_PREF, mode);
            delegatingFactory.setMode(mode);
            viewer.refresh();
        }
    }
}
