/*
 * Plays out the end of a match in the emulator. Emptying a hand's points brings up an end page in
 * screenState: 2 after your points go, 3 after the opponent's. Soft keys on that page lead to the
 * title menu or to character select. waitForEnd polls the game's thread until the finished game's
 * loop has stopped.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MatchEndTest {
	private static void waitForPage(final MahjongCanvas game, final int page) throws Exception {
		Emu.until(new Emu.Condition() {
			public boolean holds() {
				return game.screenState == page;
			}
		});
	}

	private static void waitForEnd(final MahjongCanvas game) throws Exception {
		final Thread loop = (Thread) Emu.get(game, "gameThread");
		Emu.until(new Emu.Condition() {
			public boolean holds() {
				return !loop.isAlive();
			}
		});
	}

	@Test
	public void lostMatchRefusedPurchaseThenNewGameDeals() throws Exception {
		MahjongCanvas game = Emu.newGame();
		// Taking 5000 empties your points in a new game; the payout test's 5000 + 1200 = 6200
		// shows the starting amount.
		Emu.yourTurn(game).adjustPoints(-5000);
		waitForPage(game, 2);
		// LEFT_SOFT on page 2 returns to the title menu, and the old game's thread must then end.
		Emu.key(Emu.LEFT_SOFT);
		Emu.menu();
		waitForEnd(game);

		// FIRE on the first title entry opens character select, and two FIREs pick character 0 and
		// opponent 4.
		Emu.key(Emu.FIRE);
		Emu.waitFor(CharSelectCanvas.class);
		Emu.keys(Emu.FIRE, Emu.FIRE);
		MahjongCanvas next = Emu.game();
		// A new game object is shown, not the old one.
		assertNotSame(game, next);
		assertEquals(13, Emu.yourTurn(next).getTileCount());
		assertSame(next, Emu.current());
	}

	/**
	 * A game whose opponent deals from slot 0, as after winning a hand, and has lost all points,
	 * with its page up and the given soft key pressed.
	 */
	private static MahjongCanvas opponentAtZero(int softKey) throws Exception {
		MahjongCanvas game = Emu.newGame();
		Emu.yourTurn(game);
		MahjongHand[] players = Emu.players(game);
		// Swapping the slots puts the opponent in slot 0, where a hand that wins the deal sits,
		// before its points are emptied.
		Emu.set(game, "players", new MahjongHand[] { players[1], players[0] });
		players[1].adjustPoints(-5000);
		waitForPage(game, 3);
		Emu.key(softKey);
		return game;
	}

	@Test
	public void zeroBeforeTheFirstDealOpensTheMoneyPageOnceTheDealStarts() throws Exception {
		MahjongCanvas game = Emu.newGame();
		// turnCounter is -1 before the first deal.
		assertEquals(-1, ((Byte) Emu.get(game, "turnCounter")).byteValue());
		// 48 is the MIDP key code for '0'. Page 2 then appears, and the deal still reaches your
		// turn with 13 tiles.
		Emu.key(48);
		waitForPage(game, 2);
		assertEquals("the deal goes on", 13, Emu.yourTurn(game).getTileCount());
	}

	@Test
	public void opponentAtZeroLeftSoftOpensCharacterSelect() throws Exception {
		MahjongCanvas game = opponentAtZero(Emu.LEFT_SOFT);
		CharSelectCanvas select = Emu.waitFor(CharSelectCanvas.class);
		waitForEnd(game);
		// The game keeps the select screen it opened, and that same screen is shown.
		assertSame(select, Emu.get(game, "charSelect"));
		assertSame(select, Emu.current());
	}

	@Test
	public void opponentAtZeroRightSoftOpensTheTitle() throws Exception {
		MahjongCanvas game = opponentAtZero(Emu.RIGHT_SOFT);
		Emu.menu();
		waitForEnd(game);
		Emu.key(Emu.FIRE);
		Emu.waitFor(CharSelectCanvas.class);
		// The pause checks that nothing from the ended game replaces character select afterwards.
		Thread.sleep(300);
		assertTrue(Emu.current() instanceof CharSelectCanvas);
	}
}
