/*
 * Drives the character select screen through Emu: each test opens it from the title menu with
 * FIRE, presses keys, then reads the selection index, the screen state and the stored picks. The
 * first test moves your own choice onto a paid character. The other two make a free pick and then
 * choose an opponent. Both tests that reach the purchase prompt leave it by a soft key and wait
 * for the title menu, and two tests join the screen's loop thread to check that it ends once the
 * screen is left.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class CharSelectTest {
	private static CharSelectCanvas open() throws Exception {
		Emu.title();
		Emu.key(Emu.FIRE);
		return Emu.waitFor(CharSelectCanvas.class);
	}

	@Test
	public void movingChoosesAPaidCharacterWhosePromptIsRefused() throws Exception {
		CharSelectCanvas select = open();
		// From index 0, LEFT and UP leave the index at 0, so moves stop at the edge instead of
		// wrapping to the far end.
		Emu.keys(Emu.LEFT, Emu.UP);
		assertEquals("the selection stays inside", 0, select.getCharIndex());
		Emu.keys(Emu.DOWN, Emu.DOWN, Emu.RIGHT, Emu.RIGHT, Emu.RIGHT);
		assertEquals(5, select.getCharIndex());
		Emu.keys(Emu.UP, Emu.LEFT);
		assertEquals(1, select.getCharIndex());

		Emu.key(Emu.FIRE);
		// Index 1 is a paid character: FIRE sets state 1, the purchase prompt, and the store
		// already holds 1 under HUMAN.
		assertEquals("purchase prompt", 1, select.state);
		assertEquals("1", Emu.stored("HUMAN"));
		// LEFT_SOFT on the prompt returns to the title menu.
		Emu.key(Emu.LEFT_SOFT);
		Emu.menu();
	}

	@Test
	public void freeCharacterThenAnOpponentOtherThanYours() throws Exception {
		CharSelectCanvas select = open();
		// The loop thread is taken before leaving the screen, so the test can still join it after
		// the screen has gone.
		Thread loop = (Thread) Emu.get(select, "thread");
		Emu.key(Emu.FIRE);
		// FIRE on index 0 confirms a free character without a prompt and moves on to the opponent
		// pick, which starts at 4.
		assertTrue(select.confirmed);
		assertEquals(0, select.state);
		assertEquals(4, select.getSelected());
		Emu.keys(Emu.UP, Emu.UP, Emu.UP, Emu.UP);
		assertEquals("your own character 0 is skipped", 5, select.getSelected());
		Emu.key(Emu.DOWN);
		assertEquals(1, select.getSelected());
		Emu.keys(Emu.UP, Emu.UP);
		assertEquals(4, select.getSelected());

		Emu.key(Emu.FIRE);
		Emu.game();
		// Confirming the opponent starts the game and saves both picks, HUMAN and HANDHELD.
		assertEquals("0", Emu.stored("HUMAN"));
		assertEquals("4", Emu.stored("HANDHELD"));
		loop.join(5000);
		assertFalse("the screen's loop ends", loop.isAlive());
	}

	@Test
	public void paidOpponentOpensThePromptAndRightSoftReturns() throws Exception {
		CharSelectCanvas select = open();
		Thread loop = (Thread) Emu.get(select, "thread");
		Emu.keys(Emu.FIRE, Emu.UP, Emu.FIRE);
		assertEquals(3, select.getSelected());
		assertEquals("purchase prompt", 1, select.state);
		Emu.key(Emu.RIGHT_SOFT);
		Emu.menu();
		loop.join(5000);
		assertFalse(loop.isAlive());
	}
}
