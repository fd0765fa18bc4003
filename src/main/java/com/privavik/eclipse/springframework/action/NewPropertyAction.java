/*
 * Adds a property to a bean through the property wizard, which runs in standalone mode. With no
 * project, it uses the bean node from the tree selection, finds that bean's element in its
 * configuration file, and gives up with a warning if the element is missing. With a project, it
 * uses the project, model and element given to the constructor. Bean-node tracking replaces the
 * base class's configuration-node tracking.
 */
package com.privavik.eclipse.springframework.action;

import com.privavik.eclipse.core.ui.wizard.WizardUtil;
import com.privavik.eclipse.springframework.SpringImages;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesWizard;
import com.privavik.eclipse.springhibernate.configuration.SpringBeansConfigFile;
import com.ibm.sse.model.xml.document.XMLModel;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.springframework.ide.eclipse.beans.ui.model.BeanNode;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NewPropertyAction extends NewSpringAction {
	
	private Element refElement;
	private BeanNode beanNode;
	
	public NewPropertyAction() {
	}

	public NewPropertyAction(IJavaProject javaProject, XMLModel model, Element refElement) {
		super(javaProject, model);
		this.refElement = refElement;
        setText("Add Property");
        setImageDescriptor(SpringImages.getImageDescriptor(SpringImages.HIBERNATE_PROPERTIES_ICON));
    }
	
	/**
	 * Overridden as empty so that selecting a bean, which is not a ConfigNode, does not disable
	 * the action the way the base implementation would.
	 */
	protected void selectConfigNode( ISelection selection) {
		// config node selection is not used for properties
	}
	
	public void basicRun() {
		SpringPropertiesWizard wizard;
		// javaProject is null only on the no-argument path (or if null was passed), so the bean
		// node recorded from the selection is the only source here.
		if (javaProject == null) {
			if (beanNode == null) {
				ActionsUtil.showInvalidViewMessage();
				return;
			}
			
			// The bean is looked up by name in a fresh read of its configuration file. A bean the
			// file lacks, for example one added only in an unsaved editor, gives null.
			SpringBeansConfigFile configFile = new SpringBeansConfigFile(beanNode.getConfigNode().getConfigFile(), true);
			Node element = configFile.getBeanXMLNode(beanNode.getName());
			if (element == null) {
				MessageDialog.openWarning(null, "Warning", "Could not locate bean in XML file.\nSave editor contents and re-invoke the wizard.");
				return;
			}
			wizard = new SpringPropertiesWizard(beanNode.getConfigNode(), "Add Property", "Property Wizard",
					"Add bean property", element, SpringPropertiesDialog.PROPERTY_TYPE);
		} else {
			// On the project path, refElement is the bean element the new property is added under.
			wizard = new SpringPropertiesWizard(javaProject, model, "Add Property", "Property Wizard",
					"Add bean property", refElement, SpringPropertiesDialog.PROPERTY_TYPE);
		}
		wizard.setStandalone(true);
		WizardUtil.launchWizard(wizard);
    }

	/**
	 * The bean node is recorded before the super call. That call reaches
	 * NewSpringAction.selectionChanged, whose selectConfigNode step is overridden here to do
	 * nothing.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof StructuredSelection) {
			Object element = ((StructuredSelection)selection).getFirstElement();
			if (element instanceof BeanNode) {
				beanNode = (BeanNode)element;
			} else
				beanNode = null;
		}
		
		super.selectionChanged(action, selection);
	}
}
