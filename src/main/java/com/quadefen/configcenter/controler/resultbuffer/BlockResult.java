/*
 * Holds a view of one block's identifier, serial number, agent name and result lines, built by
 * BlockResultBuffer.getBlcokResult for readers; the results Vector it receives is the buffer's own
 * list, not a copy.
 */
package com.quadefen.configcenter.controler.resultbuffer;

import java.util.Vector;

public class BlockResult {
	private String blockIdentifier;

	/**
	 * Defaults to 1 when no serial is set.
	 */
	private Integer serialNumber = 1;

	/**
	 * Because getBlcokResult passes the buffer's live Vector, lines added to the buffer later also
	 * appear here.
	 */
	private Vector<Result> results;
	
	private String agentname;

	public String getBlockIdentifier() {
		return blockIdentifier;
	}

	public void setBlockIdentifier(String blockIdentifier) {
		this.blockIdentifier = blockIdentifier;
	}

	public Integer getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(Integer serialNumber) {
		this.serialNumber = serialNumber;
	}

	public Vector<Result> getResults() {
		return results;
	}

	public void setResults(Vector<Result> results) {
		this.results = results;
	}

	public String getAgentname() {
		return agentname;
	}

	public void setAgentname(String agentname) {
		this.agentname = agentname;
	}
	

}
