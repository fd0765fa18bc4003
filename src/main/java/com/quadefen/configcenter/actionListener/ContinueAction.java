/*
 * Passes a continue request to a Sender: only the six-argument doAction acts, clearing the shared
 * isNew flag and handing the display, the output text widget and the viewer to Sender.doContinue.
 * The other overloads are empty.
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

/**
 * the Continue Action
 * 
 */
public class ContinueAction extends AbstractActionListener {

    /**
     * Null until setSender is called, so that call must come before the six-argument doAction or
     * it fails with a NullPointerException.
     */
    private Sender sender;

    public void setSender(Sender sender) {
        this.sender = sender;
    }

    @Override
    public void doAction(TextViewer sourceViewer, Shell shell, Node node) {
    }

    @Override
    public void doAction(CompositeRuler ruler, TextViewer sourceViewer,
            AnnotationRulerColumn lineNumberRulerColumn, StyledText lineNumberText) {
    }

    @Override
    public void doAction(TextViewer sourceViewer, TabFolder tabfolder, String str,
            String mainvolid, Display display, StyledText textioText) {

        isNew = false;
        sender.doContinue(display, textioText, sourceViewer);

    }

    @Override
    public void doAction(CompositeRuler ruler2, AnnotationRulerColumn lineNumberRulerColumn,
            StyledText inputText) {
    }

    @Override
    public void doAction(TextViewer sourceViewer, Shell shell, Node node, ShellEvent event) {

    }
}
