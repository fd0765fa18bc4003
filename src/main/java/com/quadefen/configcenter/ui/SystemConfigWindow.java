/*
 * Modal dialog for editing three stored settings: maximum connection number, overtime and help
 * mode. The constructor loads the current values from properties, falling back to defaults.
 * createContents builds the form. OK validates with checkInputText, detects changes with isModify,
 * then writes the properties. open blocks in an event loop and returns result: the String "true"
 * or "false" from OK, or Boolean false from Cancel or closing the window.
 */
package com.quadefen.configcenter.ui;

import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SystemConfigWindow extends Dialog {

	private Text overTime_Text;
	private Text cliNum_Text;
	/**
	 * Values loaded at construction; isModify compares the edited text against them.
	 */
	private String overTime_value;
	private String cliNum_value;
	protected Object result;
	protected Shell shell;
	/**
	 * Current help-mode choice, updated by the two radio buttons.
	 */
	protected boolean flag;
	/**
	 * Help mode as loaded at construction, kept so a toggle can be detected.
	 */
	private boolean fristflag;
	private String filePath = "";

	/**
	 * Create the dialog 创建对话框
	 * 
	 * @param parent
	 * @param style
	 */
	public SystemConfigWindow(Shell parent, int style) {

		super(parent, style);
	}

	/**
	 * Create the dialog 创建对话框
	 * 
	 * @param parent
	 */
	public SystemConfigWindow(Shell parent) {
		this(parent, SWT.NONE);
		String raidcmdname = CommonUtil.getPropertyValue("raidcmd");
		if (raidcmdname == null) {
			raidcmdname = "raidcmd21.jar";
		}
		// Defaults are "180" for overtime and "2" for connections when the property is absent.
		overTime_value = CommonUtil.getPropertyValue("overtime");
		if (overTime_value == null) {
			overTime_value = "180";
		}
		cliNum_value = CommonUtil.getPropertyValue("maxConnectNumber");
		if (cliNum_value == null) {
			cliNum_value = "2";
		}
		// Any value other than exactly "false", including an absent property, turns help mode on.
		if (!"false".equals(CommonUtil.getPropertyValue("isUseHelp"))) {
			flag = true;
			fristflag = true;
		} else {
			flag = false;
			fristflag = false;
		}
	}

	/**
	 * Open the dialog
	 * @return the result
	 */
	public Object open() {
		// createContents must run first, because it creates the shell that center and open use.
		createContents();

		CommonUtil.center(shell.getDisplay(), shell);

		shell.open();
		shell.layout();

		Display display = getParent().getDisplay();
		// Blocks the caller until the shell is disposed, which shell.close() does from any button.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}
	/**
	 * 创建System Configuration Dialog表单
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setImage(SWTResourceManager.getImage(SystemConfigWindow.class,
				"/icons/log.gif"));
		// Closing through the window frame leaves result null, so it becomes Boolean false. A
		// result already set by a button is kept.
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent event) {
				if (result == null) {
					result = false;
				}
			}

		});
		shell.setLayout(new FormLayout());
		// The dialog has a fixed size; the FormAttachment offsets below are pixels measured from
		// the group or shell edges.
		shell.setSize(451, 294);
		shell.setText(I18N.getMessageByKeyword("systemMenuItem"));

		Group group = new Group(shell, SWT.NONE);
		FormData fd_group = new FormData();
		fd_group.left = new FormAttachment(0, 5);
		fd_group.right = new FormAttachment(100, -10);
		fd_group.top = new FormAttachment(0, 5);
		// The group ends 195 px from the top, leaving room for the buttons placed at 210–245.
		fd_group.bottom = new FormAttachment(0, 195);
		group.setLayoutData(fd_group);
		group.setLayout(new FormLayout());

		final Label overTime = new Label(group, SWT.NONE);// 超时时间
		FormData fd_overTime = new FormData();
		fd_overTime.left = new FormAttachment(0, 5);
		fd_overTime.bottom = new FormAttachment(0, 90);
		fd_overTime.top = new FormAttachment(0, 58);
		overTime.setLayoutData(fd_overTime);
		overTime.setText(I18N.getMessageByKeyword("overTime"));

		final Label cliNumber = new Label(group, SWT.NONE);// 命令行连接个数
		FormData fd_cliNumber = new FormData();
		fd_cliNumber.bottom = new FormAttachment(0, 40);
		fd_cliNumber.right = new FormAttachment(0, 115);
		fd_cliNumber.left = new FormAttachment(0, 3);
		fd_cliNumber.top = new FormAttachment(0, 5);
		cliNumber.setLayoutData(fd_cliNumber);
		cliNumber.setText(I18N.getMessageByKeyword("cliNumber"));

		final Label inputMode = new Label(group, SWT.NONE); // 帮助模式
		FormData fd_inputMode = new FormData();
		fd_inputMode.bottom = new FormAttachment(0, 140);
		fd_inputMode.top = new FormAttachment(0, 105);
		fd_inputMode.right = new FormAttachment(overTime, 399, SWT.LEFT);
		fd_inputMode.left = new FormAttachment(overTime, 0, SWT.LEFT);
		inputMode.setLayoutData(fd_inputMode);
		inputMode.setText(I18N.getMessageByKeyword("inputMode"));

		final Button yesUse = new Button(group, SWT.RADIO); // 使用向导模式
		yesUse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				flag = true;
			}
		});
		FormData fd_yesUse = new FormData();
		fd_yesUse.top = new FormAttachment(0, 149);
		fd_yesUse.bottom = new FormAttachment(0, 175);
		fd_yesUse.right = new FormAttachment(0, 187);
		fd_yesUse.left = new FormAttachment(0, 75);
		yesUse.setLayoutData(fd_yesUse);
		yesUse.setText(I18N.getMessageByKeyword("yesUse"));

		final Button noUse = new Button(group, SWT.RADIO); // 使用手工模式
		noUse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				flag = false;
			}
		});
		// Initial radio state: a missing property or the exact text "true" selects yesUse; any
		// other text selects noUse.
		String ishelp = CommonUtil.getPropertyValue("isUseHelp");
		if (ishelp == null) {
			ishelp = "true";
		}
		if (ishelp.equals("true")) {
			yesUse.setSelection(true);
		} else {
			noUse.setSelection(true);
		}
		FormData fd_noUse = new FormData();
		fd_noUse.top = new FormAttachment(yesUse, -26, SWT.BOTTOM);
		fd_noUse.bottom = new FormAttachment(yesUse, 0, SWT.BOTTOM);
		fd_noUse.right = new FormAttachment(0, 375);
		fd_noUse.left = new FormAttachment(0, 255);
		noUse.setLayoutData(fd_noUse);
		noUse.setText(I18N.getMessageByKeyword("noUse"));

		cliNum_Text = new Text(group, SWT.BORDER);// 命令行个数
		cliNum_Text.setText(cliNum_value);
		FormData fd_cliNum_Text = new FormData();
		fd_cliNum_Text.right = new FormAttachment(0, 280);
		fd_cliNum_Text.top = new FormAttachment(cliNumber, 0, SWT.TOP);
		fd_cliNum_Text.left = new FormAttachment(0, 120);
		cliNum_Text.setLayoutData(fd_cliNum_Text);

		overTime_Text = new Text(group, SWT.BORDER);// 超时时间
		// This mutates fd_overTime, which is already set on the label. It still takes effect
		// because FormLayout reads the FormData object when it lays out.
		fd_overTime.right = new FormAttachment(overTime_Text, -5, SWT.LEFT);
		overTime_Text.setText(overTime_value);
		FormData fd_overTime_Text = new FormData();
		fd_overTime_Text.right = new FormAttachment(cliNum_Text, 0, SWT.RIGHT);
		fd_overTime_Text.top = new FormAttachment(overTime, 0, SWT.TOP);
		fd_overTime_Text.left = new FormAttachment(cliNum_Text, 0, SWT.LEFT);
		overTime_Text.setLayoutData(fd_overTime_Text);

		final Label unit_clinum = new Label(group, SWT.NONE);// 命令行个数单位
		FormData fd_unit_clinum = new FormData();
		fd_unit_clinum.bottom = new FormAttachment(cliNum_Text, 0, SWT.BOTTOM);
		fd_unit_clinum.left = new FormAttachment(cliNum_Text, 5, SWT.RIGHT);
		fd_unit_clinum.right = new FormAttachment(100, -5);
		fd_unit_clinum.top = new FormAttachment(cliNum_Text, 0, SWT.TOP);
		unit_clinum.setLayoutData(fd_unit_clinum);
		unit_clinum.setText(I18N.getMessageByKeyword("unit_clinum"));

		final Label unit_overtime = new Label(group, SWT.NONE);// 超时时间单位
		FormData fd_unit_overtime = new FormData();
		fd_unit_overtime.bottom = new FormAttachment(overTime_Text, 0,
				SWT.BOTTOM);
		fd_unit_overtime.left = new FormAttachment(overTime_Text, 5, SWT.RIGHT);
		fd_unit_overtime.right = new FormAttachment(100, -5);
		fd_unit_overtime.top = new FormAttachment(overTime_Text, 0, SWT.TOP);
		unit_overtime.setLayoutData(fd_unit_overtime);
		unit_overtime.setText(I18N.getMessageByKeyword("unit_overtime"));

		final Button button_ok = new Button(shell, SWT.NONE);// 按钮
		button_ok.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				String cliNum = cliNum_Text.getText();
				String timeOut = overTime_Text.getText();
				// Order matters: validation runs first, then isModify. isModify also sets the
				// sysconfig-change flag before the running check below.
				if (checkInputText(cliNum, timeOut)) {
					if (isModify(cliNum, timeOut, fristflag)) {
						// While a run is executing, the dialog warns and closes without writing.
						// close() fires the shell listener, so result ends as Boolean false.
						if (CommonUtil.isExecuting) {  //如果等于true raid system和配置是不能生效的
							MessageBox box = new MessageBox(shell,
									SWT.ICON_QUESTION | SWT.YES);
							box.setText(I18N.getMessageByKeyword("warn"));
							box.setMessage(I18N
									.getMessageByKeyword("systemRunning"));
							box.open();
							shell.close();
							return;
						}
						CommonUtil.writeProperties("maxConnectNumber", cliNum);
						CommonUtil.writeProperties("overtime", timeOut);
						// Help mode is stored as the text "true" or "false", which the constructor
						// reads back.
						if (flag) {
							CommonUtil.writeProperties("isUseHelp", "true");
						} else {
							CommonUtil.writeProperties("isUseHelp", "false");
						}
						result = "true";
					} else if (filePath == null || filePath.equals("")) {
						result = "false";
					} else {
						if (CommonUtil.isExecuting) {
							MessageBox box = new MessageBox(shell,
									SWT.ICON_QUESTION | SWT.YES);
							box.setText(I18N.getMessageByKeyword("warn"));
							box.setMessage(I18N
									.getMessageByKeyword("systemRunning"));
							box.open();
							shell.close();
							return;
						}
						result = "true";
					}
					// reload the language map
					CommonUtil.initLanguageMap();
					shell.close();
				} else {
					return;
				}
			}
		});
		FormData fd_button_ok = new FormData();
		fd_button_ok.bottom = new FormAttachment(0, 245);
		fd_button_ok.right = new FormAttachment(0, 190);
		fd_button_ok.top = new FormAttachment(0, 210);
		fd_button_ok.left = new FormAttachment(0, 57);
		button_ok.setLayoutData(fd_button_ok);
		button_ok.setText(I18N.getMessageByKeyword("okButton"));

		Button button_cancel = new Button(shell, SWT.NONE);
		button_cancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Cancel yields Boolean false, whereas OK yields a String.
				result = false;
				shell.close();
			}
		});
		FormData fd_button_cancel = new FormData();
		fd_button_cancel.top = new FormAttachment(button_ok, 0, SWT.TOP);
		fd_button_cancel.bottom = new FormAttachment(button_ok, 0, SWT.BOTTOM);
		fd_button_cancel.right = new FormAttachment(0, 380);
		fd_button_cancel.left = new FormAttachment(0, 250);
		button_cancel.setLayoutData(fd_button_cancel);
		button_cancel.setText(I18N.getMessageByKeyword("cancleButton"));

	}

	/**
	 * @function 判断设置信息是否修改
	 */
	private boolean isModify(String cliNum, String timeOut, boolean fristflag) {
		// Returns false only when all three values match the baseline. The comparison is textual,
		// so "02" against "2" counts as a change.
		if (overTime_value.equals(timeOut) && cliNum_value.equals(cliNum)
				&& flag == fristflag) {
			return false;
		} else {
			// The change flag tracks only the connection number. For example, cliNum "2"→"4" sets
			// it true, while changing only the timeout 180→200 sets it false yet still returns
			// true.
			if (!cliNum_value.equals(cliNum)) {
				CommonUtil.setSysconfigChange(true);
			} else {
				CommonUtil.setSysconfigChange(false);
			}
			return true;
		}

	}

	/**
	 * @Description 判断输入信息
	 * @param cliNum
	 * @param timeOut
	 * @return true or false
	 * 
	 */
	private boolean checkInputText(String cliNum, String timeOut) {
		// One box is reused; its message is set for whichever check fails, and it is opened only
		// on failure.
		MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES);
		box.setText(I18N.getMessageByKeyword("warn"));

		// Either field being empty fails before any parsing, and focus moves to the connection
		// field.
		if (cliNum.equals("") || timeOut.equals("")) {
			box.setMessage(I18N.getMessageByKeyword("validateParamSetting"));
			box.open();
			cliNum_Text.setFocus();
			return false;
		} else {
			try {
				int cli = Integer.parseInt(cliNum);

				// The empty branch means an in-range value simply continues. Valid values are 1 to
				// 32 inclusive: "0" or "33" gives validateCliNum, and "abc" gives
				// validateCliNumType.
				if (cli > 0 && cli <= 32) {
				} else {
					box.setMessage(I18N.getMessageByKeyword("validateCliNum"));
					box.open();
					cliNum_Text.setFocus();
					return false;
				}
			} catch (Exception e) {
				box.setMessage(I18N.getMessageByKeyword("validateCliNumType"));
				box.open();
				cliNum_Text.setFocus();
				return false;
			}

			try {
				int time = Integer.parseInt(timeOut);
				// Valid values are 180 to 18000 inclusive, for example "179" fails. A non-numeric
				// timeout shows the same message as an out-of-range one, and focus moves to the
				// timeout field.
				if (time >= 180 && time <= 18000) {
				} else {
					box.setMessage(I18N.getMessageByKeyword("validateOverTime"));
					box.open();
					overTime_Text.setFocus();
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				box.setMessage(I18N.getMessageByKeyword("validateOverTime"));
				box.open();
				overTime_Text.setFocus();
				return false;
			}
		}
		return true;
	}
}
