/*
 * Deletes the selected script text, updates which editor menu and tool items are enabled, and
 * moves or drops breakpoints so they stay on the lines they marked. It refuses while a script
 * runs. Otherwise it deletes the selection and splits the new text into lines. The number of
 * removed lines is the gap between the selection's last line, held in RulerAction, and the caret
 * line. Breakpoints at or below that last line move up by the gap, and those inside the removed
 * range are dropped. It then collapses RulerAction's selection to the caret and saves a copy of
 * the breakpoint set in the breakpoint history.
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
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;

/**
 * 删除与剪切类似。当某些存在断点的行被剪切或删除后，打乱行断点顺序，此类完成代码重新适配
 */
public class DeleteAction extends AbstractActionListener {

	@Override
	public void doAction(TextViewer sourceViewer, Shell shell, Node navigationTree) {
		//当脚本正在执行时，不允许修改代码,给出提示信息
		if (CommonUtil.isExecuting&&CommonUtil.isRunEditorScript) {
			// Blocks only when both execution flags are set; it returns before any text or
			// breakpoint state is touched.
			MessageBox tips = new MessageBox(CreateContents.shell, SWT.ICON_ERROR | SWT.YES);
			//错误
			tips.setText(I18N.getMessageByKeyword("error"));
			//脚本执行中，不能删除动作
			tips.setMessage(I18N.getMessageByKeyword("noOperate"));
			tips.open();
			return;
		}
		
		StyledText inputText = sourceViewer.getTextWidget();
		if (inputText.getSelectionCount() > 0) {
			// With a selection present, DELETE_NEXT removes the whole selected range rather than
			// one character.
			inputText.invokeAction(ST.DELETE_NEXT);
			CreateContents.ruler.getControl().redraw();
			CreateContents.lineNumberRulerColumn.redraw();
			StyledText styledText = sourceViewer.getTextWidget();
			String inputStr = styledText.getText();
			// Keeps the text as it is after the delete in shared state before the keyword colours
			// are applied again.
			CommonUtil.tempStr = inputStr;
			KeyWordManage.setKeyWordColor();
		}
		isNew=false;
		CreateContents.savesMenuItem.setEnabled(true);
		CreateContents.saveToolItem.setEnabled(true);	
		CreateContents.undoToolItem.setEnabled(true);
		CreateContents.undoyMenuItem.setEnabled(true);
		// Right after the delete the selection is normally empty, so this usually takes the branch
		// that disables copy, cut and delete.
		if (sourceViewer.getTextWidget().getSelectionCount() > 0) {
			CreateContents.copyToolItem.setEnabled(true);
			CreateContents.cutToolItem.setEnabled(true);
			CreateContents.deleteToolItem.setEnabled(true);
			CreateContents.cutxMenuItem.setEnabled(true);
			CreateContents.copycMenuItem.setEnabled(true);
			CreateContents.deleteMenuItem.setEnabled(true);
		} else {
			CreateContents.copyToolItem.setEnabled(false);
			CreateContents.cutToolItem.setEnabled(false);
			CreateContents.deleteToolItem.setEnabled(false);
			CreateContents.cutxMenuItem.setEnabled(false);
			CreateContents.copycMenuItem.setEnabled(false);
			CreateContents.deleteMenuItem.setEnabled(false);
		}
		// Run and debug stay enabled only when the text is neither empty nor equal to
		// CommonUtil.initInputStr.
		if (!sourceViewer.getTextWidget().getText().equals("")
				&& !sourceViewer.getTextWidget().getText().equals(CommonUtil.initInputStr)) {
			CreateContents.debugMenuItem.setEnabled(true);
			CreateContents.debugToolItem.setEnabled(true);
			CreateContents.runMenuItem.setEnabled(true);
			CreateContents.runToolItem.setEnabled(true);
		}else{
			CreateContents.debugMenuItem.setEnabled(false);
			CreateContents.debugToolItem.setEnabled(false);
			CreateContents.runMenuItem.setEnabled(false);
			CreateContents.runToolItem.setEnabled(false);
		}
		
		CommonUtil.getCurrentMenuToolsEnabledStatus();
		CommonUtil.oldinput = inputText.getText();
		//当删除操作执行后，进行代码重新适配：如果之前是注释行和空行，回删除断点；如果断点所在行不为注释行或空行，则保留断点，断点所在行跟随所在行重新“浮动”

		//Windows 下按 \r\n 分行，其他平台先统一各种换行符再分行
		String[] temp = null;
		if (CommonUtil.isWindowsPlatform()) {
			temp = inputText.getText().split("\r\n");
		}else {
			temp = inputText.getText().replaceAll("\r\n", "\n")
					.replaceAll("\r", "\n")
					.split("\n");
		}
				
		// After the delete the caret sits where the selection began, so its line is the first line
		// of the removed range.
		Integer nowoffset = inputText.getCaretOffset();
		Integer nowOffsetLine = inputText.getLineAtOffset(nowoffset);
		// last line the selection reached (start or end, whichever way it was made)
		int last = Math.max(RulerAction.getStart().intValue(), RulerAction.getEnd().intValue());
		int reduce = last - nowOffsetLine.intValue();

		// The values of the line image map are the line numbers that carry a breakpoint.
		Collection<Integer> col = RulerAction.getLineImage().values();
		
		/*逻辑确认：
			（1）确定删除（剪切）作用区域，start,end 作用区域为start到LineCount，
			（2）确定存在断点的行。
		*/
		int size = col.size();
		Iterator<Integer> iterator = col.iterator();
		Vector<Integer> tm = new Vector<Integer>();
		Vector<Integer> vals = new Vector<Integer>();

		while (iterator.hasNext()) {
			tm.add(iterator.next());//读取所有存在断点的行号。
		}
		// Ascending order matters: each moved breakpoint lands on a number already handled, so a
		// later removeLineImage call in this loop cannot erase it.
		vals = CommonUtil.quick_sort(tm);//对读取的断点行号排序
		for (int i = 0; i < size; i++) {
			Integer oline = vals.get(i);

			// The last selected line is included here because its remaining text joins the caret
			// line, so a breakpoint there moves to nowOffsetLine.
			if (oline >= last) {
				//断点所在行此时应该为：断点所在行-reduce
				Integer nline = (oline - reduce);
				RulerAction.removeLineImage(oline);
				BreakPoint.removeLineImage(oline);
				
				RulerAction.putLineImage(nline);
				BreakPoint.putLineImage(nline);

				CommonUtil.setLineImage(RulerAction.getLineImage());
				// Passes both the old and the new line so the marker in the ruler is moved.
				BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText, oline,nline);
			} else {
				// Breakpoints above the caret line are left alone; this branch covers only the
				// caret line and the lines below it that were removed.
				if (oline >= nowOffsetLine) {
					if (oline.intValue() == nowOffsetLine.intValue()) {
						if (temp.length < oline || temp.length == oline) {
							RulerAction.removeLineImage(oline);
							BreakPoint.removeLineImage(oline);
							CommonUtil.setLineImage(RulerAction.getLineImage());
							BreakPoint.newbreakPoint(CreateContents.ruler,
									CommonUtil.annotationRulerColumn, inputText,
									oline, null);
						}else {
							// A caret line that now starts with "//" can no longer hold a
							// breakpoint.
							if (temp[oline].startsWith("//")) {
								RulerAction.removeLineImage(oline);
								BreakPoint.removeLineImage(oline);
								CommonUtil.setLineImage(RulerAction.getLineImage());
								BreakPoint.newbreakPoint(CreateContents.ruler,
										CommonUtil.annotationRulerColumn, inputText,
										oline, null);
							}
							// A blank caret line also loses its breakpoint; a "//" line is never
							// blank after trim, so at most one of the two checks fires.
							if (temp[oline].trim().equals("")) {
								RulerAction.removeLineImage(oline);
								BreakPoint.removeLineImage(oline);
								CommonUtil.setLineImage(RulerAction.getLineImage());
								BreakPoint.newbreakPoint(CreateContents.ruler,
										CommonUtil.annotationRulerColumn, inputText,
										oline, null);
							}
						}
						
					} else {
						// Lines strictly inside the deleted range no longer exist, so their
						// breakpoints are removed.
						RulerAction.removeLineImage(oline);
						BreakPoint.removeLineImage(oline);

						CommonUtil.setLineImage(RulerAction.getLineImage());
						BreakPoint.newbreakPoint(CreateContents.ruler,
								CommonUtil.annotationRulerColumn, inputText,
								oline, null);
					}
				}
			}
		}

