/*
 * Builds and runs the application's main SWT window: a menu bar, a toolbar, and a tab folder with
 * device, maintenance, clock sync, script editor and firmware (disk) tabs. open() gets the
 * display, calls createContents, runs the event loop until the shell is disposed, then exits the
 * JVM. Widgets live in public static fields so listener classes and CommonUtil can reach them. The
 * listener objects come in through the setters and must all be set before open(), because the
 * builders wire controls to them while creating them. createMenu is static and can be called again
 * later to build a fresh menu bar from the same static state.
 */
package com.quadefen.configcenter.ui;

import com.quadefen.configcenter.actionListener.RedoAction;
import com.quadefen.configcenter.actionListener.UndoAction;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.ContentAssistProcessor;
import com.quadefen.configcenter.util.I18N;
import com.quadefen.configcenter.util.LoadXMLUtil;
import com.swtdesigner.SWTResourceManager;

import java.util.List;
import java.util.Map;

import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.eclipse.jface.text.DefaultUndoManager;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * 主窗口: 设备、维护、时钟同步、脚本编辑、固件(磁盘) 五个选项卡, 菜单和工具条.
 * Spring 创建本 bean 后调用 open(): 建立窗口并运行事件循环, 窗口关闭后程序结束.
 */
public class CreateContents {

	/**
	 * Set in open() before createContents; the source viewer's images and several listeners
	 * receive it.
	 */
	public static Display display;
	public static Shell shell;
	/**
	 * Not assigned in this class; whatever value it holds when createContents and createMenu run
	 * is what the listeners receive.
	 */
	public static Shell waitShell;

	/**
	 * Holds the five tabs in creation order: device, maintenance, clock sync, script editor,
	 * firmware; tab indexes follow that order.
	 */
	public static TabFolder tabFolder;
	/**
	 * Must exist before tool() is called, since tool() adds its items to this static field.
	 */
	public static ToolBar toolBar;

	// 设备页
	public static Table deviceTable;
	/**
	 * Filled from LoadXMLUtil.getMacros() with each macro's name and description.
	 */
	public static Table macroTable;
	/**
	 * Result folder of the device tab; its one tab shows deviceTable.
	 */
	public static TabFolder deviceRs_tabFolder;
	public static Button applyButton;
	public static Button deleteButton;
	/**
	 * deviceStatus and deviceProgressBar are the first two controls of the device tab's status
	 * bar.
	 */
	public static Text deviceStatus;
	public static ProgressBar deviceProgressBar;
	public static Button deviceStopButton;
	public static Button deviceDetailButton;
	public static Button deviceCloseButton;
	public static Button deviceSaveButton;

	// 维护页
	public static Button downloadsubmitButton;
	public static Button uploadsubmitButton;
	public static Button selectPathButton;
	/**
	 * updownStatus and clickStatus are handed, with the matching right-hand text, to focus
	 * listeners in createContents.
	 */
	public static Text updownStatus;
	public static ProgressBar updownProgressBar;

	// 时钟同步页
	public static Button clickOkButton;
	public static Text clickStatus;
	public static ProgressBar clickProgressBar;

	// 脚本编辑页
	public static TextViewer sourceViewer;
	/**
	 * The StyledText widget of sourceViewer, filled in by createSourceViewer.
	 */
	public static StyledText inputText;
	public static CompositeRuler ruler;
	public static LineNumberRulerColumn lineNumberRulerColumn;
	/**
	 * Created in createContents with 10 undo levels and connected to sourceViewer.
	 */
	public static IUndoManager undoManager;
	/**
	 * Shared by the Edit menu and the toolbar; both must be created before createMenu and
	 * createTools run.
	 */
	public static UndoAction undoAction;
	public static RedoAction redoAction;
	public static TabFolder help_tabFodler;
	public static TabItem helpTabItem;
	public static StyledText helpShowText;
	public static Button copyTempButton;
	/**
	 * Result folder of the script editor tab; run, debug and stop listeners receive it.
	 */
	public static TabFolder resultTab;
	public static Text statusText;
	public static ProgressBar progressBar;
	public static Button stopButton;
	public static Button detailButton;
	public static Button closedetailButton;
	public static Button saveButton;

	// 固件(磁盘)页
	public static Table diskTable;
	public static Text diskStatus;
	public static ProgressBar diskProgressBar;
	public static Button startButton;
	public static Button selectfirmwarebutton;

	// 菜单项
	public static MenuItem newnMenuItem;
	public static MenuItem openoMenuItem;
	public static MenuItem savesMenuItem;
	public static MenuItem saveAsMenuItem;
	public static MenuItem printpMenuItem;
	public static MenuItem undoyMenuItem;
	public static MenuItem redoMenuItem;
	public static MenuItem cutxMenuItem;
	public static MenuItem copycMenuItem;
	public static MenuItem pastevMenuItem;
	public static MenuItem deleteMenuItem;
	public static MenuItem selectAllaMenuItem;
	public static MenuItem clearMenuItem;
	public static MenuItem runrMenuItem;
	public static MenuItem runMenuItem;
	public static MenuItem debugMenuItem;
	public static MenuItem continueMenuItem;
	public static MenuItem stepByMenuItem;
	public static MenuItem stopMenuItem;
	public static MenuItem saveToTemplateItem;

	// 工具项
	public static ToolItem newfileToolItem;
	public static ToolItem openfileToolItem;
	public static ToolItem saveToolItem;
	public static ToolItem saveasToolItem;
	public static ToolItem printToolItem;
	public static ToolItem undoToolItem;
	public static ToolItem redoToolItem;
	public static ToolItem cutToolItem;
	public static ToolItem copyToolItem;
	public static ToolItem pasteToolItem;
	public static ToolItem deleteToolItem;
	public static ToolItem selectallToolItem;
	public static ToolItem clearToolItem;
	public static ToolItem runToolItem;
	public static ToolItem debugToolItem;
	public static ToolItem continueToolItem;
	public static ToolItem stepByToolItem;
	public static ToolItem stopToolItem;

	/**
	 * Static, unlike the other listeners, because createMenu is static and is called again after
	 * the window is built; the setter writes this static field, so the last instance configured
	 * wins.
	 */
	private static AddMenuListener addMenuListener;
	/**
	 * Instance listeners are used only while createContents and its helpers build the window.
	 */
	private AddToolItemListener addToolItemListener;
	private AddShellListener addShellListener;
	private AddDUCButtonListener addDUCButtonListener;
	private InputTextListener inputTextListener;
	private AddRulerListener addRulerListener;

	/**
	 * Clock-sync inputs; together with pathFile they are handed to the DUC button listeners at the
	 * end of createContents.
	 */
	private Text ipText;
	private Text dateInput;
	private Combo combo_timeZone;
	private Text pathFile;
	/**
	 * Right-hand texts of the maintenance and clock-sync status bars, kept for their focus
	 * listeners.
	 */
	private Text updownText;
	private Text clickText;

