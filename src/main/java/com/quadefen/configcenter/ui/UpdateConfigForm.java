/*
 * Modal dialog that imports a chosen XML configuration. The user browses for a file, and OK checks
 * that its name contains "xml". importConfigXml then copies the file to ./resource/DiskConfig.xml
 * and reloads the settings through LoadConfigXml. It copies each referenced file from a firmware
 * folder beside the source into ./firmware/tool/ when that file is absent. Widgets are static
 * fields shared by the listeners, and OK and exit stay disabled while an import runs.
 */
package com.quadefen.configcenter.ui;

import com.quadefen.configcenter.util.I18N;
import com.quadefen.configcenter.util.ImportConfigXml;
import com.quadefen.configcenter.util.LoadConfigXml;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class UpdateConfigForm extends Dialog {

	protected Object result;
	protected Shell shell;
	public static Display display = null;
	public static Text comfigXmlTxt;
	public static Button browsBtn;
	public static Button okBtn;
	public static Button exitBtn;

	/**
	 * Create the dialog
	 * 
	 * @param parent
	 * @param style
	 */
	public UpdateConfigForm(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Create the dialog
	 * 
	 * @param parent
	 */
	public UpdateConfigForm(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Open the dialog
	 * 
	 * @return the result
	 */
	public Object open() {
		createContents();
		// The dialog opens at a fixed screen position rather than centered on its parent.
		shell.setLocation(450, 400);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

		shell.setSize(365, 120);
		shell.setText(I18N.getMessageByKeyword("shellText"));
		comfigXmlTxt = new Text(shell, SWT.READ_ONLY | SWT.BORDER);
		comfigXmlTxt.setBounds(23, 10, 222, 25);
		browsBtn = new Button(shell, SWT.NONE);
		browsBtn.setText("...");
		browsBtn.setBounds(262, 8, 48, 22);
		browsBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(shell, SWT.OPEN);
				fileDialog
						.setText(I18N.getMessageByKeyword("nopenfile"));
				fileDialog.setFilterPath("C:\\");
				String[] filterExt = { "*.*" };
				fileDialog.setFilterExtensions(filterExt);
				String pathfile = fileDialog.open();
				// A cancelled dialog returns null, which leaves any previously chosen path
				// unchanged.
				if (pathfile != null) {
					comfigXmlTxt.setText(pathfile);
				} else {
					if (comfigXmlTxt.getText().equals("")) {
						comfigXmlTxt.setText("");
					}
				}
			}
		});
		okBtn = new Button(shell, SWT.NONE);
		okBtn.setText(I18N.getMessageByKeyword("aboutButton"));
		okBtn.setBounds(76, 54, 73, 25);
		okBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Both buttons are disabled before checking, and each outcome below re-enables
				// them.
				okBtn.setEnabled(false);
				exitBtn.setEnabled(false);
				if (comfigXmlTxt.getText().trim().equals("")) {
					MessageBox box = new MessageBox(shell,
							SWT.YES | SWT.ICON_WARNING);
					box.setText(I18N.getMessageByKeyword("alert"));
					box.setMessage(I18N
							.getMessageByKeyword("selectConfigWarnning"));
					box.open();
					okBtn.setEnabled(true);
					exitBtn.setEnabled(true);
					return;
				} else {
					String path = comfigXmlTxt.getText().trim();
					// the path may use either separator
					int index = Math.max(path.lastIndexOf("/"), path.lastIndexOf("\\"));
					String fileName = path.substring(index + 1);
					// This is a substring test on the lower-cased name, so "A.XML" passes, as does
					// any name containing "xml".
					if (!(fileName.toLowerCase().contains("xml"))) {
						MessageBox box = new MessageBox(shell,
								SWT.YES | SWT.ICON_WARNING);
						box.setText(I18N.getMessageByKeyword("alert"));
						box.setMessage(I18N
								.getMessageByKeyword("configfiletypeerror"));
						box.open();
						okBtn.setEnabled(true);
						exitBtn.setEnabled(true);
						return;
					} else {
						importConfigXml(comfigXmlTxt.getText().trim());
					}
				}
			}
		});

		exitBtn = new Button(shell, SWT.NONE);
		exitBtn.setText(I18N.getMessageByKeyword("exiteMenuItem"));
		exitBtn.setBounds(182, 54, 73, 25);
		exitBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
	}

	/**
	 * An empty override turns off the SWT Dialog check that rejects subclasses outside the SWT
	 * packages.
	 */
	protected void checkSubclass() {
	}

	/**
	 * Canonical paths resolve ".." and links before comparison. The base plus a separator must
	 * prefix the target, so the base itself and a sibling such as "./firmware/toolX" are rejected.
	 * An IOException also yields false.
	 */
	private static boolean isInsideFolder(String base, File target) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void importConfigXml(String path) {
		String toPath = "./resource/DiskConfig.xml";
		String toolPath = "./firmware/tool/";
		// The main file is copied first; if that fails, only the failure message is shown and no
		// firmware files are copied.
		boolean isok = ImportConfigXml.saveFileToFile(path, toPath);
		if (isok) {
			Hashtable talbe = LoadConfigXml.GetConfigSetting();
			// the path may use either separator
			int index = Math.max(path.lastIndexOf("/"), path.lastIndexOf("\\"));
			// The folder of the chosen file plus "/firmware/"; for example "D:\cfg\a.xml" gives
			// "D:\cfg/firmware/".
			String fromPath = path.substring(0, index) + "/firmware/";
			Iterator it = talbe.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				String value = talbe.get(key).toString();
				String realFromPath = fromPath + value;
				String realToPath = toolPath + value;
				File file = new File(realToPath);
				// Entries whose target path resolves outside the tool folder are skipped, for
				// example a value of "../x".
				if (!isInsideFolder(toolPath, file)) {
					continue;
				}
				// Existing targets are kept as they are, not overwritten.
				if (file.exists()) {
					continue;
				} else {
					ImportConfigXml.saveFileToFile(realFromPath, realToPath);
				}
			}
			// The success message appears once the main copy succeeded, whatever happened to the
			// individual firmware copies.
			MessageBox box = new MessageBox(shell, SWT.YES | SWT.ICON_WARNING);
			box.setText(I18N.getMessageByKeyword("messagetop"));
			box.setMessage(I18N.getMessageByKeyword("updateConfigfilesuc"));
			box.open();
			okBtn.setEnabled(true);
			exitBtn.setEnabled(true);
		} else {
			MessageBox box = new MessageBox(shell, SWT.YES | SWT.ICON_WARNING);
			box.setText(I18N.getMessageByKeyword("alert"));
			box.setMessage(I18N.getMessageByKeyword("updateConfigfilefail"));
			box.open();
			okBtn.setEnabled(true);
			exitBtn.setEnabled(true);
		}
		return;
	}

}
