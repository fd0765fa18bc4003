package com.quadefen.configcenter.informationData.wizarddata;

import static org.junit.Assert.*;

import com.quadefen.configcenter.informationData.script.CommandBlock;
import com.quadefen.configcenter.informationData.script.RunScript;
import com.quadefen.configcenter.informationData.script.TextCommand;

import java.io.*;
import java.nio.file.*;
import java.util.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

/**
 * Maintenance tab: the scripts WizardPrecompiler makes for two checked devices, run on the controller
 * tool's stand-in (raidcmd21.jar in the working directory), as the agents run them.
 */
public class MaintenanceWizardTest {
	/**
	 * The second entry carries options after the address; IPS holds the bare addresses used in
	 * file names.
	 */
	static final String[] DEVICES = { "127.0.0.1", "127.0.0.2 -p secret" }; // as CommonUtil.getRunDevice() gives them
	static final String[] IPS = { "127.0.0.1", "127.0.0.2" };
	/**
	 * These are files the tool writes in the working directory; each test starts without them, and
	 * the originals are put back afterwards.
	 */
	static final String[] SAVED = { "raidcmd-127.0.0.1.state", "raidcmd-127.0.0.2.state", "127.0.0.1.cfg", "127.0.0.2.cfg" };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Map<String, byte[]> saved = new HashMap<String, byte[]>();
	private final WizardPrecompiler wizard = new WizardPrecompiler();

	/** Runs each block in its own stand-in and returns, per block, the output of each command (up to its "Return" line). */
	public static List<List<String>> run(RunScript script) throws Exception {
		List<List<String>> all = new ArrayList<List<String>>();
		for (CommandBlock block : script.getBlockList()) {
			// One process per block, so each device's commands start in a new tool process. The
			// jar path is relative to the working directory, and the running JVM's java is used.
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar", "raidcmd21.jar").start();
			// Closing the writer ends the tool's input, so it exits and the read below reaches the
			// end of the stream.
			try (Writer w = new OutputStreamWriter(p.getOutputStream())) {
				for (Object c : block.getCommands())
					w.write(((TextCommand) c).getCommandText() + "\r\n");
			}
			List<String> outs = new ArrayList<String>();
			StringBuilder one = new StringBuilder();
			// All output is read before waitFor, so a full pipe cannot stall the process. Text
			// after the last "Return" line is dropped.
			for (String line : new String(p.getInputStream().readAllBytes()).split("\r\n"))
				if (line.startsWith("Return")) {
					outs.add(one.toString());
					one.setLength(0);
				} else
					one.append(line).append('\n');
			p.waitFor();
			all.add(outs);
		}
		return all;
	}

	/** The rule the result display uses: the second command's output says Successful. */
	public static void assertSuccessOnBoth(List<List<String>> out) {
		assertEquals(2, out.size());
		for (List<String> block : out)
			assertTrue(block.get(1), block.get(1).contains("Successful"));
	}

	/** What the stand-in keeps of a controller (nothing yet when it has not changed). */
	public static Properties state(String ip) throws IOException {
		Properties p = new Properties();
		// With no state file the result is an empty Properties, so any property read from it is
		// null.
		if (new File("raidcmd-" + ip + ".state").exists())
			try (InputStream in = new FileInputStream("raidcmd-" + ip + ".state")) {
				p.load(in);
			}
		return p;
	}

	/** Keeps the working directory's files aside: the controllers start as raidcmd.properties describes them. */
	@Before
	public void save() throws IOException {
		for (String f : SAVED)
			if (Files.exists(Paths.get(f))) {
				saved.put(f, Files.readAllBytes(Paths.get(f)));
				Files.delete(Paths.get(f));
			}
	}

	@After
	public void restore() throws IOException {
		for (String f : SAVED)
			if (saved.containsKey(f))
				Files.write(Paths.get(f), saved.get(f));
			else
				Files.deleteIfExists(Paths.get(f));
	}

	private String file(String name, String content) throws IOException {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), content.getBytes());
		return f.getPath();
	}

	@Test
	public void updateFirmwareOnTwoDevices() throws Exception {
		// The firmware version recorded is the file name without ".bin": FW9.99Z.bin gives
		// FW9.99Z.
		assertSuccessOnBoth(run(wizard.updatefw(DEVICES, file("FW9.99Z.bin", "firmware image"))));
		for (String ip : IPS)
			assertEquals("FW9.99Z", state(ip).getProperty("firmware"));
	}

	@Test
	public void updateFirmwareAndBootRecordSendsBothFiles() throws Exception {
		assertSuccessOnBoth(run(wizard.updatefwbr(DEVICES, file("FW9.98Y.bin", "firmware"), file("BR7.01.bin", "boot record"))));
		for (String ip : IPS) {
			assertEquals("FW9.98Y", state(ip).getProperty("firmware"));
			assertEquals("BR7.01", state(ip).getProperty("bootrecord"));
		}
	}

	@Test
	public void exportInThreeFormsThenImportIntoTheOther() throws Exception {
		String dir = tmp.getRoot().getPath() + "/";
		// With a null path, the export goes to <ip>.cfg in the working directory, one of the SAVED
		// files.
		assertSuccessOnBoth(run(wizard.exportconfig(DEVICES, null))); // plain text, the tool's own file <ip>.cfg
		assertSuccessOnBoth(run(wizard.exportconfig(DEVICES, dir + "conf.bin"))); // binary (-f)
		assertSuccessOnBoth(run(wizard.exportconfig(DEVICES, dir + "conf.xml")));
		String[] names = { "Alpha", "Beta" };
		for (int i = 0; i < 2; i++) {
			String name = names[i];
			assertTrue(new String(Files.readAllBytes(Paths.get(IPS[i] + ".cfg"))).contains("name=" + name));
			assertTrue(new String(Files.readAllBytes(Paths.get(dir + IPS[i] + "-conf.bin"))).contains(name));
			assertTrue(new String(Files.readAllBytes(Paths.get(dir + IPS[i] + "-conf.xml"))).contains(">" + name + "<"));
		}
		// the first controller's binary export, imported into the second, shows in the second's next export
		List<List<String>> in = run(wizard.importconfig(new String[] { DEVICES[1] }, dir + "127.0.0.1-conf.bin"));
		assertTrue(in.get(0).get(1), in.get(0).get(1).contains("Successful"));
		run(wizard.exportconfig(new String[] { DEVICES[1] }, dir + "again.xml"));
		String xml = new String(Files.readAllBytes(Paths.get(dir + "127.0.0.2-again.xml")));
		// The second device's export now holds the first device's name Alpha, taken from the
		// imported file.
		assertTrue(xml, xml.contains(">Alpha<") && xml.contains(">NONE New<"));
	}
}
