/*
 * Hands ruler and source-viewer setup for a StyledText to an injected AbstractActionListener,
 * which does the actual work; setRulerAction must be called before either add method, since both
 * call rulerAction directly.
 */
package com.quadefen.configcenter.ui;

import com.quadefen.configcenter.actionListener.AbstractActionListener;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.swt.custom.StyledText;

public class AddRulerListener {
	
	private AbstractActionListener rulerAction;
	
	/**
	 * Set the rulerAction, to set the proper listener. Past the task to rulerAction
	 * to do.
	 * 
	 * @param rulerAction
	 */
	public void setRulerAction(AbstractActionListener rulerAction) {
		this.rulerAction = rulerAction;
	}

	public void addRulerListener(CompositeRuler compositeRuler,AnnotationRulerColumn annotationRulerColumn,StyledText inputText){
		rulerAction.doAction(compositeRuler, annotationRulerColumn, inputText);
	}
	
	/**
	 * Same as addRulerListener, but also passes the TextViewer, so the listener's four-argument
	 * doAction overload is used.
	 */
	public void addSourceViewerListener(CompositeRuler compositeRuler, TextViewer sourceViewer,
			AnnotationRulerColumn annotationRulerColumn,StyledText inputText){
		rulerAction.doAction(compositeRuler, sourceViewer, annotationRulerColumn, inputText);
	}
}
