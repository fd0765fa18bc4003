package com.quadefen.configcenter.raidConnecter.agentmanager.sender;

import com.quadefen.configcenter.util.CommonUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;

/**
 * Moves the green highlight from the stored line to lineNumber and stores it as the new selected
 * line. An empty command only whitens the old line. Line numbers are zero-based StyledText lines
 * and must be in range.
 */
class setColor implements Runnable {
	private Display display;
	private String commandStr;
	private StyledText inputText;
	private Integer lineNumber;

	public setColor(Display display, String commandStr, StyledText inputText,
			Integer lineNumber) {
		this.commandStr = commandStr;
		this.display = display;
		this.inputText = inputText;
		this.lineNumber = lineNumber;
	}

	@Override
	public void run() {
		StyleRange styleRange1 = new StyleRange();
		styleRange1.background = display.getSystemColor(SWT.COLOR_YELLOW);
		if (!commandStr.equals("")) {
			int old = CommonUtil.getSelectLine();
			inputText.setLineBackground(old, 1, display.getSystemColor(SWT.COLOR_WHITE));
			CommonUtil.setSelectLine(lineNumber);
			inputText.setLineBackground(lineNumber, 1, display.getSystemColor(SWT.COLOR_GREEN));
		} else {
			int old = CommonUtil.getSelectLine();
			inputText.setLineBackground(old, 1, display.getSystemColor(SWT.COLOR_WHITE));
		}
	}
}
