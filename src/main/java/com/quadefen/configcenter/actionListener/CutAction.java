/*
 * Handles a cut in the script editor: it performs the SWT cut, recolours keywords, resets the
 * edit, save, undo, run and debug controls, and then moves or drops breakpoints so they follow the
 * code that remains. The line arrays taken before and after the cut, the caret line, and the range
 * lines and last-line index that RulerAction recorded earlier decide which breakpoints are dropped
 * and by how much the others move up. Each change is mirrored into RulerAction, BreakPoint and
 * CommonUtil's line image through the same remove, put, setLineImage and newbreakPoint sequence.
 * At the end the recorded range collapses to the caret, and a snapshot of the breakpoint lines is
 * pushed onto RulerAction's breakpoint history.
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;

/**
 * ClassName:CutAction
 * 
 * @Function: cut button or Ctrl+X Window Menu and button or Ctrl+X.<br>
 *            Keeps the breakpoints in line with the text after a cut.<br>
 */
public class CutAction extends AbstractActionListener {

	/**
	 * Returns early with an error box only when a script is executing and it is the editor's own
	 * script (isRunEditorScript); a cut during any other execution still goes through.
	 */
	@Override
    public void doAction(TextViewer sourceViewer, Shell shell, Node node) {
		// 如果當前正在執行腳本，提示不能進行任何操作
		if (CommonUtil.isExecuting) {
			if (CommonUtil.isRunEditorScript) {
				MessageBox box = new MessageBox(CreateContents.shell, SWT.ICON_ERROR | SWT.YES);
				box.setText(I18N.getMessageByKeyword("error"));
				box.setMessage(I18N.getMessageByKeyword("noOperate"));
				box.open();
				return;
			}
		}
		// Marks the content as changed and no longer new, using fields inherited from
		// AbstractActionListener.
		hasChanged = true;
		isNew = false;
		StyledText styledText = sourceViewer.getTextWidget();
		String oldinput = styledText.getText();
		// The text is split into lines before the cut so the number of lost lines can be computed
		// later; limit -1 keeps trailing empty entries, so "a\n" gives two lines. Off Windows,
		// CRLF and lone CR are first normalised to LF so each line break counts once.
		boolean windows = CommonUtil.isWindowsPlatform();
		String[] oldtemp = null;
		if (windows) {
			oldtemp = oldinput.split("\r\n", -1);
		} else {
			oldinput = oldinput.replaceAll("\r\n", "\n").replaceAll("\r", "\n");
			oldtemp = oldinput.split("\n", -1);
		}

		// From here on styledText holds the text after the cut, and every later read sees the new
		// content.
		sourceViewer.getTextWidget().cut(); // cut

		KeyWordManage.setKeyWordColor();

		String inputStr = styledText.getText(); // get input text
		CommonUtil.tempStr = inputStr;

		// Copy, cut and delete stay enabled only while some text is still selected after the cut.
		if (sourceViewer.getTextWidget().getSelectionCount() > 0) {
			CreateContents.copyToolItem.setEnabled(true); // copy button setEnabled
			CreateContents.cutToolItem.setEnabled(true); // cut button setEnabled
			CreateContents.deleteToolItem.setEnabled(true); // delete button
			// setEnabled
			CreateContents.cutxMenuItem.setEnabled(true); // Edit menu cut setEnabled
			CreateContents.copycMenuItem.setEnabled(true); // Edit menu copy setEnabled
			CreateContents.deleteMenuItem.setEnabled(true); // Edit menu delete
			// setEnabled
		} else {
			CreateContents.copyToolItem.setEnabled(false); // copy button setEnabled
			CreateContents.cutToolItem.setEnabled(false); // cut button setEnabled
			CreateContents.deleteToolItem.setEnabled(false); // delete button
			// setEnabled
			CreateContents.cutxMenuItem.setEnabled(false); // Edit menu cut setEnabled
			CreateContents.copycMenuItem.setEnabled(false); // Edit menu copy setEnabled
			CreateContents.deleteMenuItem.setEnabled(false); // Edit menu delete
			// setEnabled
		}
		// A cut always leaves something to save and to undo, so these four are enabled without a
		// condition.
		CreateContents.savesMenuItem.setEnabled(true); // File menu save setEnabled
		CreateContents.saveToolItem.setEnabled(true); // Save button setEnabled
		CreateContents.undoToolItem.setEnabled(true); // Undo button setEnabled
		CreateContents.undoyMenuItem.setEnabled(true); // Eidt menu undo setEnabled
		// Run and debug are disabled when nothing is left or the text equals
		// CommonUtil.initInputStr; any other content enables them.
		if (sourceViewer.getTextWidget().getText().equals("") || sourceViewer.getTextWidget().getText().equals(CommonUtil.initInputStr)) {
			CreateContents.debugMenuItem.setEnabled(false);
			CreateContents.debugToolItem.setEnabled(false);
			CreateContents.runMenuItem.setEnabled(false);
			CreateContents.runToolItem.setEnabled(false);
		} else {
			CreateContents.debugMenuItem.setEnabled(true); // Debug Menu setEnabled
			CreateContents.debugToolItem.setEnabled(true); // debug button
			// setEnabled
			CreateContents.runMenuItem.setEnabled(true); // Run Menu setEnabled
			CreateContents.runToolItem.setEnabled(true); // run button setEnabled
		}
		// Recomputes the shared menu and tool state, then repaints the line numbers because the
		// cut may have removed lines.
		CommonUtil.getCurrentMenuToolsEnabledStatus();
		CreateContents.lineNumberRulerColumn.redraw();

		// 保存styledText.getText()到CommonUtil.oldinput中
		CommonUtil.oldinput = styledText.getText();

		// Split exactly as before the cut, so oldtemp.length - temp.length is the number of lines
		// removed.
		String text = styledText.getText();
		String[] temp = null;
		if (windows) {
			temp = text.split("\r\n", -1);
		} else {
			text = text.replaceAll("\r\n", "\n").replaceAll("\r", "\n");
			temp = text.split("\n", -1);
		}

		// The caret line after the cut becomes the new range anchor stored into RulerAction at the
		// end.
		Integer nowoffset = styledText.getCaretOffset();
		Integer nowOffsetLine = styledText.getLineAtOffset(nowoffset);

		// Breakpoint lines are the values of RulerAction's line image, copied into a vector and
		// ordered by CommonUtil.quick_sort; the loops below iterate this list while the map itself
		// is edited.
		Collection<Integer> col = RulerAction.getLineImage().values();
		Iterator<Integer> iterator = col.iterator();

		Vector<Integer> tm = new Vector<Integer>();
		Vector<Integer> vals = new Vector<Integer>(); 
		while (iterator.hasNext()) {
			tm.add(iterator.next());
		}
		vals = CommonUtil.quick_sort(tm);
		// If only whitespace or nothing is left, all breakpoints are cleared in one call instead
		// of line by line.
		if (text.trim().equals("")) {
			RulerAction.clearAll();
		} else {
			// The stored last-line index equals the current one, so the line count is unchanged:
			// no breakpoint is renumbered, only lines inside the recorded range are checked or
			// dropped.
			if (RulerAction.getInputLine() == styledText.getLineAtOffset(text.length())) {
				// With end below start, end is the lower line of the range; it keeps its
				// breakpoint unless it now starts with "//" or is blank, in which case the entry
				// is removed and newbreakPoint gets null as the second line.
				if (RulerAction.getEnd() < RulerAction.getStart()) {
					if (RulerAction.getEnd() < temp.length) {
						if (temp[RulerAction.getEnd()].trim().startsWith("//")) {
							RulerAction.removeLineImage(RulerAction.getEnd());
							BreakPoint.removeLineImage(RulerAction.getEnd());
							CommonUtil.setLineImage(RulerAction.getLineImage());
							BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, styledText, RulerAction.getEnd(),
									null);
						} else if (temp[RulerAction.getEnd()].trim().equals("")) {
							RulerAction.removeLineImage(RulerAction.getEnd());
							BreakPoint.removeLineImage(RulerAction.getEnd());
							CommonUtil.setLineImage(RulerAction.getLineImage());
							BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, styledText, RulerAction.getEnd(),
									null);
						}
					}
					for (int i = 1; i < RulerAction.getStart() - RulerAction.getEnd() + 1; i++) {
						RulerAction.removeLineImage(RulerAction.getEnd() + i);
						BreakPoint.removeLineImage(RulerAction.getEnd() + i);
						CommonUtil.setLineImage(RulerAction.getLineImage());
						BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, styledText, RulerAction.getEnd() + i,
								null);
					}
				} else if (RulerAction.getEnd() > RulerAction.getStart()) {
					if (RulerAction.getStart() < temp.length) {
						if (temp[RulerAction.getStart()].trim().startsWith("//")) {
							RulerAction.removeLineImage(RulerAction.getStart());
							BreakPoint.removeLineImage(RulerAction.getStart());
							CommonUtil.setLineImage(RulerAction.getLineImage());
							BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, styledText, RulerAction.getStart(),
									null);
						} else if (temp[RulerAction.getStart()].trim().equals("")) {
							RulerAction.removeLineImage(RulerAction.getStart());
							BreakPoint.removeLineImage(RulerAction.getStart());
							CommonUtil.setLineImage(RulerAction.getLineImage());
							BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, styledText, RulerAction.getStart(),
									null);
						}
					}
					for (int i = 1; i < RulerAction.getEnd() - RulerAction.getStart() + 1; i++) {
						RulerAction.removeLineImage(RulerAction.getStart() + i);
						BreakPoint.removeLineImage(RulerAction.getStart() + i);
						CommonUtil.setLineImage(RulerAction.getLineImage());
						BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, styledText, RulerAction.getStart() + i,
								null);
					}
				} else {
					// Single-line range: that line is dropped if it is now "//" or blank, or
					// dropped outright if it lies past the new line count; end equal to
					// temp.length matches neither test and is left alone.
					if (RulerAction.getEnd() < temp.length) {
						if (temp[RulerAction.getEnd()].trim().startsWith("//")) {
							RulerAction.removeLineImage(RulerAction.getEnd());
							BreakPoint.removeLineImage(RulerAction.getEnd());
							CommonUtil.setLineImage(RulerAction.getLineImage());
							BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, styledText, RulerAction.getEnd(),
									null);
						} else if (temp[RulerAction.getEnd()].trim().equals("")) {
							RulerAction.removeLineImage(RulerAction.getEnd());
							BreakPoint.removeLineImage(RulerAction.getEnd());
							CommonUtil.setLineImage(RulerAction.getLineImage());
							BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, styledText, RulerAction.getEnd(),
									null);
						}
					} else if (RulerAction.getEnd() > temp.length) {
						RulerAction.removeLineImage(RulerAction.getEnd());
						BreakPoint.removeLineImage(RulerAction.getEnd());
						CommonUtil.setLineImage(RulerAction.getLineImage());
						BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, styledText, RulerAction.getEnd(), null);
					}
				}

			} else if (RulerAction.getInputLine() > styledText.getLineAtOffset(text.length())) {
				// Lines were removed; reduce is the drop in line count, e.g. 12 lines before and 9
				// after give 3, and breakpoints from the higher range line on move up by that
				// much.
				int reduce = oldtemp.length - temp.length;
				// End is the lower range line here; it is handled by the same "//" or blank test
				// before the renumbering loop.
				if (RulerAction.getEnd() < RulerAction.getStart()) {
					if (RulerAction.getEnd() < temp.length) {
						if (temp[RulerAction.getEnd()].trim().startsWith("//")) {
							RulerAction.removeLineImage(RulerAction.getEnd());
							BreakPoint.removeLineImage(RulerAction.getEnd());
							CommonUtil.setLineImage(RulerAction.getLineImage());
							BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, styledText, RulerAction.getEnd(),
									null);
						} else if (temp[RulerAction.getEnd()].trim().equals("")) {
							RulerAction.removeLineImage(RulerAction.getEnd());
							BreakPoint.removeLineImage(RulerAction.getEnd());
							CommonUtil.setLineImage(RulerAction.getLineImage());
							BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, styledText, RulerAction.getEnd(),
									null);
						}
						//如果已經有了這行就不再添加進vals中 start
						if(vals.contains(RulerAction.getEnd())){
							// The lower line has just been checked, so it is taken out of vals to
							// keep the loop below from removing or moving it again.
							vals.removeElement(RulerAction.getEnd());
						}
						//如果已經有了這行就不再添加進vals中 end
					}
					// Lines before the lower bound are untouched, those from it up to below the
					// higher bound are dropped, and those at or after the higher bound move to
					// breakLine - reduce, e.g. 10 with reduce 3 becomes 7.
					int ls = vals.size();
					for (int i = 0; i < ls; i++) {
						Integer breakLine = vals.get(i);
						if (breakLine >= RulerAction.getEnd()) {
							if (breakLine < RulerAction.getStart()) {
								RulerAction.removeLineImage(breakLine);
								BreakPoint.removeLineImage(breakLine);
								CommonUtil.setLineImage(RulerAction.getLineImage());
								BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, styledText, breakLine, null);
							} else {
								Integer nline = breakLine - reduce;
								RulerAction.removeLineImage(breakLine);
								BreakPoint.removeLineImage(breakLine);
								// The new line is put into both RulerAction and BreakPoint after
								// the old key is removed, and newbreakPoint is given both the old
								// and the new line.
								RulerAction.putLineImage(nline);
								BreakPoint.putLineImage(nline);
								CommonUtil.setLineImage(RulerAction.getLineImage());
								BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, styledText, breakLine, nline);
							}
						}
					}
				} else if (RulerAction.getEnd() > RulerAction.getStart()) {
					if (RulerAction.getStart() < temp.length) {
						if (temp[RulerAction.getStart()].trim().startsWith("//")) {
							RulerAction.removeLineImage(RulerAction.getStart());
							BreakPoint.removeLineImage(RulerAction.getStart());
							CommonUtil.setLineImage(RulerAction.getLineImage());
							BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, styledText, RulerAction.getStart(),
									null);
						} else if (temp[RulerAction.getStart()].trim().equals("")) {
							RulerAction.removeLineImage(RulerAction.getStart());
							BreakPoint.removeLineImage(RulerAction.getStart());
							CommonUtil.setLineImage(RulerAction.getLineImage());
							BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, styledText, RulerAction.getStart(),
									null);
						}
						//如果已經有了這行就不再添加進vals中 start
						if(vals.contains(RulerAction.getStart())){
							vals.removeElement(RulerAction.getStart());
						}
						//如果已經有了這行就不再添加進vals中 end
					}
					// Same three-way rule with start as lower bound and end as higher bound: skip,
					// drop, or shift by reduce.
					int ls = vals.size();
					for (int i = 0; i < ls; i++) {
						Integer breakLine = vals.get(i);
						if (breakLine >= RulerAction.getStart()) {
							if (breakLine < RulerAction.getEnd()) {
								RulerAction.removeLineImage(breakLine);
								BreakPoint.removeLineImage(breakLine);
								CommonUtil.setLineImage(RulerAction.getLineImage());
								BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, styledText, breakLine, null);
							} else {
								Integer nline = breakLine - reduce;
								RulerAction.removeLineImage(breakLine);
								BreakPoint.removeLineImage(breakLine);
								RulerAction.putLineImage(nline);
								BreakPoint.putLineImage(nline);
								CommonUtil.setLineImage(RulerAction.getLineImage());
								BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, styledText, breakLine, nline);
							}
						}
					}
				} else {
					// Single-line range: the start line is checked only if it is not after the
					// caret line and still exists; afterwards every breakpoint from start on moves
					// up by reduce and none is dropped.
					if (RulerAction.getStart() <= nowOffsetLine && RulerAction.getStart() < temp.length) {
						if (temp[RulerAction.getStart()].trim().startsWith("//")) {
							RulerAction.removeLineImage(RulerAction.getStart());
							BreakPoint.removeLineImage(RulerAction.getStart());
							CommonUtil.setLineImage(RulerAction.getLineImage());
							BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, styledText, RulerAction.getStart(),
									null);
						} else if (temp[RulerAction.getStart()].trim().equals("")) {
							RulerAction.removeLineImage(RulerAction.getStart());
							BreakPoint.removeLineImage(RulerAction.getStart());
							CommonUtil.setLineImage(RulerAction.getLineImage());
							BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, styledText, RulerAction.getStart(),
									null);
						}
						//如果已經有了這行就不再添加進vals中 start
						if(vals.contains(RulerAction.getStart())){
							vals.removeElement(RulerAction.getStart());
						}
						//如果已經有了這行就不再添加進vals中 end
					}
					int ls = vals.size();
					// E.g. start 4, reduce 2: breakpoints at 4 and 9 become 2 and 7, one at 3
					// stays.
					for(int i = 0;i<ls;i++){
						Integer breakLine = vals.get(i);
						if(breakLine>=RulerAction.getStart()){
							Integer nline = breakLine-reduce;
							RulerAction.removeLineImage(breakLine);
							BreakPoint.removeLineImage(breakLine);
							RulerAction.putLineImage(nline);
							BreakPoint.putLineImage(nline);
							CommonUtil.setLineImage(RulerAction.getLineImage());
							BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, styledText, breakLine, nline);
						}
					}
				}
			}
		}
		// The range collapses to the caret and inputLine becomes the current last-line index, so
		// the next edit compares against the text as it is now.
		RulerAction.setStart(nowOffsetLine);
		RulerAction.setStartOffset(nowoffset);
		RulerAction.setEnd(nowOffsetLine);
		RulerAction.setEndOffset(nowoffset);
		RulerAction.setInputLine(styledText.getLineAtOffset(styledText.getText().length()));
		RulerAction.removeErrorBreakPoint(styledText);
		//存儲下當前的斷點信息
		Map<Integer,Integer> nowlineImage = new HashMap<Integer,Integer>();
		Collection<Integer> cols = RulerAction.getLineImage().values();
		Iterator<Integer> iterators = cols.iterator();
		Vector<Integer> tms = new Vector<Integer>();
		Vector<Integer> val = new Vector<Integer>(); 
		while (iterators.hasNext()) {
			tms.add(iterators.next());
		}
		val = CommonUtil.quick_sort(tms);
		for (int i = 0; i < val.size(); i++) {
			Integer breakPoint = val.get(i);
			nowlineImage.put(breakPoint, breakPoint);
		}
		// When text undo is possible and more than 10 snapshots exist, one entry is removed before
		// adding; when text undo is not possible, the history is emptied first.
		if (CreateContents.undoManager.undoable()) {
			if (RulerAction.getBreakHistorList().size() > 10) {
				RulerAction.removeBreakHistorList();
			}
		} else {
			RulerAction.clearBreakHistorList();
		}
		RulerAction.addBreakHistorList(nowlineImage);
		// clearRedubreak is called last, after the new snapshot is added.
		RulerAction.clearRedubreak();
	}

    /**
     * The remaining overloads of the listener interface do nothing for a cut.
     */
    @Override
    public void doAction(TextViewer sourceViewer, Shell shell, Node node, ShellEvent e) {
    }

    @Override
    public void doAction(CompositeRuler compositeRuler, AnnotationRulerColumn annotationRulerColumn, StyledText inputText) {
    }

    @Override
    public void doAction(TextViewer sourceViewer, TabFolder tabFoler, String command, String mode, Display display, StyledText text) {
    }

    @Override
    public void doAction(CompositeRuler compositeRuler, TextViewer sourceViewer, AnnotationRulerColumn annotationRulerColumn,
            StyledText inputText) {
    }
}
