/*
 * Exercises Editor through its real Swing components, reading private fields by reflection and
 * sending it synthetic mouse, key, action and window events. Every editor registers with one
 * shared WindowManager, and keeper, opened before any test, keeps that manager's frame list from
 * emptying, so no close calls System.exit. Each test gets a fresh editor, and afterwards every
 * other frame the manager listens to is disposed. Tests write project files under "pièces" in the
 * working directory, and playback is checked by listening on UDP port 7000.
 */
package mmm.ui;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.media.Controller;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import mmm.Project;
import mmm.Track;
import mmm.event.WindowManager;
import mmm.media.Video;

/** The editor's jobs, in windows (run under Xvfb); a keeper window stays open so that no close ends the tests */
public class EditorTest {

	/**
	 * Shared so that windows() and close() can tell editor frames from any other frame by this
	 * listener.
	 */
	static WindowManager wm = new WindowManager();
	static Editor keeper;
	Editor editor;
	JFrame frame;
	TrackGraphic graphic;
	Toolbar toolbar;

	@BeforeClass
	public static void openKeeper() {
		keeper = new Editor(wm);
	}

	@AfterClass
	public static void closeKeeper() throws Exception {
		JFrame f = get(keeper, "frame");
		// The listener goes first so disposing keeper fires no windowClosed: as the last frame
		// left, it would make the manager call System.exit.
		f.removeWindowListener(wm);
		f.dispose();
	}

	@Before
	public void open() throws Exception {
		editor = new Editor(wm);
		frame = get(editor, "frame");
		graphic = get(editor, "graphic");
		toolbar = get(editor, "toolbar");
	}

	@After
	public void close() throws Exception {
		for (Frame f : Frame.getFrames())
			if (f != get(keeper, "frame") && Arrays.asList(f.getWindowListeners()).contains(wm)) f.dispose();
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name) throws Exception {
		// getDeclaredField looks only in the object's own class, so each name must be declared
		// there, not in a superclass.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	static ActionEvent command(String cmd) {
		return new ActionEvent(new Object(), ActionEvent.ACTION_PERFORMED, cmd);
	}

