/*
 * Runs a two-step character picker: first a three-by-two grid picks the player's character, saved
 * as HUMAN, then a vertical list picks a second index that is kept different from the first, saved
 * as HANDHELD. keyPressed moves the selections and only sets flags for the soft keys. A thread
 * started by the constructor polls those flags and requests a repaint after each 50 ms sleep. In
 * state 0 the picker is drawn through an off-screen buffer; in state 1 a text prompt is drawn, and
 * a set leftPressed calls tryFight. A set rightPressed returns to the menu in either state. Every
 * way out clears thread, which ends the loop.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.jalrevex.smartge.engin.msm.SmsCallback;

public class CharSelectCanvas extends Canvas implements Runnable {

	private boolean selected;

	/**
	 * Switches keyPressed from moving over the grid to moving the second index; paint also
	 * branches on it.
	 */
	public boolean confirmed;

	/**
	 * Grid position: row is 0 or 1 and col is 0 to 2, so row * 3 + col gives character indices 0
	 * to 5; for example, row 1, col 2 gives 5.
	 */
	private int col;

	private int row;

	private int lastIndex;

	/**
	 * Second character index, drawn in the middle of the list once confirmed.
	 */
	private int selectedIndex;

	private Image mapImage;

	private Image[] charImages = new Image[6];

	private Image[] portraits = new Image[6];

	private Image selectImage;

	private Timer timer;

	/**
	 * Off-screen 240 by 320 image; state 0 draws into it and then copies it to the screen in one
	 * call.
	 */
	private Image buffer;

	private Image vsImage;

	private GameMidlet game;

	private SaveStore store;

	/**
	 * 0 draws the picker and 1 draws the text prompt; run() calls tryFight only in state 1.
	 */
	public int state = 0;

	public CharSelectCanvas() {

		setFullScreenMode(true);
		try {
			init();
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Set by keyPressed in every state and read by the run thread; leftPressed is cleared only in
	 * tryFight, and rightPressed only after the screen is left.
	 */
	boolean leftPressed = false;

	boolean rightPressed = false;

	Thread thread;

	/**
	 * Guards both places that set state 1 and is never reset, so state 1 is entered at most once
	 * per canvas.
	 */
	boolean fightRequested = false;

	// frame counter of the intro animation, advanced on each paint
	private int introFrame = 0;

	/**
	 * Loads the images, resets HUMAN to "0" and saves it, then starts the run thread. With row and
	 * col at 0 the character index is 0, which equals selectedIndex 0, so the second index starts
	 * at (0 + 10) % 6 = 4.
	 */
	public CharSelectCanvas(GameMidlet game) {
		setFullScreenMode(true);
		this.selected = false;
		this.confirmed = false;
		this.col = 0;
		this.row = 0;
		this.lastIndex = -1;
		this.selectedIndex = 0;
		if (this.mapImage == null) {
			this.mapImage = ImageUtil.loadImage("/imgs/map.png");
		}
		if (this.vsImage == null) {
			this.vsImage = ImageUtil.loadImage("/imgs/vs.png");
		}
		if (this.selectImage == null) {
			this.selectImage = ImageUtil.loadImage("/imgs/xuanze.png");
		}
		this.timer = new Timer();

		this.game = game;
		// The store must already be open, since setValue is called on it a few lines below.
		this.store = this.game.getSaveStore();
		this.charImages[0] = ImageUtil.loadImage("/imgs/char0.png");
		this.charImages[1] = ImageUtil.loadImage("/imgs/char1.png");
		this.charImages[2] = ImageUtil.loadImage("/imgs/char2.png");
		this.charImages[3] = ImageUtil.loadImage("/imgs/char3.png");
		this.charImages[4] = ImageUtil.loadImage("/imgs/char4.png");

		this.charImages[5] = ImageUtil.loadImage("/imgs/char5.png");

		this.buffer = Image.createImage(240, 320);
		this.store.setValue("HUMAN", "0");
		this.store.save();
		if (getCharIndex() == getSelected()) {
			setSelected((getCharIndex() + 10) % 6);
		}

		thread = new Thread(this);
		thread.start();

	}

	/**
	 * The soft-key flags are set before any other handling, whatever the state or mode; the rest
	 * of the handling depends on confirmed.
	 */
	public void keyPressed(int keyCode) {
		if (keyCode == -6)
			leftPressed = true;
		if (keyCode == -7) {
			rightPressed = true;
		}
		if (this.confirmed) {
			switch (keyCode) {
			case -1:
			case KEY_NUM2:
				// Moves the second index up with wrap-around and skips the player's own index. For
				// example, with selected 1 and character 0, index 0 equals the character, so it
				// drops to -1, and (-1 + 6) % 6 gives 5.
				int index = getSelected() - 1;
				if (index == -1) {
					index = 5;
				}
				if (getCharIndex() == index) {
					index--;
				}
				setSelected((index + 6) % 6);
				repaint();
				break;
			case -2:
			case KEY_NUM8:
				// Same walk downward: selected 5 wraps to 0, and with character 0 it moves on to
				// 1.
				int index2 = getSelected() + 1;
				if (index2 == 6) {
					index2 = 0;
				}
				if (getCharIndex() == index2) {
					index2++;
				}
				setSelected((index2 + 6) % 6);
				repaint();
				break;
			case -5:
			case KEY_NUM5:
				// Any second index except 4 enters state 1 once; index 4 saves the pair through
				// releaseAndExit and starts a new game directly.
				if ((selectedIndex != 4) && !fightRequested && confirmed) {

					state = 1;
					fightRequested = true;
				} else if (selectedIndex == 4) {
					releaseAndExit();
					this.game.newGame();
				}
				break;

			default:
				return;
			}

		} else {
			switch (keyCode) {
			case -1:
			case KEY_NUM2:
				// Up and down move between the two rows, left and right between the three
				// columns; the selection stays on the six characters.
				if (this.row > 0) {
					this.row--;
				}
				repaint();
				break;
			case -2:
			case KEY_NUM8:
				if (this.row < 1) {
					this.row++;
				}
				repaint();
				break;
			case -3:
			case KEY_NUM4:
				if (this.col > 0) {
					this.col--;
				}
				repaint();
				break;
			case -4:
			case KEY_NUM6:
				if (this.col < 2) {
					this.col++;
				}
				repaint();
				break;
			case -5:
			case KEY_NUM5:
				if (!(this.confirmed)) {

					// Character 0 (row 0, col 0) is confirmed without entering state 1; every
					// other cell enters state 1 once.
					if (((row == 0) && (col != 0)) || (row == 1)) {
						if (!fightRequested) {
							state = 1;
							fightRequested = true;
						}
					}
					this.confirmed = true;
					this.selected = true;

					this.timer.cancel();
					// Stores HUMAN as the grid index; for example, row 1, col 1 gives "4".
					this.store.setValue("HUMAN", "" + (this.row * 3 + this.col));
					this.store.save();

					// Keeps the second index off the chosen character: with both at 4, it becomes
					// (4 + 10) % 9 = 5.
					if (getCharIndex() == getSelected()) {
						setSelected((getCharIndex() + 10) % 9);
					}
					repaint();
				}

			}

		}
	}

	public int getCharIndex() {
		return (this.row * 3 + this.col);
	}

	public void setSelected(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public int getSelected() {
		return this.selectedIndex;
	}

	/**
	 * Gives the entry drawn above the second index, using the same wrap and skip as the up key but
	 * leaving the selection unchanged.
	 */
	public int prevIndex() {
		int i = getSelected();
		if (--i == -1) {
			i = 5;
		}
		if (i == getCharIndex()) {
			i--;
		}
		return ((i + 6) % 6);
	}

	/**
	 * Mirror of prevIndex, for the entry drawn below the second index.
	 */
	public int nextIndex() {
		int i = getSelected();
		if (++i > 5) {
			i = 0;
		}
		if (i == getCharIndex()) {
			i++;
		}
		return ((i + 6) % 6);
	}

	/**
	 * Drops the image references for collection, saves HANDHELD as the second index, and clears
	 * thread so run() stops after its current pass; then it opens a new game.
	 */
	public void releaseAndExit() {
		this.mapImage = null;
		this.selectImage = null;
		this.vsImage = null;
		this.portraits[0] = null;
		this.portraits[1] = null;
		this.portraits[2] = null;
		this.portraits[3] = null;
		this.portraits[4] = null;
		this.portraits[5] = null;

		this.charImages[0] = null;
		this.charImages[1] = null;
		this.charImages[2] = null;
		this.charImages[3] = null;
		this.charImages[4] = null;
		this.charImages[5] = null;
		System.gc();
		this.store.setValue("HANDHELD", "" + this.selectedIndex);
		this.store.save();
		this.thread = null;
		this.game.newGame();
	}

	public void paint(Graphics g) {

		switch (state) {
		case 0:
			Graphics gr = this.buffer.getGraphics();

			ImageUtil.drawImage(gr, this.mapImage, 0, 0);

			if (!(this.confirmed)) {
				// The intro lasts 61 paints, each advancing introFrame before drawing, and only
				// while not confirmed. Four copies of the chosen character move diagonally from
				// near each corner, 3 px across and 5 px vertically per paint; at introFrame 1
				// they sit at (3, 5), (197, 5), (3, 269) and (197, 269). After that, one copy
				// rests at (100, 137).
				if (introFrame <= 60) {
					introFrame++;
					ImageUtil.drawImage(gr, this.charImages[(this.row * 3 + this.col)],
							0 + introFrame * 3, 0 + introFrame * 5);
					ImageUtil.drawImage(gr, this.charImages[(this.row * 3 + this.col)],
							200 - introFrame * 3, 0 + introFrame * 5);
					ImageUtil.drawImage(gr, this.charImages[(this.row * 3 + this.col)],
							0 + introFrame * 3, 274 - introFrame * 5);
					ImageUtil.drawImage(gr, this.charImages[(this.row * 3 + this.col)],
							200 - introFrame * 3, 274 - introFrame * 5);
				} else {
					ImageUtil.drawImage(gr, this.charImages[(this.row * 3 + this.col)],
							100, 137);
				}

			} else {
				// Confirmed layout: a band from y 150 to 183, the chosen character at left, the
				// second index at middle right with its neighbours 50 px above and below, and
				// vsImage between the two.
				ImageUtil.drawImage(gr, this.selectImage, 62, 20);
				gr.setColor(15327149);
				gr.drawLine(0, 150, 240, 150);
				gr.drawLine(0, 183, 240, 183);
				gr.fillRect(0, 153, 240, 27);
				ImageUtil.drawImage(gr, this.charImages[(this.row * 3 + this.col)],
						56, 140);
				ImageUtil.drawImage(gr, this.charImages[getSelected()], 147, 140);
				ImageUtil.drawImage(gr, this.charImages[prevIndex()], 147, 90);
				ImageUtil.drawImage(gr, this.charImages[nextIndex()], 147, 190);
				ImageUtil.drawImage(gr, this.vsImage, 103, 153);
			}
			ImageUtil.drawImage(g, this.buffer, 0, 0);
			break;
		case 1:
			g.setColor(7912152);
			g.fillRect(0, 0, 240, 320);
			g.setColor(16711680);
			g.drawString("按左软键发送短信", 120, 120, Graphics.HCENTER | Graphics.BOTTOM);
			g.drawString("来购买此人物.", 120, 140, Graphics.HCENTER | Graphics.BOTTOM);
			g.drawString("资费:1.5元人民币/条.", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
			g.drawString("按右软键返回游戏", 120, 180, Graphics.HCENTER | Graphics.BOTTOM);
			g.drawString("加qq群12345678", 120, 200, Graphics.HCENTER | Graphics.BOTTOM);
			g.drawString("获取更多游戏", 120, 220, Graphics.HCENTER | Graphics.BOTTOM);

		}
	}

	private void init() throws Exception {

	}

	/**
	 * The soft-key flags are handled here, not in keyPressed, and the repaint after each sleep
	 * also drives the intro animation.
	 */
	public void run() {
		// The loop ends once the screen is left: each leaving path clears thread.
		while (this.thread != null) {
			if (((row == 0) && (col != 0)) || (row == 1)) {

			}
			if ((state == 1) && (leftPressed)) {

				tryFight();

			}
			if (rightPressed) {

				// Leaves for the menu from either state.
				this.thread = null;
				this.game.onSplashFinished(null);

				rightPressed = false;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			repaint();
		}

	}

	/**
	 * Calls sendRequest(200) on a new SmsCallback. On true it saves the pair and starts a new
	 * game; otherwise it clears thread and returns to the menu. Both paths clear leftPressed.
	 */
	public void tryFight() {
		SmsCallback sms = new SmsCallback();
		if (sms.sendRequest(200)) {
			this.confirmed = true;
			this.state = 0;
			releaseAndExit();
			leftPressed = false;
		} else {
			leftPressed = false;
			this.thread = null;
			this.game.onSplashFinished(null);
		}
	}
}
