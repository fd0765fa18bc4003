/*
 * Opens the MoreTemplateWindow dialog and, when a template name is chosen, builds the help and
 * template bar for it, disables the copy-template button, replaces the shell's menu bar and
 * refreshes menu and toolbar states. A null or empty result returns early and changes nothing
 * except isNew. A DocumentException is printed and reported in a localized error box.
 */
package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.ui.MoreTemplateWindow;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;

import org.dom4j.DocumentException;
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
 *<p>
 * Class descriptions. More Templates按钮事件
 *</p>
 */
public class MoreTemplateAction extends AbstractActionListener
{
	@Override
	public void doAction(final TextViewer sourceViewer, Shell shell, Node newNode)
	{
		// isNew (inherited) is cleared before the dialog opens, so a cancelled dialog still leaves
		// it false.
		isNew = false;
		final MoreTemplateWindow window = new MoreTemplateWindow(shell);
		try
		{
			Object selected = window.open();			
			if (selected == null || selected.equals(""))
			{	return;}
			String tempName = selected.toString();
			CommonUtil.createHelpTemplateBar(null, tempName);
			CreateContents.copyTempButton.setEnabled(false);
			// The menu bar is replaced before setEnableToMenuAndTools runs, so the enable pass
			// comes after the new menu is set.
			shell.setMenuBar(CreateContents.createMenu(shell.getShell()));
			setEnableToMenuAndTools(sourceViewer.getTextWidget());
		} catch (DocumentException e1)
		{
			e1.printStackTrace();
			MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			messageBox.setMessage(I18N.getMessageByKeyword("openFileErrorInfo"));
			messageBox.setText(I18N.getMessageByKeyword("error"));
			messageBox.open();
		}
	}
	/**
	 * Unlike setEnableToMenuAndTools in InputTextAction, this leaves save and redo items alone and
	 * enables the rest unconditionally; Run and Debug depend only on nothing executing and
	 * non-empty text, not on the selected tab or the initial text.
	 */
	private void setEnableToMenuAndTools(StyledText inputText)
	{
		CreateContents.saveasToolItem.setEnabled(true);
		CreateContents.saveAsMenuItem.setEnabled(true);
		CreateContents.printpMenuItem.setEnabled(true);
		CreateContents.printToolItem.setEnabled(true);
		CreateContents.undoToolItem.setEnabled(true);
		CreateContents.clearToolItem.setEnabled(true);
		CreateContents.clearMenuItem.setEnabled(true);	
		CreateContents.selectallToolItem.setEnabled(true);
		CreateContents.selectAllaMenuItem.setEnabled(true);
		/*
		 * 更新Debug菜单项和debug工具栏项的可用状态
		 * 和Run菜单项和Run工具栏项的可用状态
		 */
		if(!CommonUtil.isExecuting && !inputText.getText().equals(""))
		{
			CreateContents.debugMenuItem.setEnabled(true);
			CreateContents.debugToolItem.setEnabled(true);
			CreateContents.runMenuItem.setEnabled(true);
			CreateContents.runToolItem.setEnabled(true);			
		}
		else
		{
			CreateContents.debugMenuItem.setEnabled(false);
			CreateContents.debugToolItem.setEnabled(false);
			CreateContents.runMenuItem.setEnabled(false);
			CreateContents.runToolItem.setEnabled(false);
		}
		// Copy, cut and delete follow whether any text is selected in the editor.
		if(inputText.getSelectionCount()>0)
		{
			CreateContents.copyToolItem.setEnabled(true);
			CreateContents.cutToolItem.setEnabled(true);
			CreateContents.deleteToolItem.setEnabled(true);
			CreateContents.cutxMenuItem.setEnabled(true);
			CreateContents.copycMenuItem.setEnabled(true);
			CreateContents.deleteMenuItem.setEnabled(true);
		}
		else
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
	 * The remaining overrides do nothing for this action.
	 */
	@Override
	public void doAction(TextViewer sourceViewer, Shell shell, Node newNode,
			ShellEvent e)
	{//	nothing to do	
	}
	@Override
	public void doAction(CompositeRuler compositeRuler,
			AnnotationRulerColumn annotationRulerColumn, StyledText inputText)
	{}
	@Override
	public void doAction(TextViewer sourceViewer,
			TabFolder tabFoler, String treeItemName, String operateType,
			Display displayh, StyledText inputText)
	{}
	@Override
	public void doAction(CompositeRuler compositeRuler,
			TextViewer sourceViewer, AnnotationRulerColumn annotationRulerColumn,
			StyledText inputText)
	{}
}
