/*
 * Timer task that, each time it runs, passes a script's results to a new
 * TabFolderResultDisplayManager along with the shell, tab folder, mode, result buffer, display,
 * scripts and main tab captured at construction.
 */
package com.quadefen.configcenter.uc;

import com.quadefen.configcenter.controler.resultbuffer.ResultBuffer;
import com.quadefen.configcenter.controler.resultdisplayer.TabFolderResultDisplayManager;
import com.quadefen.configcenter.informationData.script.DebugScript;
import com.quadefen.configcenter.informationData.script.RunScript;
import com.quadefen.configcenter.ui.CreateContents;

import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;

public class DoDisplay extends TimerTask {
	private TabFolderResultDisplayManager tabFolderResultDisplayManager;
	private TabFolder tabFoler;
	private String mode;
	private Display display;
	private ResultBuffer resultBuffer;
	private RunScript runScript;
	private DebugScript debugScript;
	private Shell shell;
	private String mainTab;


	public void run() {
		tabFolderResultDisplayManager = new TabFolderResultDisplayManager();
		tabFolderResultDisplayManager.doProcess(shell, tabFoler, mode, resultBuffer, display,runScript,debugScript,mainTab);
	}
	

	
	public DoDisplay(TabFolder tabFoler, ResultBuffer resultBuffer, String mode, Display display,RunScript runScript,DebugScript debugScript,String mainTab){
		this.display = display;
		// The shell is read from the static CreateContents.shell when the task is built, so a
		// later change to that field is not seen by this task.
		this.shell = CreateContents.shell;
		this.tabFoler = tabFoler;
		this.resultBuffer = resultBuffer;
		this.mode = mode;
		// In debug mode the run script is dropped, so only debugScript reaches the display
		// manager; a null mode throws NullPointerException here.
		if (mode.equals("debug")) {
			this.runScript = null;
		} else {
			this.runScript = runScript;
		}
		this.debugScript = debugScript;
		this.mainTab = mainTab;
	}
}
