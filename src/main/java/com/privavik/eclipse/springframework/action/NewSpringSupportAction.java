/*
 * Object action on a selected project. selectionChanged adapts the first selected element to an
 * open IProject, keeps its Java project and enables the action only in that case. run opens the
 * Add Spring Capabilities wizard for that Java project. The field carries the choice from
 * selection to run, so run does nothing when the last selection had no open project.
 */
package com.privavik.eclipse.springframework.action;

import com.privavik.eclipse.core.ui.wizard.WizardUtil;
import com.privavik.eclipse.springframework.wizards.NewSpringSupportCreationWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * "Add Spring Capabilities..." on a Java project: opens the wizard that adds
 * the Spring nature, libraries and bean config to the project.
 */
public class NewSpringSupportAction implements IObjectActionDelegate {

	private IJavaProject javaProject;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	public void run(IAction action) {
		if (javaProject != null)
			WizardUtil.launchWizard(new NewSpringSupportCreationWizard(javaProject));
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Cleared first so that a selection which does not adapt to an open project disables the
		// action instead of keeping the previous project.
		javaProject = null;
		if (selection instanceof StructuredSelection) {
			IProject project = Adapters.adapt(((StructuredSelection) selection).getFirstElement(), IProject.class);
			if (project != null && project.isOpen()) {
				javaProject = JavaCore.create(project);
			}
		}
		action.setEnabled(javaProject != null);
	}
}
