// Stand-in for the RAID controller's command-line tool (RAIDCmd), which the Config Center runs as
// raidcmd21.jar / raidcmd_ESVA10.jar and drives over stdin/stdout. It simulates the controllers listed in
// raidcmd.properties (working directory) and keeps each one's changing state in raidcmd-<ip>.state there,
// so every process of the tool sees the same controllers. It opens no network connection.
package raidcmd;

import java.io.*;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.*;
import java.util.zip.CRC32;

public class RaidCmd {
	static final String MAGIC = "RAIDCmd configuration";
	static final String[] DATES = { "yyyyMMdd HHmmss", "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "dd-MMM-yyyy HH:mm:ss" };

	final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
	final PrintStream out = System.out;
	String ip; // connected controller
	Properties st; // its state
	boolean selected;
	int ptDisk = -1; // passthrough in progress
	long ptLen, ptGot;
	final CRC32 crc = new CRC32();

	public static void main(String[] a) throws IOException {
		new RaidCmd().run();
	}

	void run() throws IOException {
		while (true) {
			out.print("RAIDCmd:> ");
			out.flush();
			String line = in.readLine();
			if (line == null)
				return;
			out.print("\r\n");
			line = line.trim();
			if (line.isEmpty())
				continue;
			boolean ok;
			try {
				if (ip != null)
					st = load(ip);
				ok = exec(line);
			} catch (Exception e) {
				ok = fail(e.getMessage() == null ? e.toString() : e.getMessage());
			}
			say("Return: " + (ok ? 0 : 1));
		}
	}

	boolean exec(String line) throws IOException {
		List<String> t = new ArrayList<>();
		Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
		while (m.find())
			t.add(m.group(1) != null ? m.group(1) : m.group(2));
		String c = t.get(0) + (t.size() > 1 ? " " + t.get(1) : "");
		if (t.get(0).equals("connect"))
			return t.size() > 1 ? connect(t.get(1), opt(t, "-p")) : fail("Invalid parameter");
		if (ip == null)
			return notConnected(c);
		switch (Set.of("disconnect", "select", "passthrough").contains(t.get(0)) ? t.get(0) : c) {
		case "disconnect":
			for (int i = 1; i < t.size(); i++)
				if (!t.get(i).startsWith("-") && !t.get(i - 1).equals("-p") && !t.get(i).equals(ip))
					return fail("Device " + t.get(i) + " not connected");
			ip = null;
			return ok("Disconnect");
		case "select":
			String pwd = opt(t, "-p");
			if (pwd != null && !pwd.equals(st.getProperty("password", "")))
				return fail("Password incorrect");
			selected = true;
			return ok("Controller " + ip + " selected");
		case "show controller":
			say("Name: " + st.getProperty("name") + "\r\nIP: " + ip + "\r\nModel: " + st.getProperty("model")
					+ "\r\nFirmware: " + st.getProperty("firmware") + "\r\nBoot record: " + st.getProperty("bootrecord")
					+ "\r\nDisks: " + disks());
			return ok("Show controller");
		case "show disk":
			say(row("Index", "Ch ID Size Speed", "LD", "Slot", "Status", "Rev Vendor Model"));
			say("-------------------------------------------------------------------------------");
			for (int i = 0; i < disks(); i++) {
				String[] d = st.getProperty("disk." + i).split(" "), ld = st.getProperty("ld." + i).split(" ");
				say(row("" + i, String.join(" ", Arrays.copyOf(d, 4)), ld[0], d[4], ld[1], String.join(" ", Arrays.copyOfRange(d, 5, 8))));
			}
			return ok(disks() + " disk(s)");
		case "show clock":
			say("Date: " + clock());
			return ok("Show clock");
		case "set controller":
			return t.size() > 2 && t.get(2).equals("date") ? setDate(line.substring(line.indexOf("date") + 4).trim()) : fail("Unknown command: " + line);
		case "update fw":
		case "update fwbr":
			return update(t, c.equals("update fwbr") ? 2 : 1);
		case "import config":
			return importConfig(line.substring(line.indexOf("config") + 6).trim());
		case "export config":
			return exportConfig(t);
		case "passthrough":
			return passthrough(t);
		default:
			return fail("Unknown command: " + line);
		}
	}

	boolean connect(String cip, String pwd) throws IOException {
		if (data().getProperty(cip + ".name") == null)
			return fail("Unable to connect to " + cip);
		Properties s = load(cip);
		String need = s.getProperty("password", "");
		if (!need.isEmpty() && pwd == null) {
			say("Password:");
			pwd = in.readLine();
		}
		if (!need.isEmpty() && !need.equals(pwd == null ? null : pwd.trim()))
			return fail("Password incorrect");
		ip = cip;
		st = s;
		selected = false;
		ptDisk = -1;
		return ok("Device(IP: " + ip + ", Name: " + s.getProperty("name") + ", Model: " + s.getProperty("model") + ") connected");
	}

	boolean setDate(String arg) throws IOException {
		ZoneOffset zone = ZoneOffset.of(st.getProperty("zone", "Z"));
		Matcher g = Pattern.compile("\\s*gmt=([+-]?)(\\d{1,2})(?::(\\d{2}))?$", Pattern.CASE_INSENSITIVE).matcher(arg);
		if (g.find()) {
			int sign = g.group(1).equals("-") ? -1 : 1;
			zone = ZoneOffset.ofHoursMinutes(sign * Integer.parseInt(g.group(2)), sign * (g.group(3) == null ? 0 : Integer.parseInt(g.group(3))));
			arg = arg.substring(0, g.start());
		}
		arg = arg.replaceFirst("\\.\\d+$", "");
		for (String f : DATES)
			try {
				LocalDateTime time = LocalDateTime.parse(arg, DateTimeFormatter.ofPattern(f, Locale.US));
				st.setProperty("clock", "" + (time.toInstant(zone).toEpochMilli() - System.currentTimeMillis()));
				st.setProperty("zone", zone.getId());
				save();
				return ok("Controller date set to " + clock());
			} catch (java.time.format.DateTimeParseException e) {
			}
		return fail("Invalid date: " + arg);
	}

	boolean update(List<String> t, int n) throws IOException {
		List<File> files = new ArrayList<>();
		for (String a : t.subList(2, t.size()))
			if (!a.startsWith("-"))
				files.add(new File(a));
		if (files.size() != n)
			return fail("Invalid parameter");
		for (File f : files)
			if (!f.isFile() || f.length() == 0)
				return fail((f.isFile() ? "Empty file: " : "File not found: ") + f);
		if (!confirm("Update firmware", t))
			return fail("Cancelled");
		st.setProperty("firmware", level(files.get(0)));
		if (n == 2)
			st.setProperty("bootrecord", level(files.get(1)));
		save();
		return ok(t.contains("-r") ? "Settings and reset controller applied, re-connect later" : "Firmware updated, reset the controller to run it");
	}

	boolean importConfig(String a) throws IOException {
		List<String> flags = new ArrayList<>();
		Matcher f = Pattern.compile("^(-[fyr])(\\s+|$)|(\\s+|^)(-[yr])$").matcher(a);
		while (f.find()) {
			flags.add(f.group(1) != null ? f.group(1) : f.group(4));
			a = (a.substring(0, f.start()) + a.substring(f.end())).trim();
			f = f.reset(a);
		}
		Path p = Paths.get(a.isEmpty() ? ip + ".cfg" : a.replace("\"", ""));
		if (!Files.isRegularFile(p))
			return fail("File not found: " + p);
		Properties c = new Properties();
		try (InputStream is = Files.newInputStream(p)) {
			if (flags.contains("-f")) {
				DataInputStream d = new DataInputStream(is);
				if (!d.readUTF().equals(MAGIC))
					throw new IOException();
				d.readUTF();
				for (int i = d.readInt(); i > 0; i--)
					c.setProperty(d.readUTF(), d.readUTF());
			} else if (new String(Files.readAllBytes(p)).trim().startsWith("<"))
				c.loadFromXML(is);
			else
				c.load(is);
		} catch (IOException e) {
			return fail("Invalid configuration file: " + p);
		}
		if (c.getProperty("name") == null)
			return fail("Invalid configuration file: " + p);
		for (int i = 0; i < disks(); i++)
			if (!c.getProperty("ld." + i, "").matches("\\S+ \\S+"))
				return fail("Invalid configuration file: " + p);
		if (!confirm("Import configuration", flags))
			return fail("Cancelled");
		st.setProperty("name", c.getProperty("name"));
		for (int i = 0; i < disks(); i++)
			st.setProperty("ld." + i, c.getProperty("ld." + i));
		save();
		return ok(flags.contains("-r") ? "Settings and reset controller applied, re-connect later" : "Configuration imported");
	}

	boolean exportConfig(List<String> t) throws IOException {
		Properties c = new Properties();
		c.setProperty("name", st.getProperty("name"));
		for (int i = 0; i < disks(); i++)
			c.setProperty("ld." + i, st.getProperty("ld." + i));
		String name = null;
		for (String a : t.subList(2, t.size()))
			if (!a.startsWith("-"))
				name = a;
		Path p = Paths.get(name == null ? ip + ".cfg" : name);
		try (OutputStream os = Files.newOutputStream(p)) {
			if (t.contains("-f")) {
				DataOutputStream d = new DataOutputStream(os);
				d.writeUTF(MAGIC);
				d.writeUTF(ip);
				d.writeInt(c.size());
				for (String k : c.stringPropertyNames()) {
					d.writeUTF(k);
					d.writeUTF(c.getProperty(k));
				}
				d.flush();
			} else if (p.toString().toLowerCase().endsWith(".xml"))
				c.storeToXML(os, MAGIC + " of " + ip);
			else
				c.store(os, MAGIC + " of " + ip);
		}
		return ok("Configuration exported to " + p);
	}

	boolean passthrough(List<String> t) throws IOException {
		if (!selected)
			return fail("Controller not selected");
		int d = Integer.parseInt(t.get(1));
		if (d < 0 || d >= disks())
			return fail("No disk " + d);
		String op = t.size() > 2 ? t.get(2) : "";
		if (op.equals("start") && t.size() > 4) {
			String h = t.get(3);
			ptLen = Long.parseLong(t.get(4));
			int sectors = h.length() < 24 ? -1 : Integer.parseInt(h.substring(22, 24) + h.substring(18, 20), 16);
			if (sectors != (ptLen / 512) % 0x10000)
				return fail("Header announces " + sectors + " sectors for " + ptLen + " bytes");
			ptDisk = d;
			ptGot = 0;
			crc.reset();
			return ok("Passthrough to disk " + d + " started, " + ptLen + " bytes");
		}
		if (ptDisk != d)
			return fail("No passthrough started on disk " + d);
		if (op.equals("data") && t.size() > 4) {
			long off = Long.parseLong(t.get(3));
			if (off != ptGot)
				return fail("Data at offset " + off + ", expected " + ptGot);
			byte[] b = HexFormat.of().parseHex(t.get(4));
			crc.update(b);
			ptGot += b.length;
			return ok(b.length + " bytes at offset " + off);
		}
		if (op.equals("end")) {
			ptDisk = -1;
			if (ptGot != ptLen)
				return fail("Received " + ptGot + " bytes, announced " + ptLen);
			String[] disk = st.getProperty("disk." + d).split(" ");
			disk[5] = String.format("%04X", crc.getValue() & 0xFFFF);
			st.setProperty("disk." + d, String.join(" ", disk));
			save();
			return ok("Passthrough to disk " + d + " finished, firmware revision " + disk[5]);
		}
		return fail("Invalid parameter");
	}

	boolean confirm(String what, List<String> flags) throws IOException {
		if (flags.contains("-y"))
			return true;
		say(what + (flags.contains("-r") ? " and reset controller" : "") + "? (y or n):");
		String a = in.readLine();
		return a != null && a.trim().equalsIgnoreCase("y");
	}

	String clock() {
		ZoneOffset zone = ZoneOffset.of(st.getProperty("zone", "Z"));
		return Instant.now().plusMillis(Long.parseLong(st.getProperty("clock", "0"))).atOffset(zone)
				.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + " GMT" + (zone.getTotalSeconds() == 0 ? "+00:00" : zone.getId());
	}

	int disks() {
		int n = 0;
		while (st.getProperty("disk." + n) != null && st.getProperty("ld." + n) != null)
			n++;
		return n;
	}

	static String row(String i, String hw, String ld, String slot, String status, String rest) {
		String[] h = hw.split(" "), r = rest.split(" ");
		return String.format(" %-5s %-3s %-3s %-7s %-6s %-5s %-4s %-8s %-8s %-8s %s", i, h[0], h[1], h[2], h[3], ld, slot, status, r[0], r[1], r[2]);
	}

	static String level(File f) {
		String n = f.getName();
		return n.contains(".") ? n.substring(0, n.lastIndexOf('.')) : n;
	}

	static String opt(List<String> t, String flag) {
		int i = t.indexOf(flag);
		return i >= 0 && i + 1 < t.size() ? t.get(i + 1) : null;
	}

	static Properties data() throws IOException {
		Properties p = new Properties();
		try (InputStream is = new FileInputStream("raidcmd.properties")) {
			p.load(is);
		}
		return p;
	}

	static Properties load(String ip) throws IOException {
		Properties p = new Properties();
		Path f = Paths.get("raidcmd-" + ip + ".state");
		if (Files.exists(f))
			try (InputStream is = Files.newInputStream(f)) {
				p.load(is);
			}
		else {
			Properties d = data();
			for (String k : d.stringPropertyNames())
				if (k.startsWith(ip + "."))
					p.setProperty(k.substring(ip.length() + 1), d.getProperty(k));
		}
		return p;
	}

	void save() throws IOException {
		Path tmp = Files.createTempFile(Paths.get("."), "raidcmd", ".tmp");
		try (OutputStream os = Files.newOutputStream(tmp)) {
			st.store(os, "state of simulated controller " + ip);
		}
		Files.move(tmp, Paths.get("raidcmd-" + ip + ".state"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	boolean notConnected(String c) {
		say("CLI: Device not connected");
		return fail(c);
	}

	boolean ok(String s) {
		say("CLI: Successful: " + s);
		return true;
	}

	boolean fail(String s) {
		say("CLI: Failed: " + s);
		return false;
	}

	void say(String s) {
		out.print(s + "\r\n");
		out.flush();
	}
}
