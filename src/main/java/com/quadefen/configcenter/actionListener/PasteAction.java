/*
 * Pastes clipboard text into the script editor, then brings the editor's shared state in line with
 * the new text: menu and toolbar enablement held in CreateContents, keyword colouring, and the
 * breakpoint lines kept by RulerAction and drawn by BreakPoint. The caret line after the paste is
 * compared with the start line RulerAction recorded earlier. Depending on the result, breakpoints
 * on comment, blank or vanished lines are dropped, or breakpoints after the start line are shifted
 * up or down by the line difference. RulerAction's start and end are then reset to the caret, and
 * a snapshot of the breakpoint lines is pushed onto the breakpoint history kept alongside the undo
 * manager.
 */
package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.ui.BreakPoint;
import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;
import com.quadefen.configcenter.util.KeyWordManage;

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
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;

/**
 * Handle the Action of PasteAction
 */
public class PasteAction extends AbstractActionListener{
                
    /**
     * Only this overload does any work for paste; menuItempElement is not read.
     */
    public void doAction(TextViewer sourceViewer, Shell shell,Node menuItempElement){
        
        // Both flags together block the paste, which is the state RunAction sets when it starts a
        // run; the editor text and all flags are then left untouched.
        if(CommonUtil.isExecuting && CommonUtil.isRunEditorScript){
            MessageBox errorMessage = new MessageBox(shell, SWT.YES |SWT.ICON_ERROR);
            errorMessage.setText(I18N.getMessageByKeyword("error"));
            errorMessage.setMessage(I18N.getMessageByKeyword("noOperate"));
            errorMessage.open();
            return;
        }
        // Set before the paste itself, so the document counts as edited even if the clipboard held
        // nothing.
        hasChanged=true;
        isNew = false;
        
        sourceViewer.getTextWidget().paste();
        //input background color
        Color color = new Color(shell.getDisplay(), 255,127,00 );
        CommonUtil.isCopyButton = false;
        //set the keyword color
        KeyWordManage.setKeyWordColor();
        
        // Run and debug need non-empty text and no script in progress; the text checked is the
        // widget content after the paste.
        if(CommonUtil.isExecuting || sourceViewer.getTextWidget().getText().equals("")){
            CreateContents.debugMenuItem.setEnabled(false);
            CreateContents.debugToolItem.setEnabled(false);
            CreateContents.runMenuItem.setEnabled(false);
            CreateContents.runToolItem.setEnabled(false);
            
        }else{
            CreateContents.debugMenuItem.setEnabled(true);
            CreateContents.debugToolItem.setEnabled(true);
            CreateContents.runMenuItem.setEnabled(true);
            CreateContents.runToolItem.setEnabled(true);            
        }
        CreateContents.clearMenuItem.setEnabled(true);
        CreateContents.clearToolItem.setEnabled(true);
        CreateContents.undoToolItem.setEnabled(true);
        CreateContents.undoyMenuItem.setEnabled(true);
        CreateContents.saveAsMenuItem.setEnabled(true);
        CreateContents.saveasToolItem.setEnabled(true);
        CreateContents.savesMenuItem.setEnabled(true);
        CreateContents.saveToolItem.setEnabled(true);
        CreateContents.saveToTemplateItem.setEnabled(true);
        CreateContents.printToolItem.setEnabled(true);
        CreateContents.printpMenuItem.setEnabled(true);
        CreateContents.selectAllaMenuItem.setEnabled(true);
        CreateContents.selectallToolItem.setEnabled(true);
        // Copy, cut and delete are enabled only if some text is still selected once the paste has
        // run.
        if( sourceViewer.getTextWidget().getSelectionCount() > 0){
            CreateContents.copyToolItem.setEnabled(true);
            CreateContents.cutToolItem.setEnabled(true);
            CreateContents.deleteToolItem.setEnabled(true);
            CreateContents.cutxMenuItem.setEnabled(true);
            CreateContents.copycMenuItem.setEnabled(true);
            CreateContents.deleteMenuItem.setEnabled(true);  
        }else{
            CreateContents.copyToolItem.setEnabled(false);
            CreateContents.cutToolItem.setEnabled(false);
            CreateContents.deleteToolItem.setEnabled(false);
            CreateContents.cutxMenuItem.setEnabled(false);
            CreateContents.copycMenuItem.setEnabled(false);
            CreateContents.deleteMenuItem.setEnabled(false);
        }
        CommonUtil.getCurrentMenuToolsEnabledStatus();
        
        CreateContents.lineNumberRulerColumn.redraw();
        
        CommonUtil.oldinput = sourceViewer.getTextWidget().getText();
        
        // Splits the text into lines for the comment and blank checks below; off Windows, CRLF and
        // lone CR are first turned into LF so every break splits. String.split drops trailing
        // empty strings, so temp can be shorter than the widget's line count, e.g. "a\n\n" gives
        // one element.
        String text1 = sourceViewer.getTextWidget().getText();
        String temp[] = null;
        boolean windows = CommonUtil.isWindowsPlatform();
        if(windows){
            temp = text1.split("\r\n");
        }else{
            text1 = text1.replaceAll("\r\n", "\n").replaceAll("\r", "\n");
            temp = text1.split("\n");
        }
        
        // The caret sits after the pasted text, and its line decides which of the three breakpoint
        // branches runs.
        Integer nowoffset = sourceViewer.getTextWidget().getCaretOffset();
        
        Integer nowOffsetLine = sourceViewer.getTextWidget().getLineAtOffset(nowoffset);
        
        //caret line = start line
        if (nowOffsetLine.equals(RulerAction.getStart())){
            // No line shift here: breakpoints keep their lines, but each one, taken in ascending
            // order, is checked against the new text.
            Collection<Integer> col = RulerAction.getLineImage().values();

            int size = col.size();
            Iterator<Integer> iterator = col.iterator();
            Vector<Integer> tm = new Vector<Integer>();
            Vector<Integer> vals = new Vector<Integer>();
            
            while (iterator.hasNext()){
                    tm.add(iterator.next());
            }
                
            vals = CommonUtil.quick_sort(tm);
                
            for (int i =0 ;i < size; i++){
            
                //old line
                Integer oline = vals.get(i);
                // The test reduces to 0 <= oline < temp.length. A breakpoint on a line starting
                // with // or on a blank line is removed from both maps and repainted with a null
                // new line; a line cannot match both checks.
                if((oline>=0)&&(oline<=temp.length)&&(oline!=temp.length)){  
                    if (temp[oline].startsWith("//")){
                        RulerAction.removeLineImage(oline);
                        BreakPoint.removeLineImage(oline);
                        BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, sourceViewer.getTextWidget(), oline, null);
                    }
                    if (temp[oline].trim().equals("")){
                            RulerAction.removeLineImage(oline);
                            BreakPoint.removeLineImage(oline);
                            BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, sourceViewer.getTextWidget(), oline, null);                        
                    }
                }else{
                    // A breakpoint past the last split line is removed and the method returns at
                    // once, so on this path start, offsets, error breakpoint and history below are
                    // not updated.
                    RulerAction.removeLineImage(oline);
                    BreakPoint.removeLineImage(oline);
                    CommonUtil.setLineImage(RulerAction.getLineImage());

                    BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, sourceViewer.getTextWidget(), oline, null);                   
                    return;
                } 
            }    
            RulerAction.setStart(nowOffsetLine);
        
        //caret line < start line     
        }else if (nowOffsetLine < RulerAction.getStart()){
            int reduce = RulerAction.getStart() - nowOffsetLine;
            
            for (int i=0; i<reduce; i++){
                Integer delLine = RulerAction.getStart() - i;
                // The map is looked up by line; null means delLine has no breakpoint.
                Integer line = RulerAction.getLineImage().get(delLine);
                if (line!=null){
                    RulerAction.removeLineImage(delLine);
                    BreakPoint.removeLineImage(delLine);
                    CommonUtil.setLineImage(RulerAction.getLineImage());
                    BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, sourceViewer.getTextWidget(), delLine, null);
                }
            }

            // Values are read again after the deletions, so deleted lines are not shifted.
            Collection<Integer> col = RulerAction.getLineImage().values();
                
            int size = col.size();
            Iterator<Integer> iterator = col.iterator();
            Vector<Integer> tm = new Vector<Integer>();
            Vector<Integer> vals = new Vector<Integer>();
                
            while (iterator.hasNext()){
               tm.add(iterator.next());
            }
                
            vals = CommonUtil.quick_sort(tm);
                    
            // Ascending order matters: with breakpoints at 12 and 15 and reduce 3, 12 moves to 9
            // before 15 lands on 12. In the other order, 15 would land on the still-present 12,
            // and handling 12 next would remove it.
            for (int i =0 ;i < size; i++){
                //old line
                Integer oline = vals.get(i);
                    
                if (oline > RulerAction.getStart()){
                    Integer nline = oline - reduce ;
                    RulerAction.removeLineImage(oline);
                    BreakPoint.removeLineImage(oline);
                    RulerAction.putLineImage(nline);
                    BreakPoint.putLineImage(nline);
                    CommonUtil.setLineImage(RulerAction.getLineImage());
                    BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, sourceViewer.getTextWidget(), oline, nline);
                }    
            }
            RulerAction.setStart(nowOffsetLine);

            
        //caret line > start line   
        }else{
            int increase = nowOffsetLine - RulerAction.getStart();
            Collection<Integer> col = RulerAction.getLineImage().values();
                
            int size = col.size();
            Iterator<Integer> iterator = col.iterator();
            Vector<Integer> tm = new Vector<Integer>();
            Vector<Integer> vals = new Vector<Integer>();
                
            while (iterator.hasNext()){
                tm.add(iterator.next());
            }
                
            vals = CommonUtil.quick_sort(tm);

            for (int i =0 ;i < size; i++){
                // Descending order: with breakpoints at 6 and 9, 9 moves to 12 before 6 moves to
                // 9. Ascending order would put 6 on 9 and then remove it while handling the old 9.
                Integer oline = vals.get(size-1-i);                 
                if (oline > RulerAction.getStart()){
                    Integer nline = oline + increase; 
                    RulerAction.removeLineImage(oline);
                    BreakPoint.removeLineImage(oline);
                    RulerAction.putLineImage(nline);
                    BreakPoint.putLineImage(nline);
                    CommonUtil.setLineImage(RulerAction.getLineImage());
                    BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, sourceViewer.getTextWidget(), oline, nline);
                }
            }     
            RulerAction.setStart(nowOffsetLine); 
        }
        
        // Start and end collapse to the caret line and offset, so the next paste compares its
        // caret line against this one.
        RulerAction.setStart(nowOffsetLine);
        
        RulerAction.setStartOffset(nowoffset);
        
        RulerAction.setEnd(nowOffsetLine);
        
        RulerAction.setEndOffset(nowoffset);
        
        //line index of the end of the text
        RulerAction.setInputLine(sourceViewer.getTextWidget().getLineAtOffset(sourceViewer.getTextWidget().getText().length()));
        
        //remove the error breakPoint
        RulerAction.removeErrorBreakPoint(sourceViewer.getTextWidget());
        
        //record the current breakpoints in the breakpoint history
        Map <Integer,Integer> nowlineImage = new HashMap<Integer,Integer>();
        // Each breakpoint line maps to itself in the snapshot pushed onto the history.
        Collection<Integer> cols = RulerAction.getLineImage().values();        
        Iterator<Integer> iterators = cols.iterator();
        Vector<Integer> tms = new Vector<Integer>();
        Vector<Integer> val = new Vector<Integer>();
        
        while(iterators.hasNext()){
            tms.add(iterators.next());
        }
        
        val = CommonUtil.quick_sort(tms);
        
        for (int i=0;i<val.size();i++){
            Integer breakPoint = val.get(i);
            nowlineImage.put(breakPoint, breakPoint);
        }
        
        // While undo is possible, the history is trimmed only once it holds more than 10
        // snapshots; with nothing to undo, it is emptied first. Redo breakpoints are cleared
        // because the paste is a new edit.
        if(CreateContents.undoManager.undoable()){ 
            if(RulerAction.getBreakHistorList().size() > 10){
                RulerAction.removeBreakHistorList();
            }
        }else{
            RulerAction.clearBreakHistorList();
        }
        RulerAction.addBreakHistorList(nowlineImage); 
        RulerAction.clearRedubreak();
    }
    
    /**
     * The remaining listener overloads do nothing for paste.
     */
    public void doAction(TextViewer sourceViewer, Shell shell,Node menuItempElement,ShellEvent e){
        
    }
    
    public void doAction(TextViewer sourceViewer, TabFolder tabFoler, String scriptId,
            String logType, Display display, StyledText helpShowText) {
        
    }
    
    public void doAction(CompositeRuler ruler, AnnotationRulerColumn lineNumberRulerColumn, StyledText childStyledText) {
    
    }

    public void doAction(CompositeRuler ruler, TextViewer sourceViewer,
            AnnotationRulerColumn annotationRulerColumn, StyledText inputText) {
                    
    }
}
