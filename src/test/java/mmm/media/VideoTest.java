package mmm.media;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class VideoTest {

	@Test
	public void aFileThatCannotPlayIsNotLoadedAndCallsDoNothing() throws Exception {
		File f = File.createTempFile("not-a-movie", ".mov");
		Video v = new Video();
		// An empty file is not a playable movie, so load fails and no component is made.
		assertFalse(v.load("file:" + f.getPath()));
		assertNull(v.getVideoComponent());
		assertEquals(0, v.getComponentCount());

		// as the editor calls them on every click, play and stop
		v.setTime(3);
		v.start(0);
		v.stop();
		v.clear();
	}
}
