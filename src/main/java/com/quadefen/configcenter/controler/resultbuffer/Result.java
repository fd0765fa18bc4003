/*
 * Holds the outcome of one executed command in boxed fields, so each field stays null until its
 * setter is called.
 */
package com.quadefen.configcenter.controler.resultbuffer;

/**
 * 一条命令的执行结果
 */
public class Result {
	private Integer lineNumber;

	private String message;

	private Long time;

	public Integer getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(Integer lineNumber) {
		this.lineNumber = lineNumber;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTime(Long time) {
		this.time = time;
	}

}
