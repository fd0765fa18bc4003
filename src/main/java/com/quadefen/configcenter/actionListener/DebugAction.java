/*
 * Starts a debug run of the editor script when no script is executing. It clears the previous
 * run's result buffer, send records, device table and extra result tabs, disables editing and most
 * controls, flags execution as active, and hands the script to the DoController with source
 * "editor". setDoController and setResultBuffer must be called before the six-argument doAction,
 * because that method uses both fields directly.
 */
package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.controler.resultbuffer.ResultBuffer;
import com.quadefen.configcenter.uc.DoController;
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

public class DebugAction extends AbstractActionListener {
	/**
	 * Both fields come from setters and are used only by the six-argument doAction.
	 */
	private DoController doController;
	private ResultBuffer resultBuffer;
	
	/**
	 * set handler class
	 * 
	 * @param doController
	 *            Class that handle the command
	 */
	public void setDoController(DoController doController) {
		this.doController = doController;
	}

	@Override
    public void doAction(TextViewer sourceViewer, Shell shell, Node node) {
    }
	
	/**
	 * Refuses to start while any script is executing and shows the "executing" message on the
	 * folder's shell.
	 */
	@Override
    public void doAction(TextViewer sourceViewer, TabFolder tabFoler, String command, String mode, Display display, StyledText helpShowText) {
		// 如果當前正在執行腳本，提示不能進行任何操作
    	if (CommonUtil.isExecuting) {
    		MessageBox messageBox = new MessageBox(tabFoler.getShell(), SWT.ICON_ERROR | SWT.OK);  
    		messageBox.setText(I18N.getMessageByKeyword("error"));
    		messageBox.setMessage(I18N.getMessageByKeyword("executing"));
    		messageBox.open();
    		return;
        }
		//Comeinto debug
		CommonUtil.isdebugshow = true;
		//設定當前狀態為debug
		CommonUtil.forwardstate = "debug";
		// Clears result buffer entry "1" and the records and maps left by a previous run before
		// the new one begins.
		resultBuffer.removeResultbuffer("1");
		CommonUtil.sendRecord.clear();
    	
    	CommonUtil.removeMap();
    	CommonUtil.debugsendcomplete = false;
    	CommonUtil.temp.clear();
		CommonUtil.setRunEditorScript(true);
		CommonUtil.setEnable(false);//锁死菜单
		// 执行时禁止全部机能的使用
		CreateContents.debugToolItem.setEnabled(false);
		CreateContents.debugMenuItem.setEnabled(false);
		CreateContents.runMenuItem.setEnabled(false);
		CreateContents.runToolItem.setEnabled(false);
		CreateContents.closedetailButton.setEnabled(false);
		CreateContents.saveButton.setEnabled(false);
		CreateContents.deviceCloseButton.setEnabled(false);
		CreateContents.deviceSaveButton.setEnabled(false);
		CreateContents.deviceDetailButton.setEnabled(false);
		
		// Disposing item 0 ItemsNumber times removes every row, since each dispose moves the rest
		// up; e.g. 3 rows mean item 0 is disposed three times.
		int ItemsNumber = CreateContents.deviceTable.getItems().length;
		if (ItemsNumber > 0) {
			for (int i = 0; i < ItemsNumber; i++) {
				CreateContents.deviceTable.getItem(0).dispose();
			}
		}

		// Item 1 is disposed number-1 times, so only the first tab remains.
		int number = CreateContents.deviceRs_tabFolder.getItemCount();
		if(number > 0){
			for (int i = 1; i < number; i++) {
				CreateContents.deviceRs_tabFolder.getItem(1).dispose();
			}
		}
		
		CreateContents.downloadsubmitButton.setEnabled(false);
		CreateContents.uploadsubmitButton.setEnabled(false);
		CreateContents.clickOkButton.setEnabled(false);
		
		CreateContents.helpTabItem.setText(I18N.getMessageByKeyword("debugHelpItemText"));
		
		CreateContents.help_tabFodler.setSelection(0);
	
		// Execution is flagged before the check, so the stop menu item and tool item are enabled
		// here.
		CommonUtil.setExecuting(true);
		if (CommonUtil.isExecuting) {
			CreateContents.stopMenuItem.setEnabled(true);
			CreateContents.stopToolItem.setEnabled(true);
		} else {
			CreateContents.stopMenuItem.setEnabled(false);
			CreateContents.stopToolItem.setEnabled(false);
		}
		CommonUtil.getCurrentMenuToolsEnabledStatus();
		CommonUtil.setHasStop(false);

		CommonUtil.setTempCommandBuffer("");
		CommonUtil.clearSendRecord();
		CreateContents.copyTempButton.setEnabled(false);
		CommonUtil.pause = false;
		
		isNew = false;
		getScriptContent();
		
		//当scriptfolder下文件正在执行时不允许对scriptfolder权限下的文件进行编辑和保存操作	
		CreateContents.inputText.setEditable(false);
		
		CreateContents.toolBar.setFocus();
		
		String[] bufferread = new String[0];
		// The controller gets null for the two middle arguments, "editor" as source, the caller's
		// mode, and an empty bufferread array.
		doController.doProcess(sourceViewer, tabFoler, null, null, "editor", mode, display,helpShowText,resultBuffer,bufferread);
    }

	@Override
    public void doAction(CompositeRuler compositeRuler, AnnotationRulerColumn annotationRulerColumn, StyledText inputText) {
	}

	@Override
    public void doAction(CompositeRuler compositeRuler, TextViewer sourceViewer, AnnotationRulerColumn annotationRulerColumn,
            StyledText inputText) {
	}

	@Override
    public void doAction(TextViewer sourceViewer, Shell shell, Node node, ShellEvent e) {
	}

	public void setResultBuffer(ResultBuffer resultBuffer) {
		this.resultBuffer = resultBuffer;
	}
	
}
