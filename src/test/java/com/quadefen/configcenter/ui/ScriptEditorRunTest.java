/*
 * Exercises the script editor tab through a real window. Run and Debug are driven via the tool
 * items, and the result display, task queue, command validation, agent start-up and detail page
 * code are called directly. One window and one Spring context serve every test: openWindow clears
 * islisten and selects the tab at index 3. closeWindow frees agents, cancels timers, disposes the
 * shell and restores config.properties. run() places script text in the editor, clicks Run and
 * pumps the display until CommonUtil.isExecuting drops. Tests that build their own folders swap
 * them into DoController's static fields and restore the originals in finally.
 */
package com.quadefen.configcenter.ui;

import static org.junit.Assert.*;

import com.quadefen.configcenter.controler.resultbuffer.BlockResult;
import com.quadefen.configcenter.controler.resultbuffer.Result;
import com.quadefen.configcenter.controler.resultbuffer.ResultBuffer;
import com.quadefen.configcenter.controler.resultdisplayer.DetailBlockResult;
import com.quadefen.configcenter.controler.resultdisplayer.TabFolderResultDisplayManager;
import com.quadefen.configcenter.informationData.script.CommandBlock;
import com.quadefen.configcenter.informationData.script.RunScript;
import com.quadefen.configcenter.raidConnecter.agentmanager.resource.CLIConnecter;
import com.quadefen.configcenter.raidConnecter.task.TaskBuffer;
import com.quadefen.configcenter.uc.DoController;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;

/**
 * Script editor Run and Debug through the program's context, window and tool items, against the
 * raidcmd stand-in (working dir: the build's app folder).
 */
public class ScriptEditorRunTest {
	static final Path CONFIG = Paths.get("config.properties");
	/**
	 * The config is snapshotted before the writeProperties calls, so closeWindow can restore it.
	 */
	static byte[] config;
	static GenericApplicationContext context;
	static Display display;

	@BeforeClass
	public static void openWindow() throws Exception {
		config = Files.readAllBytes(CONFIG);
		CommonUtil.writeProperties("displayfirstRunTime", "1");
		CommonUtil.writeProperties("displayRunTime", "1");
		// A cancelled Timer rejects new tasks, and this class's own teardown cancels
		// CommonUtil.timer, so a fresh daemon timer is installed first.
		CommonUtil.timer = new Timer(true);
		CommonUtil.islisten = false; // the editor's result buttons get their listeners again in this window
		context = ConfigCenterWindow.open("127.0.0.1", "127.0.0.2/secret");
		display = CreateContents.display;
		CreateContents.shell.open();
		CreateContents.tabFolder.setSelection(3);
	}

	@AfterClass
	public static void closeWindow() throws Exception {
		// Each agent's resource is freed and the buffer dropped so no agent outlives the class.
		if (DoController.getAgentbuffer() != null) {
			for (CLIConnecter agent : DoController.getAgentbuffer().getResourceList())
				agent.freeResource();
			CommonUtil.setAgentFlag(false);
			DoController.setAgentbuffer(null);
		}
		CommonUtil.timer.cancel();
		AddDUCButtonListener.cancelAll();
		// islisten is cleared so a window opened later wires its result-button listeners again, as
		// openWindow here relies on.
		CommonUtil.islisten = false;
		CommonUtil.forwardstate = "debug";
		CreateContents.shell.dispose();
		context.close();
		Files.write(CONFIG, config);
	}

