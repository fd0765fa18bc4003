/*
 * Timer task that refreshes the detail page of one block. Each run reads the block's BlockResult
 * from CommonUtil.temp by key, then on the SWT display thread rebuilds the page text from all its
 * result lines, decides whether the block has ended, and if so cancels the block's timer and sets
 * the save button. DoController.mainTab chooses between two button sets: exactly "device" uses the
 * device buttons, and null or any other value uses the DUC buttons. If the text is still empty
 * once no timer remains for the key, the detail tab is closed and an error box is shown.
 */
package com.quadefen.configcenter.controler.resultdisplayer;

import com.quadefen.configcenter.controler.resultbuffer.BlockResult;
import com.quadefen.configcenter.controler.resultbuffer.Result;
import com.quadefen.configcenter.uc.DoController;
import com.quadefen.configcenter.ui.AddDUCButtonListener;
import com.quadefen.configcenter.ui.AddDeviceButtonListener;
import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;

import java.util.Map;
import java.util.TimerTask;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class DetailBlockResult extends TimerTask {

    /**
     * Key into CommonUtil.temp for this block's result.
     */
    private String dkey;

    private StyledText resultText;

    private Display display;

    private BlockResult blockResult;

    /**
     * Count of result lines read at the start of each run, compared with the expected command
     * count.
     */
    private int rsnumber = 0;

    private Table reslutTable;

    /**
     * Row of reslutTable whose columns 1, 2 and 3 give identifier, serial and status.
     */
    private int index;

    public DetailBlockResult(String key, StyledText resultText,
            Display display, Table reslutT, int index) {
        this.dkey = key;
        this.resultText = resultText;
        this.display = display;
        this.reslutTable = reslutT;
        this.index = index;
        // a page just added and selected is not laid out yet (GTK): give it the size of the result page
        resultText.setBounds(reslutT.getBounds());
        // Stop and detail are disabled for the page's lifetime; the later branches re-enable
        // detail only when the page is closed for an empty result.
        if (DoController.mainTab != null && !DoController.mainTab.equals("device")) {
        	CreateContents.stopButton.setEnabled(false);
	        CreateContents.detailButton.setEnabled(false);
		} else {
			CreateContents.deviceStopButton.setEnabled(false);
            CreateContents.deviceDetailButton.setEnabled(false);
		}
    }

    public void run() {
            Map<String, BlockResult> BlockResultbuffer = CommonUtil.temp;
            blockResult = BlockResultbuffer.get(this.dkey);
            // Read on the timer thread before switching to the display thread.
            rsnumber = blockResult.getResults().size();
            // SWT widgets may only be touched on the display thread; syncExec also makes the timer
            // thread wait until this work is done.
            this.display.syncExec(new Runnable() {
                public void run() {
                    TableItem tableItem = reslutTable.getItem(index);
                    String deviceIdentifier = tableItem.getText(1).trim();
                    String itemserialNumber = tableItem.getText(2).trim();
                    // Rebuilt as "identifier;serial", the form used for the timer and command-map
                    // keys.
                    String key = deviceIdentifier + ";" + itemserialNumber;

                    String state = tableItem.getText(3);

                    // A status containing any of these localized texts ends polling: the timer for
                    // the key is cancelled and save is set by the selected tab.
                    if (state.contains(I18N.getMessageByKeyword("lineNumber"))
                            || state.contains(I18N
                                    .getMessageByKeyword("runstop"))
                            || state.contains(I18N
                                    .getMessageByKeyword("runstopone"))
                            || state
                                    .contains(I18N.getMessageByKeyword("havepass"))
                            || state
                                    .contains(I18N.getMessageByKeyword("passerror"))
                            || state.contains(I18N.getMessageByKeyword("runend"))) {
                    	
                    	if(DoController.mainTab != null && !DoController.mainTab.equals("device")) {
							AddDUCButtonListener.cancelTimer(key);
						} else {
							AddDeviceButtonListener.cancelTimer(key);
						}
                        
                        // With the first tab selected save is disabled; on any other tab it is
                        // enabled.
                        if (DoController.tabFoler.getSelectionIndex() == 0) {
                        	if(DoController.mainTab != null && !DoController.mainTab.equals("device")) {
								CreateContents.saveButton.setEnabled(false);
							} else {
								CreateContents.deviceSaveButton.setEnabled(false);
							}
                        } else {
                        	if(DoController.mainTab != null && !DoController.mainTab.equals("device")) {
        						CreateContents.saveButton.setEnabled(true);
        					} else {
        						CreateContents.deviceSaveButton.setEnabled(true);
        					}
                        }
                    }

                    // Cleared and rebuilt from the full list on every run rather than appended to.
                    resultText.setText("");
                    String resultTemp = "";
                    Vector<Result> resultList = blockResult.getResults();
                    for (int i = 0; i < resultList.size(); i++) {
                        Result rs = resultList.get(i);
                        // Line numbers are shown 1-based: a Result with lineNumber 4 and message
                        // "ok" yields the lineNumber label, 5, the message label, "ok" and CRLF.
                        resultTemp = resultTemp
                                + I18N.getMessageByKeyword("lineNumber")
                                + (rs.getLineNumber() + 1)
                                + I18N.getMessageByKeyword("message")
                                + rs.getMessage() + "\r\n";
                    }

                    // An empty list leaves the text empty, which the check further down relies on.
                    if (!resultTemp.equals("")) {
                        resultText.setText(resultTemp);
                        resultText.setSelection(resultText.getCharCount());
                    }

                    // Equal counts or more results than commands end the block; fewer results end
                    // it only once completenum equals runsum, e.g. 5 commands and 3 results with
                    // completenum 2 of runsum 4 keep polling until completenum reaches 4.
                    int commandnumber = CommonUtil.getMap().get(key).size();
                    if (commandnumber != rsnumber) {// 命令没有结束
                        if (rsnumber <= commandnumber) {
                            if (DoController.completenum == CommonUtil.runsum) {// 所有线程已经全部结束，本次线程没有拿到结果
                                end(key);
                            }
                        } else {
                            end(key);
                        }
                    } else {
                        end(key);
                    }

                    // no result yet: an error only once the block has ended (its timer cancelled above), else wait
                    boolean waiting = DoController.mainTab != null && !DoController.mainTab.equals("device")
                            ? AddDUCButtonListener.getTimer(key) != null : AddDeviceButtonListener.getTimer(key) != null;
                    // This branch runs only after a cancel in this or an earlier run has removed
                    // the timer for the key.
                    if (resultText.getText().trim().equals("") && !waiting) {
                    	if(DoController.mainTab != null && !DoController.mainTab.equals("device")) {
							AddDUCButtonListener.cancelTimer(key);
						} else {
							AddDeviceButtonListener.cancelTimer(key);
						}
                        TabItem temp;
                        // The first tab titled with the key is disposed and selection returns to
                        // the first tab.
                        for (int i = 0; i < DoController.tabFoler.getItemCount(); i++) {
                            temp = DoController.tabFoler.getItem(i);
                            if (temp.getText().equals(key)) {
                                temp.dispose();
                                DoController.tabFoler.setSelection(0);
                                break;
                            }
                        }
                        
                        // Close and save are disabled and detail re-enabled so the block can be
                        // opened again.
                        if(DoController.mainTab != null && !DoController.mainTab.equals("device")) {
							CreateContents.closedetailButton.setEnabled(false);
	                    	CreateContents.saveButton.setEnabled(false);
	                    	CreateContents.detailButton.setEnabled(true);
						} else {
							CreateContents.deviceCloseButton.setEnabled(false);
							CreateContents.deviceSaveButton.setEnabled(false);
							CreateContents.deviceDetailButton.setEnabled(true);
						}
                        
                        // open blocks until the box is dismissed, and since this runs inside
                        // syncExec the timer thread waits as well.
                        MessageBox box = new MessageBox(CreateContents.shell,
                                SWT.ICON_QUESTION | SWT.YES);
                        box.setText(I18N.getMessageByKeyword("error"));
                        box.setMessage(I18N.getMessageByKeyword("resultnull"));
                        box.open();
                    }

                }
            });

    }

    /**
     * Cancels the timer for the key and sets the save button by the selected tab, the same steps
     * as the status branch in run.
     */
    private void end(String key) {
    	if(DoController.mainTab != null && !DoController.mainTab.equals("device")) {
			AddDUCButtonListener.cancelTimer(key);
		} else {
			AddDeviceButtonListener.cancelTimer(key);
		}
        if (DoController.tabFoler.getSelectionIndex() == 0) {
        	if(DoController.mainTab != null && !DoController.mainTab.equals("device")) {
				CreateContents.saveButton.setEnabled(false);
			} else {
				CreateContents.deviceSaveButton.setEnabled(false);
			}
        } else {
        	if(DoController.mainTab != null && !DoController.mainTab.equals("device")) {
				CreateContents.saveButton.setEnabled(true);
			} else {
				CreateContents.deviceSaveButton.setEnabled(true);
			}
        }
    }

}
