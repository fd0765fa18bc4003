/*
 * Modal About dialog that shows an image, the system name, the configured version, company
 * information and a close button. open builds the widgets, centres the shell and focuses the
 * button, then runs its own event loop until the shell is disposed, so the call blocks the caller.
 * Labels come from I18N keys and the shown values from CommonUtil properties. A key listener on
 * the close button replaces the short version with a longer string built from three properties.
 */
package com.quadefen.configcenter.ui;

import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * about
 * 
 */

public class AboutWindow extends Dialog {
	/**
	 * Never assigned in this class, so open returns null.
	 */
	protected Object result;
	protected Shell shell;
	/**
	 * 99 is the character code of lowercase 'c', which SWT reports as keyCode when the C key is
	 * pressed.
	 */
	final int KEY_C=99;
	Text version;
	Button button;
	int flag=1;
	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 */
	public AboutWindow(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 */
	public AboutWindow(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open() {
		createContents();
		CommonUtil.center(shell.getDisplay(), shell);
		shell.open();
		shell.layout();
		// The button needs focus because only its key listener watches for the version shortcut.
		button.setFocus();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while this dialog is
		// open.
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		shell.setFont(SWTResourceManager.getFont("Sans", 6, SWT.NORMAL));
		shell.setLayout(new GridLayout());
		shell.setSize(366, 223);
		shell.setText(I18N.getMessageByKeyword("about"));

		CLabel label = new CLabel(shell, SWT.CENTER);
		GridData gd_label = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gd_label.heightHint = 80;
		gd_label.widthHint = 308;
		label.setLayoutData(gd_label);
		label.setImage(SWTResourceManager.getImage(AboutWindow.class,
				"/icons/about.jpg"));

		Label systemName = new Label(shell, SWT.NONE);
		systemName.setFont(SWTResourceManager.getFont("Sans", 8, SWT.NORMAL));
		systemName.setText(I18N.getMessageByKeyword("shellText"));
		
		
		/**
		 * Shows the version; Ctrl+Shift+C on the button shows the full version string.
		 */
		version = new Text(shell, SWT.READ_ONLY | SWT.WRAP);
		version.setBackground(SWTResourceManager.getColor(229, 229, 229));
		version.setFont(SWTResourceManager.getFont("Sans", 8, SWT.NORMAL));
		version.setLayoutData(new GridData(308,SWT.DEFAULT));
		version.setText(CommonUtil
				.getPropertyValue("version"));
		
		
		

		Label label_1 = new Label(shell, SWT.NONE);
		label_1.setFont(SWTResourceManager.getFont("Sans", 8, SWT.NORMAL));
		label_1.setText(CommonUtil
				.getPropertyValue("companyInfo"));

		button = new Button(shell, SWT.NONE);
		button.setFont(SWTResourceManager.getFont("Sans", 8, SWT.NORMAL));
		GridData gd_button = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gd_button.widthHint = 80;
		button.setLayoutData(gd_button);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				shell.close();
			}
		});
		button.addKeyListener(new KeyAdapter() {
			public   void   keyPressed(KeyEvent   event){   
				// stateMask must equal Ctrl+Shift exactly, so also holding Alt or any other
				// modifier fails the test.
				if(event.stateMask== (SWT.CTRL | SWT.SHIFT) && event.keyCode == KEY_C){
					// With properties version=2, version1=5 and submitDate=7, the text becomes
					// 2.5.7.
					String fullVersion=CommonUtil
					.getPropertyValue("version")+"."+CommonUtil
					.getPropertyValue("version1")+"."+CommonUtil
					.getPropertyValue("submitDate");
					version.setText(fullVersion);
				}
				
			}   
		});
		button.setText(I18N.getMessageByKeyword("aboutButton"));
	}
}
