/*
 * Wires toolbar buttons to pluggable action objects for a text viewer. Each setter stores an
 * AbstractActionListener in a field. Each add method attaches an SWT SelectionAdapter to a
 * ToolItem. On a click, that adapter reads the field and calls its doAction with the viewer and
 * the parent shell or tab folder. Run, debug, continue, step and stop also pass a Display and an
 * output StyledText. The field is read at click time, not at attach time, so setters and add
 * methods may run in either order, but the matching action must be set before the button is first
 * pressed. Run, debug and stop share CommonUtil.mode, and pause, stop and serial toggle static
 * items held by CreateContents.
 */
package com.quadefen.configcenter.ui;

import com.quadefen.configcenter.actionListener.AbstractActionListener;
import com.quadefen.configcenter.actionListener.RedoAction;
import com.quadefen.configcenter.actionListener.UndoAction;
import com.quadefen.configcenter.util.CommonUtil;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.ToolItem;

public class AddToolItemListener {

	/**
	 * Each action field stays null until its setter is called. The anonymous listeners capture
	 * this instance rather than the field's value, so replacing an action later changes what an
	 * already attached button does.
	 */
	private AbstractActionListener newFileAction;
	private AbstractActionListener openFileAction;
	private AbstractActionListener saveFileAction;
	private AbstractActionListener saveFileAsAction;
	private AbstractActionListener copyAction;
	private AbstractActionListener pasteAction;
	private AbstractActionListener cutAction;
	private AbstractActionListener deleteAction;
	private AbstractActionListener printAction;
	private AbstractActionListener runAction;
	private AbstractActionListener clearAction;
	private AbstractActionListener selectAllAction;
	private AbstractActionListener helpAction;
	private AbstractActionListener exitAction;
	private AbstractActionListener continueAction;
	private AbstractActionListener pauseAction;
	private AbstractActionListener stepByAction;
	private AbstractActionListener stopAction;
	private AbstractActionListener debugAction;
	private AbstractActionListener serialAction;
	private AbstractActionListener saveTemplateAction;

	
	public void setPauseAction(AbstractActionListener pauseAction){
		this.pauseAction = pauseAction;
	}
	
	public void setStepByAction(AbstractActionListener stepByAction){
		this.stepByAction = stepByAction;
	}
	
	public void setStopAction(AbstractActionListener stopAction){
		this.stopAction = stopAction;
	}
	
