/*
 * Selects all text in the control that has focus, then sets the edit tool and menu items to match.
 * When CommonUtil.getCurrentFouceControl reports "template", the text in the selected tab of
 * CreateContents.help_tabFodler is selected; otherwise the editor text is. Select-all and clear
 * end up enabled, and the copy, cut and delete items follow the editor's selection.
 */
package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.ui.CreateContents;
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
import org.eclipse.swt.widgets.TabItem;

public class SelectAllAction extends AbstractActionListener {

	public SelectAllAction() {
	}

	@Override
	public void doAction(TextViewer sourceViewer, Shell shell, Node node) {
		String fouce = CommonUtil.getCurrentFouceControl();
		isNew = false;
		if (fouce.equals("template")) {
			TabItem[] item = CreateContents.help_tabFodler.getSelection();
			// Requires a selected tab whose control is a StyledText.
			StyledText template = (StyledText) item[0].getControl();
			template.selectAll();
			CreateContents.copyTempButton.setEnabled(true);
		} else {
			sourceViewer.getTextWidget().selectAll();
		}
			
		// These four items are enabled on every call, whatever was selected.
		CreateContents.selectAllaMenuItem.setEnabled(true);
		CreateContents.selectallToolItem.setEnabled(true);
		CreateContents.clearMenuItem.setEnabled(true);
		CreateContents.clearToolItem.setEnabled(true);
		// The check reads the editor even after the template branch, so with an empty editor the
		// copy, cut and delete items turn off although the template text is selected.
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

		CommonUtil.getCurrentMenuToolsEnabledStatus();
	}

	@Override
	public void doAction(TextViewer sourceViewer, TabFolder tabFoler,
			String action, String actionName, Display display, StyledText text) {
		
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

}
