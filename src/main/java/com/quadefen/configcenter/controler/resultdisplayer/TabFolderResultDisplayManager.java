/*
 * Turns buffered command results from script runs into on-screen status. doProcess registers each
 * command block's line list under a "deviceId;serial" key. It then calls displayResult on the SWT
 * UI thread, which reads the block results stored under result key "1" and handles them by main
 * tab: editor run or debug, device, passthrough, or the remaining clickSyn/updown flows. A block
 * is finished when its result count reaches its registered line count, or it times out after
 * staying incomplete past a deadline. Finished blocks leave the buffers and raise
 * DoController.completenum; reaching CommonUtil.runsum triggers a stop or summary method.
 */
package com.quadefen.configcenter.controler.resultdisplayer;

import com.quadefen.configcenter.controler.resultbuffer.BlockResult;
import com.quadefen.configcenter.controler.resultbuffer.Result;
import com.quadefen.configcenter.controler.resultbuffer.ResultBuffer;
import com.quadefen.configcenter.controler.resultbuffer.ScriptResultBuffer;
import com.quadefen.configcenter.informationData.script.CommandBlock;
import com.quadefen.configcenter.informationData.script.DebugScript;
import com.quadefen.configcenter.informationData.script.RunScript;
import com.quadefen.configcenter.raidConnecter.agentmanager.resource.CLIConnecter;
import com.quadefen.configcenter.uc.DoController;
import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.ui.UpdateFirewareController;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Instances keep the arguments of the latest doProcess call in fields, so displayResult and
 * setResultTextToDisplay can use them later on the UI thread.
 */
public class TabFolderResultDisplayManager {
	
	/**
	 * Reassigned by getBlockResultBuffer on every display pass to the entry under key "1" of the
	 * current ResultBuffer, and null when that key is absent. The three stop methods empty it
	 * through removeAll when it is set.
	 */
	public static ScriptResultBuffer scriptResultBuffer = null;
	private TabFolder tabFoler;
	private String mode;
	private Display display;
	private RunScript runScript;
	private DebugScript debugScript;
	private String mainTab;
	private Shell shell;
	/**
	 * Reassigned to each block's line list inside the doProcess loop, so after the loop it holds
	 * only the last block's list.
	 */
	private List<Integer> inputline = new ArrayList<Integer>();
	/**
	 * Block list for the current call: run mode replaces it with the script's list, while debug
	 * mode appends the single debug block to whatever the vector already holds.
	 */
	private Vector<CommandBlock> blocks = new Vector<CommandBlock>();
	/**
	 * Reassigned at the start of every displayResult; entries are removed from it as blocks finish
	 * or time out.
	 */
	private Vector<BlockResult> blockResultBuffer;
	/**
	 * Static so the Runnable in doProcess and the static helpers see the buffer of the latest
	 * call; every doProcess call overwrites it.
	 */
	public static ResultBuffer resultBuffer;

	/**
	 * Synchronized on the instance, so two calls on the same manager cannot interleave their field
	 * assignments. When runScript is null, debugScript must be non-null, because its block is used
	 * instead.
	 */
	public synchronized void doProcess(final Shell shell, TabFolder tabFoler, String mode, final ResultBuffer results, Display display, RunScript runScript, DebugScript debugScript, String mainTab) {
		this.tabFoler = tabFoler;
		this.mode = mode;
		this.display = display;
		this.debugScript = debugScript;
		this.runScript = runScript;
		this.mainTab = mainTab;
		this.shell=shell;
		TabFolderResultDisplayManager.resultBuffer = results;
		
		if (this.runScript != null) {
			blocks = this.runScript.getBlockList();
		} else {
			blocks.add(this.debugScript.getBlock());
		}
		// Each key is the device identifier and the trimmed serial number joined by a semicolon,
		// e.g. device "A1" with serial 2 gives "A1;2". displayResult rebuilds the same string from
		// each BlockResult, so both sides must keep this format to find each other.
		String key = null ;
		for (int i = 0; i < blocks.size(); i++) {
			CommandBlock block = blocks.get(i);
			String deviceid=block.getDeviceIdentifier();
			Integer serialNumber=block.getSerialNumber();
			key = deviceid + ";" + serialNumber.toString().trim();
			inputline = block.getLinenumber();
			// Registers the block's line list under its key; displayResult treats the size of the
			// list stored under that key as the number of results a block needs before it counts
			// as finished.
			CommonUtil.setMap(key, inputline);
		}
		// A disposed Display can no longer run UI work, so the whole update is skipped after
		// shutdown. syncExec blocks this thread until the Runnable has finished on the UI thread.
		if (!this.display.isDisposed()) {
			display.syncExec(new Runnable() {

				public void run() {
					displayResult(resultBuffer);
					// After results are shown, index 3 re-enables editor run and debug plus the
					// transfer buttons when nothing is executing and the input text is not empty;
					// otherwise the four run/debug items are disabled.
					if(DoController.tabFoler.getSelectionIndex()==3){
						if(CommonUtil.isExecuting==false&&!CreateContents.inputText.getText().equals("")){
							CreateContents.debugMenuItem.setEnabled(true);
							CreateContents.debugToolItem.setEnabled(true);
							CreateContents.runMenuItem.setEnabled(true);
							CreateContents.runToolItem.setEnabled(true);
							CreateContents.downloadsubmitButton.setEnabled(true);
							CreateContents.uploadsubmitButton.setEnabled(true);
							CreateContents.clickOkButton.setEnabled(true);
							CreateContents.progressBar.setSelection(0);
						}else{
							CreateContents.debugMenuItem.setEnabled(false);
							CreateContents.debugToolItem.setEnabled(false);
							CreateContents.runMenuItem.setEnabled(false);
							CreateContents.runToolItem.setEnabled(false);
						}
					}else if(DoController.tabFoler.getSelectionIndex()==4){
						if(CommonUtil.isExecuting==false&&!CreateContents.inputText.getText().equals("")){
							CreateContents.downloadsubmitButton.setEnabled(true);
							CreateContents.uploadsubmitButton.setEnabled(true);
							CreateContents.clickOkButton.setEnabled(true);
							CreateContents.progressBar.setSelection(0);
						}else{
							CreateContents.debugMenuItem.setEnabled(false);
							CreateContents.debugToolItem.setEnabled(false);
							CreateContents.runMenuItem.setEnabled(false);
							CreateContents.runToolItem.setEnabled(false);
						}
					}else{
						if(CommonUtil.isExecuting==false&&!CreateContents.inputText.getText().equals("")){
							CreateContents.downloadsubmitButton.setEnabled(true);
							CreateContents.uploadsubmitButton.setEnabled(true);
							CreateContents.clickOkButton.setEnabled(true);
							CreateContents.progressBar.setSelection(0);
						}else{
							CreateContents.debugMenuItem.setEnabled(false);
							CreateContents.debugToolItem.setEnabled(false);
							CreateContents.runMenuItem.setEnabled(false);
							CreateContents.runToolItem.setEnabled(false);
						}
					}						
				}
			});			
		}
	}
	 
