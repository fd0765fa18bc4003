/*
 * Launches the new-bean wizard. Its target is the selected configuration node when no project was
 * given at construction, or the given project and XML model otherwise.
 */
package com.privavik.eclipse.springframework.action;

import com.privavik.eclipse.core.ui.wizard.WizardUtil;
import com.privavik.eclipse.springframework.SpringImages;
import com.privavik.eclipse.springframework.wizards.NewSpringBeanWizard;
import com.ibm.sse.model.xml.document.XMLModel;

import org.eclipse.jdt.core.IJavaProject;

public class NewSpringBeanAction extends NewSpringAction {

    public NewSpringBeanAction() {
    }
    
    /**
     * Only this constructor sets a label and icon, and it is the only way to give the action a
     * project.
     */
    public NewSpringBeanAction(IJavaProject javaProject, XMLModel model) {
        super(javaProject, model);
        setText("New Bean");
        setImageDescriptor(SpringImages.getImageDescriptor(SpringImages.BEAN_ACTION_ICON));
    }

    public void basicRun() {
    	// Without a project, a ConfigNode must have been recorded by selection handling; if none
    	// was, the invalid-view message is shown instead.
    	if (javaProject == null) {
			if (configNode == null)
				ActionsUtil.showInvalidViewMessage();
			else 
				WizardUtil.launchWizard(new NewSpringBeanWizard(configNode));
		} else {
			// Passes null for the element argument, whereas EditBeanAction passes the element
			// being edited.
			WizardUtil.launchWizard(new NewSpringBeanWizard(javaProject, model, null));
		}
    }

}
