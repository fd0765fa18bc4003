/*
 * Loads a text file from disk into the editor, first offering to save unsaved work. doAction
 * blocks while an editor script is executing. Otherwise it calls OpenDialog, which prompts to
 * save, gets a path from the injected SaveFileAsAction, reads the file line by line, updates the
 * inherited filename and the window title, and returns the text, or null if nothing was loaded. On
 * success doAction collapses repeated spaces, puts the text in the widget, enables items that suit
 * the loaded text, and resets undo history and breakpoints. The extra doAction overloads do
 * nothing.
 */
package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;
import com.quadefen.configcenter.util.KeyWordManage;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.dom4j.Node;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;

public class OpenFileAction extends AbstractActionListener {

	private AbstractActionListener saveFileAction;

	/**
	 * Supplies the path chooser through Filename; it must be injected before OpenDialog runs.
	 */
	private SaveFileAsAction saveFileAsAction;

	private AbstractActionListener saveTemplateAction;

	/**
	 * Returns the file contents with line breaks normalised to CRLF, or null when the user
	 * cancels, the save fails to clear hasChanged, no path is returned, or reading fails.
	 */
	public String OpenDialog(final Shell shell, TextViewer sourceViewer,
			boolean isClosing) {
		// Exist files that do not save, you need to first save the file
		if (hasChanged) {
			MessageBox messageBox = new MessageBox(shell, SWT.YES | SWT.NO
					| SWT.CANCEL | SWT.ICON_QUESTION);
			messageBox.setText(I18N.getMessageByKeyword("warn"));
			messageBox.setMessage(I18N.getMessageByKeyword("isSave"));
			int rc = messageBox.open();
			switch (rc) {
			case SWT.YES:
				if (isTemplate) {
					saveTemplateAction.doAction(sourceViewer, shell, null);
				} else {
					saveFileAction.doAction(sourceViewer, shell, null);
				}
				if (hasChanged) {
					return null;
				}
				break;
			case SWT.NO:
				// On No, the title drops the old file name, but hasChanged stays set until a file
				// is read.
				shell.setText(I18N.getMessageByKeyword("shellText"));
				break;
			case SWT.CANCEL:
				return null;
			}
		}
		// A null path skips reading and marks the document as new.
		String file = saveFileAsAction.Filename(shell, "OPEN", filename);
		if (file != null) {
			isNew = false;
			// Try-with-resources closes both readers even when reading throws.
			try (FileReader fr = new FileReader(file); BufferedReader bf = new BufferedReader(fr)) {
				String temp = "";
				StringBuffer sbf = new StringBuffer();
				while ((temp = bf.readLine()) != null) {
					// readLine strips any kind of line ending, so each line gets CRLF back. For
					// example, lines a and b become a CRLF b CRLF, and the trailing two characters
					// are cut on return, giving a CRLF b. An empty file returns an empty string.
					sbf.append(temp + "\r\n");
				}
				hasChanged = false;
				isTemplate = false;
				filename = file;
				// The title shows only the part after the last backslash. For example,
				// C:\cfg\a.txt becomes a.txt; a path with no backslash gives lastIndexOf -1, so
				// the whole path is shown.
				shell.setText(I18N.getMessageByKeyword("shellText") + " -- "
						+ filename.substring(filename.lastIndexOf("\\") + 1));
				CommonUtil.shelltext = shell.getText();
				return sbf.length() > 0 ? sbf.substring(0, sbf.length() - 2) : "";
			} catch (FileNotFoundException e) {
				MessageBox messageBox = new MessageBox(shell,
						SWT.OK | SWT.ICON_ERROR);
				messageBox.setMessage(I18N
						.getMessageByKeyword("openFileErrorInfo"));
				messageBox.setText(I18N.getMessageByKeyword("error"));
				messageBox.open();
				e.printStackTrace();
			} catch (IOException e) {
				MessageBox messageBox = new MessageBox(shell,
						SWT.OK | SWT.ICON_ERROR);
				messageBox.setMessage(I18N
						.getMessageByKeyword("openFileErrorInfo"));
				messageBox.setText(I18N.getMessageByKeyword("error"));
				messageBox.open();
				e.printStackTrace();
			}
		} else {
			isNew = true;
		}

		return null;
	}

	public void setSaveFileAction(AbstractActionListener saveFileAction) {
		this.saveFileAction = saveFileAction;
	}

	public void setSaveFileAsAction(SaveFileAsAction saveFileAsAction) {
		this.saveFileAsAction = saveFileAsAction;
	}

