/*
 * Runnable that applies a progress value to CreateContents.clickProgressBar for tab "click", and
 * otherwise to updownProgressBar.
 */
package com.quadefen.configcenter.ui;

class SetProgressBar implements Runnable {

	private int progress;
	private String tab;

	public SetProgressBar(int progress, String tab) {
		this.progress = progress;
		this.tab = tab;
	}

	public void run() {
		if(tab.equals("click")){
			CreateContents.clickProgressBar.setSelection(progress);
		}
		else{
			CreateContents.updownProgressBar.setSelection(progress);
		}
	}
}