	static KeyEvent key(Component c, int code) {
		return new KeyEvent(c, KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
	}

	static void mouse(Component c, int id, int x, int y) {
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
	}

	static void drag(Component c, int from, int to, int y) {
		mouse(c, MouseEvent.MOUSE_PRESSED, from, y);
		// One drag event halfway and one at the end: from 50 to 100 this sends 75, then 100.
		mouse(c, MouseEvent.MOUSE_DRAGGED, (from + to) / 2, y);
		mouse(c, MouseEvent.MOUSE_DRAGGED, to, y);
		mouse(c, MouseEvent.MOUSE_RELEASED, to, y);
	}

	static void click(Component c, int x, int y) {
		mouse(c, MouseEvent.MOUSE_PRESSED, x, y);
		mouse(c, MouseEvent.MOUSE_RELEASED, x, y);
		// Pressed, released and clicked, the sequence a real click produces.
		mouse(c, MouseEvent.MOUSE_CLICKED, x, y);
	}

	/** types a value in a toolbar field and presses Enter */
	void enter(String field, String text) throws Exception {
		JFormattedTextField f = get(toolbar, field);
		f.setText(text);
		// commitEdit parses the text into the field's value before the action event acts as Enter.
		f.commitEdit();
		f.postActionEvent();
	}

	static List<Frame> windows(String title) {
		List<Frame> l = new ArrayList<>();
		for (Frame f : Frame.getFrames())
			if (f.isDisplayable() && f.getTitle().equals(title) && Arrays.asList(f.getWindowListeners()).contains(wm)) l.add(f);
		return l;
	}

	static void assertOutputs(Track t, double... expected) {
		assertArrayEquals(expected, t.getOutputs(), 0);
	}

	@Test
	public void newProjectShows24TracksOnA420SecondTimeline() throws Exception {
		JTable table = (JTable) ((JScrollPane) get(editor, "manager")).getViewport().getView();
		assertEquals(24, table.getRowCount());
		assertEquals("output.1", table.getValueAt(0, 4));
		assertEquals("output.24", table.getValueAt(23, 4));
		// At this width a pixel stands for a second, which is why the drags below give outputs
		// equal to their x values.
		assertEquals(420 + Editor.GRAPHIC_RIGHT_MARGIN, ((Timeline) get(editor, "timeline")).getPreferredSize().width);
		assertEquals(420 + Editor.GRAPHIC_RIGHT_MARGIN, graphic.getPreferredSize().width);
		assertEquals(Project.DEFAULT_PROJECT_NAME, frame.getTitle());

		editor.actionPerformed(command("New Project"));
		// Keeper, this test's editor and the new one all carry the default title.
		assertEquals(3, windows(Project.DEFAULT_PROJECT_NAME).size());
	}

	@Test
	public void tableButtonsColourAndNameChangeTheTrack() throws Exception {
		JTable table = (JTable) ((JScrollPane) get(editor, "manager")).getViewport().getView();
		// The editors of columns 1 and 2 are buttons; clicking them turns off track 0's enabled
		// and visible flags.
		table.editCellAt(0, 1);
		((JButton) table.getEditorComponent()).doClick();
		table.editCellAt(0, 2);
		((JButton) table.getEditorComponent()).doClick();
		table.setValueAt(Color.RED, 1, 3);
		table.setValueAt("voix", 1, 4);

		assertFalse(editor.getTrack(0).enable);
		assertFalse(editor.getTrack(0).visible);
		assertEquals(Color.RED, editor.getTrack(1).color);
		assertEquals("voix", editor.getTrack(1).name);
		// the hidden track leaves the graphic: its first row is now track 2
		assertEquals(1, graphic.getTrackIndex(10, 10));
	}

	static void assertRows(TrackGraphic g, int... tracks) {
		// Rows are 51 pixels apart, so y = 51r + 5 falls in row r, and one row past the last must
		// give -1; for three rows y 5, 56 and 107 hit tracks and 158 hits nothing.
		for (int r = 0; r <= tracks.length; r++)
			assertEquals(r < tracks.length ? tracks[r] : -1, g.getTrackIndex(0, 51 * r + 5));
	}

	@Test
	public void hiddenTracksKeepTheirPlaceAsTracksAreInsertedAndRemoved() {
		TrackGraphic g = new TrackGraphic();
		for (int i = 0; i < 4; i++) g.append(new Track(i, true, i != 1, Color.GRAY, "t"));
		g.remove(1);
		assertRows(g, 0, 1, 2);
		// A hidden track inserted at 0 adds no row but shifts the indices of every shown track by
		// one.
		g.insert(new Track(0, true, false, Color.GRAY, "hidden"));
		assertRows(g, 1, 2, 3);
		g.insert(new Track(2, true, true, Color.GRAY, "shown"));
		assertRows(g, 1, 2, 3, 4);
	}

	@Test
	public void mouseAddsMovesAndDeselectsOutputs() throws Exception {
		Track t = editor.getTrack(0);
		// Row 0 is track 0; the drag from 50 to 100 makes output 50..100 and marks the title with
		// "~ ".
		drag(graphic, 50, 100, 10);
		assertOutputs(t, 50, 100);
		assertTrue(frame.getTitle().startsWith("~ "));

		// A click on an empty part of the track leaves its outputs unchanged.
		click(graphic, 200, 10);
		assertOutputs(t, 50, 100);

		// its middle moves it whole, kept within the duration
		drag(graphic, 75, 400, 10);
		// Moving by 325 would give 375..425, past the 420 s duration, so the output stops at
		// 370..420.
		assertOutputs(t, 370, 420);

		// Clicking the already selected output leaves nothing selected.
		click(graphic, 395, 10);
		assertEquals(Track.TYPE_NULL, t.getSelectionType());

		// near its start, then the fields
		click(graphic, 372, 10);
		assertEquals(370, toolbar.getStart(), 0);
		// The fields take hh:mm:ss, so 00:05:00 and 00:06:00 set the output to 300..360.
		enter("start", "00:05:00");
		enter("stop", "00:06:00");
		assertOutputs(t, 300, 360);

		mouse(graphic, MouseEvent.MOUSE_MOVED, 123, 10);
		// Moving the mouse shows the time under the pointer: x 123 is 123 s.
		assertEquals(123, toolbar.getPosition(), 0);
	}

	@Test
	public void editCommandsAndKeysWorkOnTheSelectedTrack() {
		Track t0 = editor.getTrack(0), t1 = editor.getTrack(1);
		drag(graphic, 10, 20, 10);
		// Cut removes the selected output and keeps it for Paste, which puts it back.
		editor.actionPerformed(command("Cut"));
		assertOutputs(t0);
		editor.actionPerformed(command("Paste"));
		assertOutputs(t0, 10, 20);
		drag(graphic, 40, 60, 10);
		editor.actionPerformed(command("Copy"));
		// Delete removes the selected 40..60 after Copy kept it, so Paste restores it.
		editor.keyReleased(key(frame, KeyEvent.VK_DELETE));
		assertOutputs(t0, 10, 20);
		editor.actionPerformed(command("Paste"));
		assertOutputs(t0, 10, 20, 40, 60);

		editor.actionPerformed(command("Copy All"));
		// y 60 lies in the second row, so this click makes track 1 the target of Paste.
		click(graphic, 200, 60);
		editor.actionPerformed(command("Paste"));
		assertOutputs(t1, 10, 20, 40, 60);
		// Backspace removes the selected output, here 40..60.
		editor.keyReleased(key(frame, KeyEvent.VK_BACK_SPACE));
		assertOutputs(t1, 10, 20);
		// x 15 falls inside 10..20 on track 1; deleting it leaves track 0 untouched.
		click(graphic, 15, 60);
		editor.actionPerformed(command("Delete"));
		assertOutputs(t1);
		assertOutputs(t0, 10, 20, 40, 60);
	}

	@Test
	public void durationResizesAndGraphicsHeightChanges() throws Exception {
		// 00:10:00 is 600 s, and both the timeline and the graphic widen to it.
		enter("duration", "00:10:00");
		assertEquals(600, editor.getDuration(), 0);
		assertEquals(600 + Editor.GRAPHIC_RIGHT_MARGIN, ((Timeline) get(editor, "timeline")).getPreferredSize().width);
		assertEquals(600 + Editor.GRAPHIC_RIGHT_MARGIN, graphic.getPreferredSize().width);
		drag(graphic, 500, 700, 10);
		// A drag past the new end stops at 600.
		assertOutputs(editor.getTrack(0), 500, 600);

		((JComboBox<?>) get(toolbar, "size")).setSelectedIndex(0);
		// The first size gives rows 11 pixels high: 24 tracks make 264.
		assertEquals(11 * 24, graphic.getPreferredSize().height);
	}

	@Test
	public void playSendsChangesJumpsOnClickAndStopsAtTheDuration() throws Exception {
		StatusBar status = get(editor, "statusbar");
		// A 7 s duration lets playback end quickly; track 0 gets the output 5..6.
		enter("duration", "00:00:07");
		drag(graphic, 5, 6, 10);

		List<String> got = new ArrayList<>();
		try (DatagramSocket udp = new DatagramSocket(7000)) {
			udp.setSoTimeout(300);
			editor.actionPerformed(command("Play..."));
			assertTrue(editor.isRunning());
			assertEquals("playing ...", status.getText());
			// A click on the timeline at x 4 jumps the playing chrono to 4 s.
			click(get(editor, "timeline"), 4, 5);

			byte[] buf = new byte[32];
			long end = System.currentTimeMillis() + 8000;
			// Reads until the last track's "23,0" arrives or 8 s pass.
			while (System.currentTimeMillis() < end && !got.contains("23,0")) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				try {
					udp.receive(p);
					got.add(new String(p.getData(), 0, p.getLength()));
				} catch (SocketTimeoutException e) {}
			}
		}
		// Track 0 is reported on and then off before the run ends with track 23 off.
		assertEquals(Arrays.asList("0,1", "0,0", "0,0"), got.subList(0, 3));
		assertEquals("23,0", got.get(got.size() - 1));
		Thread.sleep(200);
		// By now playback has stopped by itself at the duration, past the output's end at 6.
		assertFalse(editor.isRunning());
		assertEquals("stopped", status.getText());
		assertTrue(toolbar.getPosition() >= 6);

		editor.actionPerformed(command("Rewind"));
		assertEquals(0, editor.getChrono(), 0);
		// Space starts playback and a second Space stops it.
		editor.keyReleased(key(frame, KeyEvent.VK_SPACE));
		assertTrue(editor.isRunning());
		editor.keyReleased(key(frame, KeyEvent.VK_SPACE));
		assertFalse(editor.isRunning());
	}

