/*
 * doStep's echo, run on the display thread: with count 0 it replaces the text with the command and
 * "\r\n", otherwise it appends to the trimmed text. It always increments CommonUtil's debug count,
 * but the widget changes only when isdebugshow is true.
 */
package com.quadefen.configcenter.raidConnecter.agentmanager.sender;

import com.quadefen.configcenter.util.CommonUtil;

import org.eclipse.swt.custom.StyledText;

class stepbydispRuninfo implements Runnable {
	private StyledText text;
	private String commandStr;

	public stepbydispRuninfo(StyledText text, String commandStr) {
		this.text = text;
		this.commandStr = commandStr;
	}

	@Override
	public void run() {
		int count = CommonUtil.getDebugCount();

		String temp = text.getText().trim();
		if (count == 0)
			temp = commandStr + "\r\n";
		else
			temp = temp + "\r\n" + commandStr + "\r\n";
		count++;
		CommonUtil.setDebugCount(count);
		if (CommonUtil.isdebugshow == true) {
			text.setText(temp);
			text.setSelection(text.getCharCount());
		}
	}

}
