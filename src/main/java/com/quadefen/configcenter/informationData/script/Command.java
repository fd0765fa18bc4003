/*
 * Base type for a script command, holding its line number and a breakpoint flag that is false
 * until set.
 */
package com.quadefen.configcenter.informationData.script;

public abstract class Command {
	private Integer lineNumber;
	private Boolean isBreakPoint=false;

	public Integer getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(Integer lineNumber) {
		this.lineNumber = lineNumber;
	}

	public Boolean getIsBreakPoint() {
		return isBreakPoint;
	}

	public void setIsBreakPoint(Boolean isBreakPoint) {
		this.isBreakPoint = isBreakPoint;
	}
	
}
