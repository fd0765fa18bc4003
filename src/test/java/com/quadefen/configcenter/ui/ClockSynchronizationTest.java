package com.quadefen.configcenter.ui;

import static org.junit.Assert.*;

import com.quadefen.configcenter.controler.resultbuffer.ResultBuffer;
import com.quadefen.configcenter.informationData.wizarddata.MaintenanceWizardTest;
import com.quadefen.configcenter.informationData.wizarddata.WizardPrecompiler;
import com.quadefen.configcenter.uc.DoController;
import com.quadefen.configcenter.util.CommonUtil;

import java.io.*;
import java.lang.reflect.Method;
import java.nio.file.*;
import java.time.*;
import java.util.*;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

/**
 * Clock tab: the real OK-button listener with the tab's controls, its DoController making the script
 * (agents left out), the script run on the controller tool's stand-in for two checked devices.
 */
public class ClockSynchronizationTest {
	/**
	 * State files in the working directory, one per device address; window() keeps whatever bytes
	 * are there, and close() writes them back or deletes files the test created.
	 */
	static final String[] SAVED = { "raidcmd-127.0.0.1.state", "raidcmd-127.0.0.2.state" };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Map<String, byte[]> saved = new HashMap<String, byte[]>();
	private Display display;
	private Shell shell;
	private Button ok;
	private Text ipText, dateInput;
	private Combo zones;

