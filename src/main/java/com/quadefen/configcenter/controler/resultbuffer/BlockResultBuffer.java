/*
 * Collects the result lines of one block and tracks whether it has begun and ended.
 * ScriptResultBuffer feeds each incoming message through addResults; the message "end script"
 * marks the block finished instead of being stored, and the true it returns tells the caller to
 * count the block down. Readers get the accumulated lines through getBlcokResult, which wraps this
 * object's state in a BlockResult.
 */
package com.quadefen.configcenter.controler.resultbuffer;

import java.util.Vector;

public class BlockResultBuffer {
	private String blockIdentifier;

	/**
	 * Set only by the end marker and never reset, so once true it stays true.
	 */
	private Boolean isFinished = false;

	/**
	 * Set on the first stored line.
	 */
	private Boolean isBegined = false;

	private Integer serialNumber = 1;

	private String agentname;

	private Vector<Result> results = new Vector<Result>();

	public String getBlockIdentifier() {
		return blockIdentifier;
	}

	public void setBlockIdentifier(String blockIdentifier) {
		this.blockIdentifier = blockIdentifier;
	}

	public Boolean getIsFinished() {
		return isFinished;
	}

	public Boolean getIsBegined() {
		return isBegined;
	}
	
	public Integer getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(Integer serialNumber) {
		this.serialNumber = serialNumber;
	}

	protected Vector<Result> getResults() {
		return results;
	}

	/**
	 * The returned BlockResult shares this buffer's results Vector, so it keeps growing as lines
	 * arrive.
	 */
	public BlockResult getBlcokResult() {
		BlockResult blockResult = new BlockResult();
		blockResult.setBlockIdentifier(this.blockIdentifier);
		blockResult.setSerialNumber(this.serialNumber);
		blockResult.setResults(this.getResults());
		blockResult.setAgentname(this.agentname);
		return blockResult;
	}

	/**
	 * Returns true for the end marker and false for an ordinary line; the agent name is
	 * overwritten on every call, the end marker included.
	 */
	protected Boolean addResults(Integer lineNumber, String message,
			Long timer, String errorCode, String agentname) {
		this.agentname = agentname;
		// The match ignores case, so "END SCRIPT" also ends the block; a repeated end marker
		// returns true again.
		if (message.equalsIgnoreCase("end script")) {
			this.isFinished = true;
			return true;
		} else {
			if (!this.isBegined)
				this.isBegined = true;
			Result result = new Result();
			result.setLineNumber(lineNumber);
			result.setMessage(message);
			result.setTime(timer);
			results.add(result);
		}
		return false;
	}
	
	
	public synchronized void setAgentname(String agentname) {
		this.agentname = agentname;
	}

	
}