	/**
	 * Every add method taking a Composite uses it only through getShell() when the click fires, so
	 * the action receives the shell containing that composite.
	 */
	public void addNewFileListener(final Composite shell, final TextViewer sourceViewer,ToolItem toolItem){
		toolItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				newFileAction.doAction(sourceViewer,shell.getShell(),null);
			}
		});
	}
	
	public void addOpenFileListener(final Composite shell, final TextViewer sourceViewer,ToolItem toolItem){
		toolItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				openFileAction.doAction(sourceViewer,shell.getShell(),null);
			}
		});
	}
	
	public void addSaveFileListener(final Composite shell, final TextViewer sourceViewer,ToolItem toolItem){
		toolItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				// The static isTemplate flag is checked on each click, so one button saves through
				// saveTemplateAction while the flag is true and through saveFileAction otherwise.
				// Both actions must therefore be set.
				if(AbstractActionListener.isTemplate)
					saveTemplateAction.doAction(sourceViewer, shell.getShell(),null);
				else
					saveFileAction.doAction(sourceViewer, shell.getShell(),null);
			}
		});
	}
	
	public void addSaveAsListener(final Composite shell, final TextViewer sourceViewer,ToolItem toolItem){
		toolItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				saveFileAsAction.doAction(sourceViewer, shell.getShell(),null);
			}
		});
	}
	
	public void addCopyListener(final Composite shell, final TextViewer sourceViewer,ToolItem toolItem){
		toolItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				copyAction.doAction(sourceViewer,shell.getShell(),null);
			}
		});
	}
	
	public void addPasteListener(final Composite shell, final TextViewer sourceViewer, ToolItem toolItem){
		toolItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				pasteAction.doAction(sourceViewer, shell.getShell(),null);
			}
		});
	}
	
	public void addCutListener(final Composite shell, final TextViewer sourceViewer, ToolItem toolItem){
		toolItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				cutAction.doAction(sourceViewer, shell.getShell(),null);
			}
		});
	}
	
	public void addDeleteListener(final Composite shell, final TextViewer sourceViewer, ToolItem toolItem){
		toolItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				deleteAction.doAction(sourceViewer, shell.getShell(),null);
			}
		});
	}
	
	public void addPrintListener(final Composite shell, final TextViewer sourceViewer, ToolItem toolItem){
		toolItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				printAction.doAction(sourceViewer, shell.getShell(),null);
			}
		});
	}
	
	/**
	 * Unlike the file actions, run receives the TabFolder in place of a shell, plus a mode string,
	 * the Display and the StyledText passed as helpShowText.
	 */
	public void addRunListener(final TabFolder tabFoler, final TextViewer sourceViewer, ToolItem toolItem,final Display display,final StyledText helpShowText){
		toolItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				// The mode is recorded before the action starts because addStopListener passes
				// CommonUtil.mode back to stopAction. After a run click, stop is told "parallel".
				CommonUtil.mode="parallel";
				runAction.doAction(sourceViewer, tabFoler,null,"parallel",display,helpShowText);
			}
		});
	}
	
	/**
	 * Undo and redo bypass the stored fields: the action object is bound when the listener is
	 * attached and is invoked through run() with no arguments.
	 */
	public void addUndoListener(ToolItem toolItem,final UndoAction undoAction){
		toolItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				undoAction.run();
			}
		});
	}
	
	public void addRedoListener(ToolItem toolItem,final RedoAction redoAction){
		toolItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				redoAction.run();
			}
		});
	}
	
	public void addClearListener(final Composite shell, final TextViewer sourceViewer, ToolItem toolItem){
		toolItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				clearAction.doAction(sourceViewer,shell.getShell(),null);
			}
		});
	}
	
	public void addSelectAllListener(final Composite shell, final TextViewer sourceViewer, ToolItem toolItem){
		toolItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				selectAllAction.doAction(sourceViewer, shell.getShell(),null);
			}
		});
	}
	
	public void addHelpListener(final Composite shell, final TextViewer sourceViewer, ToolItem toolItem){
		toolItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				helpAction.doAction(sourceViewer, shell.getShell(),null);
			}
		});
	}
	
	public void addExitListener(final Composite shell, final TextViewer sourceViewer, ToolItem toolItem){
		toolItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				// Exit goes through a four-argument doAction overload, with null in both trailing
				// slots.
				exitAction.doAction(sourceViewer, shell.getShell(),null,null);
			}
		});
	}
	
	public void addContinueListener(final Composite shell, final TextViewer sourceViewer, ToolItem toolItem,final Display display,final StyledText text){
		toolItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				// Continue passes null for the shell, third and mode slots, handing over only the
				// viewer, the Display and the output text.
				continueAction.doAction(sourceViewer,null,null,null,display,text);
			}
		});
	}
	public void addPauseListener(final Composite shell, final TextViewer sourceViewer, ToolItem toolItem){
		toolItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				pauseAction.doAction(sourceViewer, shell.getShell(),null);
				// After pausing, paste is disabled on both the toolbar and the menu. Both items
				// are static fields on CreateContents and must already exist when this button is
				// clicked.
				CreateContents.pasteToolItem.setEnabled(false);
				CreateContents.pastevMenuItem.setEnabled(false);
			}
		});
	}
	public void addStopListener(final Composite shell, final TextViewer sourceViewer, ToolItem toolItem,final Display display,final StyledText text,final TabFolder tabFoler){
		toolItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				// The mode last written by a run or debug click decides what stopAction is told.
				// If neither has been clicked yet, CommonUtil.mode is passed as it currently
				// stands.
				stopAction.doAction(sourceViewer, tabFoler,null,CommonUtil.mode,display,text);
				// Stop controls are disabled only when CommonUtil.isdocess is false after the
				// action returns. While it is still true, both stay enabled so stop can be pressed
				// again.
				if(!CommonUtil.isdocess){
					CreateContents.stopMenuItem.setEnabled(false);
					CreateContents.stopToolItem.setEnabled(false);
				}	
			}
		});
	}
	public void addStepByListener(final Composite shell, final TextViewer sourceViewer, ToolItem toolItem,final Display display,final StyledText text){
		toolItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				// Step-by, like continue, gets no shell or mode, only the viewer, the Display and
				// the output text.
				stepByAction.doAction(sourceViewer, null,null,null,display,text);
			}
		});
	}
	
	public void addDebugListener(final TabFolder tabFoler, final TextViewer sourceViewer, ToolItem debugToolItem,final Display display,final StyledText text){
		debugToolItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				// Sets the shared mode to "debug" before the action runs, so a later stop click
				// passes "debug" to stopAction.
				CommonUtil.mode="debug";
				debugAction.doAction(sourceViewer, tabFoler,null,"debug",display,text);
			}
		});
	}
	
