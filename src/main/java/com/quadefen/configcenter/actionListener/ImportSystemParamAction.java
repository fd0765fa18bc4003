/*
 * Reads the three system parameters back from a properties file and stores them through
 * CommonUtil.writeProperties. doAction refuses while CommonUtil.isExecuting is set, asks for the
 * file, and reports the outcome with ExportSystemParamAction.message. importFrom checks every
 * value before it writes any, so a bad file changes nothing. The other overloads are empty.
 */
package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;

/**
 * 从导出的文件读回系统参数; 新的连接个数在程序重新启动后生效
 */
public class ImportSystemParamAction extends AbstractActionListener {

	@Override
	public void doAction(TextViewer sourceViewer, Shell shell, Node node) {
		if (CommonUtil.isExecuting) { // 执行中设置不能生效(同系统设置窗口)
			ExportSystemParamAction.message(shell, SWT.ICON_WARNING, "warn", "systemRunning");
			return;
		}
		FileDialog fileDialog = new FileDialog(shell, SWT.OPEN);
		fileDialog.setText(I18N.getMessageByKeyword("importSystemParam").replaceAll("\\(&.\\)|&|\\.\\.\\.", ""));
		fileDialog.setFilterExtensions(new String[] { "*.properties", "*.*" });
		String file = fileDialog.open();
		if (file == null) {
			return;
		}
		try {
			importFrom(file);
			ExportSystemParamAction.message(shell, SWT.ICON_INFORMATION, "alert", "paramImported");
		} catch (IOException e) {
			// A file that fails validation is also thrown as an IOException, so a malformed file
			// and an unreadable one show the same error.
			ExportSystemParamAction.message(shell, SWT.ICON_ERROR, "error", "paramFileError");
		}
	}

	/** 读回系统参数; 文件不可读、缺参数或参数超出系统设置的范围时什么都不改 */
	public static void importFrom(String file) throws IOException {
		Properties p = new Properties();
		InputStream in = new FileInputStream(file);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		String[] keys = ExportSystemParamAction.KEYS;
		String[] values = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			// A missing key becomes the empty string, which fails every check below, and trim
			// accepts stray spaces around a value.
			values[i] = p.getProperty(keys[i], "").trim();
		}
		// Connections must be 1 to 32: one digit 1-9, 10-29, or 30-32, so "33" and "05" fail. The
		// timeout needs 3 to 5 digits and a value from 180 to 18000; "0180" passes the digit check
		// and parses to 180. The help flag must be exactly true or false. The digit check runs
		// first, so parseInt only sees at most five digits.
		if (!values[0].matches("[1-9]|[12][0-9]|3[0-2]") || !values[1].matches("\\d{3,5}")
				|| Integer.parseInt(values[1]) < 180 || Integer.parseInt(values[1]) > 18000
				|| !values[2].matches("true|false")) {
			throw new IOException("not a file of system parameters: " + file);
		}
		// Writes start only after all three values have passed, and they go out in KEYS order.
		for (int i = 0; i < keys.length; i++) {
			CommonUtil.writeProperties(keys[i], values[i]);
		}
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
