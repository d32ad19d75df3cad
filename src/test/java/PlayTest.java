/*
 * Plays hands through the emulator from your turn, using reflection to set tiles, the wall, the
 * winner and the mode. rig stacks the front of the wall and gives the opponent a fixed honour
 * hand, so every turn after your discard is known. scoreTable calls the payout directly. The tests
 * cover a discard exchange, a pon, a self-drawn win, a drawn game, the deal moving between slots,
 * later paints of the score view and the payout table by total and dealer.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PlayTest {
	/**
	 * Empties and refills the Vector field in place, so the hand keeps the same Vector object.
	 */
	private static void fill(MahjongHand hand, String name, int[] tiles) throws Exception {
		Vector vector = (Vector) Emu.get(hand, name);
		vector.removeAllElements();
		for (int i = 0; i < tiles.length; i++) {
			vector.addElement(new Byte((byte) tiles[i]));
		}
	}

	/**
	 * At your turn: your hand and drawn tile, the opponent's hand of honours that waits on nothing
	 * and discards 36 after drawing 35, and your next draw.
	 */
	private static MahjongHand rig(MahjongCanvas game, int[] yours, int drawn, int next) throws Exception {
		MahjongHand you = Emu.yourTurn(game);
		fill(you, "hand", yours);
		Emu.set(you, "drawnTile", new Byte((byte) drawn));
		// The opponent's four honour triplets and single 36 wait on nothing. After drawing the
		// stacked 35 it throws 36, its highest leftover.
		fill(Emu.players(game)[1 - Emu.mine(game)], "hand", new int[] { 31, 31, 31, 32, 32, 32, 33, 33, 33, 34, 34, 34, 36 });
		TileDeck wall = (TileDeck) Emu.get(game, "wall");
		// drawPos is the wall's next draw index, so the opponent draws 35 and your next draw comes
		// right after it.
		short front = ((Short) Emu.get(wall, "drawPos")).shortValue();
		byte[] tiles = (byte[]) Emu.get(wall, "tiles");
		tiles[front] = 35;
		tiles[front + 1] = (byte) next;
		return you;
	}

	private static void waitForMode(final MahjongCanvas game, final int mode) throws Exception {
		Emu.until(new Emu.Condition() {
			public boolean holds() throws Exception {
				return Emu.mode(game) == mode && game.step == -1;
			}
		});
	}

	/** The score view's payout, as mode 12 arms it and mode 13 runs it once per hand. */
	private static void scoreTable(MahjongCanvas game) throws Exception {
		// Sets scorePending around the private call so drawScoreTable pays out once, painting to a
		// 240 by 320 off-screen image. It is cleared afterwards so the game's own paints do not
		// pay again.
		Emu.set(game, "scorePending", Boolean.TRUE);
		Method table = MahjongCanvas.class.getDeclaredMethod("drawScoreTable", Graphics.class);
		table.setAccessible(true);
		table.invoke(game, Image.createImage(240, 320).getGraphics());
		Emu.set(game, "scorePending", Boolean.FALSE);
	}

	@Test
	public void dealsThenYouDiscardAndTheOpponentAnswers() throws Exception {
		MahjongCanvas game = Emu.newGame();
		MahjongHand you = Emu.yourTurn(game);
		final MahjongHand opponent = Emu.players(game)[1 - Emu.mine(game)];
		assertEquals(13, you.getTileCount());
		assertEquals(13, opponent.getTileCount());
		assertEquals(0, you.getHistorySize());

		Emu.key(Emu.RIGHT);
		// The cursor starts on the drawn tile, so RIGHT wraps it to index 0, and FIRE throws that
		// tile into your history.
		assertEquals("the cursor wraps from the drawn tile to the first", 0, you.getCursor());
		byte first = you.getTileAt((byte) 0);
		Emu.key(Emu.FIRE);
		assertEquals(1, you.getHistorySize());
		assertEquals(first, you.getLastRecord());

		Emu.until(new Emu.Condition() {
			public boolean holds() {
				return opponent.getHistorySize() == 1;
			}
		});
		// getTileCount leaves out the drawn tile, so it reads 13 at each of your turns.
		assertEquals(13, Emu.yourTurn(game).getTileCount());
	}

	@Test
	public void yourHandStaysYoursWhenTheDealChanges() throws Exception {
		MahjongCanvas game = Emu.newGame();
		Emu.yourTurn(game);
		// The opponent wins the hand you dealt.
		Emu.set(game, "activePlayer", new Byte((byte) 1));
		// With the opponent as the winner in mode 13, FIRE ends the hand and passes the deal.
		Emu.set(game, "mode", new Byte((byte) 13));
		Emu.key(Emu.FIRE);
		MahjongHand[] players = Emu.players(game);
		assertEquals("the winner deals from slot 0", 1, players[0].getSeatWind());
		assertTrue(players[0].getDealer());
		assertFalse(players[1].getDealer());
		// WIND stays unset when the opponent takes the deal. It becomes 1 only when you take the
		// deal back, below.
		assertEquals("HANDHELD", Emu.stored("BANKER"));
		assertNull(Emu.stored("WIND"));

		// Your hand, now in slot 1, still answers your keys.
		MahjongHand you = Emu.yourTurn(game);
		assertSame(players[1], you);
		Emu.key(Emu.FIRE);
		assertEquals(1, you.getHistorySize());

		// The opponent wins as dealer: 1200 for a total of 6, not 800.
		Emu.yourTurn(game);
		Emu.set(game, "activePlayer", new Byte((byte) 0));
		Emu.set(game, "bonusCount", new Byte((byte) 6));
		// Total 6 pays 800 to a non-dealer. The dealer gets 800 * 3 / 2 = 1200, so 5000 + 1200 =
		// 6200 and 5000 - 1200 = 3800.
		scoreTable(game);
		assertEquals(6200, players[0].getPoints());
		assertEquals(3800, you.getPoints());
		assertEquals("3800", Emu.stored("HUMAN_POINT"));

		// You win the deal back: the wind moves on.
		Emu.set(game, "activePlayer", new Byte((byte) 1));
		Emu.set(game, "mode", new Byte((byte) 13));
		Emu.key(Emu.FIRE);
		assertSame(you, Emu.players(game)[0]);
		assertTrue(you.getDealer());
		assertEquals("HUMAN", Emu.stored("BANKER"));
		assertEquals("1", Emu.stored("WIND"));
	}

	@Test
	public void ponOnTheOpponentsDiscard() throws Exception {
		MahjongCanvas game = Emu.newGame();
		// Your hand holds a 36 pair, so the opponent's 36 discard brings the claim offer, mode 17.
		MahjongHand you = rig(game, new int[] { 1, 1, 1, 2, 3, 4, 5, 6, 7, 8, 11, 36, 36 }, 21, 5);
		MahjongHand opponent = Emu.players(game)[1 - Emu.mine(game)];
		// FIRE throws the drawn 21, since the cursor starts on the drawn tile.
		Emu.key(Emu.FIRE);
		waitForMode(game, 17);
		assertEquals(36, opponent.getLastRecord());
		// UP on the offer switches to mode 19, and FIRE there takes the pon. The pon is open group
		// kind 7 with 36, and the discard leaves the opponent's history.
		Emu.key(Emu.UP);
		assertEquals(19, Emu.mode(game));
		Emu.key(Emu.FIRE);
		assertEquals("pon effect", 2, Emu.get(game, "effectType"));
		assertEquals(7, you.getOpenGroupAt((byte) 0).getX());
		assertEquals(36, you.getOpenGroupAt((byte) 0).getY());
		assertEquals("the discard was taken", 0, opponent.getHistorySize());
		assertSame(you, Emu.yourTurn(game));
		// After the pon the highest tile, 11, waits to go, and FIRE throws it.
		Emu.key(Emu.FIRE);
		assertEquals(11, you.getLastRecord());
	}

	@Test
	public void selfDrawnWinIsScoredThenTheNextHandDeals() throws Exception {
		final MahjongCanvas game = Emu.newGame();
		// 1112345678999 wins on any tile of its suit. After you throw 21 and the opponent throws
		// 36, you draw the stacked 5 and reach mode 6.
		final MahjongHand you = rig(game, new int[] { 1, 1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 9, 9 }, 21, 5);
		MahjongHand opponent = Emu.players(game)[1 - Emu.mine(game)];
		Emu.key(Emu.FIRE);
		waitForMode(game, 6);
		// FIRE accepts the win. The test waits until mode 12 has armed scorePending, then FIRE
		// lets the payout run.
		Emu.key(Emu.FIRE);
		Emu.until(new Emu.Condition() {
			public boolean holds() throws Exception {
				return Emu.mode(game) == 12 && Boolean.TRUE.equals(Emu.get(game, "scorePending"));
			}
		});
		Emu.key(Emu.FIRE);
		Emu.until(new Emu.Condition() {
			public boolean holds() {
				// Saved once the opponent has paid too, after you.
				return Emu.stored("HANDHELD_POINT") != null;
			}
		});
		// Payouts only move points between the two hands, so the sum stays 10000.
		assertEquals(10000, you.getPoints() + opponent.getPoints());
		assertEquals("" + you.getPoints(), Emu.stored("HUMAN_POINT"));
		assertEquals("" + opponent.getPoints(), Emu.stored("HANDHELD_POINT"));

		Emu.until(new Emu.Condition() {
			public boolean holds() {
				return you.getHistorySize() == 0;
			}
		});
		// The dealer won, so the deal stays in slot 0 and BANKER is never written.
		assertSame("the dealer won: the deal stays", you, Emu.players(game)[0]);
		assertEquals(13, Emu.yourTurn(game).getTileCount());
		assertNull(Emu.stored("BANKER"));
	}

	@Test
	public void scoreViewKeepsTheFrameAndAmountsOnLaterPaints() throws Exception {
		final MahjongCanvas game = Emu.newGame();
		MahjongHand you = Emu.yourTurn(game);
		// Marking a win for your hand with scorePending armed in mode 13 makes the next paint run
		// the payout.
		Emu.set(game, "activePlayer", new Byte((byte) Emu.mine(game)));
		Emu.set(game, "flashStage", Integer.valueOf(4));
		Emu.set(game, "scorePending", Boolean.TRUE);
		Emu.set(game, "mode", new Byte((byte) 13));
		game.repaint();
		Emu.until(new Emu.Condition() {
			public boolean holds() throws Exception {
				return Boolean.FALSE.equals(Emu.get(game, "scorePending"));
			}
		});
		// The paint count is taken after the payout; the check needs at least two later paints.
		final int paints = game.frameCounter;
		int points = you.getPoints();
		final Image screen = (Image) Emu.get(game, "backBuffer");
		// Paints run on the display thread, so the buffer is read until a finished later paint shows
		// your amount and the frame.
		Emu.until(new Emu.Condition() {
			public boolean holds() throws Exception {
				game.repaint();
				// Any pixel in the 70 by 15 strip at 100,265 that differs from 0x0047AF counts as
				// drawn text. Pixel 25,175 must show the frame colour 0xD1D560.
				int[] pixels = new int[70 * 15];
				screen.getRGB(pixels, 0, 70, 100, 265, 70, 15);
				boolean text = false;
				for (int i = 0; i < pixels.length; i++) {
					text |= (pixels[i] & 0xFFFFFF) != 0x0047AF;
				}
				screen.getRGB(pixels, 0, 1, 25, 175, 1, 1);
				return game.frameCounter > paints + 1 && text && (pixels[0] & 0xFFFFFF) == 0xD1D560;
			}
		});
		assertEquals("paid once", points, you.getPoints());
	}

	@Test
	public void drawGameAfterTwentyDiscards() throws Exception {
		MahjongCanvas game = Emu.newGame();
		MahjongHand you = rig(game, new int[] { 1, 1, 1, 2, 3, 4, 5, 6, 7, 8, 11, 36, 36 }, 21, 5);
		// Twenty entries in slot 1's history, the opponent's since you deal from slot 0, make the
		// coming turns end in a drawn hand, mode 10.
		fill(Emu.players(game)[1], "history", new int[20]);
		Emu.key(Emu.FIRE);
		waitForMode(game, 10);
		// FIRE starts the next hand with you still dealing from slot 0.
		Emu.key(Emu.FIRE);
		assertEquals(0, you.getHistorySize());
		assertSame(you, Emu.players(game)[0]);
		assertTrue(you.getDealer());
		assertEquals(13, Emu.yourTurn(game).getTileCount());
	}

	@Test
	public void payoutByTotalAndDealer() throws Exception {
		MahjongCanvas game = Emu.newGame();
		Emu.yourTurn(game);
		MahjongHand[] players = Emu.players(game);
		int[] totals = { 0, 3, 5, 6, 7, 8, 9, 10, 12, 13, 16, 17, 20 };
		// pays holds the non-dealer amount for each total, and the dealer gets half again. For
		// total 3 that is 1920 to a non-dealer and 1920 * 3 / 2 = 2880 to the dealer.
		int[] pays = { 240, 1920, 7680, 800, 800, 1200, 1200, 1600, 1600, 2400, 2400, 3200, 3200 };
		for (int winner = 0; winner < 2; winner++) {
			for (int i = 0; i < totals.length; i++) {
				Emu.set(game, "activePlayer", new Byte((byte) winner));
				Emu.set(game, "bonusCount", new Byte((byte) totals[i]));
				int before = players[winner].getPoints();
				scoreTable(game);
				int paid = players[winner].getPoints() - before;
				assertEquals("total " + totals[i] + (winner == 0 ? " to the dealer" : ""), pays[i] * (winner == 0 ? 3 : 2) / 2, paid);
				assertEquals(10000, players[0].getPoints() + players[1].getPoints());
				// Moving the points back makes each case start from the same balances.
				players[winner].adjustPoints(-paid);
				players[1 - winner].adjustPoints(paid);
			}
		}
	}
}
