/*
 * Wires SWT selection listeners for the buttons that start download, upload and time-sync runs on
 * the devices chosen in CommonUtil, and for stop, detail, close and save actions on a result
 * table's rows. Each start listener clears the earlier result display through disposedRsShow,
 * checks that a device is selected, asks for confirmation, validates its input, disables the start
 * buttons, marks CommonUtil as executing, starts a SetStatusForUploadAndClick thread and hands the
 * work to DoController.doProcess. The row actions find the selected row through the index field,
 * so setIndex must run first, and build a "device;serial" key from columns 1 and 2 of that row.
 * That key names the detail tabs, the entries looked up in CommonUtil.temp and the periodic timers
 * kept in the static, lock-guarded timers map.
 */
package com.quadefen.configcenter.ui;

import com.quadefen.configcenter.controler.resultbuffer.BlockResult;
import com.quadefen.configcenter.controler.resultbuffer.ResultBuffer;
import com.quadefen.configcenter.controler.resultdisplayer.DetailBlockResult;
import com.quadefen.configcenter.controler.resultdisplayer.TabFolderResultDisplayManager;
import com.quadefen.configcenter.raidConnecter.agentmanager.receiver.CLIResultReceiver;
import com.quadefen.configcenter.raidConnecter.agentmanager.resource.CLIConnecter;
import com.quadefen.configcenter.raidConnecter.task.TaskBuffer;
import com.quadefen.configcenter.uc.DoController;
import com.quadefen.configcenter.uc.SaveBlockResult;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;
import com.swtdesigner.SWTResourceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * 侦听多个button的事件,包括download、upload、click、stop、detail、close、save事件
 * 
 */
public class AddDUCButtonListener { 
	/**
	 * Set through setDoController; every start listener calls doProcess on it, so it must be set
	 * before any start button is clicked.
	 */
	private DoController doController;
	/**
	 * Row of reslutTable that the stop and detail listeners act on; both do nothing while it is
	 * null, and -1 also means no row.
	 */
	private Integer index = null ;
	/**
	 * Shared by the stop, detail, close and save listeners; each registration and setReslutTable
	 * overwrites it, so the last table passed in is the one all of them use.
	 */
	private Table reslutTable =null;
	/**
	 * Handed to every doProcess call and searched by removeBlockResultBuffer when a running block
	 * is stopped.
	 */
	private ResultBuffer resultBuffer;
	/**
	 * Used by the stop listener to drop a block that is still waiting in the queue.
	 */
	private TaskBuffer taskBuffer;
	/**
	 * Reused by every listener; each dialog replaces the previous instance before it is opened.
	 */
	private MessageBox box;
	/**
	 * Last tab the detail listener matched or created.
	 */
	private TabItem newTabItem;
	private BlockResult blockResult ;
	/**
	 * Passed unchanged to every doProcess call; no code here assigns it.
	 */
	private String[] buffread;
	/**
	 * One java.util.Timer per "device;serial" key, static so all instances share it; read through
	 * getTimer and changed only through setTimers, cancelTimer and cancelAll.
	 */
	private static Map<String, Timer> timers = new HashMap<String, Timer>();
	/**
	 * Read-write lock guarding timers: lookups take the shared read lock r, while put,
	 * cancel-and-remove and clear take the exclusive write lock w.
	 */
	private static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private static Lock r = lock.readLock();
	private static Lock w = lock.writeLock();

	/**
	 * Resets the result display before a new run: disables the detail, save and close buttons of
	 * both result areas, drops every device result tab but the first and empties the device table.
	 */
	private void disposedRsShow() {
	
		CreateContents.closedetailButton.setEnabled(false);
		CreateContents.saveButton.setEnabled(false);
		CreateContents.detailButton.setEnabled(false);
		CreateContents.deviceCloseButton.setEnabled(false);
		CreateContents.deviceDetailButton.setEnabled(false);
		CreateContents.deviceSaveButton.setEnabled(false);

		// Tab 0 is kept as the base tab; disposing item 1 over and over shifts the next tab into
		// slot 1 until only one remains.
		while(CreateContents.deviceRs_tabFolder.getItemCount()>1){
		     CreateContents.deviceRs_tabFolder.getItem(1).dispose();
		}
		// The count is taken once and item 0 is disposed that many times, because each dispose
		// moves the rest up; with 3 rows, three disposals of item 0 empty the table.
		int ItemsN =CreateContents.deviceTable.getItemCount();
		if(ItemsN>0){
			for (int i = 0; i < ItemsN; i++) {	
				CreateContents.deviceTable.getItem(0).dispose();
			}	
		}

		// The editor result table and tabs are cleared only when an earlier run exists (run count
		// non-zero), nothing is executing and the forward state is not "debug"; the tab folder is
		// left alone when it is CreateContents.tabFolder itself.
		if(CommonUtil.getRunCount()!=0 && !CommonUtil.isExecuting){
			if(DoController.reslutTable != null && !DoController.reslutTable.isDisposed()
					&& !CommonUtil.forwardstate.equals("debug")){
	             int ItemsNumber = DoController.reslutTable.getItems().length;
	             if(ItemsNumber>0){
						for (int i = 0; i < ItemsNumber; i++) {	
							DoController.reslutTable.getItem(0).dispose();
						}	
					}
			}
             if(DoController.tabFoler != null && !CommonUtil.forwardstate.equals("debug")
            		 && DoController.tabFoler != CreateContents.tabFolder){
				while(DoController.tabFoler.getItemCount()>1){
	     	         DoController.tabFoler.getItem(1).dispose();
	             }
             }
		}
	}

	