	/**
	 * Finds the first connecter whose name equals the timed-out block key, releases its resource
	 * and creates a new agent. Clearing the name keeps a later timeout from matching the same
	 * connecter again. Nothing happens when no name matches.
	 */
	private void reStartAgent(Vector<CLIConnecter> listcli, String agent,ResultBuffer resultBuffer) {
		for(int i = 0; i <listcli.size(); i++) {
			CLIConnecter cliagent=listcli.get(i);
			if(cliagent.getName()!=null&&cliagent.getName().equals(agent)){
				cliagent.freeResource();
				cliagent.newAgent();
				cliagent.setName(null);
				break;
			}	
		}
	}

	/**
	 * Handles every block result once per call. Each loop takes a fixed count before starting and
	 * walks with a separate index, current. Removing a finished block leaves current on the entry
	 * that slid into its place, while an unfinished block advances current, so every entry is
	 * visited exactly once. The method returns early when there is no result key "1" or it holds
	 * no blocks.
	 */
	private void displayResult(ResultBuffer resultBuffer) {
		blockResultBuffer = getBlockResultBuffer(resultBuffer);
		if (blockResultBuffer == null)
			return;
		if (blockResultBuffer.size() < 1)
			return;
		// mainTab picks the handling; any value other than editor, device and passthrough falls
		// through to the clickSyn/updown branch.
		if (!this.mainTab.equals("editor")) {
			if (this.mainTab.equals("device")) {
				TabItem[] tabItem = this.tabFoler.getItems();
				// When CommonUtil.isHasStop() is true, the shared timer is cancelled before any
				// block is examined.
				if(CommonUtil.isHasStop()){
					CommonUtil.timer.cancel();
				}
				// The first tab of the result folder must hold the status Table. Rows are matched
				// by column 1 (identifier) and column 2 (serial), and column 3 receives the status
				// text.
				Table reslutTable = (Table) tabItem[0].getControl();
				int size = blockResultBuffer.size();
				int current = 0;
				for (int i = 0; i < size; i++) {
					BlockResult results = blockResultBuffer.get(current);
					Long thistime=System.currentTimeMillis();
					String blockIdentifier=results.getBlockIdentifier();
					Integer serialNumber=results.getSerialNumber();
					int rsnumber = results.getResults().size();
					String key = blockIdentifier+";"+serialNumber.toString().trim();
					// CommonUtil.temp keeps the latest BlockResult for each key and is overwritten
					// on every pass.
					CommonUtil.temp.put(key,results);
					// commandnumber is the number of lines registered for this block in doProcess.
					int commandnumber = CommonUtil.map.get(key).size();
					// A stored time means an earlier pass found this block incomplete. The
					// deadline is that time plus the overtime property in seconds: with no
					// property, 180 * 1000 = 180000 ms, so a block first seen incomplete at t
					// stays open until t + 180000.
					if(CommonUtil.times.get(key)!=null){
						Long oldtime=CommonUtil.times.get(key);
						String overtime=CommonUtil.getPropertyValue("overtime");
						if(overtime==null){
							overtime= "180";
						}else{
							overtime=overtime.trim();
						}
						Long temptime=new Long(overtime)*1000;
						Long righttime=oldtime+temptime;
						// On timeout, the agent for this key is restarted, the block leaves both
						// buffers and its timestamp is dropped so it is not checked again.
						if(thistime>righttime){
							reStartAgent(DoController.getAgentbuffer().getResourceList(),key,resultBuffer);
							// Removal by index keeps current on the next entry; removeBlockResult
							// also drops the block from the script buffer under key "1" when that
							// key still exists.
							blockResultBuffer.remove(current);
							if(resultBuffer.getResult("1")!=null){
								resultBuffer.getResult("1").removeBlockResult(results);
							}
							CommonUtil.times.remove(key);
							TableItem[] tableItems = reslutTable.getItems();
							for (int j = 0; j < tableItems.length; j++) {
								TableItem tableItem = tableItems[j];
								String deviceIdentifier = tableItem.getText(1);
								String itemserialNumber=tableItem.getText(2);
								if (deviceIdentifier.equals(blockIdentifier)&&itemserialNumber.equals(serialNumber.toString().trim())) {
									// A row already showing the runstopone text keeps it, and
									// other matching rows are marked overtime. The device stop
									// button is disabled only when the matched row is the selected
									// one.
									if(!tableItem.getText(3).trim().equals(I18N.getMessageByKeyword("runstopone"))){
										tableItem.setText(3, I18N.getMessageByKeyword("overtime"));
									}
									if(reslutTable.getSelectionIndex() == j){
										CreateContents.deviceStopButton.setEnabled(false);
									}
								}
							}
							// Blocks with an entry in CommonUtil.stopblock do not raise
							// completenum here.
							if(CommonUtil.stopblock.get(key)==null){
								DoController.completenum++;
							}
							// The run ends when completenum reaches or passes runsum. Otherwise
							// progress is an integer percentage: 3 of 8 blocks gives 300 / 8 = 37.
							if(DoController.completenum == CommonUtil.runsum ||DoController.completenum>CommonUtil.runsum){
								devicerunstop();
								CommonUtil.timer.cancel();
							}else{
								int progresslen=(100*DoController.completenum)/CommonUtil.runsum;
								CreateContents.deviceProgressBar.setSelection(progresslen);
							}
						}else{
							// Within the deadline, a block with at least as many results as
							// registered lines is done: its row becomes runend and it is removed.
							// An incomplete block keeps its original timestamp and is skipped by
							// advancing current.
							if(commandnumber==rsnumber||rsnumber>commandnumber){
								TableItem[] tableItems = reslutTable.getItems();
								for (int j = 0; j < tableItems.length; j++) {
									TableItem tableItem = tableItems[j];
									String deviceIdentifier = tableItem.getText(1);
									String itemserialNumber=tableItem.getText(2);
									if (deviceIdentifier.equals(blockIdentifier)&&itemserialNumber.equals(serialNumber.toString().trim())) {
										tableItem.setText(3, I18N.getMessageByKeyword("runend"));
										if(reslutTable.getSelectionIndex() == j){
											CreateContents.deviceStopButton.setEnabled(false);
										}
									}
								}
								if(CommonUtil.stopblock.get(key)==null){
									DoController.completenum++;
								}
								blockResultBuffer.remove(current);
								if(resultBuffer.getResult("1")!=null){
									resultBuffer.getResult("1").removeBlockResult(results);
								}
								if(DoController.completenum == CommonUtil.runsum ||DoController.completenum>CommonUtil.runsum){
									devicerunstop();
									CommonUtil.timer.cancel();
								}else{
									int progresslen=(100*DoController.completenum)/CommonUtil.runsum;
									CreateContents.deviceProgressBar.setSelection(progresslen);
								}
								// Dropping the timestamp after completion means a later block with
								// the same key starts without a deadline.
								CommonUtil.times.remove(key);
							}else{
								current++;
							}
						}
					}else{
						// First sighting with no stored time: a complete block is finished as
						// above, while an incomplete one stores the current time as the start of
						// its deadline.
						if(commandnumber==rsnumber||rsnumber>commandnumber){
							TableItem[] tableItems = reslutTable.getItems();
							for (int j = 0; j < tableItems.length; j++) {
								TableItem tableItem = tableItems[j];
								String deviceIdentifier = tableItem.getText(1);
								String itemserialNumber=tableItem.getText(2);
								if (deviceIdentifier.equals(blockIdentifier)&&itemserialNumber.equals(serialNumber.toString().trim())) {
									tableItem.setText(3, I18N.getMessageByKeyword("runend"));
									if(reslutTable.getSelectionIndex() == j){
										CreateContents.deviceStopButton.setEnabled(false);
									}
								}
							}
							if(CommonUtil.stopblock.get(key)==null){
								DoController.completenum++;
							}
							blockResultBuffer.remove(current);
							if(resultBuffer.getResult("1")!=null){
								resultBuffer.getResult("1").removeBlockResult(results);	
							}
							if(DoController.completenum == CommonUtil.runsum ||DoController.completenum>CommonUtil.runsum){
								devicerunstop();
								CommonUtil.timer.cancel();
							}else{
								int progresslen=(100*DoController.completenum)/CommonUtil.runsum;
								CreateContents.deviceProgressBar.setSelection(progresslen);
							}
						}else{
							CommonUtil.times.put(key, thistime);
							current++;
						}
					}
				}
			}else{
				// Passthrough uses a fixed window of 10800 seconds (10800 * 1000 ms) instead of
				// the overtime property. It reports outcomes through the CommonUtil text buffers
				// and noteditorshow rather than a table.
				if (this.mainTab.equals("passthrough")) {	
					int size = blockResultBuffer.size();
					int current = 0;

					for (int i = 0; i < size; i++) {
						BlockResult results = blockResultBuffer.get(current);
						Long thistime=System.currentTimeMillis();
						String blockIdentifier=results.getBlockIdentifier();
						Integer serialNumber=results.getSerialNumber();
						int rsnumber=results.getResults().size();
						String key=blockIdentifier+";"+serialNumber.toString().trim();
						CommonUtil.temp.put(key,results);
						int commandnumber=CommonUtil.map.get(key).size();
						if(CommonUtil.times.get(key)!=null){
							Long oldtime=CommonUtil.times.get(key);
							Long temptime=new Long(10800)*1000;
							Long righttime=oldtime+temptime;
							if(thistime>righttime){
								reStartAgent(DoController.getAgentbuffer().getResourceList(),key,resultBuffer);
								blockResultBuffer.remove(current);
								if(resultBuffer.getResult("1")!=null){
									resultBuffer.getResult("1").removeBlockResult(results);
								}
								CommonUtil.times.remove(key);
								// For a timed-out block, the first message decides a connection
								// failure, which also clears issuccessful. The last message
								// decides whether the disconnect step was reached. A block that
								// has results but no disconnect, or has no results at all, is
								// listed as overtime.
								if (results.getResults().size() > 0) {
									if (results.getResults().firstElement().getMessage().contains("Unable to connect")) {
										CommonUtil.issuccessful=false;
										CommonUtil.connectFailTempBuffer +=results.getBlockIdentifier() + ",";
									}
									if (results.getResults().lastElement().getMessage().contains("disconnect")) {
										// Both outcomes mark the disk status as ended, disable
										// stop and hand the result buffer to
										// UpdateFirewareController; the failure case first shows a
										// dialog naming the first entry of CommonUtil.diskarray.
										if(CommonUtil.issuccessful==true){
											CreateContents.diskStatus.setText(I18N.getMessageByKeyword("editorrunend"));
											CreateContents.stopToolItem.setEnabled(false);
											CreateContents.stopMenuItem.setEnabled(false);
											UpdateFirewareController.updateController(resultBuffer);
										}else{
											MessageDialog.openInformation(shell,I18N.getMessageByKeyword("messagetop"), 
													CommonUtil.diskarray.get(0)+" "+I18N.getMessageByKeyword("controlfail"));
											CreateContents.diskStatus.setText(I18N.getMessageByKeyword("editorrunend"));
											CreateContents.stopToolItem.setEnabled(false);
											CreateContents.stopMenuItem.setEnabled(false);
											UpdateFirewareController.updateController(resultBuffer);
										}
									} else {
										CommonUtil.overtimeFailTempBuffer +=results.getBlockIdentifier() + ",";
									}
								}else{
									CommonUtil.overtimeFailTempBuffer +=results.getBlockIdentifier() + ",";
								}
								// Here every timed-out block raises completenum with no stopblock
								// check, and only an exact match with runsum calls noteditorshow.
								DoController.completenum++;
								if(DoController.completenum == CommonUtil.runsum){
									noteditorshow();
								}		
							}else{
								// Complete within the deadline: the first result decides a
								// connection failure, else the second result decides success or
								// failure, so a complete block is expected to hold at least two
								// results. Identifiers are appended with a trailing comma, e.g.
								// "A1,B2,".
								if(commandnumber==rsnumber||rsnumber>commandnumber){
									if (results.getResults().firstElement().getMessage().contains("Unable to connect")) {
										CommonUtil.connectFailTempBuffer +=results.getBlockIdentifier() + ",";
									} else if (results.getResults().get(1).getMessage().contains("Successful")) {
										CommonUtil.successTempBuffer +=results.getBlockIdentifier() + ",";
									}else{
										CommonUtil.failTempBuffer +=results.getBlockIdentifier() + ",";
									}
									blockResultBuffer.remove(current);
									if(resultBuffer.getResult("1")!=null){
										resultBuffer.getResult("1").removeBlockResult(results);
									}
									DoController.completenum++;
									if(DoController.completenum == CommonUtil.runsum){
										noteditorshow();
									}
									CommonUtil.times.remove(key);
								}else{
									current++;
								}
							}
							// a block that ended in time; a timed-out one was reported above, a pending one not yet
							if (thistime<=righttime&&rsnumber>=commandnumber&&(results.getResults().size() > 0)&& (results.getResults().lastElement().getMessage().contains("disconnect"))){
								if(CommonUtil.issuccessful==true){
									CreateContents.diskStatus.setText(I18N.getMessageByKeyword("editorrunend"));
									CreateContents.stopToolItem.setEnabled(false);
									CreateContents.stopMenuItem.setEnabled(false);
									UpdateFirewareController.updateController(resultBuffer);
								}else{
									MessageDialog.openInformation(shell,I18N.getMessageByKeyword("messagetop"), 
											CommonUtil.diskarray.get(0)+" "+I18N.getMessageByKeyword("controlfail"));
									CreateContents.diskStatus.setText(I18N.getMessageByKeyword("editorrunend"));
									CreateContents.stopToolItem.setEnabled(false);
									CreateContents.stopMenuItem.setEnabled(false);
									UpdateFirewareController.updateController(resultBuffer);
								}
							}
						}else{
							// No stored time and fewer results than lines. With more than one
							// result, a final message announcing the controller reset counts as
							// success at once, even though lines remain; otherwise the current
							// time starts the deadline.
							if(commandnumber!=rsnumber&&rsnumber<=commandnumber){
								if (results.getResults().size() > 1) {
									Result lastResult = results.getResults().lastElement();
									// A trailing disconnect message updates the disk status
									// whether or not the block is then finished by the reset
									// message below.
									if (results.getResults().size()>0&&lastResult.getMessage().contains("disconnect")) {
										if(CommonUtil.issuccessful==true){
											CreateContents.diskStatus.setText(I18N.getMessageByKeyword("editorrunend"));
											CreateContents.stopToolItem.setEnabled(false);
											CreateContents.stopMenuItem.setEnabled(false);
											UpdateFirewareController.updateController(resultBuffer);
										}else{
											MessageDialog.openInformation(shell,I18N.getMessageByKeyword("messagetop"), 
													CommonUtil.diskarray.get(0)+" "+I18N.getMessageByKeyword("controlfail"));
											CreateContents.diskStatus.setText(I18N.getMessageByKeyword("editorrunend"));
											CreateContents.stopToolItem.setEnabled(false);
											CreateContents.stopMenuItem.setEnabled(false);
											UpdateFirewareController.updateController(resultBuffer);
										}
									} 
									if (lastResult.getMessage().contains("CLI: Successful: Settings and reset controller applied, re-connect later")) {
										CommonUtil.successTempBuffer +=results.getBlockIdentifier() + ",";
										blockResultBuffer.remove(current);
										if(resultBuffer.getResult("1")!=null){
											resultBuffer.getResult("1").removeBlockResult(results);
										}
										DoController.completenum++;
										if(DoController.completenum == CommonUtil.runsum){
											noteditorshow();
										}
									} else {
										CommonUtil.times.put(key, thistime);
										current++;
									}
								} else {
									CommonUtil.times.put(key,thistime);
									current++;
								}
							}else{
								// First sighting of a complete block is classified like the
								// in-time case, then removed and counted; a trailing disconnect
								// message then also closes the disk status.
								if (results.getResults().firstElement().getMessage().contains("Unable to connect")) {
									CommonUtil.connectFailTempBuffer +=results.getBlockIdentifier() + ",";
								} else if (results.getResults().get(1).getMessage().contains("Successful")) {
									CommonUtil.successTempBuffer +=results.getBlockIdentifier() + ",";
								}else{
									CommonUtil.failTempBuffer +=results.getBlockIdentifier() + ",";
								}
								blockResultBuffer.remove(current);
								if(resultBuffer.getResult("1")!=null){
									resultBuffer.getResult("1").removeBlockResult(results);
								}
								DoController.completenum++;
								if(DoController.completenum == CommonUtil.runsum){
									noteditorshow();
								}
								if ((results.getResults().size() > 0)&& (results.getResults().lastElement().getMessage().contains("disconnect"))){
									if(CommonUtil.issuccessful==true){
										CreateContents.diskStatus.setText(I18N.getMessageByKeyword("editorrunend"));
										CreateContents.stopToolItem.setEnabled(false);
										CreateContents.stopMenuItem.setEnabled(false);
										UpdateFirewareController.updateController(resultBuffer);
									}else{
										MessageDialog.openInformation(shell,I18N.getMessageByKeyword("messagetop"), 
												CommonUtil.diskarray.get(0)+" "+I18N.getMessageByKeyword("controlfail"));
										CreateContents.diskStatus.setText(I18N.getMessageByKeyword("editorrunend"));
										CreateContents.stopToolItem.setEnabled(false);
										CreateContents.stopMenuItem.setEnabled(false);
										UpdateFirewareController.updateController(resultBuffer);
									}
								}
							}
						}
					}
				}else{
					//clickSyn or updown
					int size = blockResultBuffer.size();
					int current = 0;
					for (int i = 0; i < size; i++) {
						// For clickSyn/updown, each block's show disk replies are parsed into rows
						// of CreateContents.diskTable before the usual completion check runs.
						BlockResult results = blockResultBuffer.get(current);
						Long thistime = System.currentTimeMillis();
						String blockIdentifier = results.getBlockIdentifier();
						Integer serialNumber = results.getSerialNumber();

						Vector<Result> rs=results.getResults();
						Iterator<Result> ita=rs.iterator();
						while(ita.hasNext()){
							Result rc=ita.next();
							// && binds tighter than ||, so a reply is skipped when it lacks the
							// show disk prompt, or when it has the prompt together with the
							// not-connected message.
							if(rc.getMessage().contains("RAIDCmd:>show disk")&& rc.getMessage().contains("CLI: Device not connected")||!rc.getMessage().contains("RAIDCmd:>show disk")){
								continue;
							}
							String str=new String();
							String[] strzu=new String[0];
							str=rc.getMessage();
							// Replies are split on CRLF; header, separator, empty, CLI: lines and
							// lines containing Absent or Bad are skipped.
							strzu=str.split("\r\n");
							for(int j=0;j<strzu.length;j++){
								if(strzu[j].contains("RAIDCmd:>show disk")||strzu[j].contains("Index")||strzu[j].length()==0||strzu[j].contains("CLI:")||strzu[j].contains("------------------------")||strzu[j].contains("Absent")||strzu[j].contains("Bad")){
									continue;
								}else{
									String[] strhang=new String[0];
									String[] strXin=new String[0];
									// Splitting on single spaces leaves empty tokens for runs of
									// spaces. Only the non-empty ones are joined with commas and
									// split again, e.g. "0  1   On-Line" becomes
									// ["0","1","On-Line"].
									strhang=strzu[j].split(" ");
									int k=0;
									String end = "";
									for(int m = 0; m < strhang.length; m++){
										if(!strhang[m].equals("")){
											if(m==strhang.length-1){
												end=end+strhang[m];
											}else{
												end=end+strhang[m]+",";
											}								
										}
									}
									strXin=end.split(",");
									// Rows with fewer than 12 tokens need at least 11, because
									// indexes up to 10 are read. When token 7 is one of the listed
									// states, the cells come from tokens 0, 7 and 8, then 9 plus
									// 10 if token 9 contains ST, else 10 alone. Other rows shift
									// one to the left, using tokens 6, 7 and 9 plus 10.
									if(strXin.length<12){
										if(strXin[7].equals("On-Line")||strXin[7].equals("Frmt")||strXin[7].equals("New")||strXin[7].equals("Used")||strXin[7].equals("Initial")||strXin[7].equals("Enclosure")||strXin[7].equals("On-LineOffLine")){
											if(strXin[9].contains("ST")){
												new TableItem(CreateContents.diskTable, SWT.LEFT).setText(new String[]{blockIdentifier,strXin[0],strXin[7],strXin[8],strXin[9]+" "+strXin[10]});
												continue;
											}else{
												new TableItem(CreateContents.diskTable, SWT.LEFT).setText(new String[]{blockIdentifier,strXin[0],strXin[7],strXin[8],strXin[10]});
												continue;
											}
										}else{
											new TableItem(CreateContents.diskTable, SWT.LEFT).setText(new String[]{blockIdentifier,strXin[0],strXin[6],strXin[7],strXin[9]+" "+strXin[10]});
											continue;
										}
									}
									// With 12 or more tokens, a row longer than 14 whose token 7
									// is SCSI or SES joins tokens 7 to 10 into one cell. A row
									// with a listed state takes its last cell from the final two
									// tokens, whatever the length.
									if(strXin.length>=12){
										if(strXin.length>14&&(strXin[7].equals("SCSI")||strXin[7].equals("SES"))){
											new TableItem(CreateContents.diskTable, SWT.LEFT).setText(new String[]{blockIdentifier,strXin[0],strXin[7]+" "+strXin[8]+" "+strXin[9]+" "+strXin[10] ,strXin[11],strXin[13]+" "+strXin[14]});
											continue;
										}else{
											if(strXin[7].equals("On-Line")||strXin[7].equals("Frmt")||strXin[7].equals("New")||strXin[7].equals("Used")||strXin[7].equals("Initial")||strXin[7].equals("Enclosure")||strXin[7].equals("On-LineOffLine")){
												int length = strXin.length;
												new TableItem(CreateContents.diskTable, SWT.LEFT).setText(new String[]{blockIdentifier,strXin[0],strXin[7],strXin[8],strXin[length-2]+" "+strXin[length-1]});
												continue;
											}else{
												new TableItem(CreateContents.diskTable, SWT.LEFT).setText(new String[]{blockIdentifier,strXin[0],strXin[6],strXin[7],strXin[9]+" "+strXin[10]});
												continue;
											}
										}
									}
								}
							}
						}
						// The completion check below follows the passthrough one, but with a
						// window of 1200 seconds and no disk-status handling.
						int rsnumber = results.getResults().size();
						String key = blockIdentifier + ";"+ serialNumber.toString().trim();
						CommonUtil.temp.put(key, results);
						int commandnumber = CommonUtil.map.get(key).size();

						if (CommonUtil.times.get(key) != null) {
							Long oldtime = CommonUtil.times.get(key);
							Long temptime = new Long(1200) * 1000;
							Long righttime = oldtime + temptime;

							if (thistime > righttime) {
								reStartAgent(DoController.getAgentbuffer().getResourceList(),key,resultBuffer);
								blockResultBuffer.remove(current);	
								if(resultBuffer.getResult("1")!=null){
									resultBuffer.getResult("1").removeBlockResult(results);
								}
								CommonUtil.times.remove(key);						
								if (results.getResults().size() > 0) {
									if (results.getResults().firstElement().getMessage().contains("Unable to connect")) {
										CommonUtil.connectFailTempBuffer += results.getBlockIdentifier()+ ",";
									} else {
										CommonUtil.overtimeFailTempBuffer += results.getBlockIdentifier()+ ",";
									}
								} else {
									CommonUtil.overtimeFailTempBuffer += results.getBlockIdentifier()+ ",";
								}
								// As in passthrough, every timeout raises completenum, and only an
								// exact match with runsum calls noteditorshow.
								DoController.completenum++;
								if (DoController.completenum == CommonUtil.runsum) {
									noteditorshow();
								}
							} else {
								if (commandnumber == rsnumber	|| rsnumber > commandnumber) {
									if (results.getResults().firstElement().getMessage().contains("Unable to connect")) {
										CommonUtil.connectFailTempBuffer += results.getBlockIdentifier()+ ",";
									} else if (results.getResults().get(1).getMessage().contains("Successful")) {
										CommonUtil.successTempBuffer += results.getBlockIdentifier()+ ",";
									} else {
										CommonUtil.failTempBuffer += results.getBlockIdentifier()+ ",";
									}
									blockResultBuffer.remove(current);
									if(resultBuffer.getResult("1")!=null){
										resultBuffer.getResult("1").removeBlockResult(results);
									}
									DoController.completenum++;
									if (DoController.completenum == CommonUtil.runsum) {
										noteditorshow();
									}
									CommonUtil.times.remove(key);
								} else {
									current++;
								}
							}
						} else {
							// An incomplete first sighting: the controller reset message counts as
							// success at once, anything else starts the deadline.
							if (commandnumber != rsnumber && rsnumber <= commandnumber) {
								if(results.getResults().size()>1){
									Result lastResult = results.getResults().lastElement();
									if(lastResult.getMessage().contains("CLI: Successful: Settings and reset controller applied, re-connect later")){
										CommonUtil.successTempBuffer +=results.getBlockIdentifier() + ","; 
										blockResultBuffer.remove(current);
										if(resultBuffer.getResult("1")!=null){
											resultBuffer.getResult("1").removeBlockResult(results);
										}
										DoController.completenum++;
										if (DoController.completenum == CommonUtil.runsum) {
											noteditorshow();
										}
									}else{
										CommonUtil.times.put(key, thistime);
										current++;
									}
								}else{
									CommonUtil.times.put(key, thistime);
									current++;
								}
							} else {
								if (results.getResults().firstElement().getMessage().contains("Unable to connect")) {
									CommonUtil.connectFailTempBuffer += results.getBlockIdentifier()+ ",";
								} else if (results.getResults().get(1).getMessage().contains("Successful")) {
									CommonUtil.successTempBuffer += results.getBlockIdentifier()+ ",";
								} else {
									CommonUtil.failTempBuffer += results.getBlockIdentifier()+ ",";
								}
								blockResultBuffer.remove(current);
								if(resultBuffer.getResult("1")!=null){
									resultBuffer.getResult("1").removeBlockResult(results);
								}
								DoController.completenum++;
								if (DoController.completenum == CommonUtil.runsum) {
									noteditorshow();
								}
							}
						}
					}
				}			
			}
		} else {
			// Editor tab: run mode fills the table the same way as the device tab, while debug
			// mode writes text into the StyledText of the first tab.
			TabItem[] tabItem = this.tabFoler.getItems();
			if(!this.mode.equals("debug")){
				if(CommonUtil.isHasStop()){
					CommonUtil.timer.cancel();
				}
				Table reslutTable = (Table) tabItem[0].getControl();
				int size = blockResultBuffer.size();
				int current = 0;
				for (int i = 0; i < size; i++) {
					BlockResult results = blockResultBuffer.get(current);
					Long thistime=System.currentTimeMillis();
					String blockIdentifier=results.getBlockIdentifier();
					Integer serialNumber=results.getSerialNumber();
					int rsnumber = results.getResults().size();
					String key = blockIdentifier+";"+serialNumber.toString().trim();
					CommonUtil.temp.put(key,results);
					int commandnumber=0;
					// Without a registered line list for this key, the whole pass ends here,
					// leaving this block and later blocks for the next call.
					if(CommonUtil.getMap().get(key)==null){
						return;
					}else{
						commandnumber = CommonUtil.getMap().get(key).size();
					}
					if(CommonUtil.times.get(key)!=null){
						Long oldtime=CommonUtil.times.get(key);
						String overtime=CommonUtil.getPropertyValue("overtime");
						if(overtime==null){
							overtime= "180";
						}else{
							overtime=overtime.trim();
						}
						// CommonUtil.iseditor replaces any configured value with 10800 seconds. It
						// is set false when a row is updated and when a first timestamp is stored.
						if (CommonUtil.iseditor) {
							overtime = "10800";
						}
						Long temptime=new Long(overtime)*1000;
						Long righttime=oldtime+temptime;
						if(thistime>righttime){
							reStartAgent(DoController.getAgentbuffer().getResourceList(),key,resultBuffer);
							blockResultBuffer.remove(current);
							if(resultBuffer.getResult("1")!=null){
								resultBuffer.getResult("1").removeBlockResult(results);
							}
							CommonUtil.times.remove(key);
							// A timed-out block whose last reply is the successful disconnect is
							// marked plain overtime; otherwise the row names the line that got no
							// reply.
							if(results.getResults().size()>0){
								Result lastResult = results.getResults().lastElement();
								if(lastResult.getMessage().contains("CLI: Successful: Disconnect")){
									TableItem[] tableItems = reslutTable.getItems();
									for (int j = 0; j < tableItems.length; j++) {
										TableItem tableItem = tableItems[j];
										String deviceIdentifier = tableItem.getText(1);
										String itemserialNumber=tableItem.getText(2);
										if (deviceIdentifier.equals(blockIdentifier)&&itemserialNumber.equals(serialNumber.toString().trim())) {
											if(!tableItem.getText(3).trim().equals(I18N.getMessageByKeyword("runstopone"))){
												tableItem.setText(3, I18N.getMessageByKeyword("overtime"));
												CommonUtil.iseditor = false;
											}
											if(reslutTable.getSelectionIndex() == j){
												CreateContents.stopButton.setEnabled(false);
											}
										}
									}
								}else{
									Integer linenumber=null;
									if(CommonUtil.map.get(key).size()<rsnumber||CommonUtil.map.get(key).size()==rsnumber){
										return;
									}else{
										linenumber=CommonUtil.map.get(key).get(rsnumber);
									}
									TableItem[] tableItems = reslutTable.getItems();
									for (int j = 0; j < tableItems.length; j++) {
										TableItem tableItem = tableItems[j];
										String deviceIdentifier = tableItem.getText(1);
										String itemserialNumber=tableItem.getText(2);
										if (deviceIdentifier.equals(blockIdentifier)&&itemserialNumber.equals(serialNumber.toString().trim())) {
											if(!tableItem.getText(3).trim().equals(I18N.getMessageByKeyword("runstopone"))){
												tableItem.setText(3, I18N.getMessageByKeyword("overtime_line1")+ " "+ (linenumber+1)+ " "+I18N.getMessageByKeyword("overtime_line2"));
												CommonUtil.iseditor = false;
											}
											if(reslutTable.getSelectionIndex() == j){
												CreateContents.stopButton.setEnabled(false);
											}
										}
									}
								}
							}else{
								// A timed-out block with no results at all reports the first line.
								TableItem[] tableItems = reslutTable.getItems();
								for (int j = 0; j < tableItems.length; j++) {
									TableItem tableItem = tableItems[j];
									String deviceIdentifier = tableItem.getText(1);
									String itemserialNumber=tableItem.getText(2);
									if (deviceIdentifier.equals(blockIdentifier)&&itemserialNumber.equals(serialNumber.toString().trim())) {
										if(!tableItem.getText(3).trim().equals(I18N.getMessageByKeyword("runstopone"))){
											tableItem.setText(3, I18N.getMessageByKeyword("overtime_line1")+ " 1 "+I18N.getMessageByKeyword("overtime_line2"));
											CommonUtil.iseditor = false;
										}
										if(reslutTable.getSelectionIndex() == j){
											CreateContents.stopButton.setEnabled(false);
										}
									}
								}
							}
							if(CommonUtil.stopblock.get(key)==null){
								DoController.completenum++;
							}
							// Same end test and progress formula as the device tab, but on the
							// editor progress bar and ending with editorrunstop.
							if(DoController.completenum == CommonUtil.runsum ||DoController.completenum>CommonUtil.runsum){
								editorrunstop();
								CommonUtil.timer.cancel();
							}else{
								int progresslen=(100*DoController.completenum)/CommonUtil.runsum;
								CreateContents.progressBar.setSelection(progresslen);
							}
						}else{
							if(commandnumber==rsnumber||rsnumber>commandnumber){
								TableItem[] tableItems = reslutTable.getItems();
								for (int j = 0; j < tableItems.length; j++) {
									TableItem tableItem = tableItems[j];
									String deviceIdentifier = tableItem.getText(1);
									String itemserialNumber=tableItem.getText(2);
									if (deviceIdentifier.equals(blockIdentifier)&&itemserialNumber.equals(serialNumber.toString().trim())) {
										tableItem.setText(3, I18N.getMessageByKeyword("runend"));
										CommonUtil.iseditor = false;
										if(reslutTable.getSelectionIndex() == j){
											CreateContents.stopButton.setEnabled(false);
										}
									}
								}
								if(CommonUtil.stopblock.get(key)==null){
									DoController.completenum++;
								}
								blockResultBuffer.remove(current);
								if(resultBuffer.getResult("1")!=null){
									resultBuffer.getResult("1").removeBlockResult(results);
								}
								if(DoController.completenum == CommonUtil.runsum ||DoController.completenum>CommonUtil.runsum){
									editorrunstop();
									CommonUtil.timer.cancel();
								}else{
									int progresslen=(100*DoController.completenum)/CommonUtil.runsum;
									CreateContents.progressBar.setSelection(progresslen);
								}
								CommonUtil.times.remove(key);
							}else{
								current++;
							}
						}
					}else{
						if(commandnumber==rsnumber||rsnumber>commandnumber){
							TableItem[] tableItems = reslutTable.getItems();
							for (int j = 0; j < tableItems.length; j++) {
								TableItem tableItem = tableItems[j];
								String deviceIdentifier = tableItem.getText(1);
								String itemserialNumber=tableItem.getText(2);
								if (deviceIdentifier.equals(blockIdentifier)&&itemserialNumber.equals(serialNumber.toString().trim())) {
									tableItem.setText(3, I18N.getMessageByKeyword("runend"));
									CommonUtil.iseditor = false;
									if(reslutTable.getSelectionIndex() == j){
										CreateContents.stopButton.setEnabled(false);
									}
								}
							}
							if(CommonUtil.stopblock.get(key)==null){
								DoController.completenum++;
							}
							blockResultBuffer.remove(current);
							if(resultBuffer.getResult("1")!=null){
								resultBuffer.getResult("1").removeBlockResult(results);
							}
							if(DoController.completenum == CommonUtil.runsum ||DoController.completenum>CommonUtil.runsum){
								editorrunstop();
								CommonUtil.timer.cancel();
							}else{
								int progresslen=(100*DoController.completenum)/CommonUtil.runsum;
								CreateContents.progressBar.setSelection(progresslen);
							}
						}else{
							// An incomplete first sighting in the editor also clears iseditor.
							CommonUtil.times.put(key,thistime);
							current++;
							CommonUtil.iseditor = false;
						}
					}
				}
			}else{
				// Debug mode hands the whole vector to setResultTextToDisplay; the first tab must
				// hold a StyledText.
				StyledText text = (StyledText) tabItem[0].getControl();
				setResultTextToDisplay(null, blockResultBuffer, resultBuffer, text);
			}			
		}
	}

