/*
 * Sends a CommandBlock's commands through a CLICommandSender, in normal mode or in debug mode.
 * Normal mode sends the commands in order and stops early if the stop flag is set or the sender is
 * no longer live. Debug mode sends commands up to and including the first breakpoint, highlights
 * that line in the source editor, and saves the unsent commands and the sender in CommonUtil.
 * doStep then sends one saved command, and doContinue runs on to the next breakpoint. UI work goes
 * through display.asyncExec, and CommonUtil.pause and debugsendcomplete publish where the debug
 * run stands.
 */
package com.quadefen.configcenter.raidConnecter.agentmanager.sender;

import com.quadefen.configcenter.informationData.script.CommandBlock;
import com.quadefen.configcenter.informationData.script.TextCommand;
import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.util.CommonUtil;

import java.util.List;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;

public class Sender {
	private CLICommandSender commandSender;
	/**
	 * Read from CreateContents once, when the Sender is constructed.
	 */
	TextViewer sourceViewer = CreateContents.sourceViewer;

	public void doTask(CommandBlock block, CLICommandSender commandSender,
			String mode, Display display, StyledText text) {
		this.commandSender = commandSender;

		List<TextCommand> blocklist = block.getCommands();
		// Only the exact mode "debug" selects debug mode; any other value runs normally.
		if (mode.equals("debug")) {
			display.asyncExec(new Runnable() {
				public void run() {
					text.setText("");
				}
			});
			// Reads the last element, so the block must hold at least one command.
			CommonUtil.setLastdebugCommand(blocklist
					.get(blocklist.size() - 1).getCommandText());
			StyledText inputText = sourceViewer.getTextWidget();
			// Removes each sent command from the block's list, so afterwards the list holds only
			// unsent commands and is saved as the debug list.
			while (blocklist.size() > 0 && CommonUtil.isAgentFlag()) {
				TextCommand command = blocklist.get(0);
				String commandStr = command.getCommandText();

				// Checked before sending, so a stop leaves the current command unsent.
				if (CommonUtil.isHasStop()) {
					break;
				}
				if (!command.getIsBreakPoint()) {

					CommonUtil.sendRecord.add(commandStr);
					commandSender.sendCommand(commandStr);
					CommonUtil.pause = false;
					display.asyncExec(new dispRuninfo(text, commandStr));

					blocklist.remove(0);

				} else {
					// The breakpoint command is itself sent; the run pauses after it, and the
					// sender is saved for doStep and doContinue.
					CommonUtil.sendRecord.add(commandStr);
					commandSender.sendCommand(commandStr);
					CommonUtil.setCommandSender(commandSender);
					blocklist.remove(0);
					CommonUtil.pause = true;

					display.asyncExec(new dispRuninfo(text, commandStr));

					// Example: if the breakpoint is the block's last command, the list is now
					// empty and no line is highlighted.
					if (blocklist.size() != 0)
						display.asyncExec(new setColor(display, commandStr,
								inputText, command.getLineNumber()));

					break;
				}

			}
			// Everything was sent: debugging is marked complete and the tools are disabled on the
			// UI thread.
			if (blocklist.size() < 1) {
				CommonUtil.debugsendcomplete = true;
				display.asyncExec(new Runnable() {
					public void run() {
						CommonUtil.setEnable(false);
					}
				});

			}
			CommonUtil.setDebugList(blocklist);

		} else {
			// Leaves the block's list untouched, unlike debug mode.
			for (int i = 0; i < blocklist.size(); i++) {
				if (CommonUtil.isHasStop()) {
					break;
				}
				// A sender that freeResource has shut down stops the loop and has its history
				// cleared.
				if (commandSender.isLive() == false) {
					commandSender.removeAll();
					break;
				}
				TextCommand command = blocklist.get(i);
				commandSender.sendCommand(command.getCommandText());
				CommonUtil.setCommandSender(commandSender);
			}

		}

	}

