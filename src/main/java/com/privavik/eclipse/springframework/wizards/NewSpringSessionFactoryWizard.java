/*
 * Wizard for a Hibernate SessionFactory bean in a Spring configuration. It reuses the base
 * wizard's finishing and only supplies a single page, which is always built from refElement. The
 * page's XML output becomes the bean element.
 */
package com.privavik.eclipse.springframework.wizards;

import com.ibm.sse.model.xml.document.XMLModel;

import org.eclipse.jdt.core.IJavaProject;
import org.springframework.ide.eclipse.beans.ui.model.BeanNode;
import org.springframework.ide.eclipse.beans.ui.model.ConfigNode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NewSpringSessionFactoryWizard extends NewSpringBeanWizard {

	private static final String WINDOW_TITLE = "Hibernate SessionFactory Wizard";
	
	private NewSpringSessionFactoryWizardPage wizardPage;
	
	public NewSpringSessionFactoryWizard(ConfigNode configElementNode) {
		super(configElementNode);
		setWindowTitle(WINDOW_TITLE);
	}
	
    public NewSpringSessionFactoryWizard(BeanNode beanElementNode) {
		super(beanElementNode);
		setWindowTitle(WINDOW_TITLE);
	}
    
    public NewSpringSessionFactoryWizard(IJavaProject javaProject, XMLModel model, Element refElement) {
		super(javaProject, model, refElement);
		setWindowTitle(WINDOW_TITLE);
    }

	public void addPages() {

		setupEditor();
		
		wizardPage = new NewSpringSessionFactoryWizardPage(getJavaProject(), refElement);
		addPage(wizardPage);
	}
	
	/**
	 * The page produces a single element, so it is wrapped in a one-element array to match toXML's
	 * return type.
	 */
	protected Element[] toXML(Document document) {
	    Element rc = wizardPage.toXML(document);
	    return new Element[] { rc } ;
	}
}