	/**
	 * Redraws the debug output from scratch, scrolls to its end and decides whether the continue
	 * and step controls may be enabled. The expected line count comes from key "debug;1", so that
	 * key must already be registered when results arrive.
	 */
	private void setResultTextToDisplay(BlockResult results,Vector<BlockResult> blockResultBuffer, ResultBuffer resultBuffer, StyledText text2) {
		text2.setText("");
		String resultTemp = "";
		resultTemp = getResultText(blockResultBuffer);
		BlockResult blockResult = blockResultBuffer.get(0);
		int rsnumber=blockResult.getResults().size();
		String key= "debug"+";"+"1";
		int commandnumber=CommonUtil.getMap().get(key).size();
		if (!resultTemp.equals("")) {
			text2.setText(resultTemp);
			text2.setSelection(text2.getCharCount());
			// Controls stay disabled after the debug send completes, or while there are fewer
			// results than CommonUtil.sendRecord entries. They are enabled only on tab 3 while
			// CommonUtil.pause is set.
			if(CommonUtil.debugsendcomplete){
				CommonUtil.setEnable(false);
			}else if(rsnumber<CommonUtil.sendRecord.size()){
				CommonUtil.setEnable(false);
			}else{
				if(CreateContents.tabFolder.getSelectionIndex()==3&&CommonUtil.pause){
					CommonUtil.setEnable(true);
				}else{
					CommonUtil.setEnable(false);
				}
			}
			// A complete debug block, or a requested stop, ends the session and clears the vector.
			if(commandnumber==rsnumber||rsnumber>commandnumber){
				debugstop();
				blockResultBuffer.clear();
			}else{
				if(CommonUtil.isHasStop()){
					debugstop();
					blockResultBuffer.clear();
				}
			}
		}
		// A stop request ends the session even when no text was produced.
		if(CommonUtil.isHasStop()){
			debugstop();
		}
	}

