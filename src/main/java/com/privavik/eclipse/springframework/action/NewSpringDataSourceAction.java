/*
 * Launches the new data source wizard. It targets the selected configuration node when constructed
 * without a project, or the project and XML model given to the constructor otherwise.
 */
package com.privavik.eclipse.springframework.action;

import com.privavik.eclipse.core.ui.wizard.WizardUtil;
import com.privavik.eclipse.springframework.SpringImages;
import com.privavik.eclipse.springframework.wizards.NewSpringDatasourceWizard;
import com.ibm.sse.model.xml.document.XMLModel;

import org.eclipse.jdt.core.IJavaProject;

public class NewSpringDataSourceAction extends NewSpringAction {

	public NewSpringDataSourceAction() {
	}
	
	/**
	 * Supplies the project and model used by basicRun, and sets the label and icon.
	 */
	public NewSpringDataSourceAction(IJavaProject javaProject, XMLModel model) {
		super(javaProject, model);
		setText("New DataSource");
		setImageDescriptor(SpringImages.getImageDescriptor(SpringImages.DATASOURCE_ACTION_ICON));
	}

	public void basicRun() {
		// Without a project, basicRun depends on a ConfigNode recorded from the selection; if none
		// was recorded, it shows the invalid-view message.
		if( javaProject == null) {
			if( configNode == null)
				ActionsUtil.showInvalidViewMessage();
			else 
				WizardUtil.launchWizard( new NewSpringDatasourceWizard( configNode));
		} else {
			// The wizard is built with the project and model and a null element argument.
			WizardUtil.launchWizard( new NewSpringDatasourceWizard( javaProject, model, null));
		}
	}
}
