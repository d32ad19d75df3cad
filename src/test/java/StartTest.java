/*
 * Checks that startup shows a MahjongCanvas2 with a save store and title music. It also checks
 * that onSplashFinished starts no music when the stored SOUND_SWITCH is "false".
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void splashThenTitleMenuWithStoreAndMusic() throws Exception {
		Emu.start();
		assertTrue(Emu.current() instanceof MahjongCanvas2);
		assertNotNull(Emu.midlet.getSaveStore());
		assertNotNull("title music started", Emu.midlet.music);

		Emu.title();
		// Clears music so that the next assertion sees only what onSplashFinished sets.
		Emu.midlet.music = null;
		Emu.midlet.getSaveStore().setValue("SOUND_SWITCH", "false");
		Emu.midlet.getSaveStore().save();
		Emu.midlet.onSplashFinished(null);
		assertNull("no music with SOUND_SWITCH false", Emu.midlet.music);
	}
}
