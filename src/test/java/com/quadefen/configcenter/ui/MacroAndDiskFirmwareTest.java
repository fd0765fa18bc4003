/*
 * Drives the device macro, disk listing and disk firmware paths of the real configuration window
 * from start to finish. It fires SWT Selection events on the window's widgets, or calls
 * DoController.doProcess directly, and then pumps the display until shared CommonUtil flags report
 * completion. All tests share one window, one Spring context and one display, created once in
 * openWindow and torn down in closeWindow. Each test therefore sets the static CommonUtil state it
 * relies on (selected devices, isdocess, isExecuting, listarray, diskarray) before calling in. The
 * files the program rewrites are read first and written back at the end. A self-rescheduling
 * display timer closes JFace message dialogs so that information boxes never stall a wait.
 */
package com.quadefen.configcenter.ui;

import static org.junit.Assert.*;

import com.quadefen.configcenter.controler.resultbuffer.ResultBuffer;
import com.quadefen.configcenter.controler.resultdisplayer.TabFolderResultDisplayManager;
import com.quadefen.configcenter.informationData.script.Command;
import com.quadefen.configcenter.informationData.script.CommandBlock;
import com.quadefen.configcenter.informationData.script.RunScript;
import com.quadefen.configcenter.informationData.script.TextCommand;
import com.quadefen.configcenter.informationData.wizarddata.WizardPrecompiler;
import com.quadefen.configcenter.raidConnecter.agentmanager.AgentBuffer;
import com.quadefen.configcenter.raidConnecter.agentmanager.resource.CLIConnecter;
import com.quadefen.configcenter.uc.DoController;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.FirmwareSet;
import com.quadefen.configcenter.util.I18N;
import com.quadefen.configcenter.util.ImportConfigXml;
import com.quadefen.configcenter.util.LoadConfigXml;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.GenericApplicationContext;

/**
 * Device tab macros and the disk firmware tab, run through the program's own context and listeners against the
 * raidcmd stand-in (working dir: the build's app folder).
 */
public class MacroAndDiskFirmwareTest {
	/**
	 * These paths are resolved against the working directory. STATE holds per-disk properties such
	 * as disk.0, whose sixth space-separated field the firmware tests read back as the disk's
	 * revision.
	 */
	static final Path CONFIG = Paths.get("config.properties"), DISKS = Paths.get("resource/DiskConfig.xml"),
			STATE = Paths.get("raidcmd-127.0.0.1.state");
	/**
	 * These are the bytes as they were before any test ran. state stays null when the state file
	 * did not exist, and closeWindow then deletes the file instead of rewriting it.
	 */
	static byte[] config, disks, state;
	static GenericApplicationContext context;
	static Display display;
	/**
	 * closeMessageDialogs reschedules itself only while this is true. closeWindow clears it so the
	 * 200 ms polling chain ends at its next firing.
	 */
	static boolean closing = true;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void openWindow() throws Exception {
		// The file is read before the writeProperties calls below change config.properties, so
		// closeWindow can restore it byte for byte.
		config = Files.readAllBytes(CONFIG);
		disks = Files.readAllBytes(DISKS);
		state = Files.exists(STATE) ? Files.readAllBytes(STATE) : null;
		CommonUtil.writeProperties("displayfirstRunTime", "1");
		CommonUtil.writeProperties("displayRunTime", "1");
		// the start for "en,es,127.0.0.1////,127.0.0.2/secret///"
		CommonUtil.controllerInfo.clear();
		// Each entry comes from device(). The password values match the arguments given to open
		// below: a single space for the first address and "secret" for the second.
		CommonUtil.controllerInfo.add(device("127.0.0.1", " "));
		CommonUtil.controllerInfo.add(device("127.0.0.2", "secret"));
		// open returns the Spring context. The tests fetch DoController and ResultBuffer beans
		// from it, while widgets are reached through the static fields of CreateContents.
		context = ConfigCenterWindow.open("127.0.0.1", "127.0.0.2/secret");
		display = CreateContents.display;
		CreateContents.shell.open();
		// The dialog closer is started once for the whole class and stays active until closeWindow
		// runs.
		closeMessageDialogs();
	}

