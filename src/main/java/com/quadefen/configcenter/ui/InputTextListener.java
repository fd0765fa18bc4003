/*
 * Holds an action given through setInputTextAction and, when addKeyPressListener is called, runs
 * it with the viewer and the composite's shell.
 */
package com.quadefen.configcenter.ui;

import com.quadefen.configcenter.actionListener.AbstractActionListener;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * 
 * <b>Title:</b> InputTextListener.java<br/>
 * <b>Description:</b> 文本编辑事件监听器<br/>
 */
public class InputTextListener {
	
	private AbstractActionListener inputTextAction;
	
	public void setInputTextAction(AbstractActionListener inputTextAction)  {  
		this.inputTextAction = inputTextAction;
	}  
	
	public void addKeyPressListener(TextViewer sourceViewer,Composite shell){
		// The setter must run first; null goes as the third argument.
		inputTextAction.doAction(sourceViewer, shell.getShell(), null);
	} 
}
