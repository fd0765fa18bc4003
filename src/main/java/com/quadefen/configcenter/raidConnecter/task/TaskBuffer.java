/*
 * Queues command blocks per script identifier and hands them out one at a time to a consuming
 * thread. addTask appends a block to its script's list, creating the list on first use, and wakes
 * waiting threads. getTask takes the head of the first non-empty list it finds. removeTaskBuffer
 * empties one script's list, and removeCommandBlock deletes matching blocks from every list. The
 * queue methods synchronize on the instance, which is also the monitor that wait and notifyAll
 * use.
 */
package com.quadefen.configcenter.raidConnecter.task;

import com.quadefen.configcenter.informationData.script.CommandBlock;
import com.quadefen.configcenter.raidConnecter.agentmanager.AgentBuffer;
import com.quadefen.configcenter.util.CommonUtil;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class TaskBuffer {

	/**
	 * Each vector is a first-in, first-out list of blocks still to be handed out. No method here
	 * removes a key, so emptied lists stay in the map.
	 */
	private Map<String,Vector<CommandBlock>> taskMap=new Hashtable<String,Vector<CommandBlock>>();
	
	private Boolean isfinish=false;
	
	private String type;
	
	/**
	 * If the identifier is unknown, get returns null and the resulting exception is swallowed. The
	 * call then changes nothing and skips notifyAll. The key is kept, so a later addTask refills
	 * the same vector.
	 */
	public synchronized void removeTaskBuffer(String scriptIdentifer){
		try{
			taskMap.get(scriptIdentifer).clear();
			notifyAll();
		}
		catch(Exception e){}
	}
	
	/**
	 * Either way the block is appended to the end of the script's list, and notifyAll wakes any
	 * thread blocked in getTask.
	 */
	public synchronized void addTask(CommandBlock block,String scriptIdentifer,AgentBuffer agentBuffer){
		if(!taskMap.containsKey(scriptIdentifer)){
			Vector<CommandBlock> blocks=new Vector<CommandBlock>();
			blocks.add(block);
			taskMap.put(scriptIdentifer, blocks);
			notifyAll();
		}
		else{
			if(taskMap.get(scriptIdentifer).size()>0){
				taskMap.get(scriptIdentifer).add(block);
				notifyAll();
			}
			else{
				taskMap.get(scriptIdentifer).add(block);
				notifyAll();
			}
		}

	}
	
	public synchronized CommandBlock getTask(){
		CommandBlock commandBlock=null;
		if(!taskMap.isEmpty()){
			// Keys are visited in Hashtable iteration order, not insertion order, so one script
			// can be served before an earlier one. Within a script, blocks come out in the order
			// they were added.
			Iterator<String> iterator=taskMap.keySet().iterator();
			while(commandBlock==null&&iterator.hasNext()){
				String scriptIdentifer=iterator.next();
				if (!taskMap.get(scriptIdentifer).isEmpty()){
					if(taskMap.get(scriptIdentifer).size()>0){
						commandBlock=taskMap.get(scriptIdentifer).firstElement();
						taskMap.get(scriptIdentifer).remove(0);
					}
				}
			}
		}
		// Only in agent mode does an empty buffer block. The thread wakes on notifyAll or
		// interrupt and still returns null, so callers must call getTask again.
		if(commandBlock==null&&CommonUtil.isAgentFlag()){
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		return commandBlock;
	}
	
	public synchronized void removeCommandBlock(String deviceIdentifier,Integer serial){
		
		if(!taskMap.isEmpty()){
			Iterator<String> iterator=taskMap.keySet().iterator();
			while(iterator.hasNext()){
				String scriptIdentifer=iterator.next();
				if (!taskMap.get(scriptIdentifer).isEmpty()){
					if(taskMap.get(scriptIdentifer).size()>0){
						int i=0;
						for(i=0;i<taskMap.get(scriptIdentifer).size();i++){
							// The device identifier is compared ignoring case and the serial with
							// equals. Every list is scanned, not just the first match.
							if(taskMap.get(scriptIdentifer).get(i).getDeviceIdentifier().equalsIgnoreCase(deviceIdentifier)&&taskMap.get(scriptIdentifer).get(i).getSerialNumber().equals(serial)){
								// Decrementing i makes the loop re-check the element that shifted
								// into slot i. For example, removing device A serial 1 from [A1,
								// A1, B2] deletes both A1 entries and keeps B2.
								taskMap.get(scriptIdentifer).remove(i--);
							}
						}
					}
				}
			}
		}
	}

	public Boolean getIsfinish() {
		return isfinish;
	}
	
	public void setIsfinish(Boolean isfinish) {
		this.isfinish = isfinish;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
}
