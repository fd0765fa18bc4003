/*
 * Builds and runs one SWT window with four tabs: a device list with its results, firmware download
 * and configuration extraction, clock synchronization, and a script editor with help and result
 * panes. main creates an instance, and open() calls createContents and then pumps the display's
 * event loop until the shell is disposed. createContents places every widget with FormLayout
 * attachments. Some attachments are assigned only after a later sibling exists, because they
 * reference that sibling. The radio buttons record the user's choice through static setters on
 * CommonUtil, and many widgets sit in public static fields, so there is one copy per class that
 * other classes can reach.
 */
package com.quadefen.configcenter.ui;

import com.quadefen.configcenter.actionListener.InputTextAction;
import com.quadefen.configcenter.actionListener.RedoAction;
import com.quadefen.configcenter.actionListener.UndoAction;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.ContentAssistProcessor;
import com.quadefen.configcenter.util.I18N;
import com.swtdesigner.SWTResourceManager;

import org.dom4j.DocumentException;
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
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Widget references are kept as fields so that the selection handlers and other classes can reach
 * them after createContents returns. The static ones are overwritten by each call to
 * createContents.
 */
public class test {
	private Label label;
	private Text clickText;
	private ProgressBar clickProgressBar;
	private Text clickStatus;
	private Text updownText;
	private Text updownStatus;
	private ToolBar toolBar_1;
	private Group clickTypeGroup;
	private Button localTimeButton;
	private Button selectDateButton;
	private Button autoSetTimeButton;
	private Button applyButton;
	private Button selectPathButton;
	private Button button_x;
	private Button button_f;
	private Label updateFireLab;
	private Button downloadFBButton;
	private Button downloadFwButton;
	private Composite composite_1;

	private Text dateInput;
	private Table table;


	private Table allDeviceTable;
	private Table deviceTable;


	private Text deviceStatus2;
	private Text deviceStatus;
	private Text text_7;
	private Text text_6;
	private Text text_5;
	private Text text_4;
	private Text text_3;
	private Text text_2;
	private Text text_1;
	private Text text;
	private Combo combo;
	/**
	 * Read-only, wrapping text control that fills the help tab beside the script editor. It is
	 * public static so that other classes can write help text into it.
	 */
	public static Text helpShowText;

    private AddToolItemListener addToolItemListener;
    private static AddMenuListener addMenuListener;

    /**
     * Created when the instance is constructed, because createSourceViewer uses it to attach key
     * handling to the viewer before createContents finishes.
     */
    private InputTextListener inputTextListener = new InputTextListener();

    private AddShellListener shellAction;

    /**
     * Declared as TextViewer but assigned a SourceViewer in createSourceViewer, which casts it to
     * ISourceViewer to install the content-assist configuration.
     */
    public static TextViewer sourceViewer;

    /**
     * The StyledText inside sourceViewer. It is assigned in createSourceViewer and again near the
     * end of createContents, both times from the same viewer.
     */
    public static StyledText inputText;

    /**
     * Undo history for the script editor, created in createContents with room for 10 changes. The
     * same instance backs undoAction, redoAction and the verify listener on the editor's text
     * widget.
     */
    private IUndoManager undoManager;

    private AddRulerListener addRulerListener;

    private AddDUCButtonListener addDUCButtonListener;

    /**
     * The single top-level window. open() keeps dispatching events until this shell is disposed.
     */
    public static Shell shell;

    //menus
    public static MenuItem configrationmMenuItem;
    public static Menu menu_config;

    public static MenuItem maintenanceMenuItem;
    public static MenuItem deviceMenuItem;
    public static MenuItem clickSychronizationMenuItem;
    public static MenuItem scripteEditorMenuItem;

    public static MenuItem helpMenuItem;
    public static Menu menu_help;
    public static  MenuItem  helphMenuItem;


    public static Menu menu_language;
    public static Menu menu_systemConfig;

    public static MenuItem singelItem;
    public static MenuItem systemConfigMenuItem;
    public static MenuItem systemMenuItem;

    public static MenuItem fantiItem;


    public static MenuItem englishMenuItem;

    public static MenuItem runrMenuItem;
    public static Menu menu_run;
    public static MenuItem runMenuItem;
    public static MenuItem debugMenuItem;
    public static MenuItem chuanxMenuItem;
    public static MenuItem continueMenuItem;
    public static MenuItem pauseMenuItem;
    public static MenuItem stopMenuItem;
    public static MenuItem stepByMenuItem;


    public static MenuItem templateMenuItem;
    public static Menu menu_temp;
    public static MenuItem modifyMenuItem;
    public static MenuItem saveToTemplateItem;
    public static MenuItem moreTemplateItem;
    public static MenuItem addTempMenuItem;
    public static MenuItem deletemenuItem;



    public static MenuItem editeMenuItem;
    public static Menu menu_edit;
    public static MenuItem redoMenuItem;
    public static MenuItem undoyMenuItem;
    public static MenuItem cutxMenuItem;
    public static MenuItem copycMenuItem;
    public static MenuItem pastevMenuItem;
    public static MenuItem deleteMenuItem;

    public static MenuItem filefMenuItem;
    public static Menu menu_file;
    public static MenuItem selectAllaMenuItem;
    public static MenuItem openoMenuItem;
    public static MenuItem  newnMenuItem;
    public static MenuItem clearMenuItem;
    public static MenuItem savesMenuItem;
    public static MenuItem saveAsMenuItem;
    public static MenuItem printpMenuItem;
    public static MenuItem exiteMenuItem;



    public static ToolBar toolBar;
    public static ToolItem newfileToolItem;
    public static ToolItem openfileToolItem;
    public static ToolItem saveToolItem;
    public static ToolItem saveasToolItem;
    public static ToolItem copyToolItem;
    public static ToolItem pasteToolItem;
    public static ToolItem cutToolItem;
    public static ToolItem deleteToolItem;
    public static ToolItem printToolItem;
    public static ToolItem runToolItem;
    public static ToolItem debugToolItem;
    public static ToolItem chuanxToolItem;
    public static ToolItem continueToolItem;
    public static ToolItem stopToolItem;
    public static ToolItem pauseToolItem;
    public static ToolItem stepByToolItem;
    public static ToolItem undoToolItem;
    public static ToolItem redoToolItem;
    public static ToolItem clearToolItem;
    public static ToolItem selectallToolItem;
    public static ToolItem helpToolItem;
    public static ToolItem exitToolItem;

    /**
     * Both actions wrap the one undoManager, so undo and redo walk the same history.
     */
    public static UndoAction undoAction;
    public static RedoAction redoAction;


    public static MenuItem languagelMenuItem;

    /**
     * Main tab folder that holds the four tab items. It is attached 30 px below the top of
     * composite_1 to leave room for toolBar_1.
     */
    private static TabFolder tabFolder;
    private static TabFolder resultTab;


    public static TabFolder help_tabFodler;
    public static Button deviceStopButton;
    public static Button deviceDetailButton;
    /**
     * NTP address field, enabled or disabled by the three clock-sync radio handlers.
     */
    private static Text ipText;
    public static Button ntpServerButton;
    public static Button downloadsubmit;

    public static TabItem helpTabItem;
    public static Button button_ok;
    public static Button  clickOkButton;
    public static ProgressBar progressBar;
    public static Text statusText;
    public static Text statusText2;
    public static Button stopButton;
    public static Button detailButton;
    public static Button deviceCloseButton;
    public static Button closedetailButton;
    public static Button deviceSaveButton;
    public static Button saveButton;
    private Combo combo_timeZone;
    private static Text pathFile;
    /**
     * Vertical ruler of the script editor, holding the annotation column at index 0 and the
     * line-number column at index 1.
     */
    public static CompositeRuler ruler;



    /**
     * Package-private widgets from the device tab, assigned in createContents.
     */
    TabFolder deviceRs_tabFolder;
	ProgressBar deviceProgressBar;
	Button addButton;
	Button deleteButton;

