/*
 * Covers the title menu's continue entry, reached by DOWN then FIRE. A save that holds HUMAN opens
 * the game with the stored wind, dealer and points. A store left empty by Emu.title leads to
 * character select instead. Values go through the MIDlet's SaveStore and are saved before the keys
 * are pressed, so the entry finds them when chosen.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ContinueTest {
	@Test
	public void savedGameOpensWithWindBankerAndPoints() throws Exception {
		Emu.title();
		SaveStore store = Emu.midlet.getSaveStore();
		store.setValue("HUMAN", "0");
		store.setValue("HANDHELD", "4");
		store.setValue("WIND", "2");
		// BANKER naming the opponent puts its hand in slot 0 with seat wind 1 and the dealer flag.
		// The points follow the hands, not the slots: slot 0 gets 7000.
		store.setValue("BANKER", "HANDHELD");
		store.setValue("HUMAN_POINT", "3000");
		store.setValue("HANDHELD_POINT", "7000");
		store.save();
		Emu.keys(Emu.DOWN, Emu.FIRE);
		MahjongCanvas game = Emu.game();
		MahjongHand[] players = Emu.players(game);
		assertEquals(2, ((TileDeck) Emu.get(game, "wall")).getWind());
		assertEquals("the opponent deals", 1, players[0].getSeatWind());
		assertTrue(players[0].getDealer());
		assertFalse(players[1].getDealer());
		assertEquals(7000, players[0].getPoints());
		assertEquals(3000, players[1].getPoints());
		// 13 tiles at your turn shows the saved game deals a fresh hand.
		assertEquals(13, Emu.yourTurn(game).getTileCount());
	}

	@Test
	public void yourDealKeepsYourSlotAndThePointsWithOrWithoutBanker() throws Exception {
		// The same check runs twice, once with BANKER set to HUMAN and once with no BANKER at all.
		// Both must leave you dealing from slot 0.
		String[] bankers = { "HUMAN", null };
		for (int i = 0; i < bankers.length; i++) {
			// Emu.title empties the store on each pass, so the second pass starts without the
			// first pass's BANKER.
			Emu.title();
			SaveStore store = Emu.midlet.getSaveStore();
			store.setValue("HUMAN", "0");
			store.setValue("HANDHELD", "4");
			if (bankers[i] != null) {
				store.setValue("BANKER", bankers[i]);
			}
			store.setValue("HUMAN_POINT", "6000");
			store.setValue("HANDHELD_POINT", "4000");
			store.save();
			Emu.keys(Emu.DOWN, Emu.FIRE);
			MahjongHand[] players = Emu.players(Emu.game());
			assertEquals("you deal", 0, players[0].getSeatWind());
			assertEquals(6000, players[0].getPoints());
			assertEquals(4000, players[1].getPoints());
		}
	}

	@Test
	public void withoutHumanCharacterSelectOpens() throws Exception {
		Emu.title();
		Emu.keys(Emu.DOWN, Emu.FIRE);
		Emu.waitFor(CharSelectCanvas.class);
	}
}
