/*
 * Base for title-area dialogs that edit one element of a ListDialogField. invokeDialog passes the
 * selected element, or null when adding, to setEditData, opens the dialog and, on OK, adds or
 * replaces the element with getData(). Each field change runs validate(), and the resulting status
 * drives both the message line and whether OK is enabled. The last message set through
 * setMessage(String) is kept as the default shown whenever the status is neither a warning nor an
 * error.
 */
package com.privavik.eclipse.springframework.wizards;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public abstract class SpringCommonDialog extends TitleAreaDialog implements
		IDialogFieldListener {
	/**
	 * Element being edited, or null when the dialog adds a new one.
	 */
	protected Object editData;

	public SpringCommonDialog(Shell parentShell) {
		super(parentShell);
	}

	public void setEditData(Object editData) {
		this.editData = editData;
	}

	/**
	 * Only the one-argument setMessage updates this; status messages use the two-argument form, so
	 * the default survives them.
	 */
	private String defMessage;

	public void setMessage(String newMessage) {
		super.setMessage(newMessage);
		defMessage = newMessage;
	}

	private void setComplete(boolean complete) {
		// The OK button exists only after the button bar is built, so status updates made earlier
		// change only the message.
		Button button = getButton(IDialogConstants.OK_ID);
		if (button != null) {
			button.setEnabled(complete);
		}
	}

	protected void updateStatus(IStatus status) {
		switch (status.getSeverity()) {
		case IStatus.WARNING:
			setMessage(status.getMessage(), IMessageProvider.WARNING);
			break;
		case IStatus.ERROR:
			setMessage(status.getMessage(), IMessageProvider.ERROR);
			break;
		default:
			setMessage(defMessage, IMessageProvider.NONE);
			break;
		}
		// Warnings still allow OK; only an error disables it.
		setComplete(status.getSeverity() != IStatus.ERROR);
	}

	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Validation is re-run once OK exists, because checks made while the dialog area was built
		// could not reach the button.
		setComplete(validate().isOK());
		setMessage(defMessage, IMessageProvider.NONE);
	}

	/**
	 * Subclasses override this to check their fields; the base accepts everything.
	 */
	protected IStatus validate() {
		return NewCoreWizardPage.OK_STATUS;
	}

	abstract protected Object getData();

	public void dialogFieldChanged(DialogField field) {
		updateStatus(validate());
	}

	public static void invokeDialog(SpringCommonDialog dialog,
			ListDialogField field, boolean edit) {
		Object selectedElement = null;
		if (edit) {
			selectedElement = NewSpringWizardPage.getSelectedElement(field);
			// Editing with nothing selected opens no dialog and changes nothing.
			if (selectedElement == null)
				return;
		}
		dialog.setEditData(selectedElement);
		// Cancelling leaves the list unchanged.
		if (dialog.open() == Window.OK) {
			if (!edit) {
				field.addElement(dialog.getData());
			} else {
				field.replaceElement(selectedElement, dialog.getData());
			}
		}
	}
}
