/*
 * Drives the configuration center's SWT window from JUnit: the settings dialog, exporting and
 * importing the system parameters, and switching the interface language. The class opens one
 * window, and every test shares that window and the Spring context that opening it returns. Tests
 * change config.properties through CommonUtil. Its bytes are saved before the window opens and
 * written back after each test, so no test sees another's settings.
 */
package com.quadefen.configcenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.quadefen.configcenter.actionListener.AbstractActionListener;
import com.quadefen.configcenter.actionListener.ExportSystemParamAction;
import com.quadefen.configcenter.actionListener.ImportSystemParamAction;
import com.quadefen.configcenter.util.CommonUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.GenericApplicationContext;

/** System settings, export/import of the system parameters and the language menu */
public class SettingsAndLanguageTest {

	/**
	 * Relative path, so it resolves against the working directory the tests run in.
	 */
	static final File CONFIG = new File("config.properties");
	static byte[] savedConfig;
	static GenericApplicationContext beans;
	static Shell shell;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void openWindow() throws Exception {
		// Read before the window opens, so the snapshot holds the file as it was before any test
		// wrote to it.
		savedConfig = Files.readAllBytes(CONFIG.toPath());
		beans = ConfigCenterWindow.open("127.0.0.1");
		// Only valid after open, which fills the CreateContents statics that the later tests also
		// read.
		shell = CreateContents.shell;
	}

	@AfterClass
	public static void closeWindow() {
		shell.dispose();
		// If the language test fails between its two switches, the window stays in the other
		// language; this resets the language to "en" and rebuilds the map for whatever runs next.
		CommonUtil.setLanguage("en");
		CommonUtil.initLanguageMap();
	}

	@After
	public void restoreConfig() throws IOException {
		Files.write(CONFIG.toPath(), savedConfig);
		// The change flag lives outside the file, so restoring the bytes alone would let a flag
		// set by one test leak into the next.
		CommonUtil.setSysconfigChange(false);
	}

	/** Builds the settings window, fills in the values (null: leave) and presses OK; returns its result */
	static Object settings(String connections, String timeout, List<String> shown) {
		// The dialog is built but never opened; its controls are found by walking the widget tree.
		SystemConfigWindow window = new SystemConfigWindow(shell);
		window.createContents();
		List<Control> all = new ArrayList<Control>();
		collect(window.shell, all);
		List<Text> texts = new ArrayList<Text>();
		List<Button> buttons = new ArrayList<Button>();
		for (Control c : all) {
			if (c instanceof Text) {
				texts.add((Text) c);
				// Records each field's text before any value is typed in, so the caller sees what
				// the dialog showed on opening.
				shown.add(((Text) c).getText());
			} else if (c instanceof Button && (c.getStyle() & SWT.PUSH) != 0) {
				buttons.add((Button) c);
			}
		}
		if (connections != null) {
			// Relies on tree order: the first Text is the connection count and the second is the
			// timeout, as the asserted order "[32, 18000]" confirms.
			texts.get(0).setText(connections);
		}
		if (timeout != null) {
			texts.get(1).setText(timeout);
		}
		// The first push button in tree order is taken to be OK.
		buttons.get(0).notifyListeners(SWT.Selection, null);
		// Compared with the String "true" by equals, so the result must be that exact value, not a
		// Boolean.
		return window.result;
	}

	/**
	 * Pre-order depth-first walk: a parent comes before its children, and children keep their
	 * getChildren order.
	 */
	static void collect(Control c, List<Control> all) {
		all.add(c);
		if (c instanceof org.eclipse.swt.widgets.Composite) {
			for (Control child : ((org.eclipse.swt.widgets.Composite) c).getChildren()) {
				collect(child, all);
			}
		}
	}

	@Test
	public void changedTimeoutIsKeptAndShownNextTime() {
		// Starting from 2 makes 32 a real change, which is what sets the restart flag asserted
		// below.
		CommonUtil.writeProperties("maxConnectNumber", "2");
		List<String> shown = new ArrayList<String>();
		assertEquals("true", settings("32", "18000", shown));
		assertEquals("18000", CommonUtil.getPropertyValue("overtime"));
		assertEquals("32", CommonUtil.getPropertyValue("maxConnectNumber"));
		assertEquals(true, CommonUtil.isSysconfigChange()); // a changed connection count: the menu offers to restart
		shown.clear();
		assertEquals("true", settings("1", "180", shown));
		// The second dialog opens with the values saved by the first.
		assertEquals("[32, 18000]", shown.toString());
		assertEquals("180", CommonUtil.getPropertyValue("overtime"));
		assertEquals("1", CommonUtil.getPropertyValue("maxConnectNumber"));
	}

	@Test
	public void missingSettingsOpenWithTheDefaults() throws IOException {
		// Leaves only version in the file, so neither setting exists.
		Files.write(CONFIG.toPath(), "version=V1.0\n".getBytes(StandardCharsets.ISO_8859_1));
		List<String> shown = new ArrayList<String>();
		assertEquals("false", settings(null, null, shown).toString()); // nothing changed
		assertEquals("[2, 180]", shown.toString());
		// With nothing changed, OK writes nothing and the key stays absent.
		assertEquals(null, CommonUtil.getPropertyValue("overtime"));
	}

