/*
 * Shows a given text in a resizable, maximizable dialog with a monospaced, scrollable, read-only
 * text box and a single Close button.
 */
package com.privavik.eclipse.core.ui.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Resizable dialog showing a read-only text, e.g. a README file.
 */
public class SimpleTextViewerDialog extends Dialog {

	private final String text;
	private final String title;

	public SimpleTextViewerDialog(Shell parentShell, String text, String title) {
		super(parentShell);
		this.text = text;
		this.title = title;
		// RESIZE and MAX are added to the default shell style so the user can enlarge the view of
		// long text.
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		Text textControl = new Text(composite, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		textControl.setFont(JFaceResources.getTextFont());
		textControl.setText(text);
		GridData gd = new GridData(GridData.FILL_BOTH);
		// Hints of 90 characters by 25 lines set the initial size, and FILL_BOTH lets the text
		// grow with the dialog.
		gd.widthHint = convertWidthInCharsToPixels(90);
		gd.heightHint = convertHeightInCharsToPixels(25);
		textControl.setLayoutData(gd);
		return composite;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Close is given OK_ID, so closing with it makes open return the OK code.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
	}
}
