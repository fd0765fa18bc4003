/*
 * Wizard that creates or edits a Spring DataSource bean definition through one page. The page is
 * built fresh with the DBCP preset for a new bean, or from refElement when editing. On finish, a
 * new bean goes to the base class. In editor mode the page's existing datasource and
 * credentials-adapter elements are replaced, appended or removed in the XML model. Either way,
 * JDBC driver libraries are then installed into the project if the page asks for it.
 */
package com.privavik.eclipse.springframework.wizards;

import com.privavik.eclipse.hibernate.ui.DriverDetailsPage;
import com.privavik.eclipse.springframework.SpringImages;
import com.privavik.eclipse.springhibernate.wizard.NewSpringDatasourceWizardPage;
import com.ibm.sse.model.xml.document.XMLModel;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.springframework.ide.eclipse.beans.ui.model.BeanNode;
import org.springframework.ide.eclipse.beans.ui.model.ConfigNode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NewSpringDatasourceWizard extends NewSpringBeanWizard {

	private static final String WINDOW_TITLE = "DataSource Wizard";
	
	private NewSpringDatasourceWizardPage wizardPage;

	
	public NewSpringDatasourceWizard(ConfigNode configElementNode) {
		super(configElementNode);
		setWindowTitle(WINDOW_TITLE);
		
		setDefaultPageImageDescriptor(SpringImages
				.getImageDescriptor(SpringImages.DATASOURCE_WIZ_ICON));
	}
	
	public NewSpringDatasourceWizard(BeanNode beanNode) {
		super(beanNode);
		setWindowTitle(WINDOW_TITLE);
	}
	
    public NewSpringDatasourceWizard(IJavaProject javaProject, XMLModel model, Element refElement) {
		super(javaProject, model, refElement);
		setWindowTitle(WINDOW_TITLE);
		
		setDefaultPageImageDescriptor(SpringImages
				.getImageDescriptor(SpringImages.DATASOURCE_WIZ_ICON));
    }

	public void addPages() {
		
		setupEditor();
		
		// The editor flag is tested only after setupEditor has run, so the page matches the mode.
		if (!editor) {
			wizardPage = new NewSpringDatasourceWizardPage(
				getJavaProject(), NewSpringDatasourceWizardPage.DBCP);
		}
		else {
			wizardPage = new NewSpringDatasourceWizardPage(getJavaProject(), refElement);
		}
		addPage(wizardPage);
	}
	
	/**
	 * Both paths, in-place edit and base-class finish, fall through to the driver-copy step at the
	 * end.
	 */
	protected void finishPage(IProgressMonitor monitor) throws InterruptedException, CoreException {
		if (!editor) {
			super.finishPage(monitor);
		}
		else {
			//
			// Update the existing elements in place...
			//
			Element datasourceElement = wizardPage.getDSTarget();
			Element credentialsAdapterElement = wizardPage.getUCDSElement();

			// In-place editing needs either both existing elements or a multi-element page;
			// otherwise the base class finishes as for a new bean.
			if ((datasourceElement != null && credentialsAdapterElement != null) || wizardPage.isMultiElement()) {
				if (model == null)
					model = configFile.getXMLModel();
				
				// The DOM edits between here and endRecording are grouped as one recorded change
				// on the model.
				model.beginRecording(this);
				
				Document document = model.getDocument();
				// elements[0] is the datasource bean; an optional elements[1] is the credentials
				// adapter.
				Element[] elements = toXML(document);
				
				// New elements are placed under the parent of refElement, beside the bean being
				// edited.
				Node rootNode = refElement.getParentNode();
				
				if (datasourceElement != null)
					rootNode.replaceChild(elements[0], datasourceElement);
				else
					rootNode.appendChild(elements[0]);
				format(elements[0]);
				if (elements.length > 1) {
					if (credentialsAdapterElement != null)
						rootNode.replaceChild(elements[1], credentialsAdapterElement);
					else
						rootNode.appendChild(elements[1]);
					format(elements[1]);
				}
				else if (credentialsAdapterElement != null) {
					rootNode.removeChild(credentialsAdapterElement);
				}
				model.endRecording(this);
			}
			else
				super.finishPage(monitor);
		}
		
		if (wizardPage.copyJdbcDrivers()) {
			DriverDetailsPage.installJdbcDriverLibs(getJavaProject().getProject(), wizardPage.getProfile());
		}
	}
	
	protected Element[] toXML(Document document) {
	    return wizardPage.toXML(document);
	}
}
