/*
 * Holds the application's shared static state: run and debug flags, text buffers, result and
 * line-number maps, device selections and the debug command list. Many UI and execution classes
 * read and write this state directly. It loads language strings from classpath properties files. A
 * string missing from the chosen language falls back to English and then to the key itself.
 * Settings are read from or written to config.properties in the working directory on every call.
 * Menu items, tool items and buttons are enabled or disabled from the selected tab (index 3 is the
 * editor) and the run flags. The help map is built only after initOptions has set the command
 * list. The editor tab's item states must be saved with getCurrentMenuToolsEnabledStatus before
 * changeMenuAndToolEnabled can restore them.
 */
package com.quadefen.configcenter.util;

import com.quadefen.configcenter.controler.resultbuffer.BlockResult;
import com.quadefen.configcenter.informationData.script.TextCommand;
import com.quadefen.configcenter.raidConnecter.agentmanager.sender.CLICommandSender;
import com.quadefen.configcenter.ui.CreateContents;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.ToolItem;

/**
 * 公共的静态状态、系统设置和语言字符串
 */
public class CommonUtil {

	/** 系统设置文件(工作目录下) */
	static String configFile = "config.properties";

	// 运行状态
	public static String cliType = "es";
	public static String mode = "parallel";
	// 结果区开始时是调试用的文本框(同调试之后)，第一次运行才挂上结果表按钮的监听
	public static String forwardstate = "debug";
	public static String tempStr = "";
	public static String oldinput = "";
	public static String initInputStr = "";
	public static String shelltext = "";
	public static String firmwarepath;
	public static String connectFailTempBuffer = "";
	public static String failTempBuffer = "";
	public static String overtimeFailTempBuffer = "";
	public static String successTempBuffer = "";

	public static boolean isExecuting = false;
	public static boolean isRunEditorScript = false;
	public static boolean hasStop = false;
	public static boolean pause = false;
	public static boolean debugsendcomplete = false;
	public static boolean isdebugshow = false;
	public static boolean isdocess = false;
	public static boolean isfirewareupdateend = false;
	public static boolean issuccessful = true;
	public static boolean iseditor = false;
	public static boolean islisten = false;
	public static boolean isclosethread = false;
	public static boolean isCopyButton = false;
	public static boolean openHelp = false;

	public static int runsum = 0;

	/** 脚本行可用的命令 */
	public static String[] options;
	/** 编辑区着色的关键字 */
	public static String[] keyWords;
	/** 控制面板中各设备是否选中("true"/"false") */
	public static String[] isSelectDevice;

	public static List<Map<String, String>> controllerInfo = new ArrayList<Map<String, String>>();
	public static List<String[]> listarray = new Vector<String[]>();
	public static List<String> diskarray = new Vector<String>();
	public static List<String> listpwdip = new Vector<String>();
	public static List<String> sendRecord = new Vector<String>();

	/**
	 * These four are Hashtables, so each call is synchronized, and putting a null key or value
	 * throws NullPointerException.
	 */
	public static Map<String, List<Integer>> map = new Hashtable<String, List<Integer>>();
	public static Map<String, BlockResult> temp = new Hashtable<String, BlockResult>();
	public static Map<String, Long> times = new Hashtable<String, Long>();
	public static Map<String, Integer> stopblock = new Hashtable<String, Integer>();
	/**
	 * These three are plain HashMaps, with no synchronization of their own.
	 */
	public static Map<Integer, String> validateDataMap = new HashMap<Integer, String>();
	public static Map<String, String> helpMap = new HashMap<String, String>();
	public static Map<Integer, Integer> lineImage = new HashMap<Integer, Integer>();

	/**
	 * Passing true makes the timer thread a daemon, so pending tasks do not keep the JVM alive at
	 * exit.
	 */
	public static Timer timer = new Timer(true);
	public static AnnotationRulerColumn annotationRulerColumn;
	public static Image image;
	public static Image image1;

