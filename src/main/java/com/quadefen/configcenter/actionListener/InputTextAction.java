/*
 * Installs a key listener on the script editor's text widget and, on each key press, recomputes
 * editor state shared through static fields of CreateContents and CommonUtil. While a script runs
 * from the editor (both CommonUtil.isExecuting and isRunEditorScript set), only Alt+F/E/C/T/R/O/H
 * and the Alt key itself reach the editing branch, and any other key opens an error box. Otherwise
 * the handler resets text styling, routes Ctrl+Z and Ctrl+Y to undo and redo, decides whether to
 * pop up command completion, shows F1 help for the selection, and refreshes menu and toolbar items
 * through setEnableToMenuAndTools.
 */
package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;
import com.quadefen.configcenter.util.KeyWordManage;

import java.util.Map;

import org.dom4j.Node;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;

/**
 * 
 *<p>
 * Class descriptions. 专门用来处理文本框输入动作的事件
 *</p>
 */
public class InputTextAction extends AbstractActionListener
{
	final int enter1 = SWT.CR;
	final int enter2 = SWT.KEYPAD_CR;
	final int spaceKey = 32;
	final int tabKey = 9;
	final int leftKey = SWT.ARROW_LEFT;
	final int downKey = SWT.ARROW_DOWN;
	final int rightKey = SWT.ARROW_RIGHT;
	final int upKey = SWT.ARROW_UP;
	final int pgdnKey = SWT.PAGE_DOWN;
	final int pgupKey = SWT.PAGE_UP;
	final int homeKey = SWT.HOME;
	final int endKey = SWT.END;
	final int fenhao = 59;	//;
	/**
	 * Letter constants are compared with KeyEvent.keyCode under exact stateMask equality, so a
	 * combination such as Ctrl+Shift+Z matches none of the Ctrl+Z checks below.
	 */
	final int V = 118;
	final int C = 99;
	final int backspace = 8;
	final int delete = 127;
	final int A = 97;
	final int Z = 122;
	final int X = 120;
	final int Y = 121;
	final int E = 101;
	final int xieGang = 47;
	final int F = 102;
	final int T = 116;
	final int R = 114;
	final int O = 111;
	final int H = 104;
	/*
	 * 输入命令键的处理事件
	 */
	@Override
	public void doAction(final TextViewer sourceViewer, Shell shell,
			Node newNode)
	{
		// Each call to doAction adds another listener, and every listener runs the whole handler
		// per key, so this is meant to run once per widget.
		final StyledText styledText = sourceViewer.getTextWidget();
		styledText.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				if ((e.stateMask == SWT.ALT && e.keyCode == F)
						|| (e.stateMask == SWT.ALT && e.keyCode == E)
						|| (e.stateMask == SWT.ALT && e.keyCode == C)
						|| (e.stateMask == SWT.ALT && e.keyCode == T)
						|| (e.stateMask == SWT.ALT && e.keyCode == R)
						|| (e.stateMask == SWT.ALT && e.keyCode == O)
						|| (e.stateMask == SWT.ALT && e.keyCode == H)
						|| e.keyCode == SWT.ALT || 
						!(CommonUtil.isExecuting && CommonUtil.isRunEditorScript))
				{
					// The style range starts at offset 0 and covers the full text, so any
					// non-normal font style or underline is cleared before keyword colouring is
					// reapplied at the end of the handler.
					CreateContents.inputText.setEditable(true);
					StyleRange newstyle = new StyleRange(); 
					newstyle.start =CreateContents.inputText.getOffsetAtLine(0); 
					newstyle.length = styledText.getText().length(); 
					newstyle.fontStyle = SWT.NORMAL; 
					newstyle.underline=false;
					CreateContents.inputText.setStyleRange(newstyle); 
					// Undo and redo fire only when the undo manager reports them available, and
					// they return early, which skips the help, change-flag and menu updates for
					// that key.
					if (CreateContents.undoManager.undoable()
							&& e.stateMask == SWT.CONTROL && e.keyCode == Z)
					{
						CreateContents.undoAction.run();
						return;
					}
					if (CreateContents.undoManager.redoable()
							&& e.stateMask == SWT.CONTROL && e.keyCode == Y)
					{
						CreateContents.redoAction.run();
						return;
					}
					// 判断按键后是否需要弹出命令提示
					if (!(e.keyCode == fenhao || e.keyCode == enter1
								|| e.keyCode == enter2
								|| (e.stateMask == SWT.CONTROL && e.keyCode == V)
								|| e.keyCode == delete
								|| e.keyCode >= Z
								|| (e.stateMask == SWT.SHIFT && e.keyCode == leftKey)
								|| (e.stateMask == SWT.SHIFT && e.keyCode == downKey)
								|| (e.stateMask == SWT.SHIFT && e.keyCode == rightKey)
								|| (e.stateMask == SWT.SHIFT && e.keyCode == upKey)
								|| (e.stateMask == SWT.CONTROL && e.keyCode == A)
								|| (e.stateMask == SWT.CONTROL && e.keyCode == C)								
								|| (e.stateMask == SWT.CONTROL && e.keyCode == X)
								|| e.keyCode == SWT.F1
								|| (e.stateMask == SWT.CTRL && e.keyCode == V)
								|| e.keyCode == delete  
								|| e.keyCode == xieGang)
					)
					{
						CommonUtil.openHelp = true;
					} else
					{
						CommonUtil.openHelp = false;
					}
					// Backspace is not in the list above but still turns help on, so completion is
					// refreshed as the typed word shrinks.
					if (e.keyCode == backspace)
					{
						CommonUtil.openHelp = true;
					}
					// With a selection, select-all and clear are also enabled; with none, only the
					// copy, cut and delete items are disabled and the others keep their state.
					if ((e.stateMask == SWT.SHIFT && e.keyCode == leftKey)
							|| (e.stateMask == SWT.SHIFT && e.keyCode == downKey)									
							|| (e.stateMask == SWT.SHIFT && e.keyCode == rightKey)									
							|| (e.stateMask == SWT.SHIFT && e.keyCode == upKey)	
							|| (e.stateMask == SWT.CTRL && e.keyCode == A)
							|| (e.stateMask == SWT.SHIFT && e.keyCode == pgdnKey)
							|| (e.stateMask == SWT.SHIFT && e.keyCode == pgupKey)
							|| (e.stateMask == SWT.SHIFT && e.keyCode == homeKey)	
							|| (e.stateMask == SWT.SHIFT && e.keyCode == endKey))
					{
						int selectCount = styledText.getSelectionCount();		//返回选中文本的字符个数
						if (selectCount > 0)
						{
							CreateContents.selectAllaMenuItem.setEnabled(true);
							CreateContents.selectallToolItem.setEnabled(true);
							CreateContents.clearMenuItem.setEnabled(true);
							CreateContents.clearToolItem.setEnabled(true);
							setEnable(true);
						} else
						{
							setEnable(false);
						}
					}
					if (e.keyCode == SWT.F1)
					{
						// The trimmed selection becomes the help key; when it is longer than three
						// characters a trailing semicolon is dropped, so selecting "show
						// schedule;" looks up "show schedule".
						String selectText = styledText.getSelectionText()
								.trim();
						if (selectText.length() > 3)
						{
							if (selectText.startsWith(" "))
							{
								selectText.replaceFirst(" ", "");
							} else if (selectText
									.substring(selectText.length() - 1)
									.equals(";"))
							{
								selectText = selectText.substring(0, selectText
										.length() - 1);
							}
						}
						showInformation(selectText);
					}
					// After paste, Backspace, Delete or slash the annotation ruler and line-number
					// column are redrawn and keyword colouring is reapplied.
					if ((e.stateMask == SWT.CONTROL && e.keyCode == V)
							|| e.keyCode == backspace
							|| e.keyCode == delete
							|| e.keyCode == xieGang)
					{
						CreateContents.ruler.getControl().redraw();
						CreateContents.lineNumberRulerColumn.redraw();
						KeyWordManage.setKeyWordColor();
					}
					if (CommonUtil.openHelp)
					{
						// Completion works on the text from the start of the caret's line up to
						// the caret, so for a line "show   sch|" the prefix is "show   sch".
						int currOffset = styledText.getCaretOffset();		//返回右方向输入插入插入符号的偏移量	
						int currline = styledText
								.getLineAtOffset(currOffset);		//返回实际行号
						int currlineOffset = styledText
								.getOffsetAtLine(currline);			//返回每行的偏移
						String temp = styledText.getTextRange(
								currlineOffset, currOffset
										- currlineOffset);
						// Repeated replacement collapses any run of spaces to one: four spaces
						// become two, then one, giving "show sch".
						while (temp.contains("  "))
						{
							temp = temp.replaceAll("  ", " ");
						}
						// The range never crosses a line start, so the split yields one element;
						// an empty prefix splits to [""], so lenth is at least 1 and showHelpInput
						// can index lenth - 1.
						String[] currlineArray = null;
						boolean windows = CommonUtil.isWindowsPlatform();		//判断是否是windows平台
						if (windows)
						{
							currlineArray = temp.split("\r\n");
						} else
						{
							temp = temp.replaceAll("\r\n", "\n")
									.replaceAll("\r", "\n");
							currlineArray = temp.split("\n");
						}
						int lenth = currlineArray.length;
						for (int i = 0; i < lenth; i++)
						{
							// Leading spaces are stripped from each element, but temp keeps them,
							// so the Backspace check below sees an indented line as non-empty.
							while (currlineArray[i].startsWith(" "))
							{
								currlineArray[i] = currlineArray[i]
										.replaceFirst(" ", "");
							}
						}
						// With Backspace on an empty prefix (caret at line start) doit is set to
						// false and the completion filter cleared; otherwise the popup is driven
						// by the prefix.
						if (e.keyCode == backspace && temp.length() == 0)
						{
							e.doit = false;
							CommonUtil.setFilterArray(null);
						} else
						{
							e.doit = true;
							showHelpInput(currlineArray, lenth, sourceViewer);
						}
					}
					// hasChanged (inherited) is true whenever the text differs from
					// CommonUtil.tempStr; with equal text only Delete, Backspace, Space or Tab
					// still count as a change.
					String inputStr = styledText.getText();
					if (CommonUtil.tempStr.equals(inputStr))
					{
						if (e.keyCode == delete
								|| e.keyCode == backspace 
								|| e.keyCode == spaceKey 
								|| e.keyCode == tabKey)
						{
							hasChanged = true;
						} else
						{
							hasChanged = false;
						}
					} else
					{
						hasChanged = true;
					}
					// Undo and redo states are read before setEnableToMenuAndTools, which always
					// disables redo, so that a bare Alt sets redo to undo's earlier state and a
					// bare Ctrl, Shift or Esc restores redo's own.
					boolean undoEable = CreateContents.undoToolItem.getEnabled();
					boolean redoEable = CreateContents.redoToolItem.getEnabled();
					setEnableToMenuAndTools(styledText);
					if (e.keyCode == SWT.ALT && undoEable)
					{
						CreateContents.redoMenuItem.setEnabled(undoEable);
						CreateContents.redoToolItem.setEnabled(undoEable);
					}
					if (e.keyCode == SWT.CTRL || e.keyCode == SWT.SHIFT || e.keyCode == SWT.ESC)
					{
						CreateContents.redoMenuItem.setEnabled(redoEable);
						CreateContents.redoToolItem.setEnabled(redoEable);
					}
					CommonUtil.getCurrentMenuToolsEnabledStatus();
					KeyWordManage.setKeyWordColor();
				}
				else
				{
					MessageBox msgBox = new MessageBox(CreateContents.shell, SWT.ICON_ERROR | SWT.YES);
					msgBox.setText(I18N.getMessageByKeyword("error"));
					msgBox.setMessage(I18N.getMessageByKeyword("noOperate"));
					msgBox.open();
				}
			}
		});
	}
	
	/**
	 * Switches the three copy, cut and delete toolbar items and their three menu items together.
	 */
	private void setEnable(boolean b)
	{
		CreateContents.copyToolItem.setEnabled(b);
		CreateContents.cutToolItem.setEnabled(b);
		CreateContents.deleteToolItem.setEnabled(b);
		CreateContents.cutxMenuItem.setEnabled(b);
		CreateContents.copycMenuItem.setEnabled(b);
		CreateContents.deleteMenuItem.setEnabled(b);
	}
	/**
	 * Runs only when the property isUseHelp is absent or exactly "true"; the completion list comes
	 * from CommonUtil.options matched against the last prefix element.
	 */
	private void showHelpInput(String[] currlineArray, int lenth,
			TextViewer sourceViewer)
	{
		String ishelp = CommonUtil.getPropertyValue("isUseHelp");
		if (ishelp == null)
			ishelp = "true";
		if (ishelp.equals("true"))
		{
			String[] tempArray = null;
			String tempString = "";
			String specStr = "";
			String[] options = CommonUtil.options;
			// Each option starting with the prefix is appended with a trailing comma; when the
			// prefix itself starts with an option, for example prefix "show schedule x" and option
			// "show schedule", the list so far is discarded, though later options can still add to
			// it.
			for (int i = 0; i < options.length; i++)
			{
				if (options[i].startsWith(currlineArray[lenth - 1]))
				{
					tempString = tempString + options[i] + ",";
				}
				if (currlineArray[lenth - 1].startsWith(options[i]))
				{
					tempString = "";
				}
				// Prefixes "show sc" through "show schedul" record "show schedule" so that it is
				// put at the front of the list below when a reset has removed it.
				if (options[i].equals("show schedule")
						&& (currlineArray[lenth - 1].equals("show sc")
								|| currlineArray[lenth - 1].equals("show sch")
								|| currlineArray[lenth - 1].equals("show sche")
								|| currlineArray[lenth - 1].equals("show sched")
								|| currlineArray[lenth - 1].equals("show schedu") 
								|| currlineArray[lenth - 1].equals("show schedul")))
				{
					specStr = options[i];
				}
			}
			if (!tempString.contains("show schedule")
					&& specStr.equals("show schedule"))
				tempString = specStr + "," + tempString;
			// The last comma is cut before splitting, so "a,b," yields [a, b]; an empty list sets
			// the filter to null.
			if (!("".equals(tempString)) && tempString != null)
				tempArray = tempString.substring(0,
						tempString.lastIndexOf(",")).split(",");
			else
				tempArray = null;
			// The filter is stored before the content-assist operation is requested, so it is
			// already in place when proposals are asked for.
			CommonUtil.setFilterArray(tempArray);
			// 弹出内容提示
			if (sourceViewer
					.canDoOperation(ISourceViewer.CONTENTASSIST_PROPOSALS))
				sourceViewer
						.doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
		}
	}
	
	/**
	 * Redo is always disabled first; when hasChanged is false the clear, undo, save, print and
	 * select-all items keep their current state.
	 */
	public void setEnableToMenuAndTools(StyledText styledText)
	{
		CreateContents.redoMenuItem.setEnabled(false);
		CreateContents.redoToolItem.setEnabled(false);
		if (hasChanged)
		{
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
		}
		// Run and Debug are enabled only on tab index 3, with non-empty text that differs from
		// CommonUtil.initInputStr, while nothing is executing; every other case disables all four
		// items.
		if (CreateContents.tabFolder.getSelectionIndex() == 3)
		{
			String inputStr = CreateContents.inputText.getText();
			if (inputStr.equals(""))
			{
				CreateContents.debugMenuItem.setEnabled(false);
				CreateContents.debugToolItem.setEnabled(false);
				CreateContents.runMenuItem.setEnabled(false);
				CreateContents.runToolItem.setEnabled(false);
			} else
			{
				if (!CommonUtil.isExecuting && !inputStr.equals(CommonUtil.initInputStr))
				{
					CreateContents.debugMenuItem.setEnabled(true);
					CreateContents.debugToolItem.setEnabled(true);
					CreateContents.runMenuItem.setEnabled(true);
					CreateContents.runToolItem.setEnabled(true);
				} else
				{
					CreateContents.debugMenuItem.setEnabled(false);
					CreateContents.debugToolItem.setEnabled(false);
					CreateContents.runMenuItem.setEnabled(false);
					CreateContents.runToolItem.setEnabled(false);
				}
			}
		} else
		{
			CreateContents.debugMenuItem.setEnabled(false);
			CreateContents.debugToolItem.setEnabled(false);
			CreateContents.runMenuItem.setEnabled(false);
			CreateContents.runToolItem.setEnabled(false);
		}
		// Copy, cut and delete follow whether any text is selected.
		if (styledText.getSelectionCount() > 0)
		{
			CreateContents.copyToolItem.setEnabled(true);
			CreateContents.cutToolItem.setEnabled(true);
			CreateContents.deleteToolItem.setEnabled(true);
			CreateContents.cutxMenuItem.setEnabled(true);
			CreateContents.copycMenuItem.setEnabled(true);
			CreateContents.deleteMenuItem.setEnabled(true);
		} else
		{
			CreateContents.copyToolItem.setEnabled(false);
			CreateContents.cutToolItem.setEnabled(false);
			CreateContents.deleteToolItem.setEnabled(false);
			CreateContents.cutxMenuItem.setEnabled(false);
			CreateContents.copycMenuItem.setEnabled(false);
			CreateContents.deleteMenuItem.setEnabled(false);
		}
	}
	
	/**
	 * 显示F1的帮助信息
	 * @param selectText 选中的命令
	 */
	private void showInformation(String selectText)
	{
		CreateContents.helpTabItem.setText(I18N.getMessageByKeyword("helpTabItem"));
		Map<String, String> helpMap = CommonUtil.helpMap;
		// The lookup needs an exact match of the key, spaces included; a missing or empty entry
		// shows the localized "nohelp" message, and the help tab folder is switched to its first
		// tab.
		String info = helpMap.get(selectText);
		if (info != null && !info.equals(""))
		{
			CreateContents.helpShowText.setText(info);
		} else
		{
			CreateContents.helpShowText.setText(I18N.getMessageByKeyword("nohelp"));
		}
		TabFolder tab = CreateContents.help_tabFodler;
		tab.setSelection(0);		
	}
	
	/**
	 * Only the three-argument doAction does any work; the remaining overrides are empty.
	 */
	@Override
	public void doAction(TextViewer sourceViewer, Shell shell, Node newNode,
			ShellEvent e)
	{//	nothing to do	
	}
	
	@Override
	public void doAction(CompositeRuler compositeRuler,
			AnnotationRulerColumn annotationRulerColumn, StyledText inputText)
	{
	}
	@Override
	public void doAction(TextViewer sourceViewer,
			TabFolder tabFoler, String treeItemName, String operateType,
			Display displayh, StyledText inputText)
	{}
	@Override
	public void doAction(CompositeRuler compositeRuler,
			TextViewer sourceViewer, AnnotationRulerColumn annotationRulerColumn,
			StyledText inputText)
	{
		
	}
}
