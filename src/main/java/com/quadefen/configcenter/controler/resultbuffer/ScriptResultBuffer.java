/*
 * Holds the block buffers of one script and counts how many have not yet received their end
 * marker. createBlockResultBuffer builds one BlockResultBuffer per "identifier;serial" string and
 * sets the counter to the list size. addResult routes each incoming line to the block whose
 * identifier (ignoring case) and serial match, and decrements the counter when that block reports
 * its end marker. Readers poll isFinished, getResults or getFinishedBlockList, each returning a
 * new list of BlockResult views, and drop blocks with removeBlockResult or removeAll. The public
 * and protected methods synchronize on this instance, so routing and reading do not interleave.
 */
package com.quadefen.configcenter.controler.resultbuffer;

import java.util.Vector;

public class ScriptResultBuffer {

    private String scriptIdentifier;

    /**
     * 尚未执行完毕的块数
     */
    private Integer unFinishedBlocksNumber;

    /**
     * 各块的结果缓冲
     */
    private Vector<BlockResultBuffer> blockResultBufferList = new Vector<BlockResultBuffer>();

    /**
     * 得到脚本标识
     * 
     * @return
     */
    public String getScriptIdentifier() {
        return scriptIdentifier;
    }

    public void setScriptIdentifier(String scriptIdentifier) {
        this.scriptIdentifier = scriptIdentifier;
    }

    /**
     * 得到未执行完的命令计数
     * 
     * @return
     */
    public Integer getUnFinishedBlocksNumber() {
        return unFinishedBlocksNumber;
    }

    /**
     * 判断整个脚本是否执行完毕
     * 
     * @return
     */
    public synchronized Boolean isFinished() {
        if (this.unFinishedBlocksNumber == 0)
            return true;
        return false;
    }

    /**
     * 得到已经执行完成的块结果
     * 
     * @return
     */
    public synchronized Vector<BlockResult> getFinishedBlockList() {
        // A new Vector on every call, though each BlockResult in it shares its buffer's line list.
        Vector<BlockResult> blockResultList = new Vector<BlockResult>();
        for (int i = 0; i < this.blockResultBufferList.size(); i++) {

            BlockResultBuffer BlockResultBuffer = this.blockResultBufferList
                    .get(i);
            // Only blocks whose end marker has arrived are included; the rest are still running.
            if (BlockResultBuffer.getIsFinished()) {
                BlockResult blockResult = BlockResultBuffer.getBlcokResult();
                blockResultList.add(blockResult);
            }
        }
        return blockResultList;
    }

    /**
     * 得到结果列表
     * 
     * @return
     */
    public synchronized Vector<BlockResult> getResults() {
        Vector<BlockResult> blockResultList = new Vector<BlockResult>();
        for (int i = 0; i < this.blockResultBufferList.size(); i++) {
            BlockResultBuffer BlockResultBuffer = this.blockResultBufferList
                    .get(i);
            BlockResult blockResult = BlockResultBuffer.getBlcokResult();

            blockResultList.add(blockResult);
        }
        return blockResultList;
    }

    /**
     * 从这个列表，删除结果
     * 
     * @param blockResult
     */
    public synchronized void removeBlockResult(BlockResult blockResult) {
        for (int i = 0; i < this.blockResultBufferList.size(); i++) {
            BlockResultBuffer BlockResultBuffer = this.blockResultBufferList
                    .get(i);
            BlockResult temp = BlockResultBuffer.getBlcokResult();

            // Matches on identifier ignoring case and on equal serial; the unfinished counter is
            // left unchanged.
            if (blockResult.getBlockIdentifier().equalsIgnoreCase(
                    temp.getBlockIdentifier())
                    && blockResult.getSerialNumber().equals(
                            temp.getSerialNumber())) {
                // Only the first match is removed; breaking right away avoids walking indices
                // shifted by the removal.
                this.blockResultBufferList.remove(i);
                break;
            }

        }
    }

    /**
     * 把所有的结果缓存删除
     */
    public synchronized void removeAll() {
        // Clears the blocks but leaves the unfinished counter as it was.
        this.blockResultBufferList.clear();
    }

    // ****************以下为外部不可见的结果接收****************//

    /**
     * 创建命令执行结果
     * 
     * @param serialNumber
     * @param agentname
     */
    protected synchronized void createBlockResultBuffer(
            Vector<String> serialNumber, String agentname) {

        // Each entry has the form "identifier;serial", e.g. " r1 ; 3 " gives identifier "r1" and
        // serial 3 after trimming.
        Integer blocknumber = serialNumber.size();

        for (int i = 0; i < blocknumber; i++) {
            String key = serialNumber.get(i);
            String[] temp = key.split(";");
            String bloceIdentifier = temp[0].trim();
            // A non-numeric serial throws NumberFormatException, and an entry without ";" throws
            // ArrayIndexOutOfBoundsException.
            Integer seria = new Integer(temp[1].trim());
            BlockResultBuffer blockResultBuffer = new BlockResultBuffer();
            blockResultBuffer.setBlockIdentifier(bloceIdentifier);
            blockResultBuffer.setSerialNumber(seria);
            blockResultBuffer.setAgentname(agentname);
            this.blockResultBufferList.add(blockResultBuffer);
        }
        // The counter becomes the whole list size, including blocks left from earlier calls
        // whether finished or not.
        this.unFinishedBlocksNumber = this.blockResultBufferList.size();
    }

    /**
     * 添加结果
     * 
     * @param deviceIdentifier
     * @param serialNumber
     * @param lineNumber
     * @param message
     * @param timer
     * @param errorCode
     */
    protected synchronized void addResult(String deviceIdentifier,
            Integer serialNumber, Integer lineNumber, String message,
            Long timer, String errorCode, String agentname) {
        BlockResultBuffer blockResultBuffer;

        try {
            // A null result means no block matches, and the line is dropped without notice.
            blockResultBuffer = this.getDeviceResultBuffer(deviceIdentifier,
                    serialNumber);

            if (blockResultBuffer != null) {
                Boolean isFinished = blockResultBuffer.addResults(lineNumber,
                        message, timer, errorCode,
                        agentname);

                // 如果成功，就修改完成的次数，
                // 当获取的unfinished为0的时候，就说明结束了
                if (isFinished)
                    this.unFinishedBlocksNumber--;
                
                // More end markers than blocks drive the counter below zero; the exception is
                // caught at once, so the counter stays negative and the call returns quietly.
                if (this.unFinishedBlocksNumber < 0){
                    String message1 = "unFinishedBlocksNumber is number error";
                    throw new BufferNotFindException(message1);
                }
                
            }

        } catch (BufferNotFindException e) {
            // 计数异常时忽略
        }
    }

    /**
     * 获得设备结果
     * 
     * @param deviceIdentifier
     * @param serialNumber
     * @return
     * @throws BufferNotFindException
     */
    private BlockResultBuffer getDeviceResultBuffer(String deviceIdentifier,
            Integer serialNumber) throws BufferNotFindException {
        // Stays null when no block matches.
        BlockResultBuffer blockResultBuffer = null;

        int current = 0;
        // Linear scan that returns the first block matching identifier (ignoring case) and serial.
        while (current < this.blockResultBufferList.size()) {
            BlockResultBuffer temp = this.blockResultBufferList.get(current);
            if (temp.getBlockIdentifier().equalsIgnoreCase(deviceIdentifier)
                    && temp.getSerialNumber().equals(serialNumber)) {
                blockResultBuffer = temp;
                break;
            }

            current++;
            if (current >= this.blockResultBufferList.size())
                break;
        }
        
        return blockResultBuffer;
    }
}
