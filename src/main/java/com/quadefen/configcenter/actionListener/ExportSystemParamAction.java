/*
 * Writes the three system parameters in KEYS to a properties file the user picks. doAction asks
 * for the target in a save dialog, and exportTo reads each key's current value through
 * CommonUtil.getPropertyValue and stores them. message then shows a localized box with the
 * outcome. The import action reads the same KEYS back in the same order, and the other doAction
 * overloads do nothing.
 */
package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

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
 * 导出系统参数(系统设置窗口中的连接个数、超时时间、输入帮助)到选择的文件
 */
public class ExportSystemParamAction extends AbstractActionListener {

	/** 系统参数 */
	static final String[] KEYS = { "maxConnectNumber", "overtime", "isUseHelp" };

	@Override
	public void doAction(TextViewer sourceViewer, Shell shell, Node node) {
		FileDialog fileDialog = new FileDialog(shell, SWT.SAVE);
		// The regex removes a parenthesized mnemonic such as "(&E)", any other "&" and a "...", so
		// a label like "Export(&E)..." becomes the plain title "Export".
		fileDialog.setText(I18N.getMessageByKeyword("exportSystemParam").replaceAll("\\(&.\\)|&|\\.\\.\\.", ""));
		fileDialog.setFilterExtensions(new String[] { "*.properties", "*.*" });
		fileDialog.setFileName("systemParam.properties");
		// With overwrite confirmation on, the dialog itself asks before replacing an existing
		// file, so no later clash check is made here.
		fileDialog.setOverwrite(true);
		String file = fileDialog.open();
		// A null result means the dialog was cancelled, so nothing is written.
		if (file == null) {
			return;
		}
		try {
			exportTo(file);
			message(shell, SWT.ICON_INFORMATION, "alert", "paramExported");
		} catch (IOException e) {
			e.printStackTrace();
			message(shell, SWT.ICON_ERROR, "error", "paramFileError");
		}
	}

	/** 把当前的系统参数写到文件 */
	public static void exportTo(String file) throws IOException {
		Properties p = new Properties();
		for (int i = 0; i < KEYS.length; i++) {
			String value = CommonUtil.getPropertyValue(KEYS[i]);
			// A key with no stored value is left out, not written as empty; the import action
			// rejects such a file because it requires all three keys with values in range.
			if (value != null) {
				p.setProperty(KEYS[i], value);
			}
		}
		OutputStream out = new FileOutputStream(file);
		try {
			p.store(out, "Config Center system parameters");
		} finally {
			// Closing in finally releases the file even when store fails; the IOException still
			// reaches doAction, which shows the error box.
			out.close();
		}
	}

	/**
	 * Both the title and the text are I18N keywords, and an OK button is always added to the given
	 * icon style; ImportSystemParamAction reuses this for its own boxes.
	 */
	static void message(Shell shell, int icon, String title, String text) {
		MessageBox box = new MessageBox(shell, icon | SWT.OK);
		box.setText(I18N.getMessageByKeyword(title));
		box.setMessage(I18N.getMessageByKeyword(text));
		box.open();
	}

	@Override
	public void doAction(TextViewer sourceViewer, Shell shell, Node node, ShellEvent event) {
	}

	@Override
	public void doAction(CompositeRuler ruler, TextViewer sourceViewer, AnnotationRulerColumn column, StyledText text) {
	}

	@Override
	public void doAction(CompositeRuler ruler, AnnotationRulerColumn column, StyledText inputText) {
	}

	@Override
	public void doAction(TextViewer sourceViewer, TabFolder tabfolder, String str, String mainvolid, Display display,
			StyledText text) {
	}
}
