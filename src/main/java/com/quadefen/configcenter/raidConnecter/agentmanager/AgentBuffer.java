/*
 * The constructor sets the CommonUtil agent flag, then builds maxconnections CLIConnecters that
 * share one TaskBuffer, ResultBuffer, Display and StyledText. It starts each one on its own thread
 * named "CLIAgent" and appends it to the caller's vector, which getResourceList returns.
 */
package com.quadefen.configcenter.raidConnecter.agentmanager;

import com.quadefen.configcenter.controler.resultbuffer.ResultBuffer;
import com.quadefen.configcenter.raidConnecter.agentmanager.resource.CLIConnecter;
import com.quadefen.configcenter.raidConnecter.task.TaskBuffer;
import com.quadefen.configcenter.util.CommonUtil;

import java.util.Vector;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;

public class AgentBuffer {
private Vector<CLIConnecter> workqueue;
private Integer maxConnecter;

public AgentBuffer(Integer maxconnections,TaskBuffer taskBuffer,ResultBuffer resultBuffer,Vector<CLIConnecter> workqueue,Display display,StyledText text){
	CommonUtil.setAgentFlag(true);
	this.workqueue=workqueue;
	maxConnecter=maxconnections;
	// Unboxes maxConnecter on each pass, so a null count throws NullPointerException and zero or
	// less starts no agents.
	for(int i=0;i<maxConnecter;i++){
		CLIConnecter cLIConnecter=new CLIConnecter(display, text);
		cLIConnecter.setTaskBuffer(taskBuffer);
		cLIConnecter.setResultBuffer(resultBuffer);
		Thread t=new Thread(cLIConnecter, "CLIAgent");
		t.start();
		// Adds to the caller's own Vector, whose synchronized methods let the caller see each
		// agent once it is added.
		workqueue.add(cLIConnecter);
	}
}
public Vector<CLIConnecter> getResourceList(){
	return workqueue;
}
}
