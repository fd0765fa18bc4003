/*
 * Launches the combined data source and session factory wizard. With no project, it targets the
 * configuration node from the selection; otherwise it targets the project and XML model supplied
 * to the constructor.
 */
package com.privavik.eclipse.springframework.action;

import com.privavik.eclipse.core.ui.wizard.WizardUtil;
import com.privavik.eclipse.springframework.SpringImages;
import com.privavik.eclipse.springframework.wizards.NewSpringDSSFWizard;
import com.ibm.sse.model.xml.document.XMLModel;

import org.eclipse.jdt.core.IJavaProject;

public class NewSpringDSSFAction extends NewSpringAction {

	public NewSpringDSSFAction() {
	}
	
	/**
	 * This constructor supplies the project and model, along with the action's label and icon.
	 */
	public NewSpringDSSFAction(IJavaProject javaProject, XMLModel model) {
		super(javaProject, model);
		setText("New DataSource and SessionFactory");
		setImageDescriptor(SpringImages.getImageDescriptor(SpringImages.DSSF_ACTION_ICON));
	}

	public void basicRun() {
		// A null project selects the tree path, which needs a ConfigNode recorded by
		// selectConfigNode; without one, only the invalid-view message appears.
		if( javaProject == null) {
            if( configNode == null)
                ActionsUtil.showInvalidViewMessage();
            else
                WizardUtil.launchWizard( new NewSpringDSSFWizard( configNode));
		} else {
			// The element argument is null on this path.
			WizardUtil.launchWizard( new NewSpringDSSFWizard( javaProject, model, null));
		} 
	}
}
