package com.privavik.eclipse.core.ui.wizard;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.internal.ui.util.ExceptionHandler;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Base of the MyEclipse wizards. On finish, the work of {@link #finishPage}
 * runs as one workspace operation in the wizard's container, forked if
 * {@link #canRunForked()} allows it.
 */
@SuppressWarnings("restriction")
public abstract class NewCoreWizard extends Wizard implements INewWizard {

	/**
	 * Nothing to initialize by default.
	 * 
	 * @see org.eclipse.ui.IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	/**
	 * Does the work of the wizard when it is finished.
	 * 
	 * @param monitor progress monitor
	 */
	protected abstract void finishPage(IProgressMonitor monitor) throws InterruptedException, CoreException;

	/**
	 * @return true if {@link #finishPage} may run outside the UI thread; false by default
	 */
	protected boolean canRunForked() {
		return false;
	}

	public boolean performFinish() {
		WorkspaceModifyOperation operation = new WorkspaceModifyOperation() {
			protected void execute(IProgressMonitor monitor) throws CoreException, InterruptedException {
				finishPage(monitor);
			}
		};
		try {
			getContainer().run(canRunForked(), true, operation);
		} catch (InvocationTargetException e) {
			ExceptionHandler.handle(e, getShell(), getWindowTitle(), "Unable to complete the wizard.");
			return false;
		} catch (InterruptedException e) {
			return false;
		}
		return true;
	}
}
