/*
 * Launches the Hibernate session factory wizard. With no project, it targets the configuration
 * node taken from the selection; otherwise it targets the project and XML model passed to the
 * constructor.
 */
package com.privavik.eclipse.springframework.action;

import com.privavik.eclipse.core.ui.wizard.WizardUtil;
import com.privavik.eclipse.springframework.SpringImages;
import com.privavik.eclipse.springframework.wizards.NewSpringSessionFactoryWizard;
import com.ibm.sse.model.xml.document.XMLModel;

import org.eclipse.jdt.core.IJavaProject;

public class NewSpringSessionFactoryAction extends NewSpringAction {

	public NewSpringSessionFactoryAction() {
	}
	
	/**
	 * The only constructor that sets a project; it also gives the action its label and icon.
	 */
	public NewSpringSessionFactoryAction(IJavaProject javaProject, XMLModel model) {
		super( javaProject, model);
		setText("New Hibernate SessionFactory");
		setImageDescriptor(SpringImages.getImageDescriptor(SpringImages.SESSIONFACTORY_ACTION_ICON));
	}

	public void basicRun() {
		// The tree path needs a ConfigNode recorded by selection handling; if none is present, the
		// invalid-view message is shown and no wizard opens.
		if( javaProject == null) {
			if( configNode == null)
				ActionsUtil.showInvalidViewMessage();
			else
				WizardUtil.launchWizard( new NewSpringSessionFactoryWizard( configNode));
		} else {
			// On the project path, the wizard gets null for its element argument.
			WizardUtil.launchWizard( new NewSpringSessionFactoryWizard( javaProject, model, null));
		}
	}
}
