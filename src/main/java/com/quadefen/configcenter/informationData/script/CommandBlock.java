/*
 * A command list tagged with a device identifier, with a cursor over the list. setCommands stores
 * the list and puts the cursor at its head. nextCommand walks the list and returns null when it is
 * exhausted or when no list has been set. backToHead restarts the walk.
 */
package com.quadefen.configcenter.informationData.script;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CommandBlock {
	
	private String deviceIdentifier;
	/**
	 * Starts at 1 for each new block and changes only through the setter.
	 */
	private Integer serialNumber=1;
	private List<Command> commands=null;
	private Iterator<Command> iterator=null;
	private List<Integer> linenumber=new LinkedList<Integer>();
	

	public List getCommands() {
		return commands;
	}
	public Command nextCommand(){
		if(iterator==null){
			return null;
		}else{
			if(iterator.hasNext()){
				return iterator.next();
			}else{
				return null;
			}
		}
	}
	/**
	 * Needs setCommands to have run first, since with commands still null this throws
	 * NullPointerException.
	 */
	public void backToHead(){
		iterator=commands.iterator();
	}

	
	public void setCommands(List<Command> commands) {
		this.commands = commands;
		iterator=commands.iterator();
	}
	public String getDeviceIdentifier() {
		return deviceIdentifier;
	}
	public void setDeviceIdentifier(String deviceIdentifier) {
		this.deviceIdentifier = deviceIdentifier;
	}

	public Integer getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(Integer serialNumber) {
		this.serialNumber = serialNumber;
	}

	public List<Integer> getLinenumber() {
		return linenumber;
	}

	public void setLinenumber(List<Integer> linenumber) {
		this.linenumber = linenumber;
	}


	
}
