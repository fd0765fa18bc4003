/*
 * Runs or debugs a command script from the UI. It reads editor text or wizard inputs, checks and
 * filters the lines, turns them into a RunScript or DebugScript, queues the script's command
 * blocks on the shared TaskBuffer with an AgentBuffer, builds the result widgets in tab 0 and
 * schedules a repeating DoDisplay refresh on CommonUtil.timer. doProcess is the entry point, and
 * its helpers share static fields (tabFoler, display, mainTab, runScript, reslutTable, taskBuffer,
 * agentbuffer) that other classes read through the static getters. doProcess uses
 * scriptConversion, taskBuffer and, depending on the tab, a listener field without null checks, so
 * their setters have to run first.
 */
package com.quadefen.configcenter.uc;

import com.quadefen.configcenter.controler.resultbuffer.ResultBuffer;
import com.quadefen.configcenter.controler.resultdisplayer.TabFolderResultDisplayManager;
import com.quadefen.configcenter.informationData.script.CommandBlock;
import com.quadefen.configcenter.informationData.script.DebugScript;
import com.quadefen.configcenter.informationData.script.RunScript;
import com.quadefen.configcenter.informationData.wizarddata.WizardPrecompiler;
import com.quadefen.configcenter.raidConnecter.agentmanager.AgentBuffer;
import com.quadefen.configcenter.raidConnecter.agentmanager.resource.CLIConnecter;
import com.quadefen.configcenter.raidConnecter.task.TaskBuffer;
import com.quadefen.configcenter.scriptconversion.ScriptConversion;
import com.quadefen.configcenter.ui.AddDUCButtonListener;
import com.quadefen.configcenter.ui.AddDeviceButtonListener;
import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.ui.UpdateFirewareController;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class DoController {
	// command,data process class
	private ScriptConversion scriptConversion;
	private WizardPrecompiler wizardPrecompiler;
	// task buffer
	private static TaskBuffer taskBuffer;
	/**
	 * Result tab folder from the latest doProcess call; item 0 holds the summary table or debug
	 * text, and later items are detail tabs that disposeDetail removes.
	 */
	public static TabFolder tabFoler;
	public static Display display;
	// RAID agent buffer
	private static AgentBuffer agentbuffer;

	/**
	 * Handed to the AgentBuffer constructor; its accessors synchronize on this instance.
	 */
	private Vector<CLIConnecter> workqueue;

	// script>>
	public static RunScript runScript = null;
	private DebugScript debugScript = null;
	public ResultBuffer resultBuffer;
	/**
	 * Copy of CommonUtil's run count; zero marks the first pass, which decides whether result
	 * widgets are reused or rebuilt and whether the timer is replaced.
	 */
	private int runtime = 0;
	// listener load class
	private AddDUCButtonListener addDUCButtonListener;
	private AddDeviceButtonListener addDeviceButtonListener;

	/**
	 * Reset to zero at the start of every doProcess call.
	 */
	public static int completenum = 0;

	public static String mainTab = null;

	// detail save variable
	public static Table reslutTable = null;
	/**
	 * Row index of the last selection in the result table, stored by the table's selection
	 * listener.
	 */
	private Integer line = null;

	/**
	 * Run script
	 * @param sourceViewer
	 * @param resultTabFoler
	 * @param tempStr1
	 * @param tempStr2
	 * @param mainTab
	 * @param mode
	 * @param display
	 * @param helpShowText
	 * @param resultBuffer
	 * @param bufferread
	 */
	public void doProcess(TextViewer sourceViewer, TabFolder resultTabFoler,
			String tempStr1, String tempStr2, String mainTab, String mode,
			Display display, StyledText helpShowText,
			ResultBuffer resultBuffer, String[] bufferread) {
		// Counters are cleared first, so they are already reset even when a later check returns
		// early.
		completenum = 0;
		CommonUtil.times.clear();
		// get code text
		StyledText inputText = sourceViewer.getTextWidget();
		// get run result list
		this.resultBuffer = resultBuffer;
		// get result tab folder
		tabFoler = resultTabFoler;
		// get display
		this.display = display;

		// display and mainTab are static, so these assignments change what getDisplay and
		// getMainTab return to all callers.
		this.mainTab = mainTab;

		String command;
		String[] commandArray = null;

		// The trimmed text is used only for the empty check and the editor split; later steps read
		// the widget text again so indices match editor lines.
		command = inputText.getText().trim();
		// judge is windows platform
		boolean windows = CommonUtil.isWindowsPlatform();
		// collapse repeated spaces
		while (command.contains("  ")) {
			// Each replaceAll pass replaces non-overlapping pairs, so the loop repeats until no
			// pair is left; five spaces become three, then two, then one, after three passes.
			command = command.replaceAll("  ", " ");
		}
		
		// Only the editor tab checks the text and switches the UI into running state here; wizard
		// and device tabs go straight to building the script.
		if (mainTab.equals("editor")) {
			// For an empty script, show an error, restore the idle buttons, repaint the rulers,
			// make the editor writable again and return before any buffer is touched.
			if (command.equals("") || command == null) {
				MessageBox messageBox = new MessageBox(
						CreateContents.shell, SWT.ICON_ERROR | SWT.YES);
				messageBox.setText(I18N.getMessageByKeyword("error"));
				messageBox
						.setMessage(I18N.getMessageByKeyword("notvalid"));
				messageBox.open();
				CommonUtil.setExecuting(false);
				setRelateButtonStatus();
				CreateContents.ruler.getControl().redraw();
				CreateContents.lineNumberRulerColumn.redraw();
				CreateContents.inputText.setEditable(true);
				return;
			}
			// judge text format is valid
			String tempStr = inputText.getText();
			String[] validateStr = null;
			// On Windows only CRLF splits lines; elsewhere CRLF, LF or CR each do. validateStr is
			// untrimmed so that its indices are real editor line numbers for the underline.
			if (windows) {
				commandArray = command.split("\r\n");
				// 用于判断命令结果
				validateStr = tempStr.split("\r\n");
			} else {
				commandArray = command.split("\r\n|\n|\r");
				validateStr = tempStr.split("\r\n|\n|\r");
			}
			// validateCommand has already underlined the offending line; the UI is reset to idle
			// before the error dialog opens.
			if (!validateCommand(validateStr, sourceViewer)) {
				CommonUtil.setExecuting(false);
				setRelateButtonStatus();
				CreateContents.ruler.getControl().redraw();
				CreateContents.lineNumberRulerColumn.redraw();
				CreateContents.inputText.setEditable(true);
				MessageBox messageBox = new MessageBox(
						CreateContents.shell, SWT.ICON_ERROR | SWT.YES);
				messageBox.setText(I18N.getMessageByKeyword("error"));
				messageBox
						.setMessage(I18N.getMessageByKeyword("notvalid"));
				messageBox.open();
				return;
			}

			if (!mode.equals("debug")) {
				CreateContents.statusText.setText(I18N
						.getMessageByKeyword("runstart"));
			} else {
				CreateContents.statusText.setText(I18N
						.getMessageByKeyword("debugstart"));
			}
			// Execution is marked as started and Stop is enabled only after the script has passed
			// the checks.
			CommonUtil.setExecuting(true);
			CreateContents.stopMenuItem.setEnabled(true);
			CreateContents.stopToolItem.setEnabled(true);
		}
		runtime = CommonUtil.getRunCount();
		Vector<CommandBlock> blockList = null;// script command block
		int firstRunTime;
		int displayRunTime;
		if (windows) {
			// Split from the raw text so indices equal editor line numbers; for "\n#device\n//
			// x\nshowdisk\n#end", lineList becomes [1, 3, 4].
			commandArray = inputText.getText().split("\r\n");
		} else {
			commandArray = inputText.getText().split("\r\n|\n|\r");
		}
		List<Integer> lineList = getlineNuber(commandArray);
		// get valid command
		if (windows) {
			// Uses the same blank and // filter as getlineNuber, so the i-th command pairs with
			// the i-th entry of lineList.
			commandArray = getValidCommand(inputText.getText().trim()
					.split("\r\n"));
		} else {
			commandArray = getValidCommand(inputText.getText().trim()
					.split("\r\n|\n|\r"));
		}
		// Run mode builds a RunScript and queues each of its blocks; debug mode builds a
		// DebugScript and queues its single block.
		if (!mode.equals("debug")) {

			createRunScript(mainTab, tempStr1, tempStr2, commandArray,
					lineList, mode,bufferread);

			// No script was built. Stop handling depends on the tab; passthrough reports a failure
			// for the first entry of CommonUtil.diskarray and then calls updateController.
			if (runScript == null) {
				if (mainTab.equals("editor")) {
					TabFolderResultDisplayManager.editorrunstop();
				} else if (mainTab.equals("device")) {
					TabFolderResultDisplayManager.devicerunstop();
				} else if (mainTab.equals("passthrough")) {
					MessageDialog.openInformation(CreateContents.shell, I18N.getMessageByKeyword("messagetop"),
							CommonUtil.diskarray.get(0) + " " + I18N.getMessageByKeyword("controlfail"));
					UpdateFirewareController.updateController(resultBuffer);
				}
				return;
			}

			// task buffer>>

			createAgentBuffer(mode, helpShowText);

			blockList = runScript.getBlockList();
			// The run total is the block count, and each block is queued with the script
			// identifier and the agent buffer.
			CommonUtil.setRunsum(blockList.size());
			for (int i = 0; i < blockList.size(); i++) {
				CommandBlock block = blockList.get(i);
				taskBuffer.addTask(block, runScript.getIdentifier(),
						agentbuffer);
			}
		} else {
			// debug script
			if (debugScript != null) {
				debugScript = null;
			}

			// Comments trailing inside a line are cut off before conversion; the lines were
			// filtered beforehand, so the count still matches lineList.
			commandArray = reMoveComment(commandArray);

			debugScript = scriptConversion.conversionScript(commandArray,
					lineList, CommonUtil.lineImage, CreateContents.shell);

			// Conversion failed, so the debug UI is ended. On a rerun, tab 0 also gets a fresh
			// StyledText in place of its old control.
			if (debugScript == null) {
				CommonUtil.isExecuting = false;
				CreateContents.inputText.setEditable(true);
				setStatusForRelateButton();
				CreateContents.statusText.setText(I18N
						.getMessageByKeyword("debugend"));
				if (CreateContents.tabFolder.getSelectionIndex() == 3) {
					TabFolderResultDisplayManager.inputisnull();
					CommonUtil.getCurrentMenuToolsEnabledStatus();
				}
				if (runtime != 0) {
					TabItem item = tabFoler.getItem(0);
					int number = tabFoler.getItemCount();
					if (number > 1) {
						// Index 1 is disposed each time because the later tabs shift down after
						// each dispose; with four tabs this runs three times and leaves only tab
						// 0.
						for (int i = 1; i < number; i++) {
							tabFoler.getItem(1).dispose();
						}
					}
					item.getControl().dispose();
					StyledText resultText = new StyledText(tabFoler,
							SWT.BORDER | SWT.V_SCROLL | SWT.WRAP
									| SWT.MULTI);
					resultText
							.setFont(SWTResourceManager
									.getFont("Courier", 10, SWT.NORMAL));
					item.setControl(resultText);

					CreateContents.stopButton.setEnabled(false);
					CreateContents.detailButton.setEnabled(false);
				}
				return;
			}

			// task buffer>>
			createAgentBuffer(mode, helpShowText);
			taskBuffer.addTask(debugScript.getBlock(), debugScript
					.getIdentifier(), agentbuffer);
		}
		// Hands the queue to the button listener of the active tab so its stop and detail actions
		// reach the same tasks.
		if (mainTab.equals("editor")) {
			addDUCButtonListener.setTaskBuffer(taskBuffer);
		} else if (mainTab.equals("device")) {
			addDeviceButtonListener.setTaskBuffer(taskBuffer);
		}
		// Called only after every block for this pass has been added.
		taskBuffer.setIsfinish(true);

		// choose debug>>
		if (mainTab.equals("editor")) {
			createEditorResultDisplayTable(mode, blockList);
		} else if (mainTab.equals("device")) {
			// The device tab reuses the Table that is already in tab 0; the cast assumes that
			// control is a Table.
			TabItem item = tabFoler.getItem(0);
			reslutTable = (Table) item.getControl();
			disposeDetail();
			showresults(blockList, item);
		}

		// add timer>>

		if (runtime != 0) {
			// A cancelled java.util.Timer cannot schedule again, so on reruns the old one is
			// cancelled and replaced; the first run uses the existing CommonUtil.timer.
			CommonUtil.timer.cancel();
			CommonUtil.timer = new Timer();
		}

		// Clears the shared per-run result text buffers before the refresh task starts.
		CommonUtil.overtimeFailTempBuffer = "";
		CommonUtil.connectFailTempBuffer = "";
		CommonUtil.failTempBuffer = "";
		CommonUtil.successTempBuffer = "";

		// Both properties are in seconds and default to 5 and 3, giving a first refresh after 5000
		// ms and then one every 3000 ms; a non-numeric value makes new Integer throw
		// NumberFormatException.
		String firstRunTimeString = CommonUtil.getPropertyValue("displayfirstRunTime");

		if(firstRunTimeString == null){
			firstRunTimeString = "5";
		}
		firstRunTime = (new Integer(firstRunTimeString)).intValue();
		String displayRunTimeString = CommonUtil.getPropertyValue("displayRunTime");
			
		if(displayRunTimeString == null){
			displayRunTimeString = "3";
		}
		displayRunTime = (new Integer(displayRunTimeString)).intValue();

		CommonUtil.timer.schedule(new DoDisplay(tabFoler, resultBuffer,
				mode, this.display, runScript, debugScript, mainTab),
				firstRunTime * 1000, displayRunTime * 1000);
		// Increments the stored run count so the next call sees runtime above zero.
		CommonUtil.setRunCount(++runtime);
	}

	/**
	 * Trims each line, drops blank and // lines, joins the rest with ";" and splits again; [" a ",
	 * "", "// c", "b"] gives "a;b;" and then ["a", "b"], because split drops trailing empty
	 * strings. If every line is dropped, the result is one empty string.
	 */
	private String[] getValidCommand(String[] arg) {
		String[] validCommand = null;
		String temp = "";
		for (int i = 0; i < arg.length; i++) {
			if (arg[i].trim().equals("") || arg[i].trim().startsWith("//")) {
				continue;
			} else {
				temp += arg[i].trim() + ";";
			}
		}
		validCommand = temp.split(";");
		return validCommand;
	}

	/**
	 * 获取实际命令的行号
	 * 
	 * @param commandArray
	 * @return
	 */
	private List<Integer> getlineNuber(String[] commandArray) {
		// Records the zero-based index of each non-blank, non-// line, which is the editor line
		// each kept command came from.
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < commandArray.length; i++) {
			if (commandArray[i].trim().equals("")
					|| commandArray[i].trim().startsWith("//")) {
				continue;
			} else {
				list.add(i);
			}
		}
		return list;
	}

	/**
	 * 生成editor result table
	 * 
	 * @param mode
	 * @param blockList
	 */
	private void createEditorResultDisplayTable(String mode,
			Vector<CommandBlock> blockList) {
		TabItem item = tabFoler.getItem(0);
		if (!mode.equals("debug")) {
			// Only on the first run is tab 0's initial control disposed before a new Table is
			// placed in it.
			if (runtime == 0) {
				item.getControl().dispose();
			}
			disposeDetail();
			// A new four-column table is created on every run pass, with widths 100, 250, 100 and
			// 200 for row number, device, serial number and state.
			reslutTable = new Table(tabFoler, SWT.FULL_SELECTION
					| SWT.BORDER);
			reslutTable.setLayoutDeferred(true);
			reslutTable.setLinesVisible(true);
			reslutTable.setHeaderVisible(true);
			for (int i = 0; i < 4; i++) {
				new TableColumn(reslutTable, SWT.NONE); // title
			}

			reslutTable
					.getColumn(0)
					.setText(
							I18N
									.getMessageByKeyword("reslutColumn0"));
			reslutTable.getColumn(0).setWidth(100);

			reslutTable
					.getColumn(1)
					.setText(
							I18N
									.getMessageByKeyword("reslutColumn1"));
			reslutTable.getColumn(1).setWidth(250);

			reslutTable
					.getColumn(2)
					.setText(
							I18N
									.getMessageByKeyword("reslutColumn2"));
			reslutTable.getColumn(2).setWidth(100);
			reslutTable
					.getColumn(3)
					.setText(
							I18N
									.getMessageByKeyword("reslutColumn3"));
			reslutTable.getColumn(3).setWidth(200);

			showresults(blockList, item);
			// Set after showresults, so showresults sees the forwardstate left by the previous
			// pass when it decides whether to register listeners.
			CommonUtil.forwardstate = "parallel";
		} else {
			// In debug mode the first run reuses tab 0's StyledText (the cast assumes that type).
			// Reruns drop the detail tabs and put a new read-only StyledText in tab 0.
			if (runtime == 0) {
				StyledText resultText = (StyledText) item.getControl();
				resultText.setFont(SWTResourceManager.getFont("Courier", 10,
						SWT.NORMAL));
			} else {
				int number = tabFoler.getItemCount();
				if (number > 1) {
					for (int i = 1; i < number; i++) {
						tabFoler.getItem(1).dispose();
					}
				}
				item.getControl().dispose();
				StyledText resultText = new StyledText(tabFoler, SWT.BORDER
						| SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
				resultText.setFont(SWTResourceManager.getFont("Courier", 10,
						SWT.NORMAL));
				resultText.setEditable(false);
				item.setControl(resultText);

				CreateContents.stopButton.setEnabled(false);
				CreateContents.detailButton.setEnabled(false);
			}
		}
	}

	/**
	 * Used when debug conversion fails: it switches off continue, step and stop, sets the
	 * debug-result status flag and turns the wizard submit buttons back on.
	 */
	private void setStatusForRelateButton() {
		CreateContents.continueMenuItem.setEnabled(false);
		CreateContents.stepByMenuItem.setEnabled(false);
		CreateContents.stopMenuItem.setEnabled(false);

		CreateContents.continueToolItem.setEnabled(false);
		CreateContents.stopToolItem.setEnabled(false);
		CreateContents.stepByToolItem.setEnabled(false);
		
		CommonUtil.setGetDebugResultStatus(true);

		CreateContents.downloadsubmitButton.setEnabled(true);
		CreateContents.uploadsubmitButton.setEnabled(true);
		CreateContents.clickOkButton.setEnabled(true);
	}

	/**
	 * Returns the run and debug controls to their idle state: run and debug are enabled, stop is
	 * disabled and the wizard buttons are on.
	 */
	private void setRelateButtonStatus() {
		CreateContents.debugToolItem.setEnabled(true);
		CreateContents.debugMenuItem.setEnabled(true);
		CreateContents.runMenuItem.setEnabled(true);
		CreateContents.runToolItem.setEnabled(true);
		CreateContents.stopMenuItem.setEnabled(false);
		CreateContents.stopToolItem.setEnabled(false);

		CreateContents.uploadsubmitButton.setEnabled(true);
		CreateContents.downloadsubmitButton.setEnabled(true);
		CreateContents.clickOkButton.setEnabled(true);
	}

	/**
	 * Lines that begin with // in column 0 are dropped; other lines are cut at their first //, so
	 * "showdisk // list" becomes "showdisk " with its trailing space kept.
	 */
	private String[] reMoveComment(String[] commandArray) {
		List<String> commands = new ArrayList<String>();
		for (int i = 0; i < commandArray.length; i++) {
			if (!commandArray[i].startsWith("//")) {
				// 去掉注释
				if (commandArray[i].contains("//")) {// 命令行中加入注释
					int indexOf = commandArray[i].indexOf("//");
					commands.add(commandArray[i].substring(0, indexOf));
				} else {
					commands.add(commandArray[i]);// 无注释直接加入
				}
			}
		}
		// 恢复原始的命令
		commandArray = new String[commands.size()];
		for (int i = 0; i < commands.size(); i++) {
			commandArray[i] = commands.get(i);
		}
		return commandArray;
	}

	/**
	 * Produces consecutive numbers startLine through startLine + length - 1; the device tab passes
	 * 0 so each command maps to its own position.
	 */
	private List<Integer> getlineNuber(int startLine, int length) {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < length; i++) {
			list.add(startLine + i);
		}
		return list;
	}

	private boolean validateCommand(String[] commandText, TextViewer sourceViewer) {
		String[] textScript = commandText;
		int lenth = textScript.length;
		boolean status = true;

		List<Integer> list = new ArrayList<Integer>();

		// The shared map is cleared and then filled with the trimmed, non-blank, non-comment lines
		// keyed by line index; it stays filled after this method returns.
		CommonUtil.validateDataMap.clear();

		for (Integer i = 0; i < lenth; i++) {
			if (textScript[i].trim().startsWith("//")
					|| textScript[i].trim().equals("")) {
				continue;
			} else {
				CommonUtil.validateDataMap.put(i, textScript[i].trim());
				list.add(i);
			}
		}
		
		// Any line, including a comment line, that contains ";" or "?" fails the whole script
		// without an underline.
		for (Integer j = 0; j < lenth; j++) {
			if (textScript[j].trim().contains(";")
					|| textScript[j].trim().contains("?")) {
				return false;
			}
		}
		Map<Integer, String> map = CommonUtil.validateDataMap;
		// 脚本内容为空，直接提示错误
		if (map.isEmpty()) {
			return false;
		}
		// 处理脚本的中命令
		for (Integer i = 0; i < list.size(); i++) {
			String temStr = map.get(list.get(i));

			while (temStr.contains("  ")) {
				temStr = temStr.replaceAll("  ", " ");
			}
			
			// When only one line is kept, it is checked as both first and last; "#device" alone
			// fails because it does not start with #end.
			if (i == 0) {
				if (temStr.startsWith("#device")
						|| temStr.startsWith("connect")) {
					// 判断最后一行是否是命令的结束符
					Integer endline = list.size() - 1;
					String endStr = map.get(list.get(endline));
					if (temStr.startsWith("#device")) {
						if (!endStr.startsWith("#end")) {
							addErrorNotice(endStr, list.get(endline));
							return false;
						}
					} else if (temStr.startsWith("connect")) {
						if (!endStr.startsWith("disconnect")) {
							addErrorNotice(endStr, list.get(endline));
							return false;
						}
					}

				} else {// 不是正确的开始符
					addErrorNotice(temStr, list.get(i));
					return false;
				}
			} else {
				if (i == list.size() - 1) {

					if (!temStr.startsWith("#end")
							&& !temStr.startsWith("disconnect")) {
						addErrorNotice(temStr, list.get(i));
						return false;
					} else if (temStr.startsWith("#end")) {
						// Text after "#end" must be empty or begin with //; "#end//done" passes,
						// while "#end // done" and "#endx" fail.
						String rest = temStr.substring(4);
						if (!rest.equals("") && !rest.startsWith("//")) {
							addErrorNotice(temStr, list.get(i));
							return false;
						}
					} else if (temStr.startsWith("disconnect")) {
						// The same rule applies after the ten characters of "disconnect".
						String rest = temStr.substring(10);
						if (!rest.equals("") && !rest.startsWith("//")) {
							addErrorNotice(temStr, list.get(i));
							return false;
						}
					}

				} else {

					if (temStr.startsWith("#device") || temStr.startsWith("#end")
							|| temStr.startsWith("connect")
							|| temStr.startsWith("disconnect")) {
						addErrorNotice(temStr, list.get(i));
						return false;
					}

					String[] commandArray = CommonUtil.options;

					if (!checkCommand(temStr, commandArray)) {
						addErrorNotice(temStr, list.get(i));
						return false;
					}
				}
			}
		}
		return status;
	}

	private void addErrorNotice(String tempCommand, int line) {
		StyleRange newstyle = new StyleRange();
		// Underlines from the start of the editor line for the length of the trimmed,
		// space-collapsed command, so with leading indentation the mark starts at column 0.
		newstyle.start = CreateContents.inputText.getOffsetAtLine(line);
		newstyle.length = tempCommand.length();
		newstyle.fontStyle = SWT.ITALIC;
		newstyle.underline = true;
		CreateContents.inputText.setStyleRange(newstyle);
	}

	/**
	 * A line matches an option when it equals it or continues with a space or //; for option
	 * "show", "show disk" and "show//x" match, but "showdisk" does not.
	 */
	private boolean checkCommand(String inputText, String[] existCommand) {
		for (int i = 0; i < existCommand.length; i++) {
			String command = existCommand[i];
			if (inputText.equals(command)) {
				return true;
			} else {
				if (inputText.startsWith(command + " ")
						|| inputText.startsWith(command + "//")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * generate run script
	 * 
	 * @param mainTab
	 * @param tempStr1
	 * @param tempStr2
	 * @param commandArray
	 * @param lineList
	 * @param mode
	 * @param bufferread
	 */
	private void createRunScript(String mainTab, String tempStr1,
			String tempStr2, String[] commandArray, List lineList, String mode,
			String[] bufferread) {

		// clear resource Pool
		if (runScript != null) {
			// Cleared first so that any branch that returns early leaves null, which doProcess
			// treats as nothing to run.
			runScript = null;
		}

		String[] ipBuffer = CommonUtil.getRunDevice();

		// script logic.
		if (mainTab.equals("editor")) {

			// remove comment in commandArray
			commandArray = reMoveComment(commandArray);

			runScript = scriptConversion.conversionScript(commandArray,
					lineList, mode, CreateContents.shell, mainTab);

		} else {
			// wizard logic.
			if (ipBuffer == null || ipBuffer.length == 0) {
				// Wizard tabs need at least one run device; with none, the method returns and
				// runScript stays null. The editor path does not check this.
				return;
			} else if (mainTab.equals("download")) {
				if (tempStr1.equals("")) {
					return;
				}
				if (wizardPrecompiler == null) {
					wizardPrecompiler = new WizardPrecompiler();
				}
				// The download flag picks one of four precompiler calls; any other value leaves
				// runScript null.
				int DownLoadMethod = CommonUtil.getDownloadFlag();
				switch (DownLoadMethod) {
				case 1:
					runScript = wizardPrecompiler.updatefw(ipBuffer, tempStr1);
					break;
				case 2:
					runScript = wizardPrecompiler.updatefwbr(ipBuffer,
							tempStr1, tempStr2);
					break;
				case 3:
					runScript = wizardPrecompiler.importconfig(ipBuffer,
							tempStr1);
					break;
				case 4:
					runScript = wizardPrecompiler.showdisk(ipBuffer);
					break;
				}
			} else if (mainTab.equals("upload")) {
				runScript = wizardPrecompiler.exportconfig(ipBuffer, tempStr1);

			} else if (mainTab.equals("passthrough")) {
				if (wizardPrecompiler == null) {
					wizardPrecompiler = new WizardPrecompiler();
				}
				int type;
				// "Sega" selects type 1; any other value selects type 2.
				if (tempStr2.equals("Sega")) {
					type = 1;
				} else {
					type = 2;
				}
				for(int i=0;i<bufferread.length;i++){
					System.out.println(bufferread[i]);
				}
				// Passthrough builds its script from bufferread instead of the run device list.
				runScript = wizardPrecompiler.passthrough(bufferread, tempStr1, type);
			} else if (mainTab.equals("clickSyn")) {
				// NTP passes tempStr1 as the second argument and Raid as the third; a null NTP
				// result shows a warning, and any other tempStr2 leaves runScript null.
				if (tempStr2.equals("NTP")) {
					runScript = wizardPrecompiler.setdate(ipBuffer, tempStr1, null);
					
					if ( runScript == null ) {
						MessageBox messageBox = new MessageBox(CreateContents.shell, SWT.ICON_QUESTION | SWT.YES);
						messageBox.setText(I18N.getMessageByKeyword("warn"));
						messageBox.setMessage(I18N.getMessageByKeyword("ipnull"));
						messageBox.open();
					}
					
				} else if (tempStr2.equals("Raid")) {
					runScript = wizardPrecompiler.setdate(ipBuffer, null,tempStr1);
				}
			} else if (mainTab.equals("device")) {

				// The device tab ignores the commandArray passed in and splits tempStr1 again,
				// numbering the lines from 0 because they do not come from the editor.
				boolean windows = CommonUtil.isWindowsPlatform();
				if (windows) {
					commandArray = tempStr1.split("\r\n");
				} else {
					commandArray = tempStr1.split("\r\n|\n|\r");
				}
				// remove comment in commandArray
				commandArray = reMoveComment(commandArray);
				lineList = getlineNuber(0, commandArray.length);

				runScript = scriptConversion.conversionScript(commandArray,
						lineList, mode, CreateContents.shell, mainTab);
			}
		}
	}

	private void createAgentBuffer(String mode, StyledText helpShowText) {

		// A buffer is built only when none exists or its resource list is empty; the connection
		// limit defaults to 2 and must not exceed 32.
		if (agentbuffer == null || agentbuffer.getResourceList().size() < 1) {
			String cliNum = CommonUtil.getPropertyValue("maxConnectNumber");
			if(cliNum == null){
				cliNum = "2";
			}
			int maxConnect = new Integer(cliNum).intValue();
			if (maxConnect > 32) {
				MessageBox messageBox = new MessageBox(CreateContents.shell,
						SWT.ICON_QUESTION | SWT.YES);
				messageBox.setText(I18N.getMessageByKeyword("warn"));
				messageBox.setMessage(I18N
						.getMessageByKeyword("maxConnectNumber"));
				messageBox.open();
				// Returning here also skips setType, so the task buffer keeps the mode it had
				// before.
				return;
			}
			agentbuffer = new AgentBuffer(new Integer(maxConnect), taskBuffer,
					resultBuffer, workqueue, display, helpShowText);
		}
		taskBuffer.setType(mode);
	}

	public void setScriptConversion(ScriptConversion scriptConversion) {
		this.scriptConversion = scriptConversion;
	}

	public ResultBuffer getResultBuffer() {
		return resultBuffer;
	}

	public static AgentBuffer getAgentbuffer() {
		return agentbuffer;
	}

	/**
	 * Synchronized on this instance, like setWorkqueue.
	 */
	public synchronized Vector<CLIConnecter> getWorkqueue() {
		return workqueue;
	}

	public synchronized void setWorkqueue(Vector<CLIConnecter> workqueue) {
		this.workqueue = workqueue;
	}

	public void setWizardPrecompiler(WizardPrecompiler wizardPrecompiler) {
		this.wizardPrecompiler = wizardPrecompiler;
	}

	public static TabFolder getTabFoler() {
		return tabFoler;
	}

	public void setTaskBuffer(TaskBuffer taskBuffer) {
		// Writes the static field, so this changes the queue for every instance and for
		// getTaskBuffer.
		this.taskBuffer = taskBuffer;
	}

	public static TaskBuffer getTaskBuffer() {
		return taskBuffer;
	}

	public static Display getDisplay() {
		return display;
	}

	public void setAddDUCButtonListener(
			AddDUCButtonListener addDUCButtonListener) {
		this.addDUCButtonListener = addDUCButtonListener;
	}

	public static String getMainTab() {
		return mainTab;
	}

	/**
	 * Returns the selected row index, or null when the table is disposed, nothing is selected or
	 * the index is out of range. A row in the running or waiting state enables stop and detail;
	 * any other state enables detail only. Editor and device tabs each have their own buttons.
	 */
	private Integer setstopEnabled() {
		if (reslutTable.isDisposed()) {
			return null;
		}
		Integer index = reslutTable.getSelectionIndex();
		if (index < 0) {
			return null;
		} else {

			if (reslutTable.getItemCount() <= index) {
				return null;
			}

			String state = reslutTable.getItem(index).getText(3).trim();
			if (state.contains(I18N
					.getMessageByKeyword("runonestart"))
					|| state.contains(I18N
							.getMessageByKeyword("runwaiting"))) {
				if (mainTab.equals("editor")) {
					CreateContents.stopButton.setEnabled(true);
					CreateContents.detailButton.setEnabled(true);
				} else {
					CreateContents.deviceStopButton.setEnabled(true);
					CreateContents.deviceDetailButton.setEnabled(true);
				}
			} else {
				if (mainTab.equals("editor")) {
					CreateContents.stopButton.setEnabled(false);
					CreateContents.detailButton.setEnabled(true);
				} else {
					CreateContents.deviceStopButton.setEnabled(false);
					CreateContents.deviceDetailButton.setEnabled(true);
				}
			}
			return index;
		}
	}

	private void disposeDetail() {
		// Removes every tab after the first, disposing index 1 each time because the tabs shift
		// down.
		int number = tabFoler.getItemCount();
		if (number > 1) {
			for (int i = 1; i < number; i++) {
				tabFoler.getItem(1).dispose();
			}
			return;
		}
	}

	private void showresults(Vector<CommandBlock> blockList, TabItem item) {
		// when no debug clean old result table:delete old result>>

		if (reslutTable.getItems().length > 0) {
			TableItem[] tableItems = reslutTable.getItems();
			for (int j = 0; j < tableItems.length; j++) {
				tableItems[j].dispose();
			}
		}

		/** ************display the run result** */

		for (int i = 0; i < blockList.size(); i++) {
			TableItem reslutitem = new TableItem(reslutTable, SWT.BORDER);
			// Rows are numbered from 1 in block order, and each starts in the waiting state.
			Integer LineNumber = i + 1;
			reslutitem.setText(0, LineNumber.toString());
			reslutitem
					.setText(1, blockList.get(i).getDeviceIdentifier());
			reslutitem.setText(2, blockList.get(i).getSerialNumber().toString()
					.trim());
			reslutitem.setText(3, I18N
					.getMessageByKeyword("runwaiting"));
		}

		// table deatil save result>>

		if (mainTab.equals("editor")) {
			item.setControl(reslutTable);
			CreateContents.stopButton.setEnabled(false);
			CreateContents.detailButton.setEnabled(false);
			// The tab and button listeners are registered only once, guarded by
			// CommonUtil.islisten, and only when mode is parallel and the previous pass left
			// forwardstate at debug; otherwise only the table reference is handed over.
			if (CommonUtil.mode.equals("parallel")
					&& CommonUtil.forwardstate.equals("debug")
					&& !CommonUtil.islisten) {
				CommonUtil.islisten=true;
				tabFoler
						.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(
									SelectionEvent arg0) {

								// Tab 0 enables the buttons according to the selected row. A
								// detail tab, titled "device;serial", is matched to its row, and
								// save is allowed only once that row has left the running and
								// waiting states.
								int tableindex = tabFoler.getSelectionIndex();
								if (tableindex == 0) {
									Integer index = setstopEnabled();
									if (index == null) {
										CreateContents.detailButton
												.setEnabled(false);
										CreateContents.closedetailButton
												.setEnabled(false);
										CreateContents.saveButton
												.setEnabled(false);
									} else {
										CreateContents.detailButton
												.setEnabled(true);
										CreateContents.closedetailButton
												.setEnabled(false);
										CreateContents.saveButton
												.setEnabled(false);
									}
								} else {
									if (tableindex >= 0) {

										CreateContents.stopButton
												.setEnabled(false);
										CreateContents.detailButton
												.setEnabled(false);
										CreateContents.closedetailButton
												.setEnabled(true);

										String itemname = tabFoler.getItem(
												tableindex).getText();
										int rsline = reslutTable.getItemCount();
										for (int i = 0; i < rsline; i++) {
											TableItem tableItem = reslutTable
													.getItem(i);
											String device = tableItem
													.getText(1);
											String sn = tableItem
													.getText(2);
											String tsn = new StringBuilder()
													.append(device)
													.append(";").append(sn)
													.toString();
											if (tsn.equals(itemname)) {
												String state = tableItem
														.getText(3).trim();
												if (state
														.contains(I18N
																.getMessageByKeyword("runonestart"))
														|| state
																.contains(I18N
																		.getMessageByKeyword("runwaiting"))) {
													CreateContents.saveButton
															.setEnabled(false);
												} else {
													CreateContents.saveButton
															.setEnabled(true);
												}
												 break;
											}
										}

									} else {
										CreateContents.stopButton
												.setEnabled(false);
										CreateContents.detailButton
												.setEnabled(false);
										CreateContents.closedetailButton
												.setEnabled(false);
										CreateContents.saveButton
												.setEnabled(false);
									}
								}
							}
						});

				addDUCButtonListener.stopButtonListener(
						CreateContents.stopButton, reslutTable, display,
						resultBuffer);
				addDUCButtonListener.detailButtonListener(
						CreateContents.detailButton, reslutTable, display);
				addDUCButtonListener.closedetailButtonListener(
						CreateContents.closedetailButton, reslutTable, display);
				addDUCButtonListener.saveButtonListener(
						CreateContents.saveButton, reslutTable, display);
			} else {
				// Listeners are already in place, so only the new table reference is handed to
				// them.
				addDUCButtonListener.setReslutTable(reslutTable);
			}
		} else {
			CreateContents.deviceStopButton.setEnabled(false);
			CreateContents.deviceDetailButton.setEnabled(false);
		}
		// Each selected row calls setstopEnabled, which uses the single selection index, then
		// stores that index in the listener and in line.
		reslutTable
				.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(
							SelectionEvent e) {
						TableItem[] tableItems = reslutTable.getSelection();
						for (int i = 0; i < tableItems.length; i++) {
							Integer index = setstopEnabled();
							if (index != null) {
								addDUCButtonListener.setIndex(index);
								line = index;
							}
						}
					}
				});
	}

	public void setAddDeviceButtonListener(
			AddDeviceButtonListener addDeviceButtonListener) {
		this.addDeviceButtonListener = addDeviceButtonListener;
	}

	/**
	 * Static, so it replaces the buffer that createAgentBuffer checks and that getAgentbuffer
	 * returns.
	 */
	public static void setAgentbuffer(AgentBuffer agentbuffer) {
		DoController.agentbuffer = agentbuffer;
	}

}