	/** The DoController bean, up to the script it makes for the devices. */
	static class ScriptOnly extends DoController {
		/**
		 * Only the script is made here. press() reads DoController.runScript and runs it itself.
		 */
		public void doProcess(TextViewer sourceViewer, TabFolder tabFolder, String tempStr1, String tempStr2, String mainTab,
				String mode, Display display, StyledText text, ResultBuffer resultBuffer, String[] bufferread) {
			try {
				// The parameter list must match createRunScript exactly, or getDeclaredMethod
				// throws NoSuchMethodException, which is rethrown unchecked below.
				Method m = DoController.class.getDeclaredMethod("createRunScript", String.class, String.class, String.class,
						String[].class, java.util.List.class, String.class, String[].class);
				m.setAccessible(true);
				// The String[] and List arguments are passed as null.
				m.invoke(this, mainTab, tempStr1, tempStr2, null, null, mode, bufferread);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Before
	public void window() throws IOException {
		for (String f : SAVED)
			if (Files.exists(Paths.get(f)))
				saved.put(f, Files.readAllBytes(Paths.get(f)));
		display = Display.getDefault();
		CreateContents.shell = shell = new Shell(display);
		// Every CreateContents field set here gets a live widget on the test shell. One push
		// button is shared by all eight button fields, and close() disposes them all with the
		// shell.
		CreateContents.closedetailButton = CreateContents.saveButton = CreateContents.detailButton = CreateContents.deviceCloseButton
				= CreateContents.deviceDetailButton = CreateContents.deviceSaveButton = CreateContents.downloadsubmitButton
				= CreateContents.uploadsubmitButton = new Button(shell, SWT.PUSH);
		CreateContents.deviceRs_tabFolder = new TabFolder(shell, SWT.NONE);
		CreateContents.deviceTable = new Table(shell, SWT.NONE);
		CreateContents.clickStatus = new Text(shell, SWT.NONE);
		CreateContents.clickProgressBar = new ProgressBar(shell, SWT.NONE);
		CreateContents.clickOkButton = ok = new Button(shell, SWT.PUSH);
		ipText = new Text(shell, SWT.BORDER);
		dateInput = new Text(shell, SWT.BORDER);
		zones = new Combo(shell, SWT.READ_ONLY);
		zones.setItems(new String[] { "GMT-5", "GMT+0", "GMT+8" });
		ScriptOnly controller = new ScriptOnly();
		controller.setWizardPrecompiler(new WizardPrecompiler());
		AddDUCButtonListener listener = new AddDUCButtonListener();
		listener.setDoController(controller);
		// press() fires this listener through ok.
		listener.addClickSychButtonListener(null, null, display, null, shell, ok, ipText, dateInput, zones);
		CommonUtil.setIpStr(new String[] { "127.0.0.1", "127.0.0.2/secret" });
		// Both devices are checked, matching the two entries set just above, so press() can expect
		// success on both.
		CommonUtil.isSelectDevice = new String[] { "true", "true" };
	}

	@After
	public void close() throws Exception {
		// Clearing the flag and then pumping lets the status thread end before the shell and its
		// widgets are disposed.
		CommonUtil.isExecuting = false;
		pump();
		shell.dispose();
		DoController.runScript = null;
		// The sync way is static and press() changes it. It is reset here so the tests do not
		// depend on their order.
		CommonUtil.setSynTimeType(1);
		for (String f : SAVED)
			if (saved.containsKey(f))
				Files.write(Paths.get(f), saved.get(f));
			else
				Files.deleteIfExists(Paths.get(f));
	}

	/** Lets the status thread the listener starts finish. */
	private void pump() throws InterruptedException {
		// About 300 ms of event pumping. When no event is waiting it sleeps 10 ms instead of
		// spinning.
		for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end;)
			if (!display.readAndDispatch())
				Thread.sleep(10);
	}

	/** Chooses the way, presses OK and runs the script made on the stand-in; success on both devices. */
	private void press(int synTimeType) throws Exception {
		// The way must be set before the click, since the listener reads it while making the
		// script.
		CommonUtil.setSynTimeType(synTimeType);
		ok.notifyListeners(SWT.Selection, new Event());
		CommonUtil.isExecuting = false;
		pump();
		assertNotNull(DoController.runScript);
		MaintenanceWizardTest.assertSuccessOnBoth(MaintenanceWizardTest.run(DoController.runScript));
	}

	/** The clock the stand-in keeps for a controller. */
	private static OffsetDateTime clock(String ip) throws IOException {
		Properties st = MaintenanceWizardTest.state(ip);
		// The state keeps the clock as a millisecond offset from now, plus a zone. For example,
		// clock "3600000" with zone "+08:00" gives now plus one hour at +08:00.
		return Instant.now().plusMillis(Long.parseLong(st.getProperty("clock"))).atOffset(ZoneOffset.of(st.getProperty("zone")));
	}

	private static void assertNear(OffsetDateTime expected, OffsetDateTime actual) {
		// Duration.between compares instants, so only the moment is checked here, not the offset.
		// The window is 30 s on either side.
		long s = Duration.between(expected, actual).getSeconds();
		assertTrue(expected + " / " + actual, Math.abs(s) < 30); // the script reaches the stand-in seconds after the time was taken
	}

	private void setByHand() throws Exception {
		dateInput.setText("2020-01-02 03:04:05");
		// Index 2 is "GMT+8", which is why byHand expects +08:00.
		zones.select(2);
		press(2);
	}

	@Test
	public void byHand() throws Exception {
		setByHand();
		for (String ip : new String[] { "127.0.0.1", "127.0.0.2" }) {
			assertEquals(ZoneOffset.ofHours(8), clock(ip).getOffset());
			assertNear(OffsetDateTime.of(2020, 1, 2, 3, 4, 5, 0, ZoneOffset.ofHours(8)), clock(ip));
		}
	}

	@Test
	public void fromThePc() throws Exception {
		assertEquals(2, new AddDUCButtonListener().getCurrentTimeZone().split(",").length); // GetCurrentTimeZone.jar runs
		// A hand-set time is put on first, so the PC-time assertions cannot pass on a clock that
		// was never changed.
		setByHand();
		press(3);
		// The offset is cut to whole hours. A +05:30 zone gives 19800 / 3600 = 5, which is +05:00.
		ZoneOffset pc = ZoneOffset.ofHours(ZonedDateTime.now().getOffset().getTotalSeconds() / 3600);
		for (String ip : new String[] { "127.0.0.1", "127.0.0.2" }) {
			assertEquals(pc, clock(ip).getOffset());
			assertNear(OffsetDateTime.now(pc), clock(ip));
		}
	}

	/** A real NTP server on this machine: chronyd serving 127.0.0.1 only. */
	@Test
	public void fromAnNtpServer() throws Exception {
		File conf = tmp.newFile("chrony.conf");
		Files.write(conf.toPath(), ("local stratum 8\nallow 127.0.0.1\nbindaddress 127.0.0.1\nport 123\ncmdport 0\npidfile "
				+ tmp.getRoot() + "/chronyd.pid\n").getBytes());
		// With -x chronyd leaves the system clock alone, and with -d it stays in the foreground
		// and logs to the redirected file.
		Process chronyd = new ProcessBuilder("chronyd", "-f", conf.getPath(), "-x", "-d").redirectErrorStream(true)
				.redirectOutput(tmp.newFile("chronyd.log")).start();
		try {
			// Gives chronyd half a second to bind before the first query.
			Thread.sleep(500);
			setByHand();
			// For way 1, ipText holds the NTP server address.
			ipText.setText("127.0.0.1");
			press(1);
			for (String ip : new String[] { "127.0.0.1", "127.0.0.2" })
				assertNear(OffsetDateTime.now(ZoneOffset.UTC), clock(ip));
		} finally {
			// waitFor makes sure the process has exited, and no longer holds port 123, before the
			// next test.
			chronyd.destroy();
			chronyd.waitFor();
		}
	}

	/** A server name that does not resolve: no script either. */
	@Test(timeout = 20000)
	public void ntpServerNameThatDoesNotResolve() {
		// The ".invalid" domain never resolves. The timeout bounds the lookup.
		assertNull(new WizardPrecompiler().setdate(new String[] { "127.0.0.1" }, "ntp.example.invalid", null));
	}

	/** The PC time helper that prints nothing gives an empty answer. */
	@Test
	public void pcTimeHelperThatPrintsNothing() throws Exception {
		Path jar = Paths.get("GetCurrentTimeZone.jar"), aside = Paths.get("GetCurrentTimeZone.jar.aside");
		// The move throws if the jar is absent, failing the test early. The finally block puts it
		// back so fromThePc can still run it.
		Files.move(jar, aside);
		try {
			assertEquals("", new AddDUCButtonListener().getCurrentTimeZone());
		} finally {
			Files.move(aside, jar);
		}
	}

	/** A server that does not answer: after its tries there is no script, and the tab says the server did not answer. */
	@Test(timeout = 20000)
	public void ntpServerThatDoesNotAnswer() {
		assertNull(new WizardPrecompiler().setdate(new String[] { "127.0.0.1" }, "127.0.0.9", null));
	}
}
