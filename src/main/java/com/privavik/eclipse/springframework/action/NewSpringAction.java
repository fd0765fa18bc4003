/*
 * Base for actions that create Spring configuration entries. A target comes either from a
 * ConfigNode picked in a tree selection or from a project and XML model passed to the constructor.
 * selectionChanged runs selectConfigNode before the superclass handler, enabling the action only
 * when the first selected element is a ConfigNode. Subclasses implement basicRun to choose between
 * the two sources.
 */
package com.privavik.eclipse.springframework.action;

import com.privavik.eclipse.core.ui.action.LicenseValidatingAction;
import com.ibm.sse.model.xml.document.XMLModel;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IActionDelegate;
import org.springframework.ide.eclipse.beans.ui.model.ConfigNode;

abstract public class NewSpringAction extends LicenseValidatingAction implements IActionDelegate {

	/**
	 * Set only when a ConfigNode is selected; a later selection of anything else disables the
	 * action but leaves the old value in place.
	 */
	protected ConfigNode configNode;
	protected IJavaProject javaProject;
	protected XMLModel model;
	
	public NewSpringAction() {
	}

	public NewSpringAction(IJavaProject javaProject, XMLModel model) {
		this.javaProject = javaProject;
		this.model = model;
	}
	
	abstract public void basicRun();
	
	public void selectionChanged( IAction action, ISelection selection) {
		selectConfigNode( selection);
		
		super.selectionChanged(action, selection);
	}
	
	/**
	 * Subclasses may override this step. Selections that are not structured change neither the
	 * enabled state nor configNode.
	 */
	protected void selectConfigNode( ISelection selection) {
		if( selection instanceof StructuredSelection) {
		    Object object = ((StructuredSelection) selection).getFirstElement();
		    if( object instanceof ConfigNode) {
		        setEnabled( true);
		        configNode = (ConfigNode) object;
		    } else {
		        setEnabled( false);
		    }
		}
	}

}