	/**
	 * Sends exactly one command from the saved debug list with the sender saved by doTask, so a
	 * debug-mode doTask must have run first.
	 */
	public void doStep(Display display, StyledText text,
			TextViewer sourceViewer) {
		display.asyncExec(new Runnable() {
			public void run() {
				CommonUtil.setEnable(false);
			}
		});

		List<TextCommand> debugList = CommonUtil.getDebugList();
		StyledText inputText = sourceViewer.getTextWidget();
		if (debugList.size() > 0) {

			CommonUtil.pause = false;
			commandSender = CommonUtil.getCommandSender();
			TextCommand command = debugList.get(0);
			String commandStr = command.getCommandText();
			CommonUtil.sendRecord.add(commandStr);
			commandSender.sendCommand(commandStr);
			debugList.remove(0);
			// If commands remain, the sent command's line is highlighted; otherwise the highlight
			// is cleared.
			if (debugList.size() != 0)
				display.asyncExec(new stepbySetcolor(display, commandStr,
						inputText, command.getLineNumber()));
			else
				display.asyncExec(new RedoColor(display, inputText));
			display.asyncExec(new stepbydispRuninfo(text, commandStr));

		} else {
			CommonUtil.pause = true;
			CommonUtil.debugsendcomplete = true;
			display.asyncExec(new Runnable() {
				public void run() {
					CommonUtil.setEnable(false);
				}
			});

		}
		// Whichever branch ran, the run ends paused.
		CommonUtil.pause = true;
		CommonUtil.getCurrentMenuToolsEnabledStatus();
	}

	/**
	 * Runs the saved debug list up to and including the next breakpoint, clearing the highlight
	 * before each ordinary command.
	 */
	public void doContinue(Display display, StyledText text,
			TextViewer sourceViewer) {
		display.asyncExec(new Runnable() {
			public void run() {
				CommonUtil.setEnable(false);
			}
		});

		List<TextCommand> debugList = CommonUtil.getDebugList();
		StyledText inputText = sourceViewer.getTextWidget();
		if (debugList.size() > 0) {
			commandSender = CommonUtil.getCommandSender();// 本次调试所在代理的发送者(同 doStep)
			while (debugList.size() > 0 && CommonUtil.isAgentFlag()
					&& CommonUtil.isHasStop() == false) {

				TextCommand command = debugList.get(0);
				String commandStr = command.getCommandText();

				if (command.getIsBreakPoint() == false) {

					CommonUtil.sendRecord.add(commandStr);
					commandSender.sendCommand(commandStr);
					CommonUtil.pause = false;
					display.asyncExec(new dispRuninfo(text, commandStr));

					display.asyncExec(new reSetColor(display, inputText));
					debugList.remove(0);

				} else {

					CommonUtil.sendRecord.add(commandStr);
					commandSender.sendCommand(commandStr);
					debugList.remove(0);
					CommonUtil.pause = true;

					if (debugList.size() != 0)
						display.asyncExec(new setColor(display, commandStr,
								inputText, command.getLineNumber()));
					else
						display.asyncExec(new RedoColor(display, inputText));
					display.asyncExec(new dispRuninfo(text, commandStr));

					break;

				}

			}
			// Set whether the loop stopped at a breakpoint, ran out or was stopped.
			CommonUtil.pause = true;

			if (debugList.size() == 0) {
				CommonUtil.debugsendcomplete = true;
				display.asyncExec(new Runnable() {
					public void run() {
						CommonUtil.setEnable(false);
					}
				});
			}
			// Clears the stop request so the next doContinue or doTask is not halted by it at
			// once.
			CommonUtil.setHasStop(false);
		} else {
			CommonUtil.debugsendcomplete = true;
			display.asyncExec(new Runnable() {
				public void run() {
					CommonUtil.setEnable(false);
				}
			});
		}
		CommonUtil.getCurrentMenuToolsEnabledStatus();
	}

	/**
	 * Wakes every thread waiting on this Sender's monitor.
	 */
	public synchronized void agentnotify() {
		notifyAll();
	}
}
