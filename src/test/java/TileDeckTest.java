/*
 * Checks how TileDeck fills and uses its 136 tiles. The draw ends are index 0 for drawNext and
 * index 135 for drawReplacement. The dora tile follows the indicator at index 131, and the private
 * tiles array is reached by reflection.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

public class TileDeckTest {
	@Test
	public void fourCopiesOfEachOfTheTiles() {
		TileDeck deck = new TileDeck();
		int[] copies = new int[38];
		for (short s = 0; s < 136; s++) {
			copies[deck.tileAt(s)]++;
		}
		for (int code = 0; code < 38; code++) {
			// Codes 0, 10, 20 and 30 are gaps, which leaves 34 codes; with four copies each, 34 ×
			// 4 = 136 tiles.
			boolean tile = code % 10 != 0;
			assertEquals("tile " + code, tile ? 4 : 0, copies[code]);
		}
		byte first = deck.drawNext();
		assertEquals(first, deck.tileAt((short) 0));
		assertEquals(deck.tileAt((short) 135), deck.drawReplacement());
		assertEquals(1, deck.getReplacementCount());
	}

	@Test
	public void doraIsTheNextTileWrappingInItsGroup() throws Exception {
		TileDeck deck = new TileDeck();
		Field field = TileDeck.class.getDeclaredField("tiles");
		field.setAccessible(true);
		byte[] tiles = (byte[]) field.get(deck);
		// Each pair is an indicator and its expected dora, for example 9 wraps to 1, 34 to 31 and
		// 37 to 35.
		int[][] next = { { 5, 6 }, { 9, 1 }, { 19, 11 }, { 29, 21 }, { 33, 34 }, { 34, 31 }, { 35, 36 }, { 37, 35 } };
		for (int i = 0; i < next.length; i++) {
			// Writes index 131 directly, because collectDora's first element is read from that
			// slot.
			tiles[131] = (byte) next[i][0];
			assertEquals(next[i][1], ((Byte) deck.collectDora(false).firstElement()).byteValue());
		}
		assertEquals(1, deck.collectDora(false).size());
		assertEquals("with the hidden tile", 2, deck.collectDora(true).size());
		deck.drawReplacement();
		// One draw from the back adds a dora, so the count goes from 1 to 2.
		assertEquals("one more for each tile drawn from the back", 2, deck.collectDora(false).size());
	}
}
