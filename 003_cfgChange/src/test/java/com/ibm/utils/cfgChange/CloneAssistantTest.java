/*
 * Drives the interactive assistant end to end. Each test copies ../stubs/appserver into a fresh
 * temporary folder, starts Main in a child JVM through Terminal, and types each answer only after
 * its prompt has appeared in the captured output. The tests then check that output together with
 * the files the run changed: the profile registry, the assistant's log, profile folders and their
 * owners. One test instead calls CloneAssistant methods in this JVM through runHere, after
 * pointing Main's static AppServRoot and pwd at the copy.
 */
package com.ibm.utils.cfgChange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFileAttributes;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the clone assistant as a user at a terminal does: in its own JVM, from the bin folder of a
 * copy of stubs/appserver, with that folder on the PATH.
 */
public class CloneAssistantTest {

	static final String YES = "y\n".repeat(40); // enough answers for every question rm -ri asks

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File root;
	/**
	 * Set by run or runHere; count reads it, so it is only valid after one of them has run.
	 */
	String out;

	@Before
	public void copyStandIn() throws Exception {
		root = new File(tmp.getRoot(), "as");
		// The relative source resolves against the test JVM's working folder, and a non-zero exit
		// from cp fails the test.
		assertEquals(0, new ProcessBuilder("cp", "-r", "../stubs/appserver", root.getPath()).start().waitFor());
	}

	/**
	 * Types steps[i+1] once steps[i] has been printed after the previous step's text, e.g.
	 * run("", "3\n1\n", "Executing: rm -ri", YES). Returns all that was printed, rm's questions too.
	 */
	String run(String... steps) throws Exception {
		File bin = new File(root, "bin"), log = new File(tmp.getRoot(), "out.txt");
		// The classpath is built from wherever Main and Terminal were loaded, whether a folder or
		// a jar.
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				path(Main.class) + File.pathSeparator + path(Terminal.class), Terminal.class.getName());
		// Errors are merged and everything goes to a file, so rm's questions show up and the log
		// can be reread while polling.
		pb.directory(bin).redirectErrorStream(true).redirectOutput(log);
		pb.environment().put("PATH", bin + File.pathSeparator + System.getenv("PATH"));
		Process p = pb.start();
		// One 30 second deadline covers all steps and the final wait.
		long end = System.currentTimeMillis() + 30000;
		try (OutputStream in = p.getOutputStream()) {
			// The i += 2 runs before the from update, so steps[i - 2] is the prompt just found and
			// the next prompt must appear after it; an empty prompt matches at once.
			for (int i = 0, from = 0, at; i < steps.length; i += 2, from = at + steps[i - 2].length()) {
				while ((at = read(log).indexOf(steps[i], from)) < 0) {
					// Fails only when the child has exited or the deadline has passed without the
					// text appearing.
					assertTrue("No \"" + steps[i] + "\" in:\n" + read(log), p.isAlive() && System.currentTimeMillis() < end);
					Thread.sleep(20);
				}
				in.write(steps[i + 1].getBytes());
				in.flush();
			}
		}
		// Closing stdin above gave the child end of input; the remaining time may be zero or less,
		// in which case waitFor just reports whether the child has ended.
		boolean ended = p.waitFor(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
		// Kills the child in every case, so a hung run cannot outlive the test.
		p.destroyForcibly();
		out = read(log);
		assertTrue("Still running:\n" + out, ended);
		return out;
	}

	/** Main with System.in handing out one typed line per read, as a terminal does. */
	public static class Terminal {
		public static void main(String[] args) {
			System.setIn(lineByLine(new FileInputStream(FileDescriptor.in))); // unbuffered, so rm reads what follows
			Main.main(args);
		}

		static InputStream lineByLine(InputStream in) {
			return new InputStream() {
				public int read() throws IOException {
					return in.read();
				}

				public int read(byte[] b, int off, int len) throws IOException {
					// c starts at 0 so the loop begins, and copying stops after a newline; a read
					// of "3\n1\n" with a large buffer therefore returns 2 bytes first.
					int n = 0, c = 0;
					while (n < len && c != '\n' && (c = in.read()) >= 0)
						b[off + n++] = (byte) c;
					// Nothing read with room for bytes means end of input; a zero-length request
					// still returns 0.
					return n == 0 && len > 0 ? -1 : n;
				}
			};
		}
	}

