/*
 * A Command whose content is a text string, null until set.
 */
package com.quadefen.configcenter.informationData.script;

public class TextCommand extends Command {
	
	private String commandText;

	public String getCommandText() {
		return commandText;
	}

	public void setCommandText(String commandText) {
		this.commandText = commandText;
	}
	
	
}
