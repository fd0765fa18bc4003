/*
 * Saves the editor text to the current file, and asks for a path through a save dialog when no
 * file name is set yet. doAction reads the text and picks or reuses the inherited filename.
 * CommonUtil.existFileInfo settles a clash with an existing file, FileWriter writes the text, and
 * the Save tool and menu items are then set from hasChanged. After a successful write,
 * CommonUtil.tempStr holds the saved text and the window title shows the file name.
 */
package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

import org.dom4j.Node;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;

public class SaveFileAction extends AbstractActionListener {

	@Override
	public void doAction(TextViewer sourceViewer, Shell shell, Node node) {
		isNew = false;
		String inputStr = sourceViewer.getTextWidget().getText();

		// A null or empty name means the text has not been written to a file yet, so the user
		// picks a path here; later calls take the else branch and overwrite that file without
		// asking.
		if (filename == null || filename.equals("")) {
			filename = Filename(shell, "SAVE", filename);
			// FileDialog.open returns null when the dialog is dismissed; the text stays marked
			// changed, and the method returns before the Save items are updated.
			if (filename == null) {
				hasChanged = true;
				return;
			}

			if (filename != null) {
				int choice = CommonUtil.existFileInfo(filename);
				// An existing file is kept; the new one gets a timestamp suffix
				if (choice == SWT.NO) {
					filename = SaveFileAsAction.keepBothName(filename);
				} else if (choice == SWT.CANCEL) {
					filename = "";
					return;
				}
				// The title keeps only the part after the last backslash, so C:\cfg\a.cli shows
				// a.cli; a name with no backslash gives index -1 + 1 = 0 and is shown whole.
				shell.setText(I18N.getMessageByKeyword("shellText") + " -- "
						+ filename.substring(filename.lastIndexOf("\\") + 1));
				CommonUtil.shelltext = shell.getText();

				File file = new File(filename);
				try (FileWriter fileWriter = new FileWriter(file)) {
					fileWriter.write(inputStr);
					fileWriter.close();
					hasChanged = false;
					CommonUtil.tempStr = inputStr;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					messageBox.setMessage(I18N.getMessageByKeyword("ioerror"));
					messageBox.setText(I18N.getMessageByKeyword("error"));
					messageBox.open();
					e.printStackTrace();
				}

			}
		} else {
			try {
				if (filename != null) {
					try (FileWriter fileWriter = new FileWriter(filename)) {
						fileWriter.write(inputStr);
						fileWriter.close();
					}
					hasChanged = false;
					CommonUtil.tempStr = inputStr;
				} else {
					hasChanged = true;
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				messageBox.setMessage(I18N.getMessageByKeyword("ioerror"));
				messageBox.setText(I18N.getMessageByKeyword("error"));
				messageBox.open();
				e.printStackTrace();
			}

		}

		// The Save tool and menu items mirror hasChanged, which only a successful write clears.
		if (hasChanged) {
			CreateContents.saveToolItem.setEnabled(true);
			CreateContents.savesMenuItem.setEnabled(true);
		} else {
			CreateContents.saveToolItem.setEnabled(false);
			CreateContents.savesMenuItem.setEnabled(false);
		}

		CommonUtil.getCurrentMenuToolsEnabledStatus();

	}

	public String Filename(Shell shell, String action, String filename) {
		// Any action other than "SAVE" opens an Open dialog with named filters instead; both
		// dialogs start in C:\ and return the chosen path, or null on cancel.
		if (action.equals("SAVE")) {
			FileDialog fileDialog = new FileDialog(shell, SWT.SAVE);
			fileDialog.setText(I18N.getMessageByKeyword("savefile"));
			fileDialog.setFilterPath("C:\\");
			String[] filterExt = { "*.cli", "*.txt", "*.doc", "*.*" };
			fileDialog.setFilterExtensions(filterExt);
			return fileDialog.open();
		} else {
			FileDialog fileDialog = new FileDialog(shell, SWT.OPEN);
			fileDialog.setFilterPath("C:\\");
			fileDialog.setFilterExtensions(new String[] { "*.cli", "*.txt",
					"*.doc", "*.*" });
			fileDialog
					.setFilterNames(new String[] { "Text Files(*.cli)",
							"Text Files(*.txt)", "Text Files(*.doc)",
							"Text Files(*.*)" });
			return fileDialog.open();
		}
	}

	@Override
	public void doAction(TextViewer sourceViewer, TabFolder tabFoler,
			String action, String actionName, Display display, StyledText text) {
		
	}

	@Override
	public void doAction(CompositeRuler compositeRuler,
			AnnotationRulerColumn annotationRulerColumn, StyledText inputText) {
		
	}

	@Override
	public void doAction(TextViewer sourceViewer, Shell shell, Node node,
			ShellEvent e) {
		
	}

	@Override
	public void doAction(CompositeRuler compositeRuler,
			TextViewer sourceViewer,
			AnnotationRulerColumn annotationRulerColumn, StyledText inputText) {
		
	}

}
