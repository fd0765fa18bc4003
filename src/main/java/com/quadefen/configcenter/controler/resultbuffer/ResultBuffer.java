/*
 * Keeps one ScriptResultBuffer per script identifier in a Hashtable shared between the side
 * producing results and the UI reading them. createResultBuffer must run for a script before
 * addResult, since addResult only looks the script up and never creates it. A second create call
 * for the same script appends more blocks to the existing buffer. getResult hands out the
 * per-script buffer; removeResultbuffer empties its blocks but leaves the map entry.
 */
package com.quadefen.configcenter.controler.resultbuffer;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * 总共的，所有结果缓存，为了UC和UI交互，这个作为共享资源
 *
 *
 */
public class ResultBuffer {

    /**
     * Refers to the buffer most recently created by createResultBuffer; all lookups go through the
     * map instead.
     */
    private ScriptResultBuffer scriptResultBuffer = new ScriptResultBuffer();

    /**
     * Keyed by script identifier; Hashtable's own methods are synchronized.
     */
    private Map<String, ScriptResultBuffer> scriptResultBuffers = new Hashtable<String, ScriptResultBuffer>();
    
    /**
     * 添加结果
     * 
     * @param scriptIdentifier
     * @param blockIdentifier
     * @param serialNumber
     * @param lineNumber
     * @param message
     * @param timer
     * @param errorCode
     * @throws BufferNotFindException
     */
    public synchronized void addResult(String scriptIdentifier,
            String blockIdentifier, Integer serialNumber, Integer lineNumber,
            String message, Long timer, String errorCode,
            String agentname) throws BufferNotFindException {
    	// Looks up only; a script never passed to createResultBuffer has no entry here.
    	ScriptResultBuffer scriptResultBuffer = scriptResultBuffers
				.get(scriptIdentifier);

        scriptResultBuffer.setScriptIdentifier(scriptIdentifier);
        scriptResultBuffer.addResult(blockIdentifier, serialNumber, lineNumber,
                message, timer, errorCode,
                agentname);
    }

    /**
     * 从脚本角度，创建一个缓冲，并且组织结果
     * 
     * @param scriptIdentifier
     * @param serialNumber
     * @param agentname
     */
    public synchronized void createResultBuffer(String scriptIdentifier,
            Vector<String> serialNumber, 
            String agentname) {
        // No entry yet builds a new per-script buffer; an existing entry gets the new blocks
        // appended.
        if (scriptResultBuffers.get(scriptIdentifier) == null) {
            this.scriptResultBuffer = new ScriptResultBuffer();
            this.scriptResultBuffer.setScriptIdentifier(scriptIdentifier);
            this.scriptResultBuffer.createBlockResultBuffer(
                    serialNumber, agentname);
            this.scriptResultBuffers.put(scriptIdentifier,
                    this.scriptResultBuffer);
        } else {
            // Appending resets that buffer's unfinished count to its full block list size,
            // counting earlier blocks too: with 2 blocks of which 1 has ended (count 1), appending
            // 3 gives 5 blocks and a count of 5.
            this.scriptResultBuffers.get(scriptIdentifier)
            .createBlockResultBuffer(serialNumber, agentname);
        }
    }

    /**
     * 取得结果
     * 
     * @param scriptIdentifier
     * @return
     */
    public ScriptResultBuffer getResult(String scriptIdentifier) {
        // Not synchronized itself; it relies on the Hashtable's get.
        ScriptResultBuffer temp;
        if ((temp = this.scriptResultBuffers.get(scriptIdentifier)) != null) {
            return temp;
        }
        return null;
    }

    /**
     * 去除失败或者失败后的缓冲
     * 
     * @param scriptIdentifier
     */
    public synchronized void removeResultbuffer(String scriptIdentifier) {
                // The map entry stays, so a later createResultBuffer for this script takes the
                // append branch into the emptied buffer.
                if (getResult(scriptIdentifier) != null) {
                    getResult(scriptIdentifier).removeAll();
                }
        
    }
}
