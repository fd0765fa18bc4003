/*
 * Keeps an ordered list of CommandBlocks with a cursor. setBlocks appends one block and resets the
 * cursor to the head. nextBlock returns blocks in order, and returns null once all are used or
 * before any block is added.
 */
package com.quadefen.configcenter.informationData.script;

import java.util.Iterator;
import java.util.Vector;

public class RunScript extends Script {
	private Vector<CommandBlock> blocks=new Vector<CommandBlock>();

	private Iterator<CommandBlock> iterator=null;
	
	public Vector<CommandBlock> getBlockList() {
		return blocks;
	}
	public CommandBlock nextBlock(){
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
	public void backToHead(){
		iterator=blocks.iterator();
	}

	public void setBlocks(CommandBlock commandBlock) {
		this.blocks.add(commandBlock);
		setIterator(blocks.iterator());
	}
	
	public void setIterator(Iterator<CommandBlock> iterator) {
		this.iterator=iterator;
	}
	
	
	
}
