/*
 * Runs MMM.main as the command line would and checks what it prints and the status it exits with.
 * A security manager installed for the whole class turns each System.exit into a recorded status
 * and a SecurityException, so the test JVM keeps running; run() swallows that exception and
 * restores System.out. The player test listens on UDP port 7000 for the messages the playback
 * sends.
 */
import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import mmm.Project;

/** The command line, as MMM.main joins the editor and the player; System.exit is trapped */
public class MMMTest {

	/**
	 * Volatile because the exit can come from another thread, such as the event thread or
	 * playback, while the test thread polls it.
	 */
	static volatile Integer exitStatus;

	@BeforeClass
	public static void trapExit() {
		System.setSecurityManager(new SecurityManager() {
			// Every other permission is allowed, including removing this manager again in
			// releaseExit.
			public void checkPermission(Permission p) {}
			public void checkExit(int status) {
				exitStatus = status;
				// Throwing cancels the exit; only the recorded status remains for the assertions.
				throw new SecurityException("exit " + status);
			}
		});
	}

	@AfterClass
	public static void releaseExit() {
		System.setSecurityManager(null);
	}

	/** runs MMM.main and returns what it prints */
	static String run(String... args) {
		// Reset so that a status left by an earlier call is not taken for this one.
		exitStatus = null;
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			MMM.main(args);
		} catch (SecurityException e) {
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	static void waitForExit() throws InterruptedException {
		// Waits up to 200 polls of 50 ms, about ten seconds, for an exit raised on another thread,
		// then demands status 0.
		for (int i = 0; i < 200 && exitStatus == null; i++) Thread.sleep(50);
		assertEquals(Integer.valueOf(0), exitStatus);
	}

	@Test
	public void optionsPrintUsageVersionOrHelpAndEnd() {
		String usage = "usage: java -Djava.library.path=./lib -jar MMM.jar [-p|-e] files...";

		// With no arguments the usage is printed and the program exits with status 0.
		assertTrue(run().contains(usage));
		assertEquals(Integer.valueOf(0), exitStatus);

		String v = run("-v");
		assertTrue(v.contains("Machine des Mots Mouvants (MMM) version : "));
		assertFalse(v.contains(usage));

		String h = run("-h");
		assertTrue(h.contains("// MMM v") && h.contains(usage));

		assertTrue(run("-x").contains(usage));
	}

	/** a saved project named "bad" that plays 3,1 but whose eleventh track does not load */
	static File broken() throws Exception {
		File bad = new File("player-test/bad.xml");
		bad.getParentFile().mkdirs();
		Project p = new Project();
		p.setName("bad");
		p.setDuration(1);
		p.getTrack(3).add(0, 1);
		p.setFile(bad);
		p.save();
		// Changing the id of track 10 to "x" keeps the XML well formed but stops the project from
		// loading as a whole.
		Files.writeString(bad.toPath(), Files.readString(bad.toPath()).replace("<track id=\"10\">", "<track id=\"x\">"));
		return bad;
	}

	@Test
	public void editorReportsMissingPathOpensUntitledAndEndsWithItsWindow() throws Exception {
		// A file that fails to load prints "failed!" and leaves no window titled with its name.
		assertTrue(run("-e", broken().getPath()).contains("load file \"bad.xml\" ... failed!"));
		for (Frame f : Frame.getFrames())
			assertFalse(f.isDisplayable() && f.getTitle().equals("bad"));

		String out = run("-e", "nothere.xml");
		assertTrue(out.contains("invalid file path: " + new File("nothere.xml").getCanonicalPath()));

		Frame editor = null;
		for (Frame f : Frame.getFrames())
			if (f.isDisplayable() && f.getTitle().equals(Project.DEFAULT_PROJECT_NAME)) editor = f;
		assertNotNull(editor);
		// Still null: the untitled editor keeps the program alive.
		assertNull(exitStatus);

		final Frame frame = editor;
		// The close is sent on the event thread; once the last window closes the window manager
		// exits with 0.
		SwingUtilities.invokeAndWait(() ->
			frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		waitForExit();
		assertFalse(frame.isDisplayable());
	}

	@Test
	public void playerPlaysProjectsInOrderAndEnds() throws Exception {
		File dir = new File("player-test");
		dir.mkdirs();
		File a = new File(dir, "a.xml"), b = new File(dir, "b.xml");
		Project p = new Project();
		p.setDuration(2);
		p.getTrack(0).add(1, 2);
		p.setFile(a);
		p.save();
		p = new Project();
		p.setDuration(1);
		p.getTrack(5).add(0, 1);
		p.setFile(b);
		p.save();

		List<String> on = new ArrayList<>();
		// The socket is bound before main runs so no message is missed; the 200 ms timeout lets
		// the loop recheck exitStatus.
		try (DatagramSocket udp = new DatagramSocket(7000)) {
			udp.setSoTimeout(200);
			// The missing path and the broken file are skipped, so only a and b play.
			String out = run("-p", a.getPath(), "missing.xml", broken().getPath(), b.getPath());
			assertTrue(out.contains("invalid file path: "));
			assertTrue(out.contains("load file \"a.xml\" ... ok"));

			byte[] buf = new byte[32];
			while (exitStatus == null) {
				DatagramPacket pa = new DatagramPacket(buf, buf.length);
				try {
					udp.receive(pa);
				} catch (SocketTimeoutException e) {
					continue;
				}
				String s = new String(pa.getData(), 0, pa.getLength());
				if (s.endsWith(",1")) on.add(s);
			}
		}
		waitForExit();
		// Track 0 of a and then track 5 of b, in that order, shows the files played in order with
		// the bad ones skipped.
		assertEquals(List.of("0,1", "5,1"), on);
	}
}
