/*
 * Checks that a saved project reads back with the same content, text with accents and XML-reserved
 * characters included, and the rules Track keeps when an output is selected, dragged or asked
 * whether it is on at a time.
 */
package mmm;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Project files (mmm.io.XML) and the rules of a track's outputs */
public class ProjectTest {

	@Test
	public void savedProjectOpensWithTheSameContent() throws Exception {
		File f = File.createTempFile("projet", ".xml");
		Project p = new Project();
		// The name, video path and track name all carry characters XML reserves, so the round trip
		// must survive them.
		p.setName("pièce é & <\"x\">");
		p.setDuration(90);
		p.setVideo("/medias/clip & co.mov");
		Track t = p.getTrack(2);
		t.setName("voix à gauche & <droite>");
		t.setEnabled(false);
		t.setVisible(false);
		t.setColor(Project.COLOR_PURPLE);
		t.add(1, 5);
		t.add(10, 20);
		p.setFile(f);
		p.save();

		Project q = new Project(f);
		assertEquals("pièce é & <\"x\">", q.getName());
		assertEquals(90, q.getDuration(), 0);
		assertEquals(new File("/medias/clip & co.mov"), q.getVideo());
		// All 24 tracks read back although only track 2 was changed; the untouched ones keep their
		// defaults, as the last checks show.
		assertEquals(24, q.getTrackCount());
		Track r = q.getTrack(2);
		assertEquals(2, r.getIndex());
		assertEquals("voix à gauche & <droite>", r.getName());
		assertFalse(r.getEnabled());
		assertFalse(r.getVisible());
		assertEquals(Project.COLOR_PURPLE, r.getColor());
		assertArrayEquals(new double[] {1, 5, 10, 20}, r.getOutputs(), 0);
		assertEquals(0, q.getTrack(3).getOutputs().length);
		assertEquals("output.24", q.getTrack(23).getName());
		assertTrue(q.getTrack(23).getEnabled());
		assertEquals(Project.DEFAULT_TRACK_COLOR, q.getTrack(23).getColor());

		p.setVideo("");
		p.save();
		// An empty video path reads back as no video at all.
		assertNull(new Project(f).getVideo());

		// a file that does not read whole is not loaded
		Files.writeString(f.toPath(), Files.readString(f.toPath()).replace("<track id=\"5\">", "<track id=\"x\">"));
		assertThrows(IllegalArgumentException.class, () -> new Project(f));
	}

	@Test
	public void dragKeepsAnOutputBetweenItsNeighboursAndTheDuration() {
		Track t = new Track(0, true, true, Color.GRAY, "t");
		t.setLength(100);
		t.add(10, 20);
		t.add(40, 70);
		// 30 lies between the outputs 10..20 and 40..70, so nothing is selected.
		assertFalse(t.select(30));

		// the middle moves the whole output
		assertTrue(t.select(55));
		assertEquals(Track.TYPE_BOTH, t.getSelectionType());
		t.set(5);
		// The 30-second output keeps its length but stops at its neighbour's end: set(5) gives
		// 20..50, and set(200) stops at the duration, giving 70..100.
		assertArrayEquals(new double[] {10, 20, 20, 50}, t.getOutputs(), 0);
		t.set(200);
		assertArrayEquals(new double[] {10, 20, 70, 100}, t.getOutputs(), 0);

		// an end moves alone, not past the neighbour
		assertTrue(t.select(72));
		assertEquals(Track.TYPE_IN, t.getSelectionType());
		t.set(0);
		// 72 is near the start of 70..100, so only the start moves, and set(0) stops it at the
		// neighbour's end, 20.
		assertArrayEquals(new double[] {10, 20, 20, 100}, t.getOutputs(), 0);

		t.deselect();
		assertEquals(Track.TYPE_NULL, t.getSelectionType());
		// With nothing selected, remove reports false.
		assertFalse(t.remove());
	}

	@Test
	public void statusIsOnFromTheStartToTheEndOfAnOutput() {
		Track t = new Track(0, true, true, Color.GRAY, "t");
		t.add(3, 6);
		assertFalse(t.checkStatus(2));
		// The start is inclusive and the end exclusive: on at 3 and 5, off at 6; a disabled track
		// is never on.
		assertTrue(t.checkStatus(3));
		assertTrue(t.checkStatus(5));
		assertFalse(t.checkStatus(6));
		t.setEnabled(false);
		assertFalse(t.checkStatus(4));
	}
}