	@AfterClass
	public static void closeWindow() throws Exception {
		// If openWindow failed before reading the config, there is nothing to restore and context
		// may be null, so teardown returns at once.
		if (config == null)
			return;
		Files.write(CONFIG, config);
		Files.write(DISKS, disks);
		if (state == null)
			Files.deleteIfExists(STATE);
		else
			Files.write(STATE, state);
		closing = false;
		CommonUtil.controllerInfo.clear();
		// This undoes the value 4 that the disk listing test sets.
		CommonUtil.setDownloadFlag(1);
		if (DoController.getAgentbuffer() != null) {
			// Every agent's resource is freed before the buffer is dropped, so later test classes
			// in the same JVM start with no agents and the agent flag off.
			for (CLIConnecter agent : DoController.getAgentbuffer().getResourceList())
				agent.freeResource();
			CommonUtil.setAgentFlag(false);
			DoController.setAgentbuffer(null);
		}
		// A cancelled java.util.Timer rejects new tasks, so a fresh daemon timer replaces it for
		// code that runs later in the JVM.
		CommonUtil.timer.cancel();
		CommonUtil.timer = new Timer(true);
		if (CreateContents.shell != null)
			CreateContents.shell.dispose();
		context.close();
	}

	/**
	 * Builds one controllerInfo entry. Only ip and password vary; name, model and ControllerID
	 * hold a single space.
	 */
	static Map<String, String> device(String ip, String password) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("ip", ip);
		m.put("password", password);
		m.put("name", " ");
		m.put("model", " ");
		m.put("ControllerID", " ");
		return m;
	}

	/** The update ends in a JFace information box (an SWT shell): close it as a user would. */
	static void closeMessageDialogs() {
		// A JFace Window stores itself as its shell's data. Scanning every shell each 200 ms and
		// closing those whose data is a MessageDialog ends dialogs that would otherwise block in
		// their own event loop.
		display.timerExec(200, () -> {
			for (Shell s : display.getShells())
				if (s.getData() instanceof MessageDialog)
					((MessageDialog) s.getData()).close();
			if (closing)
				closeMessageDialogs();
		});
	}

	/**
	 * The program posts its result updates to the display, so this loop runs the SWT event queue
	 * on the calling thread. It sleeps 20 ms only when no event was pending, and fails with the
	 * given label after 60 seconds.
	 */
	static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			if (!display.readAndDispatch())
				Thread.sleep(20);
		}
	}

	/**
	 * Writes each flag as the string "true" or "false" into isSelectDevice by position. For
	 * example, select(true, false) sets only indices 0 and 1, and entries past the argument count
	 * keep their previous values.
	 */
	static void select(boolean... devices) {
		for (int i = 0; i < devices.length; i++)
			CommonUtil.isSelectDevice[i] = "" + devices[i];
	}

	/**
	 * The Random is seeded with the size, so a given size always yields the same bytes. Each file
	 * is named after its size, so one test can ask for each size only once, because
	 * TemporaryFolder.newFile fails on an existing name.
	 */
	File firmware(int size) throws Exception {
		byte[] b = new byte[size];
		new Random(size).nextBytes(b);
		File f = tmp.newFile("fw" + size + ".bin");
		Files.write(f.toPath(), b);
		return f;
	}

	@Test
	public void macroAppliedToTwoDevicesShowsEachOutputUnderDetail() throws Exception {
		select(true, true);
		// If several rows share the name, the last matching row is the one selected.
		int row = -1;
		for (int i = 0; i < CreateContents.macroTable.getItemCount(); i++)
			if (CreateContents.macroTable.getItem(i).getText(0).equals("ShowStatus"))
				row = i;
		assertTrue("the shipped two-command macro is listed", row >= 0);
		CreateContents.macroTable.setSelection(row);
		// Notifying the listeners directly acts as a click; the macro then runs on both devices
		// selected above.
		CreateContents.applyButton.notifyListeners(SWT.Selection, new Event());
		String done = I18N.getMessageByKeyword("runend");
		// The run counts as finished only when both rows exist, both show the runend text in
		// column 3, and isExecuting is false.
		waitFor("both devices", () -> CreateContents.deviceTable.getItemCount() == 2 && !CommonUtil.isExecuting
				&& CreateContents.deviceTable.getItem(0).getText(3).equals(done)
				&& CreateContents.deviceTable.getItem(1).getText(3).equals(done));
		assertEquals(I18N.getMessageByKeyword("editorrunend"), CreateContents.deviceStatus.getText());

		TableItem second = CreateContents.deviceTable.getItem(1);
		assertEquals("127.0.0.2", second.getText(1));
		CreateContents.deviceTable.setSelection(1);
		// Programmatic setSelection in SWT sends no event, so the Selection event is fired by hand
		// to let the table's listener see the chosen row.
		CreateContents.deviceTable.notifyListeners(SWT.Selection, new Event());
		CreateContents.deviceDetailButton.notifyListeners(SWT.Selection, new Event());
		// The detail opens as a second page beside the results page.
		assertEquals(2, CreateContents.deviceRs_tabFolder.getItemCount());
		StyledText detail = (StyledText) CreateContents.deviceRs_tabFolder.getItem(1).getControl();
		// The detail text arrives asynchronously, so the test waits until the closing Disconnect
		// line is present.
		waitFor("the detail", () -> detail.getText().contains("Disconnect"));
		assertTrue(detail.getText(), detail.getText().contains("Name: Beta"));
		assertTrue(detail.getText(), detail.getText().contains("WD5003ABYX"));
		// back on the results the first row is selected, then the open detail is closed: its own timer goes
		Timer first = new Timer(true), open = new Timer(true); // the first row's detail and this one, both still running
		// Timers are keyed as "address;serial". Registering one for each row lets the test check
		// that closing the detail cancels only the timer of the page being closed.
		AddDeviceButtonListener.setTimers("127.0.0.1;1", first);
		AddDeviceButtonListener.setTimers("127.0.0.2;1", open);
		CreateContents.deviceRs_tabFolder.setSelection(0);
		CreateContents.deviceTable.setSelection(0);
		CreateContents.deviceTable.notifyListeners(SWT.Selection, new Event());
		CreateContents.deviceRs_tabFolder.setSelection(1);
		CreateContents.deviceRs_tabFolder.notifyListeners(SWT.Selection, new Event());
		CreateContents.deviceCloseButton.notifyListeners(SWT.Selection, new Event());
		assertEquals(1, CreateContents.deviceRs_tabFolder.getItemCount());
		// The closed page's timer is removed, while the first row's timer stays registered.
		assertNull(AddDeviceButtonListener.getTimer("127.0.0.2;1"));
		assertSame(first, AddDeviceButtonListener.getTimer("127.0.0.1;1"));
		// The remaining timer is cancelled so it does not outlive the test.
		AddDeviceButtonListener.cancelTimer("127.0.0.1;1");
	}

	@Test
	public void showDiskListsTheDisksOfBothDevices() throws Exception {
		select(true, true);
		// The table is cleared so the row count reflects only this run.
		CreateContents.diskTable.removeAll();
		// doProcess is called directly, so the state a normal run would set is set by hand. The
		// wait below sees isExecuting turn false when the listing ends.
		CommonUtil.setDownloadFlag(4);
		CommonUtil.isExecuting = true;
		CommonUtil.isdocess = true; // keeps the closing summary box shut; the listing does not depend on it
		try {
			// The call runs the script "show disk" in "download" mode and "parallel" over the
			// devices selected above, with an empty device array.
			context.getBean(DoController.class).doProcess(CreateContents.sourceViewer, CreateContents.tabFolder, "show disk",
					null, "download", "parallel", display, CreateContents.helpShowText, context.getBean(ResultBuffer.class),
					new String[0]);
			waitFor("the disk list", () -> !CommonUtil.isExecuting);
		} finally {
			CommonUtil.isdocess = false;
		}
		// Six rows in total across the two devices.
		assertEquals(6, CreateContents.diskTable.getItemCount());
		java.util.List<String> rows = new java.util.ArrayList<String>(); // the devices answer in either order
		for (TableItem row : CreateContents.diskTable.getItems())
			rows.add(row.getText(0) + " " + row.getText(1) + " " + row.getText(2) + " " + row.getText(4));
		assertTrue(rows.toString(), rows.contains("127.0.0.1 0 On-Line ST3500630NS"));
		assertTrue(rows.toString(), rows.contains("127.0.0.2 2 Used WD5003ABYX"));
	}

	@Test
	public void passthroughUpdatesTwoDisksOneAfterTheOther() throws Exception {
		select(true, true);
		// 1300 bytes is two full 512-byte sectors plus a 276-byte remainder (1300 − 1024), so the
		// last chunk is partial.
		File image = firmware(1300); // not a multiple of 512 bytes
		CommonUtil.firmwarepath = image.getPath();
		// what the Start button queues for two checked disks of 127.0.0.1 after the user said yes to both
		CommonUtil.isdocess = true;
		CommonUtil.isfirewareupdateend = false;
		CommonUtil.hasStop = false;
		CommonUtil.diskarray.add("127.0.0.1:0");
		CommonUtil.diskarray.add("127.0.0.1:1");
		CommonUtil.listarray.add(new String[] { "1", "Sega", "passthrough", "parallel", "127.0.0.1" });
		// The script text is the disk number "0", and the last argument limits the run to
		// 127.0.0.1.
		context.getBean(DoController.class).doProcess(CreateContents.sourceViewer, CreateContents.tabFolder, "0", "Sega",
				"passthrough", "parallel", display, CreateContents.helpShowText, context.getBean(ResultBuffer.class),
				new String[] { "127.0.0.1" });
		// isfirewareupdateend is set only after the whole queue, both disks included, has
		// finished.
		waitFor("both disks", () -> CommonUtil.isfirewareupdateend);
		assertTrue(CommonUtil.issuccessful);
		assertEquals(I18N.getMessageByKeyword("editorrunend"), CreateContents.diskStatus.getText());
		CRC32 crc = new CRC32();
		crc.update(Files.readAllBytes(image.toPath()));
		// The expected revision is the low 16 bits of the image's CRC32 as four upper-case hex
		// digits. For example, a CRC of 0x1234ABCD gives "ABCD".
		String revision = String.format("%04X", crc.getValue() & 0xFFFF);
		Properties p = new Properties();
		p.load(Files.newInputStream(STATE));
		assertEquals(revision, p.getProperty("disk.0").split(" ")[5]);
		assertEquals(revision, p.getProperty("disk.1").split(" ")[5]);
	}

	@Test
	public void aDiskUpdatePastItsTimeIsReportedOnce() throws Exception {
		// a passthrough block still without its last result three hours after it was last seen, its last line the disconnect
		ResultBuffer results = new ResultBuffer();
		results.createResultBuffer("1", new Vector<String>(List.of("127.0.0.1;1")), "127.0.0.1;1");
		results.addResult("1", "127.0.0.1", 1, 0, "connected", 1L, null, "127.0.0.1;1");
		results.addResult("1", "127.0.0.1", 1, 1, "disconnected", 2L, null, "127.0.0.1;1");
		CommandBlock block = new CommandBlock();
		block.setDeviceIdentifier("127.0.0.1");
		block.setSerialNumber(1);
		block.setLinenumber(Arrays.asList(0, 1, 2));
		RunScript script = new RunScript();
		script.setBlocks(block);
		// The last-seen time is set 10801 seconds back, which is three hours plus one second, so
		// it lies just past the three-hour limit.
		CommonUtil.times.put("127.0.0.1;1", System.currentTimeMillis() - 10801 * 1000L);
		CommonUtil.issuccessful = true;
		CommonUtil.listarray.clear();
		// runsum is 2 and completenum is 0, so this one block does not finish the run.
		CommonUtil.setRunsum(2);
		DoController.completenum = 0;
		AgentBuffer agents = DoController.getAgentbuffer();
		boolean flag = CommonUtil.isAgentFlag();
		// An empty agent buffer means nothing outside the test is contacted. The original buffer
		// and flag are put back in the finally block.
		DoController.setAgentbuffer(new AgentBuffer(0, null, null, new Vector<CLIConnecter>(), display, null));
		int[] reports = { 0 };
		// The SWT.Show filter counts every MessageDialog shell that becomes visible; the polling
		// closer then dismisses it.
		Listener shown = e -> {
			if (e.widget instanceof Shell && e.widget.getData() instanceof MessageDialog)
				reports[0]++;
		};
		display.addFilter(SWT.Show, shown);
		try {
			new TabFolderResultDisplayManager().doProcess(CreateContents.shell, CreateContents.tabFolder, "parallel", results,
					display, script, null, "passthrough");
		} finally {
			display.removeFilter(SWT.Show, shown);
			DoController.setAgentbuffer(agents);
			CommonUtil.setAgentFlag(flag);
			CommonUtil.times.clear();
		}
		// The overdue block must produce exactly one report, not one per check.
		assertEquals(1, reports[0]);
		assertTrue(CommonUtil.isfirewareupdateend);
	}

	@Test
	public void headerCountsTheSectorsOfASmallImage() throws Exception {
		// record[1] holds the byte count as text and record[2] holds a hex header string.
		String[] record = FirmwareSet.FirmwareMessageGet(firmware(1300).getPath()).get(0);
		assertEquals("1300", record[1]);
		// The sector count is the number of whole 512-byte sectors. For 1300 bytes, 1300 / 512
		// gives 2, so the low byte is "02"; a 100-byte image gives 0.
		assertEquals("02", record[2].substring(18, 20)); // low byte of the sector count
		assertEquals("00", record[2].substring(22, 24)); // high byte
		assertEquals("00", FirmwareSet.FirmwareMessageGet(firmware(100).getPath()).get(0)[2].substring(18, 20));
	}

	@Test
	public void aMissingFirmwareFileEndsTheUpdateAsFailed() throws Exception {
		CommonUtil.firmwarepath = new File(tmp.getRoot(), "absent.bin").getPath();
		// With no firmware file, passthrough builds no script and returns null.
		assertNull(new WizardPrecompiler().passthrough(new String[] { "127.0.0.1" }, "0", 1));
		CommonUtil.isdocess = true;
		CommonUtil.isfirewareupdateend = false;
		CommonUtil.listarray.clear();
		CommonUtil.diskarray.clear();
		CommonUtil.diskarray.add("127.0.0.1:0");
		try {
			// Even when the image is missing, doProcess must hand control back: isdocess false and
			// Start enabled again.
			context.getBean(DoController.class).doProcess(CreateContents.sourceViewer, CreateContents.tabFolder, "0", "Sega",
					"passthrough", "parallel", display, CreateContents.helpShowText, context.getBean(ResultBuffer.class),
					new String[] { "127.0.0.1" });
		} finally {
			CommonUtil.diskarray.clear();
		}
		assertFalse("the next Start runs", CommonUtil.isdocess);
		assertTrue(CreateContents.startButton.getEnabled());
	}

	@Test
	public void passthroughSendsTheLastPartialChunk() throws Exception {
		CommonUtil.firmwarepath = firmware(1300).getPath();
		// The device string carries "-p secret"; the call builds commands for disk "2" with serial
		// 1.
		RunScript script = new WizardPrecompiler().passthrough(new String[] { "127.0.0.2 -p secret" }, "2", 1);
		List<Command> commands = script.getBlockList().get(0).getCommands();
		assertEquals("select  -p secret", ((TextCommand) commands.get(1)).getCommandText());
		int bytes = 0;
		// Each data command's fifth field is the payload in hex, two characters per byte, so the
		// sum below counts the bytes actually sent.
		for (Command c : commands) {
			String text = ((TextCommand) c).getCommandText();
			if (text.startsWith("passthrough 2 data "))
				bytes += text.split(" ")[4].length() / 2;
		}
		assertEquals(1300, bytes);
		// The last data command sits at offset 1024. Its 24-character prefix plus 276 bytes in hex
		// (552 characters) gives 576 characters in all.
		assertEquals(24 + 2 * 276, ((TextCommand) commands.get(5)).getCommandText().length()); // "passthrough 2 data 1024 " + 276 bytes
		assertEquals("passthrough 2 end", ((TextCommand) commands.get(6)).getCommandText());
	}

	@Test
	public void aModelWithoutFirmwareInTheSetHasNoFile() throws Exception {
		// Every value in the shipped set must name an existing file under firmware/tool.
		for (Object fm : LoadConfigXml.GetConfigSetting().values()) // the shipped set names only shipped files
			assertTrue(fm.toString(), new File("firmware/tool/" + fm).isFile());
		File set = tmp.newFile("set.xml");
		Files.write(set.toPath(), ("<root><model fm=\"st.bin\">ST3500630NS</model>"
				+ "<model fm=\"hds.bin\">HDS721050CLA362</model></root>").getBytes());
		// This overwrites resource/DiskConfig.xml; closeWindow restores the original from the
		// disks snapshot.
		assertTrue(ImportConfigXml.saveFileToFile(set.getPath(), "./resource/DiskConfig.xml"));
		Hashtable<?, ?> table = LoadConfigXml.GetConfigSetting();
		assertEquals("st.bin", table.get("ST3500630NS"));
		assertEquals("hds.bin", table.get("HDS721050CLA362"));
		// A model missing from the imported set maps to no firmware file at all.
		assertNull(table.get("WD5003ABYX"));
	}

	@Test
	public void firmwareMenuLeavesTheWindowUsableWhileDisksAreUpdated() {
		MenuItem firmware = null;
		// Every top-level menu's submenu is searched for the item whose label is the firmwareTab
		// text.
		for (MenuItem top : CreateContents.shell.getMenuBar().getItems())
			for (MenuItem item : top.getMenu().getItems())
				if (item.getText().equals(I18N.getMessageByKeyword("firmwareTab")))
					firmware = item;
		CommonUtil.isExecuting = false;
		CommonUtil.isdocess = true; // an update queued from the disk tab
		try {
			firmware.notifyListeners(SWT.Selection, new Event());
			// With an update queued, opening the firmware tab must not disable the main shell.
			assertTrue(CreateContents.shell.getEnabled());
		} finally {
			CommonUtil.isdocess = false;
			// The shell is re-enabled whatever happened, so later tests still have a usable
			// window.
			CreateContents.shell.setEnabled(true);
		}
	}

	@Test
	public void startUpdatesTheDiskOfItsOwnDeviceWhenAnotherAddressBeginsTheSame() throws Exception {
		File image = firmware(1300);
		// The image is copied under the file name that the rewritten disk set below points to.
		// Both are undone in the finally block.
		Path tool = Paths.get("firmware/tool/unit-fw.bin");
		Files.createDirectories(tool.getParent());
		Files.copy(image.toPath(), tool);
		Files.write(DISKS, "<root><model fm=\"unit-fw.bin\">ST3500630NS</model></root>".getBytes());
		select(true, false);
		// what "show disk" leaves for the devices 127.0.0.1 and 127.0.0.12/secret
		CommonUtil.listpwdip.add("127.0.0.12 -p secret");
		CreateContents.diskTable.removeAll();
		// A single checked row, shaped as the disk listing fills it: address, disk, state,
		// revision, model.
		TableItem disk = new TableItem(CreateContents.diskTable, SWT.NONE);
		disk.setText(new String[] { "127.0.0.1", "0", "On-Line", "3.AEK", "ST3500630NS" });
		disk.setChecked(true);
		CommonUtil.isfirewareupdateend = false;
		// The returned Runnable keeps answering message boxes with YES; timerExec(-1, yes) in the
		// finally block unschedules it.
		Runnable yes = ConfigCenterWindow.answerMessageBoxes(display, SWT.YES);
		try {
			CreateContents.startButton.notifyListeners(SWT.Selection, new Event());
			waitFor("the update", () -> CommonUtil.isfirewareupdateend);
		} finally {
			display.timerExec(-1, yes);
			CommonUtil.listpwdip.clear();
			CreateContents.diskTable.removeAll();
			Files.delete(tool);
			Files.write(DISKS, disks);
		}
		assertTrue(CommonUtil.issuccessful);
		CRC32 crc = new CRC32();
		crc.update(Files.readAllBytes(image.toPath()));
		Properties p = new Properties();
		p.load(Files.newInputStream(STATE));
		// Disk 0's recorded revision must equal the low 16 bits of the copied image's CRC32.
		assertEquals(String.format("%04X", crc.getValue() & 0xFFFF), p.getProperty("disk.0").split(" ")[5]);
	}
}