	/**
	 * When this is empty, initLanguageMap loads only English.
	 */
	private static String language = "";
	/**
	 * getClickTime increments this and setCount resets it.
	 */
	private static int count = 0;
	/**
	 * Matched index by index with isSelectDevice; both are set together by setIpStr.
	 */
	private static String[] ipStr;
	private static String[] filterArray;
	private static Document templateDocument;
	/**
	 * Caches Properties by language code. A missing resource is cached as an empty Properties and
	 * is not retried until initLanguageMap clears the cache.
	 */
	private static Map<String, Properties> languageMap = new HashMap<String, Properties>();
	private static String currentFouceControl = "inputBox";
	private static boolean agentFlag = false;
	private static boolean close = false;
	private static boolean sysconfigChange = false;
	private static String tempCommandBuffer = "";
	private static boolean getDebugResultStatus = false;
	private static String lastdebugCommand;
	private static List<TextCommand> debugList = new Vector<TextCommand>();
	private static CLICommandSender commandSender;
	private static int debugCount = 0;
	private static int selectLine = 0;
	private static int runCount = 0;
	/**
	 * By the getter docs below, these defaults mean firmware update, binary export (-f) and NTP
	 * sync.
	 */
	private static int downloadFlag = 1;
	private static int uploadFlag = 2;
	private static int synTimeType = 1;
	/** 编辑页菜单/工具项最近一次的可用状态 */
	private static boolean[] editStatus;

	// ---------- 初始化 ----------

	public static void setCount(int c) {
		// Sets the base for getClickTime; after setCount(0), the next getClickTime returns 1.
		count = c;
	}

	/** 选项卡点击次数(每调用一次加一) */
	public static int getClickTime() {
		// Pre-increment, so the caller gets the new value. The method is not synchronized, so
		// concurrent callers can collide.
		return ++count;
	}

	public static void setLanguage(String lang) {
		language = lang;
	}

	public static String getLanguage() {
		return language;
	}

	/** (重新)加载语言字符串 */
	public static synchronized void initLanguageMap() {
		// Clearing the cache forces every language file to be read again, so a change from
		// setLanguage takes effect.
		languageMap.clear();
		// English is always loaded first, because getIniProperty falls back to it.
		getLanguageProperties("en");
		if (language != null && !language.equals("")) {
			getLanguageProperties(language);
		}
		// Rebuilds the F1 texts from the new strings. This does nothing until initOptions has
		// filled options.
		initHelpMap();
	}

