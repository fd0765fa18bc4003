/*
 * Opens an edit wizard for a Spring bean or bean property, taking its target either from the first
 * element of the current tree selection or from an XML element given to the constructor.
 * selectionChanged records the selected bean, property or constructor-argument node in fields that
 * basicRun later reads. basicRun tries a bean node first, then a property node, then the XML
 * element. A bean's class name picks the wizard kind: Hibernate local session factory, data
 * source, or plain bean. Every wizard is put into editor mode before it is launched.
 */
package com.privavik.eclipse.springframework.action;

import com.privavik.eclipse.core.ui.action.LicenseValidatingAction;
import com.privavik.eclipse.core.ui.wizard.WizardUtil;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.springframework.SpringImages;
import com.privavik.eclipse.springframework.outline.SpringTagUtils;
import com.privavik.eclipse.springframework.wizards.NewSpringBeanWizard;
import com.privavik.eclipse.springframework.wizards.NewSpringDatasourceWizard;
import com.privavik.eclipse.springframework.wizards.NewSpringSessionFactoryWizard;
import com.privavik.eclipse.springframework.wizards.NewSpringWizard;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesWizard;
import com.ibm.sse.model.xml.document.XMLModel;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IActionDelegate;
import org.springframework.ide.eclipse.beans.ui.model.BeanNode;
import org.springframework.ide.eclipse.beans.ui.model.ConstructorArgumentNode;
import org.springframework.ide.eclipse.beans.ui.model.PropertyNode;
import org.w3c.dom.Element;

public class EditBeanAction extends LicenseValidatingAction implements IActionDelegate {
	
	private BeanNode beanNode;
	private PropertyNode propertyNode;
	private ConstructorArgumentNode constructorNode;
	
	private Element xmlNode;
	private IJavaProject javaProject;
	private XMLModel model;
	
	/**
	 * Leaves the project, model and XML element null, so basicRun can only use nodes recorded by
	 * selectionChanged.
	 */
	public EditBeanAction() {
	}

	/**
	 * The element given here is used only when no bean or property node has been recorded from a
	 * selection, because basicRun checks those first.
	 */
	public EditBeanAction(IJavaProject javaProject, XMLModel model, Element node) {
		setText("Edit");
		this.javaProject = javaProject;
		this.model = model;
		this.xmlNode = node;
		setImageDescriptor(SpringImages.getImageDescriptor(SpringImages.EDIT_ACTION_ICON));
	}
	
	/**
	 * The order of checks decides the target when more than one is set. For example, a bean node
	 * whose class is org.apache.commons.dbcp.BasicDataSource gets the data source wizard, provided
	 * HibernateUtils does not report it as a local session factory.
	 */
	public void basicRun() {
		if (beanNode != null) {
			String className = beanNode.getClassName();
			NewSpringWizard wizard;
			if (HibernateUtils.isLocalSessionFactoryBean( className)) {
				wizard = new NewSpringSessionFactoryWizard(beanNode);
			} else if (isDatasourceBean( className)) {
				wizard = new NewSpringDatasourceWizard(beanNode);
			} else {
				wizard = new NewSpringBeanWizard(beanNode);
			}
			wizard.setEditor(true);
			WizardUtil.launchWizard(wizard);
		} else if (propertyNode != null) {
			// The property wizard is built from the property's configuration node and the node
			// itself, and it is opened in editor mode.
			SpringPropertiesWizard wizard = new SpringPropertiesWizard(
					propertyNode.getConfigNode(), "Edit Property", "Property Wizard",
					"Edit property", propertyNode, SpringPropertiesDialog.PROPERTY_TYPE);
			wizard.setEditor(true);
			WizardUtil.launchWizard(wizard);
		} else if (xmlNode != null) {
            // Only bean and property tag types open a wizard here; any other tag type finishes
            // with nothing shown.
            int nodeType = SpringTagUtils.getTagType(xmlNode);
            if (nodeType == SpringTagUtils.BEAN_TAG_TYPE) {
				String beanClass = xmlNode.getAttribute("class");
				NewSpringWizard wizard;
				if (HibernateUtils.isLocalSessionFactoryBean(beanClass)) {
					// On the XML path, the wizards receive the project, the model and the element
					// rather than a tree node.
					wizard = new NewSpringSessionFactoryWizard(javaProject, model, xmlNode);
				} else if (isDatasourceBean(beanClass)) {
					wizard = new NewSpringDatasourceWizard(javaProject, model, xmlNode);
				} else {
					wizard = new NewSpringBeanWizard(javaProject, model, xmlNode);
				}
				wizard.setEditor(true);
				WizardUtil.launchWizard(wizard);
            } else if (nodeType == SpringTagUtils.PROPERTY_TAG_TYPE) {
                SpringPropertiesWizard wizard = new SpringPropertiesWizard(
                        javaProject, model, "Edit Property", "Property Wizard",
                        "Edit property", xmlNode,
                        SpringPropertiesDialog.PROPERTY_TYPE);
                wizard.setEditor(true);
                WizardUtil.launchWizard(wizard);            	
            } 
		} else {
			// None of the three targets is set, so the user is told the view is not valid for this
			// action.
			ActionsUtil.showInvalidViewMessage();
		}
	}
	
	/**
	 * All three node fields are cleared before the first element is read, so a node from an
	 * earlier selection cannot take precedence in basicRun. Selections that are not structured
	 * leave the fields unchanged, and xmlNode is never touched here.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof StructuredSelection) {
			beanNode = null;
			propertyNode = null;
			constructorNode = null;
			Object element = ((StructuredSelection)selection).getFirstElement();
			if (element instanceof BeanNode)
				beanNode = (BeanNode)element;
			else if (element instanceof PropertyNode)
				propertyNode = (PropertyNode)element;
			else if (element instanceof ConstructorArgumentNode)
				constructorNode = (ConstructorArgumentNode)element;
		}
		
		super.selectionChanged(action, selection);
	}

	/**
	 * Uses an exact, case-sensitive match against three class names; a null name matches none of
	 * them and returns false.
	 */
	private boolean isDatasourceBean(String className) {
		if (!"org.apache.commons.dbcp.BasicDataSource".equals(className)
				&& !"org.springframework.jdbc.datasource.UserCredentialsDataSourceAdapter".equals(className)
				&& !"org.springframework.jndi.JndiObjectFactoryBean".equals(className))
			return false;
		return true;
	}
	

	
}
