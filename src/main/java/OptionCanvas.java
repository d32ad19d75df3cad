/*
 * Shows two on/off settings, sound and animation, read as SOUND_SWITCH and ANI_SWITCH, where an
 * unset value counts as on. cursor picks which row keys -5, KEY_NUM5 and -7 toggle, and keys -1,
 * -2, KEY_NUM2 and KEY_NUM8 flip cursor between 0 and 1. Sound changes take effect at once through
 * the midlet's shared music player. Both values are saved only on key -6, which also drops the
 * images and returns to the menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class OptionCanvas extends Canvas {

	private Image optionImage;
	private Image mapImage;
	private Image diceImage;
	private Image backImage;
	private Image toggleImage;

	private boolean soundOn;
	private boolean animationOn;

	private GameMidlet game;
	private SaveStore store;
	/**
	 * 0 is the sound row and 1 the animation row.
	 */
	int cursor;

	int cursorX;
	int baseY;
	int rowSpacing;

	public OptionCanvas(GameMidlet midlet) {
		this.cursorX = 36;
		this.baseY = 162;
		this.rowSpacing = 30;

		setFullScreenMode(true);
		if (this.optionImage == null) {
			this.optionImage = ImageUtil.loadImage("/imgs/option.png");
		}
		if (this.mapImage == null) {
			this.mapImage = ImageUtil.loadImage("/imgs/map.png");
		}
		if (this.diceImage == null) {
			this.diceImage = ImageUtil.loadImage("/imgs/shaizi.png");
		}
		if (this.backImage == null) {
			this.backImage = ImageUtil.loadImage("/imgs/back.png");
		}
		if (this.toggleImage == null) {
			this.toggleImage = ImageUtil.loadImage("/imgs/onoff.png");
		}
		this.game = midlet;
		this.store = this.game.getSaveStore();

		String soundStr = this.store.getValue("SOUND_SWITCH");
		this.soundOn = ((soundStr == null) || (soundStr.equals("true")));

		String animationStr = this.store.getValue("ANI_SWITCH");
		this.animationOn = ((animationStr == null)||(animationStr.equals("true")));
	}

	public void keyPressed(int keyCode) 
	{
		switch (this.cursor) {
		case 0:
			// Keys -5, '5' and -7 all toggle the row under the cursor.
			if ((-5 == keyCode) || (Canvas.KEY_NUM5 == keyCode) || (-7 == keyCode)) {
				if (!(this.soundOn)) {
					this.soundOn = true;
					// Turning sound back on builds a new player instead of restarting the halted
					// one, which is closed first.
					if ((this.game.music != null) && (this.game.music.player != null)) {
						this.game.music.player.close();
					}
					this.game.music = new SoundPlayer("/main.mid", 1);
					game.music.play(true);
					repaint();
				} else {
					this.soundOn = false;
					game.music.halt();
					repaint();
				}
			}
			break;
		case 1:
			if ((-5 == keyCode) || (Canvas.KEY_NUM5 == keyCode) || (-7 == keyCode)) {
				if (!(this.animationOn)) {
					this.animationOn = true;
					repaint();
				} else {
					this.animationOn = false;
					repaint();
				}
			}
		}

		if ((-1 == keyCode) || (Canvas.KEY_NUM8 == keyCode)
				|| (-2 == keyCode) || (Canvas.KEY_NUM2 == keyCode)) {
			// With only two rows, both directions simply flip between them.
			this.cursor = ((this.cursor == 0) ? 1 : 0);
			repaint();
		}

		if (-6 == keyCode) {
			// Values are stored as the strings "true" or "false", matching how the constructor and
			// GameMidlet read them.
			this.store.setValue("SOUND_SWITCH", "" + this.soundOn);
			this.store.setValue("ANI_SWITCH", "" + this.animationOn);
			this.store.save();

			this.optionImage = null;
			this.mapImage = null;
			this.diceImage = null;
			this.backImage = null;
			this.toggleImage = null;
			System.gc();

			// Returns to the menu through onSplashFinished; createMenu there starts music only
			// when none exists.
			this.game.onSplashFinished(null);
		}
	}

	public void paint(Graphics g) {
		ImageUtil.drawImage(g, this.mapImage, 0, 0);
		ImageUtil.drawImage(g, this.optionImage, 65, 116);
		int x = this.cursorX - 2;
		// The marker sits at x 34, with y 162 for row 0 and 192 for row 1.
		int y = this.baseY + this.cursor * this.rowSpacing;
		ImageUtil.drawImage(g, this.diceImage, x, y);
		ImageUtil.drawImage(g, this.backImage, 15, 290);
		// The toggle image is clipped to a 14 by 14 box at x 120. Drawing it at 106 shows its
		// columns 14 to 27, and drawing it at 120 shows columns 0 to 13; 106 is used for off and
		// 120 for on.
		if (!(this.soundOn)) {
			g.setClip(120, 160, 14, 14);
			g.drawImage(this.toggleImage, 106, 160, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setClip(120, 160, 14, 14);
			g.drawImage(this.toggleImage, 120, 160, Graphics.TOP | Graphics.LEFT);
		}
		// The same clip placement at y 193 for the animation row.
		if (this.animationOn) {
			g.setClip(120, 193, 14, 14);
			g.drawImage(this.toggleImage, 120, 193, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setClip(120, 193, 14, 14);
			g.drawImage(this.toggleImage, 106, 193, Graphics.TOP | Graphics.LEFT);
		}
	}
}
