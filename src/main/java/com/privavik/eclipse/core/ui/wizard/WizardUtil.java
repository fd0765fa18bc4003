package com.privavik.eclipse.core.ui.wizard;

import com.privavik.eclipse.core.ui.util.SWTUtil;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;

/**
 * Opens wizards in a modal wizard dialog.
 */
public final class WizardUtil {

	/**
	 * Opens the wizard and returns when its dialog is closed. A workbench
	 * wizard is first initialized with the workbench's current selection.
	 * 
	 * @param wizard the wizard to open
	 * @return the dialog's return code ({@link org.eclipse.jface.window.Window#OK} when finished)
	 */
	public static int launchWizard(IWizard wizard) {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (wizard instanceof IWorkbenchWizard) {
			ISelection selection = window != null ? window.getSelectionService().getSelection() : null;
			((IWorkbenchWizard) wizard).init(workbench, selection instanceof IStructuredSelection
					? (IStructuredSelection) selection : StructuredSelection.EMPTY);
		}
		Shell shell = SWTUtil.getStandardDisplay().getActiveShell();
		if (shell == null && window != null) {
			shell = window.getShell();
		}
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.create();
		return dialog.open();
	}

	private WizardUtil() {
	}
}