	@Test
	public void importedParametersBringTheExportedValuesBack() throws IOException {
		// TemporaryFolder deletes the file after the test.
		String file = tmp.newFile("param.properties").getPath();
		CommonUtil.writeProperties("maxConnectNumber", "2");
		CommonUtil.writeProperties("overtime", "300");
		CommonUtil.writeProperties("isUseHelp", "false");
		ExportSystemParamAction.exportTo(file);
		CommonUtil.writeProperties("overtime", "900");
		CommonUtil.writeProperties("isUseHelp", "true");
		CommonUtil.writeProperties("maxConnectNumber", "7");
		ImportSystemParamAction.importFrom(file);
		assertEquals("300", CommonUtil.getPropertyValue("overtime"));
		assertEquals("false", CommonUtil.getPropertyValue("isUseHelp"));
		assertEquals("2", CommonUtil.getPropertyValue("maxConnectNumber"));
		// The import leaves version unchanged.
		assertEquals("V1.0", CommonUtil.getPropertyValue("version")); // other settings stay
	}

	@Test
	public void parametersOutsideTheSettingsRangesAreNotImported() throws IOException {
		CommonUtil.writeProperties("maxConnectNumber", "2");
		CommonUtil.writeProperties("overtime", "180");
		// Each entry breaks exactly one rule: a connection count of 33 or 0 (the dialog accepts 1
		// to 32), an overtime of 179 or 18001 (180 to 18000 accepted), a missing overtime, or an
		// isUseHelp of "yes".
		String[] bad = { "maxConnectNumber=33\novertime=300\nisUseHelp=true", "maxConnectNumber=0\novertime=300\nisUseHelp=true",
				"maxConnectNumber=4\novertime=179\nisUseHelp=true", "maxConnectNumber=4\novertime=18001\nisUseHelp=true",
				"maxConnectNumber=4\nisUseHelp=true", "maxConnectNumber=4\novertime=300\nisUseHelp=yes" };
		for (String content : bad) {
			File file = tmp.newFile();
			Files.write(file.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
			try {
				ImportSystemParamAction.importFrom(file.getPath());
				// fail throws AssertionError, not IOException, so a successful import escapes the
				// catch and fails the test.
				fail("imported " + content);
			} catch (IOException e) {
				// A rejected file must leave the stored values as they were, not half-applied.
				assertEquals("2", CommonUtil.getPropertyValue("maxConnectNumber"));
				assertEquals("180", CommonUtil.getPropertyValue("overtime"));
			}
		}
	}

	/**
	 * Builds the list in a fixed order: menu texts, tab titles, Button and Group texts in tree
	 * order, then the new-file tooltip. Comparing two such lists therefore checks both the wording
	 * and the order.
	 */
	static List<String> labels() {
		List<String> labels = new ArrayList<String>();
		menu(shell.getMenuBar(), labels);
		for (TabItem item : CreateContents.tabFolder.getItems()) {
			labels.add(item.getText());
		}
		List<Control> all = new ArrayList<Control>();
		collect(shell, all);
		for (Control c : all) {
			if (c instanceof Button) {
				labels.add(((Button) c).getText());
			} else if (c instanceof Group) {
				labels.add(((Group) c).getText());
			}
		}
		labels.add(CreateContents.newfileToolItem.getToolTipText());
		return labels;
	}

	static void menu(Menu menu, List<String> labels) {
		// Each item's text is added before the items of its submenu.
		for (MenuItem item : menu.getItems()) {
			labels.add(item.getText());
			if (item.getMenu() != null) {
				menu(item.getMenu(), labels);
			}
		}
	}

	@Test
	public void languageMenuRelabelsTheWindowAndEnglishRestoresIt() {
		List<String> english = labels();
		// Looked up by bean name in the context that opening the window returned.
		AbstractActionListener fanti = beans.getBean("fantiAction", AbstractActionListener.class);
		fanti.doAction(null, shell, null);
		Properties zh = CommonUtil.getLanguageProperties("fanti");
		Menu bar = shell.getMenuBar();
		// Property keys for menu bar items 0 to 6, in bar order.
		String[] titles = { "filefMenuItem", "editeMenuItem", "configrationmMenuItem", "templateMenuItem", "runrMenuItem",
				"systemConfigMenuItem", "helpMenuItem" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(zh.getProperty(titles[i]), bar.getItem(i).getText());
		}
		assertEquals(zh.getProperty("systemMenuItem"), bar.getItem(5).getMenu().getItem(0).getText());
		// The exit item sits at index 7 of the first menu.
		assertEquals(zh.getProperty("exiteMenuItem"), bar.getItem(0).getMenu().getItems()[7].getText());
		assertEquals(zh.getProperty("scripteEditorMenuItem"), CreateContents.tabFolder.getItem(3).getText());
		assertEquals(zh.getProperty("savesMenuItem"), CreateContents.saveButton.getText());
		// The tooltip is the menu label with its mnemonic group removed; for example, "New(&N)"
		// becomes "New".
		assertEquals(zh.getProperty("newnMenuItem").replaceAll("\\(&.\\)", ""), CreateContents.newfileToolItem.getToolTipText());
		assertEquals(zh.getProperty("shellText"), shell.getText());
		assertNotEquals(english, labels());
		beans.getBean("englishAction", AbstractActionListener.class).doAction(null, shell, null);
		// Switching back must reproduce the English labels exactly, in the same order.
		assertEquals(english, labels());
		assertEquals("en", CommonUtil.getLanguage());
	}
}