	@Test
	public void fullScreenShowsTheTracksOnBlackUntilEscape() throws Exception {
		FullScreenWindow fs = get(editor, "fswin");
		JScrollPane gcpane = get(editor, "gcpane");
		// Full Screen moves the graphic into the full-screen window; Escape puts it back in the
		// scroll pane.
		editor.actionPerformed(command("Full Screen"));
		assertTrue(fs.isVisible());
		assertSame(fs, SwingUtilities.getWindowAncestor(graphic));

		// Its key listeners are called directly, as a key press there would.
		for (KeyListener l : fs.getKeyListeners()) l.keyReleased(key(fs, KeyEvent.VK_ESCAPE));
		assertFalse(fs.isVisible());
		assertSame(graphic, gcpane.getViewport().getView());
	}

	@Test
	public void openQuicklySaveAndOpeningTheSameProjectAgain() throws Exception {
		File file = new File("pièces/essai.xml");
		Project p = new Project();
		p.getTrack(0).add(10, 20);
		p.setFile(file);
		p.setName("essai");
		p.save();
		new File("pièces/notes.txt").createNewFile();

		// an untouched Untitled Project gives way to the project opened
		Editor untitled = new Editor(wm);
		// Item 2 of the first menu lists the project files, .xml names only, so the text file is
		// left out.
		Menu quick = (Menu) ((JFrame) get(untitled, "frame")).getMenuBar().getMenu(0).getItem(2);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < quick.getItemCount(); i++) names.add(quick.getItem(i).getLabel());
		assertTrue(names.contains("essai.xml"));
		assertFalse(names.contains("notes.txt"));
		untitled.actionPerformed(command("essai.xml"));
		// The untouched untitled editor's frame is disposed once the chosen project opens.
		assertFalse(((JFrame) get(untitled, "frame")).isDisplayable());
		assertEquals(1, windows("essai").size());

