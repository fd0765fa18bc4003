/*
 * Redoes the last undone editor change through the IUndoManager given at construction, then
 * refreshes shared editor state: redo, run/debug, undo, clear, save and print enablement in
 * CreateContents, keyword colours, and RulerAction's caret tracking. Unlike paste, it neither
 * shifts breakpoints nor adds a breakpoint history snapshot; instead it clears the ruler state and
 * restarts it at the caret.
 */
package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;
import com.quadefen.configcenter.util.KeyWordManage;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.MessageBox;

/**
 * Handle the Action of redoAction
 */
public class RedoAction extends Action{	
	/**
	 * run() calls redo and redoable on this without a null check, so the constructor must receive
	 * a non-null manager.
	 */
	public IUndoManager undoManager;
	public RedoAction(IUndoManager undoManager){
		this.undoManager= undoManager;
	}
	
	@Override
	public void run(){
        // Blocked during an editor script run, under the same flag pair as PasteAction.
        if(CommonUtil.isExecuting && CommonUtil.isRunEditorScript){
            MessageBox errorMessage = new MessageBox(CreateContents.shell, SWT.YES |SWT.ICON_ERROR);
            errorMessage.setText(I18N.getMessageByKeyword("error"));
            errorMessage.setMessage(I18N.getMessageByKeyword("noOperate"));
            errorMessage.open();
            return;
        }
		StyledText styledText = CreateContents.sourceViewer.getTextWidget();
        
        AbstractActionListener.hasChanged = true;        
        AbstractActionListener.isNew = false;
        undoManager.redo();
        String inputStr = styledText.getText();
        CommonUtil.tempStr = inputStr;
		// Redo stays enabled only while the manager still has a later step to reapply.
		if(undoManager.redoable()){
			CreateContents.redoToolItem.setEnabled(true);
			CreateContents.redoMenuItem.setEnabled(true);
		}else{
			CreateContents.redoToolItem.setEnabled(false);
			CreateContents.redoMenuItem.setEnabled(false);				
		}
		KeyWordManage.setKeyWordColor();
		CommonUtil.chooseTextSetEnable();
		// Run/debug enablement is judged from CreateContents.inputText, not from the styledText
		// read above.
		String text = CreateContents.inputText.getText(); 
        
		if(CommonUtil.isExecuting || text.equals("")){
			CreateContents.debugMenuItem.setEnabled(false);
			CreateContents.debugToolItem.setEnabled(false);
			CreateContents.runMenuItem.setEnabled(false);
			CreateContents.runToolItem.setEnabled(false);
		}else{
			CreateContents.debugMenuItem.setEnabled(true);
			CreateContents.debugToolItem.setEnabled(true);
			CreateContents.runMenuItem.setEnabled(true);
			CreateContents.runToolItem.setEnabled(true);			
			// Only in the non-empty branch are the delete, cut and copy tool items switched off.
			CreateContents.deleteToolItem.setEnabled(false);
			CreateContents.cutToolItem.setEnabled(false);
			CreateContents.copyToolItem.setEnabled(false);
		}

		CreateContents.undoToolItem.setEnabled(true);
		CreateContents.undoyMenuItem.setEnabled(true);
        CreateContents.clearToolItem.setEnabled(true);
        CreateContents.clearMenuItem.setEnabled(true);
		CreateContents.selectAllaMenuItem.setEnabled(true);
		CreateContents.selectallToolItem.setEnabled(true);		
		CreateContents.savesMenuItem.setEnabled(true);
		CreateContents.saveToolItem.setEnabled(true);
		CreateContents.printpMenuItem.setEnabled(true);
		CreateContents.printToolItem.setEnabled(true);			

		CommonUtil.getCurrentMenuToolsEnabledStatus();	
        
        CommonUtil.oldinput = styledText.getText();
        
        Integer nowoffset = styledText.getCaretOffset();
        
        Integer nowOffsetLine = styledText.getLineAtOffset(nowoffset);
        
        //reset the ruler state to the caret position
        RulerAction.clearAll();
        styledText.setSelection(nowoffset, nowoffset);
        RulerAction.setStart(nowOffsetLine);
        RulerAction.setStartOffset(nowoffset);
        RulerAction.setEnd(nowOffsetLine);
        RulerAction.setEndOffset(nowoffset);
        RulerAction.setInputLine(styledText.getLineAtOffset(styledText.getText().length()));
        
        RulerAction.removeErrorBreakPoint(styledText);

	}
	
	/**
	 * get the undo manager
	 * @return undoManager :redo manage Class
	 */
	public IUndoManager getUndoManager() {
		return undoManager;
	}
}
