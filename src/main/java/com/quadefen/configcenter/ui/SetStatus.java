/*
 * Runnable that writes a status text: tab "click" goes to clickStatus, "disk" to diskStatus, and
 * any other value to updownStatus.
 */
package com.quadefen.configcenter.ui;

class SetStatus implements Runnable {

	private String tempStr;
	private String tab;

	public SetStatus(String key, String tab) {
		tempStr = key;
		this.tab = tab;
	}

	public void run() {
		if(tab.equals("click")){
			CreateContents.clickStatus.setText(tempStr);
		}
		else if(tab.equals("disk")){
			CreateContents.diskStatus.setText(tempStr);
		}
		else{
			CreateContents.updownStatus.setText(tempStr);
		}
	}
}
