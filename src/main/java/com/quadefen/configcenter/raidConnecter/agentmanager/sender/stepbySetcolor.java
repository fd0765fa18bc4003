package com.quadefen.configcenter.raidConnecter.agentmanager.sender;

import com.quadefen.configcenter.util.CommonUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;

/**
 * Used by doStep. Whitens the stored line, paints line green and then stores it. An empty command
 * only whitens the old line. The line must exist in inputText.
 */
class stepbySetcolor implements Runnable {
	private Display display;
	private String commandStr;
	private StyledText inputText;
	private Integer line;

	public stepbySetcolor(Display display, String commandStr,
			StyledText inputText, Integer line) {
		this.commandStr = commandStr;
		this.display = display;
		this.inputText = inputText;
		this.line = line;
	}

	@Override
	public void run() {
		StyleRange styleRange1 = new StyleRange();
		styleRange1.background = display.getSystemColor(SWT.COLOR_YELLOW);
		if (!commandStr.equals("")) {
			int old = CommonUtil.getSelectLine();
			inputText.setLineBackground(old, 1, display.getSystemColor(SWT.COLOR_WHITE));
			inputText.setLineBackground(line, 1, display.getSystemColor(SWT.COLOR_GREEN));
			CommonUtil.setSelectLine(line);
		} else {
			int old = CommonUtil.getSelectLine();
			inputText.setLineBackground(old, 1, display.getSystemColor(SWT.COLOR_WHITE));
		}
	}
}
