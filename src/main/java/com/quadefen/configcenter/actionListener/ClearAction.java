/*
 * Empties the editor and resets what depends on its text. It refuses while an editor script is
 * executing; otherwise it pushes an empty breakpoint map onto RulerAction's history, clears the
 * redo breakpoints, blanks the widget, sets the toolbar and menu items for an empty document, and
 * then removes each breakpoint marker one line at a time. Only the three-argument doAction does
 * anything; the other overloads are empty.
 */
package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.ui.BreakPoint;
import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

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
 * The Clear Action
 * 
 */
public class ClearAction extends AbstractActionListener {

    @Override
    public void doAction(TextViewer sourceViewer, Shell shell, Node node) {
        // Both flags must be set to block; a run that is not an editor script still lets the text
        // be cleared.
        if (CommonUtil.isExecuting && CommonUtil.isRunEditorScript) {
            MessageBox box = new MessageBox(CreateContents.shell, SWT.YES | SWT.ICON_ERROR);
            box.setText(I18N.getMessageByKeyword("error"));
            box.setMessage(I18N.getMessageByKeyword("noOperate"));
            box.open();

            return;
        }
        // Left empty on purpose: it is the breakpoint snapshot after the clear, added to the
        // history below.
        Map<Integer, Integer> nowlineImage = new HashMap<Integer, Integer>();

        // While undo is available the history is kept and only trimmed once it holds more than 10
        // entries; with nothing to undo, the history is emptied before the new snapshot goes in.
        if (CreateContents.undoManager.undoable()) {
            if (RulerAction.getBreakHistorList().size() > 10) {
                RulerAction.removeBreakHistorList();
            }
        } else {
            RulerAction.clearBreakHistorList();
        }

        RulerAction.addBreakHistorList(nowlineImage);
        // The clear counts as a fresh change, so redo breakpoint state is dropped, matching the
        // redo items disabled below.
        RulerAction.clearRedubreak();

        hasChanged = true;
        isNew = false;
        sourceViewer.getTextWidget().setText("");
        sourceViewer.getTextWidget().redraw();
        StyledText styledText = sourceViewer.getTextWidget();
        // Read back after setText(""), so tempStr holds the widget's text as it now stands.
        String inputStr = styledText.getText();

        CommonUtil.tempStr = inputStr;
        CommonUtil.isCopyButton = false;
        // With the text empty, nothing is selected and nothing can run: copy, cut, delete, redo
        // and the run, debug, continue and step items go off, while save, print, undo, clear and
        // save-to-template stay on.
        CreateContents.saveToolItem.setEnabled(true);
        CreateContents.saveasToolItem.setEnabled(true);
        CreateContents.printToolItem.setEnabled(true);
        CreateContents.copyToolItem.setEnabled(false);
        CreateContents.cutToolItem.setEnabled(false);
        CreateContents.deleteToolItem.setEnabled(false);
        CreateContents.printpMenuItem.setEnabled(true);
        CreateContents.redoMenuItem.setEnabled(false);
        CreateContents.undoyMenuItem.setEnabled(true);
        CreateContents.redoToolItem.setEnabled(false);
        CreateContents.undoToolItem.setEnabled(true);
        CreateContents.cutxMenuItem.setEnabled(false);
        CreateContents.copycMenuItem.setEnabled(false);
        CreateContents.deleteMenuItem.setEnabled(false);
        CreateContents.clearToolItem.setEnabled(true);
        CreateContents.clearMenuItem.setEnabled(true);
        CreateContents.runToolItem.setEnabled(false);
        CreateContents.debugToolItem.setEnabled(false);
        CreateContents.continueToolItem.setEnabled(false);
        CreateContents.stepByToolItem.setEnabled(false);
        CreateContents.saveToTemplateItem.setEnabled(true);
        CreateContents.runMenuItem.setEnabled(false);
        CreateContents.debugMenuItem.setEnabled(false);
        CreateContents.continueMenuItem.setEnabled(false);
        CreateContents.stepByMenuItem.setEnabled(false);

        CommonUtil.getCurrentMenuToolsEnabledStatus();
        CreateContents.lineNumberRulerColumn.redraw();
        // Skipped when RulerAction has no line-image map or it is empty, so an editor without
        // breakpoints does no ruler work.
        if (RulerAction.getLineImage() != null && RulerAction.getLineImage().isEmpty() == false) {
            Collection<Integer> col = RulerAction.getLineImage().values();
            int size = col.size();
            Iterator<Integer> iterator = col.iterator();
            /**
             * copy the values first, removing while iterating the map's values would throw
             * java.util.ConcurrentModificationException
             */
            Vector<Integer> tm = new Vector<Integer>();
            Vector<Integer> vals = new Vector<Integer>();
            while (iterator.hasNext()) {
                tm.add(iterator.next());
            }
            vals = CommonUtil.quick_sort(tm);
            // size is read before any removal, so the loop count matches the copied values even if
            // removeLineImage changes the live map; after each removal CommonUtil gets the current
            // map and newbreakPoint is called for that line with null as its last argument.
            for (int i = 0; i < size; i++) {
                Integer oline = vals.get(i);
                RulerAction.removeLineImage(oline);
                BreakPoint.removeLineImage(oline);
                CommonUtil.setLineImage(RulerAction.getLineImage());
                BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, styledText, oline,
                        null);
            }
        }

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
