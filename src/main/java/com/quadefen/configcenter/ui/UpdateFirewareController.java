/*
 * Drives a queued batch of controller operations from the UI, handling one queue entry per call.
 * When CommonUtil.listarray is empty, it clears the run flags, re-enables the action buttons,
 * resets the progress bar and shows a completion dialog. Otherwise it locks the controls, enables
 * stop, starts a status thread and hands the next entry to the shared DoController.
 * setDoController must run before a non-empty queue is processed, because the controller is held
 * in a static field.
 */
package com.quadefen.configcenter.ui;

import com.quadefen.configcenter.controler.resultbuffer.ResultBuffer;
import com.quadefen.configcenter.uc.DoController;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;

import org.eclipse.jface.dialogs.MessageDialog;

public class UpdateFirewareController {
	private static DoController doController;

	public void setDoController(DoController doController) {
		UpdateFirewareController.doController = doController;
	}

	public static void updateController(ResultBuffer results) {
		if (CommonUtil.listarray.size() == 0) {
			CommonUtil.isdocess = false;
			CommonUtil.isfirewareupdateend = true;
			CommonUtil.issuccessful = true;
			CommonUtil.setExecuting(false);
			CommonUtil.isExecuting = false;

			CreateContents.selectfirmwarebutton.setEnabled(true);
			CreateContents.stopToolItem.setEnabled(false);
			CreateContents.stopMenuItem.setEnabled(false);
			CreateContents.diskProgressBar.setSelection(0);

			CreateContents.downloadsubmitButton.setEnabled(true);
			CreateContents.uploadsubmitButton.setEnabled(true);
			CreateContents.clickOkButton.setEnabled(true);
			CreateContents.startButton.setEnabled(true);

			MessageDialog.openInformation(CreateContents.shell, I18N.getMessageByKeyword("messagetop"),
					I18N.getMessageByKeyword("opcom"));
		} else {
			// Expects diskarray to hold an entry here; remove(0) on an empty list throws
			// IndexOutOfBoundsException.
			CommonUtil.diskarray.remove(0);
			CommonUtil.issuccessful = true;
			CreateContents.selectfirmwarebutton.setEnabled(false);
			CreateContents.downloadsubmitButton.setEnabled(false);
			CreateContents.uploadsubmitButton.setEnabled(false);
			CreateContents.clickOkButton.setEnabled(false);
			CreateContents.startButton.setEnabled(false);

			// Each queued entry needs at least five fields: index, type, main tab, mode and one
			// IP. Removing it before processing keeps the next call from running it again.
			String[] fields = CommonUtil.listarray.get(0);
			CommonUtil.listarray.remove(0);

			String index = fields[0];
			String type = fields[1];
			String mainTab = fields[2];
			String mode = fields[3];
			String[] ip = new String[1];
			ip[0] = fields[4];

			CommonUtil.setAllEnableClose();

			CreateContents.stopMenuItem.setEnabled(true);

			CreateContents.stopToolItem.setEnabled(true);

			CommonUtil.setExecuting(true);	
			CommonUtil.isExecuting = true;	 //加锁

			CreateContents.diskStatus.setText(I18N.getMessageByKeyword("runstart"));
			// The status thread starts before doProcess, so it runs alongside the operation rather
			// than after it.
			Thread progressThread = new Thread(new SetStatusForSelectAndClick("click",CreateContents.startButton.getDisplay()));
			
			progressThread.start();
			doController.doProcess(CreateContents.sourceViewer, CreateContents.resultTab, index, type, mainTab, mode,
					CreateContents.startButton.getDisplay(), CreateContents.helpShowText, results, ip);
		}
	}
}