	/**
	 * With more than one block, entries not named debug (ignoring case) are removed using the same
	 * fixed-count, separate-index walk as displayResult, so index 0 is a debug block afterwards; a
	 * single block is used as is. Each result becomes one line with a one-based number, so line
	 * number 0 is shown as 1.
	 */
	private String getResultText(Vector<BlockResult> blockResultBuffer) {
		if (blockResultBuffer.size() > 1) {
			int size = blockResultBuffer.size();
			int current = 0;

			for (int i = 0; i < size; i++) {
				BlockResult blockResult = blockResultBuffer
						.get(current);
				if (blockResult.getBlockIdentifier().equalsIgnoreCase("debug")) {
					current = current + 1;
				} else {
					blockResultBuffer.remove(current);
				}
			}
		}
		Vector<Result> resultList = blockResultBuffer
				.get(0).getResults();
		String tempString = "";
		for (int i = 0; i < resultList.size(); i++) {
			Result rs = resultList.get(i);
			tempString += I18N.getMessageByKeyword("lineNumber")+ (rs.getLineNumber() + 1)+ I18N.getMessageByKeyword("message") + rs.getMessage()+ "\r\n";
		}

		String ss = "";
		// Non-empty output is framed by asterisk rules. replaceAll removes every occurrence of the
		// four letters null, which is what string concatenation yields for a null message or I18N
		// value.
		if (tempString != null && !tempString.equals("")) {
			ss = I18N.getMessageByKeyword("model")+ tempString;
			return "\r\n*********************************************************************************************************\r\n"+ ss.replaceAll("null", "")+ "\r\n*********************************************************************************************************\r\n\r\n";
		}
		return "";
	}

