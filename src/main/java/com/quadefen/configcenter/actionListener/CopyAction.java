/*
 * Copies the editor's selection: only the three-argument doAction acts, copying from the viewer's
 * text widget, clearing the shared isNew flag and then having CommonUtil refresh which menu and
 * toolbar items are enabled. The other overloads are empty.
 */
package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.util.CommonUtil;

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
 * the Copy Action
 * 
 */
public class CopyAction extends AbstractActionListener {

    /**
     * Copies the selected text of the viewer's text widget to the clipboard.
     * 
     * @param sourceViewer
     *            TextViewer:The text viewer whose selection is copied
     * @param shell
     * @param node
     */
    @Override
    public void doAction(TextViewer sourceViewer, Shell shell, Node node) {

        sourceViewer.getTextWidget().copy();
        // Static, so clearing it here changes the value every other action sees.
        isNew = false;

        // Called last, after the copy, so the refreshed menu and toolbar states reflect what the
        // copy left behind.
        CommonUtil.getCurrentMenuToolsEnabledStatus();
    }

    @Override
    public void doAction(CompositeRuler ruler2, AnnotationRulerColumn lineNumberRulerColumn,
            StyledText inputText) {
    }

    @Override
    public void doAction(CompositeRuler ruler, TextViewer sourceViewer,
            AnnotationRulerColumn lineNumberRulerColumn, StyledText lineNumberText) {

    }

    @Override
    public void doAction(TextViewer sourceViewer, TabFolder tabfolder, String str, String mainvolid,
            Display display, StyledText textioText) {

    }

    @Override
    public void doAction(TextViewer sourceViewer, Shell shell, Node node, ShellEvent event) {

    }

}