		// Collapses the stored selection to the caret so the next action does not reuse the old
		// range.
		RulerAction.setStart(nowOffsetLine);
		RulerAction.setStartOffset(nowoffset);
		RulerAction.setEnd(nowOffsetLine);
		RulerAction.setEndOffset(nowoffset);
		// The offset at the end of the text gives the index of the last line.
		int inputline =inputText.getLineAtOffset(inputText.getText().length());
		RulerAction.setInputLine(inputline);
		RulerAction.removeErrorBreakPoint(inputText);
		
		/*重新设置lineImage**/
		Map<Integer, Integer> nowlineImage = new HashMap<Integer, Integer>();
		Collection<Integer> cols = RulerAction.getLineImage().values();
		Iterator<Integer> iterators = cols.iterator();
		Vector<Integer> tms = new Vector<Integer>();
		Vector<Integer> val = new Vector<Integer>();

		while (iterators.hasNext()) {
			tms.add(iterators.next());
		}
		val = CommonUtil.quick_sort(tms);//对读取的断点行号排序
		// Builds a snapshot whose keys and values are both the breakpoint line numbers.
		for(int i=0;i<val.size();i++){
				Integer breakPoint=val.get(i);
				nowlineImage.put(breakPoint,breakPoint);
		}
		/*保存lineImage map到历史中*/
		if(CreateContents.undoManager.undoable()){
			  // Keeps the history bounded by dropping one entry once it holds more than ten,
			  // before the new snapshot is added.
			  if(RulerAction.getBreakHistorList().size()>10)
				     RulerAction.removeBreakHistorList();
		  }else{
			  // With nothing left to undo, the history restarts from the snapshot added below.
			  RulerAction.clearBreakHistorList();
		  }
		  RulerAction.addBreakHistorList(nowlineImage);
		  // A new edit empties the redo store for breakpoints.
		  RulerAction.clearRedubreak();
	}

	/**
	 * This and the other overloads below are empty; a delete is handled only by the three-argument
	 * form.
	 */
	@Override
	public void doAction(TextViewer sourceViewer, Shell shell, Node navigationTree, ShellEvent event) {

	}

	@Override
	public void doAction(CompositeRuler compositeRuler,
			AnnotationRulerColumn annotationRulerColumn, StyledText inputText) {

	}

	@Override
	public void doAction(CompositeRuler compositeRuler,
			TextViewer sourceViewer, AnnotationRulerColumn annotationRulerColumn, StyledText inputText) {

	}

	@Override
	public void doAction(TextViewer sourceViewer, TabFolder tabFolder, String command, String keyword, Display display,
			StyledText stext) {

	}

}