	/** Runs the action in this JVM with the lines typed; returns what it printed. */
	static String runHere(String lines, Runnable action) {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Both streams are swapped here and restored in finally, even when the action throws.
		System.setIn(Terminal.lineByLine(new ByteArrayInputStream(lines.getBytes())));
		System.setOut(new PrintStream(printed, true));
		try {
			action.run();
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return printed.toString();
	}

	static String path(Class<?> c) throws Exception {
		// The code source location is the folder or jar the class came from.
		return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}

	static String read(File f) throws IOException {
		return Files.readString(f.toPath());
	}

	String file(String name) throws IOException {
		return read(new File(root, name));
	}

	int count(String s) {
		// The -1 limit keeps trailing empty pieces, so pieces minus one counts every occurrence;
		// for example, "a,b," split on "," gives 3 pieces, meaning 2 commas.
		return out.split(Pattern.quote(s), -1).length - 1;
	}

	@Test
	public void menuRefusesLettersAndNumbersOutOfRangeAndQuitsWithTheLastOption() throws Exception {
		// x is non-numeric, 0 and 10 are out of range, and 9 quits: four prompts and three
		// retries.
		run("", "x\n0\n10\n9\n");
		assertTrue(out.contains(" 1 Backup profile\n") && out.contains(" 8 Clone help\n 9 Quit\n"));
		assertEquals(1, count("Expecting numeric value"));
		assertEquals(2, count("Expecting a number between 1 and 9"));
		assertEquals(3, count("Try again"));
		assertEquals(4, count("Select number: "));
		assertTrue(out.endsWith("Quitting...\n"));
	}

	@Test
	public void backupListsProfilesByNameRefusesABadNumberAndArchives() throws Exception {
		String jar = root + "/Dmgr01.jar";
		// 3 is past the two profiles listed, and then 2 picks Dmgr01 in the sorted list.
		run("", "1\n3\n2\n" + jar + "\n9\n");
		assertTrue(out.contains(" 1  AppSrv01\n 2  Dmgr01\n")); // the registry lists Dmgr01 first
		assertTrue(out.contains("Invalid Selection"));
		assertTrue(new File(jar).isFile());
		assertTrue(file("CloneAssistant.log").contains("-backupProfile -backupFile " + jar + " -profileName Dmgr01"));
	}

	@Test
	public void restoreRefusesAMissingFileThenRestoresAndRemovesTheTempFolders() throws Exception {
		String jar = root + "/AppSrv01.jar";
		// Backs up AppSrv01 and deletes it, then restores first from none.jar, which is refused,
		// and then from the backup; two more rm runs remove temp and wstemp.
		run("", "1\n1\n" + jar + "\n3\n1\n", "Executing: rm -ri", YES, // backup, then delete
				"Select number: ", "2\n" + root + "/none.jar\n" + jar + "\n\ny\n",
				"Executing: rm -ri", YES, "Executing: rm -ri", YES, "Select number: ", "9\n");
		assertTrue(out.contains("Cannot find backup file"));
		assertTrue(out.contains("Path of the new Profile: ../profiles/AppSrv01\n"));
		assertTrue(out.contains("Remove../profiles/AppSrv01/temp\nrm -ri ../profiles/AppSrv01/temp\n"));
		assertTrue(file("properties/profileRegistry.xml").contains("name=\"AppSrv01\""));
		assertTrue(new File(root, "profiles/AppSrv01/bin/wsadmin.sh").isFile());
		assertFalse(new File(root, "profiles/AppSrv01/temp").exists());
		assertFalse(new File(root, "profiles/AppSrv01/wstemp").exists());
	}

	@Test
	public void restoreHonoursQuitAtTheWarning() throws Exception {
		// The registry file serves as an existing backup file, which is enough to reach the
		// warning, where q quits.
		run("", "2\n" + root + "/properties/profileRegistry.xml\nq\n9\n");
		assertTrue(out.contains("Press enter to continue"));
		assertFalse(out.contains("-restoreProfile"));
	}

	@Test
	public void deleteUnregistersTheProfileThenRmAsksAndRemovesItsFolder() throws Exception {
		run("", "3\n1\n", "Executing: rm -ri", YES, "Select number: ", "9\n");
		assertTrue(out.contains("rm: descend into directory"));
		String registry = file("properties/profileRegistry.xml");
		assertFalse(registry.contains("AppSrv01"));
		assertTrue(registry.contains("name=\"Dmgr01\""));
		assertFalse(new File(root, "profiles/AppSrv01").exists());
	}

	@Test
	public void changeHostNamePassesTheNodeFromEitherFormOfSetupCmdLineAndTheHost() throws Exception {
		run("", "4\nx\nc\n2\nnewhost\n\n9\n");
		assertTrue(out.contains("Invalid input")); // the backup offer asks again
		assertTrue(out.contains("  [AdminTask.changeHostName('-nodeName testCellManager01 -hostName newhost ')]\n"));

		// Switches setupCmdLine.sh to the SET form, whose node name must also be picked up.
		Files.writeString(new File(root, "profiles/Dmgr01/bin/setupCmdLine.sh").toPath(), "SET WAS_NODE=batNode\n");
		String host;
		try {
			host = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			// Without a resolvable local host, the expected name is empty.
			host = "";
		}
		run("", "4\nc\n2\n\ny\n9\n"); // Enter keeps this machine's name
		assertTrue(out.contains("  [AdminTask.changeHostName('-nodeName batNode -hostName " + host + " -regenDefaultCert y')]\n"));
	}

	@Test
	public void changeNodeNameRunsRenameNodeWithTheDmgrHostAndPortOnlyWhenFederated() throws Exception {
		// The first rename gives newNode, trace n, RMI, then defaults; the second gives node2,
		// trace y and all defaults; the third picks AppSrv01, which is not federated.
		run("", "5\nc\n2\nnewNode\nn\nRMI\n\n\n\n5\nc\n2\nnode2\ny\n\n\n\n\n5\nc\n1\n9\n"); // trace: n, then y
		assertTrue(out.contains("  [dmgrhost.example.com]\n  [9809]\n  [newNode]\n  [-conntype]\n  [RMI]\n"));
		assertTrue(out.contains("  [dmgrhost.example.com]\n  [8879]\n  [node2]\n  [-trace]\n  [-conntype]\n  [SOAP]\n"));
		assertTrue(out.contains("Node \"testNode01\" is not a federated node."));
	}

	@Test
	public void renameFromTheProfileBinSpacesHostAndPortAndOneAssistantRenamesAgainWithoutStaleDmgr() throws Exception {
		for (String f : new String[] { "properties/profileRegistry.xml", "profiles/Dmgr01/bin/setupCmdLine.sh",
				"profiles/AppSrv01/bin/setupCmdLine.sh" }) { // paths that hold in this JVM's folder
			// Relative ../profiles paths only resolve from the child's bin folder, so they are
			// made absolute for this JVM.
			Files.writeString(new File(root, f).toPath(), file(f).replace("../profiles", root + "/profiles"));
		}
		// Main's statics are shared by the whole JVM and are set before the assistant is built.
		Main.AppServRoot = root + "/";
		Main.pwd = root + "/profiles/Dmgr01/bin";
		CloneAssistant c = new CloneAssistant();
		out = runHere("\nn1\n\n\n\n\nq\n" + "c\n2\nn2\n\n\n\n\nq\n" + "c\n1\n", () -> {
			c.changeNodeNameFromProfileDir();
			c.changeNodeName();
			c.changeNodeName();
		});
		assertTrue(out, out.contains("\"renameNode.sh dmgrhost.example.com 8879 testCellManager01 n1 "));
		assertEquals(2, count("User cancelled command"));
		assertTrue(out, out.contains("Node \"testNode01\" is not a federated node."));
		assertFalse(out, out.contains(" 3  "));
	}

	@Test
	public void ownershipChangesTheProfileAndItsLogFolderToTheNamesGiven() throws Exception {
		boolean isRoot = "root".equals(System.getProperty("user.name"));
		File f = new File(root, "profiles/AppSrv01/bin/wsadmin.sh");
		// Only root can give files to daemon; other users take their own name and the file's
		// current group, which needs no privileges.
		String user = isRoot ? "daemon" : System.getProperty("user.name");
		String group = isRoot ? "daemon" : Files.readAttributes(f.toPath(), PosixFileAttributes.class).group().getName();
		run("", "6\n\n1\n\n" + user + "\n\n7\n\n1\n\n" + group + "\n\n9\n");
		assertEquals(2, count("Imput required"));
		assertFalse(out.contains("chown:") || out.contains("chgrp:"));
		for (File g : new File[] { f, new File(root, "logs/manageprofiles/AppSrv01/manageprofiles.log") }) {
			PosixFileAttributes a = Files.readAttributes(g.toPath(), PosixFileAttributes.class);
			assertEquals(user, a.owner().getName());
			assertEquals(group, a.group().getName());
		}
	}

	@Test
	public void helpPrintsBothPagesEachWaitingForEnter() throws Exception {
		run("", "8\n\n\n9\n");
		// The order matters: the overview, the first Enter prompt, the menu tasks, then the return
		// prompt.
		int first = out.indexOf("Press enter\n"), menuTasks = out.indexOf(" Menu Tasks:");
		assertTrue(out.indexOf("Cloning a profile overview") < first && first < menuTasks);
		assertTrue(menuTasks < out.indexOf("Press enter to return to main menu"));
		assertEquals(2, count("Select number: "));
		assertFalse(out.contains("Invalid selection"));
	}
}
