/*
 * Attaches SWT event handlers to widgets built elsewhere, and keeps almost no state of its own:
 * the handlers read and write static fields of CreateContents, CommonUtil, DoController and
 * RulerAction. Most handlers turn buttons, menu items and tool items on or off, show localized
 * message boxes through I18N, and start work by calling doController.doProcess with a command
 * string, a mode and the shared ResultBuffer. The setters for the exit action, DoController,
 * ResultBuffer and AddDeviceButtonListener must run before the listeners that use those fields
 * fire, because the handlers use them without null checks. The macro add, delete and apply
 * handlers read and rewrite the template XML through LoadXMLUtil and keep macroTable in step with
 * it. The copy-template handler also moves breakpoint markers in the editor ruler so they follow
 * lines that were inserted or deleted.
 */
package com.quadefen.configcenter.ui;

import com.quadefen.configcenter.actionListener.AbstractActionListener;
import com.quadefen.configcenter.actionListener.InputTextAction;
import com.quadefen.configcenter.actionListener.RulerAction;
import com.quadefen.configcenter.controler.resultbuffer.ResultBuffer;
import com.quadefen.configcenter.uc.DoController;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;
import com.quadefen.configcenter.util.KeyWordManage;
import com.quadefen.configcenter.util.LoadConfigXml;
import com.quadefen.configcenter.util.LoadXMLUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * UI 组件事件监听类
 */
public class AddShellListener {

	/**
	 * Action run when the main shell is closed; it is set through setExitAction and used only by
	 * the handler that addShellListener registers.
	 */
	private AbstractActionListener exitAction;

	/**
	 * Controller that runs command scripts. Every path that starts work calls its doProcess: the
	 * start button, a switch to tab index 4, and applying a macro.
	 */
	private DoController doController;

	/**
	 * Buffer passed to every doProcess call and to the device stop handler; the apply-macro
	 * handler clears its entry "1" before it starts a run.
	 */
	private ResultBuffer resultBuffer;

	/**
	 * Helper that owns the stop, detail, close and save handlers of the device result area.
	 * addDeviceResultTabFolderListener registers those handlers and passes it the selected row, so
	 * it must be set before that method is called.
	 */
	private AddDeviceButtonListener addDeviceButtonListener;

	/**
	 * Relative path that the macro add and delete paths pass to LoadXMLUtil.saveTemplateXML when
	 * they write the changed document back.
	 */
	String templateXml = "resource/templateMenu.xml";

	/**
	 * 
	 * 方法用途和描述:设置退出事件 Title: setExitAction
	 * 
	 * @param exitAction
	 */
	public void setExitAction(AbstractActionListener exitAction) {
		// Must be called before the shell can be closed, because the close handler calls
		// exitAction.doAction without checking for null.
		this.exitAction = exitAction;
	}

