/*
 * Contract for starting a RunScript in a given mode, debugging a DebugScript, stepping, ending a
 * block or script by identifier, and releasing resources.
 */
package com.quadefen.configcenter.raidConnecter;

import com.quadefen.configcenter.informationData.script.DebugScript;
import com.quadefen.configcenter.informationData.script.RunScript;

public interface RaiderConnecter {
	void doScript(RunScript script, String mode);

	void terminateBlock(String scriptIdentifier, String blockIdentifier, Integer SerialNumber);

	void terminateScript(String scriptIdentifier);

	void debugScript(DebugScript script);

	void nextStep(String scriptIndentifier);

	void nextBreak(String scriptIndentifier);

	void freeResource();
}
