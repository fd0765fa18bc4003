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

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Adds the listeners of the stop, detail, close and save buttons of the GUI,
 * which handle the events of the device blocks. They share the member index,
 * the row of the result table that was clicked.
 */
public class AddDeviceButtonListener {
	
	
	private Integer index = null;
	
	private Table reslutTable = null;
	
	private TaskBuffer taskBuffer;
	
	private MessageBox box;
	
	private TabItem newTabItem;//use for display result
	
	private BlockResult blockResult;
	
	/**
	 * Timers are static and shared by all instances, one per block key. Every access goes through
	 * the read/write lock below.
	 */
	private static Map<String,Timer> timers = new HashMap<String,Timer>();
	private ResultBuffer rsBuffer;
	private static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private static Lock r = lock.readLock();
	private static Lock w = lock.writeLock();
	
	/**
	 * Adds the listener of the stopButton, which stops the selected block.
	 * 
	 * @param stopButton	
	 * @param reslutT 		
	 * @param resultBuffer  
	 * 
	 */
	public void stopButtonListener(Button stopButton,Table reslutT,final Display display,ResultBuffer resultBuffer){
		reslutTable = reslutT;
		rsBuffer = resultBuffer;
		stopButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0){
				// A null index, -1 (set after select all or deselect all) or a row past the end of
				// the table means nothing is stopped.
				if(index != null){
					if(reslutTable.getItemCount() <= index){
						return;
					}
					if(index == -1){
						return;
					}
					TableItem tableItem = reslutTable.getItem(index);
					String deviceIdentifier = tableItem.getText(1).trim();
					String itemserialNumber = tableItem.getText(2).trim();
					// The key "deviceIdentifier;serialNumber" is the same string used as the
					// detail tab title, the timer name, the CLIConnecter name and the receiver
					// agent name; all lookups depend on this format.
					String key = deviceIdentifier+";"+itemserialNumber;
					
					// The block is marked stopped before any path below runs, even if no matching
					// agent or receiver is found.
					CommonUtil.stopblock.put(key, 1);
					//get the state of block,to determine how to stop
					String  state= tableItem.getText(3);
					
					//cancel the waitting block
					if(state.equalsIgnoreCase(I18N.getMessageByKeyword("runwaiting"))){
						// The serial comes from column 2 and must parse as an integer, or
						// NumberFormatException is thrown.
						Integer serial = new Integer(itemserialNumber);
						taskBuffer.removeCommandBlock(deviceIdentifier, serial);
						showStop(display);
						return;
					}
					
					Vector<CLIConnecter> workqueue = DoController.getAgentbuffer().getResourceList();
					
					// The first connecter that matches ends the loop. A block still in
					// "runonestart" on its own agent gets the agent rebuilt; otherwise a receiver
					// working for this key is detached and set not live.
					for(int i=0;i<workqueue.size();i++){
						
						CLIConnecter cLIConnecter = workqueue.get(i);
						String name = cLIConnecter.getName();
						
						if(name != null){
							
							if(name.trim().equals(key)&& state.equals(I18N.getMessageByKeyword("runonestart"))){
								agent(cLIConnecter);
								
								removeBlockResultBuffer(rsBuffer, deviceIdentifier, itemserialNumber);
								showStop(display);
								return;
							}
						
						CLIResultReceiver cLIResultReceiver = cLIConnecter.getResultReceiver();
						if(cLIResultReceiver != null){
							String rsAgentname = cLIResultReceiver.getAgentname();
							if(rsAgentname != null){
								if(rsAgentname.equals(key)){
									cLIResultReceiver.setAgentname(null);
									cLIResultReceiver.setLive(false);
									removeBlockResultBuffer(rsBuffer, deviceIdentifier, itemserialNumber);
									showStop(display);
									return;
								}
							}
							
						}
						
					}}
					
				}
			}
			
		});
	}
	
	/**
	 * detailButton
	 * 
	 * @param detailButton
	 * @param reslutT
	 */
	public void detailButtonListener(final Button detailButton,final Table reslutT,final Display display){
		reslutTable = reslutT;
		detailButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0){
					if(index == null){
						return;
					}
					if(reslutTable.getItemCount() <= index || index == -1 || reslutTable.isDisposed()){
							return;
					}
					
					TableItem tableItem = reslutTable.getItem(index);
					
					String  deviceIdentifier = tableItem.getText(1).trim();
					String itemserialNumber = tableItem.getText(2).trim();
					String key = deviceIdentifier+";"+itemserialNumber;
					String state = tableItem.getText(3);
					// Waiting blocks have no output yet, so only a warning is shown.
					if(state.equals(I18N.getMessageByKeyword("runwaiting"))){
						box = new MessageBox(CreateContents.shell,SWT.ICON_QUESTION|SWT.YES);
						box.setText(I18N.getMessageByKeyword("warn"));
						box.setMessage(I18N.getMessageByKeyword("boxwaiting"));
						box.open();
						return;
					}
					// Tab 0 is the main tab; detail tabs start at index 1 and are titled by block
					// key. If one exists for this key, it is reselected instead of creating
					// another.
					if(DoController.tabFoler.getItemCount() > 1){
						for(int i=1;i<DoController.tabFoler.getItemCount();i++){
							newTabItem = DoController.tabFoler.getItem(i);
							String tabname = newTabItem.getText().trim();
							if(tabname.equals(key)){
								DoController.tabFoler.setSelection(i);
								// A null or "device" mainTab selects the device button set; any
								// other value selects the editor button set.
								if(DoController.mainTab == null || DoController.mainTab.equals("device")){
									CreateContents.deviceDetailButton.setEnabled(false);
									CreateContents.deviceCloseButton.setEnabled(true);
								}
								else{
									CreateContents.detailButton.setEnabled(false);
									CreateContents.closedetailButton.setEnabled(true);
								}
								StyledText resultText = (StyledText)DoController.tabFoler.getItem(i).getControl();
								resultText.setFont(SWTResourceManager.getFont("Courier", 10, SWT.NORMAL));
								//display the content of this block
								//manager the timers,find the timer of respectively block
								Timer timer = getTimer(key);
								//if timer is null,then it is first time to display the result,so create a timer
								if(timer == null){
									timer=new Timer();
									//put the new timer to timers,use for manager
									setTimers(key, timer);
								}
								String displayRunTime= CommonUtil.getPropertyValue("displayRunTime");
								if(displayRunTime==null){
									displayRunTime="3";
								}
								// First run is immediate, then it repeats every displayRunTime
								// seconds: the default "3" gives 3000 ms. A non-numeric property
								// throws NumberFormatException.
								timer.schedule(new DetailBlockResult(key, resultText,display,reslutTable,index), 0, new Integer(displayRunTime)*1000);								
								return;//not display result into the new tab
							}
						}

						// Without a buffered result in CommonUtil.temp no tab is created, only an
						// error box is shown.
						Map<String,BlockResult> buffer = CommonUtil.temp;
						blockResult = buffer.get(key);
						if(blockResult == null){
							display.syncExec(new Runnable(){
								public void run(){
									box = new MessageBox(CreateContents.shell,SWT.ICON_QUESTION|SWT.YES);
									box.setText(I18N.getMessageByKeyword("error"));
									box.setMessage(I18N.getMessageByKeyword("resultnull"));
									box.open();
								}
							});
							
							
							return;
						}
						
						//create a new tabiteom
						new TabItem(DoController.tabFoler,SWT.NONE);
						//get the new tabitem	
						newTabItem = DoController.tabFoler.getItem(DoController.tabFoler.getItemCount()-1);
						//set name into tabitem
						newTabItem.setText(key);
						
						StyledText resultText = new StyledText(DoController.tabFoler,SWT.MULTI|SWT.V_SCROLL|SWT.WRAP|SWT.BORDER);
						resultText.setFont(SWTResourceManager.getFont("Courier", 10, SWT.NORMAL));
						resultText.setEditable(false);
						newTabItem.setControl(resultText);
						
						DoController.tabFoler.setSelection(DoController.tabFoler.getItemCount()-1);
						if(DoController.mainTab == null || DoController.mainTab.equals("device")){
							CreateContents.deviceDetailButton.setEnabled(false);
							CreateContents.deviceCloseButton.setEnabled(true);
						}
						else{
							CreateContents.detailButton.setEnabled(false);
							CreateContents.closedetailButton.setEnabled(true);
						}
						
						Timer timer = getTimer(key);
						if(timer == null){
							timer = new Timer();
							setTimers(key, timer);
						}
						String displayRunTime= CommonUtil.getPropertyValue("displayRunTime");
						if(displayRunTime==null){
							displayRunTime="3";
						}
						timer.schedule(new DetailBlockResult(key, resultText,display,reslutTable,index), 0, new Integer(displayRunTime)*1000);
						return;
					}
					
					Map<String,BlockResult> buffer = CommonUtil.temp;
					blockResult = buffer.get(key);
					if(blockResult == null){
						display.syncExec(new Runnable(){
							public void run(){
								box = new MessageBox(CreateContents.shell,SWT.ICON_QUESTION|SWT.YES);
								box.setText(I18N.getMessageByKeyword("error"));
								box.setMessage(I18N.getMessageByKeyword("resultnull"));
								box.open();
							}
						});
						
					}else{
						//create a new tabiteom
						new TabItem(DoController.tabFoler,SWT.NONE);
						//get the new tabitem
						newTabItem = DoController.tabFoler.getItem(1);
						//set name into tabitem
						newTabItem.setText(key);
						
						StyledText resultText = new StyledText(DoController.tabFoler,SWT.MULTI|SWT.V_SCROLL|SWT.WRAP|SWT.BORDER);
						resultText.setFont(SWTResourceManager.getFont("Courier", 10, SWT.NORMAL));
						resultText.setEditable(false);
						newTabItem.setControl(resultText);
						DoController.tabFoler.setSelection(1);
						if(DoController.mainTab == null || DoController.mainTab.equals("device")){
							CreateContents.deviceDetailButton.setEnabled(false);
							CreateContents.deviceCloseButton.setEnabled(true);
						}
						else{
							CreateContents.detailButton.setEnabled(false);
							CreateContents.closedetailButton.setEnabled(true);
						}
						Timer timer = getTimer(key);//get the first timer
						if(timer == null){
							timer = new Timer();//if first time
							setTimers(key, timer);
						}
						String displayRunTime= CommonUtil.getPropertyValue("displayRunTime");
						if(displayRunTime==null){
							displayRunTime="3";
						}
						timer.schedule(new DetailBlockResult(key, resultText,display,reslutTable,index), 0, new Integer(displayRunTime)*1000);
						
					}
			}
		});
	}
	
	/**
	 * closedetailButton,delete one tabitem 
	 * and new another is selected tabitem
	 * 
	 * @param closedetailButton
	 * @param reslutT
	 * @param display
	 */
	public void closedetailButtonListener(final Button closedetailButton,final Table reslutT,final Display display){
		reslutTable = reslutT;
		closedetailButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0){
				//the timer of the closed tab, named by its block
				String key = DoController.tabFoler.getItem(DoController.tabFoler.getSelectionIndex()).getText().trim();
				Timer timer = getTimer(key);
				if(timer != null){
					// Removing the timer, not only cancelling it, matters because a cancelled
					// Timer refuses new tasks; the next detail press for this key then creates a
					// fresh one.
					cancelTimer(key);
				}
				DoController.tabFoler.getItem(DoController.tabFoler.getSelectionIndex()).dispose();
				// After the detail tab is disposed, the main tab is shown again.
				DoController.tabFoler.setSelection(0);
				if(DoController.mainTab == null || DoController.mainTab.equals("device")){
					CreateContents.deviceCloseButton.setEnabled(false);
					CreateContents.deviceSaveButton.setEnabled(false);
					CreateContents.deviceDetailButton.setEnabled(true);
				}
				else{
					CreateContents.closedetailButton.setEnabled(false);
					CreateContents.saveButton.setEnabled(false);
					CreateContents.detailButton.setEnabled(true);
				}
			}
		});
	}

	/**
	 * saveButton,save the result of current tabitem,then show result to file
	 * 
	 * @param saveButton
	 * @param reslutT
	 * @param display
	 */
	public void saveButtonListener(final Button saveButton,final Table reslutT,final Display display){
		reslutTable = reslutT;
		
		saveButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0){
				String filename =  SaveBlockResult.Filename(reslutTable.getShell());
				if(filename == null){
					return;
				}else{
					int choice = CommonUtil.existFileInfo(filename);
					// SWT.NO keeps the existing file by making a new name; CANCEL ends without
					// saving; any other choice overwrites.
					if(choice == SWT.NO){
						// The time in milliseconds is inserted before the extension, for example
						// "out.txt" becomes "out123456.txt". The name must contain a dot, or
						// substring throws StringIndexOutOfBoundsException.
						String start = filename.substring(0,filename.lastIndexOf("."));
						String end =filename.substring(filename.lastIndexOf(".")+1);
						Long thistime = System.currentTimeMillis();
						String mid = thistime.toString();
						filename = start+mid+"."+end;
					}else if(choice == SWT.CANCEL){
						return;
					}
				}
				
				String resultTemp = "";
							
							int index = DoController.tabFoler.getSelectionIndex();
							
							StyledText resultText= (StyledText) DoController.tabFoler.getItem(index).getControl();
							//check whether the result is null
							//and put result into resultTemp
							resultTemp = resultText.getText();
							
							// An empty result still produces a file, holding the "resultnull"
							// message.
							if(resultTemp.equals("")){
								resultTemp = I18N.getMessageByKeyword("resultnull");
								File file = new File(filename);
								FileWriter fileWriter;
								try {
									fileWriter = new FileWriter(file);
									fileWriter.write(resultTemp);
									fileWriter.close();
								} catch (IOException e) {
									MessageBox messageBox = new MessageBox(reslutTable.getShell(), SWT.ICON_ERROR|SWT.OK);
									messageBox.setMessage(I18N.getMessageByKeyword("ioerror"));
									messageBox.setText(I18N.getMessageByKeyword("error"));
									messageBox.open();
									e.printStackTrace();
								}
							}else{
								File file = new File(filename);
								FileWriter fileWriter;
								try {
									fileWriter = new FileWriter(file);
									fileWriter.write(resultTemp);
									fileWriter.close();
								} catch (IOException e) {
									MessageBox messageBox = new MessageBox(reslutTable.getShell(), SWT.ICON_ERROR|SWT.OK);
									messageBox.setMessage(I18N.getMessageByKeyword("ioerror"));
									messageBox.setText(I18N.getMessageByKeyword("error"));
									messageBox.open();
									e.printStackTrace();
								}
							}
			}
		});
	}
	
	/**
	 * Set to the resultTable if a record selected 
	 * index should be arranged before the record displayed in resultTable 
	 * is selected, otherwise the index will remain unchanged. The value -1 
	 * of index should be arranged after the operation select all 
	 * or deselect all in resultTable.
	 * 
	 * @return index Select the record number
	 */
	public int getIndex() {
		// Unboxing throws NullPointerException if called before setIndex.
		return index;
	}

	/**
	 * Set to the resultTable if a record selected 
	 * index should be arranged before the record displayed in resultTable 
	 * is selected, otherwise the index will remain unchanged. The value -1 
	 * of index should be arranged after the operation select all 
	 * or deselect all in resultTable.
	 * 
	 * @param index 
	 */
	public void setIndex(int index) {
			this.index = index;
	}
	
	/**
	 * The Reference of the TaskBuffer
	 * 
	 * @param taskBuffer TaskBuffer
	 */
	public void setTaskBuffer(TaskBuffer taskBuffer) {
		this.taskBuffer = taskBuffer;
	}
	/**
	 * Frees the agent's resource, creates a new agent and clears its name.
	 * 
	 * @param cLIConnecter
	 */
	private void agent(CLIConnecter cLIConnecter){
					
				// The order is free, then renew, then clear the name, so the connecter no longer
				// matches this key on a later stop.
				cLIConnecter.freeResource();
				cLIConnecter.newAgent();
				cLIConnecter.setName(null);
			
	}
	
	/**
	 * remove block result from buffer,use for stop btn
	 * 
	 * @param resultBuffer resultBuffer
	 * @param deviceIdentifier deviceIdentifier
	 * @param itemserialNumber itemserialNumber
	 */
	private void removeBlockResultBuffer(ResultBuffer resultBuffer,String deviceIdentifier,String itemserialNumber){
		
		// Only result group "1" is searched; without it nothing is removed.
		Vector<BlockResult> buffer=null;
		 if(resultBuffer.getResult("1")!=null){
			 buffer= resultBuffer.getResult("1").getResults();
		 }else{
			 return;
		 }
			
			for(int j=0;j<buffer.size();j++){
				
				String tempdeviceIdentifier = buffer.get(j).getBlockIdentifier();//get the deviceIdentifier;
				String tempitemserialNumber =buffer.get(j).getSerialNumber().toString().trim();//get the itemnumber
				
				if(tempdeviceIdentifier.equals(deviceIdentifier) && tempitemserialNumber.equals(itemserialNumber)){//if this blocks which in the buffer is this block which press the stop btn
					resultBuffer.getResult("1").removeBlockResult(buffer.get(j));//remove dirty data from result buffer,prevent it display result of not exist
				}
			}
	}
	
	
	/**
	 * after one block is stopped,we show Stopped state in display,and
	 * deliver the progressbar.
	 * 
	 * @param display display
	 */
	private void showStop(Display display){
		// Runs on the UI thread and updates the row at the current index.
		display.syncExec(new Runnable(){
			public void run(){
				TableItem tableItem = reslutTable.getItem(index);
				tableItem.setText(3,					
												I18N.getMessageByKeyword("runstopone"));
				
				DoController.completenum++;
				
				// Percent of finished blocks, in integer division: 3 of 4 done gives 75. A runsum
				// of 0 throws ArithmeticException.
				int progresslen = 100*DoController.completenum/CommonUtil.runsum; //the progressbar of one block
				if(DoController.mainTab == null || DoController.mainTab.equals("device")){
					CreateContents.deviceProgressBar.setSelection(progresslen);//set progresslen length to the progressbar
					CreateContents.deviceStopButton.setEnabled(false);
				}
				else{
					CreateContents.progressBar.setSelection(progresslen);//set progresslen length to the progressbar
					CreateContents.stopButton.setEnabled(false);
				}
				
				// Only when the last block has finished are the run controls reset and the shared
				// CommonUtil timer cancelled.
				if(DoController.completenum == CommonUtil.runsum){
					if(DoController.mainTab == null || DoController.mainTab.equals("device")){
						TabFolderResultDisplayManager.devicerunstop();
						CommonUtil.timer.cancel();
					}
					else{
						TabFolderResultDisplayManager.editorrunstop();
						CommonUtil.timer.cancel();
					}
				}
			}
		});
	}
	
	/**
	 * cancel timer by name
	 * 
	 * @param name name
	 */
	public static void cancelTimer(String name){
		w.lock();
		try{
			Timer timer=timers.get(name);
			if(timer!=null){
				timer.cancel();
				timers.remove(name);
			}
		}finally{
			w.unlock();
		}
		
	}
	
	/**
	 * Put timer to timers
	 * 
	 * @param name name
	 * @param timer timer
	 */
	public static void setTimers(String name,Timer timer){
		w.lock();
		try{
			timers.put(name, timer);
		}finally{
			w.unlock();
		}
		
	}
	
	/**
	 * cancel all the timers
	 */
	public static void cancelAll() {
		w.lock();
		try{
			// The return still releases the write lock through finally.
			if(timers.isEmpty()){
				return;
			}else{
				Set<String> keySet = timers.keySet();
				Iterator<String> keyIterator= keySet.iterator();
				while(keyIterator.hasNext()) {
					String key = keyIterator.next();
					// Every timer is cancelled before the map is cleared, so none keeps running
					// after removal.
					timers.get(key).cancel();
				}
				timers.clear();
			}
		}finally{
			w.unlock();
		}
        
    }
	
	/**
	 * get timer from timers by name
	 * 
	 * @param name name
	 * @return timer
	 */
	public static Timer getTimer(String name){
		// The read lock lets lookups run together but waits for any cancel or put in progress.
		r.lock();
		try{
			return timers.get(name);
		}finally{
			r.unlock();
		}
	}
}
