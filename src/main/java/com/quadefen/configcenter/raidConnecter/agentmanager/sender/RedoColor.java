/*
 * On the display thread, paints white the line stored as CommonUtil's selected line, removing the
 * debug highlight; Sender uses it once the debug list is empty.
 */
package com.quadefen.configcenter.raidConnecter.agentmanager.sender;

import com.quadefen.configcenter.util.CommonUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;

class RedoColor implements Runnable {
	private Display display;
	private StyledText inputText;

	public RedoColor(Display display, StyledText inputText) {
		this.display = display;
		this.inputText = inputText;
	}

	@Override
	public void run() {
		int old = CommonUtil.getSelectLine();
		inputText.setLineBackground(old, 1, display.getSystemColor(SWT.COLOR_WHITE));
	}
}