	/** 一种语言的全部字符串 */
	public static synchronized Properties getLanguageProperties(String lang) {
		// Synchronized with initLanguageMap, so a lookup never sees the cache half-cleared.
		Properties p = languageMap.get(lang);
		if (p == null) {
			p = new Properties();
			// An absolute classpath path; for example, lang "de" reads
			// /resource/language_de.properties.
			InputStream in = CommonUtil.class.getResourceAsStream("/resource/language_" + lang + ".properties");
			if (in != null) {
				try {
					// Reads through a UTF-8 reader, because Properties.load(InputStream) would
					// decode the file as ISO-8859-1.
					p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The result is cached even when empty, so a language with no file costs one resource
			// lookup only.
			languageMap.put(lang, p);
		}
		return p;
	}

	/** 取得语言字符串，没有该语言时用英文，都没有时返回关键字本身 */
	public static String getIniProperty(String key, String lang) {
		// Lookup order: first the given language, then "en", then the key itself. A missing lang
		// file therefore shows English, and a key missing everywhere shows as its raw text. lang
		// must be non-null whenever the key is missing.
		String value = getLanguageProperties(lang).getProperty(key);
		if (value == null && !lang.equals("en")) {
			value = getLanguageProperties("en").getProperty(key);
		}
		return value == null ? key : value;
	}

	/** 加载模板文件 resource/templateMenu.xml */
	public static void initTemplateDocement() {
		// On a parse failure, only the message is printed and templateDocument keeps its previous
		// value, which may be null.
		try {
			templateDocument = LoadXMLUtil.getTemplateXml();
		} catch (DocumentException e) {
			System.out.println(e.getMessage());
		}
	}

	/** 脚本行可以使用的命令(RAIDCmd 命令) */
	public static void initOptions() {
		options = new String[] { "connect", "disconnect", "select", "show controller", "show disk",
				"show enclosure", "show event", "show host", "show ld", "show lv", "show partition",
				"show channel", "show schedule", "show config", "show clock", "set controller date",
				"set disk", "set ld", "create ld", "delete ld", "create lv", "delete lv",
				"create partition", "delete partition", "map", "unmap", "update fw", "update fwbr",
				"import config", "export config", "passthrough", "reset controller",
				"shutdown controller", "help" };
		// Arrays.copyOf adds two null slots that the next two lines fill; the 34 commands give 36
		// keywords, with the directives at indices 34 and 35.
		keyWords = Arrays.copyOf(options, options.length + 2);
		keyWords[options.length] = "#device";
		keyWords[options.length + 1] = "#end";
		// The help map is keyed by options, so it is rebuilt whenever options is set.
		initHelpMap();
	}

	/** 命令 -> F1 帮助信息 */
	private static void initHelpMap() {
		// Without the command list there are no keys to build, so the existing map is left as it
		// is.
		if (options == null) {
			return;
		}
		// Clearing first drops texts for commands that are no longer in options.
		helpMap.clear();
		for (int i = 0; i < options.length; i++) {
			// Spaces become dots in the key; for example, "show controller" looks up
			// "help.show.controller".
			helpMap.put(options[i], I18N.getMessageByKeyword("help." + options[i].replace(' ', '.')));
		}
		// The two directives are keywords but not commands, so they are added here separately.
		helpMap.put("#device", I18N.getMessageByKeyword("help.#device"));
		helpMap.put("#end", I18N.getMessageByKeyword("help.#end"));
	}

	/** 命令行参数中的设备(ip 或 ip/password) */
	public static void setIpStr(String[] ips) {
		// ips must not be null. Replacing the arrays discards any earlier selections, and every
		// device starts unselected.
		ipStr = ips;
		isSelectDevice = new String[ips.length];
		Arrays.fill(isSelectDevice, "false");
	}

	/** 选中的设备，形如 "ip" 或 "ip -p password"；没有选中时返回 null */
	public static String[] getRunDevice() {
		// Returns null before setIpStr has run.
		if (ipStr == null || isSelectDevice == null) {
			return null;
		}
		List<String> run = new ArrayList<String>();
		// Stops at the shorter array in case isSelectDevice was replaced with one of another
		// length.
		for (int i = 0; i < ipStr.length && i < isSelectDevice.length; i++) {
			if ("true".equals(isSelectDevice[i])) {
				run.add(ipStr[i].replace("/", " -p "));
			}
		}
		// Callers get null, not an empty array, when nothing is selected.
		return run.isEmpty() ? null : run.toArray(new String[run.size()]);
	}

	public static void setFilterArray(String[] array) {
		filterArray = array;
	}

	public static String[] getFilterArray() {
		return filterArray;
	}

	// ---------- 系统设置 ----------

	private static Properties loadConfig() {
		// Reads the file again on every call. If the file is missing, the result is empty. An
		// IOException is printed, and whatever was loaded up to that point is returned.
		// Properties.load(InputStream) decodes the file as ISO-8859-1.
		Properties p = new Properties();
		File f = new File(configFile);
		if (f.exists()) {
			try {
				InputStream in = new FileInputStream(f);
				try {
					p.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return p;
	}

	/** 取得设置值，没有时返回 null */
	public static synchronized String getPropertyValue(String key) {
		// Surrounding whitespace is trimmed; for example, a stored " 5 " is returned as "5".
		String value = loadConfig().getProperty(key);
		return value == null ? null : value.trim();
	}

	/**
	 * Read-modify-write of the whole file. Properties.store rewrites every key in hash order under
	 * a comment and a timestamp line. A null value throws NullPointerException from setProperty.
	 */
	public static synchronized void writeProperties(String key, String value) {
		Properties p = loadConfig();
		p.setProperty(key, value);
		try {
			OutputStream out = new FileOutputStream(configFile);
			try {
				p.store(out, "Config Center settings");
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// ---------- 菜单、工具栏和按钮的可用状态 ----------

	/** 只在脚本编辑页可用的菜单项和工具项 */
	private static Item[] editItems() {
		// Order is significant. Entries come in menu/tool pairs, and editStatus is indexed by
		// position. The first six entries (new, open and paste) are the ones
		// changeMenuAndToolEnabled enables when no state has been saved.
		return new Item[] { CreateContents.newnMenuItem, CreateContents.newfileToolItem,
				CreateContents.openoMenuItem, CreateContents.openfileToolItem, CreateContents.pastevMenuItem,
				CreateContents.pasteToolItem, CreateContents.savesMenuItem, CreateContents.saveToolItem,
				CreateContents.saveAsMenuItem, CreateContents.saveasToolItem, CreateContents.printpMenuItem,
				CreateContents.printToolItem, CreateContents.undoyMenuItem, CreateContents.undoToolItem,
				CreateContents.redoMenuItem, CreateContents.redoToolItem, CreateContents.cutxMenuItem,
				CreateContents.cutToolItem, CreateContents.copycMenuItem, CreateContents.copyToolItem,
				CreateContents.deleteMenuItem, CreateContents.deleteToolItem, CreateContents.selectAllaMenuItem,
				CreateContents.selectallToolItem, CreateContents.clearMenuItem, CreateContents.clearToolItem,
				CreateContents.saveToTemplateItem };
	}

	/**
	 * Null or disposed items are skipped. Items that are neither MenuItem nor ToolItem are
	 * ignored.
	 */
	private static void enable(Item item, boolean b) {
		if (item == null || item.isDisposed()) {
			return;
		}
		if (item instanceof MenuItem) {
			((MenuItem) item).setEnabled(b);
		} else if (item instanceof ToolItem) {
			((ToolItem) item).setEnabled(b);
		}
	}

	private static boolean isEnabled(Item item) {
		if (item == null || item.isDisposed()) {
			return false;
		}
		// Anything that is not a MenuItem is treated as a ToolItem, which matches what editItems
		// returns.
		return item instanceof MenuItem ? ((MenuItem) item).getEnabled() : ((ToolItem) item).getEnabled();
	}

	private static void enable(Control control, boolean b) {
		if (control != null && !control.isDisposed()) {
			control.setEnabled(b);
		}
	}

	/** 记下编辑页菜单/工具项当前的可用状态，回到编辑页时恢复 */
	public static void getCurrentMenuToolsEnabledStatus() {
		TabFolder tabFolder = CreateContents.tabFolder;
		// A snapshot is taken only while the editor tab (index 3) is shown and isdocess is false;
		// otherwise the earlier snapshot is kept.
		if (tabFolder == null || tabFolder.isDisposed() || tabFolder.getSelectionIndex() != 3 || isdocess) {
			return;
		}
		Item[] items = editItems();
		// A new array is created each time, sized to the current editItems list.
		editStatus = new boolean[items.length];
		for (int i = 0; i < items.length; i++) {
			editStatus[i] = isEnabled(items[i]);
		}
	}

	/** 切换选项卡：编辑页恢复编辑菜单，其它页禁用 */
	public static void changeMenuAndToolEnabled(TabFolder tabFolder) {
		boolean editor = tabFolder.getSelectionIndex() == 3;
		Item[] items = editItems();
		// With a snapshot, each item gets back its saved state. Without one, i < 6 enables only
		// the new, open and paste pairs. Off the editor tab, every item is disabled.
		for (int i = 0; i < items.length; i++) {
			// 没有记录时只打开新建、打开和粘贴
			enable(items[i], editor && (editStatus == null ? i < 6 : editStatus[i]));
		}
		if (editor) {
			// Recomputes cut, copy and delete from the current selection, overriding the restored
			// values.
			chooseTextSetEnable();
		}
		// An inputText that has not been created is treated as empty.
		String text = CreateContents.inputText == null ? "" : CreateContents.inputText.getText();
		// Run and debug need the editor tab, no run in progress, and text that is neither empty
		// nor the initial text.
		boolean canRun = editor && !isExecuting && !text.equals("") && !text.equals(initInputStr);
		enable(CreateContents.runMenuItem, canRun);
		enable(CreateContents.runToolItem, canRun);
		enable(CreateContents.debugMenuItem, canRun);
		enable(CreateContents.debugToolItem, canRun);
		// Stop applies only while a script started from the editor is running.
		boolean editorRunning = editor && isExecuting && isRunEditorScript;
		enable(CreateContents.stopMenuItem, editorRunning);
		enable(CreateContents.stopToolItem, editorRunning);
		// Continue and step are enabled only while such a run is paused in debug mode and the
		// debug send has not completed.
		setEnable(editorRunning && "debug".equals(forwardstate) && pause && !debugsendcomplete);
		// This item is enabled on every tab.
		enable(CreateContents.runrMenuItem, true);
	}

	/** 禁用全部编辑和运行菜单/工具项 */
	public static void setAllEnableClose() {
		// runrMenuItem is not changed here and keeps its current state.
		Item[] items = editItems();
		for (int i = 0; i < items.length; i++) {
			enable(items[i], false);
		}
		enable(CreateContents.runMenuItem, false);
		enable(CreateContents.runToolItem, false);
		enable(CreateContents.debugMenuItem, false);
		enable(CreateContents.debugToolItem, false);
		enable(CreateContents.stopMenuItem, false);
		enable(CreateContents.stopToolItem, false);
		setEnable(false);
	}

	/** 调试的继续、单步菜单/工具项 */
	public static void setEnable(boolean b) {
		enable(CreateContents.continueMenuItem, b);
		enable(CreateContents.continueToolItem, b);
		enable(CreateContents.stepByMenuItem, b);
		enable(CreateContents.stepByToolItem, b);
	}

	/** 有选中文字时才能剪切、复制、删除 */
	public static void chooseTextSetEnable() {
		// Cut, copy and delete are enabled only when the editor exists, is not disposed and has a
		// non-empty selection.
		boolean b = CreateContents.inputText != null && !CreateContents.inputText.isDisposed()
				&& CreateContents.inputText.getSelectionCount() > 0;
		enable(CreateContents.cutxMenuItem, b);
		enable(CreateContents.cutToolItem, b);
		enable(CreateContents.copycMenuItem, b);
		enable(CreateContents.copyToolItem, b);
		enable(CreateContents.deleteMenuItem, b);
		enable(CreateContents.deleteToolItem, b);
	}

	/** 下载、上传、时钟同步按钮(固件更新进行中除外) */
	public static void setEnabledForDUCButton() {
		// Download, upload, clock sync and path selection are disabled while isdocess or
		// isExecuting is set.
		boolean b = !isdocess && !isExecuting;
		enable(CreateContents.downloadsubmitButton, b);
		enable(CreateContents.uploadsubmitButton, b);
		enable(CreateContents.clickOkButton, b);
		enable(CreateContents.selectPathButton, b);
	}

	public static void setCurrentFouceControl(String control) {
		currentFouceControl = control;
	}

	public static String getCurrentFouceControl() {
		return currentFouceControl;
	}

	// ---------- 界面工具 ----------

	public static void center(Display display, Shell shell) {
		// Centers on the primary monitor, not on a parent shell; for example, an 800x600 shell on
		// a 1920x1080 monitor at 0,0 is placed at 560,240.
		Rectangle area = display.getPrimaryMonitor().getBounds();
		Rectangle r = shell.getBounds();
		shell.setLocation(area.x + (area.width - r.width) / 2, area.y + (area.height - r.height) / 2);
	}

	/** 模板显示在帮助页，内容全选以便复制到编辑区 */
	public static void createHelpTemplateBar(Node node, String tempName) {
		// There are three sources. A given node supplies both name and text. A tempName of the
		// form "name&content" is taken as it is. A bare name is looked up in the template file.
		String name;
		String content;
		if (node != null) {
			name = node.valueOf("@name");
			// An '&' in template text marks a line break and becomes CRLF.
			content = node.getText().trim().replaceAll("&", "\r\n");
		} else {
			// Only the first '&' splits; for example, "Demo&show disk" gives the name "Demo" and
			// the content "show disk", and the content's '&' characters are not converted.
			int i = tempName.indexOf("&");
			name = i < 0 ? tempName : tempName.substring(0, i);
			if (i < 0) {
				// The template file is parsed again for each lookup; on failure the earlier
				// document, or null, is used.
				initTemplateDocement();
				Node found = templateDocument == null ? null
						: LoadXMLUtil.selectByName(templateDocument, "template", name);
				// An unknown name shows empty content under that name.
				content = found == null ? "" : found.getText().trim().replaceAll("&", "\r\n");
			} else {
				content = tempName.substring(i + 1);
			}
		}
		CreateContents.helpTabItem.setText(name);
		CreateContents.helpShowText.setText(content);
		// Selecting all lets a single copy take the whole template.
		CreateContents.helpShowText.selectAll();
		CreateContents.help_tabFodler.setSelection(CreateContents.helpTabItem);
		// Copying into the editor is blocked while a script started from the editor is running.
		CreateContents.copyTempButton.setEnabled(!(isExecuting && isRunEditorScript));
	}

	/** 文件已存在时询问：SWT.YES 覆盖，SWT.NO 两个都保留，SWT.CANCEL 取消；文件不存在返回 0 */
	public static int existFileInfo(String filename) {
		// 0 is none of SWT's YES, NO or CANCEL codes, so callers can tell "no file" apart from any
		// answer.
		if (filename == null || !new File(filename).exists()) {
			return 0;
		}
		MessageBox box = new MessageBox(CreateContents.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
		box.setText(I18N.getMessageByKeyword("warn"));
		box.setMessage(filename + "\r\n" + I18N.getMessageByKeyword("fileExist"));
		// Blocks until the user answers, then returns the style constant of the pressed button.
		return box.open();
	}

	public static boolean checkIP(String ip) {
		return ip != null && ip.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
	}

	/** 行号从小到大排序(返回新的 Vector) */
	public static Vector<Integer> quick_sort(Vector<Integer> list) {
		// Sorts a copy in natural order, so the caller's Vector is unchanged; a null element
		// throws NullPointerException.
		Vector<Integer> sorted = new Vector<Integer>(list);
		Collections.sort(sorted);
		return sorted;
	}

	public static boolean isWindowsPlatform() {
		// Matches any os.name that starts with "windows", ignoring case.
		return System.getProperty("os.name").toLowerCase().startsWith("windows");
	}

	// ---------- 运行状态 ----------

	public static void setExecuting(boolean b) {
		isExecuting = b;
	}

	public static void setHasStop(boolean b) {
		hasStop = b;
	}

	public static boolean isHasStop() {
		return hasStop;
	}

	public static void setRunEditorScript(boolean b) {
		isRunEditorScript = b;
	}

	public static void setRunsum(int sum) {
		runsum = sum;
	}

	public static int getRunCount() {
		return runCount;
	}

	public static void setRunCount(int c) {
		runCount = c;
	}

	public static boolean isAgentFlag() {
		return agentFlag;
	}

	public static void setAgentFlag(boolean b) {
		agentFlag = b;
	}

	public static boolean isClose() {
		return close;
	}

	public static void setClose(boolean b) {
		close = b;
	}

	public static boolean isSysconfigChange() {
		return sysconfigChange;
	}

	public static void setSysconfigChange(boolean b) {
		sysconfigChange = b;
	}

	public static void setTempCommandBuffer(String buffer) {
		tempCommandBuffer = buffer;
	}

	public static void setGetDebugResultStatus(boolean b) {
		getDebugResultStatus = b;
	}

	public static void setLastdebugCommand(String command) {
		lastdebugCommand = command;
	}

	/**
	 * Returns the live list, so callers' changes are seen by every other user of it.
	 */
	public static List<TextCommand> getDebugList() {
		return debugList;
	}

	public static void setDebugList(List<TextCommand> list) {
		debugList = list;
	}

	public static CLICommandSender getCommandSender() {
		return commandSender;
	}

	public static void setCommandSender(CLICommandSender sender) {
		commandSender = sender;
	}

	public static int getDebugCount() {
		return debugCount;
	}

	public static void setDebugCount(int c) {
		debugCount = c;
	}

	public static int getSelectLine() {
		return selectLine;
	}

	public static void setSelectLine(int line) {
		selectLine = line;
	}

	/**
	 * Removes every recorded entry from the shared Vector.
	 */
	public static void clearSendRecord() {
		sendRecord.clear();
	}

	public static Map<String, List<Integer>> getMap() {
		return map;
	}

	/**
	 * Replaces any list already stored under the key; a null key or list throws
	 * NullPointerException.
	 */
	public static void setMap(String key, List<Integer> lines) {
		map.put(key, lines);
	}

	public static void removeMap() {
		map.clear();
	}

	/** 1 更新固件，2 更新固件和引导记录，3 导入配置，4 显示磁盘 */
	public static int getDownloadFlag() {
		return downloadFlag;
	}

	public static void setDownloadFlag(int flag) {
		downloadFlag = flag;
	}

	/** 1 导出配置，2 导出二进制文件(-f)，3 导出 XML 文件 */
	public static int getUploadFlag() {
		return uploadFlag;
	}

	public static void setUploadFlag(int flag) {
		uploadFlag = flag;
	}

	/** 1 NTP 服务器，2 手动设置，3 本机时间 */
	public static int getSynTimeType() {
		return synTimeType;
	}

	public static void setSynTimeType(int type) {
		synTimeType = type;
	}

	public static Map<Integer, Integer> getLineImage() {
		return lineImage;
	}

	/**
	 * Replaces the map object itself, so a reference obtained earlier from getLineImage no longer
	 * sees updates.
	 */
	public static void setLineImage(Map<Integer, Integer> lines) {
		lineImage = lines;
	}
}
