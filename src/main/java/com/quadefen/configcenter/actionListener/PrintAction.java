/*
 * Prints the editor's text on the printer chosen in the print dialog and names the job after the
 * window title. Only the three-argument doAction does anything; the other overloads are empty.
 */
package com.quadefen.configcenter.actionListener;

import org.dom4j.Node;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.StyledTextPrintOptions;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;

/**
 * 在打印对话框选择的打印机上打印编辑区的脚本
 */
public class PrintAction extends AbstractActionListener {

	@Override
	public void doAction(TextViewer sourceViewer, Shell shell, Node node) {
		PrinterData data = new PrintDialog(shell).open();
		// A null result means the dialog was cancelled, so no Printer is created.
		if (data == null) {
			return;
		}
		Printer printer = new Printer(data);
		StyledTextPrintOptions options = new StyledTextPrintOptions();
		options.jobName = shell.getText();
		// print returns a Runnable that performs the whole job; calling run here prints on the
		// calling thread, and it finishes before the printer is disposed.
		sourceViewer.getTextWidget().print(printer, options).run();
		// A Printer holds native resources and must be disposed after the job has run.
		printer.dispose();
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
