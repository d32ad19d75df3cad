/*
 * Opens the in-game menu at your turn with RIGHT_SOFT and turns animation and then sound off.
 * LEFT_SOFT closes the menu and writes both switches to the store. The test then reopens the menu,
 * waits until the game accepts the hash key as exit, and checks that pressing it ends the MIDlet.
 */
import static org.junit.Assert.*;

import org.microemu.MIDletBridge;
import org.junit.Test;

public class InGameMenuTest {
	@Test
	public void togglesSavesOnCloseAndHashExits() throws Exception {
		final MahjongCanvas game = Emu.newGame();
		Emu.yourTurn(game);
		Emu.key(Emu.RIGHT_SOFT);
		assertTrue(game.menuOpen);
		Emu.key(Emu.DOWN);
		assertEquals(1, game.menuIndex);
		Emu.key(Emu.FIRE);
		assertEquals(Boolean.FALSE, Emu.get(game, "animationOn"));
		// UP returns to entry 0, and LEFT on that entry flips sound, so a horizontal key toggles
		// the same way FIRE did for animation.
		Emu.keys(Emu.UP, Emu.LEFT);
		assertEquals(0, game.menuIndex);
		assertEquals(Boolean.FALSE, Emu.get(game, "soundOn"));
		Emu.key(Emu.LEFT_SOFT);
		assertFalse(game.menuOpen);
		assertEquals("false", Emu.stored("SOUND_SWITCH"));
		assertEquals("false", Emu.stored("ANI_SWITCH"));

		Emu.key(Emu.RIGHT_SOFT);
		Emu.until(new Emu.Condition() {
			public boolean holds() throws Exception {
				return Boolean.TRUE.equals(Emu.get(game, "hashKeyExit"));
			}
		});
		// 35 is the MIDP key code for '#'.
		Emu.key(35);
		Emu.until(new Emu.Condition() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() != Emu.midlet;
			}
		});
	}
}
