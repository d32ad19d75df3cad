import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PlayTest {
	@Test
	public void dealsThenYouDiscardAndTheOpponentAnswers() throws Exception {
		MahjongCanvas game = Emu.newGame();
		MahjongHand you = Emu.yourTurn(game);
		final MahjongHand opponent = Emu.players(game)[1 - Emu.mine(game)];
		assertEquals(13, you.getTileCount());
		assertEquals(13, opponent.getTileCount());
		assertEquals(0, you.getHistorySize());

		Emu.key(Emu.RIGHT);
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
		assertEquals(13, Emu.yourTurn(game).getTileCount());
	}

	@Test
	public void yourHandStaysYoursWhenTheDealChanges() throws Exception {
		MahjongCanvas game = Emu.newGame();
		Emu.yourTurn(game);
		// The opponent wins the hand you dealt.
		Emu.set(game, "activePlayer", new Byte((byte) 1));
		Emu.set(game, "mode", new Byte((byte) 13));
		Emu.key(Emu.FIRE);
		MahjongHand[] players = Emu.players(game);
		assertEquals("the winner deals from slot 0", 1, players[0].getSeatWind());
		assertTrue(players[0].getDealer());
		assertFalse(players[1].getDealer());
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
		Method table = MahjongCanvas.class.getDeclaredMethod("drawScoreTable", javax.microedition.lcdui.Graphics.class);
		table.setAccessible(true);
		table.invoke(game, Image.createImage(240, 320).getGraphics());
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
}
