/*
 * Starts execution of the editor script. It refuses if a run is already going; otherwise it clears
 * previous results, stop blocks and breakpoints, disables controls, empties the device result
 * table and extra result tabs, marks the run as active, and hands the script to DoController in
 * "editor" mode. DoController and ResultBuffer are injected through setters and used without
 * checks, so both must be set before doAction is called. The isExecuting and isRunEditorScript
 * flags set here are what make PasteAction and RedoAction refuse edits during a run.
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

/**
 * This class is to handle the Action of RunAction
 */
public class RunAction extends AbstractActionListener {
    private DoController doController;
    private ResultBuffer resultBuffer;

    /**
     * Only the tab-folder overload starts a run; the others do nothing.
     */
    public void doAction(TextViewer sourceViewer, Shell shell,Node menuItempElement,ShellEvent e){
        
    }
    
    public void doAction(TextViewer sourceViewer, Shell shell, Node menuItemElment){
        
    }
    
    public void doAction(CompositeRuler ruler, AnnotationRulerColumn lineNumberRulerColumn, StyledText childStyledText) {
    
    }

    public void doAction(CompositeRuler ruler, TextViewer sourceViewer,
            AnnotationRulerColumn annotationRulerColumn, StyledText inputText) {
                    
    }
    
    @Override
    public void doAction(TextViewer sourceViewer, TabFolder tabFoler, String scriptId, String logType,Display display, StyledText helpShowText) {
        isNew = false;
        //脚本仍在运行，给用户提示
        if (CommonUtil.isExecuting) {
            MessageBox messageBox = new MessageBox(tabFoler.getShell(),
                    SWT.ICON_ERROR | SWT.OK);
            messageBox.setText(I18N.getMessageByKeyword("error"));
            messageBox.setMessage(I18N.getMessageByKeyword("executing"));
            messageBox.open();
            return;
        }
        resultBuffer.removeResultbuffer("1");

        //初始化静止断点
        CommonUtil.stopblock.clear();

        //removeall the breakPoint
        CommonUtil.removeMap();
        CommonUtil.temp.clear();
        
        //安运行按钮变灰
        CreateContents.debugToolItem.setEnabled(false);
        CreateContents.debugMenuItem.setEnabled(false);
        CreateContents.runMenuItem.setEnabled(false);
        CreateContents.runToolItem.setEnabled(false);
        CreateContents.downloadsubmitButton.setEnabled(false);
        CreateContents.uploadsubmitButton.setEnabled(false);
		CreateContents.clickOkButton.setEnabled(false);
		CreateContents.applyButton.setEnabled(false);	
		
        if(CommonUtil.isExecuting){
        	CreateContents.stopMenuItem.setEnabled(true);
        	CreateContents.stopToolItem.setEnabled(true);
        }else{
        	CreateContents.stopMenuItem.setEnabled(false);
        	CreateContents.stopToolItem.setEnabled(false);        	
        }
		
        CreateContents.closedetailButton.setEnabled(false);
        CreateContents.saveButton.setEnabled(false);
        
        CreateContents.deviceCloseButton.setEnabled(false);
        CreateContents.deviceSaveButton.setEnabled(false);
        CreateContents.deviceDetailButton.setEnabled(false);
        // Index 0 is disposed each time because every dispose shifts the remaining rows up; with 3
        // rows, index 0 is disposed three times.
        int ItemsNumber = CreateContents.deviceTable.getItems().length;
        if(ItemsNumber>0){
            for(int i=0;i<ItemsNumber;i++){
                CreateContents.deviceTable.getItem(0).dispose();
            }
        }
        // Keeps the first result tab and disposes index 1 repeatedly; with 4 tabs, three disposes
        // leave only tab 0.
        int number = CreateContents.deviceRs_tabFolder.getItemCount();
        if(number>0){
            for(int i=1;i<number;i++){
                CreateContents.deviceRs_tabFolder.getItem(1).dispose();
            }
        }
        // These flags are set only after all clearing is done, and they are what the guards in
        // PasteAction and RedoAction test.
        CommonUtil.setRunEditorScript(true);
        CommonUtil.setHasStop(false);
        CommonUtil.setExecuting(true);
        CreateContents.helpShowText.setText("");
        CreateContents.help_tabFodler.getItem(0).setText(I18N.getMessageByKeyword("helpTabItem"));
        CommonUtil.setTempCommandBuffer("");
        getScriptContent();
        // The editor becomes read-only and focus moves to the toolbar before the script is handed
        // off.
        CreateContents.inputText.setEditable(false);
        CreateContents.toolBar.setFocus();
        
        //将输出结果显示到输出栏上
        String bufferread[] = {};
        
        // go to controller.
        doController.doProcess(sourceViewer, tabFoler, null, null, "editor",logType, display, helpShowText,
                resultBuffer, bufferread);

        // Runs once doProcess returns; doProcess receives the editor mode, the empty output array
        // and resultBuffer, after which the enablement status is refreshed.
        CommonUtil.getCurrentMenuToolsEnabledStatus();
    }

    public void setDoController(DoController doController) {
        this.doController = doController;
    }

    
    public void setResultBuffer(ResultBuffer resultBuffer) {
        this.resultBuffer = resultBuffer;
    }


}
