/*
 * Drives the screen flow: the constructor shows a splash built from GameConfig, and when it
 * finishes, onSplashFinished opens the "MJ13" store and shows the menu. Other screens move on
 * through showOptions, showCharSelect, continueGame or newGame, and return to the menu by calling
 * onSplashFinished(null). The single SaveStore and the background music are shared with those
 * screens through getSaveStore and the public music field.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet implements SplashListener {

  private MahjongCanvas2 menuScreen;
  private MahjongCanvas gameScreen;
  private SaveStore saveStore;
  
   /**
    * Created by createMenu, replaced or halted by OptionCanvas, and halted in destroyApp.
    */
   public SoundPlayer music = null;
  public GameMidlet() {
    // One image per name in GameConfig, each loaded from /imgs/<name>.png.
    Image[] images = new Image[GameConfig.imageNames.length];
    for (int i = 0; i < images.length; i++) {
      StringBuffer sb = new StringBuffer();
      sb.append("/imgs/");
      sb.append(GameConfig.imageNames[i]);
      sb.append(".png");
      images[i] = ImageUtil.loadImage(sb.toString());
    }
    SplashCanvas splashCanvas = new SplashCanvas(images,
        GameConfig.frameDelays);
    splashCanvas.addListener(this);
    Display.getDisplay(this).setCurrent(splashCanvas);
  }

  public void showOptions() {
    Display.getDisplay(this).setCurrent(new OptionCanvas(this));
  }

  /**
   * Null before onSplashFinished has run, or when opening the store failed.
   */
  public SaveStore getSaveStore() {
    return saveStore;
  }

  public CharSelectCanvas showCharSelect() {
    this.menuScreen = null;
    CharSelectCanvas charSelect = new CharSelectCanvas(this);
    Display.getDisplay(this).setCurrent(charSelect);
    return charSelect;
  }

  public void onSplashFinished(SplashCanvas splashCanvas) {
    this.saveStore = SaveStore.open("MJ13");
    // The menu is built before the display is fetched.
    Displayable displayable = null;
    displayable = createMenu();
    Display.getDisplay(this).setCurrent(displayable);
  }

  protected void startApp() throws MIDletStateChangeException {
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean arg0) throws MIDletStateChangeException {
	  if (music != null) {
		     music.halt();  
	      }
    // The store is opened only when the splash ends.
    if (this.saveStore != null) {
      this.saveStore.close();
    }
  }

  private MahjongCanvas2 createMenu() {
    this.saveStore = SaveStore.open("MJ13");
   
    String soundStr = this.saveStore.getValue("SOUND_SWITCH");
    // Music starts only when no player exists yet and SOUND_SWITCH is unset or "true", so
    // returning to the menu never builds a second player.
    if((this.music==null)&&(soundStr==null||soundStr.equals("true")))
    {
    this.music=new SoundPlayer("/main.mid",1);
    music.play(true);
    }
    // The menu is built once and reused until another screen clears menuScreen.
    if (this.menuScreen == null) {
      this.menuScreen = new MahjongCanvas2(this);
    }
    return this.menuScreen;
  }

  public void continueGame() {
    this.menuScreen = null;
    // A missing HUMAN value sends the player to character selection first; otherwise a
    // MahjongCanvas is built with true.
    if (this.saveStore.getValue("HUMAN") == null) {
      showCharSelect();
    } else {
      this.gameScreen = new MahjongCanvas(this, true);
      Display.getDisplay(this).setCurrent(this.gameScreen);
      this.gameScreen.step = 50;
    }
  }

  public void newGame() {
    this.menuScreen = null;
    this.gameScreen = new MahjongCanvas(this, false);

    Display.getDisplay(this).setCurrent(this.gameScreen);
    this.gameScreen.step = 50;
  }
}
