/*
 * Forwards the step command to a Sender: the six-argument doAction passes the display, the styled
 * text and the editor viewer to Sender.doStep, and the other overloads do nothing.
 */
package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.raidConnecter.agentmanager.sender.Sender;

import org.dom4j.Node;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;

public class StepByAction extends AbstractActionListener {
	/**
	 * Set only through setSender; it must be set before the six-argument doAction runs, since that
	 * method calls it without a null check.
	 */
	private Sender sender;
	
	public StepByAction() {
		
	}

	public void setSender(Sender sender) {
		this.sender = sender;
	}
	
	@Override
	public void doAction(TextViewer sourceViewer, Shell shell, Node node) {
		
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

	@Override
	public void doAction(TextViewer sourceViewer, TabFolder tabFoler,
			String action, String actionName, Display display, StyledText text) {
		
		isNew = false;
        
        // The action and actionName arguments are not forwarded; the sender receives only the
        // display, the styled text and the viewer.
        sender.doStep(display, text, sourceViewer);
	}

}
