/*
 * Drives the real main window built by ConfigCenterWindow.open, with beans from
 * applicationContext.xml, through the editor actions, key handling, breakpoint bookkeeping and the
 * template file. The context, shell and editor text are static and shared by every test; the
 * window is opened once, and reset clears the static AbstractActionListener flags and RulerAction
 * state before each test. resource/templateMenu.xml is read before the window opens and written
 * back after it closes, because the template tests add, overwrite and delete entries. Breakpoints
 * live in RulerAction, in BreakPoint and in CommonUtil's line image. Tests set RulerAction's
 * start, end and input line by hand, as the mouse and key listeners would, before they press keys
 * or run actions.
 */
package com.quadefen.configcenter.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quadefen.configcenter.actionListener.AbstractActionListener;
import com.quadefen.configcenter.actionListener.ExportTemplateAction;
import com.quadefen.configcenter.actionListener.ImportTemplateAction;
import com.quadefen.configcenter.actionListener.OpenFileAction;
import com.quadefen.configcenter.actionListener.RulerAction;
import com.quadefen.configcenter.actionListener.SaveFileAsAction;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;
import com.quadefen.configcenter.util.KeyWordManage;
import com.quadefen.configcenter.util.LoadXMLUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.GenericApplicationContext;

/** Script editor and templates on the real main window, wired by applicationContext.xml */
public class EditorAndTemplateTest {

	/**
	 * Relative to the working directory; this is the file the template actions read and write.
	 */
	static final File TEMPLATES = new File("resource/templateMenu.xml");
	static GenericApplicationContext beans;
	static byte[] savedTemplates;
	static StyledText text;
	static Shell shell;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void openWindow() throws Exception {
		// Saved before the window loads templates, so closeWindow can put the file back exactly.
		savedTemplates = Files.readAllBytes(TEMPLATES.toPath());
		beans = ConfigCenterWindow.open("127.0.0.1");
		shell = CreateContents.shell;
		text = CreateContents.inputText;
		CreateContents.tabFolder.setSelection(3);
		shell.open();
	}

	@AfterClass
	public static void closeWindow() throws Exception {
		// reset is an instance method, so a throwaway instance runs it to clear the shared statics
		// before disposing.
		new EditorAndTemplateTest().reset();
		shell.dispose();
		// Written back last, after the window and its template menu are gone.
		Files.write(TEMPLATES.toPath(), savedTemplates);
	}

	@Before
	public void reset() {
		// These statics are shared by all actions; a file name or hasChanged flag left over from
		// another test would change what save and open do.
		AbstractActionListener.filename = "";
		AbstractActionListener.templateName = "";
		AbstractActionListener.hasChanged = false;
		AbstractActionListener.isTemplate = false;
		AbstractActionListener.isNew = false;
		RulerAction.clearAll();
	}

	static AbstractActionListener action(String name) {
		// Looked up by bean id, so the test gets the same wired instance the menus use.
		return beans.getBean(name, AbstractActionListener.class);
	}

	static void run(String action) {
		action(action).doAction(CreateContents.sourceViewer, shell, null);
	}

	static List<String> lines() {
		List<String> lines = new ArrayList<String>();
		// Splits on any line ending and drops blank lines and indentation, so comparisons ignore
		// the spacing that inlining adds.
		for (String line : text.getText().split("\r\n|\n|\r")) {
			if (!line.trim().isEmpty()) {
				lines.add(line.trim());
			}
		}
		return lines;
	}