	public void setAddMenuListener(AddMenuListener addMenuListener) {
		// Writes the static field through an instance setter, so a bean container can inject it
		// like the others.
		CreateContents.addMenuListener = addMenuListener;
	}

	public void setAddToolItemListener(AddToolItemListener addToolItemListener) {
		this.addToolItemListener = addToolItemListener;
	}

	public void setAddShellListener(AddShellListener addShellListener) {
		this.addShellListener = addShellListener;
	}

	public void setAddDUCButtonListener(AddDUCButtonListener addDUCButtonListener) {
		this.addDUCButtonListener = addDUCButtonListener;
	}

	public void setInputTextListener(InputTextListener inputTextListener) {
		this.inputTextListener = inputTextListener;
	}

	public void setAddRulerListener(AddRulerListener addRulerListener) {
		this.addRulerListener = addRulerListener;
	}

	/**
	 * 打开主窗口(Spring 的 init-method)，窗口关闭时程序结束
	 */
	public void open() throws DocumentException {
		// Display.getDefault creates the display on the calling thread when none exists yet, so
		// open and the whole UI must run on that thread.
		display = Display.getDefault();
		createContents();
		// Centered before the shell is opened, so it first appears in its final position.
		CommonUtil.center(display, shell);
		shell.open();
		shell.layout();
		// readAndDispatch returns false when no event is waiting, and sleep then blocks until the
		// next one; the loop ends once closing the window disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
		// Ends the whole JVM, including any other threads and the container that called open, so
		// code placed after open() never runs.
		System.exit(0);
	}

	private static String msg(String key) {
		// Every visible text of the window goes through an I18N key here.
		return I18N.getMessageByKeyword(key);
	}

	/**
	 * A null attachment leaves that side free, so the control's preferred size decides it; buttons
	 * built with a null bottom take their default height.
	 */
	private static FormData form(FormAttachment top, FormAttachment left, FormAttachment bottom, FormAttachment right) {
		FormData fd = new FormData();
		fd.top = top;
		fd.left = left;
		fd.bottom = bottom;
		fd.right = right;
		return fd;
	}

	/**
	 * Percentage of the parent plus a pixel offset: at(100, -5) is 5 pixels inside the right or
	 * bottom edge, at(0, 175) is 175 pixels from the left or top.
	 */
	private static FormAttachment at(int percent, int offset) {
		return new FormAttachment(percent, offset);
	}

	/**
	 * Attaches to the given side of a sibling plus an offset; with SWT.DEFAULT the adjacent side
	 * is used, as the toolbar's bottom does to sit one pixel above the tab folder's top.
	 */
	private static FormAttachment at(Control control, int offset, int alignment) {
		return new FormAttachment(control, offset, alignment);
	}

	private static Button button(Composite parent, int style, String text) {
		Button button = new Button(parent, style);
		button.setText(text);
		return button;
	}

