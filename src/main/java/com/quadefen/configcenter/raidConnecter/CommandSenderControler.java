/*
 * Implements every RaiderConnecter operation without fields. Six methods have empty bodies, and
 * debugScript calls four getters on the script it receives.
 */
package com.quadefen.configcenter.raidConnecter;

import com.quadefen.configcenter.informationData.script.DebugScript;
import com.quadefen.configcenter.informationData.script.RunScript;

public class CommandSenderControler implements RaiderConnecter {

	@Override
	public void nextStep(String scriptIndentifier) {

	}

	@Override
	public void nextBreak(String scriptIndentifier) {

	}

	@Override
	public void freeResource() {

	}

	@Override
	public void terminateScript(String scriptIndentifier) {

	}

	@Override
	public void doScript(RunScript script,String mode) {

	}

	@Override
	public void debugScript(DebugScript script) {
		// A null script throws NullPointerException here.
		script.getOwner();
		script.getMode();
		script.getIdentifier();
		script.getBlock();
	}

	@Override
	public void terminateBlock(String scriptIdentifier,
			String blockIdentifier, Integer SerialNumber) {
		
	}

}
