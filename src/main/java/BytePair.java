/**
 * Holds two bytes, x and y; both can be read, but only x can be changed after construction.
 */
public final class BytePair {

	private byte x;
	private byte y;
	 

	public BytePair(byte x, byte y) {
		this.x = x;
		this.y = y;
	}

	public byte getX() {
		return this.x;
	}

	public byte getY() {
		return this.y;
	}

	public void setX(byte x) {
		this.x = x;
	}
}
