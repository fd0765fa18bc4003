/*
 * Starts a separate JVM that runs a command-line jar, and connects the child's stdin to a
 * CLICommandSender and its stdout to a CLIResultReceiver. As a Runnable it takes one CommandBlock
 * at a time from the injected TaskBuffer and opens a result slot for it in the ResultBuffer. It
 * writes the "runonestart" message into the matching UI table row, points the receiver at the
 * block, passes the block to a Sender, then polls until the receiver clears its pause flag.
 * setTaskBuffer and setResultBuffer must be called before the thread runs, because doprocess uses
 * both; freeResource kills the child and marks the sender and receiver as no longer live.
 */
package com.quadefen.configcenter.raidConnecter.agentmanager.resource;

import com.quadefen.configcenter.controler.resultbuffer.ResultBuffer;
import com.quadefen.configcenter.informationData.script.CommandBlock;
import com.quadefen.configcenter.raidConnecter.agentmanager.receiver.CLIResultReceiver;
import com.quadefen.configcenter.raidConnecter.agentmanager.sender.CLICommandSender;
import com.quadefen.configcenter.raidConnecter.agentmanager.sender.Sender;
import com.quadefen.configcenter.raidConnecter.task.TaskBuffer;
import com.quadefen.configcenter.uc.DoController;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class CLIConnecter implements Runnable {

	/**
	 * Stays null when exec throws, and run() then returns at once without taking any task.
	 */
	private Process process = null;
	private BufferedWriter out = null;
	private BufferedReader in = null;

	private CLIResultReceiver resultReceiver; // 结果接收者
	private CLICommandSender commandSender; // 命令发送者
	private TaskBuffer taskBuffer;// 代理内部缓存
	private ResultBuffer resultBuffer;// 结果返回缓存
	private String name;// agent名
	/**
	 * Read by the worker thread and by the UI runnable queued in doprocess; that runnable reads
	 * the field when it executes, not when it is queued.
	 */
	private volatile CommandBlock commandBlock;// 命令块
	private Display display;
	private StyledText text;
	/**
	 * Guards only the replacement and reading of commandSender.
	 */
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private Lock r = lock.readLock();
	private Lock w = lock.writeLock();

	public CLIConnecter(Display display, StyledText text) {
		this.display = display;
		this.text = text;
		// When the "raidcmd" property is unset, a cliType of "es" selects raidcmd21.jar and any
		// other value selects raidcmd_ESVA10.jar.
		String raidcmdname = CommonUtil.getPropertyValue("raidcmd");
		if (raidcmdname == null) {
			if(CommonUtil.cliType.equals("es"))
				raidcmdname = "raidcmd21.jar";
			else
				raidcmdname = "raidcmd_ESVA10.jar";
		}
		// All three branches build the same command: the java binary under the running JRE's
		// java.home with "-jar" and the jar name, which the child resolves against its working
		// directory.
		boolean windows = CommonUtil.isWindowsPlatform(); 
		String os = System.getProperty("os.name");
		try {
			String rPath = System.getProperty("java.home");
			if (windows) {
				String[] raidcmd = { rPath + "/bin/java", "-jar", raidcmdname };
				process = Runtime.getRuntime().exec(raidcmd);
			} else if (os.startsWith("SunOS") || os.startsWith("Mac")) {
				String[] raidcmd = { rPath + "/bin/java", "-jar", raidcmdname };
				process = Runtime.getRuntime().exec(raidcmd);
			} else {

				String[] arg = { rPath + "/bin/java", "-jar",
						raidcmdname };
				process = Runtime.getRuntime().exec(arg);
			}
			// out must exist before newCommandSender, because the sender keeps the writer it is
			// given.
			out = new BufferedWriter(new OutputStreamWriter(
					process.getOutputStream()));
			newCommandSender();
			in = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			// Only created here; its thread is started by doprocess the first time the receiver is
			// not live.
			resultReceiver = new CLIResultReceiver(in);
			resultReceiver.setPause(false);
			try {
				// Blocks the caller for a fixed 3 seconds before the constructor returns.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Repeats the constructor's startup and replaces process, out, commandSender, in and
	 * resultReceiver; it does not destroy an earlier process, which only freeResource does.
	 */
	public void newAgent(){
		String raidcmdname = CommonUtil.getPropertyValue("raidcmd");
		if (raidcmdname == null) {
			if(CommonUtil.cliType.equals("es")){
				raidcmdname = "raidcmd21.jar";
			}else{
			    raidcmdname = "raidcmd_ESVA10.jar";
			}
		}
		boolean windows = CommonUtil.isWindowsPlatform(); 
		String os = System.getProperty("os.name");
		try {
			String rPath = System.getProperty("java.home");
			if (windows) {
				String[] raidcmd = { rPath + "/bin/java", "-jar", raidcmdname };
				process = Runtime.getRuntime().exec(raidcmd);
			} else if (os.startsWith("SunOS") || os.startsWith("Mac")) {
				String[] raidcmd = { rPath + "/bin/java", "-jar", raidcmdname };
				process = Runtime.getRuntime().exec(raidcmd);
			} else {

				String[] arg = { rPath + "/bin/java", "-jar",
						raidcmdname };
				process = Runtime.getRuntime().exec(arg);
			}
			out = new BufferedWriter(new OutputStreamWriter(
					process.getOutputStream()));
			newCommandSender();
			in = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			resultReceiver = new CLIResultReceiver(in);
			resultReceiver.setPause(false);
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 回收资源
	 */
	public void freeResource() {
			try {
				if (process != null)
					process.destroy();

				// After setLive(false), sendCommand ignores new commands and Sender's normal-mode
				// loop stops.
				if (commandSender != null) {
					commandSender.removeAll();
					commandSender.setLive(false);
				}
				if (resultReceiver != null) {
					resultReceiver.setAgentname(null);
					resultReceiver.setLive(false);
				}
				
			} finally {
				// Runs even if one of the calls above throws.
				System.gc();
				
			}
	}

	/**
	 * Releases the one-second wait loop at the end of doprocess.
	 */
	public void cancelPause() {
		if (resultReceiver != null)
			resultReceiver.setPause(false);
	}

	/**
	 * 执行方法
	 */
	public void run() {
		// an agent whose tool did not start takes no task
		while (CommonUtil.isAgentFlag() && process != null) {
			// Each call handles at most one block; the loop ends once CommonUtil's agent flag
			// turns false.
			doprocess();
		}
	}

	/**
	 * 执行
	 */
	private void doprocess() {
		// 从缓存中获取代理的任务
		commandBlock = taskBuffer.getTask();
		if (commandBlock != null) {
			// 设置agentname,一组deviceIdentifier;serialNumber
			resultReceiver.setPause(true);
			resultReceiver.setTaskBuffer(taskBuffer);
			// Example: identifier "DEV1" and serial " 42 " give "DEV1;42"; only the serial is
			// trimmed.
			String agentname = commandBlock.getDeviceIdentifier() + ";"
					+ commandBlock.getSerialNumber().toString().trim();
			this.name = agentname;

			// 设置serialnumber
			Vector<String> serialNumber = new Vector<String>();
			serialNumber.add(agentname);
			// The slot is keyed by script id "1" and holds a single entry, the agent name.
			resultBuffer.createResultBuffer("1", serialNumber, this.name);
			// Debug runs skip the result-table update.
			if (!taskBuffer.getType().equals("debug"))
				DoController.getDisplay().asyncExec(new Runnable() {
					public void run() {
						// The table is taken from the first tab; column 1 holds the device
						// identifier, column 2 the serial and column 3 the status, and every
						// matching row is updated.
						if (DoController.getMainTab().equals("editor")) {
							try {
								TabItem[] tabItem = DoController.getTabFoler().getItems();
								Table reslutTable = (Table) tabItem[0].getControl();

								TableItem[] tableItems = reslutTable.getItems();
								for (int i = 0; i < tableItems.length; i++) {
									TableItem tableItem = tableItems[i];
									String deviceIdentifier = tableItem.getText(1).trim();
									String itemserialNumber = tableItem.getText(2).trim();
									if (deviceIdentifier.equals(commandBlock.getDeviceIdentifier().trim()) && itemserialNumber.equals(commandBlock.getSerialNumber().toString().trim())) {
										tableItem.setText(3,
												I18N.getMessageByKeyword("runonestart"));
									}
								}
							} catch (Exception e) {
								// In the editor view, any exception, such as a missing tab or a
								// control that is not a Table, drops the update silently.
								return;
							}
						} else if (DoController.getMainTab().equals("device")) {
							TabItem[] tabItem = DoController.getTabFoler().getItems();
							Table reslutTable = (Table) tabItem[0].getControl();

							TableItem[] tableItems = reslutTable.getItems();
							for (int i = 0; i < tableItems.length; i++) {
								TableItem tableItem = tableItems[i];
								String deviceIdentifier = tableItem.getText(1).trim();
								String itemserialNumber = tableItem.getText(2).trim();
								if (deviceIdentifier.equals(commandBlock.getDeviceIdentifier().trim()) && itemserialNumber.equals(commandBlock.getSerialNumber()
										.toString().trim())) {

									tableItem.setText(3,
											I18N.getMessageByKeyword("runonestart"));
								}
							}
						}
					}
				});
			// The receiver gets this block's context before the Sender writes any command, so
			// output that arrives is recorded under this block.
			resultReceiver.setScriptIdentifier("1");
			resultReceiver.setResultBuffer(resultBuffer);
			resultReceiver.setBlockIdentifier(commandBlock.getDeviceIdentifier());
			resultReceiver.setSerialNumber(commandBlock.getSerialNumber());
			resultReceiver.setLinenumber(commandBlock.getLinenumber());
			resultReceiver.setAgentname(name);
			resultReceiver.setCLIConnecter(this);
			// Only the first block starts the reader thread; later blocks reuse the running thread
			// and just change its settings.
			if (!resultReceiver.isLive()) {

				resultReceiver.setLive(true);
				new Thread(resultReceiver, "BufferedReader").start();
			}
			Sender sender = new Sender();
			// Runs on this thread; in debug mode it may stop at a breakpoint and leave the rest of
			// the block in CommonUtil's debug list.
			sender.doTask(commandBlock, commandSender, taskBuffer.getType(), display, text);
			// 等待接收者处理完结果
			while (resultReceiver.isPause()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} else {
			// No task was available; the run loop asks again straight away.
			System.gc();
		}
	}

	/**
	 * 注入结果缓存
	 */
	public void setResultBuffer(ResultBuffer resultBuffer) {
		this.resultBuffer = resultBuffer;
	}

	public synchronized String getName() {
		return name;
	}

	public synchronized void setName(String name) {
		this.name = name;
	}

	/**
	 * 注入任务缓存
	 */
	public void setTaskBuffer(TaskBuffer taskBuffer) {
		this.taskBuffer = taskBuffer;
	}

	private void newCommandSender() {
		w.lock();
		try {
			// Wraps the current out, so it must be called after out is reassigned.
			commandSender = new CLICommandSender(out);
		} finally {
			w.unlock();
		}
	}

	public CLICommandSender getCommandSender() {
		r.lock();
		try {
			return commandSender;
		} finally {
			r.unlock();
		}
	}
	
	public CLIResultReceiver getResultReceiver() {
		return resultReceiver;
	}
}