		Editor opened = new Editor(wm, file);
		assertOutputs(opened.getTrack(0), 10, 20);
		drag(get(opened, "graphic"), 100, 150, 60);
		assertEquals("~ essai", ((JFrame) get(opened, "frame")).getTitle());
		opened.actionPerformed(command("Save"));
		assertEquals("essai", ((JFrame) get(opened, "frame")).getTitle());
		// The drag at y 60 lands on track 1; Save removes the "~ " mark and the reloaded file
		// holds 100..150.
		assertOutputs(new Project(file).getTrack(1), 100, 150);

		// the same project again: its window is replaced, not doubled
		opened.actionPerformed(command("essai.xml"));
		assertFalse(((JFrame) get(opened, "frame")).isDisplayable());
		// The replaced window is gone; one essai window from the first open and the new one
		// remain.
		assertEquals(2, windows("essai").size());

		// a file that does not load opens no window
		Path broken = Path.of("pièces/broken.xml");
		// A duration of "x" does not read, so the file fails to load.
		Files.writeString(broken, "<project name=\"broken\" duration=\"x\" video=\"\"></project>");
		editor.actionPerformed(command("broken.xml"));
		// Deleted before the assertion so later runs never list it.
		Files.delete(broken);
		assertEquals(0, windows("broken").size());
	}

	/** clicks the button of the dialog that is about to show, or closes it (null) */
	static void answer(String button) {
		// A separate thread, because the dialog blocks the caller until answered; it polls 100
		// times every 50 ms, about five seconds.
		new Thread(() -> {
			for (int i = 0; i < 100; i++) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing()) {
						if (button == null) {
							// The close and the click go through invokeLater so they run on the
							// event thread.
							SwingUtilities.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
							return;
						}
						for (AbstractButton b : buttons(((JDialog) w).getContentPane()))
							if (b.getText().equals(button)) {
								SwingUtilities.invokeLater(b::doClick);
								return;
							}
					}
				try { Thread.sleep(50); } catch (InterruptedException e) {}
			}
		}).start();
	}

	static List<AbstractButton> buttons(java.awt.Container c) {
		List<AbstractButton> l = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton) l.add((AbstractButton) child);
			// Recurses because buttons sit inside nested panels.
			if (child instanceof java.awt.Container) l.addAll(buttons((java.awt.Container) child));
		}
		return l;
	}

	@Test
	public void closingAModifiedProjectAsksToSave() throws Exception {
		drag(graphic, 10, 20, 10);
		answer("Cancel");
		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		// Cancel keeps the modified project's window open; closing the dialog does the same for
		// Close Project.
		assertTrue(frame.isDisplayable());
		answer(null);
		editor.actionPerformed(command("Close Project"));
		assertTrue(frame.isDisplayable());

		// a save that cannot be written leaves the project marked modified
		editor.setFile("no/such/folder/p.xml");
		// The folder does not exist, so the save throws and the title keeps its "~ " mark.
		assertThrows(UncheckedIOException.class, () -> editor.actionPerformed(command("Save")));
		assertTrue(frame.getTitle().startsWith("~ "));

		answer("Don't Save");
		editor.actionPerformed(command("Close Project"));
		// Don't Save closes the project without writing it.
		assertFalse(frame.isDisplayable());
	}

	@Test
	public void projectVideoPlaysInStepAndGoesFullScreen() throws Exception {
		Project p = new Project();
		p.setDuration(5);
		p.setVideo(new File(getClass().getResource("/sample.mov").toURI()).getPath());
		p.setFile(new File("pièces/film.xml"));
		p.save();

		Editor e = new Editor(wm, p.getFile());
		Video video = get(e, "video");
		JLabel header = get(get(e, "videoPane"), "header");
		assertEquals("video: sample.mov", header.getText());
		Component c = video.getVideoComponent();
		assertSame(video, c.getParent());

		javax.media.Player player = get(video, "player");
		e.actionPerformed(command("Play..."));
		// Waits up to 40 polls of 50 ms for the player to reach the started state.
		for (int i = 0; i < 40 && player.getState() != Controller.Started; i++) Thread.sleep(50);
		assertEquals(Controller.Started, player.getState());

		FullScreenWindow fs = get(e, "fswin");
		e.actionPerformed(command("Full Screen"));
		// Full Screen takes the video component too, and Escape returns it to the Video panel.
		assertSame(fs, SwingUtilities.getWindowAncestor(c));
		e.keyReleased(key(fs, KeyEvent.VK_ESCAPE));
		assertSame(video, c.getParent());

		e.actionPerformed(command("Stop"));
		for (int i = 0; i < 40 && player.getState() == Controller.Started; i++) Thread.sleep(50);
		assertNotEquals(Controller.Started, player.getState());
		click(get(e, "timeline"), 2, 5);
		// A timeline click while stopped sets the video's media time to 2 s, within 0.1.
		assertEquals(2, player.getMediaTime().getSeconds(), 0.1);

		e.actionPerformed(command("Remove Video"));
		// Remove Video clears both the panel and the project's video.
		assertNull(video.getVideoComponent());
		assertNull(e.getVideo());
	}
}
