package com.privavik.eclipse.core.ui.action;

import com.privavik.eclipse.core.vU;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IActionDelegate;

/**
 * Base of the actions reserved to licensed users. Whether run directly
 * (editor and outline menus) or as a delegate (plugin.xml contributions),
 * the action does its work in {@link #basicRun()} only when a valid license
 * is found; otherwise the user is told that no valid license exists.
 */
public abstract class LicenseValidatingAction extends Action implements IActionDelegate {

	/**
	 * The work of the action, run once the license is validated.
	 */
	public abstract void basicRun();

	public void run() {
		if (vU.A__111164asdfae2342fa(true)) {
			basicRun();
		}
	}

	public void run(IAction action) {
		run();
	}

	/**
	 * Subclasses remember the selection and set the enablement of this
	 * action, then call here to pass the enablement to the delegating action.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (action != null && action != this) {
			action.setEnabled(isEnabled());
		}
	}
}