public void addSerialListener(final Composite shell, final TextViewer sourceViewer, ToolItem debugToolItem){
		
		debugToolItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				serialAction.doAction(sourceViewer, shell.getShell(),null);
				// Once the serial action has run, the stop menu item is enabled; the stop toolbar
				// item is left as it was.
				CreateContents.stopMenuItem.setEnabled(true);
			}
		});
	}
	/**
	 * Setters only store the reference. None of them checks for null, so a null stored here
	 * surfaces on the next click of the matching button.
	 */
	public void setExitAction(AbstractActionListener exitAction) {
		this.exitAction = exitAction;
	}
	public void setNewFileAction(AbstractActionListener newFileAction) {
		this.newFileAction = newFileAction;
	}
	public void setOpenFileAction(AbstractActionListener openFileAction) {
		this.openFileAction = openFileAction;
	}
	public void setSaveFileAction(AbstractActionListener saveFileAction) {
		this.saveFileAction = saveFileAction;
	}
	public void setSaveFileAsAction(AbstractActionListener saveFileAsAction) {
		this.saveFileAsAction = saveFileAsAction;
	}
	public void setCopyAction(AbstractActionListener copyAction) {
		this.copyAction = copyAction;
	}
	public void setPasteAction(AbstractActionListener pasteAction) {
		this.pasteAction = pasteAction;
	}
	public void setCutAction(AbstractActionListener cutAction) {
		this.cutAction = cutAction;
	}
	public void setDeleteAction(AbstractActionListener deleteAction) {
		this.deleteAction = deleteAction;
	}
	public void setPrintAction(AbstractActionListener printAction) {
		this.printAction = printAction;
	}
	public void setRunAction(AbstractActionListener runAction) {
		this.runAction = runAction;
	}
	public void setClearAction(AbstractActionListener clearAction) {
		this.clearAction = clearAction;
	}
	public void setSelectAllAction(AbstractActionListener selectAllAction) {
		this.selectAllAction = selectAllAction;
	}
	public void setHelpAction(AbstractActionListener helpAction) {
		this.helpAction = helpAction;
	}
	public void setContinueAction(AbstractActionListener continueAction) {
		this.continueAction = continueAction;
	}
	public void setDebugAction(AbstractActionListener debugAction) {
		this.debugAction = debugAction;
	}
	public void setSerialAction(AbstractActionListener serialAction) {
		this.serialAction = serialAction;
	}
	
	public void setSaveTemplateAction(AbstractActionListener saveTemplateAction) {
		this.saveTemplateAction = saveTemplateAction;
	}


}