	/**
	 * Returns null when the ResultBuffer has no entry "1", and also stores that entry in the
	 * static scriptResultBuffer for the stop methods.
	 */
	private Vector<BlockResult> getBlockResultBuffer(ResultBuffer resultBuffer) {
		Vector<BlockResult> blockResultBuffer = null;
		scriptResultBuffer = resultBuffer.getResult("1");
		if (scriptResultBuffer != null) {
			blockResultBuffer = scriptResultBuffer.getResults();
		}
		return blockResultBuffer;
	}

	/**
	 * Run and debug are enabled only when the input text differs from CommonUtil.initInputStr.
	 */
	public static void inputisnull(){
		String inputStr=CreateContents.inputText.getText();
		if(inputStr.equals(CommonUtil.initInputStr)){
			CreateContents.debugToolItem.setEnabled(false);
			CreateContents.debugMenuItem.setEnabled(false);
			CreateContents.runMenuItem.setEnabled(false);
			CreateContents.runToolItem.setEnabled(false);
		}else{
			CreateContents.debugToolItem.setEnabled(true);
			CreateContents.debugMenuItem.setEnabled(true);
			CreateContents.runMenuItem.setEnabled(true);
			CreateContents.runToolItem.setEnabled(true);
		}		
	}
	
	/**
	 * Summary for passthrough, clickSyn and updown runs. It marks execution finished, restores
	 * menu state, cancels the timer and builds one message from the four outcome buffers in the
	 * order overtime, success, connection failure, failure. An empty buffer adds nothing.
	 */
	public static void noteditorshow(){
		CommonUtil.isExecuting = false;
		// On tab 3 the editor items follow the input text; on any other tab they are disabled.
		if(CreateContents.tabFolder.getSelectionIndex()==3){
			inputisnull();
			CommonUtil.getCurrentMenuToolsEnabledStatus();
		}else{
			CreateContents.debugToolItem.setEnabled(false);
			CreateContents.debugMenuItem.setEnabled(false);
			CreateContents.runMenuItem.setEnabled(false);
			CreateContents.runToolItem.setEnabled(false);
		}
		// The box message is first set to a keyword text, then replaced by the collected summary
		// below, so only the summary is shown.
		MessageBox box=new MessageBox(CreateContents.shell,SWT.ICON_QUESTION | SWT.YES);
		box.setText(I18N.getMessageByKeyword("boxtitle"));
		box.setMessage(I18N.getMessageByKeyword("messagetop"));
		CommonUtil.timer.cancel();  
		CreateContents.downloadsubmitButton.setEnabled(true);
		CreateContents.uploadsubmitButton.setEnabled(true);
		CreateContents.clickOkButton.setEnabled(true);
		String temp="";					      
		if(!CommonUtil.overtimeFailTempBuffer.equals("")){
			temp +=I18N.getMessageByKeyword("device")+ " "+ CommonUtil.overtimeFailTempBuffer +" "+I18N.getMessageByKeyword("boxovertime");
		}
		if(!CommonUtil.successTempBuffer.equals("")){
			temp +=I18N.getMessageByKeyword("device")+ " "+ CommonUtil.successTempBuffer +" "+I18N.getMessageByKeyword("boxsuccess"); 
		}
		if(!CommonUtil.connectFailTempBuffer.equals("")){
			temp +=I18N.getMessageByKeyword("device")+ " "+ CommonUtil.connectFailTempBuffer +" "+I18N.getMessageByKeyword("boxconnectFail"); 
		}
		if(!CommonUtil.failTempBuffer.equals("")){
			temp +=I18N.getMessageByKeyword("device")+ " "+ CommonUtil.failTempBuffer +" "+I18N.getMessageByKeyword("boxfail"); 
		}
		CommonUtil.setEnabledForDUCButton();
		// DoController.mainTab picks which status label and progress bar are reset; any value
		// other than clickSyn resets the updown pair.
		if(DoController.mainTab.equals("clickSyn")){
			CreateContents.clickStatus.setText("");
			CreateContents.clickProgressBar.setSelection(0);
		}else{
			CreateContents.updownStatus.setText("");
			CreateContents.updownProgressBar.setSelection(0);
		}
		box.setMessage(temp);
		// With CommonUtil.isdocess set, the box opens only when the summary contains "time out";
		// otherwise it always opens.
		if(CommonUtil.isdocess){
			if(temp.contains("time out")){
				box.open();
			}
		}else{
			box.open();
		}
		// When a wait shell exists, it is disposed if still open, and in both cases the start,
		// firmware and transfer buttons and the main shell are re-enabled. With no wait shell,
		// none of this runs.
		if(CreateContents.waitShell!=null){
			if(!CreateContents.waitShell.isDisposed()){
				CreateContents.waitShell.dispose();  
				CreateContents.startButton.setEnabled(true);
				CreateContents.selectfirmwarebutton.setEnabled(true);
				CreateContents.downloadsubmitButton.setEnabled(true);
				CreateContents.uploadsubmitButton.setEnabled(true);
				CreateContents.clickOkButton.setEnabled(true);
				CreateContents.shell.setEnabled(true);
			}else{
				CreateContents.startButton.setEnabled(true);
				CreateContents.selectfirmwarebutton.setEnabled(true);
				CreateContents.downloadsubmitButton.setEnabled(true);
				CreateContents.uploadsubmitButton.setEnabled(true);
				CreateContents.clickOkButton.setEnabled(true);
				CreateContents.shell.setEnabled(true);
			}
		}
	}
	/**
	 * Ends a debug session: disables continue, step and stop, lets the editor be edited again,
	 * cancels the timer and empties the script buffer so old results are not shown again. Editor
	 * menu state is recomputed only on tab 3.
	 */
	private void debugstop() {
		CommonUtil.isExecuting = false;
		CreateContents.continueMenuItem.setEnabled(false);
		CreateContents.stepByMenuItem.setEnabled(false);
		CreateContents.stopMenuItem.setEnabled(false);
		CreateContents.continueToolItem.setEnabled(false);
		CreateContents.stopToolItem.setEnabled(false);
		CreateContents.stepByToolItem.setEnabled(false);
		CommonUtil.setGetDebugResultStatus(true);
		CreateContents.downloadsubmitButton.setEnabled(true);
		CreateContents.uploadsubmitButton.setEnabled(true);
		CreateContents.clickOkButton.setEnabled(true);
		CreateContents.inputText.setEditable(true);
		CommonUtil.timer.cancel();
		if(scriptResultBuffer!=null){
			scriptResultBuffer.removeAll();
		}
		CreateContents.statusText.setText(I18N.getMessageByKeyword("debugend"));
		if(CreateContents.tabFolder.getSelectionIndex()==3){
			inputisnull();
			CommonUtil.getCurrentMenuToolsEnabledStatus();
		}
	}

