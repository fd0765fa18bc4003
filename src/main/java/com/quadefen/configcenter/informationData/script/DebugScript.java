/*
 * A Script carrying a single CommandBlock, which is null until setBlock runs.
 */
package com.quadefen.configcenter.informationData.script;

public class DebugScript extends Script {
	private CommandBlock block=null;

	public CommandBlock getBlock() {
		return block;
	}

	public void setBlock(CommandBlock block) {
		this.block = block;
	}
	
}
