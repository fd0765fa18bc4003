/*
 * Provides a wizard that hosts a single SpringPropertiesDialog page to edit one property value,
 * reference, collection or map entry. Callers launch it and then read getData, which returns the
 * page's result only after Finish. Constructors record the edit target in inherited state: either
 * an XML element or a model node. addPages chooses which of these seeds the page. finishPage
 * writes XML through the superclass only in editor or standalone mode; otherwise the caller alone
 * consumes the result.
 */
package com.privavik.eclipse.springframework.wizards;

import com.ibm.sse.model.xml.document.XMLModel;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.springframework.ide.eclipse.beans.ui.model.ConfigNode;
import org.springframework.ide.eclipse.beans.ui.model.PropertyNode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Property editor wizard.</p>
 */
public class SpringPropertiesWizard extends NewSpringWizard {
	/** Properties dialog */
	private SpringPropertiesDialog wizardPage;
	/** Dialog title */
	private String title;
	/** Dialog message */
	private String message;
    /** Stack type to determine parent type */
    private int type;
	/** Finished status */
	private boolean finished;
    /** Standalone flag */
    private boolean standalone;
	
	/**
	 * When editData is an XML element it is also kept as refElement, so addPages prefers it as the
	 * page's seed.
	 */
	public SpringPropertiesWizard(ConfigNode configNode, String title,
			String windowTitle, String message, Object editData, int type) {
		super(configNode, windowTitle);
		this.title = title;
		this.message = message;
		this.editData = editData;
        this.type = type;
        this.refElement = (Element) ((editData instanceof Element) ? editData : null);
	}

    public SpringPropertiesWizard(IJavaProject javaProject, XMLModel model, String title,
            String windowTitle, String message, Object editData, int type) {
        super(javaProject, model, 
                (Element) ((editData instanceof Element) ? editData : null), windowTitle);
        this.title = title;
        this.message = message;
        this.editData = editData;
        this.type = type;
    }

    public SpringPropertiesWizard(IJavaProject javaProject, String title,
            String windowTitle, String message, Object editData, int type) {
        this(javaProject, null, title, windowTitle, message, editData, type);
    }

    public void addPages() {
        super.addPages();
        // Standalone mode starts empty; otherwise refElement, if set, is preferred over the raw
        // editData.
        Object tempEditData = standalone ? null : refElement != null ? refElement : editData;
        wizardPage = new SpringPropertiesDialog(getJavaProject(), title, message,
                tempEditData, type);
        addPage(wizardPage);
    }

    protected void finishPage(IProgressMonitor pMon) throws InterruptedException, CoreException {
        // In other modes nothing is written here, and the result is only returned through getData.
        if (editor || standalone) { 
            super.finishPage(pMon);
        }
    }

    public boolean performFinish() {
		// The flag is set before the superclass finish runs, so getData reports the page data
		// after any Finish.
		finished = true;
		return super.performFinish();
	}
	
	public boolean performCancel() {
		finished = false;
		return super.performCancel();
	}
	
	/**
	 * Returns edited properties.
	 * 
	 * @return edited properties, or <code>null</code> if the wizard was not finished
	 */
	public Object getData() {
		if (finished) return wizardPage.getData();
		return null;
    }
    
    /**
     * Requires editData to be a PropertyNode, and looks the element up by the parent bean's name
     * and the property name. If the element is not found, a warning asks the user to save and
     * retry, and null is returned.
     */
    protected Element getEditElement() {
        String beanId = ((PropertyNode)editData).getParent().getName();        
        String propertyName = ((PropertyNode)editData).getName();
        Element element = (Element) configFile.getPropertyNode(beanId, propertyName);
        if (element == null) {
            MessageDialog.openWarning(getShell(), "Warning", 
                    "Could not locate property in XML file.\nSave editor contents and re-invoke the wizard.");
        }
        return element;
    }
    
    /**
     * The page's single result is serialized into a one-element array.
     */
    protected Element[] toXML(Document document) {
        Element element = wizardPage.getData().toXML(document, null);
        return new Element[] { element };
    }
    
    /**
     * When set to <code>true</code>, the page starts without edit data and finishing
     * the wizard always finishes the page.
     * 
     * @param b standalone flag
     */
    public void setStandalone(boolean b) {
        standalone = b;
    }
}