	/**
	 * 添加选择日期时间的事件
	 * 
	 * @param selectDateButton
	 * @param dateInput
	 */
	public void addSelectDateTimeListener(Button selectDateButton, final Text dateInput) {
		selectDateButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// The date dialog is parented to the shell that contains the text field, so it
				// opens over the same window as the field.
				DateControll dlg = new DateControll(dateInput.getShell());
				// 打开对话框
				String dateTime = dlg.open();
				// Only a non-null result replaces the field's text; otherwise the value already in
				// the field stays.
				if (dateTime != null)
					dateInput.setText(dateTime);
			}
		});
	}

	/**
	 * 
	 * 方法用途和描述:添加编辑区 事件处理 Title: addShellListener
	 * 
	 * @param shell
	 * @param sourceViewer
	 */
	public void addShellListener(final Shell shell, final TextViewer sourceViewer) {
		// All close handling goes to exitAction. It receives the ShellEvent itself, so it can set
		// the event's doit flag to keep the shell open.
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				exitAction.doAction(sourceViewer, shell, null, e);
			}
		});
	}

	/**
	 * 
	 * 方法用途和描述:开始运行 Title: addStartButtonListener
	 * 
	 * @param shell
	 * @param button
	 * @param newfileToolItem
	 * @param saveToolItem
	 * @param saveasToolItem
	 * @param diskTable
	 * @param diskProgressBar
	 * @param sourceViewer
	 * @param tabFolder
	 * @param text
	 */
	public void addStartButtonListener(final Shell shell, final Button button,// 按钮
			final ToolItem newfileToolItem,// 二级按钮
			final ToolItem saveToolItem,// 文件保存
			final ToolItem saveasToolItem,// 另存为
			final Table diskTable,// table控件
			final ProgressBar diskProgressBar,// 进度条
			final TextViewer sourceViewer,// 文本编译框
			final TabFolder tabFolder, // tab
			final StyledText text) { // 文本框
		// 添加开始运行按钮事件监听
		button.addSelectionListener(new SelectionAdapter() {
			// Runs once per click and walks every row of diskTable. For each checked row it asks
			// for confirmation and looks up a tool file; the first confirmed row starts a run and
			// later rows are queued. The closing blocks restore the controls when nothing was
			// checked or nothing will run.
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Holds the column 4 text of the checked row being processed; it is overwritten
				// for each checked row.
				String items = "";
				// The start button and the firmware selector stay disabled while the rows are
				// handled. Only the two reset blocks at the end turn them back on.
				button.setEnabled(false);
				CreateContents.selectfirmwarebutton.setEnabled(false);
				// Counts the checked rows. A count of zero triggers the "nothing selected" alert
				// and the full reset after the loop.
				int checknum = 0;
				for (int i = 0; i < diskTable.getItemCount(); i++) {
					// Each checked row gets its own confirmation dialog, so checking three rows
					// shows three dialogs one after another, in table order.
					if (diskTable.getItems()[i].getChecked()) {
						boolean continueFirmware = false;

						// Column 4 is both the text shown in the confirmation message and the
						// source of the configuration lookup key.
						items = diskTable.getItems()[i].getText(4).trim();
						checknum++;

						// Question box with YES and NO buttons. open() blocks and returns the SWT
						// constant of the button that was pressed, which the test below compares
						// with SWT.YES.
						MessageBox box = new MessageBox(CreateContents.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
						box.setText(I18N.getMessageByKeyword("messagetop"));
						box.setMessage(I18N.getMessageByKeyword("issuer") + " "
								+ diskTable.getItems()[i].getText(4));
						int choice = box.open();

						// YES resolves a tool file and then starts or queues a run. NO goes to the
						// else branch further down, which only adjusts the status text and the end
						// flag.
						if (choice == SWT.YES) {
							// 根据发行源和磁盘型号获取执行的文件
							Hashtable table = LoadConfigXml.GetConfigSetting();

							String key = "";
							// If column 4 contains a space, the key is the second space-separated
							// token; otherwise it is the whole text. For example "A B C" gives "B"
							// and "AB" gives "AB".
							if (items.contains(" ")) {
								String[] xmlArray = items.split(" ");
								key = xmlArray[1].trim();
							} else {
								key = items;
							}

							// If the key is not found, a model error is shown and continueFirmware
							// is set, so this row is skipped and CommonUtil.firmwarepath keeps its
							// earlier value.
							if (table.get(key) != null) {
								CommonUtil.firmwarepath = "./firmware/tool/" + table.get(key).toString();
							} else {

								MessageBox msg = new MessageBox(CreateContents.shell, SWT.OK | SWT.ICON_INFORMATION);
								msg.setText(I18N.getMessageByKeyword("error"));
								msg.setMessage(I18N.getMessageByKeyword("modelerror"));
								msg.open();

								// If a run is already active, the status keeps its running text.
								// Otherwise isfirewareupdateend is set, so the final reset block
								// re-enables the controls.
								if (CommonUtil.isdocess) {
									CreateContents.diskStatus.setText(I18N.getMessageByKeyword("runstart"));
								} else {
									CommonUtil.isfirewareupdateend = true;
								}
								// This flag only blocks the start or queue step for this row; the
								// loop goes on to the next checked row.
								continueFirmware = true;

							}

							// Only a row with a resolved tool file gets a device address and is
							// started or queued.
							if (!continueFirmware) {
								// Column 1 holds the disk index, which becomes the command
								// argument; column 0 holds the controller IP.
								String index = diskTable.getItems()[i].getText(1).trim();

								// The return value of getRunDevice is not used here.
								CommonUtil.getRunDevice();
								String[] buffread = new String[1];
								buffread[0] = diskTable.getItems()[i].getText(0).trim();// 获取控制器IP
								// onebuffread keeps the bare IP for the disk key, even after
								// buffread[0] is replaced by a credential entry below.
								String[] onebuffread = new String[1];
								onebuffread[0] = buffread[0];
								// Searches listpwdip for an entry of the form "IP -p ..." for this
								// IP. The last match wins, so with IP "X" an entry "X -p Y"
								// replaces the bare "X" handed to doProcess.
								for (int c = 0; c < CommonUtil.listpwdip.size(); c++) {
									String ip1 = CommonUtil.listpwdip.get(c);
									if (ip1.startsWith(buffread[0] + " -p ")) {
										buffread[0] = ip1;
									}
								}
								// 数据处理层 执行按钮设置成不可用
								CreateContents.startButton.setEnabled(false);
								CreateContents.downloadsubmitButton.setEnabled(false);
								CreateContents.uploadsubmitButton.setEnabled(false);
								CreateContents.clickOkButton.setEnabled(false);

								// isdocess works as a "run active" flag. The first confirmed row
								// starts doProcess at once and sets the flag; later rows, or rows
								// handled while a run is active, go into listarray.
								if (!CommonUtil.isdocess) {
									CommonUtil.isdocess = true;
									// The disk key is "IP:index", so IP "X" with index 2 gives
									// "X:2". Both branches add it to diskarray.
									String disknumber = onebuffread[0] + ":" + index;
									CommonUtil.diskarray.add(disknumber);

									// The stop and end flags are reset before starting, so an
									// earlier stop or an earlier end does not cancel the new run.
									CommonUtil.hasStop = false;
									CommonUtil.isfirewareupdateend = false;

									CreateContents.diskStatus.setText(I18N.getMessageByKeyword("runstart"));

									// 控制其他按钮的操作权限
									CommonUtil.setAllEnableClose();
									CreateContents.stopMenuItem.setEnabled(true);
									CreateContents.stopToolItem.setEnabled(true);

									// Starts the first run. The disk index is the command, three
									// fixed mode strings follow, and buffread carries the address
									// with any password suffix.
									doController.doProcess(sourceViewer, tabFolder, index, "Sega",
											"passthrough", "parallel", button.getDisplay(),
											text, resultBuffer, buffread);
								} else {

									String disknumber = onebuffread[0] + ":" + index;
									CommonUtil.diskarray.add(disknumber);
									CommonUtil.isfirewareupdateend = false;

									// Queued entry: the index, the same three fixed strings and
									// the address with credentials. Whoever reads listarray gets
									// the same five values the immediate branch passes to
									// doProcess.
									String[] str = new String[5];
									str[0] = index;
									str[1] = "Sega";
									str[2] = "passthrough";
									str[3] = "parallel";
									str[4] = buffread[0];
									CommonUtil.listarray.add(str);
									CommonUtil.isfirewareupdateend = false;
								}
							}
						} else {
							// On NO, an active run keeps its status text. With no active run, the
							// update is marked as ended and the status is cleared, so the reset
							// block below runs.
							if (CommonUtil.isdocess) {
								CreateContents.diskStatus.setText(I18N.getMessageByKeyword("runstart"));
							} else {
								CommonUtil.isfirewareupdateend = true;
								CreateContents.diskStatus.setText("");
							}
						}
					}
				}
				// No row was checked: show an alert, clear the editor-script and executing flags,
				// zero the progress bar and re-enable the controls.
				if (checknum == 0) {
					MessageBox msg = new MessageBox(CreateContents.shell, SWT.OK | SWT.ICON_INFORMATION);
					msg.setText(I18N.getMessageByKeyword("alert"));
					msg.setMessage(I18N.getMessageByKeyword("alertcontent2"));
					msg.open();
					CommonUtil.setRunEditorScript(false);
					CommonUtil.isExecuting = false;
					diskProgressBar.setSelection(0);
					button.setEnabled(true);
					CreateContents.selectfirmwarebutton.setEnabled(true);
					CreateContents.diskStatus.setText("");
				} else if (CommonUtil.isdocess) {
					CommonUtil.setRunEditorScript(false);
					CommonUtil.setExecuting(true);
					Thread progressThread = new Thread(new SetStatusForSelectAndClick("click",button.getDisplay()));

					progressThread.start();
				}
				// Shared reset for two cases: DoController has no runScript, or the update is
				// flagged as ended (for example a declined dialog or an unknown model). It can run
				// right after the no-row reset and repeat the same steps.
				if (DoController.runScript == null||CommonUtil.isfirewareupdateend) {
					CommonUtil.setRunEditorScript(false);
					CommonUtil.isExecuting = false;
					diskProgressBar.setSelection(0);
					CreateContents.diskStatus.setText("");
					button.setEnabled(true);
					CreateContents.selectfirmwarebutton.setEnabled(true);

				}
			}
		});
	}

	/**
	 * Keeps a minimum window size. Any resize that goes below either limit sets the shell back to
	 * exactly 800x600, so 1024x500 becomes 800x600 and the width shrinks as well.
	 */
	public void addControllSizeListener(final Shell shell) {
		shell.addControlListener(new ControlAdapter() {

			@Override
			public void controlResized(ControlEvent arg0) {

				int width = shell.getSize().x;
				int heigth = shell.getSize().y;

				if (width < 800 || heigth < 600) {
					shell.setSize(800, 600);
				}

			}

		});
	}

	/**
	 * 
	 * 方法用途和描述: 编辑区选项卡切换 Title: addSelectionListener
	 * 
	 * @param shell
	 * @param waitShell
	 * @param tabFolder
	 * @param diskTable
	 * @param sourceViewer
	 * @param text
	 */
	public void addSelectionListener(final Shell shell, final Shell waitShell, final TabFolder tabFolder,
			final Table diskTable, final TextViewer sourceViewer, final StyledText text) {

		// Main tab switch handler. Its behaviour depends on whether getClickTime() is 1, on the
		// selected tab index (0 to 4), on CommonUtil.isdocess and on CommonUtil.isExecuting. Tab 3
		// gets a script template filled with the running devices. Tab 4 clears the result views
		// and starts a "show disk" run unless something is already executing.
		tabFolder.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent arg0) {
				// Empty array passed as buffread to the "show disk" doProcess calls, unlike the
				// start button, which passes a device address.
				String[] buffread = new String[0];
				try {
					// Focus moves to the editor first on every tab change, before any branch runs.
					CreateContents.inputText.setFocus();
					// The first branch runs when getClickTime() returns 1. Any other value takes
					// the "保持状态" branch further down, which chooses its handling mainly by
					// isExecuting and then by tab index.
					if (CommonUtil.getClickTime() == 1) {
						// Tab 3 is the script editor: its text is replaced by a "#device" header
						// built from the running devices and a closing "#end".
						if (tabFolder.getSelectionIndex() == 3) {
							// During a firmware run the user is warned first, and
							// setAllEnableClose afterwards switches the controls off.
							if (CommonUtil.isdocess) {
								MessageBox box = new MessageBox(CreateContents.shell, SWT.OK | SWT.ICON_INFORMATION);
								box.setText(I18N.getMessageByKeyword("alert"));
								box.setMessage(I18N.getMessageByKeyword("alertcontent3"));
								box.open();

								// Stores the current window title so that the other branch can
								// restore it when tab 3 is selected there.
								CommonUtil.shelltext = tabFolder.getShell().getText();
								String[] ip = CommonUtil.getRunDevice();

								// Builds the template. Entries ending in "/" lose every "/",
								// entries are joined with commas, then any remaining "/" becomes "
								// -p ". For example ["A/", "B/pw"] gives "#device A,B -p
								// pw\r\n\r\n#end".
								if (ip != null && ip.length > 0) {
									String ips = "";
									for (int i = 0; i < ip.length; i++) {
										String dealStr = "";
										if (ip[i].endsWith("/")) {
											dealStr = ip[i].replaceAll("/", "");
										} else {
											dealStr = ip[i];
										}
										ips = ips + dealStr + ",";

									}
									
									String temStr = "#device "
											+ ips.substring(0, ips.lastIndexOf(","))
											+"\r\n\r\n#end";
									temStr = temStr.replaceAll("/"," -p ");
									
									CreateContents.inputText.setText(temStr);
									// Puts the caret at the start of the blank line between the
									// header and "#end". The offset is measured on the header text
									// before "/" is replaced with " -p ".
									CreateContents.inputText.setCaretOffset(("#device "
											+ ips.substring(0, ips.lastIndexOf(",")) + "\r\n")
											.length());
								} else {
									// With no running device, the template is a bare header. The
									// caret offset is 9, the length of "#device\r\n", which is the
									// start of the blank line.
									CreateContents.inputText.setText("#device" + "\r\n\r\n#end");
									CreateContents.inputText.setCaretOffset("#device\r\n".length());
								}

								// Keywords are recoloured after the text is replaced, and the undo
								// history is reset so the generated template is the first undoable
								// state.
								KeyWordManage.setKeyWordColor();
								CommonUtil.setAllEnableClose();
								CreateContents.undoManager.reset();

							} else {
								// Without an active run, menu and tool enablement is first set for
								// the tab, then the same template is written, without the warning.
								CommonUtil.shelltext = tabFolder.getShell().getText();
								CommonUtil.changeMenuAndToolEnabled(tabFolder);

								String[] ip = CommonUtil.getRunDevice();
								if (ip != null && ip.length > 0) {
									String ips = "";
									for (int i = 0; i < ip.length; i++) {
										String dealStr = "";
										if (ip[i].endsWith("/")) {
											dealStr = ip[i].replaceAll("/", "");
										} else {
											dealStr = ip[i];
										}
										ips = ips + dealStr + ",";

									}
									
									String temStr = "#device "
											+ ips.substring(0, ips.lastIndexOf(","))
											+"\r\n\r\n#end";
									temStr = temStr.replaceAll("/"," -p ");
									
									CreateContents.inputText.setText(temStr);
									CreateContents.inputText.setCaretOffset(("#device "
											+ ips.substring(0, ips.lastIndexOf(",")) + "\r\n")
											.length());
								} else {
									CreateContents.inputText.setText("#device" + "\r\n\r\n#end");
									CreateContents.inputText.setCaretOffset("#device\r\n".length());
								}

								KeyWordManage.setKeyWordColor();
								CreateContents.undoManager.reset();
							}
						}

						// Tab 4 with no firmware run: clear the device results, the disk table and
						// the detail tabs, then start a "show disk" query unless execution is
						// already under way.
						if (tabFolder.getSelectionIndex() == 4 && !CommonUtil.isdocess) {

							CreateContents.deviceTable.removeAll();
							CreateContents.deviceCloseButton.setEnabled(false);
							CreateContents.deviceDetailButton.setEnabled(false);
							CreateContents.deviceSaveButton.setEnabled(false);
							CreateContents.deviceStopButton.setEnabled(false);
							CreateContents.diskTable.removeAll();
							int items = CreateContents.deviceRs_tabFolder.getItemCount();
							// Item 1 is disposed repeatedly because the indices shift after each
							// dispose. With 4 items this makes 3 disposals and leaves only the
							// first tab.
							for (int k = 1; k < items; k++) {
								CreateContents.deviceRs_tabFolder.getItems()[1].dispose();
							}

							// Result table rows are disposed from the front, item 0 each time,
							// once per row the table had. This is skipped in the "debug" forward
							// state.
							if (DoController.reslutTable != null
									&& !DoController.reslutTable.isDisposed()
									&& !CommonUtil.forwardstate.equals("debug")) {
								int ItemsNumber = DoController.reslutTable.getItems().length;
								if (ItemsNumber > 0) {
									for (int i = 0; i < ItemsNumber; i++) {
										DoController.reslutTable.getItem(0).dispose();
									}
								}
							}

							// The controller's tab folder loses all tabs except item 0. It is left
							// alone when it is the main tabFolder or in the debug state.
							if (DoController.tabFoler != null
									&& !CommonUtil.forwardstate.equals("debug")
									&& DoController.tabFoler != CreateContents.tabFolder) {
								int number = DoController.tabFoler.getItemCount();
								if (number > 0) {
									for (int i = 1; i < number; i++) {
										DoController.tabFoler.getItem(1).dispose();
									}
								}
							}
							CreateContents.closedetailButton.setEnabled(false);
							CreateContents.saveButton.setEnabled(false);
							CreateContents.detailButton.setEnabled(false);
							CreateContents.deviceCloseButton.setEnabled(false);
							CreateContents.deviceDetailButton.setEnabled(false);
							CreateContents.deviceSaveButton.setEnabled(false);
							CreateContents.diskStatus.setText("");

							// While a job is executing, the disk query is refused with a notice
							// and the handler returns, so the start button stays disabled.
							if (CommonUtil.isExecuting) {
								CreateContents.startButton.setEnabled(false);
								MessageBox box = new MessageBox(CreateContents.shell, SWT.OK
										| SWT.ICON_INFORMATION);
								box.setText(I18N.getMessageByKeyword("alert"));
								box.setMessage(I18N.getMessageByKeyword("alertcontent3"));
								box.open();
								return;
							}

							// The shell is disabled while the disk list is fetched; in this branch
							// only the no-device path below re-enables it.
							CreateContents.shell.setEnabled(false);
							CreateContents.downloadsubmitButton.setEnabled(false);
							CreateContents.uploadsubmitButton.setEnabled(false);
							CreateContents.clickOkButton.setEnabled(false);
							if (CommonUtil.isdocess) {
								CreateContents.stopToolItem.setEnabled(true);
							}
							String[] ipBuffer = CommonUtil.getRunDevice();

							// A null or empty device list clears the disk table, re-enables the
							// shell and shows the "alertcontent" notice instead of querying.
							if (ipBuffer == null || ipBuffer.length == 0) {
								
								CreateContents.diskTable.removeAll();
								CreateContents.shell.setEnabled(true);
								MessageBox box = new MessageBox(CreateContents.shell, SWT.OK
										| SWT.ICON_INFORMATION);
								box.setText(I18N.getMessageByKeyword("alert"));
								box.setMessage(I18N.getMessageByKeyword("alertcontent"));
								box.open();
								
							} else {// 有ip
								// Both branches start the same "show disk" download query. An
								// empty disk table also creates a new wait shell; a non-empty one
								// reuses the waitShell passed in.
								if (CreateContents.diskTable.getItemCount() == 0) {

									CreateContents.diskTable.removeAll();
									createWaitShell();
									// Disabling and then enabling leaves the start button enabled
									// in this branch.
									CreateContents.startButton.setEnabled(false);
									CreateContents.startButton.setEnabled(true);

									CommonUtil.setDownloadFlag(4);
									CommonUtil.hasStop = false;
									CommonUtil.changeMenuAndToolEnabled(tabFolder);

									// 选项数目是0时,判断是否选中了一个选项
									Integer index = CreateContents.macroTable.getSelectionIndex();
									if (index >= 0 && !CommonUtil.isExecuting) {

										CreateContents.deleteButton.setEnabled(true);
										CreateContents.applyButton.setEnabled(true);

									} else {
										CreateContents.deleteButton.setEnabled(false);
										CreateContents.applyButton.setEnabled(false);
									}

									// isExecuting is set before doProcess, so handlers that fire
									// during the query see a job in progress.
									CommonUtil.isExecuting = true;
									doController.doProcess(sourceViewer, tabFolder, "show disk",
											null, "download", "parallel", tabFolder.getDisplay(),
											text, resultBuffer, buffread);

								} else {
									CreateContents.diskTable.removeAll();
									CreateContents.startButton.setEnabled(true);
									// The existing wait shell is shown and given focus instead of
									// creating a new one.
									waitShell.setVisible(true);
									waitShell.setFocus();
									// In this branch the start button ends up disabled, unlike the
									// empty-table branch, where it ends enabled.
									CreateContents.startButton.setEnabled(false);
									// 选项数目是0时,判断是否选中了一个选项
									Integer index = CreateContents.macroTable.getSelectionIndex();
									if (index >= 0 && !CommonUtil.isExecuting) {

										CreateContents.deleteButton.setEnabled(true);
										CreateContents.applyButton.setEnabled(true);

									} else {
										CreateContents.deleteButton.setEnabled(false);
										CreateContents.applyButton.setEnabled(false);
									}
									CommonUtil.changeMenuAndToolEnabled(tabFolder);
									CommonUtil.setDownloadFlag(4);
									CommonUtil.hasStop = false;
									CommonUtil.isExecuting = true;

									doController.doProcess(sourceViewer, tabFolder, "show disk",
											null, "download", "parallel", tabFolder.getDisplay(),
											text, resultBuffer, buffread);
								}
							}

							// The title is reset to the application name plus the "noTitle" text
							// and saved in shelltext. The return skips the keyword recolouring and
							// title logic at the end of the handler.
							tabFolder.getShell().setText(
									I18N.getMessageByKeyword("shellText") + " -- "
											+ I18N.getMessageByKeyword("noTitle"));
							CommonUtil.shelltext = tabFolder.getShell().getText();
							return;

						} else if (tabFolder.getSelectionIndex() == 4 && CommonUtil.isdocess) {
							CreateContents.deviceTable.removeAll();

							CreateContents.deviceCloseButton.setEnabled(false);
							CreateContents.deviceDetailButton.setEnabled(false);
							CreateContents.deviceSaveButton.setEnabled(false);
							CreateContents.deviceStopButton.setEnabled(false);

							int items = CreateContents.deviceRs_tabFolder.getItemCount();
							for (int k = 1; k < items; k++) {
								CreateContents.deviceRs_tabFolder.getItems()[1].dispose();
							}

							if (DoController.reslutTable != null
									&& !DoController.reslutTable.isDisposed()
									&& !CommonUtil.forwardstate.equals("debug")) {
								int ItemsNumber = DoController.reslutTable.getItems().length;
								if (ItemsNumber > 0) {
									for (int i = 0; i < ItemsNumber; i++) {
										DoController.reslutTable.getItem(0).dispose();
									}
								}
							}

							if (DoController.tabFoler != null
									&& !CommonUtil.forwardstate.equals("debug")
									&& DoController.tabFoler != CreateContents.tabFolder) {
								int number = DoController.tabFoler.getItemCount();
								if (number > 0) {
									for (int i = 1; i < number; i++) {
										DoController.tabFoler.getItem(1).dispose();
									}
								}
							}
							CreateContents.closedetailButton.setEnabled(false);
							CreateContents.saveButton.setEnabled(false);
							CreateContents.detailButton.setEnabled(false);
							CreateContents.deviceCloseButton.setEnabled(false);
							CreateContents.deviceDetailButton.setEnabled(false);
							CreateContents.deviceSaveButton.setEnabled(false);
							CreateContents.diskStatus.setText("");

							return;

						} else {

							// Any other tab: enablement follows the tab, and the three submit
							// buttons are kept off while something is executing.
							CommonUtil.changeMenuAndToolEnabled(tabFolder);

							if (CommonUtil.isExecuting) {
								CreateContents.downloadsubmitButton.setEnabled(false);
								CreateContents.uploadsubmitButton.setEnabled(false);
								CreateContents.clickOkButton.setEnabled(false);
							}
						}

					} else {// 保持状态

						// Each pairing of isdocess with a tab index adjusts a few controls and
						// then shows the same "alertcontent3" notice, so every tab switch during
						// execution shows that message.
						if (CommonUtil.isExecuting) {

							// During a firmware run on tab 4, the stop controls are enabled so the
							// run can still be stopped from here.
							if (CommonUtil.isdocess && tabFolder.getSelectionIndex() == 4) {
								CommonUtil.changeMenuAndToolEnabled(tabFolder);

								CreateContents.stopMenuItem.setEnabled(true);
								CreateContents.stopToolItem.setEnabled(true);

							} else if (CommonUtil.isdocess
									&& tabFolder.getSelectionIndex() == 3) {
								CommonUtil.changeMenuAndToolEnabled(tabFolder);
								// On tab 3 during a firmware run, run, debug and stop are all
								// disabled, so the editor cannot start a second job.
								CreateContents.runToolItem.setEnabled(false);
								CreateContents.runrMenuItem.setEnabled(false);
								CreateContents.runMenuItem.setEnabled(false);
								CreateContents.debugToolItem.setEnabled(false);
								CreateContents.debugMenuItem.setEnabled(false);
								CreateContents.stopMenuItem.setEnabled(false);
								CreateContents.stopToolItem.setEnabled(false);
								MessageBox box = new MessageBox(CreateContents.shell, SWT.OK
										| SWT.ICON_INFORMATION);
								box.setText(I18N.getMessageByKeyword("alert"));
								box.setMessage(I18N.getMessageByKeyword("alertcontent3"));
								box.open();

							} else if (CommonUtil.isdocess
									&& tabFolder.getSelectionIndex() == 2) {

								CommonUtil.changeMenuAndToolEnabled(tabFolder);
								CreateContents.stopMenuItem.setEnabled(false);
								CreateContents.stopToolItem.setEnabled(false);
								CreateContents.clickOkButton.setEnabled(false);
								MessageBox box = new MessageBox(CreateContents.shell, SWT.OK
										| SWT.ICON_INFORMATION);
								box.setText(I18N.getMessageByKeyword("alert"));
								box.setMessage(I18N.getMessageByKeyword("alertcontent3"));
								box.open();
							} else if (CommonUtil.isdocess
									&& tabFolder.getSelectionIndex() == 1) {
								CommonUtil.changeMenuAndToolEnabled(tabFolder);
								CreateContents.stopMenuItem.setEnabled(false);
								CreateContents.stopToolItem.setEnabled(false);
								CreateContents.downloadsubmitButton.setEnabled(false);
								CreateContents.uploadsubmitButton.setEnabled(false);

								MessageBox box = new MessageBox(CreateContents.shell, SWT.OK
										| SWT.ICON_INFORMATION);
								box.setText(I18N.getMessageByKeyword("alert"));
								box.setMessage(I18N.getMessageByKeyword("alertcontent3"));
								box.open();
							} else if (CommonUtil.isdocess
									&& tabFolder.getSelectionIndex() == 0) {
								CommonUtil.changeMenuAndToolEnabled(tabFolder);
								CreateContents.stopMenuItem.setEnabled(false);
								CreateContents.stopToolItem.setEnabled(false);
								CreateContents.applyButton.setEnabled(false);
								CreateContents.deleteButton.setEnabled(false);
								MessageBox box = new MessageBox(CreateContents.shell, SWT.OK
										| SWT.ICON_INFORMATION);
								box.setText(I18N.getMessageByKeyword("alert"));
								box.setMessage(I18N.getMessageByKeyword("alertcontent3"));
								box.open();
							} else if (!CommonUtil.isdocess
									&& tabFolder.getSelectionIndex() == 4) {
								// Executing but no firmware run on tab 4: the disk table is
								// cleared and start and stop are disabled until the current job
								// ends.
								CreateContents.diskTable.removeAll();

								CommonUtil.changeMenuAndToolEnabled(tabFolder);
								CreateContents.startButton.setEnabled(false);
								CreateContents.stopMenuItem.setEnabled(false);
								CreateContents.stopToolItem.setEnabled(false);
								MessageBox box = new MessageBox(CreateContents.shell, SWT.OK
										| SWT.ICON_INFORMATION);
								box.setText(I18N.getMessageByKeyword("alert"));
								box.setMessage(I18N.getMessageByKeyword("alertcontent3"));
								box.open();
							} else if (!CommonUtil.isdocess
									&& tabFolder.getSelectionIndex() == 3) {
								CommonUtil.changeMenuAndToolEnabled(tabFolder);
								MessageBox box = new MessageBox(CreateContents.shell, SWT.OK
										| SWT.ICON_INFORMATION);
								box.setText(I18N.getMessageByKeyword("alert"));
								box.setMessage(I18N.getMessageByKeyword("alertcontent3"));
								box.open();
							} else if (!CommonUtil.isdocess
									&& tabFolder.getSelectionIndex() == 2) {
								CommonUtil.changeMenuAndToolEnabled(tabFolder);
								CreateContents.downloadsubmitButton.setEnabled(false);
								CreateContents.uploadsubmitButton.setEnabled(false);
								CreateContents.clickOkButton.setEnabled(false);
								MessageBox box = new MessageBox(CreateContents.shell, SWT.OK
										| SWT.ICON_INFORMATION);
								box.setText(I18N.getMessageByKeyword("alert"));
								box.setMessage(I18N.getMessageByKeyword("alertcontent3"));
								box.open();
							} else if (!CommonUtil.isdocess
									&& tabFolder.getSelectionIndex() == 1) {
								CommonUtil.changeMenuAndToolEnabled(tabFolder);
								CreateContents.downloadsubmitButton.setEnabled(false);
								CreateContents.uploadsubmitButton.setEnabled(false);
								CreateContents.clickOkButton.setEnabled(false);

								MessageBox box = new MessageBox(CreateContents.shell, SWT.OK
										| SWT.ICON_INFORMATION);
								box.setText(I18N.getMessageByKeyword("alert"));
								box.setMessage(I18N.getMessageByKeyword("alertcontent3"));
								box.open();
							} else if (!CommonUtil.isdocess
									&& tabFolder.getSelectionIndex() == 0) {
								CommonUtil.changeMenuAndToolEnabled(tabFolder);
								CreateContents.downloadsubmitButton.setEnabled(false);
								CreateContents.uploadsubmitButton.setEnabled(false);
								CreateContents.clickOkButton.setEnabled(false);

								MessageBox box = new MessageBox(CreateContents.shell, SWT.OK
										| SWT.ICON_INFORMATION);
								box.setText(I18N.getMessageByKeyword("alert"));
								box.setMessage(I18N.getMessageByKeyword("alertcontent3"));
								box.open();
							}
						} else {

							// Nothing is executing and no firmware run is active on tab 4: clear
							// every result view and then start a disk query.
							if (tabFolder.getSelectionIndex() == 4 && !CommonUtil.isdocess) {

								CreateContents.diskStatus.setText("");
								CreateContents.diskTable.removeAll();
								CreateContents.deviceTable.removeAll();
								CreateContents.deviceCloseButton.setEnabled(false);
								CreateContents.deviceDetailButton.setEnabled(false);
								CreateContents.deviceSaveButton.setEnabled(false);
								CreateContents.deviceStopButton.setEnabled(false);

								int items = CreateContents.deviceRs_tabFolder.getItemCount();
								for (int k = 1; k < items; k++) {
									CreateContents.deviceRs_tabFolder.getItems()[1].dispose();
								}
								if (DoController.reslutTable != null
										&& !DoController.reslutTable.isDisposed()
										&& !CommonUtil.forwardstate.equals("debug")) {
									int ItemsNumber = DoController.reslutTable.getItems().length;
									if (ItemsNumber > 0) {
										for (int i = 0; i < ItemsNumber; i++) {
											DoController.reslutTable.getItem(0).dispose();
										}
									}
								}

								if (DoController.tabFoler != null
										&& !CommonUtil.forwardstate.equals("debug")
										&& DoController.tabFoler != CreateContents.tabFolder) {
									int number = DoController.tabFoler.getItemCount();
									if (number > 0) {
										for (int i = 1; i < number; i++) {
											DoController.tabFoler.getItem(1).dispose();
										}
									}
								}
								CreateContents.closedetailButton.setEnabled(false);
								CreateContents.saveButton.setEnabled(false);
								CreateContents.detailButton.setEnabled(false);
								CreateContents.deviceCloseButton.setEnabled(false);
								CreateContents.deviceDetailButton.setEnabled(false);
								CreateContents.deviceSaveButton.setEnabled(false);

								// SHOW Disk
								CreateContents.shell.setEnabled(false);
								
								// The submit buttons are disabled and then re-enabled right away,
								// so they end up enabled.
								CreateContents.downloadsubmitButton.setEnabled(false);
								CreateContents.uploadsubmitButton.setEnabled(false);
								CreateContents.clickOkButton.setEnabled(false);
								
								CreateContents.downloadsubmitButton.setEnabled(true);
								CreateContents.uploadsubmitButton.setEnabled(true);
								CreateContents.clickOkButton.setEnabled(true);
								
								
								String[] ipBuffer = CommonUtil
										.getRunDevice();

								// Only null is tested here, so an empty device array still reaches
								// the query branch below.
								if (ipBuffer == null) {
									CommonUtil.changeMenuAndToolEnabled(tabFolder);
									CreateContents.diskTable.removeAll();
									CreateContents.shell.setEnabled(true);
									CreateContents.startButton.setEnabled(false);
									MessageBox box = new MessageBox(
											CreateContents.shell, SWT.OK | SWT.ICON_INFORMATION);
									box.setText(I18N.getMessageByKeyword("alert"));
									box.setMessage(I18N.getMessageByKeyword("alertcontent"));
									box.open();

								} else {
									CommonUtil.changeMenuAndToolEnabled(tabFolder);
									createWaitShell();

									CreateContents.startButton.setEnabled(false);
									// Both outcomes of this check clear the disk table.
									if (CreateContents.diskTable.getItemCount() == 0) {
										CreateContents.diskTable.removeAll();
									} else {
										CreateContents.diskTable.removeAll();
									}
									// 选项数目是0时,判断是否选中了一个选项
									Integer index = CreateContents.macroTable.getSelectionIndex();
									if (index >= 0 && !CommonUtil.isExecuting) {

										CreateContents.deleteButton.setEnabled(true);
										CreateContents.applyButton.setEnabled(true);

									} else {
										CreateContents.deleteButton.setEnabled(false);
										CreateContents.applyButton.setEnabled(false);
									}
									CommonUtil.setDownloadFlag(4);
									CommonUtil.hasStop = false;
									// The query marks execution as started and leaves both stop
									// controls disabled before calling doProcess.
									CommonUtil.isExecuting = true;

									CreateContents.stopMenuItem.setEnabled(false);
									CreateContents.stopToolItem.setEnabled(false);

									doController.doProcess(sourceViewer, tabFolder, "show disk",
											null, "download", "parallel", tabFolder.getDisplay(),
											text, resultBuffer, buffread);
								}
							} else {
								// Tab 4 during a firmware run with nothing executing: the
								// device-side views are cleared, the macro buttons are updated,
								// the submit buttons stay off and stop is enabled.
								if (tabFolder.getSelectionIndex() == 4 && CommonUtil.isdocess) {
									CreateContents.diskStatus.setText("");

									CreateContents.deviceTable.removeAll();
									CreateContents.deviceCloseButton.setEnabled(false);
									CreateContents.deviceDetailButton.setEnabled(false);
									CreateContents.deviceSaveButton.setEnabled(false);
									CreateContents.deviceStopButton.setEnabled(false);

									int items = CreateContents.deviceRs_tabFolder.getItemCount();
									for (int k = 1; k < items; k++) {
										CreateContents.deviceRs_tabFolder.getItems()[1].dispose();
									}

									if (DoController.reslutTable != null
											&& !DoController.reslutTable.isDisposed()
											&& !CommonUtil.forwardstate.equals("debug")) {
										int ItemsNumber = DoController.reslutTable.getItems().length;
										if (ItemsNumber > 0) {
											for (int i = 0; i < ItemsNumber; i++) {
												DoController.reslutTable.getItem(0).dispose();
											}
										}
									}

									if (DoController.tabFoler != null
											&& !CommonUtil.forwardstate.equals("debug")
											&& DoController.tabFoler != CreateContents.tabFolder) {
										int number = DoController.tabFoler.getItemCount();
										if (number > 0) {
											for (int i = 1; i < number; i++) {
												DoController.tabFoler.getItem(1).dispose();
											}
										}
									}
									// 选项数目是0时,判断是否选中了一个选项
									Integer index = CreateContents.macroTable
											.getSelectionIndex();
									if (index >= 0 && !CommonUtil.isExecuting) {

										CreateContents.deleteButton.setEnabled(true);
										CreateContents.applyButton.setEnabled(true);

									} else {
										CreateContents.deleteButton.setEnabled(false);
										CreateContents.applyButton.setEnabled(false);
									}
									CreateContents.closedetailButton.setEnabled(false);
									CreateContents.saveButton.setEnabled(false);
									CreateContents.detailButton.setEnabled(false);
									CreateContents.deviceCloseButton.setEnabled(false);
									CreateContents.deviceDetailButton.setEnabled(false);
									CreateContents.deviceSaveButton.setEnabled(false);
									CommonUtil.changeMenuAndToolEnabled(tabFolder);
									CreateContents.downloadsubmitButton.setEnabled(false);
									CreateContents.uploadsubmitButton.setEnabled(false);
									CreateContents.clickOkButton.setEnabled(false);
									CreateContents.stopToolItem.setEnabled(true);
									CreateContents.stopMenuItem.setEnabled(true);

								} else if (tabFolder.getSelectionIndex() == 3
										&& CommonUtil.isdocess) {
									// Tab 3 during a firmware run: the same template as above is
									// written, and paste is enabled.
									CommonUtil.shelltext = tabFolder.getShell().getText();

									String[] ip = CommonUtil.getRunDevice();

									if (ip != null && ip.length > 0) {
										String ips = "";
										for (int i = 0; i < ip.length; i++) {
											String dealStr = "";
											if (ip[i].endsWith("/")) {
												dealStr = ip[i].replaceAll("/", "");
											} else {
												dealStr = ip[i];
											}
											ips = ips + dealStr + ",";
										}
										
										String temStr = "#device "
												+ ips.substring(0, ips.lastIndexOf(","))
												+"\r\n\r\n#end";
										temStr = temStr.replaceAll("/"," -p ");
										
										CreateContents.inputText.setText(temStr);
										
										CreateContents.inputText.setCaretOffset(("#device "
												+ ips.substring(0, ips.lastIndexOf(",")) + "\r\n")
												.length());
									} else {
										CreateContents.inputText.setText("#device" + "\r\n\r\n#end");
										CreateContents.inputText.setCaretOffset("#device\r\n"
												.length());
									}

									KeyWordManage.setKeyWordColor();
									CreateContents.pasteToolItem.setEnabled(true);
									CreateContents.undoManager.reset();

								} else if (tabFolder.getSelectionIndex() == 3
										&& !CommonUtil.isdocess) {
									// Tab 3 when idle: the template is written, and open, new and
									// paste are re-enabled in both the menu and the tool bar.
									CommonUtil.changeMenuAndToolEnabled(tabFolder);
									CommonUtil.shelltext = tabFolder.getShell().getText();
									String[] ip = CommonUtil.getRunDevice();

									if (ip != null && ip.length > 0) {
										String ips = "";
										for (int i = 0; i < ip.length; i++) {
											String dealStr = "";
											if (ip[i].endsWith("/")) {
												dealStr = ip[i].replaceAll("/", "");
											} else {
												dealStr = ip[i];
											}
											ips = ips + dealStr + ",";
										}
										
										String temStr = "#device "
												+ ips.substring(0, ips.lastIndexOf(","))
												+"\r\n\r\n#end";
										temStr = temStr.replaceAll("/"," -p ");
										
										CreateContents.inputText.setText(temStr);
										CreateContents.inputText.setCaretOffset(("#device "
												+ ips.substring(0, ips.lastIndexOf(",")) + "\r\n")
												.length());
									} else {
										CreateContents.inputText.setText("#device" + "\r\n\r\n#end");
										CreateContents.inputText.setCaretOffset("#device\r\n"
												.length());
									}

									KeyWordManage.setKeyWordColor();
									CreateContents.undoManager.reset();
									CreateContents.openfileToolItem.setEnabled(true);
									CreateContents.openoMenuItem.setEnabled(true);

									CreateContents.newfileToolItem.setEnabled(true);
									CreateContents.newnMenuItem.setEnabled(true);
									CreateContents.pasteToolItem.setEnabled(true);
									CreateContents.pastevMenuItem.setEnabled(true);

								} else {
									// Other tabs: the submit buttons are first set by isdocess and
									// then again by isExecuting. The second test runs last and
									// sets their final state.
									if (CommonUtil.isdocess) {
										CommonUtil.changeMenuAndToolEnabled(tabFolder);
										CreateContents.downloadsubmitButton.setEnabled(false);
										CreateContents.uploadsubmitButton.setEnabled(false);
										CreateContents.clickOkButton.setEnabled(false);

									} else {
										CommonUtil.changeMenuAndToolEnabled(tabFolder);
										CreateContents.downloadsubmitButton.setEnabled(true);
										CreateContents.uploadsubmitButton.setEnabled(true);
										CreateContents.clickOkButton.setEnabled(true);
									}

									if (CommonUtil.isExecuting) {
										CommonUtil.changeMenuAndToolEnabled(tabFolder);
										CreateContents.downloadsubmitButton.setEnabled(false);
										CreateContents.uploadsubmitButton.setEnabled(false);
										CreateContents.clickOkButton.setEnabled(false);
									} else {
										CommonUtil.changeMenuAndToolEnabled(tabFolder);
										CreateContents.downloadsubmitButton.setEnabled(true);
										CreateContents.uploadsubmitButton.setEnabled(true);
										CreateContents.clickOkButton.setEnabled(true);
									}
								}
							}
						}

						// This step runs only in the non-click-1 branch. Tab 3 gets back the
						// stored shelltext title; every other tab shows the plain application
						// name.
						KeyWordManage.setKeyWordColor();
						if (tabFolder.getSelectionIndex() != 3) {
							tabFolder.getShell().setText(I18N.getMessageByKeyword("shellText"));
						} else {
							tabFolder.getShell().setText(CommonUtil.shelltext);
						}
					}
				} catch (Exception e) {
					// Any exception is printed and swallowed, so control states stay wherever the
					// handler had got to.
					System.out.println(e.getMessage());
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 添加编辑区鼠标点击事件监听
	 * 
	 * @param inputText
	 *            编辑区文本框
	 */
	public void addInputTextMouseListener(final StyledText inputText) {
		// On mouse release in the editor, the editor is recorded as the focused control and the
		// edit actions are enabled to match the current selection.
		inputText.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseUp(MouseEvent arg0) {

				try {

					CommonUtil.setCurrentFouceControl("inputBox");// 编辑区获取焦点

					// Select-all stays disabled while AbstractActionListener.isNew is set.
					if (AbstractActionListener.isNew) {
						CreateContents.selectAllaMenuItem.setEnabled(false);
						CreateContents.selectallToolItem.setEnabled(false);
					} else {
						CreateContents.selectAllaMenuItem.setEnabled(true);
						CreateContents.selectallToolItem.setEnabled(true);
					}

					String temStr = inputText.getSelectionText();
					// Copy, cut and delete are enabled only when there is a non-empty selection.
					if (temStr == null || temStr.equals("")) {
						CreateContents.copyToolItem.setEnabled(false);
						CreateContents.copycMenuItem.setEnabled(false);
						CreateContents.cutToolItem.setEnabled(false);
						CreateContents.cutxMenuItem.setEnabled(false);
						CreateContents.deleteMenuItem.setEnabled(false);
						CreateContents.deleteToolItem.setEnabled(false);
					} else {
						CreateContents.copyToolItem.setEnabled(true);
						CreateContents.copycMenuItem.setEnabled(true);
						CreateContents.cutToolItem.setEnabled(true);
						CreateContents.cutxMenuItem.setEnabled(true);
						CreateContents.deleteMenuItem.setEnabled(true);
						CreateContents.deleteToolItem.setEnabled(true);

					}
					// Called after all the toggles above have been applied.
					CommonUtil.getCurrentMenuToolsEnabledStatus();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 
	 * 方法用途和描述: 指令输入框点击(deubg)添加 Title: addCopyTempButtonListener
	 * 
	 * @param copyTempButton
	 * @param help_tabFodler
	 * @param inputText
	 */
	public void addCopyTempButtonListener(final Button copyTempButton,
			final TabFolder help_tabFodler, final StyledText inputText) {
		// Pastes the selected text of the current help tab into the editor. It then moves or drops
		// the breakpoint markers to match the new line count and records a breakpoint snapshot for
		// undo.
		copyTempButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent arg0) {
				// Refused with an error while an editor script is executing.
				if (CommonUtil.isExecuting && CommonUtil.isRunEditorScript) {
					MessageBox box = new MessageBox(CreateContents.shell, SWT.YES | SWT.ICON_ERROR);
					box.setText(I18N.getMessageByKeyword("error"));
					box.setMessage(I18N.getMessageByKeyword("noOperate"));
					box.open();
					return;
				}

				CreateContents.inputText.setFocus();

				// The selected help tab's control is expected to be a StyledText. Its copy() puts
				// the selection on the clipboard, and the paste() calls below insert it.
				TabItem[] tempItem = help_tabFodler.getSelection();
				StyledText tempControl = (StyledText) tempItem[0].getControl();
				tempControl.copy();
				int currOfferset = inputText.getCaretOffset();
				String selectInputStr = inputText.getSelectionText();
				String inputStr = inputText.getText();

				// Every path calls paste(). An empty editor first moves the caret to offset 0.
				if (inputStr.equals("")) {

					inputText.setCaretOffset(0);
					inputText.paste();
				} else {

					if (selectInputStr.equals("")) {
						int currline = inputText.getLineAtOffset(currOfferset);
						int currlineOffset = inputText.getOffsetAtLine(currline);
						String temp = inputText.getTextRange(currlineOffset, currOfferset
								- currlineOffset);
						if (temp.equals("")) {
							inputText.paste();
						} else {
							inputText.paste();
						}
					} else {
						inputText.paste();
					}
				}
				// The change is flagged as coming from the copy button. The ruler and the line
				// numbers are redrawn, keywords are recoloured, the document is marked as changed,
				// and menu and tool enablement is refreshed.
				CommonUtil.isCopyButton = true;
				CreateContents.ruler.getControl().redraw( );
				CreateContents.lineNumberRulerColumn.redraw( );
				KeyWordManage.setKeyWordColor();
				AbstractActionListener.hasChanged = true;
				InputTextAction ipt = new InputTextAction();
				ipt.setEnableToMenuAndTools(inputText);

				CommonUtil.oldinput = inputText.getText();
				String newText = inputText.getText();
				String[] temp = null;
				// Splits the text into lines: by "\r\n" on Windows; elsewhere "\r\n" and lone "\r"
				// first become "\n", so "a\rb\r\nc" gives three lines. Trailing empty lines are
				// dropped by split, so temp.length can be smaller than the editor's line count.
				boolean windows = CommonUtil.isWindowsPlatform();

				if (windows) {
					temp = newText.split("\r\n");
				} else {
					newText = newText.replaceAll("\r\n", "\n")
							.replaceAll("\r", "\n");
					temp = newText.split("\n");
				}
				// Caret position and caret line after the paste. They are also stored at the end
				// of the handler for the next edit.
				Integer nowoffset = inputText.getCaretOffset();
				Integer nowOffsetLine = inputText.getLineAtOffset(nowoffset);

				// vals holds the breakpoint line numbers from RulerAction.getLineImage, sorted by
				// CommonUtil.quick_sort, and is used to shift the markers below.
				Collection<Integer> col = RulerAction.getLineImage().values();
				Iterator<Integer> iterator = col.iterator();
				Vector<Integer> tm = new Vector<Integer>();
				while (iterator.hasNext()) {
					tm.add(iterator.next());
				}
				Vector<Integer> vals = CommonUtil.quick_sort(tm);

				// Three cases. No lines clears every marker. A line count different from the
				// stored getInputLine shifts markers. The same count only removes markers inside
				// the edited range. getStart and getEnd are the lines this handler stored at its
				// end.
				if (temp.length == 0) {
					RulerAction.clearAll();
				} else if (RulerAction.getInputLine().intValue() != inputText
						.getLineAtOffset(newText.length())) {

					// if the line number is changes;
					if (RulerAction.getInputLine().intValue() > inputText
							.getLineAtOffset(newText.length())) {
						// if the line number is reduce;
						int reduce = RulerAction.getInputLine().intValue()
								- inputText.getLineAtOffset(newText.length());

						// reduce is the old line count minus the new one; for example, 10 before
						// and 7 now gives 3. Here the stored end is above start, so the edited
						// block runs from end to start.
						if (RulerAction.getEnd().intValue() < RulerAction.getStart()
								.intValue()) {
							// The marker at the head of the block is removed when that line is now
							// a // comment or blank. Each removal is followed by newbreakPoint
							// with a null target, the form this handler always uses for a dropped
							// marker.
							if (RulerAction.getEnd().intValue() < temp.length) {
								if (temp[RulerAction.getEnd().intValue()]
										.trim().startsWith("//")) {
									RulerAction.removeLineImage(RulerAction
											.getEnd());
									BreakPoint.removeLineImage(RulerAction
											.getEnd());
									CommonUtil.setLineImage(RulerAction
											.getLineImage());
									BreakPoint.newbreakPoint(CreateContents.ruler,
											CommonUtil.annotationRulerColumn,
											inputText, RulerAction.getEnd(),
											null);
								} else if (temp[RulerAction.getEnd()
										.intValue()].trim().equals("")) {
									RulerAction.removeLineImage(RulerAction
											.getEnd());
									BreakPoint.removeLineImage(RulerAction
											.getEnd());
									CommonUtil.setLineImage(RulerAction
											.getLineImage());
									BreakPoint.newbreakPoint(CreateContents.ruler,
											CommonUtil.annotationRulerColumn,
											inputText, RulerAction.getEnd(),
											null);
								}
								// Removing the head line from vals stops the loop below from
								// handling it a second time.
								if (vals.contains(RulerAction.getEnd())) {
									vals.removeElement(RulerAction.getEnd());
								}
							}
							// Markers inside [end, start] are dropped and markers below start move
							// up by reduce; with reduce 3, a marker on 12 moves to 9. The loop
							// runs in ascending order, so a moved marker never lands on a line
							// still waiting to move.
							int ls = vals.size();
							for (int i = 0; i < ls; i++) {
								Integer breakLine = vals.get(i);
								if (breakLine.intValue() >= RulerAction
										.getEnd().intValue()) {
									if (breakLine.intValue() < RulerAction
											.getStart().intValue() + 1) {
										RulerAction.removeLineImage(breakLine);
										BreakPoint.removeLineImage(breakLine);
										CommonUtil.setLineImage(RulerAction
												.getLineImage());
										BreakPoint.newbreakPoint(
												CreateContents.ruler,
												CommonUtil.annotationRulerColumn,
												inputText, breakLine, null);
									} else {
										Integer nline = breakLine.intValue()
												- reduce;
										RulerAction.removeLineImage(breakLine);
										BreakPoint.removeLineImage(breakLine);
										RulerAction.putLineImage(nline);
										BreakPoint.putLineImage(nline);
										CommonUtil.setLineImage(RulerAction
												.getLineImage());
										BreakPoint.newbreakPoint(
												CreateContents.ruler,
												CommonUtil.annotationRulerColumn,
												inputText, breakLine, nline);
									}

								}
							}

						} else if (RulerAction.getEnd().intValue() > RulerAction
								.getStart().intValue()) {

							// Same handling as above for a block whose stored start is above its
							// end, with the roles of start and end swapped.
							if (RulerAction.getStart().intValue() < temp.length) {
								if (temp[RulerAction.getStart().intValue()]
										.trim().startsWith("//")) {
									RulerAction.removeLineImage(RulerAction
											.getStart());
									BreakPoint.removeLineImage(RulerAction
											.getStart());
									CommonUtil.setLineImage(RulerAction
											.getLineImage());
									BreakPoint.newbreakPoint(CreateContents.ruler,
											CommonUtil.annotationRulerColumn,
											inputText, RulerAction.getStart(),
											null);
								}

								else if (temp[RulerAction.getStart()
										.intValue()].trim().equals("")) {
									RulerAction.removeLineImage(RulerAction
											.getStart());
									BreakPoint.removeLineImage(RulerAction
											.getStart());
									CommonUtil.setLineImage(RulerAction
											.getLineImage());
									BreakPoint.newbreakPoint(CreateContents.ruler,
											CommonUtil.annotationRulerColumn,
											inputText, RulerAction.getStart(),
											null);
								}

								if (vals.contains(RulerAction.getStart())) {
									vals.removeElement(RulerAction.getStart());
								}
							}

							// Markers inside [start, end] are dropped and later ones move up by
							// reduce, again in ascending order.
							int ls = vals.size();
							for (int i = 0; i < ls; i++) {
								Integer breakLine = vals.get(i);
								if (breakLine.intValue() >= RulerAction
										.getStart().intValue()) {
									if (breakLine.intValue() < RulerAction
											.getEnd().intValue() + 1) {
										RulerAction.removeLineImage(breakLine);
										BreakPoint.removeLineImage(breakLine);
										CommonUtil.setLineImage(RulerAction
												.getLineImage());
										BreakPoint.newbreakPoint(
												CreateContents.ruler,
												CommonUtil.annotationRulerColumn,
												inputText, breakLine, null);
									} else {
										Integer nline = breakLine.intValue()
												- reduce;
										RulerAction.removeLineImage(breakLine);
										BreakPoint.removeLineImage(breakLine);
										RulerAction.putLineImage(nline);
										BreakPoint.putLineImage(nline);
										CommonUtil.setLineImage(RulerAction
												.getLineImage());
										BreakPoint.newbreakPoint(
												CreateContents.ruler,
												CommonUtil.annotationRulerColumn,
												inputText, breakLine, nline);
									}

								}
							}

						} else {
							// just delete the break on the nowline
							if (RulerAction.getStart().intValue() <= nowOffsetLine
									.intValue()
									&& RulerAction.getStart().intValue() < temp.length) {

								// Single-line case: the marker on start is dropped only if start
								// is at or above the caret line and that line is now a // comment
								// or blank.
								if (temp[RulerAction.getStart().intValue()]
										.trim().startsWith("//")) {
									RulerAction.removeLineImage(RulerAction
											.getStart());
									BreakPoint.removeLineImage(RulerAction
											.getStart());
									CommonUtil.setLineImage(RulerAction
											.getLineImage());
									BreakPoint.newbreakPoint(CreateContents.ruler,
											CommonUtil.annotationRulerColumn,
											inputText, RulerAction.getStart(),
											null);
								} else if (temp[RulerAction.getStart()
										.intValue()].trim().equals("")) {
									RulerAction.removeLineImage(RulerAction
											.getStart());
									BreakPoint.removeLineImage(RulerAction
											.getStart());
									CommonUtil.setLineImage(RulerAction
											.getLineImage());
									BreakPoint.newbreakPoint(CreateContents.ruler,
											CommonUtil.annotationRulerColumn,
											inputText, RulerAction.getStart(),
											null);
								}
								if (vals.contains(RulerAction.getStart())) {
									vals.removeElement(RulerAction.getStart());
								}

							}
							// With no range, every marker from start onward moves up by reduce;
							// for example, reduce 1 moves 8 to 7 and 9 to 8, in that order.
							int ls = vals.size();
							for (int i = 0; i < ls; i++) {

								Integer breakLine = vals.get(i);
								if (breakLine.intValue() >= RulerAction
										.getStart().intValue()) {
									Integer nline = breakLine.intValue()
											- reduce;
									RulerAction.removeLineImage(breakLine);
									BreakPoint.removeLineImage(breakLine);
									RulerAction.putLineImage(nline);
									BreakPoint.putLineImage(nline);
									CommonUtil.setLineImage(RulerAction
											.getLineImage());
									BreakPoint.newbreakPoint(CreateContents.ruler,
											CommonUtil.annotationRulerColumn,
											inputText, breakLine, nline);

								}
							}
						}
					} else {
						// if the line number is increase;
						int increase = inputText.getLineAtOffset(newText.length())
								- RulerAction.getInputLine().intValue();
						// increase is the new line count minus the old one. The same range rules
						// as above apply, but markers move down instead of up.
						if (RulerAction.getEnd().intValue() < RulerAction
								.getStart().intValue()) {
							if (RulerAction.getEnd().intValue() < temp.length) {
								if (temp[RulerAction.getEnd().intValue()]
										.trim().startsWith("//")) {
									RulerAction.removeLineImage(RulerAction
											.getEnd());
									BreakPoint.removeLineImage(RulerAction
											.getEnd());
									CommonUtil.setLineImage(RulerAction
											.getLineImage());
									BreakPoint.newbreakPoint(CreateContents.ruler,
											CommonUtil.annotationRulerColumn,
											inputText, RulerAction.getEnd(),
											null);
								} else if (temp[RulerAction.getEnd()
										.intValue()].trim().equals("")) {
									RulerAction.removeLineImage(RulerAction
											.getEnd());
									BreakPoint.removeLineImage(RulerAction
											.getEnd());
									CommonUtil.setLineImage(RulerAction
											.getLineImage());
									BreakPoint.newbreakPoint(CreateContents.ruler,
											CommonUtil.annotationRulerColumn,
											inputText, RulerAction.getEnd(),
											null);
								}
								if (vals.contains(RulerAction.getEnd())) {
									vals.removeElement(RulerAction.getEnd());
								}

							}
							int ls = vals.size();
							for (int i = 0; i < ls; i++) {

								// Markers are visited from the largest line down, using ls-1-i, so
								// with markers on 5 and 6 and increase 1, 6 moves to 7 before 5
								// moves to 6 and nothing is overwritten.
								Integer breakLine = vals.get(ls - 1 - i);
								if (breakLine.intValue() >= RulerAction
										.getEnd().intValue()) {
									if (breakLine.intValue() < RulerAction
											.getStart().intValue() + 1) {
										RulerAction.removeLineImage(breakLine);
										BreakPoint.removeLineImage(breakLine);
										CommonUtil.setLineImage(RulerAction
												.getLineImage());
										BreakPoint.newbreakPoint(
												CreateContents.ruler,
												CommonUtil.annotationRulerColumn,
												inputText, breakLine, null);
									} else {
										Integer nline = breakLine.intValue()
												+ increase;
										RulerAction.removeLineImage(breakLine);
										BreakPoint.removeLineImage(breakLine);
										RulerAction.putLineImage(nline);
										BreakPoint.putLineImage(nline);
										CommonUtil.setLineImage(RulerAction
												.getLineImage());
										BreakPoint.newbreakPoint(
												CreateContents.ruler,
												CommonUtil.annotationRulerColumn,
												inputText, breakLine, nline);
									}

								}

							}

						} else if (RulerAction.getEnd().intValue() > RulerAction
								.getStart().intValue()) {

							if (RulerAction.getStart().intValue() < temp.length) {
								if (temp[RulerAction.getStart().intValue()]
										.trim().startsWith("//")) {
									RulerAction.removeLineImage(RulerAction
											.getStart());
									BreakPoint.removeLineImage(RulerAction
											.getStart());
									CommonUtil.setLineImage(RulerAction
											.getLineImage());
									BreakPoint.newbreakPoint(CreateContents.ruler,
											CommonUtil.annotationRulerColumn,
											inputText, RulerAction.getStart(),
											null);
								} else if (temp[RulerAction.getStart()
										.intValue()].trim().equals("")) {
									RulerAction.removeLineImage(RulerAction
											.getStart());
									BreakPoint.removeLineImage(RulerAction
											.getStart());
									CommonUtil.setLineImage(RulerAction
											.getLineImage());
									BreakPoint.newbreakPoint(CreateContents.ruler,
											CommonUtil.annotationRulerColumn,
											inputText, RulerAction.getStart(),
											null);
								}
								if (vals.contains(RulerAction.getStart())) {
									vals.removeElement(RulerAction.getStart());
								}

							}

							int ls = vals.size();
							for (int i = 0; i < ls; i++) {

								// Same descending walk for a block whose start is above its end:
								// markers in [start, end] are dropped and later ones move down by
								// increase.
								Integer breakLine = vals.get(ls - 1 - i);
								if (breakLine.intValue() >= RulerAction
										.getStart().intValue()) {
									if (breakLine.intValue() < RulerAction
											.getEnd().intValue() + 1) {
										RulerAction.removeLineImage(breakLine);
										BreakPoint.removeLineImage(breakLine);
										CommonUtil.setLineImage(RulerAction
												.getLineImage());
										BreakPoint.newbreakPoint(
												CreateContents.ruler,
												CommonUtil.annotationRulerColumn,
												inputText, breakLine, null);
									} else {
										Integer nline = breakLine.intValue()
												+ increase;
										RulerAction.removeLineImage(breakLine);
										BreakPoint.removeLineImage(breakLine);
										RulerAction.putLineImage(nline);
										BreakPoint.putLineImage(nline);
										CommonUtil.setLineImage(RulerAction
												.getLineImage());
										BreakPoint.newbreakPoint(
												CreateContents.ruler,
												CommonUtil.annotationRulerColumn,
												inputText, breakLine, nline);
									}
								}

							}

						} else {
							// just delete the break on the nowline

							if (RulerAction.getStartOffset().intValue() != inputText
									.getOffsetAtLine(RulerAction.getStart()
											.intValue())) {
								// This runs only when the stored start offset no longer matches
								// the beginning of that line. A start beyond the split lines loses
								// its marker in every case.
								if (RulerAction.getStart().intValue() < temp.length) {

									if (temp[RulerAction.getStart().intValue()]
											.trim().startsWith("//")) {
										RulerAction.removeLineImage(RulerAction
												.getStart());
										BreakPoint.removeLineImage(RulerAction
												.getStart());
										CommonUtil.setLineImage(RulerAction
												.getLineImage());
										BreakPoint.newbreakPoint(CreateContents.ruler,
												CommonUtil.annotationRulerColumn,
												inputText, RulerAction
														.getStart(), null);
									} else if (temp[RulerAction.getStart()
											.intValue()].trim().equals("")) {
										RulerAction.removeLineImage(RulerAction
												.getStart());
										BreakPoint.removeLineImage(RulerAction
												.getStart());
										CommonUtil.setLineImage(RulerAction
												.getLineImage());
										BreakPoint.newbreakPoint(CreateContents.ruler,
												CommonUtil.annotationRulerColumn,
												inputText, RulerAction
														.getStart(), null);
									}
									if (vals.contains(RulerAction.getStart())) {
										vals.removeElement(RulerAction
												.getStart());
									}

								} else {
									RulerAction.removeLineImage(RulerAction
											.getStart());
									BreakPoint.removeLineImage(RulerAction
											.getStart());
									CommonUtil.setLineImage(RulerAction
											.getLineImage());
									BreakPoint.newbreakPoint(CreateContents.ruler,
											CommonUtil.annotationRulerColumn,
											inputText, RulerAction.getStart(),
											null);
									if (vals.contains(RulerAction.getStart())) {
										vals.removeElement(RulerAction
												.getStart());
									}
								}
							}
							// Every marker from start onward moves down by increase, largest
							// first; for example, increase 2 moves 9 to 11 and then 7 to 9.
							int ls = vals.size();
							for (int i = 0; i < ls; i++) {

								Integer breakLine = vals.get(ls - 1 - i);
								if (breakLine.intValue() >= RulerAction
										.getStart().intValue()) {
									Integer nline = breakLine.intValue()
											+ increase;
									RulerAction.removeLineImage(breakLine);
									BreakPoint.removeLineImage(breakLine);
									RulerAction.putLineImage(nline);
									BreakPoint.putLineImage(nline);
									CommonUtil.setLineImage(RulerAction
											.getLineImage());
									BreakPoint.newbreakPoint(CreateContents.ruler,
											CommonUtil.annotationRulerColumn,
											inputText, breakLine, nline);

								}
							}
						}
					}

				} else {
					if (RulerAction.getEnd().intValue() < RulerAction
							.getStart().intValue()) {
						if (RulerAction.getEnd().intValue() < temp.length) {
							if (temp[RulerAction.getEnd().intValue()].trim()
									.startsWith("//")) {
								RulerAction.removeLineImage(RulerAction
										.getEnd());
								BreakPoint.removeLineImage(RulerAction
										.getEnd());
								CommonUtil.setLineImage(RulerAction
										.getLineImage());
								BreakPoint.newbreakPoint(CreateContents.ruler,
										CommonUtil.annotationRulerColumn,
										inputText, RulerAction.getEnd(), null);
							} else if (temp[RulerAction.getEnd().intValue()]
									.trim().equals("")) {
								RulerAction.removeLineImage(RulerAction
										.getEnd());
								BreakPoint.removeLineImage(RulerAction
										.getEnd());
								CommonUtil.setLineImage(RulerAction
										.getLineImage());
								BreakPoint.newbreakPoint(CreateContents.ruler,
										CommonUtil.annotationRulerColumn,
										inputText, RulerAction.getEnd(), null);
							}
						}
						for (int i = 1; i < (RulerAction.getStart()
								.intValue()
								- RulerAction.getEnd().intValue() + 1); i++) {

							RulerAction.removeLineImage(RulerAction.getEnd()
									.intValue()
									+ i);
							BreakPoint.removeLineImage(RulerAction.getEnd()
									.intValue()
									+ i);
							CommonUtil.setLineImage(RulerAction.getLineImage());
							BreakPoint.newbreakPoint(CreateContents.ruler,
									CommonUtil.annotationRulerColumn,
									inputText, RulerAction.getEnd()
											.intValue()
											+ i, null);
						}

					} else if (RulerAction.getEnd().intValue() > RulerAction
							.getStart().intValue()) {

						if (RulerAction.getStart().intValue() < temp.length) {
							if (temp[RulerAction.getStart().intValue()].trim()
									.startsWith("//")) {
								RulerAction.removeLineImage(RulerAction
										.getStart());
								BreakPoint.removeLineImage(RulerAction
										.getStart());
								CommonUtil.setLineImage(RulerAction
										.getLineImage());
								BreakPoint.newbreakPoint(CreateContents.ruler,
										CommonUtil.annotationRulerColumn,
										inputText, RulerAction.getStart(), null);
							} else if (temp[RulerAction.getStart().intValue()]
									.trim().equals("")) {
								RulerAction.removeLineImage(RulerAction
										.getStart());
								BreakPoint.removeLineImage(RulerAction
										.getStart());
								CommonUtil.setLineImage(RulerAction
										.getLineImage());
								BreakPoint.newbreakPoint(CreateContents.ruler,
										CommonUtil.annotationRulerColumn,
										inputText, RulerAction.getStart(), null);
							}
						}
						// Same line count, block running downward: the markers on lines start+1 to
						// end are dropped.
						for (int i = 1; i < (RulerAction.getEnd().intValue()
								- RulerAction.getStart().intValue() + 1); i++) {
							RulerAction.removeLineImage(RulerAction.getStart()
									.intValue()
									+ i);
							BreakPoint.removeLineImage(RulerAction.getStart()
									.intValue()
									+ i);
							CommonUtil.setLineImage(RulerAction.getLineImage());
							BreakPoint.newbreakPoint(CreateContents.ruler,
									CommonUtil.annotationRulerColumn,
									inputText, RulerAction.getStart()
											.intValue()
											+ i, null);
						}

					} else {

						// Single line with the same count: the marker on end is dropped if that
						// line is now a comment or blank, or if it is beyond the split lines.
						if (RulerAction.getEnd().intValue() < temp.length) {
							if (temp[RulerAction.getEnd().intValue()].trim()
									.startsWith("//")) {
								RulerAction.removeLineImage(RulerAction
										.getEnd());
								BreakPoint.removeLineImage(RulerAction
										.getEnd());
								CommonUtil.setLineImage(RulerAction
										.getLineImage());
								BreakPoint.newbreakPoint(CreateContents.ruler,
										CommonUtil.annotationRulerColumn,
										inputText, RulerAction.getEnd(), null);
							} else if (temp[RulerAction.getEnd().intValue()]
									.trim().equals("")) {
								RulerAction.removeLineImage(RulerAction
										.getEnd());
								BreakPoint.removeLineImage(RulerAction
										.getEnd());
								CommonUtil.setLineImage(RulerAction
										.getLineImage());
								BreakPoint.newbreakPoint(CreateContents.ruler,
										CommonUtil.annotationRulerColumn,
										inputText, RulerAction.getEnd(), null);
							}
						}

						else {
							RulerAction.removeLineImage(RulerAction.getEnd());
							BreakPoint.removeLineImage(RulerAction.getEnd());
							CommonUtil.setLineImage(RulerAction.getLineImage());
							BreakPoint.newbreakPoint(CreateContents.ruler,
									CommonUtil.annotationRulerColumn,
									inputText, RulerAction.getEnd(), null);
						}
					}
				}
				// The caret line and offset are stored as both start and end, along with the
				// current line count, so the next edit is compared against this state.
				RulerAction.setStart(nowOffsetLine);
				RulerAction.setStartOffset(nowoffset);
				RulerAction.setEnd(nowOffsetLine);
				RulerAction.setEndOffset(nowoffset);
				RulerAction.setInputLine(inputText
						.getLineAtOffset(inputText.getText().length()));

				// 更新 破错误断点

				RulerAction.removeErrorBreakPoint(inputText);

				// Snapshot mapping each breakpoint line to itself, in sorted order, and kept as
				// one undo history entry.
				Map<Integer, Integer> nowlineImage = new HashMap<Integer, Integer>();
				Collection<Integer> cols = RulerAction.getLineImage().values();
				Iterator<Integer> iterators = cols.iterator();
				Vector<Integer> tms = new Vector<Integer>();
				while (iterators.hasNext()) {
					tms.add(iterators.next());
				}
				Vector<Integer> val = CommonUtil.quick_sort(tms);
				for (int i = 0; i < (val.size()); i++) {
					Integer breakPoint = val.get(i);
					nowlineImage.put(breakPoint, breakPoint);
				}

				// Breakpoint history is kept only while the undo manager can undo; above 10
				// entries, removeBreakHistorList is called. Without undo, the history is cleared.
				// The new snapshot is then appended and the redo breakpoints are cleared.
				if (CreateContents.undoManager.undoable()) {
					if (RulerAction.getBreakHistorList().size() > 10) {
						RulerAction.removeBreakHistorList();
					}
				} else {
					RulerAction.clearBreakHistorList();
				}
				RulerAction.addBreakHistorList(nowlineImage);
				RulerAction.clearRedubreak();

			}
		});
	}

	/**
	 * 
	 * 方法用途和描述: 指令提示监听 Title: addHelpTabFolderListener
	 * 
	 * @param help_tabFodler
	 * @param copyTempButton
	 */
	public void addHelpTabFolderListener(final TabFolder help_tabFodler, final Button copyTempButton) {

		// The copy button is enabled only on a help tab other than index 0 whose StyledText
		// already has a selection at the moment the tab is switched.
		help_tabFodler.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				if (help_tabFodler.getSelectionIndex() != 0) {
					TabItem[] item = help_tabFodler.getSelection();
					StyledText template = (StyledText) item[0].getControl();
					if (template.getSelectionCount() > 0) {
						copyTempButton.setEnabled(true);
					} else {
						copyTempButton.setEnabled(false);
					}
				} else {
					copyTempButton.setEnabled(false);
				}
			}
		});

	}

	/**
	 * 
	 * 方法用途和描述:选择保存文件路径 Title: addSelectPathButtonListener
	 * 
	 * @param selectPathButton
	 * @param pathFile
	 */
	public void addSelectPathButtonListener(final Button selectPathButton, final Text pathFile) {
		selectPathButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent arg0) {
				// The chosen path is null when the dialog is cancelled; a cancel only clears the
				// field if it was already empty, which leaves it as it was.
				String pathfile = getFileName(pathFile);
				if (pathfile != null) {
					// existFileInfo decides the result. YES keeps the path, NO adds "1" before the
					// last extension, 0 keeps the path, and any other value clears the field.
					int choice = CommonUtil.existFileInfo(pathfile);
					if (choice == SWT.YES) {
						pathFile.setText(pathfile);
					} else if (choice == SWT.NO) {
						String start = "";
						String end = "";
						try {
							// Without a dot, lastIndexOf gives -1 and substring(0, -1) throws. The
							// catch then uses the whole name plus "1", so "report" becomes
							// "report1", while "a.txt" in the try branch becomes "a1.txt".
							start = pathfile.substring(0, pathfile.lastIndexOf("."));
							end = pathfile.substring(pathfile.lastIndexOf(".") + 1);
							pathFile.setText(start + "1." + end);
						} catch (Exception e) {
							start = pathfile.substring(pathfile.lastIndexOf(".") + 1);
							end = "";
							pathFile.setText(start + "1" + end);
						}
					} else if (choice == 0) {
						pathFile.setText(pathfile);
					} else {
						pathFile.setText("");
					}
				} else {
					if (pathFile.getText().equals("")) {
						pathFile.setText("");
					}
				}
			}
		});
	}
	
	/**
	 * 
	 * 方法用途和描述:打开固件配置窗口 Title: addSelectFirmwarePathButtonListener
	 * 
	 * @param selectfirmwarebutton
	 */
	public void addSelectFirmwarePathButtonListener(final Button selectfirmwarebutton) {
		selectfirmwarebutton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent arg0) {
				
	    		// Opens the firmware configuration form over the active shell of the current
	    		// display.
	    		UpdateConfigForm con=new UpdateConfigForm(Display.getCurrent().getActiveShell());
	    		con.open();
			}
		});
	}

	/**
	 * Save-style dialog that starts in C:\ with a match-all filter. FileDialog.open returns the
	 * chosen path, or null if the dialog is cancelled.
	 */
	private String getFileName(Text pathFile) {
		FileDialog fileDialog = new FileDialog(pathFile.getShell(), SWT.SAVE);
		fileDialog.setText(I18N.getMessageByKeyword("savefile"));
		// 设置路径
		fileDialog.setFilterPath("C:\\");
		String[] filterExt = { "*.*" };
		fileDialog.setFilterExtensions(filterExt);
		return fileDialog.open();
	}
	
	/**
	 * Same dialog as getFileName, only with the "nopenfile" title.
	 */
	private String getFirmwareName(Text pathFile) {
		FileDialog fileDialog = new FileDialog(pathFile.getShell(), SWT.SAVE);
		fileDialog.setText(I18N.getMessageByKeyword("nopenfile"));
		// 设置路径
		fileDialog.setFilterPath("C:\\");
		String[] filterExt = { "*.*" };
		fileDialog.setFilterExtensions(filterExt);
		return fileDialog.open();
	}

	/**
	 * 
	 * 方法用途和描述: 删除宏命令的table的添加元素 Title: addDeleteMacroButtonListener
	 * 
	 * @param deleteButton
	 * @param applyButton
	 * @param macroTable
	 */
	public void addDeleteMacroButtonListener(final Button deleteButton, final Button applyButton,
			final Table macroTable) {
		deleteButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent arg0) {
				// Nothing happens unless a macro row is selected; column 0 of that row is the
				// macro name.
				Integer index = macroTable.getSelectionIndex();
				if (index < 0) {
					return;
				}
				// 获取选中行
				TableItem selectLine = macroTable.getItem(index.intValue());
				// 获得宏命名
				String selectName = selectLine.getText(0);

				try {
					// The macro list from getMacros is used only to test that the name exists. The
					// element to remove is found again in doc by selectByName, and the template of
					// the same name, if present, gets isMacro set to false.
					Document doc = LoadXMLUtil.getTemplateXml();
					Element rootEl = doc.getRootElement();
					ArrayList listdata = (ArrayList) LoadXMLUtil.getMacros();
					int lenth = listdata.size();

					if (lenth > 0) {
						for (int i = 0; i < lenth; i++) {
							Node node = (Node) listdata.get(i);
							if (selectName.equals(node.valueOf("@name"))) {
								Element deleteNode = (Element) LoadXMLUtil.selectByName(doc, "macros", selectName);
								rootEl.remove(deleteNode);
								Element selectNode = (Element) LoadXMLUtil.selectByName(doc, "template", selectName);
								if (selectNode != null) {
									selectNode.setAttributeValue("isMacro", "false");
								}
								// The table row is removed only after the changed document has
								// been saved successfully.
								if (LoadXMLUtil.saveTemplateXML(templateXml, doc))
									macroTable.remove(index.intValue());
							}
						}
					}
				} catch (DocumentException e) {

					e.printStackTrace();
				}
				// Both buttons are disabled whatever the outcome, including after a
				// DocumentException.
				deleteButton.setEnabled(false);
				applyButton.setEnabled(false);
			}
		});

	}

	/**
	 * 
	 * 方法用途和描述: 添加宏命令 添加表格元素 Title: addAddMacroButtonListener
	 * 
	 * @param addButton
	 *            添加按钮
	 * @param macroTable
	 *            宏命令表格
	 */
	public void addAddMacroButtonListener(final Button addButton, final Table macroTable) {
		addButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent arg0) {

				MoreTemplateWindow mtw = new MoreTemplateWindow(addButton.getShell(), true);
				try {
					// A null result from the template window ends the handler without any change.
					Object selected = mtw.open();
					if (selected == null)
						return;

					// The result text is split on "&": index 0 is the name, 1 the description and
					// 2 the body, the order saveMacroToXmlFile reads them in.
					String[] macroinfo = selected.toString().split("&");

					// A table row is added only when the XML save succeeded; otherwise the
					// "addMarcoErrorInfo" error is shown.
					if (saveMacroToXmlFile(macroinfo)) {

						TableItem macroLineItem = new TableItem(macroTable, SWT.BORDER);
						macroLineItem.setText(0, macroinfo[0]);
						macroLineItem.setText(1, macroinfo[1]);
					} else {
						// 弹出框
						MessageBox messageBox = new MessageBox(addButton.getShell(),
								SWT.OK | SWT.ICON_ERROR);
						messageBox.setMessage(I18N.getMessageByKeyword("addMarcoErrorInfo"));
						messageBox.setText(I18N.getMessageByKeyword("error"));
						messageBox.open();
					}

				} catch (DocumentException e) {

					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 
	 * 方法用途和描述: 应用宏命令 Title: addApplyMacroButtonListener
	 * 
	 * @param applyButton
	 * @param deleteButton
	 * @param deviceTable
	 * @param macroTable
	 * @param allDeviceTable
	 * @param sourceViewer
	 * @param deviceRs_tabFolder
	 * @param helpShowText
	 */
	public void addApplyMacroButtonListener(final Button applyButton, final Button deleteButton,
			final Table deviceTable, final Table macroTable, final Table allDeviceTable,
			final TextViewer sourceViewer, final TabFolder deviceRs_tabFolder,
			final StyledText helpShowText) {

		applyButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent arg0) {

				// The result buffer entry "1", CommonUtil.temp, the detail tabs and all device
				// rows are cleared before any check, so the views are empty even when the macro is
				// then refused.
				resultBuffer.removeResultbuffer("1");
				CommonUtil.temp.clear();

				String[] buffread = new String[0];
				CreateContents.closedetailButton.setEnabled(false);
				CreateContents.saveButton.setEnabled(false);
				CreateContents.detailButton.setEnabled(false);
				CreateContents.deviceCloseButton.setEnabled(false);
				CreateContents.deviceDetailButton.setEnabled(false);
				CreateContents.deviceSaveButton.setEnabled(false);

				// Index 1 is disposed until only the first tab remains.
				while (deviceRs_tabFolder.getItemCount() > 1) {
					deviceRs_tabFolder.getItem(1).dispose();
				}

				if (deviceTable.getItemCount() > 0) {
					int itemsNum = deviceTable.getItemCount();
					for (int i = 0; i < itemsNum; i++) {
						deviceTable.getItem(0).dispose();
					}
				}

				// The controller's result views are cleared only when something has run before and
				// nothing is executing now.
				if (CommonUtil.getRunCount() != 0 && !CommonUtil.isExecuting) {

					if (DoController.reslutTable != null
							&& !DoController.reslutTable.isDisposed()
							&& !CommonUtil.forwardstate.equals("debug")) {
						int ItemsNumber = DoController.reslutTable.getItems().length;
						if (ItemsNumber > 0) {
							for (int i = 0; i < ItemsNumber; i++) {
								DoController.reslutTable.getItem(0).dispose();
							}
						}
					}

					if (DoController.tabFoler != null
							&& DoController.tabFoler != CreateContents.tabFolder
							&& !CommonUtil.forwardstate.equals("debug")) {
						int number = DoController.tabFoler.getItemCount();
						if (number > 0) {
							for (int i = 1; i < number; i++) {
								DoController.tabFoler.getItem(1).dispose();
							}
						}
					}
				}

				// A running job blocks the apply step with the "executing" error.
				if (CommonUtil.isExecuting) {
					MessageBox messageBox = new MessageBox(applyButton.getShell(), SWT.OK | SWT.ICON_ERROR);
					messageBox.setText(I18N.getMessageByKeyword("error"));
					messageBox.setMessage(I18N.getMessageByKeyword("executing"));
					messageBox.open();
					return;
				}

				// 获取选中行
				Integer index = macroTable.getSelectionIndex();
				if (index < 0)
					return;

				TableItem selectLine = macroTable.getItem(index.intValue());
				// 获得宏命名
				String selectName = selectLine.getText(0);

				// Finds the macro by name; its body is stored with "&" between the commands.
				ArrayList listdata = (ArrayList) LoadXMLUtil.getMacros();

				int lenth = listdata.size();

				if (lenth > 0) {
					for (int i = 0; i < lenth; i++) {
						Node node = (Node) listdata.get(i);
						if (selectName.equals(node.valueOf("@name"))) {
							String macro = node.getText().trim();
							String[] command = macro.split("&");
							for (int a = 0; a < command.length; a++) {
								String str = command[a].trim();
								// Commands that start with #device, #end, connect or disconnect,
								// or that contain ";", reject the macro, since
								// getSelectIpAndPassWord adds the #device and #end frame itself.
								if (str.startsWith("#device") || str.startsWith("#end")
										|| str.startsWith("connect") || str.startsWith("disconnect")
										|| str.contains(";")) {
									MessageBox messageBox = new MessageBox(applyButton.getShell(),
											SWT.OK | SWT.ICON_ERROR);
									messageBox.setMessage(I18N.getMessageByKeyword("macroError"));
									messageBox.setText(I18N.getMessageByKeyword("error"));
									messageBox.open();
									return;
								}
							}
							String runCode = getSelectIpAndPassWord(macro);
							// If the script is still the bare "#device " prefix, no device was
							// selected, so an error is shown instead of running.
							if (runCode.equals("#device ")) {
								MessageBox messageBox = new MessageBox(applyButton.getShell(),
										SWT.OK | SWT.ICON_ERROR);
								messageBox.setMessage(I18N.getMessageByKeyword("noSelectDevice"));
								messageBox.setText(I18N.getMessageByKeyword("error"));
								messageBox.open();
								return;
							}

							// The related controls are disabled, and the stop block, the stop
							// flag, the editor-script flag and the command buffer are reset before
							// a "device" run starts on deviceRs_tabFolder.
							setRelateButtonEnable();
							CommonUtil.stopblock.clear();
							CommonUtil.removeMap();
							CommonUtil.setHasStop(false);
							CommonUtil.setRunEditorScript(false);
							//底层缓存存储
							CommonUtil.setTempCommandBuffer("");
							CreateContents.deviceStatus.setText(I18N.getMessageByKeyword("runstart"));
							CommonUtil.isExecuting = true;
							// The call sits inside the search loop, so every macro entry with the
							// selected name starts its own run.
							doController.doProcess(sourceViewer, deviceRs_tabFolder, runCode,
									null, "device", "parallel", applyButton.getDisplay(),
									helpShowText, resultBuffer, buffread);
						}
					}
				}

			}

		});

	}

	/**
	 * 执行宏命令时禁用相关按钮
	 */
	private void setRelateButtonEnable() {
		// Only disables controls; nothing in this method turns them back on.
		CreateContents.downloadsubmitButton.setEnabled(false);
		CreateContents.uploadsubmitButton.setEnabled(false);
		CreateContents.clickOkButton.setEnabled(false);
		CreateContents.stopMenuItem.setEnabled(false);
		CreateContents.stopToolItem.setEnabled(false);
		CreateContents.closedetailButton.setEnabled(false);
		CreateContents.saveButton.setEnabled(false);
		CreateContents.applyButton.setEnabled(false);
		CreateContents.deleteButton.setEnabled(false);
		CreateContents.selectPathButton.setEnabled(false);
	}

	/**
	 * isSelectDevice[i] equal to "true" selects controllerInfo.get(i), so both must use the same
	 * indices. A password that is null, empty or a single space adds only the IP. For example, A
	 * without a password, B with "q" and macro "x&y" give "#device A,B -p q\r\nx\r\ny\r\n#end".
	 */
	private String getSelectIpAndPassWord(String macro) {
		String[] selectDevice = CommonUtil.isSelectDevice;
		List<Map<String, String>> controllerInfo = CommonUtil.controllerInfo;
		Map<String, String> selectDeviceMap;

		List<Map<String, String>> selectDeviceList = new ArrayList<Map<String, String>>();
		String runCode = "#device ";

		// A null selection array, or no selected device, returns the bare "#device " prefix, which
		// the caller treats as "nothing selected".
		if (selectDevice != null) {
			for (int i = 0; i < selectDevice.length; i++) {
				if (selectDevice[i].equals("true")) {
					selectDeviceList.add(controllerInfo.get(i));
				}
			}

			String ip;
			String password;
			for (int i = 0; i < selectDeviceList.size(); i++) {
				selectDeviceMap = selectDeviceList.get(i);
				password = selectDeviceMap.get("password");
				ip = selectDeviceMap.get("ip");
				if (password == null || password.equals("") || password.equals(" ")) {
					runCode = runCode + ip + ",";
				} else {
					runCode = runCode + ip + " -p " + password + ",";
				}
			}

			if (runCode.equals("#device ")) {
				return runCode;
			}
			// The trailing comma is cut off, each "&" in the macro becomes a line break, and
			// "#end" closes the script.
			runCode = runCode.substring(0, runCode.lastIndexOf(",")) + "\r\n"
					+ macro.replace("&", "\r\n") + "\r\n#end";

			return runCode;

		}
		return runCode;
	}

	/**
	 * 
	 * 方法用途和描述:保持宏命令到xml 文件 Title: saveMacroToXmlFile
	 * 
	 * @param macroinfo
	 * @return
	 */
	private boolean saveMacroToXmlFile(String[] macroinfo) {

		// The new macros element is added to the root before the name check. A duplicate name
		// returns false before saveTemplateXML is called.
		try {
			Document doc = LoadXMLUtil.getTemplateXml();
			Element root = doc.getRootElement();
			Element tempNode = root.addElement("macros");
			if (!validataName(macroinfo[0])) {
				return false;
			}

			tempNode.setAttributeValue("name", macroinfo[0]);

			// A template element with the macro's name must exist; a null result would throw a
			// NullPointerException on the next line.
			Element selectNode = (Element) LoadXMLUtil.selectByName(doc, "template", macroinfo[0]);
			selectNode.setAttributeValue("isMacro", "true");

			tempNode.setAttributeValue("description", macroinfo[1]);
			// Body lines are joined with "&", the separator the apply handler splits on.
			tempNode.setText(macroinfo[2].replaceAll("\r\n", "&"));
			if (!LoadXMLUtil.saveTemplateXML(templateXml, doc))
				return false;
		} catch (DocumentException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * 
	 * 方法用途和描述: 验证宏命令的名称是否存在 Title: validataName
	 * 
	 * @param name
	 * @return
	 */
	private boolean validataName(String name) {
		// Returns false when any stored macro already has this name, and true otherwise, including
		// when no macros exist.
		ArrayList listdata = (ArrayList) LoadXMLUtil.getMacros();
		int lenth = listdata.size();
		if (lenth > 0) {
			for (int i = 0; i < lenth; i++) {
				Node node = (Node) listdata.get(i);
				if (name.equals(node.valueOf("@name"))) {
					return false;
				}
			}
		} else {
			return true;
		}
		return true;
	}

	/**
	 * 
	 * 方法用途和描述: 选中宏命令 维护 Title: addSelectMacroLineListener
	 * 
	 * @param macroTable
	 * @param deleteButton
	 * @param applyButton
	 */
	public void addSelectMacroLineListener(final Table macroTable, final Button deleteButton,
			final Button applyButton) {
		macroTable.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				Integer index = macroTable.getSelectionIndex();
				// Delete and apply are enabled only when a row is selected and nothing is
				// executing.
				if (index >= 0 && !CommonUtil.isExecuting) {

					deleteButton.setEnabled(true);
					applyButton.setEnabled(true);

				} else {
					deleteButton.setEnabled(false);
					applyButton.setEnabled(false);
				}

			}
		});

	}

	/**
	 * 
	 * 方法用途和描述: 添加控制面板Checkbox选择事件 Title: addCheckBoxListener
	 * 
	 * @param checkBoxButtons
	 * @param i
	 */
	public void addCheckBoxListener(final Button checkBoxButtons, final int i) {

		checkBoxButtons.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent arg0) {

				// Checkbox i writes "true" or "false" into isSelectDevice[i], which
				// getSelectIpAndPassWord reads; i must be a valid index of that array.
				if (checkBoxButtons.getSelection()) {
					CommonUtil.isSelectDevice[i] = "true";
				} else {
					CommonUtil.isSelectDevice[i] = "false";
				}
			}
		});
	}

	/**
	 * Must be set before any handler that calls doProcess fires.
	 */
	public void setDoController(DoController doController) {
		this.doController = doController;
	}

	/**
	 * Must be set before the start, tab or apply handlers fire, and before
	 * addDeviceResultTabFolderListener, which passes it on to the stop handler.
	 */
	public void setResultBuffer(ResultBuffer resultBuffer) {
		this.resultBuffer = resultBuffer;
	}

	/**
	 * 
	 * 方法用途和描述: 控制监听事件 Title: addDeviceResultTabFolderListener
	 * 
	 * @param deviceRs_tabFolder
	 * @param deviceCloseButton
	 * @param deviceStopButton
	 * @param deviceDetailButton
	 * @param deviceSaveButton
	 * @param deviceTable
	 */
	public void addDeviceResultTabFolderListener(final TabFolder deviceRs_tabFolder,
			final Button deviceCloseButton, final Button deviceStopButton,
			final Button deviceDetailButton, final Button deviceSaveButton, final Table deviceTable) {

		// Tab 0 is the device table view; any other tab is a detail view whose title is
		// "column1;column2" of a table row.
		deviceRs_tabFolder.addSelectionListener(new SelectionAdapter() {
			// 点击控制页监听
			public void widgetSelected(SelectionEvent e) {
				Integer index = null;
				int tableindex = deviceRs_tabFolder.getSelectionIndex();

				if (tableindex == 0) {
					// The table selection is forwarded to the helper even when it is -1.
					index = deviceTable.getSelectionIndex();
					addDeviceButtonListener.setIndex(index);
					if (index < 0) {
						index = null;
						deviceSaveButton.setEnabled(false);
						deviceStopButton.setEnabled(false);
						deviceDetailButton.setEnabled(false);
						deviceCloseButton.setEnabled(false);

					} else if (deviceTable.getItemCount() <= index.intValue()) {
						index = null;
						deviceSaveButton.setEnabled(false);
						deviceStopButton.setEnabled(false);
						deviceDetailButton.setEnabled(false);
						deviceCloseButton.setEnabled(false);
					} else {
						String state = deviceTable.getItem(index.intValue()).getText(3).trim();
						// Stop is enabled only when column 3 of the row contains the running or
						// waiting text; detail is enabled, while close and save are disabled.
						if (state.contains(I18N.getMessageByKeyword("runonestart"))
								|| state.contains(I18N.getMessageByKeyword("runwaiting"))) {
							deviceStopButton.setEnabled(true);
						} else {
							deviceStopButton.setEnabled(false);
						}
						deviceDetailButton.setEnabled(true);
						deviceCloseButton.setEnabled(false);
						deviceSaveButton.setEnabled(false);

					}

				} else {
					// A negative index means no tab is selected, so all four buttons are disabled.
					if (tableindex < 0) {
						deviceSaveButton.setEnabled(false);
						deviceStopButton.setEnabled(false);
						deviceDetailButton.setEnabled(false);
						deviceCloseButton.setEnabled(false);

					} else {
						index = deviceTable.getSelectionIndex();
						addDeviceButtonListener.setIndex(index);

						if (index < 0) {
							index = null;
							deviceSaveButton.setEnabled(false);
							deviceStopButton.setEnabled(false);
							deviceDetailButton.setEnabled(false);
							deviceCloseButton.setEnabled(false);

						} else {
							// Finds the row whose "column1;column2" matches the tab title; save is
							// allowed unless that row is still running or waiting. Afterwards stop
							// and detail are disabled and close is enabled, in the fallback branch
							// as well.
							if (deviceTable.getItemCount() >= index.intValue()) {
								String itemname = deviceRs_tabFolder.getItem(tableindex).getText();
								int rsline = deviceTable.getItemCount();
								for (int i = 0; i < rsline; i++) {
									TableItem tableItem = deviceTable.getItem(i);
									String device = tableItem.getText(1);
									String sn = tableItem.getText(2);
									String tsn = device + ";" + sn;
									if (tsn.equals(itemname)) {
										String state = tableItem.getText(3).trim();
										if (state.contains(I18N
												.getMessageByKeyword("runonestart"))
												|| state.contains(I18N
														.getMessageByKeyword("runwaiting"))) {
											deviceSaveButton.setEnabled(false);
										} else {
											deviceSaveButton.setEnabled(true);
										}
										break;
									}
								}
							} else {
								index = null;
								deviceSaveButton.setEnabled(false);
								deviceStopButton.setEnabled(false);
								deviceDetailButton.setEnabled(false);
								deviceCloseButton.setEnabled(false);
							}

							deviceStopButton.setEnabled(false);
							deviceDetailButton.setEnabled(false);
							deviceCloseButton.setEnabled(true);

						}
					}

				}
			}
		});
		// 控制table 选中行监听
		deviceTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Every row selection forwards its index to the helper, so the stop and detail
				// handlers work on the latest row.
				Integer index = deviceTable.getSelectionIndex();
				if (index != null) {
					addDeviceButtonListener.setIndex(index);
				}
			}
		});

		// The four button handlers are registered on the helper here, once for each call of this
		// method.
		addDeviceButtonListener.stopButtonListener(deviceStopButton, deviceTable,
				deviceRs_tabFolder.getDisplay(), resultBuffer);
		addDeviceButtonListener.detailButtonListener(deviceDetailButton, deviceTable,
				deviceRs_tabFolder.getDisplay());
		addDeviceButtonListener.closedetailButtonListener(deviceCloseButton, deviceTable,
				deviceRs_tabFolder.getDisplay());
		addDeviceButtonListener.saveButtonListener(deviceSaveButton, deviceTable,
				deviceRs_tabFolder.getDisplay());

	}

	public void setAddDeviceButtonListener(AddDeviceButtonListener addDeviceButtonListener) {
		this.addDeviceButtonListener = addDeviceButtonListener;
	}

	/**
	 * 
	 * 方法用途和描述:维护页焦点监听 Title: addFocusForUpdownStatusListener
	 * 
	 * @param updownStatus
	 * @param updownText
	 * @param maintenanceTab
	 */
	public void addFocusForUpdownStatusListener(final Text updownStatus,
			final Text updownText, final TabItem maintenanceTab) {
		updownStatus.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent arg0) {
				// Focus that reaches either status field is passed to the maintenance tab's
				// control, so these fields never keep the focus.
				maintenanceTab.getControl().setFocus();

			}
		});
		updownText.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent arg0) {
				maintenanceTab.getControl().setFocus();

			}
		});
	}

	/** 点击同步页焦点监听 Title: addFocusForClickSynStatusListener
	 * 
	 * @param clickStatus
	 * @param clickText
	 * @param clickSychTabItem
	 */
	public void addFocusForClickSynStatusListener(final Text clickStatus,
			final Text clickText, final TabItem clickSychTabItem) {
		clickStatus.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent arg0) {
				// Same forwarding for the click-sync tab: focus that reaches either field moves to
				// that tab's control.
				clickSychTabItem.getControl().setFocus();
			}

		});
		clickText.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent arg0) {
				clickSychTabItem.getControl().setFocus();
			}
		});

	}

	/**
	 * 
	 * 方法用途和描述: 工具条获取焦点时,焦点转换到当前选项卡的控件 Title: addFocusForToolBarListener
	 * 
	 * @param toolBar
	 *            工具条
	 * @param tabFolder
	 *            表格tab选项卡
	 */
	public void addFocusForToolBarListener(final ToolBar toolBar, final TabFolder tabFolder) {
		toolBar.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent arg0) {
				// Focus on the tool bar is passed to the selected tab's control; this needs a
				// selected tab, because item[0] is read without a check.
				TabItem[] item = tabFolder.getSelection();
				item[0].getControl().setFocus();
			}

		});
	}

	/**
	 * 
	 * 方法用途和描述: 等待信息框 Title: createWaitShell
	 */
	public void createWaitShell() {

		// Each call creates a new borderless shell at the fixed position 640,420 with size 200x80
		// and a "pleasewait" label, and stores it in CreateContents.waitShell.
		CreateContents.waitShell = new Shell(CreateContents.display, SWT.NONE);

		CreateContents.waitShell.setBounds(640, 420, 200, 80);

		Label label = new Label(CreateContents.waitShell, SWT.NULL);
		label.setText(I18N.getMessageByKeyword("pleasewait"));
		label.setBounds(25, 15, 150, 60);
		CreateContents.waitShell.open();
		CreateContents.waitShell.layout();
		CreateContents.waitShell.setVisible(true);

	}

}