	/**
	 * Ends an editor run: restores editing and the transfer buttons, resets the editor progress
	 * bar and status text, and empties the script buffer.
	 */
	public static void editorrunstop() {
		CommonUtil.isExecuting = false;
		CreateContents.inputText.setEditable(true);
		CreateContents.stopMenuItem.setEnabled(false);
		CreateContents.stopToolItem.setEnabled(false);
		CreateContents.stopButton.setEnabled(false);
		CreateContents.downloadsubmitButton.setEnabled(true);
		CreateContents.uploadsubmitButton.setEnabled(true);
		CreateContents.clickOkButton.setEnabled(true);
		CreateContents.progressBar.setSelection(0);
		CreateContents.statusText.setText(I18N.getMessageByKeyword("editorrunend"));
		if(scriptResultBuffer!=null){
			scriptResultBuffer.removeAll();
		}
		if(CreateContents.tabFolder.getSelectionIndex()==3){
			inputisnull();
			CommonUtil.getCurrentMenuToolsEnabledStatus();
		}
	}
	/**
	 * Ends a device-tab run. It also re-enables apply, delete and path selection and resets the
	 * device progress bar and status.
	 */
	public static void devicerunstop() {
		CommonUtil.isExecuting = false;
		CreateContents.stopMenuItem.setEnabled(false);
		CreateContents.stopToolItem.setEnabled(false);
		CreateContents.stopButton.setEnabled(false);
		CreateContents.downloadsubmitButton.setEnabled(true);
		CreateContents.uploadsubmitButton.setEnabled(true);
		CreateContents.clickOkButton.setEnabled(true);
		CreateContents.applyButton.setEnabled(true);	
		CreateContents.deleteButton.setEnabled(true);	
		CreateContents.selectPathButton.setEnabled(true);	
		CreateContents.deviceProgressBar.setSelection(0);
		CreateContents.deviceStatus.setText(I18N.getMessageByKeyword("editorrunend"));
		if(scriptResultBuffer!=null){
			scriptResultBuffer.removeAll();
		}
		if(CreateContents.tabFolder.getSelectionIndex()==3){
			inputisnull();
			CommonUtil.getCurrentMenuToolsEnabledStatus();
		}
	}
}
