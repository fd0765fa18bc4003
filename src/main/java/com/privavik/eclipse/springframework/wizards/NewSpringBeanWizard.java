/*
 * Creates or edits a Spring bean definition through two pages: a basic page that builds the bean
 * element and an advanced page that adds lookup and replaced methods to it. A bean class given
 * before the pages exist is held in a field and applied in addPages.
 */
package com.privavik.eclipse.springframework.wizards;

import com.ibm.sse.model.xml.document.XMLModel;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.dialogs.MessageDialog;
import org.springframework.ide.eclipse.beans.ui.model.BeanNode;
import org.springframework.ide.eclipse.beans.ui.model.ConfigNode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NewSpringBeanWizard extends NewSpringWizard {
    private static final String WINDOW_TITLE = "Bean Wizard";
    private NewSpringBeanWizardPage wizardPage;
    private NewSpringBeanAdvancedWizardPage advancedWizardPage;
    private BeanNode beanNode;
    private IType type;
    
    public NewSpringBeanWizard(ConfigNode configNode) {
        super(configNode, WINDOW_TITLE);
    }
    
    public NewSpringBeanWizard(BeanNode beanNode) {
        this(beanNode.getConfigNode());
        this.beanNode = beanNode;
    }
    
    public NewSpringBeanWizard(IJavaProject javaProject, XMLModel model, Element ref) {
        super(javaProject, model, ref, WINDOW_TITLE);
    }

    public void addPages() {
        super.addPages();

        wizardPage = new NewSpringBeanWizardPage(getJavaProject(), refElement);
        addPage(wizardPage);
        // The advanced page gets the basic page so its dialogs can read the chosen bean class.
        advancedWizardPage = new NewSpringBeanAdvancedWizardPage(getJavaProject(), refElement, wizardPage);
        addPage(advancedWizardPage);

        // Applies a class passed to setBeanClass before the pages were created.
        if (type != null)
            setType(type);
    }
    
    protected Element[] toXML(Document document) {
        // The basic page creates the single bean element; the advanced page then appends its
        // children to it.
        Element element = wizardPage.toXML(document);
        advancedWizardPage.toXML(document, element);
        return new Element[] {element};
    }
    
    protected Element getEditElement() {
        // Looks the bean up by name in the config file; if it is absent a warning is shown and
        // null is returned.
        String beanId = beanNode.getName();
        Element element = (Element)configFile.getBeanXMLNode(beanId);
        if (element == null)
            MessageDialog.openWarning(getShell(), "Warning", "Could not locate bean in XML file.\nSave editor contents and re-invoke the wizard.");
        return element;
    }
    
    public void setBeanClass(IType type) {
        this.type = type;
        // Before addPages runs there are no pages to update, so only the field is kept.
        if (wizardPage != null) {
            setType(type);
        }
    }
    
    private void setType(IType type) {
        wizardPage.setBeanClass(type);
        advancedWizardPage.setBeanClass(type);
    }
}
