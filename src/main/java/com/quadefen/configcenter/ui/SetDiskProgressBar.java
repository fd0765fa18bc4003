/*
 * Runnable, run through Display.syncExec, that sets a progress value: tab "click" updates
 * diskProgressBar, any other tab updownProgressBar.
 */
package com.quadefen.configcenter.ui;

class SetDiskProgressBar implements Runnable {

	private int progress;
	private String tab;

	public SetDiskProgressBar(int progress, String tab) {
		this.progress = progress;
		this.tab = tab;
	}

	public void run() {
		if(tab.equals("click")){
			CreateContents.diskProgressBar.setSelection(progress);
		}
		else{
			CreateContents.updownProgressBar.setSelection(progress);
		}
	}
}
