/*
 * Turns script text into executable scripts through a Precompiler, which must be injected with
 * setPrecompiler before either conversion method is called. For a normal run, the compiled
 * RunScript only gets its mode set. For debugging, the compiled blocks are flattened into one
 * CommandBlock inside a DebugScript, and commands are marked as break points by line number.
 */
package com.quadefen.configcenter.scriptconversion;

import com.quadefen.configcenter.informationData.script.Command;
import com.quadefen.configcenter.informationData.script.CommandBlock;
import com.quadefen.configcenter.informationData.script.DebugScript;
import com.quadefen.configcenter.informationData.script.RunScript;
import com.quadefen.configcenter.informationData.script.TextCommand;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;

public class ScriptConversion {
    /**
     * Null until setPrecompiler is called, and both conversionScript overloads dereference it.
     */
    private Precompiler precompiler;
    
    public void setPrecompiler(Precompiler precompiler){
    	this.precompiler=precompiler;
    }
    
	/**
	 * Returns null when compilation fails; otherwise returns the compiled script with its mode set
	 * to type.
	 */
	public RunScript conversionScript(String[] textScript,List<Integer> linenumber,String type,Shell shell,String mainTab) {
			RunScript runScript = precompiler.compile(textScript,linenumber,shell,mainTab);
			if(runScript==null){
				return null;
			}
			runScript.setMode(type);
			return runScript;
	}
	
	/**
	 * Compiles the script text into a single-block DebugScript, marking the
	 * commands whose line numbers are in the break point list.
	 * @return DebugScript, or null if compiling failed
	 */
	public DebugScript conversionScript(String[] textScript,List<Integer> linenumber, Map<Integer,Integer> breakPointList,Shell shell) {
		DebugScript debugScript = new DebugScript();
		CommandBlock temp = new CommandBlock();
		List<Command> commandstemp = new LinkedList<Command>();
		List<Integer> commandnumber = new ArrayList<Integer>();
		
		// Always compiles with "editor" as the main tab, whatever tab the caller is on.
		RunScript runScript = precompiler.compile(textScript,linenumber,shell,"editor");
		if(runScript==null){
			return null;
		}
		
		debugScript.setMode("debug");
		debugScript.setIdentifier("1");
		
		int len = runScript.getBlockList().size();
		// Resets the block cursor so nextBlock starts at the first block; the loop then calls
		// nextBlock once per entry in the block list.
		runScript.backToHead();
		for (int i = 0; i < len; i++) {
			CommandBlock commandBlock = runScript.nextBlock();
			if (commandBlock == null) {
				continue;
			}
			int lenc =commandBlock.getCommands().size();
			commandBlock.backToHead();
			for (int j = 0; j < lenc; j++) {
				// Assumes the precompiler produces TextCommand instances; any other Command
				// subtype would throw ClassCastException here.
				TextCommand command =(TextCommand)commandBlock.nextCommand();
				
				if (command != null) {
					int line = command.getLineNumber();
					commandnumber.add(line);
					if (breakPointList.get(line) != null) {
						command.setIsBreakPoint(true);
					}
				}
				commandstemp.add(command);
			}
		}
		temp.setDeviceIdentifier("debug");
		temp.setCommands(commandstemp);
		temp.setLinenumber(commandnumber);
		debugScript.setBlock(temp);
		return debugScript;
	}
}
