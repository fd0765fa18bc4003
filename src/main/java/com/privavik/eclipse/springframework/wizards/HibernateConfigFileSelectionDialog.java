/*
 * Limits a Hibernate location picker so its OK button accepts only a selected file that passes
 * Hibernate configuration validation.
 */
package com.privavik.eclipse.springframework.wizards;

import com.privavik.eclipse.hibernate.ui.HibernateLocationSelectionDialog;
import com.privavik.eclipse.hibernate.util.HibernateUtils;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.widgets.Shell;

final class HibernateConfigFileSelectionDialog extends HibernateLocationSelectionDialog {
	HibernateConfigFileSelectionDialog(Shell parent, boolean allowMultiple) {
		super(parent, allowMultiple);
	}
	
	// Only a valid Hibernate configuration file closes the dialog
	protected void okPressed() {
		Object first = getFirstResult();
		// An empty or non-file selection does nothing here, so the dialog stays open; with
		// multiple selection only the first result is validated.
		if (first instanceof IFile) {
			if (HibernateUtils.validateConfigFile(getShell(), (IFile)first, false))
				super.okPressed();
		}
	}
}
