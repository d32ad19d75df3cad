/**
 * Holds constant tables: the splash image names and delays, six entries of four display strings,
 * and coordinate arrays that come in X/Y pairs sharing an index.
 */
public class GameConfig {
	/**
	 * GameMidlet turns each name into a resource path, so "co" loads /imgs/co.png; the array
	 * length sets how many splash images exist.
	 */
	public static final String[] imageNames = { "co", };

	/**
	 * Milliseconds before each splash step, read by frame index, so it needs at least as many
	 * entries as imageNames. With one image and 10 ms, the splash ends after a single step.
	 */
	public static final int[] frameDelays = { 10 };

	public static final int[] bonusCounts = { 1, 1, 1, 1, 7 };

	public static final int[] levelIndices = { 1, 2, 3, 4, 5 };

	/**
	 * Nine X values matched by index with cellYs, forming three rows of three.
	 */
	public static final int[] cellXs = { 24, 72, 120, 20, 68, 116, 24, 72, 120 };

	public static final int[] cellYs = { 18, 18, 18, 61, 61, 61, 100, 100, 100 };

	public static final int[] portraitBaseYs = { 122, 122, 122, 122, 122, 122 };

	/**
	 * Six entries, each a name followed by three more padded display strings.
	 */
	public static final String[][] characterInfo = {

	{ "雪  丽", "15     岁    ", " 一年级新生    ", "  性格开朗        " },
			{ "优  美", "17     岁    ", " 活泼的青春    ", "    少女            " },
			{ "阿  彩", "17     岁    ", " 顽皮十足的    ", "  叛逆少女          " },

			{ "罗  非", "16     岁    ", " 学习部会长    ", " 有名的书虫       " },
			{ "月岛霞", "16     岁    ", " 漂亮的校花    ", "  人见人爱          " },
			{ "北宫琴", "15     岁    ", " 学生会主席    ", "  颇有气质       " } };

	/**
	 * Zero-length table.
	 */
	public static final String[][] noInfo = new String[0][];

	public static final int[] windX = { 185, 185 };

	public static final int[] windY = { 154, 154 };

	/**
	 * The two-element arrays below pair by name, X with Y, each holding one coordinate for index 0
	 * and one for index 1.
	 */
	public static final int handX[] = { 1, 224 }; 

	public static final int handY[] = { 280, 3 };

	public static final int discardX[] = { 1, 220 };

	public static final int discardY[] = { 208, 126 }; 

	public static final int meldX[] = { 228, 1 };

	public static final int meldY[] = { 266, 36 }; 

	public static final int markerX[] = { 182, 9 };

	public static final int markerY[] = { 285, 69 }; 

	public static final int portraitX[] = { 58, 58 }; 

	public static final int portraitY[] = { 245, 28 }; 

	public static final int tallyX[] = { 70, 70 }; 

	public static final int tallyY[] = { 89, 148 }; 
}
