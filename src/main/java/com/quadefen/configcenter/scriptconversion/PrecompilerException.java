/*
 * Checked exception pairing a message with an integer error code, readable through the protected
 * getErrorCode.
 */
package com.quadefen.configcenter.scriptconversion;

/**
	Error raised while precompiling a script.
*/
public class PrecompilerException extends Exception{
	private Integer errorCode;
	
	public PrecompilerException(Integer errorCode,String message){
		super(message);
		this.errorCode=errorCode;
	}

	protected Integer getErrorCode(){
		return errorCode; 
	}
}
