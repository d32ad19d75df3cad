/*
 * Unit tests of MahjongHand that run without the emulator. The hand helper adds tiles and sorts
 * them, then each test offers a drawn or discarded tile and checks the win search, the ready
 * check, claim candidates, applying a claim, the computer's discard choice and the scoring checks.
 * Tiles are coded by tens: 1 to 9, 11 to 19 and 21 to 29 are the three suits, and 31 and up are
 * honours. In these tests 31 to 34 act as winds and 35 to 37 as dragons. Candidates are read as a
 * pair, with the kind in X and a second value in Y.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class MahjongHandTest {
	/** A sorted hand of the given tiles, without a drawn tile. */
	private static MahjongHand hand(int... tiles) {
		MahjongHand hand = new MahjongHand((byte) 0);
		for (int i = 0; i < tiles.length; i++) {
			hand.addTile((byte) tiles[i]);
		}
		hand.sortHand();
		return hand;
	}

	/**
	 * Checks the front candidate and then rotates, so the next call sees the next candidate. Calls
	 * must follow the hand's own candidate order.
	 */
	private static void assertCandidate(MahjongHand hand, int kind, int value) {
		assertEquals(kind, hand.getFirstCandidate().getX());
		assertEquals(value, hand.getFirstCandidate().getY());
		hand.rotateCandidatesForward();
	}

	@Test
	public void winningHandsFoundAndNotFound() {
		// 1112345678999 in one suit wins on any tile from 1 to 9, but not on 11 from another suit.
		MahjongHand gates = hand(1, 1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 9, 9);
		for (int tile = 1; tile <= 9; tile++) {
			assertTrue("wins on " + tile, gates.isWinningDraw((byte) tile));
		}
		assertFalse(gates.isWinningDraw((byte) 11));
		// tryWinWithDraw also keeps the tile as the drawn one, which the ready check below relies
		// on. Here 9 completes 7 8 9.
		assertTrue(hand(7, 8, 11, 12, 13, 22, 23, 24, 31, 31, 31, 35, 35).tryWinWithDraw((byte) 9));
		// 31 32 33 is not a run, so no set takes the three honour singles.
		assertFalse("honours make no sequence", hand(1, 2, 3, 4, 5, 6, 7, 8, 9, 31, 32, 35, 35).isWinningDraw((byte) 33));
		// Suits sit ten apart, so 8 9 11 is no run and 9 and 11 are not neighbours.
		assertFalse("no sequence across suits", hand(1, 2, 3, 4, 5, 6, 8, 9, 31, 31, 31, 35, 35).isWinningDraw((byte) 11));
	}

	@Test
	public void sevenPairsButNotFourOfAKind() {
		// Six pairs and a single 35, so drawing 35 completes seven pairs.
		MahjongHand pairs = hand(1, 1, 3, 3, 5, 5, 12, 12, 14, 14, 31, 31, 35);
		assertTrue(pairs.tryWinWithDraw((byte) 35));
		assertTrue(pairs.isAllPairs());
		assertFalse(pairs.isAllTriplets());
		// Four 1s do not count as two of the seven pairs, and no standard shape fits, so drawing
		// 31 does not win.
		assertFalse(hand(1, 1, 1, 1, 3, 3, 5, 5, 12, 12, 14, 14, 31).isWinningDraw((byte) 31));
	}

	@Test
	public void readyCheckAfterADiscard() {
		MahjongHand ready = hand(1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 31, 31);
		// With no cursor move, recordDiscard throws the drawn 35. That leaves 1 to 9, 11 12 and
		// the 31 pair, which waits on 13.
		ready.tryWinWithDraw((byte) 35);
		ready.recordDiscard();
		assertEquals(35, ready.getLastRecord());
		assertTrue("waits on 13", ready.isOneTileShort());

		MahjongHand other = hand(1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 31, 31);
		// advanceCursor moves from the drawn tile to index 0, so tile 1 is thrown and 19 joins the
		// hand. 2 to 9, 11, 12, 19 and the pair then wait on nothing.
		other.tryWinWithDraw((byte) 19);
		other.advanceCursor();
		other.recordDiscard();
		assertEquals("the cursor's tile goes, the drawn one joins", 1, other.getLastRecord());
		assertFalse(other.isOneTileShort());
		// 19 and 21 would need a 20, which is no tile.
		assertFalse("rank 9 ends the suit", hand(1, 2, 3, 4, 5, 6, 7, 8, 9, 19, 21, 31, 31).isOneTileShort());
		assertTrue("six pairs and a single", hand(1, 1, 3, 3, 5, 5, 7, 7, 9, 9, 31, 31, 35).isOneTileShort());
	}

	@Test
	public void claimCandidatesOnADiscard() {
		MahjongHand hand = hand(2, 3, 5, 6, 9, 9, 9, 31, 31, 32, 33, 35, 36);
		// A discarded 4 fits three runs with the hand's 2 3 5 6 (2 3 4, 3 4 5 and 4 5 6), so there
		// are three candidates.
		assertTrue(hand.collectClaims((byte) 4));
		assertEquals(3, hand.getCandidateCount());
		assertCandidate(hand, 4, 4);
		assertCandidate(hand, 5, 4);
		assertCandidate(hand, 6, 4);

		// Three 9s in hand offer both pon, kind 7, and kan, kind 9, on a discarded 9.
		assertTrue(hand.collectClaims((byte) 9));
		assertEquals("pon and kan on three copies", 2, hand.getCandidateCount());
		assertCandidate(hand, 7, 9);
		assertCandidate(hand, 9, 9);

		// The 31 pair allows only pon. 34 makes no run with 32 and 33, because honours never form
		// runs, and 21 has no partners in its suit.
		assertTrue(hand.collectClaims((byte) 31));
		assertEquals(1, hand.getCandidateCount());
		assertFalse("no chi on honours", hand.collectClaims((byte) 34));
		assertFalse(hand.collectClaims((byte) 21));
	}

	@Test
	public void quadCandidatesAfterADraw() {
		// After drawing a fifth-position 5, findClaims lists two quads. Their Y values, 1 and 4,
		// equal the positions of the first 5 and the first 7 in the sorted hand.
		MahjongHand hand = hand(1, 5, 5, 5, 7, 7, 7, 7, 12, 12, 21, 22, 23);
		hand.tryWinWithDraw((byte) 5);
		assertTrue(hand.findClaims());
		assertCandidate(hand, 0, 1);
		assertCandidate(hand, 2, 4);
		// Once 31 replaces the drawn 5, only the four 7s are left as a quad.
		hand.tryWinWithDraw((byte) 31);
		assertTrue(hand.findClaims());
		assertEquals(1, hand.getCandidateCount());

		MahjongHand open = hand(1, 4, 12, 12, 13, 21, 22, 23, 25, 26, 27, 31, 32);
		open.collectClaims((byte) 12);
		// The 12 pair allows only pon on 12, which opens a group. recordDiscard then throws the
		// tile waiting to go.
		open.applyAction(open.getFirstCandidate());
		open.recordDiscard();
		open.tryWinWithDraw((byte) 12);
		// Drawing the fourth 12 offers kind 1 with Y 0, the position of that open group.
		assertTrue(open.findClaims());
		assertCandidate(open, 1, 0);
		open.tryWinWithDraw((byte) 35);
		assertFalse(open.findClaims());
	}

	@Test
	public void applyingAClaim() {
		// Pon of 31 takes the two 31s: 13 - 2 = 11 tiles, and the highest, 37, becomes the tile
		// waiting to go. That leaves 10 in hand, and the cursor sits on index 10.
		MahjongHand hand = hand(1, 2, 3, 4, 5, 6, 7, 8, 31, 31, 35, 36, 37);
		hand.collectClaims((byte) 31);
		hand.applyAction(hand.getFirstCandidate());
		assertEquals(10, hand.getTileCount());
		assertEquals("the highest tile waits to be discarded", 37, hand.getDrawnTile());
		assertEquals(10, hand.getCursor());
		assertTrue(hand.isClaimed());
		assertFalse(hand.isConcealed());
		assertEquals(7, hand.getOpenGroupAt((byte) 0).getX());
		hand.recordDiscard();
		assertEquals(37, hand.getLastRecord());

		// 13 tiles plus a drawn 31, less four 31s, leaves 10. The quad is stored as kind 8, not
		// the pon kind 7.
		MahjongHand quad = hand(1, 2, 3, 4, 5, 6, 7, 8, 9, 31, 31, 31, 35);
		quad.tryWinWithDraw((byte) 31);
		quad.findClaims();
		quad.applyAction(quad.getFirstCandidate());
		assertEquals(10, quad.getTileCount());
		assertTrue("a concealed quad keeps the hand concealed", quad.isConcealed());
		assertEquals(8, quad.getOpenGroupAt((byte) 0).getX());
	}

	@Test
	public void computerDiscardsTheHighestLeftover() {
		// The drawn 21 and the 35 are both leftovers; 35 is higher and sits at index 12.
		MahjongHand hand = hand(1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 35);
		hand.tryWinWithDraw((byte) 21);
		hand.computeDiscardIndex();
		assertEquals(12, hand.getDiscardIndex());

		MahjongHand keep = hand(1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 21);
		keep.tryWinWithDraw((byte) 35);
		keep.computeDiscardIndex();
		// Index 13, one past the 13 hand tiles, stands for the drawn tile.
		assertEquals("the drawn tile itself", 13, keep.getDiscardIndex());
	}

	@Test
	public void scoringChecks() {
		// Only tiles 2 to 8 appear, in runs plus a 26 pair, spread over three suits.
		MahjongHand simples = hand(2, 3, 4, 5, 6, 7, 12, 13, 14, 22, 23, 24, 26);
		assertTrue(simples.tryWinWithDraw((byte) 26));
		assertTrue(simples.isTanyao());
		assertTrue(simples.isAllSequences());
		assertFalse(simples.isSingleSuit());

		// 1 to 9 in one suit makes the straight. The 31 pair and the 35 triplet make the hand
		// mixed rather than single suit, and the triplet counts for hasFirstDragonTriplet.
		MahjongHand straight = hand(1, 2, 3, 4, 5, 6, 7, 8, 9, 31, 31, 35, 35);
		assertTrue(straight.tryWinWithDraw((byte) 35));
		assertTrue(straight.hasThreeSequencesOfOne());
		assertFalse(straight.isTanyao());
		assertTrue(straight.isMixedSuit());
		assertFalse(straight.isSingleSuit());
		assertTrue(straight.hasFirstDragonTriplet());

		// Two dragon triplets and a 37 pair make small three dragons. With three dragon triplets,
		// in the next hand, it is big three dragons.
		MahjongHand dragons = hand(1, 2, 3, 5, 5, 35, 35, 35, 36, 36, 36, 37, 37);
		assertTrue(dragons.tryWinWithDraw((byte) 5));
		assertTrue("small three dragons", dragons.isSmallThreeDragons());
		assertFalse(dragons.isBigThreeDragons());
		MahjongHand big = hand(1, 2, 3, 5, 35, 35, 35, 36, 36, 36, 37, 37, 37);
		assertTrue(big.tryWinWithDraw((byte) 5));
		assertTrue("big three dragons", big.isBigThreeDragons());

		// Every group holds a 1 or a 9: 1 2 3, 7 8 9, 11 11 11, 17 18 19 and the 29 pair.
		MahjongHand terminals = hand(1, 2, 3, 7, 8, 9, 11, 11, 11, 17, 18, 19, 29);
		assertTrue(terminals.tryWinWithDraw((byte) 29));
		assertTrue(terminals.hasTerminalInEachGroup());
		assertTrue(terminals.hasTerminalOrHonorInEachGroup());
		MahjongHand middle = hand(1, 2, 3, 7, 8, 9, 15, 15, 15, 17, 18, 19, 29);
		assertTrue(middle.tryWinWithDraw((byte) 29));
		assertFalse("a concealed triplet of 5 holds no 1 or 9", middle.hasTerminalInEachGroup());
		assertFalse(middle.hasTerminalOrHonorInEachGroup());

		// 1 2 3 appears twice, and the 31 triplet counts as a wind triplet only for seat 0.
		MahjongHand twice = hand(1, 1, 2, 2, 3, 3, 11, 12, 13, 31, 31, 31, 35);
		assertTrue(twice.tryWinWithDraw((byte) 35));
		assertTrue(twice.hasTwinSequences());
		assertTrue("seat wind 0 counts East", twice.hasWindTriplet((byte) 0));
		assertFalse(twice.hasWindTriplet((byte) 1));
		Vector dora = new Vector();
		dora.addElement(new Byte((byte) 1));
		dora.addElement(new Byte((byte) 31));
		// Matches for 1 and 31: two 1s plus three 31s = 5.
		twice.countTiles(dora);
		assertEquals(5, twice.getMatchCount());
	}
}
