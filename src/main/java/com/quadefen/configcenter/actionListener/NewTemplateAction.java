/*
 * Starts an empty, untitled template, first offering to save unsaved work. The main doAction
 * refuses to act while an editor script is executing. Otherwise, when hasChanged is set, it asks
 * whether to save, discard or cancel, and a save goes to the save action that matches the current
 * document kind. It then disables the menu and tool items, blanks the text, marks the document as
 * a template with no filename or template name, sets a new-template window title, and resets undo
 * history, rulers and breakpoints. Its other doAction overloads are empty.
 */
package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;

import org.dom4j.Node;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;

/**
 * 创建模板
 */
public class NewTemplateAction extends AbstractActionListener {

	/**
	 * Saves a template before it is replaced. It is injected through setSaveTemplateAction and
	 * must be set before a user answers Yes while isTemplate is true, or a NullPointerException
	 * follows.
	 */
	private AbstractActionListener saveTemplateAction;
	
	/**
	 * Saves a plain file before it is replaced, and must likewise be injected before use.
	 */
	private AbstractActionListener saveFileAction;
	
	@Override
	public void doAction(TextViewer sourceViewer, final Shell shell, Node tabNode) {
		// A running editor script blocks the action completely; the user only gets an error box.
		if(CommonUtil.isExecuting && CommonUtil.isRunEditorScript){
			MessageBox mb = new MessageBox(shell,SWT.YES | SWT.ICON_ERROR);
			mb.setText(I18N.getMessageByKeyword("error"));
			mb.setMessage(I18N.getMessageByKeyword("noOperate"));
			mb.open();
		}else{
			final StyledText inputText = sourceViewer.getTextWidget();
			if(hasChanged){
				MessageBox messageBox = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
				messageBox.setText(I18N.getMessageByKeyword("warn"));
				messageBox.setMessage(I18N.getMessageByKeyword("isSave"));
				int rc = messageBox.open();
				// After Yes, a still-set hasChanged means the save did not clear the flag, so the
				// method returns and keeps the current text.
				switch (rc){
					case SWT.YES:
						if(isTemplate){
							saveTemplateAction.doAction(sourceViewer, shell, null);
						}else{
							saveFileAction.doAction(sourceViewer, shell, null);
						}
						if(hasChanged){
							return;
						}
						break;
					case SWT.NO:
						inputText.setText("");
						// The common reset below never writes hasChanged, so the discard path
						// clears it here.
						hasChanged = false;
						break;
					case SWT.CANCEL:
						return;
				}
			}
			
			setEnableToMenuAndTools();
			inputText.setText("");
			CommonUtil.tempStr = "";
			// With isTemplate true, the next Yes on a save prompt goes through saveTemplateAction,
			// not saveFileAction.
			isTemplate = true;
			
			filename = "";
			templateName = "";

			CommonUtil.isCopyButton=false;
			shell.setText(I18N.getMessageByKeyword("shellText") + " -- " + I18N.getMessageByKeyword("newTemplate"));
			CommonUtil.shelltext = shell.getText();
			// Reset after blanking the text, so the blanking is not undoable.
			CreateContents.undoManager.reset();
			CreateContents.ruler.getControl().redraw();
			CreateContents.lineNumberRulerColumn.redraw();
			isNew = true;
			CommonUtil.getCurrentMenuToolsEnabledStatus();
			// reset breakpoints
			RulerAction.clearAll();
			RulerAction.clearBreakHistorList();
			RulerAction.clearRedubreak();
		}
	}
	
	
	/**
	 * Required by AbstractActionListener; the body is empty.
	 */
	@Override
	public void doAction(CompositeRuler ruler,
			AnnotationRulerColumn lineNumberRulerColumn, StyledText inputText) {
		
	}

	@Override
	public void doAction(CompositeRuler ruler, TextViewer sourceViewer,
			AnnotationRulerColumn lineNumberRulerColumn, StyledText inputText) {
		
	}

	

	/**
	 * Disables the same save, print, edit, run, debug and stepping items in the toolbar and the
	 * menu as a fresh document needs, since none of them apply to empty text.
	 */
	private void setEnableToMenuAndTools() {
		// Tool items
		CreateContents.saveToolItem.setEnabled(false);
		CreateContents.saveasToolItem.setEnabled(false);
		CreateContents.printToolItem.setEnabled(false);
		CreateContents.copyToolItem.setEnabled(false);
		CreateContents.cutToolItem.setEnabled(false);
		CreateContents.deleteToolItem.setEnabled(false);
		CreateContents.undoToolItem.setEnabled(false);
		CreateContents.redoToolItem.setEnabled(false);
		CreateContents.clearToolItem.setEnabled(false);
		CreateContents.selectallToolItem.setEnabled(false);
		CreateContents.runToolItem.setEnabled(false);
		CreateContents.debugToolItem.setEnabled(false);
		
		CreateContents.continueToolItem.setEnabled(false);
		CreateContents.stopToolItem.setEnabled(false);
		CreateContents.stepByToolItem.setEnabled(false);
		
		// Menu
		CreateContents.savesMenuItem.setEnabled(false);
		CreateContents.saveAsMenuItem.setEnabled(false);
		CreateContents.printpMenuItem.setEnabled(false);
		CreateContents.redoMenuItem.setEnabled(false);
		CreateContents.undoyMenuItem.setEnabled(false);
		CreateContents.cutxMenuItem.setEnabled(false);
		CreateContents.copycMenuItem.setEnabled(false);
		CreateContents.deleteMenuItem.setEnabled(false);
		CreateContents.selectAllaMenuItem.setEnabled(false);
		CreateContents.clearMenuItem.setEnabled(false);
		CreateContents.saveToTemplateItem.setEnabled(false);
		CreateContents.runMenuItem.setEnabled(false);
		CreateContents.debugMenuItem.setEnabled(false);
		
		CreateContents.continueMenuItem.setEnabled(false);
		CreateContents.stepByMenuItem.setEnabled(false);
		CreateContents.stopMenuItem.setEnabled(false);
	}

	public void setSaveFileAction(AbstractActionListener saveFileAction) {
		this.saveFileAction = saveFileAction;
	}
	
	public void setSaveTemplateAction(AbstractActionListener saveTemplateAction) {
		this.saveTemplateAction = saveTemplateAction;
	}


	/**
	 * The remaining overloads are empty.
	 */
	@Override
	public void doAction(TextViewer sourceViewer, Shell shell, Node tabNode,
			ShellEvent e) {
		
	}


	@Override
	public void doAction(TextViewer sourceViewer, TabFolder tabFolder, String command, String mode,
			Display display,StyledText compileTextBox) {
		
	}


}
