/*
 * Background loop that sets the disk status once, then, while CommonUtil.isExecuting holds, pushes
 * a cycling progress value through blocking syncExec every 100 ms, skipping updates once the
 * display is disposed.
 */
package com.quadefen.configcenter.ui;

import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;

import org.eclipse.swt.widgets.Display;

class SetStatusForSelectAndClick implements Runnable {
	private String tab;
	private Display display;
	private int progress = 0;
	public SetStatusForSelectAndClick(String tab, Display display) {
		this.tab=tab;
		this.display = display;
	}

	public void run() {
		if( CommonUtil.isExecuting && !display.isDisposed()){
			display.syncExec(new SetStatus(I18N.getMessageByKeyword("Execting"),"disk"));
		}
		while(CommonUtil.isExecuting ){
			if(!display.isDisposed()){
				display.syncExec(new SetDiskProgressBar(progress,tab));
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Shows 0, 10, …, 100; the next step, 110, wraps to 0.
			progress+=10;
			if(progress>100){
				progress=0;
			}
		}
	}
}
