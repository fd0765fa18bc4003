/*
 * Copies the template menu file to a location the user picks. doAction shows a save dialog and
 * settles a clash with an existing file through CommonUtil.existFileInfo. It then calls
 * exportTemplates, which hands the copy to ImportConfigXml.saveFileToFile, and shows an error box
 * if the copy fails. The other doAction overloads are empty.
 */
package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;
import com.quadefen.configcenter.util.ImportConfigXml;

import org.dom4j.Node;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;

/**
 * 把模板(resource/templateMenu.xml)导出到选择的文件
 */
public class ExportTemplateAction extends AbstractActionListener {
	/**
	 * The path is relative, so java.io.File resolves it against the process's working directory;
	 * if no regular file is there, the copy returns false and the error box appears.
	 */
	String templateXml = "resource/templateMenu.xml";

	@Override
	public void doAction(TextViewer sourceViewer, Shell shell, Node node) {
		FileDialog fileDialog = new FileDialog(shell, SWT.SAVE);
		fileDialog.setText(I18N.getMessageByKeyword("savefile"));
		fileDialog.setFilterExtensions(new String[] { "*.xml", "*.*" });
		fileDialog.setFileName("templateMenu.xml");
		String file = fileDialog.open();
		if (file == null) {
			return;
		}
		// SWT.NO keeps both files by switching to a new name from SaveFileAsAction.keepBothName,
		// and SWT.CANCEL aborts. Any other answer falls through and overwrites, because
		// saveFileToFile replaces an existing target.
		int choice = CommonUtil.existFileInfo(file);
		if (choice == SWT.NO) {
			file = SaveFileAsAction.keepBothName(file);
		} else if (choice == SWT.CANCEL) {
			return;
		}
		if (!exportTemplates(file)) {
			MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			messageBox.setMessage(I18N.getMessageByKeyword("ioerror"));
			messageBox.setText(I18N.getMessageByKeyword("error"));
			messageBox.open();
		}
	}

	/**
	 * Returns false when the template is missing or the copy throws an IOException, which
	 * saveFileToFile catches instead of passing it on.
	 */
	public boolean exportTemplates(String file) {
		return ImportConfigXml.saveFileToFile(templateXml, file);
	}

	@Override
	public void doAction(TextViewer sourceViewer, Shell shell, Node node, ShellEvent e) {
	}

	@Override
	public void doAction(CompositeRuler compositeRuler, AnnotationRulerColumn annotationRulerColumn, StyledText inputText) {
	}

	@Override
	public void doAction(CompositeRuler compositeRuler, TextViewer sourceViewer, AnnotationRulerColumn annotationRulerColumn, StyledText inputText) {
	}

	@Override
	public void doAction(TextViewer sourceViewer, TabFolder tabFoler, String command, String mode, Display display, StyledText text) {
	}
}