	static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			if (!display.readAndDispatch())
				Thread.sleep(20);
		}
	}

	static void click(Widget w) {
		w.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Column 3 of the result table holds a row's status text.
	 */
	static String status(int row) {
		return DoController.reslutTable.getItem(row).getText(3);
	}

	/**
	 * The row is selected with an explicit Selection event, because setSelection alone fires none.
	 * The detail is then opened and its text read after the closing Disconnect line arrives.
	 */
	static String detail(int row) throws InterruptedException {
		DoController.reslutTable.setSelection(row);
		DoController.reslutTable.notifyListeners(SWT.Selection, new Event());
		click(CreateContents.detailButton);
		assertEquals(2, CreateContents.resultTab.getItemCount());
		StyledText text = (StyledText) CreateContents.resultTab.getItem(1).getControl();
		waitFor("the detail", () -> text.getText().contains("Disconnect"));
		// A width above 1 shows the page was laid out, not just created.
		assertTrue("the detail page is laid out", text.getBounds().width > 1);
		String s = text.getText();
		// The detail is closed so resultTab is back to one page, which the item-count check of the
		// next call expects.
		click(CreateContents.closedetailButton);
		return s;
	}

	static void run(String script) throws InterruptedException {
		assertFalse("a script is still running", CommonUtil.isExecuting); // else Run answers with a message box
		CreateContents.inputText.setText(script);
		click(CreateContents.runToolItem);
		// run returns only once nothing is executing, so the next test can start a run.
		waitFor("the run", () -> !CommonUtil.isExecuting);
	}

	@Test
	public void threeCommandsRunOnTwoDevicesEachWithItsOwnOutput() throws Exception {
		// A "#device" header lists both devices, the second with its password, followed by three
		// commands and "#end". Each device gets one result row.
		run("#device 127.0.0.1,127.0.0.2 -p secret\r\nshow controller\r\nshow disk\r\nshow clock\r\n#end");
		String done = I18N.getMessageByKeyword("runend");
		assertEquals(2, DoController.reslutTable.getItemCount());
		assertEquals("127.0.0.1", DoController.reslutTable.getItem(0).getText(1));
		assertEquals(done, status(0));
		assertEquals(done, status(1));
		assertEquals(I18N.getMessageByKeyword("editorrunend"), CreateContents.statusText.getText());
		assertTrue(CreateContents.runToolItem.getEnabled());
		// The details are read one after the other, since each call closes its page before the
		// next one opens.
		String alpha = detail(0), beta = detail(1);
		assertTrue(alpha, alpha.contains("Name: Alpha") && alpha.contains("ST3500630NS") && alpha.contains("Show clock"));
		assertTrue(beta, beta.contains("Name: Beta") && beta.contains("WD5003ABYX") && beta.contains("Show clock"));
		// The second device's output must not contain the first device's name, so the outputs are
		// not mixed.
		assertFalse(beta, beta.contains("Alpha"));
	}

	@Test
	public void aWrongPasswordShowsThePasswordStatusAndALaterRunIsNotTimedOut() throws Exception {
		// overtime is set to 1, so the 1.5-second sleep below takes the failed block past it. The
		// value is reset to 180 in finally.
		CommonUtil.writeProperties("overtime", "1");
		try {
			run("#device 127.0.0.2 -p wrong,127.0.0.1\r\nshow controller\r\n#end");
			// The device with the wrong password, in row 0, shows the password-error status, while
			// the other device finishes normally.
			assertEquals(I18N.getMessageByKeyword("passerror"), status(0));
			assertEquals(I18N.getMessageByKeyword("runend"), status(1));
			Thread.sleep(1500); // past overtime since the results view last saw the failed block
			// The same devices run again with the right password. Both must end normally rather
			// than be reported as overtime.
			run("#device 127.0.0.2 -p secret,127.0.0.1\r\nshow controller\r\n#end");
			assertEquals(I18N.getMessageByKeyword("runend"), status(0));
			assertEquals(I18N.getMessageByKeyword("runend"), status(1));
		} finally {
			CommonUtil.writeProperties("overtime", "180");
		}
	}

	@Test
	public void aCliTypeOtherThanEsStartsTheEsvaTool() throws Exception {
		// Any cliType other than "es" must start the tool jar named below as a child process of
		// this JVM.
		CommonUtil.cliType = "esva";
		CLIConnecter agent = new CLIConnecter(display, null);
		try {
			assertTrue(ProcessHandle.current().children().anyMatch(
					p -> Arrays.asList(p.info().arguments().orElse(new String[0])).contains("raidcmd_ESVA10.jar")));
		} finally {
			// freeResource ends the started tool; cliType is set back so later tests start the
			// default tool.
			agent.freeResource();
			CommonUtil.cliType = "es";
		}
	}

	@Test
	public void anUnknownCommandIsRefusedAndMarked() throws Exception {
		// validateCommand is private, so it is called through reflection with the script lines and
		// the source viewer.
		Method check = DoController.class.getDeclaredMethod("validateCommand", String[].class, TextViewer.class);
		check.setAccessible(true);
		DoController controller = context.getBean(DoController.class);
		String[] script = { "#device 127.0.0.1", "show disk", "format everything", "#end" };
		CreateContents.inputText.setText(String.join("\r\n", script));
		// The unknown command makes validation fail. Its line, index 2 counted from zero, is
		// underlined in the editor.
		assertEquals(false, check.invoke(controller, script, CreateContents.sourceViewer));
		int offset = CreateContents.inputText.getOffsetAtLine(2);
		assertTrue(CreateContents.inputText.getStyleRangeAtOffset(offset).underline);
		StyleRange good = CreateContents.inputText.getStyleRangeAtOffset(CreateContents.inputText.getOffsetAtLine(1));
		// A valid line has either no style range or one without underline.
		assertTrue(good == null || !good.underline);
		// Swapping in known commands makes the same script pass.
		script[2] = "show clock";
		assertEquals(true, check.invoke(controller, script, CreateContents.sourceViewer));
		script[2] = "set controller date 20200102 030405 gmt=+8";
		assertEquals(true, check.invoke(controller, script, CreateContents.sourceViewer));
	}

	@Test
	public void aLineHoldingASemicolonIsOneLineAndRefused() throws Exception {
		// The run count is taken first, so the test can show that no run started.
		int runs = CommonUtil.getRunCount();
		Runnable yes = ConfigCenterWindow.answerMessageBoxes(display, SWT.YES); // "the script is not valid"
		try {
			// The lines are split on "\n", so "show disk;show ld" stays one line and is refused.
			// The YES answerer closes the invalid-script box.
			run("#device 127.0.0.1\nshow disk;show ld\n#end");
		} finally {
			display.timerExec(-1, yes);
		}
		assertEquals("no run started", runs, CommonUtil.getRunCount());
	}

	@Test
	public void progressCountsFinishedBlocksWithoutRoundingEachDown() throws Exception {
		// eight devices, one finished before; the second one finishing is 25%, not (100/8)*2 = 24%
		TabFolder folder = new TabFolder(CreateContents.shell, SWT.NONE);
		Table table = new Table(folder, SWT.NONE);
		new TabItem(folder, SWT.NONE).setControl(table);
		// Four columns, so column 3 (the status) exists for every row.
		for (int i = 0; i < 4; i++)
			new TableColumn(table, SWT.NONE);
		RunScript script = new RunScript();
		for (int i = 1; i <= 8; i++) {
			new TableItem(table, SWT.NONE).setText(new String[] { "" + i, "10.0.0." + i, "1", I18N.getMessageByKeyword("runonestart") });
			CommandBlock block = new CommandBlock();
			block.setDeviceIdentifier("10.0.0." + i);
			block.setSerialNumber(1);
			block.setLinenumber(Arrays.asList(0, 1));
			script.setBlocks(block);
		}
		ResultBuffer results = new ResultBuffer();
		results.createResultBuffer("1", new Vector<String>(List.of("10.0.0.2;1")), "10.0.0.2;1");
		results.addResult("1", "10.0.0.2", 1, 0, "connected", 1L, null, "10.0.0.2;1");
		results.addResult("1", "10.0.0.2", 1, 1, "disconnected", 2L, null, "10.0.0.2;1");
		TabFolder saved = DoController.tabFoler;
		DoController.tabFoler = folder;
		// With runsum 8 and completenum 1, this block makes 2 of 8 done. The bar must read 2 * 100
		// / 8 = 25, not (100 / 8) * 2 = 12 * 2 = 24.
		CommonUtil.setRunsum(8);
		DoController.completenum = 1;
		CommonUtil.setHasStop(false);
		CommonUtil.times.clear();
		CommonUtil.stopblock.clear();
		CommonUtil.isExecuting = true; // as during a run: the bar is reset once nothing runs
		try {
			new TabFolderResultDisplayManager().doProcess(CreateContents.shell, folder, "parallel", results, display, script,
					null, "editor");
			assertEquals(I18N.getMessageByKeyword("runend"), table.getItem(1).getText(3));
			assertEquals(25, CreateContents.progressBar.getSelection());
		} finally {
			CommonUtil.isExecuting = false;
			DoController.tabFoler = saved;
			folder.dispose();
			CreateContents.progressBar.setSelection(0);
			TabFolderResultDisplayManager.inputisnull();
		}
	}

	static CommandBlock block(String device) {
		CommandBlock block = new CommandBlock();
		block.setDeviceIdentifier(device);
		block.setSerialNumber(1);
		block.setLinenumber(Arrays.asList(0, 1));
		return block;
	}

	@Test
	public void aSecondScriptsBlockIsQueuedBesideAnotherScriptsEmptiedOne() throws Exception {
		TaskBuffer tasks = new TaskBuffer();
		tasks.addTask(block("10.0.0.1"), "1", null);
		// The first script's buffer is removed after its block was queued, which leaves an emptied
		// entry beside the next one.
		tasks.removeTaskBuffer("1"); // the first script stopped
		CommandBlock second = block("10.0.0.2");
		tasks.addTask(second, "2", null);
		boolean agents = CommonUtil.isAgentFlag();
		CommonUtil.setAgentFlag(false); // no wait when nothing is queued
		try {
			// getTask must hand out the second script's block rather than stop at the emptied
			// entry.
			assertSame(second, tasks.getTask());
		} finally {
			CommonUtil.setAgentFlag(agents);
		}
	}

	@Test
	public void anAgentWhoseToolDidNotStartTakesNoTask() throws Exception {
		String home = System.getProperty("java.home");
		System.setProperty("java.home", "/nonexistent"); // no java to start the tool with
		CLIConnecter agent;
		try {
			// The agent is built while java.home points nowhere, so its tool cannot start. The
			// property is restored at once.
			agent = new CLIConnecter(display, null);
		} finally {
			System.setProperty("java.home", home);
		}
		TaskBuffer tasks = new TaskBuffer();
		tasks.setType("parallel");
		CommandBlock queued = block("10.0.0.1");
		tasks.addTask(queued, "1", null);
		agent.setTaskBuffer(tasks);
		agent.setResultBuffer(new ResultBuffer());
		boolean agents = CommonUtil.isAgentFlag();
		CommonUtil.setAgentFlag(true);
		// With the agent flag on, the agent runs on its own thread; join waits up to 2 seconds for
		// it to end.
		Thread t = new Thread(agent);
		t.start();
		t.join(2000);
		// The flag is turned off right after the join, so a still-running agent loop would not
		// keep taking tasks.
		CommonUtil.setAgentFlag(false);
		try {
			assertFalse("the agent ended", t.isAlive());
			// The failed agent must leave its block in the queue for another agent to take.
			assertSame("the block is still queued for a working agent", queued, tasks.getTask());
			agent.freeResource(); // as Stop and Exit do for every agent
			agent.cancelPause();
		} finally {
			CommonUtil.setAgentFlag(agents);
		}
	}

	@Test
	public void aDetailOpenedBeforeTheFirstResultWaitsForIt() throws Exception {
		String key = "10.0.0.1;1";
		TabFolder folder = new TabFolder(CreateContents.shell, SWT.NONE);
		Table table = new Table(folder, SWT.NONE);
		new TabItem(folder, SWT.NONE).setControl(table);
		for (int i = 0; i < 4; i++)
			new TableColumn(table, SWT.NONE);
		// The row starts in the runonestart state, as before any result has arrived.
		new TableItem(table, SWT.NONE).setText(new String[] { "1", "10.0.0.1", "1", I18N.getMessageByKeyword("runonestart") });
		// The detail page is titled with the key "address;serial" and selected, as an open detail
		// would be.
		TabItem page = new TabItem(folder, SWT.NONE);
		page.setText(key);
		StyledText text = new StyledText(folder, SWT.NONE);
		page.setControl(text);
		folder.setSelection(1);
		BlockResult started = new BlockResult(); // the block's agent has started, no line has come back yet
		started.setBlockIdentifier("10.0.0.1");
		started.setResults(new Vector<Result>());
		CommonUtil.temp.put(key, started);
		CommonUtil.setMap(key, Arrays.asList(0, 1));
		TabFolder savedFolder = DoController.tabFoler;
		String savedTab = DoController.mainTab;
		Shell main = CreateContents.shell;
		Timer timer = new Timer(true);
		DoController.tabFoler = folder;
		DoController.mainTab = "editor";
		CommonUtil.setRunsum(1);
		DoController.completenum = 0;
		// The detail's timer is registered under the same key, so the test can check it survives.
		AddDUCButtonListener.setTimers(key, timer);
		CreateContents.shell = null; // a "no result" box would wait for a click; without the main shell it throws instead
		try {
			// run() is called on this thread, which keeps all widget access on the display thread.
			new DetailBlockResult(key, text, display, table, 0).run();
			assertFalse("the detail page stays open", page.isDisposed());
			// With no result yet, the detail must neither close nor drop its timer, and must wait
			// for the first result.
			assertSame("its timer goes on", timer, AddDUCButtonListener.getTimer(key));
		} finally {
			CreateContents.shell = main;
			AddDUCButtonListener.cancelTimer(key);
			CommonUtil.temp.remove(key);
			DoController.tabFoler = savedFolder;
			DoController.mainTab = savedTab;
			folder.dispose();
		}
	}

	static void debugToTheBreakPoint() throws InterruptedException {
		assertFalse("a script is still running", CommonUtil.isExecuting);
		click(CreateContents.debugToolItem);
		// The pause is reached when Continue is enabled and the output already lists the disks.
		waitFor("the break point", () -> CreateContents.continueToolItem.getEnabled() && result().contains("3 disk(s)"));
		// sendRecord shows exactly the commands sent so far: the connect plus the two lines up to
		// and including the break point, but not show clock.
		assertEquals(List.of("connect 127.0.0.1", "show controller", "show disk"), CommonUtil.sendRecord);
		assertFalse(result(), result().contains("Show clock"));
	}

	static void continueToTheEnd() throws InterruptedException {
		click(CreateContents.continueToolItem);
		// Continue must run the rest of the script through to the Disconnect line and end the
		// session.
		waitFor("the end", () -> !CommonUtil.isExecuting && result().contains("Disconnect"));
		assertEquals(I18N.getMessageByKeyword("debugend"), CreateContents.statusText.getText());
		assertTrue(CreateContents.runToolItem.getEnabled() && CreateContents.debugToolItem.getEnabled());
		// After the end, Run and Debug are enabled again and the stepping tools are disabled.
		assertFalse(CreateContents.continueToolItem.getEnabled() || CreateContents.stepByToolItem.getEnabled());
	}

	@Test
	public void debugStopsAfterTheBreakPointThenStepsContinuesAndStops() throws Exception {
		HashMap<Integer, Integer> breakPoints = new HashMap<Integer, Integer>();
		// The break point is set on line index 2 counted from zero. In the script below that is
		// "show disk", and execution pauses after it is sent.
		breakPoints.put(2, 2);
		CommonUtil.setLineImage(breakPoints);
		try {
			CreateContents.inputText.setText("#device 127.0.0.1\r\nshow controller\r\nshow disk\r\nshow clock\r\n#end");
			debugToTheBreakPoint();
			// The paused line is shown with a background colour.
			assertNotNull("the current line is marked", CreateContents.inputText.getLineBackground(2));
			assertFalse(CreateContents.runToolItem.getEnabled());
			assertTrue(CreateContents.stopToolItem.getEnabled());
			// A step sends exactly one more command: sendRecord grows to 4 entries and the clock
			// output appears, but there is no disconnect yet.
			click(CreateContents.stepByToolItem);
			waitFor("the step", () -> result().contains("Show clock"));
			assertEquals(4, CommonUtil.sendRecord.size());
			assertFalse(result(), result().contains("Disconnect"));
			continueToTheEnd();

			debugToTheBreakPoint();
			// Stop ends the session while it is paused, restoring the same tool states as a normal
			// end.
			click(CreateContents.stopToolItem);
			assertEquals(I18N.getMessageByKeyword("debugend"), CreateContents.statusText.getText());
			assertTrue(CreateContents.runToolItem.getEnabled() && CreateContents.debugToolItem.getEnabled());
			assertFalse(CreateContents.continueToolItem.getEnabled() || CreateContents.stopToolItem.getEnabled());
			// The test waits until every tool process the session started has exited before
			// opening the next session.
			waitFor("the controller tools to end", () -> ProcessHandle.current().children().noneMatch(ProcessHandle::isAlive));

			// new agents now: Continue must send on this session's one
			debugToTheBreakPoint();
			continueToTheEnd();
		} finally {
			// The break points are cleared so later runs do not pause.
			CommonUtil.setLineImage(new HashMap<Integer, Integer>());
		}
	}

	/**
	 * Returns the text of the first resultTab page, where run and debug output accumulate.
	 */
	static String result() {
		return ((StyledText) CreateContents.resultTab.getItem(0).getControl()).getText();
	}
}
