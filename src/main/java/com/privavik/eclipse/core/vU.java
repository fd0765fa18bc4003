package com.privavik.eclipse.core;

import com.privavik.eclipse.core.ui.util.SWTUtil;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * License validation.
 */
public final class vU {

	private static final String TITLE = "License Required";

	private static final String MESSAGE = "No valid license was found.\n\n"
			+ "This feature is available only with a valid license.";

	/**
	 * Checks the license. No license is valid.
	 * 
	 * @param showDialog whether to tell the user when the license is not valid
	 * @return true if a valid license is found; always false
	 */
	public static boolean A__111164asdfae2342fa(boolean showDialog) {
		if (showDialog) {
			SWTUtil.invokeOnDisplayThread(new Runnable() {
				public void run() {
					MessageDialog.openError(SWTUtil.getStandardDisplay().getActiveShell(), TITLE, MESSAGE);
				}
			});
		}
		return false;
	}

	private vU() {
	}
}
