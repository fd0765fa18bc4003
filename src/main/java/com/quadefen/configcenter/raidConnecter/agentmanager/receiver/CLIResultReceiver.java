/*
 * Reads the text output of a command-line session line by line on its own thread and groups the
 * lines between "Return" markers into one result per sent command. Each result goes into the
 * result buffer, keyed by script, block, serial number and script line number. The setters must
 * supply this context and setLive(true) must be called before run, or run exits at once. A
 * "Password:" line, a "Password incorrect" line or a "(y or n):" prompt abandons the block: the
 * connecter is freed, the block leaves the task buffer and the shared completion counter advances.
 * Unless the task type is "debug", the SWT UI thread then updates the result table, progress bar
 * and end-of-run state.
 */
package com.quadefen.configcenter.raidConnecter.agentmanager.receiver;

import com.quadefen.configcenter.controler.resultbuffer.BufferNotFindException;
import com.quadefen.configcenter.controler.resultbuffer.ResultBuffer;
import com.quadefen.configcenter.controler.resultdisplayer.TabFolderResultDisplayManager;
import com.quadefen.configcenter.raidConnecter.agentmanager.resource.CLIConnecter;
import com.quadefen.configcenter.raidConnecter.task.TaskBuffer;
import com.quadefen.configcenter.uc.DoController;
import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class CLIResultReceiver implements Runnable {
	/**
	 * Source of the session output; readLine blocks until a line arrives, the stream ends or an
	 * IOException is thrown.
	 */
	private volatile BufferedReader resultReceiver;
	private volatile ResultBuffer resultBuffer;
	private volatile String scriptIdentifier;
	private volatile String blockIdentifier;
	private volatile Integer serialNumber;
	private volatile Long time;
	private volatile String returnCode = null;
	/**
	 * Script line number for each expected result, indexed by current; its size is how many
	 * "Return" markers end the block.
	 */
	private volatile List<Integer> linenumber;
	/**
	 * Index of the command whose output is being collected; it is reset to 0 after the block's
	 * last result.
	 */
	private int current;
	/**
	 * While null, the read loop stops; it is set to null again once the block's last result is
	 * stored.
	 */
	private volatile String agentname;
	private volatile CLIConnecter cLIConnecter;
	/**
	 * Starts false, so run returns immediately unless setLive(true) comes first.
	 */
	private volatile boolean live = false;
	/**
	 * Starts true and is set false when every expected result of a block has been handled.
	 */
	private volatile boolean pause = true;
	private volatile TaskBuffer taskBuffer;

	/**
	 * Completion percentage, e.g. completenum 3 with runsum 4 gives 100*3/4 = 75.
	 */
	private int progresslen;

	/**
	 * Guards agentname, cLIConnecter, live and pause; the other fields rely only on volatile.
	 */
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private Lock r = lock.readLock();
	private Lock w = lock.writeLock();

	public CLIResultReceiver(BufferedReader bufferedReader) {
		resultReceiver = bufferedReader;
		current = 0;
	}

	/**
	 * Calls agentrs while live; agentrs returns after a block ends or is abandoned, and clears
	 * live at end of stream or on an IOException, which ends this loop.
	 */
	@Override
	public void run() {
		while (this.isLive()) {
			agentrs();
		}

	}

	/**
	 * Reads until the block finishes, a prompt forces it to be abandoned, the stream ends,
	 * agentname becomes null or a stop is requested.
	 */
	private void agentrs() {
		try {
			String rs;
			// Output of the current command, each line followed by "\r\n".
			String line = "";

			// readLine runs before the other checks, so a line is consumed even when agentname is
			// null or a stop is requested, and that line is not processed.
			while ((rs = resultReceiver.readLine()) != null && agentname != null && isLive()&&!CommonUtil.isHasStop()) {

				// a line starting with "Return" ends the output of one command
				if (!rs.startsWith("Return")) {

					// Puts the command at index current back after the echoed prompt, e.g.
					// "RAIDCmd:> x" with command "show" becomes "RAIDCmd:>showx"; with too few
					// sent commands the line stays as read.
					if (rs.startsWith("RAIDCmd:>")) {
						Vector<String> sendList = getCLIConnecter().getCommandSender().getSendcommands();
						if (sendList.size() > current) {
							String send = sendList.get(current);
							rs = rs.replace("RAIDCmd:> ", "RAIDCmd:>" + send);
						}
					}
					// A password prompt abandons the block, except when the output collected so
					// far mentions IQN.
					if (rs.contains("Password:") && !line.contains("IQN")) {

						// Frees the connecter and removes the block before counting it complete,
						// so the counter covers blocks that are finished or abandoned.
						cLIConnecter.freeResource();
						taskBuffer.removeCommandBlock(blockIdentifier, serialNumber);
						DoController.completenum++;
						// Avoids division by zero when no run total is set.
						if (CommonUtil.runsum == 0) {
							progresslen = 0;
						} else {
							progresslen = (100 * DoController.completenum) / CommonUtil.runsum;
						}
						// Debug tasks skip every UI update and completion check, but the connecter
						// is still reset below.
						if (!taskBuffer.getType().equals("debug")) {
							// The runnable runs later on the UI thread and reads blockIdentifier,
							// serialNumber and progresslen when it runs, not when it is queued.
							DoController.getDisplay().asyncExec(new Runnable() {

								@Override
								public void run() {
									if (DoController.getMainTab().equals("editor")) {
										try {
											// The first tab's table is searched for rows whose
											// column 1 matches the block and column 2 the serial
											// number, and column 3 gets the status text.
											TabItem[] tabItem = DoController.getTabFoler().getItems();
											Table reslutTable = (Table) tabItem[0].getControl();
											TableItem[] tableItems = reslutTable.getItems();

											for (int i = 0; i < tableItems.length; i++) {
												TableItem tableItem = tableItems[i];
												String deviceIdentifier = tableItem.getText(1).trim();
												String itemserialNumber = tableItem.getText(2).trim();
												if (deviceIdentifier.equals(blockIdentifier.trim())
														&& itemserialNumber.equals(serialNumber.toString().trim())) {
													tableItem.setText(3, I18N.getMessageByKeyword("havepass"));
												}

											}
										} catch (Exception e) {
											// Any failure while looking up the table returns
											// before the progress bar and the completion check.
											return;
										}
										CreateContents.progressBar.setSelection(progresslen);
										CreateContents.stopButton.setEnabled(false);

									} else if (DoController.getMainTab().equals("device")) {

										TabItem[] tabItem = DoController.getTabFoler().getItems();
										Table reslutTable = (Table) tabItem[0].getControl();
										TableItem[] tableItems = reslutTable.getItems();
										for (int i = 0; i < tableItems.length; i++) {
											TableItem tableItem = tableItems[i];
											String deviceIdentifier = tableItem.getText(1).trim();
											String itemserialNumber = tableItem.getText(2).trim();
											if (deviceIdentifier.equals(blockIdentifier.trim())
													&& itemserialNumber.equals(serialNumber.toString().trim())) {
												tableItem.setText(3, I18N.getMessageByKeyword("havepass"));
											}
										}
										CreateContents.deviceProgressBar.setSelection(progresslen);
										CreateContents.deviceStopButton.setEnabled(false);
									} else {

										MessageBox box = new MessageBox(CreateContents.shell, SWT.ICON_QUESTION | SWT.YES);
										box.setText(I18N.getMessageByKeyword("boxtitle"));
										String temp = I18N.getMessageByKeyword("deviceTab") + ":" + blockIdentifier
												+ "\r\n" + I18N.getMessageByKeyword("havepass");
										box.setMessage(temp);
										box.open();
									}
									// Only the last outstanding block, when the counter reaches
									// runsum, ends the run; every path here cancels the shared
									// timer.
									if (DoController.completenum == CommonUtil.runsum) {
										if (DoController.mainTab != null &&!DoController.mainTab.equals("device")) {

											// Download ends by re-enabling the main shell,
											// disposing the wait shell and clearing isdocess.
											if ( DoController.mainTab.equals("download")) {
												CreateContents.shell.setEnabled(true);
												if (!CreateContents.waitShell.isDisposed()) {
													CreateContents.waitShell.dispose();
												}
												CommonUtil.isdocess = false;

												TabFolderResultDisplayManager.editorrunstop();
												CommonUtil.timer.cancel();
											} else if(DoController.mainTab != null &&!DoController.mainTab.equals("editor")){
												CommonUtil.connectFailTempBuffer = CommonUtil.connectFailTempBuffer
														+ blockIdentifier + ",";
												TabFolderResultDisplayManager.noteditorshow();
												CommonUtil.timer.cancel();
											}else{
												TabFolderResultDisplayManager.editorrunstop();
												CommonUtil.timer.cancel();
											}

										} else {
											TabFolderResultDisplayManager.devicerunstop();
											CommonUtil.timer.cancel();
										}

									}

								}
							});

						}

						// Resets the connecter and clears its name, then returns without reading
						// the rest of this block's output.
						cLIConnecter.newAgent();
						cLIConnecter.setName(null);
						return;
					}
					else if (rs.contains("Password incorrect")) {

						cLIConnecter.freeResource();
						taskBuffer.removeCommandBlock(blockIdentifier, serialNumber);
						DoController.completenum++;
						if (CommonUtil.runsum == 0) {
							progresslen = 0;
						} else {
							progresslen = (100 * DoController.completenum) / CommonUtil.runsum;
						}
						if (!taskBuffer.getType().equals("debug")) {
							DoController.getDisplay().asyncExec(new Runnable() {

								@Override
								public void run() {
									if (DoController.getMainTab().equals("editor")) {
										try {
											TabItem[] tabItem = DoController.getTabFoler().getItems();
											Table reslutTable = (Table) tabItem[0].getControl();

											TableItem[] tableItems = reslutTable.getItems();

											for (int i = 0; i < tableItems.length; i++) {
												TableItem tableItem = tableItems[i];
												String deviceIdentifier = tableItem.getText(1).trim();
												String itemserialNumber = tableItem.getText(2).trim();
												if (deviceIdentifier.equals(blockIdentifier.trim())
														&& itemserialNumber.equals(serialNumber.toString().trim())) {
													tableItem.setText(3, I18N.getMessageByKeyword("passerror"));
												}

											}
										} catch (Exception e) {
											return;
										}
										CreateContents.progressBar.setSelection(progresslen);
										CreateContents.stopButton.setEnabled(false);

									} else if (DoController.getMainTab().equals("device")) {

										TabItem[] tabItem = DoController.getTabFoler().getItems();
										Table reslutTable = (Table) tabItem[0].getControl();
										TableItem[] tableItems = reslutTable.getItems();
										for (int i = 0; i < tableItems.length; i++) {
											TableItem tableItem = tableItems[i];
											String deviceIdentifier = tableItem.getText(1).trim();
											String itemserialNumber = tableItem.getText(2).trim();
											if (deviceIdentifier.equals(blockIdentifier.trim())
													&& itemserialNumber.equals(serialNumber.toString().trim())) {
												tableItem.setText(3, I18N.getMessageByKeyword("passerror"));
											}
										}
										CreateContents.deviceProgressBar.setSelection(progresslen);
										CreateContents.deviceStopButton.setEnabled(false);
									} else {
										if (CreateContents.waitShell != null) {
											if (!CreateContents.waitShell.isDisposed()) {
												CreateContents.waitShell.dispose();
											}
										}
										CreateContents.shell.setEnabled(true);
										MessageBox box = new MessageBox(CreateContents.shell, SWT.ICON_QUESTION | SWT.YES);
										box.setText(I18N.getMessageByKeyword("boxtitle"));
										String temp = I18N.getMessageByKeyword("deviceTab") + ":" + blockIdentifier
												+ "\r\n" + I18N.getMessageByKeyword("passerror");
										box.setMessage(temp);
										box.open();
									}
									if (DoController.completenum == CommonUtil.runsum) {
										if (DoController.mainTab != null &&!DoController.mainTab.equals("device")) {

											if (DoController.mainTab != null && DoController.mainTab.equals("download")) {
												CreateContents.shell.setEnabled(true);
												if (CreateContents.waitShell != null) {
													if (!CreateContents.waitShell.isDisposed()) {
														CreateContents.waitShell.dispose();
													}
												}
												CommonUtil.isdocess = false;

												TabFolderResultDisplayManager.editorrunstop();
												CommonUtil.timer.cancel();
											} else if(DoController.mainTab != null &&!DoController.mainTab.equals("editor")){
												CommonUtil.connectFailTempBuffer = CommonUtil.connectFailTempBuffer
														+ blockIdentifier + ",";
												TabFolderResultDisplayManager.noteditorshow();
												CommonUtil.timer.cancel();
											}else{
												TabFolderResultDisplayManager.editorrunstop();
												CommonUtil.timer.cancel();
											}

										} else {
											TabFolderResultDisplayManager.devicerunstop();
											CommonUtil.timer.cancel();
										}

									}

								}
							});

						}

						cLIConnecter.newAgent();
						cLIConnecter.setName(null);
						return;
					}
					else if (rs.contains("(y or n):")) {

						cLIConnecter.freeResource();
						taskBuffer.removeCommandBlock(blockIdentifier, serialNumber);
						DoController.completenum++;
						if (CommonUtil.runsum == 0) {
							progresslen = 0;
						} else {
							progresslen = (100 * DoController.completenum) / CommonUtil.runsum;
						}
						if (!taskBuffer.getType().equals("debug")) {
							DoController.getDisplay().asyncExec(new Runnable() {

								@Override
								public void run() {
									if (DoController.getMainTab().equals("editor")) {
										try {
											TabItem[] tabItem = DoController.getTabFoler().getItems();
											Table reslutTable = (Table) tabItem[0].getControl();
											TableItem[] tableItems = reslutTable.getItems();

											for (int i = 0; i < tableItems.length; i++) {
												TableItem tableItem = tableItems[i];
												String deviceIdentifier = tableItem.getText(1).trim();
												String itemserialNumber = tableItem.getText(2).trim();
												if (deviceIdentifier.equals(blockIdentifier.trim())
														&& itemserialNumber.equals(serialNumber.toString().trim())) {

													tableItem.setText(3, I18N.getMessageByKeyword("overtime_line1")
															+ " " + linenumber.get(current) + " "
															+ I18N.getMessageByKeyword("noparameter"));
												}

											}
										} catch (Exception e) {
											return;
										}

										CreateContents.progressBar.setSelection(progresslen);
										CreateContents.stopButton.setEnabled(false);

									} else if (DoController.getMainTab().equals("device")) {

										TabItem[] tabItem = DoController.getTabFoler().getItems();
										Table reslutTable = (Table) tabItem[0].getControl();
										TableItem[] tableItems = reslutTable.getItems();
										for (int i = 0; i < tableItems.length; i++) {
											TableItem tableItem = tableItems[i];
											String deviceIdentifier = tableItem.getText(1).trim();
											String itemserialNumber = tableItem.getText(2).trim();
											if (deviceIdentifier.equals(blockIdentifier.trim())
													&& itemserialNumber.equals(serialNumber.toString().trim())) {

												tableItem.setText(3, I18N.getMessageByKeyword("overtime_line1") + " "
														+ linenumber.get(current) + " "
														+ I18N.getMessageByKeyword("noparameter"));
											}

										}

										CreateContents.deviceProgressBar.setSelection(progresslen);
										CreateContents.deviceStopButton.setEnabled(false);
									}

									if (DoController.completenum == CommonUtil.runsum) {
										if (DoController.mainTab != null &&!DoController.mainTab.equals("device")) {

											if (DoController.mainTab != null && DoController.mainTab.equals("download")) {
												CreateContents.shell.setEnabled(true);
												if (CreateContents.waitShell != null) {

													// In this branch the wait shell is only hidden, not
													// disposed.
													CreateContents.waitShell.setVisible(false);
												}
												CommonUtil.isdocess = false;

												TabFolderResultDisplayManager.editorrunstop();
												CommonUtil.timer.cancel();
											} else if(DoController.mainTab != null &&!DoController.mainTab.equals("editor")){
												CommonUtil.connectFailTempBuffer = CommonUtil.connectFailTempBuffer
														+ blockIdentifier + ",";
												TabFolderResultDisplayManager.noteditorshow();
												CommonUtil.timer.cancel();
											}else{
												TabFolderResultDisplayManager.editorrunstop();
												CommonUtil.timer.cancel();
											}

										} else {
											TabFolderResultDisplayManager.devicerunstop();
											CommonUtil.timer.cancel();
										}

									}

								}
							});

						}

						cLIConnecter.newAgent();
						cLIConnecter.setName(null);
						return;
					}

					else {
						// A "Failed" line clears the shared success flag; nothing here sets it
						// back to true.
						if (rs.contains("Failed")) {
							CommonUtil.issuccessful = false;

						}
						line = line + rs + "\r\n";
					}
				} else {
					if (line.contains("Failed")) {
						CommonUtil.issuccessful = false;

					}
					// nanoTime stamps the result with a relative time, not a wall-clock time.
					time = System.nanoTime();
					// A marker beyond the last expected result is not stored; it closes the block
					// instead.
					if (current >= linenumber.size()) {
						getCLIConnecter().getCommandSender().removeAll();
						current = 0;
						agentname = null;
						setPause(false);
						return;
					} else {

						try {
							// Output that ends after agentname was cleared is dropped, though
							// current still advances.
							if (agentname != null) {
								resultBuffer.addResult(scriptIdentifier, blockIdentifier, serialNumber,
										linenumber.get(current), line, time, returnCode, agentname);
							}
							// If addResult throws BufferNotFindException, current and line are
							// left unchanged, so the next command's output is added to the same
							// text.
							current = current + 1;
							line = "";
							// After the last result, the sent commands are cleared and current and
							// agentname are reset, and pause=false signals that the block is done.
							if (current >= linenumber.size()) {
								getCLIConnecter().getCommandSender().removeAll();
								current = 0;
								agentname = null;
								setPause(false);
								return;
							}
						} catch (BufferNotFindException not) {
							continue;
						}
					}
				}

			}
			// end of the tool's output: nothing more will come
			if (rs == null)
				setLive(false);
			return;
		} catch (IOException ie) {
			setLive(false);
			return;
		}
	}

	/**
	 * Like the other plain setters below, it is read by the reader thread, so it should be set
	 * before agentname becomes non-null.
	 */
	public void setResultBuffer(ResultBuffer resultBuffer) {
		this.resultBuffer = resultBuffer;
	}

	public void setScriptIdentifier(String scriptIdentifier) {
		this.scriptIdentifier = scriptIdentifier;
	}

	public void setBlockIdentifier(String blockIdentifier) {
		this.blockIdentifier = blockIdentifier;
	}

	public void setSerialNumber(Integer serialNumber) {
		this.serialNumber = serialNumber;

	}

	public void setLinenumber(List<Integer> linenumber) {
		this.linenumber = linenumber;
	}

	/**
	 * A non-null name lets the read loop accept output for a new block.
	 */
	public void setAgentname(String agentname) {
		w.lock();
		try {
			this.agentname = agentname;
		} finally {
			w.unlock();
		}

	}

	/**
	 * The connecter supplies the sent command list and is freed and reset when a prompt abandons
	 * the block.
	 */
	public void setCLIConnecter(CLIConnecter connecter) {
		w.lock();
		try {
			cLIConnecter = connecter;
		} finally {
			w.unlock();
		}
	}

	private CLIConnecter getCLIConnecter() {
		r.lock();
		try {
			return cLIConnecter;
		} finally {
			r.unlock();
		}

	}

	public String getAgentname() {
		r.lock();
		try {
			return agentname;
		} finally {
			r.unlock();
		}
	}

	public boolean isLive() {
		r.lock();
		try {
			return live;
		} finally {
			r.unlock();
		}
	}

	public void setLive(boolean live) {
		w.lock();
		try {
			this.live = live;
		} finally {
			w.unlock();
		}
	}

	public void setTaskBuffer(TaskBuffer taskBuffer) {
		this.taskBuffer = taskBuffer;

	}

	/**
	 * Stays false after a block completes until setPause(true) is called again.
	 */
	public boolean isPause() {
		r.lock();
		try {
			return pause;
		} finally {
			r.unlock();
		}
	}

	public void setPause(boolean pause) {
		w.lock();
		try {
			this.pause = pause;
		} finally {
			w.unlock();
		}
	}

}
