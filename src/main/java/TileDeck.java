/*
 * Holds a shuffled wall of 136 tile codes with a front position and a back count, plus a wind
 * value from 0 to 3 that shuffling leaves alone. The codes are 1 to 9, 11 to 19, 21 to 29 and 31
 * to 37, with four copies of each.
 */
import java.util.Random;
import java.util.Vector;

/**
 * 136 tiles. drawNext/drawFour take tiles from the front via drawPos; drawReplacement takes them from the
 * back via replacementCount.
 */
public class TileDeck {
	private byte replacementCount;
	private byte wind;
	private byte[] tiles;
	private short drawPos;

	public TileDeck() {
		this.replacementCount = 0;
		this.wind = 0;
		this.tiles = new byte[136];
		this.drawPos = 0;

		for (short s = 0; s < this.tiles.length; s = (short) (s + 1)) {
			// s / 36 picks the tens digit and s % 36 / 4 the unit; for example, s 50 gives 10 + 3
			// + 1 = 14. The last group holds only 28 tiles, so it stops at 37.
			this.tiles[s] = (byte) (s / 36 * 10 + s % 36 / 4 + 1);
		}

		shuffle();
	}

	public byte drawReplacement() {
		return this.tiles[(135 - this.replacementCount++)];
	}

	public Vector collectDora(boolean ready) {
		Vector doraVector = new Vector();
		// Starts at 131 and covers two more positions per back draw, e.g. replacementCount 0 reads 131
		// and 130. Unless ready, only odd positions count.
		for (short s = 131; s > 129 - 2 * this.replacementCount; s = (short) (s - 1)) {
			if ((ready) || (s % 2 != 0)) {
				byte b;
				// Each code maps to the next one, wrapping 9 to 1, 19 to 11, 29 to 21, 34 to 31
				// and 37 to 35, so 31 to 34 and 35 to 37 form their own cycles.
				if (this.tiles[s] == 9)
					b = 1;
				else if (this.tiles[s] == 19)
					b = 11;
				else if (this.tiles[s] == 29)
					b = 21;
				else if (this.tiles[s] == 34)
					b = 31;
				else if (this.tiles[s] == 37)
					b = 35;
				else
					b = (byte) (this.tiles[s] + 1);
				doraVector.addElement(new Byte(b));
			}
		}

		return doraVector;
	}

	public byte[] drawFour() {
		return new byte[] 
            {
		this.tiles[(this.drawPos++)], this.tiles[(this.drawPos++)], 
		this.tiles[(this.drawPos++)], this.tiles[(this.drawPos++)] };
	}

	public byte drawNext() {
		return this.tiles[(this.drawPos++)];
	}

	public byte getWind() {
		return this.wind;
	}

	public void setWind(byte wind) {
		this.wind = wind;
	}

	public void rotateWind() {
		// Wind cycles 0,1,2,3,0.
		this.wind = (byte) (++this.wind % 4);
	}

	public byte tileAt(short pos) {
		return this.tiles[pos];
	}

	public byte getReplacementCount() {
		return this.replacementCount;
	}

	/**
	 * Swaps every slot with a randomly picked one, then resets both counters so drawing restarts
	 * at each end.
	 */
	public void shuffle() {
		Random random = new Random();
		for (short s = 0; s < this.tiles.length; s = (short) (s + 1)) {
			short other = (short) (Math.abs(random.nextInt()) % 136);
			byte tmp = this.tiles[s];
			this.tiles[s] = this.tiles[other];
			this.tiles[other] = tmp;
		}
		this.drawPos = 0;
		this.replacementCount = 0;
	}
}
