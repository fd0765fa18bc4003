/*
 * Base wizard that turns the elements a subclass builds into edits of a Spring beans XML document,
 * either appending new elements or replacing one existing element. It gets the XML model either
 * directly from its second constructor or by reopening the config file of a ConfigNode. addPages
 * calls setupEditor, which in edit mode without a model looks up the element to replace through
 * getEditElement. finishPage then groups all DOM changes between beginRecording and endRecording
 * on the model and formats each inserted node.
 */
package com.privavik.eclipse.springframework.wizards;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.springhibernate.configuration.SpringBeansConfigFile;
import com.ibm.sse.model.format.IStructuredFormatProcessor;
import com.ibm.sse.model.xml.document.XMLModel;
import com.ibm.sse.model.xml.format.FormatProcessorXML;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.springframework.ide.eclipse.beans.ui.model.ConfigNode;
import org.springframework.ide.eclipse.core.SpringCore;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class NewSpringWizard extends NewCoreWizard {

  protected ConfigNode configNode;
  protected IJavaProject javaProject;
  protected Element refElement;
  /**
   * Set through setEditor, which must happen before addPages because setupEditor reads it there;
   * false means add mode.
   */
  protected boolean editor;
  protected SpringBeansConfigFile configFile;
  protected Object editData;
  protected XMLModel model;

  public NewSpringWizard(ConfigNode configNode, String windowTitle) {
    super();
    this.configNode = configNode;
    setWindowTitle(windowTitle);
  }
  
  public NewSpringWizard(IJavaProject javaProject, XMLModel model, Element ref, String windowTitle) {
    super();
    this.javaProject = javaProject;
    this.model = model;
    this.refElement = ref;
    setWindowTitle(windowTitle);
  }

  public void setEditor(boolean editor) {
    this.editor = editor;
  }

  public void addPages() {
    super.addPages();
    setupEditor();
  }

  protected void setupEditor() {
    // Skipped when a model was passed in; then the refElement given to the constructor already
    // names the element to replace.
    if (editor && model == null) {
      /*
       * An existing element is being edited. Reopen the config file for
       * writing and find element to modify.
       */
      IFile cFile = this.configNode.getConfigFile();
      // Only this branch sets the configFile field, which the edit branch of finishPage later uses
      // to get the model.
      this.configFile = new SpringBeansConfigFile(cFile, true);
      refElement = getEditElement();
    }
  }

  protected void finishPage(IProgressMonitor pMon) throws InterruptedException,
      CoreException {
    if (!editor) {
      // Add new elements
      if (this.model == null) {
        // A local instance; the configFile field stays unset in add mode.
        SpringBeansConfigFile configFile = new SpringBeansConfigFile(
            this.configNode.getConfigFile(), true);
        model = configFile.getXMLModel();
      }
      model.beginRecording(this);
      Document document = model.getDocument();
      Element[] elements = toXML(document);

      // Find the insertion point
      Element parentElement = refElement != null ? refElement
          : getDocumentRoot(document);
      for (int i = 0; i < elements.length; i++) {
        parentElement.appendChild(elements[i]);
        format(elements[i]);
      }

      // Complete recording
      model.endRecording(this);
    } else if (refElement != null) {
      // Replace the edited element
      if (model == null) {
        model = this.configFile.getXMLModel();
      }
      model.beginRecording(this);
      Document document = model.getDocument();
      // Edit mode uses only the first element that toXML returns; it takes the old element's place
      // under the same parent.
      Element newElement = toXML(document)[0];
      refElement.getParentNode().replaceChild(newElement, refElement);
      format(newElement);
      model.endRecording(this);
    }
  }

  /**
   * Creates and attaches a beans root when the document has none yet, so an empty config file can
   * still receive elements.
   */
  private Element getDocumentRoot(Document document) {
    Element documentElement = document.getDocumentElement();
    if (documentElement == null) {
      documentElement = document.createElement("beans");
      document.appendChild(documentElement);
    }
    return documentElement;
  }
  
  protected void format(Element element) {
    try {
      IStructuredFormatProcessor formatProcessor = new FormatProcessorXML();
      formatProcessor.formatNode(element);
    } catch (Exception e) {
      SpringCore.log(e.getMessage(), e);
    }
  }

  /**
   * Returns null here; subclasses override it to build their elements from the given document,
   * since DOM refuses to append nodes created by another document.
   */
  protected Element[] toXML(Document document) {
    return null;
  }

  /**
   * Returns null here; in edit mode its result becomes refElement.
   */
  protected Element getEditElement() {
    return null;
  }

  protected IJavaProject getJavaProject() {
    // Derived lazily from the ConfigNode's project, so a wizard built with the ConfigNode
    // constructor needs configNode set before this is called.
    if (javaProject == null) {
      javaProject = JavaCore.create(configNode.getProjectNode().getProject()
          .getProject());
    }
    return javaProject;
  }

}
