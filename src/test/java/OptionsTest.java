/*
 * Opens options from the third title entry, turns sound off and back on and animation off, and
 * checks that LEFT_SOFT saves both switches and returns to the title menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class OptionsTest {
	@Test
	public void togglesThenLeftSoftSavesAndReturns() throws Exception {
		Emu.title();
		Emu.keys(Emu.DOWN, Emu.DOWN, Emu.FIRE);
		OptionCanvas options = Emu.waitFor(OptionCanvas.class);
		SoundPlayer music = Emu.midlet.music;

		Emu.key(Emu.FIRE);
		assertEquals(Boolean.FALSE, Emu.get(options, "soundOn"));
		// RIGHT_SOFT toggles as well. Turning sound back on replaces the MIDlet's music player.
		Emu.key(Emu.RIGHT_SOFT);
		assertEquals(Boolean.TRUE, Emu.get(options, "soundOn"));
		assertNotSame("sound on starts a new player", music, Emu.midlet.music);

		Emu.key(Emu.DOWN);
		assertEquals(1, options.cursor);
		Emu.key(Emu.FIRE);
		assertEquals(Boolean.FALSE, Emu.get(options, "animationOn"));
		Emu.key(Emu.UP);
		assertEquals(0, options.cursor);

		Emu.key(Emu.LEFT_SOFT);
		Emu.menu();
		assertEquals("true", Emu.stored("SOUND_SWITCH"));
		assertEquals("false", Emu.stored("ANI_SWITCH"));
	}
}
