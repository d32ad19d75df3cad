/*
 * Draws a 240x320 title menu for a mahjong game and routes the player's choice to a GameMidlet.
 * The GameMidlet constructor loads four images and starts a thread that requests a repaint about
 * every 100 ms. Each paint advances frameCounter, which first plays a short intro where the title
 * sign slides up, then shows the menu with a dice cursor beside the highlighted entry. keyPressed
 * moves selectedIndex and, on confirm, shows a rules or about Form, hands control to the midlet,
 * or exits. Starting or continuing a game drops the images and clears running, which ends the
 * repaint loop.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MahjongCanvas2 extends Canvas implements Runnable {
   private Image backgroundImage;
   private Image tileImage;
   private Image diceImage;
   private Image bannerImage;
   private GameMidlet midlet;
   private Thread gameThread;
   /**
    * Advanced by 2 on each paint, so it only takes even values; it drives the intro timing and
    * after passing 10000 falls back to 500, well beyond the intro's end at 66.
    */
   private int frameCounter;
   /**
    * Keeps the run loop alive; it is cleared when entry 0 or 1 is confirmed, and it also keeps
    * those two entries from acting a second time.
    */
   boolean running;
   /**
    * While true, keys are ignored and paint shows the intro; paint clears it once frameCounter
    * reaches 66.
    */
   boolean introVisible;
   public boolean rightSoftKeyPressed = false;
   public boolean leftSoftKeyPressed = false;
   /**
    * selectedIndex stays in 0 to menuCount-1, and the cursor is drawn at x = diceX - 2 and y =
    * baseY + selectedIndex * rowSpacing, so index 3 gives (50, 201).
    */
   int selectedIndex = 0;
   int menuCount = 6;
   int diceX = 52;
   int baseY = 126;
   int rowSpacing = 25;

   /**
    * Loads no images, sets no midlet and starts no thread, so only MahjongCanvas2(GameMidlet) gives
    * an animated, working menu.
    */
   public MahjongCanvas2() {
      this.setFullScreenMode(true);

      try {
         this.initialize();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public MahjongCanvas2(GameMidlet midlet) {
      this.setFullScreenMode(true);
      if (this.backgroundImage == null) {
         this.backgroundImage = ImageUtil.loadImage("/imgs/map.png");
      }

      if (this.tileImage == null) {
         this.tileImage = ImageUtil.loadImage("/imgs/paizi.png");
      }

      this.diceImage = ImageUtil.loadImage("/imgs/shaizi.png");
      if (this.bannerImage == null) {
         this.bannerImage = ImageUtil.loadImage("/imgs/bb.png");
      }

      // Both flags must be set before the thread starts: run exits at once if running is false,
      // and introVisible makes the first paints show the intro.
      this.running = true;
      this.introVisible = true;
      this.midlet = midlet;
      System.gc();
      this.gameThread = new Thread(this);
      this.gameThread.start();
   }

   private void showRules() {
      Form form = new Form("\u7f8e\u5973\u4e0e\u9ebb\u5c06\u8bf4\u660e");
      form.append("\u300a\u7f8e\u5973\u4e0e\u9ebb\u5c06\u300b\u4e00\u6b3e\u4f11\u95f2\u7684\u684c\u9762\u6e38\u620f,\u6e38\u620f\u4e2d\u91c7\u7528\u4e86\u9650\u5236\u201c\u5c41\u80e1\u201d\uff0c\u8981\u6c42\u6700\u5c0f\u756a\u6570\u7684\u9650\u5236\u3002\u80e1\u724c\u540e\uff0c\u4f1a\u6839\u636e\u5b9d\u724c\u548c\u80e1\u724c\u756a\u6570\uff0c\u8ba1\u7b97\u91d1\u94b1.\n\n\u9009\u53d6\u89d2\u8272\u753b\u9762\u65f6\uff1a\n\u6570\u5b57\u952e2\uff1a\u5c06\u9009\u62e9\u6846\u5411\u4e0a\u79fb\u52a8\n\u6570\u5b57\u952e4\uff1a\u5c06\u9009\u62e9\u6846\u5411\u5de6\u79fb\u52a8\n\u6570\u5b57\u952e6\uff1a\u5c06\u9009\u62e9\u6846\u5411\u53f3\u79fb\u52a8\n\u6570\u5b57\u952e8\uff1a\u5c06\u9009\u62e9\u6846\u5411\u4e0b\u79fb\u52a8\n\u6570\u5b57\u952e5\uff1a\u786e\u5b9a\u9009\u53d6\n\n\u6bd4\u8d5b\u5f00\u59cb\u540e\uff1a\n\u6570\u5b57\u952e4\uff1a\u5411\u5de6\u9009\u53d6\u9ebb\u5c06\u724c\n\u6570\u5b57\u952e6\uff1a\u5411\u53f3\u9009\u53d6\u9ebb\u5c06\u724c\n\u6570\u5b57\u952e2\uff1a\u5f53\u53ef\u4ee5\u5403\u3001\u78b0\u3001\u6760\u65f6\uff0c\u8fdb\u5165\u300c\u5403\u78b0\u6760\u6a21\u5f0f\u300d\n\u6570\u5b57\u952e8\uff1a\u4ece\u300c\u5403\u78b0\u6760\u6a21\u5f0f\u300d\u4e2d\u79bb\u5f00\n\u6570\u5b57\u952e5\uff1a\u786e\u5b9a");
      // The listener returns the display to this canvas.
      form.addCommand(new Command("\u56de\u5230\u6807\u9898", Command.BACK, 0));
      form.setCommandListener(new CommandListener() {
         public void commandAction(Command command, Displayable displayable) {
            Display.getDisplay(MahjongCanvas2.this.midlet).setCurrent(MahjongCanvas2.this);
         }
      });
      // The canvas keeps selectedIndex and its repaint thread while the form is shown, so coming
      // back resumes the menu on the same entry.
      Display.getDisplay(this.midlet).setCurrent(form);
   }

   private void showAbout() {
      Form form = new Form("\u5173\u4e8e\u7f8e\u5973\u4e0e\u9ebb\u5c06");
      form.append("\u300a\u7f8e\u5973\u4e0e\u9ebb\u5c06\u300b\u7248\u672c\u53f71.0\n");
      form.addCommand(new Command("\u56de\u5230\u6807\u9898", Command.BACK, 0));
      form.setCommandListener(new CommandListener() {
         public void commandAction(Command command, Displayable displayable) {
            Display.getDisplay(MahjongCanvas2.this.midlet).setCurrent(MahjongCanvas2.this);
         }
      });
      Display.getDisplay(this.midlet).setCurrent(form);
   }

   /**
    * This helper and the two below only delegate to the midlet; the screens they lead to are built
    * there.
    */
   private void startSoloGame() {
      this.midlet.showCharSelect();
   }

   private void continueSavedGame() {
      this.midlet.continueGame();
   }

   private void showSettings() {
      this.midlet.showOptions();
   }

   public void paint(Graphics graphics) {
      graphics.setColor(0);
      // Clears a fixed 240x320 area, not the actual canvas size, before the background is drawn.
      graphics.fillRect(0, 0, 240, 320);
      // The reset happens before the increment, so the counter never grows without bound and stays
      // past the intro thresholds.
      if (this.frameCounter > 10000) {
         this.frameCounter = 500;
      }

      this.frameCounter += 2;
      ImageUtil.drawImage(graphics, this.backgroundImage, 0, 0);
      // With frameCounter at 2 to 24, the sign sits still at (38, 120) before the slide starts.
      if (this.frameCounter < 25) {
         ImageUtil.drawImage(graphics, this.tileImage, 38, 120);
      }

      if (this.introVisible) {
         // the title sign slides up during the intro
         if (this.frameCounter >= 25 && this.frameCounter <= 65 && this.tileImage != null) {
            // Even values 26 to 64 move the sign 3 px up per step past 25, so 26 gives y 117 and
            // 64 gives y 3.
            ImageUtil.drawImage(graphics, this.tileImage, 38, 120 - (this.frameCounter - 25) * 3);
         }

         // The equality test works because the counter steps by 2 from 0 and so hits 66 exactly;
         // the frame that clears the flag draws no sign.
         if (this.frameCounter == 66) {
            this.introVisible = false;
         }
      } else {
         if (this.frameCounter > 66 && this.tileImage != null) {
            // After the intro the sign rests at y 10, close to where the slide ended.
            ImageUtil.drawImage(graphics, this.tileImage, 38, 10);
         }

         if (this.bannerImage != null) {
            // Centres the banner horizontally and leaves 50 px between its bottom edge and the
            // bottom of the 240x320 area.
            ImageUtil.drawImage(graphics, this.bannerImage, (240 - this.bannerImage.getWidth()) / 2, 320 - this.bannerImage.getHeight() - 50);
         }

         int x = this.diceX - 2;
         int y = this.baseY + this.selectedIndex * this.rowSpacing;
         if (this.diceImage != null) {
            ImageUtil.drawImage(graphics, this.diceImage, x, y);
         }
      }

   }

   public void keyPressed(int keyCode) {
      // Keys pressed during the intro are dropped, not queued.
      if (!this.introVisible) {
         switch(keyCode) {
         case -7:
            this.rightSoftKeyPressed = true;
         case -6:
            this.leftSoftKeyPressed = true;
         // -5 and the '5' key confirm the highlighted entry.
         case -5:
         case KEY_NUM5:
            switch(this.selectedIndex) {
            case 0:
               if (this.running) {
                  // Dropping the three menu images before handing off lets the collector reclaim
                  // them; diceImage is kept.
                  this.backgroundImage = null;
                  this.tileImage = null;
                  this.bannerImage = null;
                  System.gc();
                  this.running = false;
                  this.startSoloGame();
               }
               break;
            case 1:
               if (this.running) {
                  this.backgroundImage = null;
                  this.tileImage = null;
                  this.bannerImage = null;
                  System.gc();
                  // As with entry 0, the repaint loop stops; continueGame builds a new menu next
                  // time.
                  this.running = false;
                  this.continueSavedGame();
               }
               break;
            case 2:
               this.showSettings();
               break;
            case 3:
               this.showRules();
               break;
            case 4:
               this.showAbout();
               break;
            case 5:
               // Entry 5 ends the application through the midlet.
               this.midlet.notifyDestroyed();
            }
            break;
         // -2 and the '2' key advance the index, which moves the cursor down 25 px. The index
         // wraps from 5 back to 0.
         case -2:
         case KEY_NUM2:
            if (this.selectedIndex < this.menuCount - 1) {
               ++this.selectedIndex;
            } else {
               this.selectedIndex = 0;
            }
            break;
         // -1 and the '8' key step the index back, wrapping from 0 to menuCount-1.
         case -1:
         case KEY_NUM8:
            if (this.selectedIndex > 0) {
               --this.selectedIndex;
            } else {
               this.selectedIndex = this.menuCount - 1;
            }
         }

      }
   }

   public void run() {
      // Each pass busy-waits with Thread.yield until 100 ms have passed and then asks for a
      // repaint, so the intro lasts roughly 33 paints; the loop ends on the first check after
      // running is cleared.
      while(this.running) {
         long startTime = System.currentTimeMillis();

         while(System.currentTimeMillis() - startTime < 100L) {
            Thread.yield();
         }

         this.repaint();
      }

   }

   /**
    * Empty, so the no-arg constructor's try block only sets full-screen mode.
    */
   private void initialize() throws Exception {
   }
}