	/**
	 * Any exception thrown while building the window or running the event loop, including
	 * DocumentException, is printed here, and main then returns.
	 */
	public static void main(String[] args) {
		try {
			test window = new test();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open the window.
	 * @throws DocumentException
	 */
	public void open() throws DocumentException {
		// The default display is obtained before createContents runs, so the Shell created there
		// and all its children belong to this display and this UI thread.
		Display display = Display.getDefault();
		createContents();
		// The shell is opened before it is laid out. The loop then handles events: readAndDispatch
		// returns false when no event is waiting, and sleep blocks until one arrives. The loop
		// ends once the shell is disposed, for example when the user closes the window.
		shell.open();
		shell.layout();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the window.
	 * @throws DocumentException
	 */
	protected void createContents() throws DocumentException {
		// The title bar gets close, minimize and maximize buttons, and the starting size is fixed
		// at 891 x 671 pixels.
		shell = new Shell(SWT.CLOSE | SWT.MIN | SWT.MAX);
		shell.setLayout(new FillLayout());
		shell.setSize(891, 671);
		shell.setText("SWT Application");


		// A first menu bar is installed here. Near the end of this method createMenu runs again
		// and its bar replaces this one.
		Menu menu = createMenu(shell);
		shell.setMenuBar(menu);

		// FillLayout on the shell makes composite_1 fill the whole client area. composite_1 hosts
		// the toolbar and the tab folder through FormLayout.
		composite_1 = new Composite(shell, SWT.NONE);
		composite_1.setLayout(new FormLayout());

		tabFolder = new TabFolder(composite_1, SWT.NONE);
		// FormAttachment(numerator, offset) sets an edge at numerator percent of the parent plus
		// offset pixels. Here top is 0% + 30 px, and bottom and right are 100% + 0, so the folder
		// stretches to the parent's lower-right corner.
		FormData fd_tabFolder = new FormData();
		fd_tabFolder.bottom = new FormAttachment(100, 0);
		fd_tabFolder.right = new FormAttachment(100, 0);
		fd_tabFolder.top = new FormAttachment(0, 30);
		fd_tabFolder.left = new FormAttachment(0, 0);
		tabFolder.setLayoutData(fd_tabFolder);

		// Device tab: the device list group sits top-left, the macro group top-right, and a result
		// tab folder runs below both. A button column on the right and a status row at the bottom
		// complete it.
		TabItem deviceTab = new TabItem(tabFolder, SWT.NONE);
		deviceTab.setText(I18N.getMessageByKeyword("deviceTab"));

		Composite composite_device = new Composite(tabFolder, SWT.NONE);
		composite_device.setLayout(new FormLayout());
		deviceTab.setControl(composite_device);

		Group deviceLisGroup = new Group(composite_device, SWT.NONE);
		deviceLisGroup.setText(I18N.getMessageByKeyword("deviceLisGroup"));
		FormData fd_deviceLisGroup = new FormData();
		// Fixed rectangle from x 5 to 515 and y 5 to 215, so the list group is 510 x 210 px and
		// does not grow with the window.
		fd_deviceLisGroup.bottom = new FormAttachment(0, 215);
		fd_deviceLisGroup.right = new FormAttachment(0, 515);
		fd_deviceLisGroup.top = new FormAttachment(0, 5);
		fd_deviceLisGroup.left = new FormAttachment(0, 5);
		deviceLisGroup.setLayoutData(fd_deviceLisGroup);
		deviceLisGroup.setLayout(new FormLayout());

		allDeviceTable = new Table(deviceLisGroup, SWT.BORDER);
		FormData fd_allDeviceTable = new FormData();
		// The table is inset 5 px from the group's left, top and right, and 11 px from its bottom.
		// Because its edges use 100% attachments, it follows the group's size.
		fd_allDeviceTable.bottom = new FormAttachment(100,-11);
		fd_allDeviceTable.right = new FormAttachment(100,-5);
		fd_allDeviceTable.top = new FormAttachment(0,5);
		fd_allDeviceTable.left = new FormAttachment(0,5);
		allDeviceTable.setLayoutData(fd_allDeviceTable);
		allDeviceTable.setLinesVisible(true);
		allDeviceTable.setHeaderVisible(true);

		// The five column headers come from I18N keys, and the widths total 489 px (100 + 100 + 89
		// + 100 + 100).
		TableColumn deiveListColumn = new TableColumn(allDeviceTable, SWT.NONE);
		deiveListColumn.setWidth(100);
		deiveListColumn.setText(I18N.getMessageByKeyword("reslutColumn1"));

		TableColumn nameColumn = new TableColumn(allDeviceTable, SWT.NONE);
		nameColumn.setWidth(100);
		nameColumn.setText(I18N.getMessageByKeyword("nameColumn"));

		TableColumn modleColumn = new TableColumn(allDeviceTable, SWT.NONE);
		modleColumn.setWidth(89);
		modleColumn.setText(I18N.getMessageByKeyword("modleColumn"));

		TableColumn controllerColumn = new TableColumn(allDeviceTable, SWT.NONE);
		controllerColumn.setWidth(100);
		controllerColumn.setText(I18N.getMessageByKeyword("controllerColumn"));

		TableColumn  checkBoxColumn= new TableColumn(allDeviceTable, SWT.NONE);
		checkBoxColumn.setWidth(100);
		checkBoxColumn.setText(I18N.getMessageByKeyword("checkBoxColumn"));

		// A tab list restricts keyboard traversal inside the group to the listed controls, here
		// only the device table.
		deviceLisGroup.setTabList(new Control[] {allDeviceTable});

		Group marcoGroup = new Group(composite_device, SWT.NONE);
		marcoGroup.setText(I18N.getMessageByKeyword("marcoGroup"));
		FormData fd_marcoGroup = new FormData();
		fd_marcoGroup.right = new FormAttachment(100, -5);
		// The macro group shares the list group's top edge. Its left edge is glued to the list
		// group's right edge, and its right edge stays 5 px from the composite's right. Its bottom
		// is assigned further down, once the result tab folder exists.
		fd_marcoGroup.top = new FormAttachment(deviceLisGroup, 0, SWT.TOP);
		fd_marcoGroup.left = new FormAttachment(deviceLisGroup, 0, SWT.RIGHT);
		marcoGroup.setLayoutData(fd_marcoGroup);
		marcoGroup.setLayout(new FormLayout());

		// The macro table spans y 5 to 130, a height of 125 px, and its width follows the group
		// with a 2 px right margin.
		table = new Table(marcoGroup, SWT.BORDER);
		FormData fd_table = new FormData();
		fd_table.bottom = new FormAttachment(0, 130);
		fd_table.right = new FormAttachment(100, -2);
		fd_table.top = new FormAttachment(0, 5);
		fd_table.left = new FormAttachment(0, 5);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableColumn marcoNameColumn = new TableColumn(table, SWT.NONE);
		marcoNameColumn.setWidth(115);
		marcoNameColumn.setText(I18N.getMessageByKeyword("nameColumn"));

		TableColumn DescpColumn = new TableColumn(table, SWT.NONE);
		DescpColumn.setWidth(127);
		DescpColumn.setText(I18N.getMessageByKeyword("DescpColumn"));

		// The buttons form one row starting at y 145. Apply covers x 10 to 115 and add covers x
		// 120 to 225, with add sharing apply's top.
		applyButton = new Button(marcoGroup, SWT.NONE);
		FormData fd_applyButton = new FormData();
		fd_applyButton.left = new FormAttachment(0, 10);
		fd_applyButton.right = new FormAttachment(0, 115);
		fd_applyButton.top = new FormAttachment(0, 145);
		applyButton.setLayoutData(fd_applyButton);
		applyButton.setText(I18N.getMessageByKeyword("okButton"));

		addButton = new Button(marcoGroup, SWT.NONE);
		FormData fd_addButton = new FormData();
		fd_addButton.right = new FormAttachment(0, 225);
		fd_addButton.left = new FormAttachment(0, 120);
		fd_addButton.top = new FormAttachment(applyButton, 0, SWT.TOP);
		addButton.setLayoutData(fd_addButton);
		addButton.setText(I18N.getMessageByKeyword("addButton"));

		// Delete is placed relative to add. Left is add's right + 5 and right is add's right +
		// 110, so it is 105 px wide. Top is add's bottom − 34 and bottom is add's bottom, so it is
		// 34 px tall.
		deleteButton = new Button(marcoGroup, SWT.NONE);
		FormData fd_deleteButton = new FormData();
		fd_deleteButton.top = new FormAttachment(addButton, -34, SWT.BOTTOM);
		fd_deleteButton.bottom = new FormAttachment(addButton, 0, SWT.BOTTOM);
		fd_deleteButton.right = new FormAttachment(addButton, 110, SWT.RIGHT);
		fd_deleteButton.left = new FormAttachment(addButton, 5, SWT.RIGHT);
		deleteButton.setLayoutData(fd_deleteButton);
		deleteButton.setText(I18N.getMessageByKeyword("deleteButton"));

		// Tab order inside the macro group runs table, apply, add, delete.
		marcoGroup.setTabList(new Control[] {table,applyButton,addButton,deleteButton});

		deviceRs_tabFolder = new TabFolder(composite_device, SWT.NONE);
		// This attachment can only be built after deviceRs_tabFolder exists. It ends the macro
		// group 5 px above the result folder's top edge.
		fd_marcoGroup.bottom = new FormAttachment(deviceRs_tabFolder, -5, SWT.TOP);
		FormData fd_deviceRs_tabFolder = new FormData();
		// The folder starts 5 px below the list group and shares its left edge. Its right edge
		// leaves 136 px for the button column, and its bottom leaves 28 px for the status row.
		fd_deviceRs_tabFolder.right = new FormAttachment(100, -136);
		fd_deviceRs_tabFolder.bottom = new FormAttachment(100, -28);
		fd_deviceRs_tabFolder.top = new FormAttachment(deviceLisGroup, 5, SWT.BOTTOM);
		fd_deviceRs_tabFolder.left = new FormAttachment(deviceLisGroup, 0, SWT.LEFT);
		deviceRs_tabFolder.setLayoutData(fd_deviceRs_tabFolder);

		// This tab item gets no text. Its control is deviceTable, a direct child of the folder.
		TabItem deviceRsCount = new TabItem(deviceRs_tabFolder, SWT.NONE);

		deviceTable = new Table(deviceRs_tabFolder, SWT.BORDER);
		deviceTable.setLinesVisible(true);
		deviceTable.setHeaderVisible(true);
		deviceRsCount.setControl(deviceTable);

		// Result columns are index, device, execution count and status, with widths 100 + 221 +
		// 108 + 259 = 688 px.
		TableColumn indexColumn = new TableColumn(deviceTable, SWT.NONE);
		indexColumn.setWidth(100);
		indexColumn.setText(I18N.getMessageByKeyword("reslutColumn0"));

		TableColumn deviceColumn = new TableColumn(deviceTable, SWT.NONE);
		deviceColumn.setWidth(221);
		deviceColumn.setText(I18N.getMessageByKeyword("reslutColumn1"));

		TableColumn excutCountColumn = new TableColumn(deviceTable, SWT.NONE);
		excutCountColumn.setWidth(108);
		excutCountColumn.setText(I18N.getMessageByKeyword("reslutColumn2"));

		TableColumn statusColumn = new TableColumn(deviceTable, SWT.NONE);
		statusColumn.setWidth(259);
		statusColumn.setText(I18N.getMessageByKeyword("reslutColumn3"));

		deviceStopButton = new Button(composite_device, SWT.NONE);
		FormData fd_deviceStopButton = new FormData();
		fd_deviceStopButton.right = new FormAttachment(100, -16);
		// When the alignment is SWT.DEFAULT, the button attaches to the adjacent side of the
		// folder, which is the folder's right edge. With the folder's right at 100% − 136, the
		// left edge lands at 100% − 126 and the right at 100% − 16, giving a 110 px column.
		fd_deviceStopButton.left = new FormAttachment(deviceRs_tabFolder, 10, SWT.DEFAULT);
		// The value −1 equals SWT.DEFAULT, so the top is 45 px below the list group's bottom edge:
		// y 260 when that bottom is at 215.
		fd_deviceStopButton.top = new FormAttachment(deviceLisGroup, 45, -1);
		deviceStopButton.setLayoutData(fd_deviceStopButton);
		deviceStopButton.setText(I18N.getMessageByKeyword("stopMenuItem"));

		deviceDetailButton = new Button(composite_device, SWT.NONE);
		FormData fd_deviceDetailButton = new FormData();
		fd_deviceDetailButton.right = new FormAttachment(100, -16);
		fd_deviceDetailButton.left = new FormAttachment(deviceStopButton, 0, SWT.LEFT);
		// Detail, close and save follow at y 315, 365 and 415, 50 px apart. Each takes its left
		// edge from the button above it, so all four line up.
		fd_deviceDetailButton.top = new FormAttachment(0, 315);
		deviceDetailButton.setLayoutData(fd_deviceDetailButton);
		deviceDetailButton.setText(I18N.getMessageByKeyword("detailButton"));

		// Status row: the read-only text runs from the folder's left to x 175, 5 px below the
		// folder. The progress bar and the second status text follow it and share its top.
		deviceStatus = new Text(composite_device, SWT.READ_ONLY| SWT.BORDER);
		FormData fd_deviceStatus = new FormData();
		fd_deviceStatus.right = new FormAttachment(0, 175);
		fd_deviceStatus.top = new FormAttachment(deviceRs_tabFolder, 5, SWT.BOTTOM);
		fd_deviceStatus.left = new FormAttachment(deviceRs_tabFolder, 0, SWT.LEFT);
		deviceStatus.setLayoutData(fd_deviceStatus);

		deviceProgressBar = new ProgressBar(composite_device, SWT.NONE);
		// White background from SWTResourceManager's color cache. The same setting is used for the
		// progress bars on the other tabs.
		deviceProgressBar.setBackground(SWTResourceManager.getColor(255, 255, 255));
		FormData fd_deviceProgressBar = new FormData();
		fd_deviceProgressBar.right = new FormAttachment(100,-186);
		fd_deviceProgressBar.top = new FormAttachment(deviceStatus, 0, SWT.TOP);
		fd_deviceProgressBar.bottom =  new FormAttachment(deviceStatus, 0, SWT.BOTTOM);
		// The bar fills the space between the first status text and 100% − 186. Its top and bottom
		// match that text's, so both have one height.
		fd_deviceProgressBar.left = new FormAttachment(deviceStatus, 0, SWT.RIGHT);
		deviceProgressBar.setLayoutData(fd_deviceProgressBar);

		deviceStatus2 = new Text(composite_device, SWT.READ_ONLY| SWT.BORDER);
		FormData fd_deviceStatus2 = new FormData();
		fd_deviceStatus2.left = new FormAttachment(deviceProgressBar, 0, SWT.RIGHT);
		// The second status text runs from the progress bar's right edge to the macro group's
		// right edge, which keeps it aligned with the groups above.
		fd_deviceStatus2.right = new FormAttachment(marcoGroup, 0, SWT.RIGHT);
		fd_deviceStatus2.top = new FormAttachment(deviceProgressBar, 0, SWT.TOP);
		deviceStatus2.setLayoutData(fd_deviceStatus2);

		deviceCloseButton = new Button(composite_device, SWT.NONE);
		FormData fd_deviceCloseButton = new FormData();
		fd_deviceCloseButton.right = new FormAttachment(100, -16);
		fd_deviceCloseButton.left = new FormAttachment(deviceDetailButton, 0, SWT.LEFT);
		fd_deviceCloseButton.top = new FormAttachment(0, 365);
		deviceCloseButton.setLayoutData(fd_deviceCloseButton);
		deviceCloseButton.setText(I18N.getMessageByKeyword("closedetailButton"));

		deviceSaveButton = new Button(composite_device, SWT.NONE);
		FormData fd_deviceSaveButton = new FormData();
		fd_deviceSaveButton.right = new FormAttachment(100, -16);
		fd_deviceSaveButton.top = new FormAttachment(0, 415);
		fd_deviceSaveButton.left = new FormAttachment(deviceCloseButton, 0, SWT.LEFT);
		deviceSaveButton.setLayoutData(fd_deviceSaveButton);
		deviceSaveButton.setText(I18N.getMessageByKeyword("savesMenuItem"));

		// Top-level traversal on the device tab covers only the result folder and the four
		// buttons. The two groups are left out of this tab list.
		composite_device.setTabList(new Control[] {deviceRs_tabFolder,deviceStopButton,deviceDetailButton,deviceCloseButton,deviceSaveButton});

		// Maintenance tab: the upper group picks a firmware download mode and the lower group
		// picks an extraction format and a target path. A status row sits at the bottom.
		TabItem maintenanceTab = new TabItem(tabFolder, SWT.NONE);
		maintenanceTab.setText(I18N.getMessageByKeyword("maintenanceTab"));

		Composite composite_download = new Composite(tabFolder, SWT.NONE);
		composite_download.setLayout(new FormLayout());
		maintenanceTab.setControl(composite_download);

		Group helpselectDownloadMethodGroup = new Group(composite_download, SWT.NONE);
		FormData fd_helpselectDownloadMethodGroup = new FormData();
		fd_helpselectDownloadMethodGroup.right = new FormAttachment(100, -5);
		// The download group spans y 3 to 204 and stretches horizontally to 5 px from the right
		// edge.
		fd_helpselectDownloadMethodGroup.bottom = new FormAttachment(0, 204);
		fd_helpselectDownloadMethodGroup.top = new FormAttachment(0, 3);
		fd_helpselectDownloadMethodGroup.left = new FormAttachment(0, 3);
		helpselectDownloadMethodGroup.setLayoutData(fd_helpselectDownloadMethodGroup);
		helpselectDownloadMethodGroup.setLayout(new FormLayout());
		helpselectDownloadMethodGroup.setText(I18N.getMessageByKeyword("helpselectDownloadMethodGroup"));

		updateFireLab = new Label(helpselectDownloadMethodGroup, SWT.NONE);
		FormData fd_updateFireLab = new FormData();
		fd_updateFireLab.right = new FormAttachment(0, 360);
		fd_updateFireLab.top = new FormAttachment(0, 5);
		fd_updateFireLab.left = new FormAttachment(0, 3);
		updateFireLab.setLayoutData(fd_updateFireLab);
		updateFireLab.setText(I18N.getMessageByKeyword("updateFireLab"));

		// The firmware-only radio button starts selected. setSelection does not fire
		// widgetSelected, so CommonUtil's download flag is written only when the user picks a
		// button: 1 for firmware, 2 for firmware plus boot record.
		downloadFwButton = new Button(helpselectDownloadMethodGroup, SWT.RADIO);
		// The label's bottom is bound to the radio button's top. That is why this line comes after
		// the button is constructed.
		fd_updateFireLab.bottom = new FormAttachment(downloadFwButton, 0, SWT.TOP);
		FormData fd_downloadFwButton = new FormData();
		fd_downloadFwButton.right = new FormAttachment(0, 360);
		fd_downloadFwButton.top = new FormAttachment(0, 40);
		fd_downloadFwButton.left = new FormAttachment(updateFireLab, 0, SWT.LEFT);
		downloadFwButton.setLayoutData(fd_downloadFwButton);
		downloadFwButton.setText("Update Device Firmware");
		downloadFwButton.setSelection(true);
		downloadFwButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				CommonUtil.setDownloadFlag(1);
			}
		});

		downloadFBButton = new Button(helpselectDownloadMethodGroup, SWT.RADIO);
		// The first radio button ends 5 px above the second, whose top is at y 79.
		fd_downloadFwButton.bottom = new FormAttachment(downloadFBButton, -5, SWT.TOP);
		FormData fd_downloadFBButton = new FormData();
		fd_downloadFBButton.right = new FormAttachment(0, 445);
		fd_downloadFBButton.top = new FormAttachment(0, 79);
		fd_downloadFBButton.left = new FormAttachment(downloadFwButton, 0, SWT.LEFT);
		downloadFBButton.setLayoutData(fd_downloadFBButton);
		downloadFBButton.setText("Update Device Firmware and Boot Record");
		downloadFBButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				CommonUtil.setDownloadFlag(2);
			}
		});

		downloadsubmit = new Button(helpselectDownloadMethodGroup, SWT.NONE);
		downloadsubmit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
			}
		});
		// The second radio button ends 5 px above the submit button, which occupies x 10 to 120
		// and y 138 to 175.
		fd_downloadFBButton.bottom = new FormAttachment(downloadsubmit, -5, SWT.TOP);
		FormData fd_downloadsubmit = new FormData();
		fd_downloadsubmit.right = new FormAttachment(0, 120);
		fd_downloadsubmit.bottom = new FormAttachment(0, 175);
		fd_downloadsubmit.top = new FormAttachment(0, 138);
		fd_downloadsubmit.left = new FormAttachment(0, 10);
		downloadsubmit.setLayoutData(fd_downloadsubmit);
		downloadsubmit.setText(I18N.getMessageByKeyword("downloadsubmit"));

		// Keyboard order in the download group runs through both radio buttons and then the submit
		// button.
		helpselectDownloadMethodGroup.setTabList(new Control[] {downloadFwButton,downloadFBButton,downloadsubmit});

		Group extractGroup = new Group(composite_download, SWT.NONE);
		FormData fd_extractGroup = new FormData();
		// The extract group starts at y 215, just under the download group (which ends at 204),
		// and ends 37 px above the tab's bottom for the status row. Its sides are aligned with the
		// download group.
		fd_extractGroup.bottom = new FormAttachment(100, -37);
		fd_extractGroup.right = new FormAttachment(helpselectDownloadMethodGroup, 0, SWT.RIGHT);
		fd_extractGroup.top = new FormAttachment(0, 215);
		fd_extractGroup.left = new FormAttachment(helpselectDownloadMethodGroup, 0, SWT.LEFT);
		extractGroup.setLayoutData(fd_extractGroup);
		extractGroup.setLayout(new FormLayout());
		extractGroup.setText(I18N.getMessageByKeyword("extractGroup"));

		// The binary-file option starts selected and sets CommonUtil's upload flag to 2. The XML
		// option below sets it to 3. As with the download radios, nothing is written until a
		// button is clicked.
		button_f = new Button(extractGroup, SWT.RADIO);
		button_f.setSelection(true);
		button_f.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				CommonUtil.setUploadFlag(2);
			}
		});
		// This FormData is attached now but its edges are filled in later, once downloadLab
		// exists.
		FormData fd_button = new FormData();
		button_f.setLayoutData(fd_button);
		button_f.setText("Extract Configuration to Binary File");

		button_x = new Button(extractGroup, SWT.RADIO);
		button_x.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				CommonUtil.setUploadFlag(3);
			}
		});
		FormData fd_button_1 = new FormData();
		fd_button_1.top = new FormAttachment(0, 83);
		fd_button_1.bottom = new FormAttachment(0, 110);
		// The XML option shares button_f's left edge and is 352 px wide (right = button_f's left +
		// 352). It spans y 83 to 110.
		fd_button_1.right = new FormAttachment( button_f , 352, SWT.LEFT);
		fd_button_1.left = new FormAttachment( button_f , 0, SWT.LEFT);
		button_x.setLayoutData(fd_button_1);
		button_x.setText("Extract Configuration to XML File");

		Label pathLab = new Label(extractGroup, SWT.NONE);
		FormData fd_pathLab = new FormData();
		fd_pathLab.top = new FormAttachment(0, 120);
		fd_pathLab.right = new FormAttachment(0, 405);
		fd_pathLab.left = new FormAttachment(button_x, 0, SWT.LEFT);
		pathLab.setLayoutData(fd_pathLab);
		pathLab.setText(I18N.getMessageByKeyword("pathLab"));
		
		// The path field shares pathLab's left edge and spans from there to x 245, starting at y
		// 165. pathLab's bottom is then tied to 5 px above it.
		pathFile = new Text(extractGroup, SWT.BORDER);  
		fd_pathLab.bottom = new FormAttachment(pathFile, -5, SWT.TOP);
		FormData fd_pathFile = new FormData();
		fd_pathFile.right = new FormAttachment(0, 245);
		fd_pathFile.top = new FormAttachment(0, 165);
		fd_pathFile.left = new FormAttachment(pathLab, 0, SWT.LEFT);
		pathFile.setLayoutData(fd_pathFile);

		// The browse button spans x 280 to 390. Its top and bottom follow the path field, so both
		// have the same height.
		selectPathButton = new Button(extractGroup, SWT.NONE);
		FormData fd_selectPathButton = new FormData();
		fd_selectPathButton.right = new FormAttachment(0, 390);
		fd_selectPathButton.top = new FormAttachment(pathFile, 0, SWT.TOP);
		fd_selectPathButton.bottom = new FormAttachment(pathFile, 0, SWT.BOTTOM);
		fd_selectPathButton.left = new FormAttachment(0, 280);
		selectPathButton.setLayoutData(fd_selectPathButton);
		selectPathButton.setText(I18N.getMessageByKeyword("selectPathButton"));

		// The extract button spans x 10 to 120 and y 200 to 235, matching the submit button's
		// width on the download group.
		button_ok = new Button(extractGroup, SWT.NONE);
		button_ok.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
			}
		});
		FormData fd_button_2 = new FormData();
		fd_button_2.right = new FormAttachment(0, 120);
		fd_button_2.bottom = new FormAttachment(0, 235);
		fd_button_2.left = new FormAttachment(0, 10);
		fd_button_2.top = new FormAttachment(0, 200);
		button_ok.setLayoutData(fd_button_2);
		button_ok.setText(I18N.getMessageByKeyword("downloadsubmit"));

		Label downloadLab = new Label(extractGroup, SWT.NONE);
		// button_f is placed relative to the label: top 5 px and bottom 32 px below the label's
		// bottom, so y 45 to 72 when the label ends at 40. Its width is 352 px, like the XML
		// option.
		fd_button.bottom = new FormAttachment(downloadLab, 32, SWT.BOTTOM);
		fd_button.top = new FormAttachment(downloadLab, 5, SWT.BOTTOM);
		fd_button.right = new FormAttachment(downloadLab, 352, SWT.LEFT);
		fd_button.left = new FormAttachment(downloadLab, 0, SWT.LEFT);
		FormData fd_label_1 = new FormData();
		fd_label_1.right = new FormAttachment(0, 425);
		fd_label_1.bottom = new FormAttachment(0, 40);
		fd_label_1.top = new FormAttachment(0, 5);
		fd_label_1.left = new FormAttachment( button_f , 0, SWT.LEFT);
		downloadLab.setLayoutData(fd_label_1);
		downloadLab.setText(I18N.getMessageByKeyword("downloadLab"));

		// Maintenance status row: the same pattern as the device tab, with text to x 175, a
		// progress bar to 100% − 186, and a second text out to the extract group's right edge.
		updownStatus = new Text(composite_download, SWT.READ_ONLY| SWT.BORDER);
		FormData fd_updownStatus = new FormData();
		fd_updownStatus.bottom = new FormAttachment(100, -5);
		fd_updownStatus.right = new FormAttachment(0, 175);
		fd_updownStatus.left = new FormAttachment(extractGroup, 0, SWT.LEFT);
		updownStatus.setLayoutData(fd_updownStatus);

		// The progress bar is a local variable, so after createContents returns it can be reached
		// only through the widget tree.
		ProgressBar updownProgressBar = new ProgressBar(composite_download, SWT.NONE);
		updownProgressBar.setBackground(SWTResourceManager.getColor(255, 255, 255));
		FormData fd_updownProgressBar = new FormData();
		fd_updownProgressBar.right = new FormAttachment(100,-186);
		fd_updownProgressBar.top = new FormAttachment(updownStatus, 0, SWT.TOP);
		fd_updownProgressBar.bottom =  new FormAttachment(updownStatus, 0, SWT.BOTTOM);
		fd_updownProgressBar.left = new FormAttachment(updownStatus, 0, SWT.RIGHT);
		updownProgressBar.setLayoutData(fd_updownProgressBar);

		updownText = new Text(composite_download, SWT.READ_ONLY| SWT.BORDER);
		FormData fd_updownText = new FormData();
		fd_updownText.bottom = new FormAttachment(100, -5);
		fd_updownText.left = new FormAttachment(updownProgressBar, 0, SWT.RIGHT);
		fd_updownText.right = new FormAttachment(extractGroup, 0, SWT.RIGHT);
		fd_updownText.top = new FormAttachment(updownProgressBar, 0, SWT.TOP);
		updownText.setLayoutData(fd_updownText);
		extractGroup.setTabList(new Control[] {button_f,button_x,pathFile,selectPathButton,button_ok});

		// Clock synchronization tab: one group holds three mutually exclusive time sources, each
		// with its input fields, and a status row sits below it.
		TabItem clickSychTabItem = new TabItem(tabFolder, SWT.NONE);
		clickSychTabItem.setText(I18N.getMessageByKeyword("clickSychronizationMenuItem"));

		Composite composite_Click = new Composite(tabFolder, SWT.NONE);
		composite_Click.setLayout(new FormLayout());
		clickSychTabItem.setControl(composite_Click);

		clickTypeGroup = new Group(composite_Click, SWT.NONE);
		FormData fd_clickTypeGroup = new FormData();
		fd_clickTypeGroup.bottom = new FormAttachment(0, 440);
		fd_clickTypeGroup.right = new FormAttachment(100, -5);
		fd_clickTypeGroup.top = new FormAttachment(0, 5);
		fd_clickTypeGroup.left = new FormAttachment(0, 5);
		clickTypeGroup.setLayoutData(fd_clickTypeGroup);
		clickTypeGroup.setText(I18N.getMessageByKeyword("clickSychType"));
		clickTypeGroup.setLayout(new FormLayout());

		// The NTP radio starts selected. The three handlers set the field states and CommonUtil's
		// sync type: NTP (1) enables only the IP field, manual (2) enables only the date and
		// time-zone fields, and local (3) disables all three. They use fields assigned later in
		// this method, which is fine because handlers run only after createContents returns.
		ntpServerButton = new Button(clickTypeGroup, SWT.RADIO);
		ntpServerButton.setSelection(true);
		ntpServerButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				ipText.setEnabled(true);
				dateInput.setEnabled(false);
				combo_timeZone.setEnabled(false);
				CommonUtil.setSynTimeType(1);
			}
		});
		FormData fd_ntpServerButton = new FormData();
		fd_ntpServerButton.bottom = new FormAttachment(0, 70);
		fd_ntpServerButton.top = new FormAttachment(0, 30);
		ntpServerButton.setLayoutData(fd_ntpServerButton);
		ntpServerButton.setText(I18N.getMessageByKeyword("labelNTP"));
		
		clickOkButton = new Button(clickTypeGroup, SWT.NONE);
		clickOkButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
			}
		});
		// The NTP radio's right edge can only be tied to the OK button once that button exists: it
		// ends 5 px to the button's left.
		fd_ntpServerButton.right = new FormAttachment(clickOkButton, -5, SWT.LEFT);
		FormData fd_clickOkButton = new FormData();
		fd_clickOkButton.right = new FormAttachment(0, 485);
		fd_clickOkButton.left = new FormAttachment(0, 375);
		// The OK button spans x 375 to 485. Its vertical extent is set below from localTimeButton.
		clickOkButton.setLayoutData(fd_clickOkButton);
		clickOkButton.setText(I18N.getMessageByKeyword("okButton"));

		autoSetTimeButton = new Button(clickTypeGroup, SWT.RADIO);
		autoSetTimeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				ipText.setEnabled(false);
				dateInput.setEnabled(true);
				combo_timeZone.setEnabled(true);
				CommonUtil.setSynTimeType(2);
			}
		});
		FormData fd_autoSetTimeButton = new FormData();
		fd_autoSetTimeButton.right = new FormAttachment(ntpServerButton, 0, SWT.RIGHT);
		fd_autoSetTimeButton.left = new FormAttachment(0, 7);
		fd_autoSetTimeButton.top = new FormAttachment(0, 165);
		fd_autoSetTimeButton.bottom = new FormAttachment(0, 203);
		autoSetTimeButton.setLayoutData(fd_autoSetTimeButton);
		autoSetTimeButton.setText(I18N.getMessageByKeyword("button_set"));

		localTimeButton = new Button(clickTypeGroup, SWT.RADIO);	
		// The OK button's bottom matches the local-time radio's bottom and its top sits 31 px
		// higher, so it is 31 px tall on the last row. The NTP radio also takes its left edge from
		// this radio.
		fd_clickOkButton.top = new FormAttachment(localTimeButton, -31, SWT.BOTTOM);
		fd_clickOkButton.bottom = new FormAttachment(localTimeButton, 0,SWT.BOTTOM);
		fd_ntpServerButton.left = new FormAttachment(localTimeButton, 0, SWT.LEFT);
		localTimeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				ipText.setEnabled(false);
				dateInput.setEnabled(false);
				combo_timeZone.setEnabled(false);
				CommonUtil.setSynTimeType(3);
			}
		});
		FormData fd_localTimeButton = new FormData();
		// The local-time radio spans y 354 to 380 from x 5, ending 5 px before the OK button.
		fd_localTimeButton.right = new FormAttachment(clickOkButton, -5, SWT.LEFT);
		fd_localTimeButton.top = new FormAttachment(0, 354);
		fd_localTimeButton.bottom = new FormAttachment(0, 380);
		fd_localTimeButton.left = new FormAttachment(0, 5);
		localTimeButton.setLayoutData(fd_localTimeButton);
		localTimeButton.setText(I18N.getMessageByKeyword("button_Antolocal"));

		// The IP field takes its top and bottom from the label beside it, and its left and right
		// from combo_timeZone (assigned a few lines below). This keeps the IP field, the combo and
		// the date field in one column.
		ipText =  new Text(clickTypeGroup, SWT.BORDER);
	    FormData fd_ipText = new FormData();
		ipText.setLayoutData(fd_ipText);	
		Label ipAdressLabel = new Label(clickTypeGroup, SWT.NONE);
		fd_ipText.bottom = new FormAttachment(ipAdressLabel, 0, SWT.BOTTOM);
		fd_ipText.top = new FormAttachment(ipAdressLabel, 0, SWT.TOP);
		FormData fd_ipAdressLabel = new FormData();
		fd_ipAdressLabel.top = new FormAttachment(0, 105);
		fd_ipAdressLabel.right = new FormAttachment(ipText, 0, SWT.LEFT);
		fd_ipAdressLabel.bottom = new FormAttachment(0, 135);
		// The IP label spans y 105 to 135 from x 20 up to the IP field's left edge.
		fd_ipAdressLabel.left = new FormAttachment(0, 20);
		ipAdressLabel.setLayoutData(fd_ipAdressLabel);
		ipAdressLabel.setText("weweew");

		Label timeZone = new Label(clickTypeGroup, SWT.NONE);
		FormData fd_label = new FormData();
		// The time-zone label shares the IP label's left edge. Its right and vertical edges are
		// attached to the combo once the combo exists.
		fd_label.left = new FormAttachment(ipAdressLabel, 0, SWT.LEFT);
		timeZone.setLayoutData(fd_label);
		timeZone.setText("asdfs");
		
		combo_timeZone = new Combo(clickTypeGroup, SWT.READ_ONLY);
		fd_label.right = new FormAttachment(combo_timeZone, -5, SWT.LEFT);
		fd_ipText.left = new FormAttachment(combo_timeZone, 0, SWT.LEFT);
		// The label's top matches the combo's top, and its bottom is 35 px lower.
		fd_label.bottom = new FormAttachment(combo_timeZone, 35, SWT.TOP);
		fd_label.top = new FormAttachment(combo_timeZone, 0, SWT.TOP);
		fd_ipText.right = new FormAttachment(combo_timeZone, 0, SWT.RIGHT);
		// The read-only combo shows up to 20 entries in its drop-down and starts disabled,
		// matching the NTP default.
		combo_timeZone.setVisibleItemCount(20);
		combo_timeZone.setTextLimit(60000);
		combo_timeZone.setEnabled(false);
		// The combo spans y 242 to 275. Its horizontal edges come from selectDateButton at
		// 822–823.
		FormData fd_text_6 = new FormData();
		fd_text_6.top = new FormAttachment(0, 242);
		fd_text_6.bottom = new FormAttachment(0, 275);
		combo_timeZone.setLayoutData(fd_text_6);
		

		// The date field starts at x 128 and runs up to selectDateButton's left edge. Its top is
		// aligned with dateTimeLabel's top.
		dateInput = new Text(clickTypeGroup, SWT.BORDER);
		dateInput.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent arg0) {
			}
		});
		FormData fd_dateInput = new FormData();
		fd_dateInput.left = new FormAttachment(0, 128);
	    dateInput.setLayoutData(fd_dateInput);
	    
	    
		Label dateTimeLabel = new Label(clickTypeGroup, SWT.NONE);
	    fd_dateInput.top = new FormAttachment(dateTimeLabel, 0, SWT.TOP);

		FormData fd_dateTimeLabel = new FormData();
		fd_dateTimeLabel.right = new FormAttachment(dateInput, -5, SWT.LEFT);
		// The date label spans y 293 to 325, sharing the time-zone label's left edge and ending 5
		// px before the date field.
		fd_dateTimeLabel.top = new FormAttachment(0, 293);
		fd_dateTimeLabel.bottom = new FormAttachment(0, 325);
		fd_dateTimeLabel.left = new FormAttachment(timeZone, 0, SWT.LEFT);
		dateTimeLabel.setLayoutData(fd_dateTimeLabel);
		dateTimeLabel.setText("fsadfsa");
        
		selectDateButton = new Button(clickTypeGroup, SWT.BORDER);
		// The combo ends at the date button's right edge and is 158 px wide. With that right edge
		// at x 285, the combo covers x 127 to 285.
		fd_text_6.left = new FormAttachment(selectDateButton, -158, SWT.RIGHT);
		fd_text_6.right = new FormAttachment(selectDateButton, 0, SWT.RIGHT);
		fd_dateInput.right = new FormAttachment(selectDateButton, 0, SWT.LEFT);
		// SWTResourceManager loads the icon from the classpath relative to this class, and the
		// button has no text, only the image and a tooltip.
		selectDateButton.setImage(SWTResourceManager.getImage(test.class, "/icons/select_Date.GIF"));
		selectDateButton.setToolTipText("Select Date");
		FormData fd_selectDateButton = new FormData();
		fd_selectDateButton.bottom = new FormAttachment(dateInput, 0, SWT.BOTTOM);
		// The date button ends at x 285 and takes its top and bottom from the date field, so both
		// have the same height.
		fd_selectDateButton.right = new FormAttachment(0, 285);
		fd_selectDateButton.top = new FormAttachment(dateInput, 0, SWT.TOP);
		selectDateButton.setLayoutData(fd_selectDateButton);
		

		// Clock-tab status row: text from x 5 to 180, a progress bar to 100% − 186, and a second
		// text out to the group's right edge, all bottom-aligned 5 px above the tab's bottom.
		clickStatus = new Text(composite_Click, SWT.READ_ONLY| SWT.BORDER);
		FormData fd_clickStatus = new FormData();
		fd_clickStatus.left = new FormAttachment(0, 5);
		fd_clickStatus.bottom = new FormAttachment(100,-5);		
		fd_clickStatus.right = new FormAttachment(0,180);
		clickStatus.setLayoutData(fd_clickStatus);

		clickProgressBar = new ProgressBar(composite_Click, SWT.NONE);
		clickProgressBar.setBackground(SWTResourceManager.getColor(255, 255, 255));
		FormData fd_clickProgressBar = new FormData();
	    fd_clickProgressBar.bottom = new FormAttachment(clickStatus, 0, SWT.BOTTOM);
	    fd_clickProgressBar.top = new FormAttachment(clickStatus, 0, SWT.TOP);
		fd_clickProgressBar.right = new FormAttachment(100, -186);
		fd_clickProgressBar.left = new FormAttachment(clickStatus, 0, SWT.RIGHT);

		clickProgressBar.setLayoutData(fd_clickProgressBar);

		clickText = new Text(composite_Click, SWT.READ_ONLY| SWT.BORDER);
		FormData fd_clickText = new FormData();
		fd_clickText.bottom = new FormAttachment(100,-5);		
		fd_clickText.right = new FormAttachment(clickTypeGroup, 0, SWT.RIGHT);
		fd_clickText.left = new FormAttachment(clickProgressBar, 0, SWT.RIGHT);
		clickText.setLayoutData(fd_clickText);

		composite_Click.setTabList(new Control[] {clickTypeGroup,clickStatus,clickProgressBar,clickText});
		// Keyboard order inside the clock group follows each radio button with its own inputs,
		// then the OK button.
		clickTypeGroup.setTabList(new Control[] {ntpServerButton, ipText, autoSetTimeButton, combo_timeZone, dateInput, selectDateButton, localTimeButton,clickOkButton});

		// Script editor tab: a vertical SashForm whose upper pane splits horizontally into the
		// editor and a help column. The lower pane holds results, status and control buttons.
		TabItem editerScripteTabItem = new TabItem(tabFolder, SWT.NONE);
		editerScripteTabItem.setText(I18N.getMessageByKeyword("scripteEditorMenuItem"));

		SashForm sashForm = new SashForm(tabFolder, SWT.VERTICAL);

		SashForm sashForm_Edit = new SashForm(sashForm, SWT.NONE);
		// The source viewer must be created here, before the help composite, so it is
		// sashForm_Edit's first child and the left pane. The end of createContents also relies on
		// sourceViewer already existing.
		createSourceViewer(sashForm_Edit,shell);

		Composite composite=  new Composite(sashForm_Edit, SWT.NONE);
		composite.setLayout( new FormLayout());

		SashForm sashForm_help = new SashForm(composite, SWT.NONE);

		FormData fd_sashForm_help = new FormData();
		fd_sashForm_help.right = new FormAttachment(100, 0);
		fd_sashForm_help.bottom = new FormAttachment(100,0);
		// A 35 px left inset on the help sash leaves room for copyTempButton, which spans x 5 to
		// 30 beside the help tabs.
		fd_sashForm_help.left = new FormAttachment(0, 35);
		fd_sashForm_help.top = new FormAttachment(0, 0);

		sashForm_help.setLayoutData(fd_sashForm_help);

		help_tabFodler = new TabFolder(sashForm_help, SWT.NONE);

		helpTabItem = new TabItem(help_tabFodler, SWT.NONE);
		helpTabItem.setText(I18N.getMessageByKeyword("helpTabItem"));

		helpShowText = new Text(help_tabFodler, SWT.BORDER | SWT.V_SCROLL |SWT.WRAP|SWT.READ_ONLY);
		helpShowText.setBackground(SWTResourceManager.getColor(255, 255, 255));
		helpShowText.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
		helpTabItem.setControl(helpShowText);

		Button copyTempButton = new Button(composite, SWT.NONE);
		// The icon comes from the classpath through SWTResourceManager. The button spans y 88 to
		// 110 and ends 5 px left of the help sash.
		copyTempButton.setImage(SWTResourceManager.getImage(test.class, "/icons/Back.gif"));
		FormData fd_copyTempButton = new FormData();
		fd_copyTempButton.right = new FormAttachment(sashForm_help, -5, SWT.LEFT);
		fd_copyTempButton.top = new FormAttachment(0, 88);
		fd_copyTempButton.bottom = new FormAttachment(0, 110);
		fd_copyTempButton.left = new FormAttachment(0, 5);
		copyTempButton.setLayoutData(fd_copyTempButton);


		// Weights split the width 538 : 237 between the editor and the help column, so the editor
		// gets about 69% (538 / 775).
		sashForm_Edit.setWeights(new int[] {538, 237});
		// The help sash has a single child, so one weight gives it the whole area.
		sashForm_help.setWeights(new int[] {1});

		Composite composite_result = new Composite(sashForm, SWT.NONE);
		composite_result.setLayout( new FormLayout());

		resultTab = new TabFolder(composite_result, SWT.NONE);
		FormData fd_tabFolder_1 = new FormData();
		// The result folder leaves 136 px on the right for the button column and 25 px at the
		// bottom for the status row.
		fd_tabFolder_1.right = new FormAttachment(100, -136);
		fd_tabFolder_1.bottom = new FormAttachment(100, -25);
		fd_tabFolder_1.top = new FormAttachment( 0, 3);
		fd_tabFolder_1.left = new FormAttachment( 0,3);
		resultTab.setLayoutData(fd_tabFolder_1);

		TabItem displayResultTabItem = new TabItem(resultTab, SWT.NONE);
		displayResultTabItem.setText(I18N.getMessageByKeyword("displayResultTabItem"));

		// Results go into a wrapping, scrollable StyledText that users cannot edit.
		StyledText resultText =  new StyledText(resultTab, SWT.WRAP | SWT.V_SCROLL|SWT.MULTI|SWT.BORDER );
		displayResultTabItem.setControl(resultText);
		resultText.setEditable(false);

		// Stop, detail, close-detail and save all start disabled. They stack at y 30, 80, 130 and
		// 185, with left edges 10 px right of the result folder through the SWT.DEFAULT
		// adjacent-side rule.
		stopButton = new Button(composite_result, SWT.NONE);
		stopButton.setEnabled(false);
		FormData fd_stopButton = new FormData();
		fd_stopButton.left = new FormAttachment(resultTab, 10, SWT.DEFAULT);
		fd_stopButton.bottom = new FormAttachment(0, 65);
		fd_stopButton.right = new FormAttachment(100, -12);
		fd_stopButton.top = new FormAttachment( 0, 30);
		stopButton.setLayoutData(fd_stopButton);
		stopButton.setText(I18N.getMessageByKeyword("stopMenuItem"));

		statusText = new Text(composite_result, SWT.READ_ONLY| SWT.BORDER);
		FormData fd_text_3 = new FormData();
		fd_text_3.right = new FormAttachment(0, 175);
		fd_text_3.top = new FormAttachment(resultTab, 5,  SWT.BOTTOM);
		fd_text_3.left =  new FormAttachment(resultTab, 0, SWT.LEFT);
		statusText.setLayoutData(fd_text_3);

		// Progress is expressed on a fixed 0–100 scale, so callers pass a percentage.
		progressBar = new ProgressBar(composite_result, SWT.NONE);
		progressBar.setBackground(SWTResourceManager.getColor(255, 255, 255));
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		FormData fd_text_4_1 = new FormData();
		fd_text_4_1.right = new FormAttachment(100, -186);
		fd_text_4_1.top = new FormAttachment(statusText, 0, SWT.TOP);
		fd_text_4_1.bottom = new FormAttachment(statusText, 0, SWT.BOTTOM);
		fd_text_4_1.left = new FormAttachment(statusText, 0, SWT.RIGHT);
		progressBar.setLayoutData(fd_text_4_1);

		// The second status text runs from the progress bar's right edge to 5 px from the
		// composite's right.
		statusText2 = new Text(composite_result,SWT.READ_ONLY| SWT.BORDER);
		FormData fd_text_5 = new FormData();
		fd_text_5.left = new FormAttachment(progressBar, 0, SWT.RIGHT);
		fd_text_5.right = new FormAttachment(100, -5);
		fd_text_5.top = new FormAttachment(progressBar, 0, SWT.TOP);
		statusText2.setLayoutData(fd_text_5);

		detailButton = new Button(composite_result, SWT.NONE);
		detailButton.setEnabled(false);
		FormData fd_button_3 = new FormData();
		fd_button_3.left = new FormAttachment(resultTab, 10, SWT.DEFAULT);
		fd_button_3.bottom = new FormAttachment(0, 115);
		fd_button_3.right = new FormAttachment( stopButton, 0, SWT.RIGHT);
		fd_button_3.top = new FormAttachment(0, 80);
		detailButton.setLayoutData(fd_button_3);
		detailButton.setText(I18N.getMessageByKeyword("detailButton"));

		closedetailButton = new Button(composite_result, SWT.NONE);
		closedetailButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
			}
		});
		closedetailButton.setEnabled(false);
		FormData fd_button_4 = new FormData();
		fd_button_4.left = new FormAttachment(resultTab, 10, SWT.DEFAULT);
		fd_button_4.right = new FormAttachment( detailButton, 0, SWT.RIGHT);
		fd_button_4.top = new FormAttachment(0, 130);
		closedetailButton.setLayoutData(fd_button_4);
		closedetailButton.setText(I18N.getMessageByKeyword("closedetailButton"));

		saveButton = new Button(composite_result, SWT.NONE);
		saveButton.setEnabled(false);
		FormData fd_button_1_1 = new FormData();
		fd_button_1_1.left = new FormAttachment(resultTab, 10, SWT.DEFAULT);
		fd_button_1_1.right = new FormAttachment( closedetailButton, 0, SWT.RIGHT);
		fd_button_1_1.top = new FormAttachment(0, 185);
		saveButton.setLayoutData(fd_button_1_1);
		saveButton.setText(I18N.getMessageByKeyword("savesMenuItem"));

		// The whole vertical sash becomes the control of the script editor tab.
		editerScripteTabItem.setControl(sashForm);

		// Toolbar across the top of composite_1. Its top is at y 5, and its bottom attaches
		// through SWT.DEFAULT to the folder's top edge − 1, so it spans y 5 to 29 above the tab
		// folder at y 30. Its sides follow the folder.
		toolBar_1 = new ToolBar(composite_1, SWT.SHADOW_OUT);

		FormData fd_toolBar_1 = new FormData();
		fd_toolBar_1.bottom = new FormAttachment(tabFolder, -1, SWT.DEFAULT);
		fd_toolBar_1.right = new FormAttachment(tabFolder, 0, SWT.RIGHT);
		fd_toolBar_1.top = new FormAttachment(0, 5);
		fd_toolBar_1.left = new FormAttachment(tabFolder, 0, SWT.LEFT);
		toolBar_1.setLayoutData(fd_toolBar_1);
		// Tab traversal visits the toolbar before the tab folder.
		composite_1.setTabList(new Control[] {toolBar_1, tabFolder});

		// This block depends on createSourceViewer having run. It fetches the viewer's text
		// widget, focuses it, sets a 12 pt Arial font, and replaces the empty document installed
		// in createSourceViewer with a new one.
		inputText = sourceViewer.getTextWidget();
        inputText.setFocus();
        inputText.setKeyBinding(SWT.CTRL | 'A', SWT.CTRL | 'A');
        inputText.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
        Document doc = new Document();
        sourceViewer.setDocument(doc);
        // The order matters here: the document is set first, then the undo manager is registered
        // on the viewer and connected to it. The history keeps at most 10 undoable changes.
        undoManager = new DefaultUndoManager(10);
        sourceViewer.setUndoManager(undoManager);
        undoManager.connect(sourceViewer);
        // Before each edit is applied, any open compound change is closed, so a new edit is not
        // merged into a compound group that was started earlier.
        sourceViewer.getTextWidget().addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e) {
                undoManager.endCompoundChange();
            }
        });
        // Both actions are created only after the undo manager is connected, so they work on the
        // live history of the editor.
        undoAction = new UndoAction(undoManager);
        redoAction = new RedoAction(undoManager);
        // A second menu bar is built and set, replacing the one installed at the start of
        // createContents.
        shell.setMenuBar(createMenu(shell));
        createTools(shell);
        // The shell's traversal goes straight into composite_1.
        shell.setTabList(new Control[] {composite_1});
	}

	private void createTools(Shell shell) {
		
	}

	/**
	 * Returns a new empty menu bar owned by the given shell. Callers install it with setMenuBar.
	 */
	public Menu createMenu(Shell shell) throws DocumentException{
		Menu menu = new Menu(shell, SWT.BAR | SWT.BORDER);
		return menu;
	}

	// Builds the script editor's source viewer with an annotation ruler and a line number ruler
	public void createSourceViewer(SashForm sashForm_Edit , Composite shell) {
		// The annotation column, 12 px wide, is stored in a static CommonUtil field so other code
		// can reach it. The images at the end of this method also use its control's display.
		ruler = new CompositeRuler();
		CommonUtil.annotationRulerColumn = new  AnnotationRulerColumn(12);
		ruler.addDecorator(0, CommonUtil.annotationRulerColumn);
		ruler.addDecorator(1,new LineNumberRulerColumn());
	    // The viewer is built in the editor sash with the composite ruler, a border and both
	    // scrollbars. Its text widget is then fetched so key handling can be attached.
	    sourceViewer = new SourceViewer(sashForm_Edit, ruler, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		inputText = sourceViewer.getTextWidget();
	    inputTextListener.setInputTextAction(new InputTextAction());
	    // The listener gets its action first and is then registered on the viewer. The shell
	    // argument here is the Composite parameter, not the static shell field.
	    inputTextListener.addKeyPressListener(sourceViewer, shell);
		inputText.setLayout(new FillLayout());
		((ISourceViewer) sourceViewer).configure(new SourceViewerConfiguration() {

			// The viewer calls this while it is being configured. A single ContentAssistProcessor
			// serves the default content type. Proposals overlay the text, context information
			// appears below it, and auto activation lets proposals open as the user types.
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
		// An initial empty, editable document is installed here. createContents later replaces it
		// before connecting the undo manager.
		sourceViewer.setDocument(new Document(""));
		sourceViewer.setEditable(true);

		// Unlike the icons loaded through SWTResourceManager, these images are read from file
		// paths relative to the process's working directory. This runs after the SourceViewer is
		// built, so the annotation column's control already exists.
		CommonUtil.image =  new Image(CommonUtil.annotationRulerColumn.getControl().getDisplay(), "icons/breakpoint.gif");
		CommonUtil.image1 = new Image(CommonUtil.annotationRulerColumn.getControl().getDisplay(), "icons/annotationRuler.gif");
	}
}