	/**
	 * titles and widths are read with the same index, so widths must be at least as long as
	 * titles.
	 */
	private static Table table(Composite parent, int style, String[] titles, int[] widths) {
		Table table = new Table(parent, style);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		for (int i = 0; i < titles.length; i++) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setWidth(widths[i]);
			column.setText(titles[i]);
		}
		return table;
	}

	/** 状态栏: 状态文本、进度条、右侧文本 */
	private static Control[] statusBar(Composite parent, FormAttachment left, FormAttachment right) {
		Text status = new Text(parent, SWT.READ_ONLY | SWT.BORDER);
		status.setLayoutData(form(null, left, at(100, -5), at(0, 175)));
		ProgressBar bar = new ProgressBar(parent, SWT.NONE);
		bar.setBackground(SWTResourceManager.getColor(255, 255, 255));
		bar.setMinimum(0);
		// The bar runs from 0 to 100.
		bar.setMaximum(100);
		bar.setLayoutData(form(at(status, 0, SWT.TOP), at(status, 0, SWT.RIGHT), at(status, 0, SWT.BOTTOM), at(100, -186)));
		Text text = new Text(parent, SWT.READ_ONLY | SWT.BORDER);
		text.setLayoutData(form(at(bar, 0, SWT.TOP), at(bar, 0, SWT.RIGHT), at(status, 0, SWT.BOTTOM), right));
		return new Control[] { status, bar, text };
	}

	/**
	 * 创建窗口的内容
	 */
	protected void createContents() throws DocumentException {
		shell = new Shell(display, SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.RESIZE);
		shell.setLayout(new FillLayout());
		// Initial size only; open() centers the shell after this.
		shell.setSize(891, 671);
		shell.setText(msg("shellText"));
		shell.setImage(SWTResourceManager.getImage(CreateContents.class, "/icons/log.gif"));

		Composite composite_1 = new Composite(shell, SWT.NONE);
		composite_1.setLayout(new FormLayout());

		tabFolder = new TabFolder(composite_1, SWT.NONE);
		// The tab folder starts 30 pixels down, which leaves the band where the toolbar is
		// attached from 3 pixels below the top to one pixel above the folder.
		tabFolder.setLayoutData(form(at(0, 30), at(0, 0), at(100, 0), at(100, 0)));

		// Tabs are created in their display order; the device tab and the editor tab already use
		// addShellListener, inputTextListener and addRulerListener, so those must be set by now.
		Table allDeviceTable = createDeviceTab();
		TabItem maintenanceTab = createMaintenanceTab();
		TabItem clickSychTabItem = createClickTab();
		createEditorTab();
		createFirmwareTab();

		// Created after the tab folder although it sits above it, because its FormData attaches to
		// tabFolder, which must already exist; the tab list then puts the toolbar first for
		// keyboard traversal.
		toolBar = new ToolBar(composite_1, SWT.SHADOW_OUT | SWT.FLAT);
		toolBar.setLayoutData(form(at(0, 3), at(tabFolder, 0, SWT.LEFT), at(tabFolder, -1, SWT.DEFAULT), at(tabFolder, 0, SWT.RIGHT)));
		composite_1.setTabList(new Control[] { toolBar, tabFolder });

		// inputText and sourceViewer exist only after createEditorTab, so these editor settings
		// must follow it.
		inputText.setFocus();
		inputText.setKeyBinding(SWT.CTRL | 'A', SWT.CTRL | 'A');
		inputText.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
		undoManager = new DefaultUndoManager(10);
		// The undo manager is set on the viewer and then connected, so it records changes made
		// through sourceViewer from here on.
		sourceViewer.setUndoManager(undoManager);
		undoManager.connect(sourceViewer);
		// Verify events fire before each text change reaches the widget, so any compound change
		// begun elsewhere is closed before the next edit is recorded.
		inputText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				undoManager.endCompoundChange();
			}
		});
		undoAction = new UndoAction(undoManager);
		redoAction = new RedoAction(undoManager);

		// The menu bar and toolbar come after undoAction and redoAction, which both hand to their
		// listeners.
		shell.setMenuBar(createMenu(shell));
		createTools(shell);
		shell.setTabList(new Control[] { composite_1 });

		// 各控件的事件
		addShellListener.addShellListener(shell, sourceViewer);
		addShellListener.addControllSizeListener(shell);
		addShellListener.addSelectionListener(shell, waitShell, tabFolder, diskTable, sourceViewer, helpShowText);
		addShellListener.addFocusForToolBarListener(toolBar, tabFolder);
		addShellListener.addFocusForUpdownStatusListener(updownStatus, updownText, maintenanceTab);
		addShellListener.addFocusForClickSynStatusListener(clickStatus, clickText, clickSychTabItem);
		addShellListener.addInputTextMouseListener(inputText);
		addShellListener.addCopyTempButtonListener(copyTempButton, help_tabFodler, inputText);
		addShellListener.addHelpTabFolderListener(help_tabFodler, copyTempButton);
		addShellListener.addSelectPathButtonListener(selectPathButton, pathFile);
		addShellListener.addSelectFirmwarePathButtonListener(selectfirmwarebutton);
		addShellListener.addStartButtonListener(shell, startButton, newfileToolItem, saveToolItem, saveasToolItem,
				diskTable, diskProgressBar, sourceViewer, tabFolder, helpShowText);
		addShellListener.addApplyMacroButtonListener(applyButton, deleteButton, deviceTable, macroTable, allDeviceTable,
				sourceViewer, deviceRs_tabFolder, helpShowText);
		addShellListener.addDeviceResultTabFolderListener(deviceRs_tabFolder, deviceCloseButton, deviceStopButton,
				deviceDetailButton, deviceSaveButton, deviceTable);
		addDUCButtonListener.addDownloadButtonListener(sourceViewer, tabFolder, display, helpShowText, shell,
				downloadsubmitButton);
		addDUCButtonListener.addUploadButtonListener(sourceViewer, tabFolder, display, helpShowText, shell,
				uploadsubmitButton, pathFile);
		addDUCButtonListener.addClickSychButtonListener(sourceViewer, tabFolder, display, helpShowText, shell,
				clickOkButton, ipText, dateInput, combo_timeZone);

		// Sets menu and tool enabled states from the tab folder once everything exists;
		// ImportTemplateAction calls it again after it rebuilds the menu.
		CommonUtil.changeMenuAndToolEnabled(tabFolder);
	}

	private Table createDeviceTab() {
		TabItem deviceTab = new TabItem(tabFolder, SWT.NONE);
		deviceTab.setText(msg("deviceTab"));
		Composite composite_device = new Composite(tabFolder, SWT.NONE);
		composite_device.setLayout(new FormLayout());
		deviceTab.setControl(composite_device);

		Group deviceLisGroup = new Group(composite_device, SWT.NONE);
		deviceLisGroup.setText(msg("deviceLisGroup"));
		deviceLisGroup.setLayoutData(form(at(0, 5), at(0, 5), at(0, 215), at(0, 515)));
		deviceLisGroup.setLayout(new FormLayout());

		// Columns are ip, name, model, controller id, and a fifth column holding a check box per
		// row.
		Table allDeviceTable = table(deviceLisGroup, SWT.BORDER | SWT.FULL_SELECTION,
				new String[] { msg("reslutColumn1"), msg("nameColumn"), msg("modleColumn"), msg("controllerColumn"),
						msg("checkBoxColumn") }, new int[] { 100, 100, 89, 100, 100 });
		allDeviceTable.setLayoutData(form(at(0, 5), at(0, 5), at(100, -11), at(100, -5)));
		// isSelectDevice is read with the same index as controllerInfo, so it must be at least as
		// long; a row is checked only when its entry equals "true", and null leaves it unchecked.
		List<Map<String, String>> controllers = CommonUtil.controllerInfo;
		for (int i = 0; i < controllers.size(); i++) {
			Map<String, String> info = controllers.get(i);
			TableItem item = new TableItem(allDeviceTable, SWT.NONE);
			item.setText(new String[] { info.get("ip"), info.get("name"), info.get("model"), info.get("ControllerID"), "" });
			// The check box is a child of the table placed over column 4 by a TableEditor; pack
			// gives it a size before minimumWidth is read from it.
			Button checkBox = new Button(allDeviceTable, SWT.CHECK);
			checkBox.setSelection("true".equals(CommonUtil.isSelectDevice[i]));
			checkBox.pack();
			TableEditor editor = new TableEditor(allDeviceTable);
			editor.minimumWidth = checkBox.getSize().x;
			editor.horizontalAlignment = SWT.LEFT;
			editor.setEditor(checkBox, item, 4);
			// The row index goes to the listener so it knows which device the box belongs to.
			addShellListener.addCheckBoxListener(checkBox, i);
		}

		Group marcoGroup = new Group(composite_device, SWT.NONE);
		marcoGroup.setText(msg("marcoGroup"));
		// The group's bottom is left null here and set further down to the device list's bottom;
		// the same FormData object is shared, so that later assignment still takes effect at
		// layout.
		FormData fd_marcoGroup = form(at(deviceLisGroup, 0, SWT.TOP), at(deviceLisGroup, 5, SWT.RIGHT), null, at(100, -5));
		marcoGroup.setLayoutData(fd_marcoGroup);
		marcoGroup.setLayout(new FormLayout());

		macroTable = table(marcoGroup, SWT.BORDER | SWT.FULL_SELECTION,
				new String[] { msg("nameColumn"), msg("DescpColumn") }, new int[] { 115, 127 });
		// Macro names and descriptions come from the name and description attributes; dom4j's
		// valueOf yields "" for a missing one.
		macroTable.setLayoutData(form(at(0, 5), at(0, 5), at(0, 130), at(100, -5)));
		for (Object macro : LoadXMLUtil.getMacros()) {
			Node node = (Node) macro;
			new TableItem(macroTable, SWT.NONE).setText(new String[] { node.valueOf("@name"), node.valueOf("@description") });
		}

		// Three buttons split the group width at 33% and 66% with 2-pixel gaps.
		applyButton = button(marcoGroup, SWT.NONE, msg("okButton"));
		applyButton.setLayoutData(form(at(0, 140), at(0, 5), null, at(33, -2)));
		Button addButton = button(marcoGroup, SWT.NONE, msg("addButton"));
		addButton.setLayoutData(form(at(applyButton, 0, SWT.TOP), at(33, 2), null, at(66, -2)));
		deleteButton = button(marcoGroup, SWT.NONE, msg("deleteButton"));
		deleteButton.setLayoutData(form(at(applyButton, 0, SWT.TOP), at(66, 2), null, at(100, -5)));
		// Apply and delete start disabled; the select-line and delete listeners below receive
		// both.
		applyButton.setEnabled(false);
		deleteButton.setEnabled(false);
		marcoGroup.setTabList(new Control[] { macroTable, applyButton, addButton, deleteButton });
		addShellListener.addSelectMacroLineListener(macroTable, deleteButton, applyButton);
		addShellListener.addAddMacroButtonListener(addButton, macroTable);
		addShellListener.addDeleteMacroButtonListener(deleteButton, applyButton, macroTable);

		deviceRs_tabFolder = new TabFolder(composite_device, SWT.NONE);
		fd_marcoGroup.bottom = at(deviceLisGroup, 0, SWT.BOTTOM);
		// Below the device list by 5 pixels, leaving 33 pixels at the bottom for the status bar
		// and 136 on the right for the four buttons.
		deviceRs_tabFolder.setLayoutData(form(at(deviceLisGroup, 5, SWT.BOTTOM), at(deviceLisGroup, 0, SWT.LEFT), at(100, -33), at(100, -136)));
		TabItem deviceRsCount = new TabItem(deviceRs_tabFolder, SWT.NONE);
		deviceRsCount.setText(msg("displayResultTabItem"));
		deviceTable = table(deviceRs_tabFolder, SWT.BORDER | SWT.FULL_SELECTION,
				new String[] { msg("reslutColumn0"), msg("reslutColumn1"), msg("reslutColumn2"), msg("reslutColumn3") },
				new int[] { 100, 221, 108, 259 });
		deviceRsCount.setControl(deviceTable);

		deviceStopButton = button(composite_device, SWT.NONE, msg("stopMenuItem"));
		deviceDetailButton = button(composite_device, SWT.NONE, msg("detailButton"));
		deviceCloseButton = button(composite_device, SWT.NONE, msg("closedetailButton"));
		deviceSaveButton = button(composite_device, SWT.NONE, msg("savesMenuItem"));
		Button[] buttons = { deviceStopButton, deviceDetailButton, deviceCloseButton, deviceSaveButton };
		for (int i = 0; i < buttons.length; i++) {
			// Buttons stack down from the result folder's top, 50 pixels apart: i = 0 at 25, 1 at
			// 75, 2 at 125, 3 at 175; each runs from 10 pixels right of the folder to 12 pixels
			// before the edge and starts disabled.
			buttons[i].setLayoutData(form(at(deviceRs_tabFolder, 25 + 50 * i, SWT.TOP), at(deviceRs_tabFolder, 10, SWT.RIGHT), null, at(100, -12)));
			buttons[i].setEnabled(false);
		}

		// Only the status text and progress bar are kept; the third text of this bar is not
		// stored.
		Control[] status = statusBar(composite_device, at(deviceRs_tabFolder, 0, SWT.LEFT), at(marcoGroup, 0, SWT.RIGHT));
		deviceStatus = (Text) status[0];
		deviceProgressBar = (ProgressBar) status[1];
		composite_device.setTabList(new Control[] { deviceLisGroup, marcoGroup, deviceRs_tabFolder, deviceStopButton,
				deviceDetailButton, deviceCloseButton, deviceSaveButton });
		return allDeviceTable;
	}

	private TabItem createMaintenanceTab() {
		TabItem maintenanceTab = new TabItem(tabFolder, SWT.NONE);
		maintenanceTab.setText(msg("maintenanceTab"));
		Composite composite_download = new Composite(tabFolder, SWT.NONE);
		composite_download.setLayout(new FormLayout());
		maintenanceTab.setControl(composite_download);

		Group downloadGroup = new Group(composite_download, SWT.NONE);
		downloadGroup.setLayoutData(form(at(0, 3), at(0, 3), at(0, 204), at(100, -5)));
		downloadGroup.setLayout(new FormLayout());
		downloadGroup.setText(msg("helpselectDownloadMethodGroup"));

		Label updateFireLab = new Label(downloadGroup, SWT.NONE);
		updateFireLab.setLayoutData(form(at(0, 5), at(0, 5), null, at(100, -5)));
		updateFireLab.setText(msg("updateFireLab"));

		// final so the submit listener below can read their selection.
		final Button downloadFwButton = button(downloadGroup, SWT.RADIO, msg("downloadFwButton"));
		downloadFwButton.setLayoutData(form(at(0, 35), at(0, 5), null, at(0, 445)));
		downloadFwButton.setSelection(true);
		downloadFwButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				// The three radios set the download flag to 1, 2 and 3 when chosen.
				CommonUtil.setDownloadFlag(1);
			}
		});
		final Button downloadFBButton = button(downloadGroup, SWT.RADIO, msg("downloadFBButton"));
		downloadFBButton.setLayoutData(form(at(0, 70), at(0, 5), null, at(0, 445)));
		downloadFBButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				CommonUtil.setDownloadFlag(2);
			}
		});
		Button downloadConfigButton = button(downloadGroup, SWT.RADIO, msg("downloadConfigButton"));
		downloadConfigButton.setLayoutData(form(at(0, 105), at(0, 5), null, at(0, 445)));
		downloadConfigButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				CommonUtil.setDownloadFlag(3);
			}
		});
		downloadsubmitButton = button(downloadGroup, SWT.NONE, msg("downloadsubmit"));
		downloadsubmitButton.setLayoutData(form(at(0, 138), at(0, 10), at(0, 175), at(0, 120)));
		// 磁盘固件页借用同一标志(4 显示磁盘): 开始前按本页的选择重新设定(本监听先于 AddDUCButtonListener 的)
		downloadsubmitButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				// Maps the radios in order: the first selected gives 1, else the second gives 2,
				// else 3; with the second radio chosen, the flag becomes 2.
				CommonUtil.setDownloadFlag(downloadFwButton.getSelection() ? 1 : downloadFBButton.getSelection() ? 2 : 3);
			}
		});
		downloadGroup.setTabList(new Control[] { downloadFwButton, downloadFBButton, downloadConfigButton, downloadsubmitButton });

		Group extractGroup = new Group(composite_download, SWT.NONE);
		// From 215 pixels down to 37 pixels above the bottom, sharing the download group's left
		// and right edges.
		extractGroup.setLayoutData(form(at(0, 215), at(downloadGroup, 0, SWT.LEFT), at(100, -37), at(downloadGroup, 0, SWT.RIGHT)));
		extractGroup.setLayout(new FormLayout());
		extractGroup.setText(msg("extractGroup"));

		Label downloadLab = new Label(extractGroup, SWT.NONE);
		downloadLab.setLayoutData(form(at(0, 5), at(0, 5), null, at(100, -5)));
		downloadLab.setText(msg("downloadLab"));
		Button button_t = button(extractGroup, SWT.RADIO, msg("button_t"));
		button_t.setLayoutData(form(at(0, 40), at(0, 5), null, at(0, 445)));
		button_t.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				// The three extract radios set the upload flag to 1, 2 and 3; button_f is the one
				// selected at start.
				CommonUtil.setUploadFlag(1);
			}
		});
		Button button_f = button(extractGroup, SWT.RADIO, msg("button_f"));
		button_f.setLayoutData(form(at(0, 68), at(0, 5), null, at(0, 445)));
		button_f.setSelection(true);
		button_f.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				CommonUtil.setUploadFlag(2);
			}
		});
		Button button_x = button(extractGroup, SWT.RADIO, msg("button_x"));
		button_x.setLayoutData(form(at(0, 96), at(0, 5), null, at(0, 445)));
		button_x.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				CommonUtil.setUploadFlag(3);
			}
		});
		Label pathLab = new Label(extractGroup, SWT.NONE);
		pathLab.setLayoutData(form(at(0, 125), at(0, 5), null, at(100, -5)));
		pathLab.setText(msg("pathLab"));
		pathFile = new Text(extractGroup, SWT.BORDER);
		pathFile.setLayoutData(form(at(0, 160), at(0, 5), null, at(0, 270)));
		selectPathButton = button(extractGroup, SWT.NONE, msg("selectPathButton"));
		// Sits beside the path field, from 10 to 120 pixels right of it, and matches its top and
		// bottom.
		selectPathButton.setLayoutData(form(at(pathFile, 0, SWT.TOP), at(pathFile, 10, SWT.RIGHT), at(pathFile, 0, SWT.BOTTOM), at(pathFile, 120, SWT.RIGHT)));
		uploadsubmitButton = button(extractGroup, SWT.NONE, msg("downloadsubmit"));
		uploadsubmitButton.setLayoutData(form(at(0, 200), at(0, 10), at(0, 235), at(0, 120)));
		extractGroup.setTabList(new Control[] { button_t, button_f, button_x, pathFile, selectPathButton, uploadsubmitButton });

		// All three status controls are kept here; updownText goes to the focus listener in
		// createContents.
		Control[] status = statusBar(composite_download, at(extractGroup, 0, SWT.LEFT), at(extractGroup, 0, SWT.RIGHT));
		updownStatus = (Text) status[0];
		updownProgressBar = (ProgressBar) status[1];
		updownText = (Text) status[2];
		return maintenanceTab;
	}

	private TabItem createClickTab() {
		TabItem clickSychTabItem = new TabItem(tabFolder, SWT.NONE);
		clickSychTabItem.setText(msg("clickSychronizationMenuItem"));
		Composite composite_Click = new Composite(tabFolder, SWT.NONE);
		composite_Click.setLayout(new FormLayout());
		clickSychTabItem.setControl(composite_Click);

		Group clickTypeGroup = new Group(composite_Click, SWT.NONE);
		clickTypeGroup.setLayoutData(form(at(0, 5), at(0, 5), at(100, -37), at(100, -5)));
		clickTypeGroup.setText(msg("clickSychType"));
		clickTypeGroup.setLayout(new FormLayout());

		// NTP mode is the initial selection, matching the enabled state: only ipText is enabled,
		// while the combo and date field start disabled.
		final Button ntpServerButton = button(clickTypeGroup, SWT.RADIO, msg("labelNTP"));
		ntpServerButton.setLayoutData(form(at(0, 30), at(0, 7), at(0, 70), at(0, 365)));
		ntpServerButton.setSelection(true);
		Label ipAdressLabel = new Label(clickTypeGroup, SWT.NONE);
		ipAdressLabel.setLayoutData(form(at(0, 108), at(0, 20), null, at(0, 125)));
		ipAdressLabel.setText(msg("ipAdressLabel"));
		ipText = new Text(clickTypeGroup, SWT.BORDER);
		ipText.setLayoutData(form(at(0, 105), at(0, 128), null, at(0, 285)));

		Button autoSetTimeButton = button(clickTypeGroup, SWT.RADIO, msg("button_set"));
		autoSetTimeButton.setLayoutData(form(at(0, 165), at(0, 7), at(0, 203), at(0, 365)));
		Label timeZone = new Label(clickTypeGroup, SWT.NONE);
		timeZone.setLayoutData(form(at(0, 245), at(0, 20), null, at(0, 125)));
		timeZone.setText(msg("timeZone"));
		combo_timeZone = new Combo(clickTypeGroup, SWT.READ_ONLY);
		combo_timeZone.setLayoutData(form(at(0, 242), at(0, 128), null, at(0, 285)));
		combo_timeZone.setVisibleItemCount(20);
		// Adds 26 zones, GMT-12 through GMT+13; zero gets a plus sign because the test is zone <
		// 0, giving GMT+0.
		for (int zone = -12; zone <= 13; zone++) {
			combo_timeZone.add("GMT" + (zone < 0 ? "" : "+") + zone);
		}
		combo_timeZone.setEnabled(false);
		Label dateTimeLabel = new Label(clickTypeGroup, SWT.NONE);
		dateTimeLabel.setLayoutData(form(at(0, 296), at(0, 20), null, at(0, 125)));
		dateTimeLabel.setText(msg("dateTimeLabel"));
		dateInput = new Text(clickTypeGroup, SWT.BORDER);
		dateInput.setLayoutData(form(at(0, 293), at(0, 128), null, at(0, 255)));
		dateInput.setEnabled(false);
		Button selectDateButton = new Button(clickTypeGroup, SWT.BORDER);
		selectDateButton.setImage(SWTResourceManager.getImage(CreateContents.class, "/icons/select_Date.GIF"));
		selectDateButton.setToolTipText(msg("chooseDate"));
		selectDateButton.setLayoutData(form(at(dateInput, 0, SWT.TOP), at(dateInput, 2, SWT.RIGHT), at(dateInput, 0, SWT.BOTTOM), at(0, 285)));
		addShellListener.addSelectDateTimeListener(selectDateButton, dateInput);

		Button localTimeButton = button(clickTypeGroup, SWT.RADIO, msg("button_Antolocal"));
		localTimeButton.setLayoutData(form(at(0, 354), at(0, 7), at(0, 380), at(0, 365)));

		clickOkButton = button(clickTypeGroup, SWT.NONE, msg("okButton"));
		// The OK button ends level with the local-time radio's bottom and is 31 pixels tall.
		clickOkButton.setLayoutData(form(at(localTimeButton, -31, SWT.BOTTOM), at(0, 375), at(localTimeButton, 0, SWT.BOTTOM), at(0, 485)));

		// Attached after all controls exist, since each radio enables or disables ipText,
		// dateInput and the combo and sets sync type 1, 2 or 3.
		ntpServerButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				ipText.setEnabled(true);
				dateInput.setEnabled(false);
				combo_timeZone.setEnabled(false);
				CommonUtil.setSynTimeType(1);
			}
		});
		autoSetTimeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				ipText.setEnabled(false);
				dateInput.setEnabled(true);
				combo_timeZone.setEnabled(true);
				CommonUtil.setSynTimeType(2);
			}
		});
		localTimeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				ipText.setEnabled(false);
				dateInput.setEnabled(false);
				combo_timeZone.setEnabled(false);
				CommonUtil.setSynTimeType(3);
			}
		});
		clickTypeGroup.setTabList(new Control[] { ntpServerButton, ipText, autoSetTimeButton, combo_timeZone, dateInput,
				selectDateButton, localTimeButton, clickOkButton });

		Control[] status = statusBar(composite_Click, at(clickTypeGroup, 0, SWT.LEFT), at(clickTypeGroup, 0, SWT.RIGHT));
		clickStatus = (Text) status[0];
		clickProgressBar = (ProgressBar) status[1];
		clickText = (Text) status[2];
		return clickSychTabItem;
	}

	private void createEditorTab() {
		TabItem editerScripteTabItem = new TabItem(tabFolder, SWT.NONE);
		editerScripteTabItem.setText(msg("scripteEditorMenuItem"));
		// Vertical split: editor and help on top, results below, weighted 3 to 2 at the end of
		// this method.
		SashForm sashForm = new SashForm(tabFolder, SWT.VERTICAL);
		editerScripteTabItem.setControl(sashForm);

		SashForm sashForm_Edit = new SashForm(sashForm, SWT.NONE);
		// Created first so the source viewer is the left pane; the panes are weighted 538 to 237.
		createSourceViewer(sashForm_Edit);

		Composite composite = new Composite(sashForm_Edit, SWT.NONE);
		composite.setLayout(new FormLayout());
		help_tabFodler = new TabFolder(composite, SWT.NONE);
		// The help folder starts 35 pixels from the left, leaving a strip for the copy button.
		help_tabFodler.setLayoutData(form(at(0, 0), at(0, 35), at(100, 0), at(100, 0)));
		helpTabItem = new TabItem(help_tabFodler, SWT.NONE);
		helpTabItem.setText(msg("helpTabItem"));
		helpShowText = new StyledText(help_tabFodler, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
		helpShowText.setBackground(SWTResourceManager.getColor(255, 255, 255));
		helpShowText.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
		helpTabItem.setControl(helpShowText);

		copyTempButton = new Button(composite, SWT.NONE);
		copyTempButton.setImage(SWTResourceManager.getImage(CreateContents.class, "/icons/Back.gif"));
		// The copy button sits between 88 and 110 pixels down, from 5 pixels in to 5 pixels left
		// of the help folder; it starts disabled.
		copyTempButton.setLayoutData(form(at(0, 88), at(0, 5), at(0, 110), at(help_tabFodler, -5, SWT.LEFT)));
		copyTempButton.setEnabled(false);
		sashForm_Edit.setWeights(new int[] { 538, 237 });

		Composite composite_result = new Composite(sashForm, SWT.NONE);
		composite_result.setLayout(new FormLayout());
		resultTab = new TabFolder(composite_result, SWT.NONE);
		resultTab.setLayoutData(form(at(0, 3), at(0, 3), at(100, -33), at(100, -136)));
		TabItem displayResultTabItem = new TabItem(resultTab, SWT.NONE);
		displayResultTabItem.setText(msg("displayResultTabItem"));
		// Kept only in the result tab; listeners reach it through resultTab.
		StyledText resultText = new StyledText(resultTab, SWT.WRAP | SWT.V_SCROLL | SWT.MULTI | SWT.BORDER);
		resultText.setEditable(false);
		displayResultTabItem.setControl(resultText);

		stopButton = button(composite_result, SWT.NONE, msg("stopMenuItem"));
		detailButton = button(composite_result, SWT.NONE, msg("detailButton"));
		closedetailButton = button(composite_result, SWT.NONE, msg("closedetailButton"));
		saveButton = button(composite_result, SWT.NONE, msg("savesMenuItem"));
		Button[] buttons = { stopButton, detailButton, closedetailButton, saveButton };
		for (int i = 0; i < buttons.length; i++) {
			// Buttons stack 40 pixels apart from the result folder's top: 25, 65, 105, 145.
			buttons[i].setLayoutData(form(at(resultTab, 25 + 40 * i, SWT.TOP), at(resultTab, 10, SWT.RIGHT), null, at(100, -12)));
			buttons[i].setEnabled(false);
		}
		// Unlike the device tab's, this status bar reaches 5 pixels from the right edge.
		Control[] status = statusBar(composite_result, at(resultTab, 0, SWT.LEFT), at(100, -5));
		statusText = (Text) status[0];
		progressBar = (ProgressBar) status[1];
		sashForm.setWeights(new int[] { 3, 2 });
	}

	// 创建脚本编辑区：带注释标尺(断点)和行号标尺的源代码查看器
	private void createSourceViewer(SashForm sashForm_Edit) {
		// The 12-pixel annotation column is added at index 0 and line numbers at 1, so the
		// breakpoint column is leftmost; it is stored in CommonUtil so other classes reach it.
		ruler = new CompositeRuler();
		CommonUtil.annotationRulerColumn = new AnnotationRulerColumn(12);
		ruler.addDecorator(0, CommonUtil.annotationRulerColumn);
		lineNumberRulerColumn = new LineNumberRulerColumn();
		ruler.addDecorator(1, lineNumberRulerColumn);
		sourceViewer = new SourceViewer(sashForm_Edit, ruler, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		inputText = sourceViewer.getTextWidget();
		// Uses the static shell, which createContents has already set.
		inputTextListener.addKeyPressListener(sourceViewer, shell);
		((ISourceViewer) sourceViewer).configure(new SourceViewerConfiguration() {
			// Content assist uses one processor for the default content type, shows proposals over
			// the text and context information below it, and activates automatically.
			public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
				ContentAssistant assistant = new ContentAssistant();
				IContentAssistProcessor cap = new ContentAssistProcessor();
				assistant.setContentAssistProcessor(cap, IDocument.DEFAULT_CONTENT_TYPE);
				assistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));
				assistant.setProposalPopupOrientation(ContentAssistant.PROPOSAL_OVERLAY);
				assistant.setContextInformationPopupOrientation(ContentAssistant.CONTEXT_INFO_BELOW);
				assistant.enableAutoActivation(true);
				return assistant;
			}
		});
		// The editor starts with an empty, editable document.
		sourceViewer.setDocument(new Document(""));
		sourceViewer.setEditable(true);

		// These images load from paths relative to the working directory, unlike the classpath
		// icons loaded through SWTResourceManager.
		CommonUtil.image = new Image(display, "icons/breakpoint.gif");
		CommonUtil.image1 = new Image(display, "icons/annotationRuler.gif");
		addRulerListener.addRulerListener(ruler, CommonUtil.annotationRulerColumn, inputText);
		addRulerListener.addSourceViewerListener(ruler, sourceViewer, CommonUtil.annotationRulerColumn, inputText);
	}

	private void createFirmwareTab() {
		TabItem firmwareTab = new TabItem(tabFolder, SWT.NONE);
		firmwareTab.setText(msg("firmwareTab"));
		Composite composite_disk = new Composite(tabFolder, SWT.NONE);
		composite_disk.setLayout(new FormLayout());
		firmwareTab.setControl(composite_disk);

		Group diskGroup = new Group(composite_disk, SWT.NONE);
		diskGroup.setLayoutData(form(at(0, 5), at(0, 5), at(100, -37), at(100, -186)));
		diskGroup.setLayout(new FillLayout());
		diskGroup.setText(msg("diskGroup"));
		// A CHECK-style table gives every row its own check box, unlike the device tab's
		// TableEditor buttons.
		diskTable = table(diskGroup, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION,
				new String[] { msg("reslutColumn1"), msg("reslutColumn0"), msg("reslutColumn3"), msg("revisionColumn"), msg("modleColumn") },
				new int[] { 150, 80, 120, 120, 200 });

		startButton = button(composite_disk, SWT.NONE, msg("downloadsubmit"));
		startButton.setLayoutData(form(at(diskGroup, 15, SWT.TOP), at(diskGroup, 10, SWT.RIGHT), null, at(100, -12)));
		// Start is disabled at first; the firmware button below it is enabled.
		startButton.setEnabled(false);
		selectfirmwarebutton = button(composite_disk, SWT.NONE, msg("selectfirmwarebutton"));
		selectfirmwarebutton.setLayoutData(form(at(startButton, 15, SWT.BOTTOM), at(startButton, 0, SWT.LEFT), null, at(100, -12)));

		Control[] status = statusBar(composite_disk, at(diskGroup, 0, SWT.LEFT), at(100, -5));
		diskStatus = (Text) status[0];
		diskProgressBar = (ProgressBar) status[1];
	}

	private void createTools(Shell shell) {
		// The order of tool() calls fixes the left-to-right order; separators split file, edit,
		// run, and help/exit items.
		newfileToolItem = tool("new", msg("newnMenuItem"));
		addToolItemListener.addNewFileListener(shell, sourceViewer, newfileToolItem);
		openfileToolItem = tool("open", msg("openoMenuItem"));
		addToolItemListener.addOpenFileListener(shell, sourceViewer, openfileToolItem);
		saveToolItem = tool("save", msg("savesMenuItem"));
		addToolItemListener.addSaveFileListener(shell, sourceViewer, saveToolItem);
		saveasToolItem = tool("saveas", msg("saveAsMenuItem"));
		addToolItemListener.addSaveAsListener(shell, sourceViewer, saveasToolItem);
		printToolItem = tool("print", msg("printpMenuItem"));
		addToolItemListener.addPrintListener(shell, sourceViewer, printToolItem);
		new ToolItem(toolBar, SWT.SEPARATOR);
		undoToolItem = tool("undo", msg("undoyMenuItem"));
		addToolItemListener.addUndoListener(undoToolItem, undoAction);
		redoToolItem = tool("redo", msg("redoMenuItem"));
		addToolItemListener.addRedoListener(redoToolItem, redoAction);
		cutToolItem = tool("cut", msg("cutxMenuItem"));
		addToolItemListener.addCutListener(shell, sourceViewer, cutToolItem);
		copyToolItem = tool("copy", msg("copycMenuItem"));
		addToolItemListener.addCopyListener(shell, sourceViewer, copyToolItem);
		pasteToolItem = tool("paste", msg("pastevMenuItem"));
		addToolItemListener.addPasteListener(shell, sourceViewer, pasteToolItem);
		deleteToolItem = tool("delete", msg("deleteButton"));
		addToolItemListener.addDeleteListener(shell, sourceViewer, deleteToolItem);
		selectallToolItem = tool("selectall", msg("selectAllaMenuItem"));
		addToolItemListener.addSelectAllListener(shell, sourceViewer, selectallToolItem);
		clearToolItem = tool("clear", msg("clearMenuItem"));
		addToolItemListener.addClearListener(shell, sourceViewer, clearToolItem);
		new ToolItem(toolBar, SWT.SEPARATOR);
		runToolItem = tool("run", msg("runMenuItem"));
		// Run and debug get resultTab, while continue and step get the shell; stop gets both.
		addToolItemListener.addRunListener(resultTab, sourceViewer, runToolItem, display, helpShowText);
		debugToolItem = tool("debug", msg("debugMenuItem"));
		addToolItemListener.addDebugListener(resultTab, sourceViewer, debugToolItem, display, helpShowText);
		continueToolItem = tool("continue", msg("continueMenuItem"));
		addToolItemListener.addContinueListener(shell, sourceViewer, continueToolItem, display, helpShowText);
		stepByToolItem = tool("stepby", msg("stepByMenuItem"));
		addToolItemListener.addStepByListener(shell, sourceViewer, stepByToolItem, display, helpShowText);
		stopToolItem = tool("stop", msg("stopMenuItem"));
		addToolItemListener.addStopListener(shell, sourceViewer, stopToolItem, display, helpShowText, resultTab);
		new ToolItem(toolBar, SWT.SEPARATOR);
		// Help and exit tool items are not stored in fields.
		addToolItemListener.addHelpListener(shell, sourceViewer, tool("help", msg("helphMenuItem")));
		addToolItemListener.addExitListener(shell, sourceViewer, tool("exit", msg("exiteMenuItem")));
	}

	private static ToolItem tool(String icon, String tip) {
		ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.setImage(SWTResourceManager.getImage(CreateContents.class, "/icons/" + icon + ".gif"));
		// Strips mnemonic markers from the menu text: "(&X)", a lone "&" and "..." are removed, so
		// "Save As(&A)..." becomes "Save As" and "&Open" becomes "Open".
		item.setToolTipText(tip.replaceAll("\\(&.\\)|&|\\.\\.\\.", ""));
		return item;
	}

	private static Menu cascade(Menu bar, String text) {
		// The cascade item owns its drop-down Menu; the same helper nests the language menu inside
		// the system config menu.
		MenuItem item = new MenuItem(bar, SWT.CASCADE);
		item.setText(text);
		Menu menu = new Menu(item);
		item.setMenu(menu);
		return menu;
	}

	private static MenuItem item(Menu menu, String text) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		return item;
	}

	/**
	 * 创建菜单栏；模板改变时重新调用
	 */
	public static Menu createMenu(Shell shell) throws DocumentException {
		// Builds a new bar each call and overwrites the static menu item fields; the caller must
		// set it on the shell.
		Menu menu = new Menu(shell, SWT.BAR);

		Menu menu_file = cascade(menu, msg("filefMenuItem"));
		newnMenuItem = item(menu_file, msg("newnMenuItem"));
		// Listeners come from the static addMenuListener, so setAddMenuListener must have run
		// before any call.
		addMenuListener.addNewFileListener(shell, sourceViewer, newnMenuItem);
		openoMenuItem = item(menu_file, msg("openoMenuItem"));
		addMenuListener.addOpenFileListener(shell, sourceViewer, openoMenuItem);
		savesMenuItem = item(menu_file, msg("savesMenuItem"));
		addMenuListener.addSaveFileListener(shell, sourceViewer, savesMenuItem);
		saveAsMenuItem = item(menu_file, msg("saveAsMenuItem"));
		addMenuListener.addSaveAsListener(shell, sourceViewer, saveAsMenuItem);
		new MenuItem(menu_file, SWT.SEPARATOR);
		printpMenuItem = item(menu_file, msg("printpMenuItem"));
		addMenuListener.addPrintListener(shell, sourceViewer, printpMenuItem);
		new MenuItem(menu_file, SWT.SEPARATOR);
		// The exit item is not stored in a field.
		addMenuListener.addExitListener(shell, sourceViewer, item(menu_file, msg("exiteMenuItem")));

		Menu menu_edit = cascade(menu, msg("editeMenuItem"));
		undoyMenuItem = item(menu_edit, msg("undoyMenuItem"));
		addMenuListener.addUndoListener(undoyMenuItem, undoAction);
		redoMenuItem = item(menu_edit, msg("redoMenuItem"));
		addMenuListener.addRedoListener(redoMenuItem, redoAction);
		new MenuItem(menu_edit, SWT.SEPARATOR);
		cutxMenuItem = item(menu_edit, msg("cutxMenuItem"));
		addMenuListener.addCutListener(shell, sourceViewer, cutxMenuItem);
		copycMenuItem = item(menu_edit, msg("copycMenuItem"));
		addMenuListener.addCopyListener(shell, sourceViewer, copycMenuItem);
		pastevMenuItem = item(menu_edit, msg("pastevMenuItem"));
		addMenuListener.addPasteListener(shell, sourceViewer, pastevMenuItem);
		deleteMenuItem = item(menu_edit, msg("deleteButton"));
		addMenuListener.addDeleteListener(shell, sourceViewer, deleteMenuItem);
		new MenuItem(menu_edit, SWT.SEPARATOR);
		selectAllaMenuItem = item(menu_edit, msg("selectAllaMenuItem"));
		addMenuListener.addSelectAllListener(shell, sourceViewer, selectAllaMenuItem);
		clearMenuItem = item(menu_edit, msg("clearMenuItem"));
		addMenuListener.addClearListener(shell, sourceViewer, clearMenuItem);

		Menu menu_config = cascade(menu, msg("configrationmMenuItem"));
		// Each config item receives the tab folder along with an item labelled after one of the
		// tabs.
		addMenuListener.addUploadListener(tabFolder, item(menu_config, msg("deviceTab")));
		addMenuListener.addDownloadListener(tabFolder, item(menu_config, msg("maintenanceTab")));
		addMenuListener.addClickSychListener(tabFolder, item(menu_config, msg("clickSychronizationMenuItem")));
		addMenuListener.addScripteEditListener(tabFolder, item(menu_config, msg("scripteEditorMenuItem")));
		addMenuListener.addFirmwareListener(shell, waitShell, tabFolder, diskTable, item(menu_config, msg("firmwareTab")), sourceViewer);

		Menu menu_temp = cascade(menu, msg("templateMenuItem"));
		// One item per template from LoadXMLUtil.getTemplate, labelled by its name attribute; the
		// template node goes to its listener, so a rebuilt menu shows templates added since.
		for (Object template : LoadXMLUtil.getTemplate()) {
			Node node = (Node) template;
			addMenuListener.addTemplateItemListener(shell, sourceViewer, item(menu_temp, node.valueOf("@name")), node);
		}
		new MenuItem(menu_temp, SWT.SEPARATOR);
		// This item gets a null node, unlike the per-template items above.
		addMenuListener.addMoreTemplateItemListener(shell, sourceViewer, item(menu_temp, msg("moreTemplateWindow")), null);
		addMenuListener.addTemplateListener(shell, sourceViewer, item(menu_temp, msg("newTemplate")));
		saveToTemplateItem = item(menu_temp, msg("saveToTemplateItem"));
		addMenuListener.addSaveToTemplateListener(shell, sourceViewer, saveToTemplateItem);
		new MenuItem(menu_temp, SWT.SEPARATOR);
		addMenuListener.addImportTemplateListener(shell, sourceViewer, item(menu_temp, msg("importTemplateItem")));
		addMenuListener.addExportTemplateListener(shell, sourceViewer, item(menu_temp, msg("exportTemplateItem")));

		Menu menu_run = cascade(menu, msg("runrMenuItem"));
		// The cascade item of the Run menu itself, taken from the drop-down via getParentItem, so
		// the whole menu can be switched as one item.
		runrMenuItem = menu_run.getParentItem();
		runMenuItem = item(menu_run, msg("runMenuItem"));
		addMenuListener.addRunListener(resultTab, sourceViewer, runMenuItem, display, helpShowText);
		debugMenuItem = item(menu_run, msg("debugMenuItem"));
		addMenuListener.addDebugListener(resultTab, sourceViewer, debugMenuItem, display, helpShowText);
		continueMenuItem = item(menu_run, msg("continueMenuItem"));
		addMenuListener.addContinueListener(shell, sourceViewer, continueMenuItem, display, helpShowText);
		stepByMenuItem = item(menu_run, msg("stepByMenuItem"));
		addMenuListener.addStepByListener(shell, sourceViewer, stepByMenuItem, display, helpShowText);
		stopMenuItem = item(menu_run, msg("stopMenuItem"));
		addMenuListener.addStopListener(shell, sourceViewer, stopMenuItem, display, helpShowText, resultTab);

		Menu menu_systemConfig = cascade(menu, msg("systemConfigMenuItem"));
		addMenuListener.addSystemConfigListener(sourceViewer, shell, item(menu_systemConfig, msg("systemMenuItem")));
		addMenuListener.addExportSystemParam(shell, item(menu_systemConfig, msg("exportSystemParam")));
		addMenuListener.addImportSystemParam(shell, item(menu_systemConfig, msg("importSystemParam")));
		new MenuItem(menu_systemConfig, SWT.SEPARATOR);
		// A cascade within a cascade: the language choices open from the system config menu.
		Menu menu_language = cascade(menu_systemConfig, msg("languagelMenuItem"));
		addMenuListener.addEnglishListener(shell, sourceViewer, item(menu_language, msg("englishMenuItem")));
		addMenuListener.addFanTiListener(shell, sourceViewer, item(menu_language, msg("fantiItem")));

		Menu menu_help = cascade(menu, msg("helpMenuItem"));
		addMenuListener.addHelpListener(shell, sourceViewer, item(menu_help, msg("helphMenuItem")));
		addMenuListener.addAboutListener(item(menu_help, msg("about")), shell);
		return menu;
	}
}