	@Override
	public void doAction(TextViewer sourceViewer, Shell shell, Node tabNode) {
		// While an editor script is executing, opening is refused with an error box.
		if (CommonUtil.isExecuting && CommonUtil.isRunEditorScript) {
			MessageBox mb = new MessageBox(shell, SWT.YES | SWT.ICON_ERROR);
			mb.setText(I18N.getMessageByKeyword("error"));
			mb.setMessage(I18N.getMessageByKeyword("noOperate"));
			mb.open();
		} else {
			StyledText inputText = sourceViewer.getTextWidget();
			String openStr = OpenDialog(shell, sourceViewer, isClosing);
			if (openStr != null) {
				// collapse runs of spaces into a single space
				while (openStr.contains("  ")) {
					openStr = openStr.replaceAll("  ", " ");
				}
				inputText.setText(openStr);
				isTemplate = false;
				CommonUtil.isCopyButton = false;
				// tempStr holds the text as loaded.
				CommonUtil.tempStr = openStr;
				setEnableToMenuAndTools(inputText);

				Color color = new Color(shell.getDisplay(), 255, 127, 0);
				KeyWordManage.setKeyWordColor();
				// Undo history starts from the loaded text, so the load cannot be undone.
				CreateContents.undoManager.reset();
				CommonUtil.getCurrentMenuToolsEnabledStatus();
				RulerAction.clearAll();
				RulerAction.clearBreakHistorList();
				RulerAction.clearRedubreak();
			}

		}
	}

	/**
	 * Enables save-as, print, undo, clear and select-all unconditionally. Run and debug depend on
	 * the execution state and the text; copy, cut and delete depend on the selection. The save
	 * items are not touched.
	 */
	private void setEnableToMenuAndTools(StyledText inputText) {
		CreateContents.saveasToolItem.setEnabled(true);
		CreateContents.saveAsMenuItem.setEnabled(true);

		CreateContents.printpMenuItem.setEnabled(true);
		CreateContents.printToolItem.setEnabled(true);

		CreateContents.undoToolItem.setEnabled(true);
		CreateContents.undoyMenuItem.setEnabled(true);
		CreateContents.clearToolItem.setEnabled(true);
		CreateContents.clearMenuItem.setEnabled(true);

		CreateContents.selectallToolItem.setEnabled(true);
		CreateContents.selectAllaMenuItem.setEnabled(true);

		// Run and debug need both no execution in progress and non-empty text; otherwise they are
		// disabled.
		if (!CommonUtil.isExecuting && !inputText.getText().equals("")) {
			CreateContents.debugMenuItem.setEnabled(true);
			CreateContents.debugToolItem.setEnabled(true);

			CreateContents.runMenuItem.setEnabled(true);
			CreateContents.runToolItem.setEnabled(true);
		} else {
			CreateContents.debugMenuItem.setEnabled(false);
			CreateContents.debugToolItem.setEnabled(false);

			CreateContents.runMenuItem.setEnabled(false);
			CreateContents.runToolItem.setEnabled(false);
		}

		// Copy, cut and delete are enabled only when at least one character is selected.
		if (inputText.getSelectionCount() > 0) {
			CreateContents.copyToolItem.setEnabled(true);
			CreateContents.cutToolItem.setEnabled(true);
			CreateContents.deleteToolItem.setEnabled(true);

			CreateContents.cutxMenuItem.setEnabled(true);
			CreateContents.copycMenuItem.setEnabled(true);
			CreateContents.deleteMenuItem.setEnabled(true);
		} else {
			CreateContents.copyToolItem.setEnabled(false);
			CreateContents.cutToolItem.setEnabled(false);
			CreateContents.deleteToolItem.setEnabled(false);

			CreateContents.cutxMenuItem.setEnabled(false);
			CreateContents.copycMenuItem.setEnabled(false);
			CreateContents.deleteMenuItem.setEnabled(false);
		}
	}

	/**
	 * Overloads required by AbstractActionListener, with empty bodies.
	 */
	@Override
	public void doAction(CompositeRuler ruler,
			AnnotationRulerColumn lineNumberRulerColumn, StyledText inputText) {

	}

	@Override
	public void doAction(CompositeRuler ruler, TextViewer sourceViewer,
			AnnotationRulerColumn lineNumberRulerColumn, StyledText inputText) {

	}

	@Override
	public void doAction(TextViewer sourceViewer, TabFolder tabFolder, String filename,
			String string, Display display,StyledText compileTextBox) {

	}

	@Override
	public void doAction(TextViewer sourceViewer, Shell shell, Node tabNode,
			ShellEvent e) {
		
	}

	/**
	 * Used for saving when isTemplate is true; it must be set before the save prompt can take that
	 * branch.
	 */
	public void setSaveTemplateAction(AbstractActionListener saveTemplateAction) {
		this.saveTemplateAction = saveTemplateAction;
	}

}