	@Test
	public void scriptSavesAndOpensAgainUnchangedAfterNew() throws Exception {
		String script = "#device\nshow disk\nshow controller\n#end";
		final File file = new File(tmp.getRoot(), "script.cli");
		text.setText(script);
		AbstractActionListener.filename = file.getPath();
		// Marked as changed so the save action actually writes; after saving the flag must be
		// false.
		AbstractActionListener.hasChanged = true;
		run("saveFileAction");
		assertEquals(script, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		assertFalse(AbstractActionListener.hasChanged);

		run("newFileAction");
		assertEquals("", text.getText());

		OpenFileAction open = beans.getBean(OpenFileAction.class);
		// Filename is overridden to return the saved file instead of showing a file dialog; the
		// finally block restores the bean so later tests get the normal dialog.
		open.setSaveFileAsAction(new SaveFileAsAction() {
			public String Filename(Shell s, String action, String name) {
				return file.getPath();
			}
		});
		try {
			open.doAction(CreateContents.sourceViewer, shell, null);
		} finally {
			open.setSaveFileAsAction(beans.getBean(SaveFileAsAction.class));
		}
		// The opened text may use CRLF, so it is normalized before comparing with the saved
		// script.
		assertEquals(script, text.getText().replace("\r\n", "\n"));
		assertEquals(file.getPath(), AbstractActionListener.filename);
	}

	@Test
	public void cancelledSaveAsKeepsTheFileName() {
		AbstractActionListener.filename = "/somewhere/current.cli";
		// Filename returning null stands for a cancelled dialog, which must leave filename
		// untouched.
		new SaveFileAsAction() {
			public String Filename(Shell s, String action, String name) {
				return null;
			}
		}.doAction(CreateContents.sourceViewer, shell, null);
		assertEquals("/somewhere/current.cli", AbstractActionListener.filename);
	}

	@Test
	public void aCommandWordAndTheStartOfTheNextProposeTheWholeCommand() {
		// Each pair is what is typed before the d and the single proposal expected after it.
		String[][] typed = { { "show ", "show disk" }, { "set controller ", "set controller date" } };
		for (String[] t : typed) {
			text.setText("#device\n" + t[0]);
			text.setCaretOffset(text.getCharCount());
			Event e = new Event(); // the editor's own key handler types the d, then the program's listener sees it
			e.keyCode = e.character = 'd';
			text.notifyListeners(SWT.KeyDown, e);
			assertArrayEquals(new String[] { t[1] }, CommonUtil.getFilterArray());
		}
	}

	@Test
	public void runscriptLineInlinesTheFileWhereItStands() throws Exception {
		File inc = tmp.newFile("inc.cli");
		Files.write(inc.toPath(), "show disk\nshow controller\n".getBytes(StandardCharsets.UTF_8));
		text.setText("#device\nrunscript " + inc.getPath() + "\nshow ld\n#end");
		// getScriptContent rewrites the editor text in place, and lines() reads the result back.
		action("runAction").getScriptContent();
		// The runscript line becomes a //RunScript comment, followed by the file's lines where it
		// stood.
		assertEquals(List.of("#device", "//RunScript " + inc.getPath(), "show disk", "show controller", "show ld", "#end"),
				lines());
	}

	@Test
	public void eachRunscriptLineInlinesItsOwnFileAndSemicolonsStayInTheirLines() throws Exception {
		File disks = tmp.newFile("disks.cli"), controller = tmp.newFile("controller.cli");
		// The semicolon sits in a comment line and must stay on that line rather than split it.
		Files.write(disks.toPath(), "show disk\n//disks; then volumes\n".getBytes(StandardCharsets.UTF_8));
		Files.write(controller.toPath(), "show controller\n".getBytes(StandardCharsets.UTF_8));
		text.setText("#device\nrunscript " + disks.getPath() + "\nshow ld\nrunscript " + controller.getPath() + "\n#end");
		action("runAction").getScriptContent();
		assertEquals(List.of("#device", "//RunScript " + disks.getPath(), "show disk", "//disks; then volumes", "show ld",
				"//RunScript " + controller.getPath(), "show controller", "#end"), lines());
	}

	@Test
	public void keywordsAreColouredOnNewlineLinesEvenWithSemicolons() {
		// The keyword line follows a line ending in a semicolon and is indented, both of which
		// colouring must cope with.
		text.setText("#device\nshow disk;\n  create ld 1\n#end");
		KeyWordManage.setKeyWordColor();
		int create = text.getText().indexOf("create");
		StyleRange range = text.getStyleRangeAtOffset(create);
		assertNotNull(range);
		assertEquals(SWT.BOLD, range.fontStyle);
		// Only the red and blue channels of the keyword colour are checked.
		assertEquals(127, range.foreground.getRed());
		assertEquals(85, range.foreground.getBlue());
		assertEquals(SWT.BOLD, text.getStyleRangeAtOffset(text.getText().indexOf("ld")).fontStyle);
		// The space before "create" must not carry the keyword style.
		StyleRange before = text.getStyleRangeAtOffset(create - 1);
		assertTrue(before == null || before.fontStyle == SWT.NORMAL);
	}

	/**
	 * Each line is registered with both RulerAction and BreakPoint, then CommonUtil's copy is set
	 * from RulerAction's map, so all three agree.
	 */
	static void breakpoints(Integer... lines) {
		for (Integer line : lines) {
			RulerAction.putLineImage(line);
			BreakPoint.putLineImage(line);
		}
		CommonUtil.setLineImage(RulerAction.getLineImage());
	}

	@Test
	public void deletingOrCuttingALineMovesTheBreakpointsBelowIt() {
		// Delete and cut must shift breakpoints the same way.
		for (String action : new String[] { "deleteAction", "cutAction" }) {
			RulerAction.clearAll();
			text.setText("#device\nshow disk\nshow controller\nshow ld\nshow lv\n#end");
			breakpoints(2, 4);
			// "show disk" selected from its start down to the next line, as a mouse drag leaves it
			text.setSelection(text.getOffsetAtLine(1), text.getOffsetAtLine(2));
			RulerAction.setStart(1);
			RulerAction.setEnd(2);
			// The input line is the index of the last line.
			RulerAction.setInputLine(text.getLineCount() - 1);
			run(action);
			assertEquals("#device\nshow controller\nshow ld\nshow lv\n#end", text.getText());
			// A TreeSet sorts the keys, so the string is the same whatever order the map keeps.
			assertEquals(action, "[1, 3]", new TreeSet<Integer>(RulerAction.getLineImage().keySet()).toString());
		}
	}

	static String breakpointLines() {
		return new TreeSet<Integer>(RulerAction.getLineImage().keySet()).toString();
	}

	static void key(int keyCode) {
		Event e = new Event(); // the editor's own key handler acts first, then the program's listeners
		e.keyCode = keyCode;
		// Key codes below SWT.KEYCODE_BIT are characters; arrow keys and other special keys carry
		// no character.
		e.character = keyCode < SWT.KEYCODE_BIT ? (char) keyCode : 0;
		text.notifyListeners(SWT.KeyDown, e);
	}

	@Test
	public void aLineWithASemicolonIsOneLineForTheBreakpoints() {
		// Lines are 0 #device, 1 the semicolon line, 2 the comment, 3 show lv, 4 show vd, 5 #end.
		text.setText("#device 127.0.0.1\nshow disk;show ld\n//then the volumes\nshow lv\nshow vd\n#end");
		rulerAt(3);
		assertTrue(new BreakPoint().breakPointget(CreateContents.ruler, CommonUtil.annotationRulerColumn, text)
				.containsKey(3));
		BreakPoint.removeLineImage(3);
		breakpoints(1, 3);

		// a space typed at the end of "show lv"
		text.setCaretOffset(text.getOffsetAtLine(4) - 1);
		RulerAction.setStart(3);
		RulerAction.setEnd(3);
		RulerAction.setInputLine(5);
		key(' ');
		assertEquals("[1, 3]", breakpointLines());

		// "show vd" deleted from the end of "show lv" on
		text.setSelection(text.getOffsetAtLine(4) - 1, text.getOffsetAtLine(5) - 1);
		RulerAction.setStart(3);
		RulerAction.setEnd(4);
		run("deleteAction");
		// "show lv " keeps the space typed before.
		assertEquals("#device 127.0.0.1\nshow disk;show ld\n//then the volumes\nshow lv \n#end", text.getText());
		assertEquals("[1, 3]", breakpointLines());

		// the line with the semicolon cut
		text.setSelection(text.getOffsetAtLine(1), text.getOffsetAtLine(2));
		RulerAction.setStart(1);
		RulerAction.setEnd(2);
		RulerAction.setInputLine(text.getLineCount() - 1);
		run("cutAction");
		assertEquals("[2]", breakpointLines());
	}

	@Test
	public void slashOverASelectionDownToTheEmptyLastLineKeepsTheBreakpoints() {
		text.setText("#device 127.0.0.1\nshow disk\nshow ld\n");
		breakpoints(1);
		text.setSelection(text.getOffsetAtLine(2), text.getCharCount());
		RulerAction.setStart(2);
		RulerAction.setEnd(3);
		RulerAction.setInputLine(3);
		key('/');
		assertEquals("#device 127.0.0.1\nshow disk\n/", text.getText());
		assertEquals("[1]", breakpointLines());
	}

	@Test
	public void anArrowKeyLeavesTheBreakpointRedo() {
		text.setText("#device 127.0.0.1\nshow disk\nshow ld\n#end");
		breakpoints(1);
		// The redo list starts with exactly one entry, and a caret move must neither add to it nor
		// clear it.
		RulerAction.clearRedubreak();
		RulerAction.addRedubreak();
		text.setCaretOffset(0);
		key(SWT.ARROW_DOWN);
		assertEquals(1, text.getLineAtOffset(text.getCaretOffset()));
		assertEquals(1, RulerAction.getRedubreak().size());
		RulerAction.clearRedubreak();
	}

	@Test
	public void pastingInsideALineKeepsTheBreakpoints() {
		text.setText("#device\nshow disk\nshow controller\nshow ld\n#end");
		breakpoints(1, 3);
		text.setSelection(text.getText().indexOf("disk"), text.getText().indexOf("disk") + 4);
		text.copy();
		// The end of "show controller", so the paste adds no line and no breakpoint moves.
		int at = text.getOffsetAtLine(2) + "show controller".length();
		text.setSelection(at);
		RulerAction.setStart(2);
		RulerAction.setEnd(2);
		run("pasteAction");
		assertTrue(text.getText().contains("show controllerdisk"));
		assertEquals("[1, 3]", new TreeSet<Integer>(RulerAction.getLineImage().keySet()).toString());
	}

	@Test
	public void doubleClickOnATrailingBlankLineOfAScrolledScriptSetsNoBreakpoint() {
		StringBuilder script = new StringBuilder();
		for (int i = 0; i < 60; i++) {
			script.append("show disk\n");
		}
		text.setText(script.append("\n\n").toString());
		// Scrolls to the bottom, so ruler positions are taken on a scrolled view.
		text.setTopIndex(text.getLineCount());
		rulerAt(61);
		assertFalse(new BreakPoint().breakPointget(CreateContents.ruler, CommonUtil.annotationRulerColumn, text)
				.containsKey(61));
		rulerAt(55);
		assertTrue(new BreakPoint().breakPointget(CreateContents.ruler, CommonUtil.annotationRulerColumn, text)
				.containsKey(55));
		BreakPoint.removeLineImage(55);
	}

	static void rulerAt(int line) {
		// Two pixels below the top of the line puts the point inside it; the assertion checks the
		// ruler maps it back to the same line.
		CreateContents.ruler.setLocationOfLastMouseButtonActivity(1, text.getLinePixel(line) + 2);
		assertEquals(line, CreateContents.ruler.getLineOfLastMouseButtonActivity());
	}

	/** answers the template name dialog once it is open: sets the name (when it may) and presses OK */
	static void answerNameDialog(final String name) {
		final Display display = Display.getDefault();
		// The name dialog opens modally inside the save action, so this runnable runs from the
		// dialog's event loop and reposts itself until the name box exists.
		display.asyncExec(new Runnable() {
			public void run() {
				if (InputTempName.nameBox == null || InputTempName.nameBox.isDisposed()) {
					display.asyncExec(this);
					return;
				}
				// With null, the name the dialog already shows is kept, which is the modify case.
				if (name != null) {
					InputTempName.nameBox.setText(name);
				}
				for (Control c : InputTempName.nameBox.getParent().getChildren()) {
					// The OK button is found by its localized label.
					if (c instanceof Button && ((Button) c).getText().equals(I18N.getMessageByKeyword("okButton"))) {
						c.notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
			}
		});
	}

	static Node template(String name) throws Exception {
		// Matches on the name attribute; null when no template has that name.
		return LoadXMLUtil.getTemplateXml().selectSingleNode("//template[@name='" + name + "']");
	}

	static boolean inTemplateMenu(String name) {
		for (MenuItem top : shell.getMenuBar().getItems()) {
			Menu menu = top.getMenu();
			// Top-level items without a menu contribute nothing.
			for (MenuItem item : menu == null ? new MenuItem[0] : menu.getItems()) {
				if (item.getText().equals(name)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void templateSavedUnderANewNameThenModifiedUnderTheSameName() throws Exception {
		// Cleared so the answer waits for this save's dialog rather than acting on a box left over
		// from earlier.
		InputTempName.nameBox = null;
		text.setText("show disk\nshow ld");
		answerNameDialog("UnitNightly");
		run("saveTemplateAction");
		// The template file stores the editor's lines joined with '&'.
		assertEquals("show disk&show ld", template("UnitNightly").getText());
		assertTrue(inTemplateMenu("UnitNightly"));
		assertEquals("UnitNightly", AbstractActionListener.templateName);
		assertFalse(AbstractActionListener.hasChanged);

		InputTempName.nameBox = null;
		text.setText("show disk\nshow ld\nshow lv");
		// No name is typed, so the template keeps the name UnitNightly and is overwritten.
		answerNameDialog(null);
		run("saveTemplateAction");
		assertEquals("show disk&show ld&show lv", template("UnitNightly").getText());
		assertEquals(text.getText(), CommonUtil.tempStr);
		assertFalse(AbstractActionListener.hasChanged);
	}

	@Test
	public void exportedTemplatesImportIntoAFreshFileAndDuplicatesAsk() throws Exception {
		File exported = new File(tmp.getRoot(), "exported.xml");
		List<?> before = LoadXMLUtil.getTemplate();
		// Exports every current template to the temporary file.
		assertTrue(((ExportTemplateAction) action("exportTemplateAction")).exportTemplates(exported.getPath()));
		// The template file is reduced to an empty root, so the first import goes into a fresh
		// file.
		Files.write(TEMPLATES.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>\n</root>\n".getBytes(StandardCharsets.UTF_8));

		final List<String> asked = new ArrayList<String>();
		ImportTemplateAction importer = new ImportTemplateAction() {
			// Records each name it is asked about and refuses to replace it.
			protected boolean replace(Shell s, String name) {
				asked.add(name);
				return false;
			}
		};
		importer.importTemplates(exported.getPath(), shell);
		// Nothing is a duplicate yet, so nothing is asked and the templates equal the ones
		// exported.
		assertEquals(0, asked.size());
		assertArrayEquals(describe(before), describe(LoadXMLUtil.getTemplate()));

		importer.importTemplates(exported.getPath(), shell);
		// Every name is now a duplicate, so one question per template is expected, and refusing
		// keeps the count unchanged.
		assertEquals(before.size(), asked.size());
		assertEquals(before.size(), LoadXMLUtil.getTemplate().size());
	}

	static String[] describe(List<?> templates) {
		String[] out = new String[templates.size()];
		for (int i = 0; i < out.length; i++) {
			Node node = (Node) templates.get(i);
			// Name, description and trimmed text identify a template for the comparison.
			out[i] = node.valueOf("@name") + "|" + node.valueOf("@description") + "|" + node.getText().trim();
		}
		return out;
	}

	@Test
	public void templateDeletedInTheWindowOpenedWithoutMacrosLeavesTheFileAndTheMenu() throws Exception {
		// The template is written to the file, then the menu bar is rebuilt so it appears in the
		// menu.
		Document doc = LoadXMLUtil.getTemplateXml();
		Element gone = doc.getRootElement().addElement("template");
		gone.addAttribute("name", "UnitGone");
		gone.addAttribute("description", "");
		gone.addAttribute("isMacro", "false");
		gone.setText("show disk");
		LoadXMLUtil.saveTemplateXML(TEMPLATES.getPath(), doc);
		shell.setMenuBar(CreateContents.createMenu(shell));
		assertTrue(inTemplateMenu("UnitGone"));

		final MoreTemplateWindow window = new MoreTemplateWindow(shell, false);
		final Display display = Display.getDefault();
		// Runs once window.open starts its event loop.
		display.asyncExec(new Runnable() {
			public void run() {
				// the template list, first in the "all templates" group
				org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) ((Composite) ((Composite) window.shell
						.getChildren()[0]).getChildren()[0]).getChildren()[0];
				list.setSelection(new String[] { "UnitGone" });
				// MouseDown lets the window pick up the selected name before Delete is pressed.
				list.notifyListeners(SWT.MouseDown, new Event());
				window.deleteButton.notifyListeners(SWT.Selection, new Event()); // the box asking to delete is answered yes
				window.cancleButton.notifyListeners(SWT.Selection, new Event());
			}
		});
		// Answers each message box with Yes every 200 ms until it is cancelled in the finally
		// block.
		Runnable yes = ConfigCenterWindow.answerMessageBoxes(display, SWT.YES);
		try {
			window.open();
		} finally {
			display.timerExec(-1, yes);
		}
		// The template must be gone from both the file and the menu.
		assertNull(template("UnitGone"));
		assertFalse(inTemplateMenu("UnitGone"));
	}

	@Test
	public void theDesignerCopyOfTheMainWindowBuildsWithAMenuBarAndTheEditor() throws Exception {
		// These statics are saved before building the designer copy and restored in the finally
		// block.
		AnnotationRulerColumn column = CommonUtil.annotationRulerColumn;
		Image image = CommonUtil.image, image1 = CommonUtil.image1;
		try {
			new test().createContents();
			assertNotNull(test.shell.getMenuBar());
			assertNotNull(test.inputText);
		} finally {
			if (test.shell != null)
				test.shell.dispose();
			CommonUtil.annotationRulerColumn = column;
			CommonUtil.image = image;
			CommonUtil.image1 = image1;
		}
	}
}
