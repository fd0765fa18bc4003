/*
 * Closes the application, either from a menu (no ShellEvent) or from a shell close event whose
 * doit flag decides if the close goes ahead. If a script is running, the user must confirm first.
 * Then, if the content has changed, the user is offered a save through an injected save action.
 * Before any close it stops agent work through reMoveAgentBuffer, sets the shared close flag and
 * increments countColse. These two values cause later calls to return at once.
 */
package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.raidConnecter.agentmanager.AgentBuffer;
import com.quadefen.configcenter.raidConnecter.agentmanager.resource.CLIConnecter;
import com.quadefen.configcenter.raidConnecter.task.TaskBuffer;
import com.quadefen.configcenter.uc.DoController;
import com.quadefen.configcenter.ui.AddDUCButtonListener;
import com.quadefen.configcenter.ui.AddDeviceButtonListener;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;

import java.util.Vector;

import org.dom4j.Node;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;

public class ExitAction extends AbstractActionListener {
	private AbstractActionListener saveFileAction;

	private AbstractActionListener saveTemplateAction;

	@Override
	public void doAction(TextViewer sourceViewer, Shell shell, Node navigationTree, ShellEvent e) {
		// Returns at once once a close has been recorded, so repeated close requests do nothing.
		if(CommonUtil.isClose()) return;
		// After more than two counted close attempts no further prompts are shown.
		if(countColse>2) return;
		MessageBox tips = null;
		if (CommonUtil.isExecuting) {
			tips = new MessageBox(shell, SWT.ICON_QUESTION
					| SWT.NO|SWT.YES);
			tips.setText(I18N.getMessageByKeyword("question"));//询问

			tips.setMessage(I18N.getMessageByKeyword("running"));//正在执行中
			int choice = tips.open();
			// 弹出否，简单终止逻辑
			if (choice == SWT.NO) {
				// From the menu, a refusal just returns. From a close event it vetoes the close
				// and counts the attempt.
				if (e == null) {
					return;
				} else {
					e.doit = false; 
					countColse++;
				}
			} else {
				this.closeShell(tips, shell, sourceViewer, e);
			}
		} else {
			this.closeShell(tips, shell, sourceViewer, e);
		}
		//取消定时器
		if(CommonUtil.timer!=null){
			CommonUtil.timer.cancel();
		}
	}

	private void closeShell(MessageBox tips, Shell shell,
			TextViewer sourceViewer, ShellEvent e) {
		if (hasChanged) {
			// While executing, the save prompt offers only yes and no, without cancel.
			if (CommonUtil.isExecuting) {
				tips = new MessageBox(shell, SWT.ICON_QUESTION
						| SWT.NO|SWT.YES);
			} else {
				tips = new MessageBox(shell, SWT.ICON_QUESTION
						| SWT.YES | SWT.NO | SWT.CANCEL);//询问是否保存配置
			}

			tips.setText(I18N.getMessageByKeyword("question"));//询问
			tips.setMessage(I18N.getMessageByKeyword("isSave"));
			int choice = tips.open();
			// 弹出是或否，简单终止逻辑
			if (choice == SWT.YES) {
				// The save actions come from the setters, so the matching one must be set before
				// the user can answer yes.
				if (isTemplate) {
					saveTemplateAction.doAction(sourceViewer, shell, null);
				} else {
					saveFileAction.doAction(sourceViewer, shell, null);
				}
				hasChanged=false;
				//设置所有的代理为关闭，停止发送命令
				reMoveAgentBuffer();
				// Without an event the shell is closed directly. With an event, doit = true lets
				// the pending close finish.
				if (e == null) {
					CommonUtil.setClose(true);
					shell.close(); // 关闭程序
				} else {
					CommonUtil.setClose(true);
					e.doit = true; // 关闭程序

				}
				
				countColse++;
			} else if (choice == SWT.NO) {
				//设置所有的代理为关闭，停止发送命令
				reMoveAgentBuffer();
				// Choosing not to save leaves the content marked as changed.
				hasChanged=true;
				if (e == null) {
					CommonUtil.setClose(true);
					shell.close();
				} else {
					CommonUtil.setClose(true);
					e.doit = true; // 关闭程序

				}
				countColse++;
			} else {
				// Any other answer, such as cancel, leaves the application open; from a close
				// event the close is vetoed.
				if (e == null) {
					return;
				} else {
					e.doit = false; // 取消关闭
				}
			}
		} else {
			//设置所有的代理为关闭，停止发送命令
			reMoveAgentBuffer();
			if (e == null) {
				CommonUtil.setClose(true);
				shell.close();
			} else {
				CommonUtil.setClose(true);
				e.doit = true; // 关闭程序

			}
			countColse++;
		}

	}

	/**
	 * Stops background work before exit. It cancels waiting add dialogs, sets the stop flags,
	 * clears the task buffer, and frees, unpauses and unnames each CLI connector. Any exception is
	 * printed and swallowed, so the close continues.
	 */
	public void reMoveAgentBuffer() {
		//如果添加设备在等待，就取消添加设备界面
		AddDeviceButtonListener.cancelAll();
		//如果添加UC 在等待 就取消
		AddDUCButtonListener.cancelAll();
	
		CommonUtil.setHasStop(true);
		CommonUtil.setAgentFlag(false);
		CommonUtil.isExecuting = false;

		//将所有的任务信息清除出
		TaskBuffer taskBuff = DoController.getTaskBuffer();
		taskBuff.removeTaskBuffer("1");
		//将agent任务缓存中的所有代理清除，
		try {
			AgentBuffer agentbuffer = DoController.getAgentbuffer();
			// Without an agent buffer only the shared timer is cancelled.
			if (agentbuffer == null) {
				CommonUtil.timer.cancel();
			} else {
				Vector<CLIConnecter> listcli = agentbuffer.getResourceList();
				if (listcli != null && listcli.size() > 0) {
					for (int i = 0; i < listcli.size(); i++) {
						CLIConnecter cliagent = listcli.get(i);
						cliagent.freeResource();
						cliagent.cancelPause();
						cliagent.setName(null);
					}
				}
				listcli.clear();
				//要清空缓冲，
				CommonUtil.timer.cancel();
				try {
					// Blocks the calling thread for five seconds after the connectors are freed,
					// which delays the close by that long.
					Thread.sleep(1000 * 5);//等待5秒钟 完全关掉
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	@Override
	public void doAction(TextViewer sourceViewer, Shell shell,
			Node navigationTree) {

	}

	@Override
	public void doAction(CompositeRuler compositeRuler,
			AnnotationRulerColumn annotationRulerColumn, StyledText inputText) {

	}

	@Override
	public void doAction(CompositeRuler compositeRuler,
			TextViewer sourceViewer, AnnotationRulerColumn annotationRulerColumn, StyledText inputText) {

	}

	@Override
	public void doAction(TextViewer sourceViewer, TabFolder tabFolder,
			String command, String keyword, Display display, StyledText stext) {

	}

	/**
	 * Must be called before a close prompt can be answered yes.
	 */
	public  void setSaveFileAction(AbstractActionListener saveFileAction) {
		this.saveFileAction = saveFileAction;
	}

	public void setSaveTemplateAction(
			AbstractActionListener saveTemplateAction) {
		this.saveTemplateAction = saveTemplateAction;
	}

}