	/**
	 * download事件监听,调用类：DoController
	 * 
	 * @param sourceViewer
	 * @param tabFoler
	 * @param display
	 * @param text
	 * @param shell
	 * @param downloadsubmit
	 */
	public void addDownloadButtonListener( final TextViewer sourceViewer,
			final TabFolder tabFoler, final Display display,
			final StyledText text, final Shell shell, final Button downloadsubmit) {
		// Download button handler: picks the files the download method needs and starts a
		// "download" run in "parallel" mode.
		downloadsubmit.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent event) {
				
				// clear the previous result display
				disposedRsShow();
				// Both names start empty, so for any method other than 2 the boot file name passed
				// on stays "".
				String fwname = "";
				String brname = "";
				// 首先判断下载方式;
				int DownLoadMethod = CommonUtil.getDownloadFlag();
				   
				// Built as the yes/no confirmation first; if no device is selected it is replaced
				// by an error box and the handler returns.
				box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
				box.setText(I18N.getMessageByKeyword("question"));
				String[] ipBuffer = CommonUtil.getRunDevice();
				if (ipBuffer == null || ipBuffer.length == 0) {
					box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
					box.setMessage(I18N
							.getMessageByKeyword("noSelectDevice"));
					box.setText(I18N.getMessageByKeyword("error"));				
					box.open();
					return;
				}
				// Flag 1 gets the downloadWarnInfo text; every other flag value gets
				// downloadWarnInfo2.
				if (CommonUtil.getDownloadFlag() == 1) {
					box.setMessage(I18N
							.getMessageByKeyword("downloadWarnInfo"));
				} 
				// 其他下载方式使用另一条提示信息;
				else {
					box.setMessage(I18N
							.getMessageByKeyword("downloadWarnInfo2"));
				}
				// NO, or closing the dialog, ends the handler with no state change.
				int choice = box.open();
				if (choice == SWT.YES) {
					// method = 2 download bootcode+fw;
					if (DownLoadMethod == 2) {
						// 获取下载文件的存放路径；
						fwname = openFile("fwName",shell);
						if(fwname != null && !isExistFileName(fwname)){							
							return;
						}						
						// The boot file is required for method 2: a cancelled or empty choice
						// shows updateRootFileInfo, and an unreadable path shows openFileErrorInfo
						// through isExistFileName.
						brname = openFile("brName",shell);
						if (brname == null || brname.equals("")) {
							box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
							box.setText(I18N.getMessageByKeyword("error"));
							box.setMessage(I18N
									.getMessageByKeyword("updateRootFileInfo"));
							box.open();
							return;
						}
						if(!isExistFileName(brname))
							return;
					} else if (DownLoadMethod == 1) {
						fwname = openFile("fwName",shell);
						if(fwname != null && !isExistFileName(fwname)){							
							return;
						}
					} else {//otherwise download config
						// Any method other than 1 or 2 picks a configuration file; openFile sets
						// no dialog title for the "config" type.
						fwname = openFile("config",shell);
						if(fwname != null && !isExistFileName(fwname)){							
							return;
						}
					}
					// Shared check for all methods: a cancelled dialog (null) or empty name shows
					// updateFirewareInfo and stops before any button is disabled.
					if( fwname == null || fwname.equals("")){
						box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
						box.setText(I18N.getMessageByKeyword("error"));
						box.setMessage(I18N
								.getMessageByKeyword("updateFirewareInfo"));
						box.open();
						return;
					}
					// Boot file name handed to doProcess; for methods other than 2 it stays "".
					String newbrname = "";
					if(brname!=null)
						newbrname = brname;
					// The start buttons and path selector are disabled before processing so
					// another run cannot be started from them; nothing in this listener turns them
					// back on.
					downloadsubmit.setEnabled(false);
					CreateContents.uploadsubmitButton.setEnabled(false);
					CreateContents.clickOkButton.setEnabled(false);

					CommonUtil.setRunEditorScript(false);
					// While executing is true, disposedRsShow skips clearing the editor result
					// table and tabs.
					CommonUtil.setExecuting(true);
					CreateContents.selectPathButton.setEnabled(false);
					CommonUtil.setHasStop(false);
					// The status thread is started before doProcess, with mode "download" and this
					// button's Display.
					Thread progressThread = new Thread(new SetStatusForUploadAndClick(
							"download", downloadsubmit.getDisplay()));
					progressThread.start();
					doController.doProcess(sourceViewer, tabFoler, fwname,
							newbrname, "download", "parallel", display, text,
							resultBuffer, buffread);
				}
			}
		});
	}
	
	/**
	 * Tests that a path can be read by opening and closing a FileReader; a missing file, a
	 * directory or an unreadable path raises an IOException, shows openFileErrorInfo on
	 * CreateContents.shell and returns false.
	 */
	private boolean isExistFileName(String fwname) {
		try{
			new FileReader(fwname).close();
			return true;
		}catch (IOException e){
			MessageBox messageBox = new MessageBox(CreateContents.shell,SWT.OK |SWT.ICON_ERROR);
			messageBox.setMessage(I18N.getMessageByKeyword("openFileErrorInfo"));
			messageBox.setText(I18N.getMessageByKeyword("error"));
			messageBox.open();
		}
		return false;
	}

	/**
	 * 选择文件时弹出的界面
	 * 
	 * @return 文件路径
	 */
	private String openFile(String filenameType,Shell shell) {
		// Returns the chosen path, or null when the dialog is cancelled.
		FileDialog fileDialog = new FileDialog(shell, SWT.OPEN);
		fileDialog.setFilterPath("C:\\");
		// Only the "fwName" and "brName" types set a title; any other type keeps the dialog's
		// default title.
		if(filenameType.equals("fwName"))
			fileDialog.setText(I18N.getMessageByKeyword("fwName"));
		else if(filenameType.equals("brName"))
			fileDialog.setText(I18N.getMessageByKeyword("brName"));
		// A single filter that matches every file name.
		fileDialog.setFilterExtensions(new String[] { "*.*" });
		fileDialog.setFilterNames(new String[] { "All Files(*.*)" });		
		return fileDialog.open();		
	}

	public void setDoController(DoController doController) {
		this.doController = doController;
	}

	/**
	 * upload事件监听,调用类：DoController
	 * 
	 * @param sourceViewer
	 * @param resultTab
	 * @param display
	 * @param text
	 * @param shell
	 * @param button_ok
	 * @param pathFile
	 */
	public void addUploadButtonListener(final TextViewer sourceViewer,
			final TabFolder resultTab, final Display display,
			final StyledText text, final Shell shell, final Button button_ok, final Text pathFile) {
		// Upload button handler: the upload flag decides whether a path is needed and then starts
		// an "upload" run in "parallel" mode.
		button_ok.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent event) {
				disposedRsShow();			
				// Flag 1 needs no path, 2 needs any non-empty path, and 3 needs a non-empty path
				// ending in ".xml" or ".XML"; any other value starts nothing but still reaches the
				// state changes after the switch.
				int upLoadMethod = CommonUtil.getUploadFlag();								
				box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
				box.setText(I18N.getMessageByKeyword("question"));
				String[] ipBuffer = CommonUtil.getRunDevice();
				if (ipBuffer == null || ipBuffer.length == 0) {
					box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
					box.setMessage(I18N
							.getMessageByKeyword("noSelectDevice"));
					box.setText(I18N.getMessageByKeyword("error"));				
					box.open();
					return;
				}
				// One confirmation text is used for every upload method.
				box.setMessage(I18N.getMessageByKeyword("updateNVRAMInfo"));
				
				int choice = box.open();
				if (choice == SWT.YES) {					
					String textStr = "";
					switch(upLoadMethod){
						case 1 :
							CreateContents.selectPathButton.setEnabled(false);					
							CommonUtil.setHasStop(false);
							
							// Method 1 passes null as the file argument, so doProcess gets no
							// path.
							doController.doProcess(sourceViewer, resultTab,
									null, null, "upload", "parallel", display, text,
									resultBuffer, buffread);
							break;							
						case 2 :
							// Trimmed first, so a path field holding only spaces counts as empty.
							textStr = pathFile.getText().trim();
							if(textStr == null || textStr.equals("")){
								box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
					    		box.setText(I18N.getMessageByKeyword("error"));
					    		box.setMessage(I18N.getMessageByKeyword("noUploadPath"));		
								box.open();
								pathFile.setFocus();
								// After a validation error the upload button is enabled again and
								// focus goes to the path field so the user can correct it.
								CreateContents.uploadsubmitButton.setEnabled(true);
								return;
							}
							CreateContents.selectPathButton.setEnabled(false);					
							CommonUtil.setHasStop(false);
							doController.doProcess(sourceViewer, resultTab,
									textStr, null, "upload", "parallel", display, text,
									resultBuffer, buffread);
							break;
						case 3 :							
							textStr = pathFile.getText().trim();
							if(textStr == null || textStr.equals("")){
								box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
					    		box.setText(I18N.getMessageByKeyword("error"));
					    		box.setMessage(I18N.getMessageByKeyword("noUploadPath"));		
								box.open();
								pathFile.setFocus();
								CreateContents.uploadsubmitButton.setEnabled(true);
								return;
							}else if(!(textStr.endsWith(".xml") || textStr.endsWith(".XML"))){
								box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
					    		box.setText(I18N.getMessageByKeyword("error"));
					    		box.setMessage(I18N.getMessageByKeyword("extendsFileName"));		
								box.open();
								pathFile.setFocus();
								CreateContents.uploadsubmitButton.setEnabled(true);
								return;
							}
							CreateContents.selectPathButton.setEnabled(false);					
							CommonUtil.setHasStop(false);
							doController.doProcess(sourceViewer, resultTab,
									textStr, null, "upload", "parallel", display, text,
									resultBuffer, buffread);
							break;
						default :
							break;
					}					
					// These state changes run after doProcess has returned for flags 1 to 3, and
					// also for an unknown flag where no run was started.
					button_ok.setEnabled(false);
					CommonUtil.setRunEditorScript(false);
					CommonUtil.setExecuting(true);
					CreateContents.downloadsubmitButton.setEnabled(false);
					CreateContents.clickOkButton.setEnabled(false);
					Thread progressThread = new Thread(new SetStatusForUploadAndClick(
							"upload", button_ok.getDisplay()));
					progressThread.start();
				}
			}
		});
	}

	/**
	 * click事件监听,调用类：DoController
	 * 
	 * @param sourceViewer
	 * @param resultTab
	 * @param display
	 * @param text
	 * @param shell
	 * @param clickOkButton
	 */
	public void addClickSychButtonListener(final TextViewer sourceViewer,
			final TabFolder resultTab, final Display display,
			final StyledText text, final Shell shell,
			final Button clickOkButton, final Text ipText, 
			final Text dateInput, final Combo combo_timeZone	) {
		// Time-sync handler: builds the time argument for the chosen sync type and starts a
		// "clickSyn" run in "parallel" mode.
		clickOkButton.addSelectionListener(new SelectionAdapter() {
			

			public void widgetSelected(SelectionEvent event) {
				disposedRsShow();

				// 更改click dialog的状态,disable一些按钮

				int synTimeType = CommonUtil.getSynTimeType();
				// Built before the device check; every later path that shows a dialog first
				// replaces it with an error box.
				box = new MessageBox(shell, SWT.YES | SWT.ICON_QUESTION );
				box.setText(I18N.getMessageByKeyword("warn"));
				String[] ipBuffer = CommonUtil.getRunDevice();
				if (ipBuffer == null || ipBuffer.length == 0) {
					box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
					box.setMessage(I18N
							.getMessageByKeyword("noSelectDevice"));
					box.setText(I18N.getMessageByKeyword("error"));				
					box.open();
					return;
				} 
			
				// Disabled up front; each validation failure below turns it back on before
				// returning.
				CreateContents.clickOkButton.setEnabled(false);
				switch (synTimeType) {
					case 1 :
						// The IP must be non-empty and pass CommonUtil.checkIP; it is then passed
						// on with the type "NTP".
						String ipStr = ipText.getText().trim();
						if(ipStr.equals("") || ipStr == null){
							box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
							box.setText(I18N.getMessageByKeyword("error"));
							box.setMessage(I18N
									.getMessageByKeyword("validateIpEmpty"));
							box.open();
							ipText.setFocus();
							CreateContents.clickOkButton.setEnabled(true);
							return;
						}
						if(!(CommonUtil.checkIP(ipStr))){
							box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
							box.setText(I18N.getMessageByKeyword("error"));
							box.setMessage(I18N
									.getMessageByKeyword("validateIpInfo"));
							box.open();
							ipText.setFocus();
							CreateContents.clickOkButton.setEnabled(true);
							return;
						}
						CommonUtil.setHasStop(false);
						doController.doProcess(sourceViewer, resultTab, ipStr,
								"NTP", "clickSyn", "parallel", display, text,
								resultBuffer, buffread);
						break;
					case 2 :
						// Manual mode: both the date text and the zone combo text must be
						// non-empty after trimming.
						String timeStr = dateInput.getText().trim();
						String timeZone = combo_timeZone.getText().trim();
						// The "GMT" prefix is stripped, so "GMT+8" becomes "+8" and "GMT-5:30"
						// becomes "-5:30".
						timeZone = timeZone.replaceAll("GMT", "");
						if(timeStr.equals("") || timeZone.equals("") || 
								timeZone == null || timeStr == null){
							box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
							box.setText(I18N.getMessageByKeyword("error"));
							box.setMessage(
									I18N.getMessageByKeyword("dateTimeZoneInfo"));
							box.open();
							CreateContents.clickOkButton.setEnabled(true);
							return;
						}
						// The date must match yyyy-MM-dd HH:mm:ss exactly; see
						// checkDateFormatAndValite.
						if(!checkDateFormatAndValite(timeStr)){
							box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
							box.setText(I18N.getMessageByKeyword("error"));
							box.setMessage(
									I18N.getMessageByKeyword("dateTimeInfo"));
							box.open();
							CreateContents.clickOkButton.setEnabled(true);
							return;
						}
						// Dashes and colons are removed and the space kept, so text in yyyy-MM-dd
						// HH:mm:ss form becomes yyyyMMdd HHmmss.
						timeStr = timeStr.replaceAll("-","").replace(":", "");
						int zone = 0;
						try{
							// "+0" and "-0" both become "0"; any other zone with a "+" keeps only
							// what follows it, so "+5:30" becomes "5:30"; negative zones keep
							// their sign.
							if(timeZone.equals("-0")||timeZone.equals("+0")){
								timeZone = timeZone.substring(1);
							}else if(timeZone.contains("+")){
								timeZone = timeZone.substring(timeZone.indexOf("+")+1);
							}
							// A whole-hour zone must parse as an integer between -12 and 13
							// inclusive, so "-13" and "14" are rejected with TimeZoneError.
							if(!timeZone.contains(":"))
							{
								zone = Integer.parseInt(timeZone);
								if(zone < -12 || zone > 13){
									box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
									box.setText(I18N.getMessageByKeyword("error"));
									box.setMessage(I18N
											.getMessageByKeyword("TimeZoneError"));
									box.open();
									combo_timeZone.setFocus();
									CreateContents.clickOkButton.setEnabled(true);
									return;
								}
							}
							else
							{
								// An "h:m" zone is split at the first colon; the hour must lie in
								// -12..13, at either end of that range the minutes must be 0 (so
								// "-12:30" is rejected), and minutes must lie in 0..60; "5:45"
								// passes.
								String hour =  timeZone.substring(0,timeZone.indexOf(":"));
								String min = timeZone.substring(timeZone.indexOf(":")+1);
								int hourInt = Integer.parseInt(hour);
								int minInt = Integer.parseInt(min);
								if(hourInt < -12 || hourInt > 13 ){
									box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
									box.setText(I18N.getMessageByKeyword("error"));
									box.setMessage(I18N
											.getMessageByKeyword("TimeZoneError"));
									box.open();
									combo_timeZone.setFocus();
									CreateContents.clickOkButton.setEnabled(true);
									return;
								}
								else if( (hourInt == -12 || hourInt == 13) && minInt != 0){
									box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
									box.setText(I18N.getMessageByKeyword("error"));
									box.setMessage(I18N
											.getMessageByKeyword("TimeZoneError"));
									box.open();
									combo_timeZone.setFocus();
									CreateContents.clickOkButton.setEnabled(true);
									return;
								}
								if(minInt < 0 || minInt > 60 )
								{
									box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
									box.setText(I18N.getMessageByKeyword("error"));
									box.setMessage(I18N
											.getMessageByKeyword("TimeZoneMinError"));
									box.open();
									combo_timeZone.setFocus();
									CreateContents.clickOkButton.setEnabled(true);
									return;
								}
							}
						}catch(Exception e)
						{
							// Any parse failure, such as "abc" or "5:" whose empty minute part
							// cannot be parsed, is reported as TimeZoneMinError.
							box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
							box.setText(I18N.getMessageByKeyword("error"));
							box.setMessage(I18N
									.getMessageByKeyword("TimeZoneMinError"));
							box.open();
							combo_timeZone.setFocus(); 
							CreateContents.clickOkButton.setEnabled(true);
							return;
						}
						// The zone is appended as " gmt=" plus a signed value: "-3" gives "
						// gmt=-3" and "5:30" gives " gmt=+5:30".
						if(timeZone.contains("-")){
							timeStr += " gmt="+timeZone;
						}else{
							if(timeZone.contains("+"))
								timeZone = timeZone.replaceAll("+","");
							timeStr += " gmt=+"+timeZone;
						}
						CommonUtil.setHasStop(false);
						// Manual and local-zone syncs pass "Raid" as the type instead of "NTP".
						doController.doProcess(sourceViewer, resultTab,
								timeStr, "Raid",
								"clickSyn", "parallel", display, text,
								resultBuffer, buffread);
						break;
					case 3 :
						// The helper's output lines are joined with commas; the first field is
						// read as an integer hour offset and the second as the time, so output
						// lines "8" and T give T followed by " gmt=+8".
						String[] timeAndZone = getCurrentTimeZone().split(",");
						// Fewer than two fields, including the "" returned when the helper fails,
						// shows resultnull and re-enables the button.
						if(timeAndZone.length < 2){
							box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
							box.setText(I18N.getMessageByKeyword("error"));
							box.setMessage(I18N.getMessageByKeyword("resultnull"));
							box.open();
							CreateContents.clickOkButton.setEnabled(true);
							return;
						}
						int currentTimeZone = Integer.valueOf(timeAndZone[0]);
						String time = timeAndZone[1];
						if(currentTimeZone<0){
							time += " gmt="+currentTimeZone;
						}else{
							time += " gmt=+"+currentTimeZone;
						}
						CommonUtil.setHasStop(false);
						doController.doProcess(sourceViewer, resultTab, time, "Raid",
								"clickSyn", "parallel", display, text,
								resultBuffer, buffread);
						break;
					default :
						break;
				}

				
				// Runs after the switch for every sync type, including an unknown one where no run
				// was started.
				CommonUtil.setRunEditorScript(false);
				CommonUtil.setExecuting(true);
				clickOkButton.setEnabled(false);
				CreateContents.downloadsubmitButton.setEnabled(false);
				CreateContents.uploadsubmitButton.setEnabled(false);			

				Thread progressThread = new Thread(new SetStatusForUploadAndClick("click", clickOkButton.getDisplay()));
				progressThread.start();
				
				// When DoController.runScript is null the executing flag is cleared and the three
				// start buttons are enabled again; with tab 3 selected
				// TabFolderResultDisplayManager.inputisnull is called, otherwise the run and debug
				// menu and tool items are disabled.
				if(DoController.runScript == null) {
					CommonUtil.setRunEditorScript(false);
					CommonUtil.isExecuting = false;
					
					CreateContents.downloadsubmitButton.setEnabled(true);
					CreateContents.uploadsubmitButton.setEnabled(true);
					CreateContents.clickOkButton.setEnabled(true);
					
					if(DoController.tabFoler.getSelectionIndex() == 3){
						TabFolderResultDisplayManager.inputisnull();
					}else {
						CreateContents.debugToolItem.setEnabled(false);
						CreateContents.debugMenuItem.setEnabled(false);						
						CreateContents.runMenuItem.setEnabled(false);
						CreateContents.runToolItem.setEnabled(false);
					}
				}				
			}
		});
	}
	
	/**
	 * Runs GetCurrentTimeZone.jar, resolved against the working directory, as a child Java process
	 * and returns its standard output lines joined by commas. Windows, SunOS and Mac call "java"
	 * from the search path; other systems use the java binary under java.home. Any exception
	 * closes the reader, destroys the process and returns "".
	 */
	protected String getCurrentTimeZone(){
		Process process = null;
		BufferedReader reader = null;
		String str = null;
		String rtnStr = "";
		boolean windows = CommonUtil.isWindowsPlatform();
		String os = System.getProperty("os.name");
		try{
			if (windows) {
				process = Runtime.getRuntime().exec("java -jar GetCurrentTimeZone.jar");
			} else if (os.startsWith("SunOS") || os.startsWith("Mac")) {
				process = Runtime.getRuntime().exec("java -jar GetCurrentTimeZone.jar");
			} else {
				String[] arg = { System.getProperty("java.home") + "/bin/java", "-jar","GetCurrentTimeZone.jar" };
				process = Runtime.getRuntime().exec(arg);
			}
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
	
			// readLine keeps returning lines until the child closes its output, so this loop also
			// waits for the helper to finish writing.
			str = reader.readLine();
			while(str!=null){
				// Every line gets a trailing comma: lines "a" and "b" build "a,b,".
				rtnStr += str+",";
				str = reader.readLine();
			}
			reader.close();
			process.destroy();
			reader = null;
			process = null;
		}catch(Exception ex){
			try{
				if(reader != null)
					reader.close();
			}catch(IOException e){
			}
			if(process != null)
				process.destroy();
			return "";
		}
		// The last comma is dropped, turning "a,b," into "a,b"; with no output the result is "".
		return rtnStr.endsWith(",") ? rtnStr.substring(0, rtnStr.lastIndexOf(",")) : rtnStr;
	}
	
	
	/**
	 * Parses the text and formats it back, accepting it only when the round trip reproduces it
	 * exactly. This rejects values the lenient parser rolls over (a month of 13 formats as the
	 * next year), unpadded fields such as "5" for "05", and trailing text the parser ignores.
	 */
	private boolean checkDateFormatAndValite(String strDateTime){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try{
			//按格式解析出日期对象
			Date ndate = format.parse(strDateTime);
			//现在我把ndate的格式转换成yyyy-MM-dd HH:mm:ss格式
			String str = format.format(ndate);
			if(!str.equals(strDateTime))
				return false;
			else
				return true;
		}catch(Exception e){
			// Text that does not parse at all prints a stack trace and returns false.
			e.printStackTrace();
			return false;
		}
		
	}
	

	/**
	 * stop事件监听
	 * 
	 * @param stopButton
	 * @param reslutT
	 * @param display
	 * @param resultBuffer
	 */
	public void stopButtonListener(Button stopButton, Table reslutT,
			final Display display, final ResultBuffer resultBuffer) {
		// Stop button handler: stops the block in the selected row, whether it is still queued or
		// already running.
		reslutTable = reslutT;
		stopButton.addSelectionListener(new SelectionAdapter() {
			// Fields of the anonymous listener, overwritten on every click.
			String deviceIdentifier;
			String itemserialNumber;
			String key;
			Integer serial;
			public void widgetSelected(SelectionEvent event) {
				// Acts only when setIndex has supplied a row that is not -1 and still exists in
				// the table.
				if (index != null) {
					if (reslutTable.getItemCount() > index && index != -1) {
						TableItem tableItem = reslutTable
								.getItem(index);
						 deviceIdentifier = tableItem.getText(1).trim();
						 itemserialNumber = tableItem.getText(2).trim();
						 key = deviceIdentifier + ";"
								+ itemserialNumber;
						// Column 3 holds the localized state text, so it is compared with I18N
						// messages rather than fixed strings.
						String state = tableItem.getText(3);
						// A waiting block is removed from the task queue by device and numeric
						// serial; a serial that is not a number makes the Integer constructor
						// throw.
						if(state.equalsIgnoreCase(I18N.getMessageByKeyword("runwaiting"))){
							 serial= new Integer(itemserialNumber);
							//如果在等待队列中就直接删除掉
							taskBuffer.removeCommandBlock(deviceIdentifier, serial);
							showStop(display);
							
						}
						else{
							// A block that is not waiting is looked up among the agent connectors.
							// A connector named by the key while the row state is runonestart is
							// reset through agent(); otherwise a connector whose receiver agent
							// name equals the key has that receiver cleared and marked not live.
							// The first match breaks the loop; with no match nothing changes on
							// screen.
							Vector<CLIConnecter> workqueue = DoController.getAgentbuffer().getResourceList();
							for (int i = 0; i < workqueue.size(); i++) {
								CLIConnecter cLIConnecter = workqueue.get(i);
								 String name = cLIConnecter.getName();
								 if(name==null)
									 continue;
								 name=name.trim();
								 // A name match alone is not enough: if the state is not
								 // runonestart this connector falls to the receiver check below.
								 if (name.equals(key) && state.equals(I18N.getMessageByKeyword("runonestart"))) {
									agent(cLIConnecter);
									removeBlockResultBuffer(resultBuffer,
											deviceIdentifier, itemserialNumber);
									showStop(display);
									break;
								}else{
									CLIResultReceiver cLIResultReceiver = cLIConnecter
											.getResultReceiver();
									if(cLIResultReceiver==null)
										continue;
									 String rsAgentname = cLIResultReceiver
											.getAgentname();
									 //处于运行当中的终止
									 if (rsAgentname != null
											&& rsAgentname.equals(key)) {
										// Clearing the agent name stops this receiver from
										// matching the key again on a later stop click.
										cLIResultReceiver.setAgentname(null);
										cLIResultReceiver.setLive(false);
										removeBlockResultBuffer(resultBuffer,
												deviceIdentifier, itemserialNumber);
										showStop(display);
										break;
									}
								}
							}
						}
					}
				}
			}

		});
	}

	/**
	 * detail事件监听
	 * 
	 * @param detailButton
	 * @param reslutT
	 * @param display
	 */
	public void detailButtonListener(Button detailButton, Table reslutT,
			final Display display) {
		// Detail button handler: opens or reselects a tab named by the row's key and schedules a
		// DetailBlockResult task that refreshes its text on a timer.
		reslutTable = reslutT;
		detailButton.addSelectionListener(new SelectionAdapter() {
			String deviceIdentifier;
			String itemserialNumber;
			String key;
			String state;

			public void widgetSelected(SelectionEvent event) {
				if (index != null) {
					// Returns when the row index is -1 or past the last row, or the table is
					// disposed.
					if (reslutTable.getItemCount() <= index || index == -1||reslutTable.isDisposed())
						return;
					TableItem tableItem = reslutTable.getItem(index);
					deviceIdentifier = tableItem.getText(1).trim();
					itemserialNumber = tableItem.getText(2).trim();
					key = deviceIdentifier + ";" + itemserialNumber;
					state = tableItem.getText(3);
					// A waiting block has produced no output yet, so only a boxwaiting warning is
					// shown.
					if(state.equals(I18N.getMessageByKeyword("runwaiting"))){
						box = new MessageBox(CreateContents.shell,  SWT.YES|SWT.ICON_QUESTION);
						box.setText(I18N.getMessageByKeyword("warn"));
						box.setMessage(I18N.getMessageByKeyword("boxwaiting"));
						box.open();
						return;
					}
					// Tabs after tab 0 are detail tabs titled with the "device;serial" key; a
					// matching tab is selected and a refresh task scheduled for it.
					if(DoController.tabFoler.getItemCount()>1){
						  for(int i=1;i<DoController.tabFoler.getItemCount();i++){
	                    	   newTabItem =DoController.tabFoler.getItem(i);
	                    	   String tabname =newTabItem.getText().trim();
	                    	   if(tabname.equals(key)){
	                    		   DoController.tabFoler.setSelection(i);

                     	  			// A null or "device" mainTab drives the device button set, any
                     	  			// other value the editor set; close and showStop use the same
                     	  			// split.
                     	  			if(DoController.mainTab==null||DoController.mainTab.equals("device")){
                     	  				CreateContents.deviceDetailButton.setEnabled(false);
                     	  				CreateContents.deviceCloseButton.setEnabled(true);
                     	  			}
                     	  			else {
                     	  				CreateContents.detailButton.setEnabled(false);
                                 		CreateContents.closedetailButton.setEnabled(true);
                     	  			}
	                    		   
	                    		    StyledText resultText = (StyledText) DoController.tabFoler.getItem(i).getControl();
									resultText.setFont(SWTResourceManager.getFont("Courier", 10, SWT.NORMAL));
									
							    //开启timer线程，将数据写入resultText中
								Timer timer = getTimer(key);
								if(timer == null) {
								    timer = new Timer();
								    setTimers(key, timer);
								}
								    
								// The refresh period comes from the displayRunTime property in
								// seconds, 3 when unset, so the default is 3000 ms; the first run
								// has delay 0, and a non-numeric value makes the Integer
								// constructor throw.
								String displayRunTime = CommonUtil.getPropertyValue("displayRunTime");
								if(displayRunTime == null)
								    	displayRunTime = "3";
									timer.schedule(new DetailBlockResult(
										key, resultText, display,
										reslutTable, index), 0, new Integer(displayRunTime).intValue() * 1000);
										
										return;
	                    	   }
						  }
						    // No tab carries this key yet, so the block's result is looked up in
						    // CommonUtil.temp; with no entry a resultnull box is shown and no tab
						    // is created.
						    Map<String, BlockResult> BlockResultbuffer = CommonUtil.temp;
						    blockResult = BlockResultbuffer.get(key);
							if(blockResult==null){
								// syncExec runs the dialog on the UI thread and waits for it; this
								// listener already runs there, so it runs straight away.
								display.syncExec(new Runnable() {
									public void run() {
										
										box = new MessageBox(CreateContents.shell,
												SWT.YES | SWT.ICON_QUESTION);
										box.setText(I18N
												.getMessageByKeyword("error"));
										box.setMessage(I18N
												.getMessageByKeyword("resultnull"));
										box.open();
									

									}
								});
								
								
							}else{
								
							 // The new TabItem is appended last; fetching the item at count-1
							 // returns that same new tab.
							 newTabItem = new TabItem(DoController.tabFoler,SWT.NONE);
							 newTabItem = DoController.tabFoler.getItem(DoController.tabFoler.getItemCount()-1);
							 newTabItem.setText(key);
							 StyledText resultText = new StyledText(DoController.tabFoler,SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
							 resultText.setFont(SWTResourceManager.getFont("Courier", 10, SWT.NORMAL));
		                     resultText.setEditable(false);
		                     newTabItem.setControl(resultText);
		                     DoController.tabFoler.setSelection(DoController.tabFoler.getItemCount()-1);
		                     resultText.setBounds(DoController.tabFoler.getItem(0).getControl().getBounds());// GTK 下新页还没有大小
		                     
	                     	  			// After the tab is added the detail button of the active
	                     	  			// result area is disabled and its close button enabled.
	                     	  			if(DoController.mainTab==null||DoController.mainTab.equals("device")){
	                     	  				CreateContents.deviceDetailButton.setEnabled(false);
	                     	  				CreateContents.deviceCloseButton.setEnabled(true);
	                     	  			}
	                     	  			else {
	                     	  				CreateContents.detailButton.setEnabled(false);
	                                 		CreateContents.closedetailButton.setEnabled(true);
	                     	  			}
		                     
		                     Timer timer = getTimer(key);
							if(timer == null) {
							    timer = new Timer();
							    setTimers(key, timer);
							}
							    
							String displayRunTime = CommonUtil.getPropertyValue("displayRunTime");
							if(displayRunTime == null)
							    	displayRunTime = "3";
								timer.schedule(new DetailBlockResult(
									key, resultText, display,
									reslutTable, index), 0, new Integer(displayRunTime).intValue() * 1000);
		                     
						}
					 
					}
					else{
					    // Only the base tab exists, so the same CommonUtil.temp lookup decides
					    // whether a detail tab is created.
					    Map<String, BlockResult> BlockResultbuffer = CommonUtil.temp;
					    blockResult = BlockResultbuffer.get(key);
						
					if(blockResult==null){
						display.syncExec(new Runnable() {
							public void run() {
								
								box = new MessageBox(CreateContents.shell,
										SWT.YES | SWT.ICON_QUESTION);
								box.setText(I18N
										.getMessageByKeyword("error"));
								box.setMessage(I18N
										.getMessageByKeyword("resultnull"));
								box.open();
							

							}
						});
						
						
					}else{
						
					 newTabItem = new TabItem(DoController.tabFoler,SWT.NONE);
					 // With a single tab before the add, the new tab is at index 1.
					 newTabItem = DoController.tabFoler.getItem(1);
					 newTabItem.setText(key);
					 StyledText resultText = new StyledText(DoController.tabFoler,SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
					 resultText.setFont(SWTResourceManager.getFont("Courier", 10, SWT.NORMAL));
                     resultText.setEditable(false);
                     newTabItem.setControl(resultText);
                     DoController.tabFoler.setSelection(1);
                     resultText.setBounds(DoController.tabFoler.getItem(0).getControl().getBounds());// GTK 下新页还没有大小

  			if(DoController.mainTab==null||DoController.mainTab.equals("device")){
  				CreateContents.deviceDetailButton.setEnabled(false);
  				CreateContents.deviceCloseButton.setEnabled(true);
  			}
  			else {
  				CreateContents.detailButton.setEnabled(false);
               	CreateContents.closedetailButton.setEnabled(true);
  			}
                   
            // Same timer reuse and refresh period as for an existing tab.
            Timer timer = getTimer(key);
			if(timer == null) {
			    timer = new Timer();
			    setTimers(key, timer);
			}
			    
			String displayRunTime = CommonUtil.getPropertyValue("displayRunTime");
			if(displayRunTime == null)
			    	displayRunTime = "3";
				timer.schedule(new DetailBlockResult(
					key, resultText, display,
					reslutTable, index), 0, new Integer(displayRunTime).intValue() * 1000);
                   
					}

					}
				}

			}
		});
	}
	
	/**
	 * close事件监听
	 * 
	 * @param closedetailButton
	 * @param reslutT
	 * @param display
	 */
	public void closedetailButtonListener(Button closedetailButton, Table reslutT,
			final Display display) {
		// Close button handler: stops the refresh timer of the selected detail tab, disposes that
		// tab and swaps the detail and close buttons back.
		reslutTable = reslutT;
		closedetailButton.addSelectionListener(new SelectionAdapter() {
			String deviceIdentifier;
			String itemserialNumber;
			String key;
			

			public void widgetSelected(SelectionEvent event) {
				// the timer of the closed tab, named by its block
				key = DoController.tabFoler.getItem(DoController.tabFoler.getSelectionIndex()).getText().trim();
				// Cancelling first stops further scheduled DetailBlockResult runs for the tab that
				// is about to be disposed.
				if(getTimer(key) != null)
				    cancelTimer(key);
				                 // The selected tab is disposed and the selection returns to tab
				                 // 0.
				                 DoController.tabFoler.getItem(DoController.tabFoler.getSelectionIndex()).dispose();
				                 DoController.tabFoler.setSelection(0);
				                 // Here a non-null mainTab other than "device" picks the editor
				                 // buttons; null or "device" picks the device set, the same split
				                 // the detail listener uses.
				                 if(DoController.mainTab!=null && !DoController.mainTab.equals("device")){
				                	 CreateContents.closedetailButton.setEnabled(false);
				                	 CreateContents.saveButton.setEnabled(false);
				                	 CreateContents.detailButton.setEnabled(true);
                    	  			}
                    	  			else {
		                               CreateContents.deviceCloseButton.setEnabled(false);
		                               CreateContents.deviceSaveButton.setEnabled(false);
		                               CreateContents.deviceDetailButton.setEnabled(true);
                    	  			}

			}
		});
	}
	
	
	/**
	 * save事件监听
	 * 
	 * @param saveButton
	 * @param reslutT
	 * @param display
	 */
	public void saveButtonListener(Button saveButton, Table reslutT,
			final Display display) {
		// Save button handler: writes the text of the selected result tab to a file the user
		// picks.
		reslutTable = reslutT;
		saveButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event) {
				
                // A null name means the save dialog was cancelled.
                String filename = SaveBlockResult.Filename(reslutTable.getShell());
                if(filename ==null)
                	return;
                // When existFileInfo returns NO the existing file is kept and the current
                // millisecond count is put before the last extension, so "out.txt" at 123 ms
                // becomes "out123.txt"; CANCEL aborts, and any other answer overwrites.
                int choice = CommonUtil.existFileInfo(filename);
                if(choice == SWT.NO)
                {
                	String start = filename.substring(0 , filename.lastIndexOf("."));
                	String end = filename.substring(filename.lastIndexOf(".")+1);
                	Long thistime = System.currentTimeMillis();
                	String mid = thistime.toString();
                	filename = start+mid+"."+end;
                }
                else if(choice == SWT.CANCEL)
                	return;
                String resultTemp ="";
			    // This local index is the selected tab of DoController.tabFoler and shadows the
			    // row index field.
			    int index = DoController.tabFoler.getSelectionIndex();
			    StyledText resultText = (StyledText) DoController.tabFoler.getItem(index).getControl();
			    resultTemp = resultText.getText();
				// An empty tab text is replaced by the resultnull message, so the file always
				// receives some text.
				if(resultTemp.equals("")){
					resultTemp =I18N.getMessageByKeyword("resultnull");
				File file = new File(filename);
				try {
					// FileWriter replaces any existing content; a write error shows an ioerror box
					// and prints a stack trace.
					FileWriter fileWriter = new FileWriter(file);
					fileWriter.write(resultTemp);
					fileWriter.close();
				} catch (IOException ioe) {
				MessageBox messageBox = new MessageBox(reslutTable.getShell(),SWT.OK |SWT.ICON_ERROR);
				messageBox.setMessage(I18N.getMessageByKeyword("ioerror"));
				messageBox.setText(I18N.getMessageByKeyword("error"));
				messageBox.open();
				ioe.printStackTrace();
				}
				}
				else{
					// Non-empty text is written the same way, with the same error handling.
					File file = new File(filename);
					try {
						
							FileWriter fileWriter = new FileWriter(file);
						
						fileWriter.write(resultTemp);
						fileWriter.close();
					} catch (IOException ioe) {
						MessageBox messageBox = new MessageBox(reslutTable.getShell(),SWT.OK |SWT.ICON_ERROR);
						messageBox.setMessage(I18N.getMessageByKeyword("ioerror"));
						messageBox.setText(I18N.getMessageByKeyword("error"));
						messageBox.open();
						
						ioe.printStackTrace();
					}
                  
				}

			}
		});
	}
	
	/**
	 * Unboxes the field, so this throws NullPointerException until setIndex has been called.
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Sets the row that the stop and detail listeners read when they are clicked.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	public void setResultBuffer(ResultBuffer resultBuffer) {
		this.resultBuffer = resultBuffer;
	}

	public void setTaskBuffer(TaskBuffer taskBuffer) {
		this.taskBuffer = taskBuffer;
	}

	/**
	 * Replaces the table all row listeners of this instance use.
	 */
	public void setReslutTable(Table reslutTable) {
		this.reslutTable = reslutTable;
	}

	// 更换代理队列的代理agent；
	private void agent(CLIConnecter cLIConnecter) {
		cLIConnecter.freeResource();
		cLIConnecter.newAgent();
		cLIConnecter.setName(null);
	}

	/**
	 * Removes from result group "1" every block whose identifier and trimmed serial equal the
	 * given ones; other groups are not searched, and nothing happens when group "1" is absent.
	 */
	private void removeBlockResultBuffer(ResultBuffer resultBuffer,
			String deviceIdentifier, String itemserialNumber) {

		Vector<BlockResult> blockResultBuffer = null;
		if(resultBuffer.getResult("1")!= null){			
			blockResultBuffer = resultBuffer.getResult("1").getResults();
			for (int j = 0; j < blockResultBuffer.size(); j++) {
				String tempdeviceIdentifier = blockResultBuffer.get(j)
						.getBlockIdentifier();
				String tempitemserialNumber = blockResultBuffer.get(j)
						.getSerialNumber().toString().trim();

				if (tempdeviceIdentifier.equals(deviceIdentifier)
						&& tempitemserialNumber.equals(itemserialNumber)) {
					resultBuffer.getResult("1").removeBlockResult(
							blockResultBuffer.get(j));
				}
			}
		}
	}
	
	/**
	 * On the UI thread, marks every selected row as stopped, records each "device;serial" key in
	 * CommonUtil.stopblock, and advances the shared progress count by one per call, not per row.
	 */
	private void showStop(final Display display){
		display.syncExec(new Runnable() {
			
				public void run() {
					TableItem[] tableItems =reslutTable.getSelection();
					for(int j=0;j<tableItems.length;j++){
						TableItem tableItem =tableItems[j];
						// 真的停下来了才记下(已经结束的块仍按结束计数)
						CommonUtil.stopblock.put(tableItem.getText(1).trim() + ";" + tableItem.getText(2).trim(), 1);
			              tableItem.setText(3,
				                 I18N
				                 .getMessageByKeyword("runstopone"));
						
					}
					
					DoController.completenum++;
					
					
					// Integer percentage of finished blocks: with completenum 3 and runsum 8 it
					// gives 300 / 8 = 37.
					int progresslen = (100 * DoController.completenum) / CommonUtil.runsum;
					
					// The progress bar and stop button of the active result area are updated,
					// using the same mainTab split as the other listeners.
					if(DoController.mainTab==null||DoController.mainTab.equals("device")){
						CreateContents.deviceProgressBar.setSelection(progresslen);
						CreateContents.deviceStopButton.setEnabled(false);
					}
     	  			else {
     	  				CreateContents.progressBar.setSelection(progresslen);
     	  				CreateContents.stopButton.setEnabled(false);
     	  			}
					// When the finished count reaches runsum exactly, the run-stop display of the
					// active area is shown and CommonUtil.timer is cancelled.
					if(DoController.completenum == CommonUtil.runsum){
						if(DoController.mainTab==null||DoController.mainTab.equals("device")){
							
							TabFolderResultDisplayManager.devicerunstop();

	                  		  CommonUtil.timer.cancel();
						}
	     	  			else {
	     	  				
	     	  				TabFolderResultDisplayManager.editorrunstop();
                  		  CommonUtil.timer.cancel();
	     	  			}
						
						
					}
				}
		
		});
	}
	
	/** 取消定时器
	 * @param key
	 */
	public static void cancelTimer(String key) {
		// Cancels the key's timer and removes it under the write lock; an unknown key does
		// nothing.
		w.lock();
		try{
			 Timer timer = timers.get(key);
			 if(timer != null) {
				 timer.cancel();
				 timers.remove(key);
			 }
		} finally {
			w.unlock();
		}
	}
	
	/** 设置timer到列表中
	 * @param key
	 * @param timer
	 */
	public static void setTimers(String key, Timer timer) {
		// Puts the timer under the write lock, replacing any entry for the key; the detail
		// listener calls this only after getTimer returned null.
		w.lock();
		try {
			timers.put(key, timer);
		} finally {
			w.unlock();
		}
	}
	
	/** 取消所有timer
	 * 
	 */
	public static void cancelAll() {
		// Cancels every stored timer and empties the map while holding the write lock, so no
		// lookup or put can run in between.
		w.lock();
		try {
			if(!timers.isEmpty()) {
				 Set<String> keySet = timers.keySet();
				 for(Iterator<String> keyIterator = keySet.iterator(); keyIterator.hasNext();) {
					 String key = keyIterator.next();
					 timers.get(key).cancel();
				 }
				 timers.clear();
			 }
		} finally {
			w.unlock();
		}
	}
	
	/** 获取相应的timer
	 * @param key
	 * @return 对应的timer，不存在时为null
	 */
	public static Timer getTimer(String key) {
		// Lookups share the read lock and return null when no timer is stored for the key.
		r.lock();
		try {
			return timers.get(key);
		} finally {
			r.unlock();
		}
	}
}
