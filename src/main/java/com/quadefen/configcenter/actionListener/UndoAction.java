/*
 * Undoes the last edit through the IUndoManager it was built with, and refuses while an editor
 * script is executing. After each undo it stores the new text in the shared CommonUtil snapshots
 * and sets the enablement of the undo, redo, save, run and edit controls. It then places the caret
 * back in the RulerAction selection state.
 */
package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;
import com.quadefen.configcenter.util.KeyWordManage;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.MessageBox;

public class UndoAction extends Action
{

  private IUndoManager undoManager;

  /**
   * The manager is stored as given and used by every later run() call.
   */
  public UndoAction(IUndoManager undoManager)
  {
    this.undoManager = undoManager;
  }

  public void run()
  {
    // The refusal needs both flags; an executing task that is not an editor script still allows
    // undo.
    if (CommonUtil.isExecuting&& CommonUtil.isRunEditorScript){
      MessageBox box = new MessageBox(CreateContents.shell, SWT.ICON_ERROR
          | SWT.YES);
      box.setText(I18N.getMessageByKeyword("error"));
      box.setMessage(I18N.getMessageByKeyword("noOperate"));
      box.open();
      return;
    }
    StyledText styledText = CreateContents.sourceViewer.getTextWidget();

    // The text is marked changed before undoing, so save is enabled below.
    AbstractActionListener.hasChanged=true;
    AbstractActionListener.isNew = false;
    undoManager.undo();

    String inputStr = styledText.getText();
    // tempStr is read after undo(), so it holds the restored text.
    CommonUtil.tempStr = inputStr;

    // Undo stays enabled only while the manager still has steps left; redo is always enabled after
    // one undo.
    if (undoManager.undoable())
    {
      CreateContents.undoToolItem.setEnabled(true);
      CreateContents.undoyMenuItem.setEnabled(true);
    }
    else
    {
      CreateContents.undoToolItem.setEnabled(false);
      CreateContents.undoyMenuItem.setEnabled(false);
    }

    KeyWordManage.setKeyWordColor();
    CommonUtil.chooseTextSetEnable();
    CreateContents.savesMenuItem.setEnabled(true);
    CreateContents.saveToolItem.setEnabled(true);

    CreateContents.redoToolItem.setEnabled(true);
    CreateContents.redoMenuItem.setEnabled(true);
    String text = CreateContents.inputText.getText();
    // Run and debug are enabled only when nothing is executing and the editor is non-empty.
    if (!CommonUtil.isExecuting && !text.equals(""))
    {
      CreateContents.debugMenuItem.setEnabled(true);
      CreateContents.debugToolItem.setEnabled(true);
      CreateContents.runMenuItem.setEnabled(true);
      CreateContents.runToolItem.setEnabled(true);
      CreateContents.cutToolItem.setEnabled(false);
      CreateContents.deleteToolItem.setEnabled(false);
      CreateContents.copyToolItem.setEnabled(false);
    }
    else
    {
      CreateContents.debugMenuItem.setEnabled(false);
      CreateContents.debugToolItem.setEnabled(false);
      CreateContents.runMenuItem.setEnabled(false);
      CreateContents.runToolItem.setEnabled(false);
    }

    CreateContents.clearToolItem.setEnabled(true);
    CreateContents.clearMenuItem.setEnabled(true);
    CreateContents.selectAllaMenuItem.setEnabled(true);
    CreateContents.selectallToolItem.setEnabled(true);
    CreateContents.printpMenuItem.setEnabled(true);
    CreateContents.printToolItem.setEnabled(true);
    CommonUtil.getCurrentMenuToolsEnabledStatus();
    CreateContents.lineNumberRulerColumn.redraw();
    
    // oldinput gets the same post-undo text as tempStr.
    CommonUtil.oldinput = styledText.getText();
    
       Integer nowoffset = styledText.getCaretOffset();
       Integer nowOffsetLine = styledText.getLineAtOffset(nowoffset);

       // Any ruler selection is cleared, then both start and end are set to the caret, giving an
       // empty selection at one line.
       RulerAction.clearAll();

       styledText.setSelection(nowoffset.intValue(), nowoffset.intValue());

       RulerAction.setStart(nowOffsetLine);
       RulerAction.setStartOffset(nowoffset);

       RulerAction.setEnd(nowOffsetLine);
       RulerAction.setEndOffset(nowoffset);
       // The input line is the line of the last offset, so it equals the last line index, for
       // example 4 for a five-line text.
       RulerAction.setInputLine(styledText.getLineAtOffset(styledText.getText().length()));

       RulerAction.removeErrorBreakPoint(styledText);
  }

  public IUndoManager getUndoManager()
  {
    return undoManager;
  }

}
