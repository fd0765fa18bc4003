/*
 * Abstract base holding the identifier, mode and owner of a script; it declares no abstract
 * methods of its own.
 */
package com.quadefen.configcenter.informationData.script;

public abstract class Script {
	private String identifier;
	private String mode;
	private String owner;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getOwner() {
		return owner;
	}

}
