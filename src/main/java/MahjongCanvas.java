/*
 * Runs a two-hand mahjong match on a full-screen canvas. A background thread moves a small state
 * machine in `step` about every 100 ms, and each game action sets a display `mode`. `paint` draws
 * that mode's layers into an off-screen buffer and overlays any claim effect. Key presses either
 * call the current mode's handler directly or set flags that `run` reads on its next pass. The two
 * hands share `players[0..1]`, and the parity of `turnCounter` picks the hand on turn
 * (`currentIndex`) and the waiting hand (`otherIndex`). Scoring adds up `bonusCount` in
 * `calculateScore`, and `drawScoreTable` turns it into points saved through `settings`.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so that `gameThread`, started at the end of the constructor, drives the game
 * loop in `run` while the UI thread calls `paint` and `keyPressed`.
 */
public final class MahjongCanvas extends Canvas implements Runnable {
    /**
     * Only `screenHeight` is read here, to place the bottom sprites of the loading screen; other
     * drawing uses fixed coordinates or `getWidth`/`getHeight`.
     */
    public int screenWidth = 240;
    public int screenHeight = 320;
    public int screenState = 0; // 当前画面编号
    /**
     * Field initializers (cup and arrow images, the two hands, the spare image array) have already
     * run when this body starts. The body then loads the fixed images, reads saved settings and
     * restores a saved game if asked. It starts the game thread last, so `run` never sees a
     * half-built canvas.
     */
    public MahjongCanvas (GameMidlet midlet, boolean resumeSaved) {
        this.setFullScreenMode(true);
        // -1 makes the first pre-increment in `dealFour` yield 0, so hand 0 receives the first
        // four tiles.
        this.turnCounter = -1;
        this.animFrame = 0;
        this.bonusCount = 0;
        this.imageCache = new Hashtable();
        this.wall = new TileDeck();
        // These image fields have no initializer, so each check finds null and the image loads
        // here.
        if (this.loadingImage == null) {
            this.loadingImage = ImageUtil.loadImage("/imgs/loading.png");
        }
        if (this.cool1Image == null) {
            this.cool1Image = ImageUtil.loadImage("/imgs/cool1.png");
        }
        if (this.cool2Image == null) {
            this.cool2Image = ImageUtil.loadImage("/imgs/cool2.png");
        }
        if (this.liujuImage == null) {
            this.liujuImage = ImageUtil.loadImage("/imgs/liuju.png");
        }
        if (this.pauseImage == null) {
            this.pauseImage = ImageUtil.loadImage("/imgs/gamepause.png");
        }
        if (this.mapImage == null) {
            this.mapImage = ImageUtil.loadImage("/imgs/map.png");
        }
        if (this.backImage == null) {
            this.backImage = ImageUtil.loadImage("/imgs/back.png");
        }
        if (this.switchImage == null) {
            this.switchImage = ImageUtil.loadImage("/imgs/onoff.png");
        }
        if (this.diceImage == null) {
            this.diceImage = ImageUtil.loadImage("/imgs/shaizi.png");
        }
        this.midlet = midlet;
        // `midlet` must be set before this line, since the settings come from it.
        this.settings = this.midlet.getSaveStore();
        String soundSetting = this.settings.getValue("SOUND_SWITCH");
        // A missing value, as on a first run, counts as on.
        this.soundOn = soundSetting == null || soundSetting.equals("true");
        String animSetting = this.settings.getValue("ANI_SWITCH");
        this.animationOn = animSetting == null || animSetting.equals("true");
        // 320x320 covers the 240x320 screen; `paint` fills it and then copies it to the screen at
        // 0,0.
        this.backBuffer = Image.createImage(320, 320);
        // The number in HUMAN or HANDHELD goes through `parseInt` before it is joined into the
        // file name, so a saved "03" loads char3.png. A missing value makes `parseInt` throw
        // NumberFormatException and the canvas is not built.
        this.humanSprite = ImageUtil.loadImage("/imgs/char" + Integer.parseInt(this.settings.getValue("HUMAN")) + ".png");
        this.handheldSprite = ImageUtil.loadImage("/imgs/char" + Integer.parseInt(this.settings.getValue("HANDHELD")) + ".png");
        // WIND is restored only when resuming; a fresh game keeps the deck's own wind.
        if (resumeSaved && this.settings.getValue("WIND") != null) {
            // The wind is parsed as a short and then narrowed to the byte that `setWind` takes.
            this.wall.setWind((byte)Short.parseShort(this.settings.getValue("WIND")));
        }

        // A saved BANKER of HANDHELD puts the opponent in slot 0 as dealer, as startNextRound
        // does. Saved points replace the starting ones once a hand has been scored; drawScoreTable
        // saves HANDHELD_POINT and HUMAN_POINT together.
        if (resumeSaved && "HANDHELD".equals(this.settings.getValue("BANKER"))) {
            // Swaps the two hand objects, so the `MahjongHand` that was in slot 1 becomes dealer
            // in slot 0.
            MahjongHand swap = this.players[0];
            this.players[0] = this.players[1];
            this.players[1] = swap;
            this.players[0].setDealer(true);
            this.players[1].setDealer(false);
        }
        if (resumeSaved && this.settings.getValue("HUMAN_POINT") != null) {
            // `adjustPoints` takes a difference, so adding (saved − current) sets the total
            // outright. A hand at 10000 with a saved 7500 is adjusted by −2500.
            this.seatHand(false).adjustPoints(Integer.parseInt(this.settings.getValue("HANDHELD_POINT")) - this.seatHand(false).getPoints());
            this.seatHand(true).adjustPoints(Integer.parseInt(this.settings.getValue("HUMAN_POINT")) - this.seatHand(true).getPoints());
        }

        // Requests a collection after the bulk image loading, before the thread and pool are
        // created.
        System.gc();
        this.playerPool = new PlayerPool();
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * The loop has no exit condition; the only ways out are the two returns on the end-of-game
     * screens. Each pass runs the game-over checks, the end-screen keys and at most one step of
     * the state machine, then spins for 100 ms.
     */
    public void run() {
        while(true) {
            // A '0' press waits for the first deal, since turnCounter is -1 before it.
            if (this.restartRequested && this.turnCounter >= 0 && this.players[this.currentIndex()].isEastSeat()) {
                this.screenState = 2;
                this.repaint();
                this.restartRequested = false;
            }

            // The human hand still has points and the opponent is at or below zero, so the winning
            // end page (state 3) is shown. These checks repeat on every pass, so the page stays up
            // while the condition holds.
            if (this.seatHand(true).getPoints() > 0 && this.seatHand(false).getPoints() <= 0) {
                this.screenState = 3;
                this.repaint();
            }

            // The human hand is out of points while the opponent still has some, so state 2 is
            // shown. A run of 100 ms passes keeps it up until a key clears it.
            if (this.seatHand(true).getPoints() <= 0 && this.seatHand(false).getPoints() > 0) {
                this.screenState = 2;
                this.repaint();
            }

            // keyPressed sets pauseRequested on every -6 press and selectRequested on every -7
            // press, whatever screen is up. pauseRequested is cleared only when showAdThenResume
            // gets true, and selectRequested only when state 2 returns to 0. Once the display goes
            // to character select or the title menu, the loop ends.
            if (this.screenState == 3) {
                if (this.pauseRequested) {
                    this.charSelect = this.midlet.showCharSelect();
                    this.charSelect.state = 0;
                    return;
                }

                if (this.selectRequested) {
                    this.midlet.onSplashFinished(null);
                    return;
                }
            }

            if (this.screenState == 2) {
                if (this.pauseRequested) {
                    // Runs on this game thread, so the loop waits for `sendRequest` to return
                    // before it checks the flag again.
                    this.showAdThenResume();
                    // The flag is still set only when the request failed; `showAdThenResume` has
                    // then already handed the display to the title screen, so the loop ends.
                    if (this.pauseRequested) {
                        return;
                    }
                }

                if (this.selectRequested) {
                    // Going back to state 0 while the human still has no points means the check at
                    // the top of the next pass puts state 2 up again.
                    this.screenState = 0;
                    this.repaint();
                    this.selectRequested = false;
                }
            }

            // Step values: 1 start, 2 four-tile deals, 3 single-tile deals, 4 sort, 5 wall draw, 7
            // discard, 8 walk the cursor to the chosen discard, 10 draw game, 11 enterScoreView,
            // 12 enterDoraReveal, 16 declareGang, 18 takeDiscard, 50 load assets.
            if (this.effectType == 0 && !this.menuOpen) {
                // Steps run only while no claim effect plays and the pause menu is closed, so the
                // game waits out the 21-frame chi/peng/gang animation and any time in the menu.
                switch(this.step) {
                case 0:
                    // Step 0 is a one-pass pause before the start screen; `loadAssets` sets it
                    // when loading ends.
                    this.step = 1;
                    break;
                case 1:
                    this.enterStart();
                    this.step = 2;
                    break;
                case 2:
                    // `dealFour` returns 2 until both hands hold 12 tiles, then 3 to switch to
                    // single-tile deals.
                    this.step = this.dealFour();
                    break;
                case 3:
                    this.step = this.dealTile();
                    break;
                case 4:
                    this.sortHands();
                    this.step = 5;
                    break;
                case 5:
                    // -1 is stored before the call so the call can choose the next step itself,
                    // for example 7 for a ready hand or 11 for a self-draw by the opponent.
                    // Setting the step after the call would overwrite that choice.
                    this.step = -1;
                    this.drawFromWall();
                    break;
                case 7:
                    this.step = -1;
                    this.resolveTurn();
                    break;
                case 8:
                    // One cursor move per pass, so the opponent's cursor visibly walks to its
                    // discard at about ten tiles a second before step 7 discards it.
                    if (this.moveCursorToDiscard()) {
                        this.step = 8;
                    } else {
                        this.step = 7;
                    }
                    break;
                case 10:
                    this.step = -1;
                    this.enterDrawGame();
                    break;
                case 11:
                    // `enterScoreView` sets step 12 itself, so the next pass reveals the dora.
                    this.enterScoreView();
                    break;
                case 12:
                    this.step = -1;
                    this.enterDoraReveal();
                    break;
                case 16:
                    // `declareGang` ends in `handleDrawResult`, which picks the following step.
                    this.declareGang();
                    break;
                case 18:
                    this.takeDiscard();
                    break;
                case 50:
                    // The step stays at 50 while `loadAssets` advances one loading stage per pass;
                    // stage 10 moves the step to 0.
                    this.loadAssets();
                    break;
                default:
                    break;
                }
            } else {
                // Keeps the claim effect or the menu repainting while the state machine is held.
                this.repaint();
            }

            long startTime = System.currentTimeMillis();

            // Spins with `yield` rather than sleeping, so each pass lasts at least 100 ms of wall
            // time.
            while(System.currentTimeMillis() - startTime < 100L) {
                Thread.yield();
            }
        }
    }

    /**
     * A discard can be won only if the waiting hand has at least one of these. This is
     * calculateScore's bonus list without the self-draw and isReady bonuses.
     */
    private boolean canWinOnDiscard() {
        return this.players[this.otherIndex()].isConcealed() || this.players[this.otherIndex()].hasWindTriplet(this.wall.getWind()) || this.players[this.otherIndex()].hasFirstDragonTriplet() || this.players[this.otherIndex()].hasSecondDragonTriplet() || this.players[this.otherIndex()].hasThirdDragonTriplet() || this.players[this.otherIndex()].isAllSequences() || this.players[this.otherIndex()].isTanyao() || this.players[this.otherIndex()].hasTwinSequences() || this.players[this.otherIndex()].hasThreeSequencesOfOne() || this.players[this.otherIndex()].hasTerminalOrHonorInEachGroup() || this.players[this.otherIndex()].hasThreeConcealedTriplets() || this.players[this.otherIndex()].isAllTriplets() || this.players[this.otherIndex()].isSmallThreeDragons() || this.players[this.otherIndex()].isAllPairs() || this.players[this.otherIndex()].isMixedSuit() || this.players[this.otherIndex()].hasTerminalInEachGroup() || this.players[this.otherIndex()].isSingleSuit() || this.players[this.otherIndex()].isBigThreeDragons();
    }

    private void resolveWinPrompt() {
        // Only the human's hand (the East seat) gets a prompt: mode 20 shows the cup at the
        // waiting hand and `handleWinKey` waits for FIRE. The opponent's win goes straight to the
        // showdown.
        if (this.players[this.otherIndex()].isEastSeat()) {
            this.enterWinPrompt();
        } else {
            this.enterShowMode();
        }

    }

    /**
     * Mode 10 shows every hand face-up with the draw-game panel; `handleDrawGameKey` then starts
     * the next round on FIRE.
     */
    public void enterDrawGame() {
        this.mode = 10;
        this.repaint();
    }

    /**
     * Mode 12 draws the wall end with the dora tiles; its paint sets `scorePending`, and the next
     * game key runs `calculateScore`.
     */
    public void enterDoraReveal() {
        this.mode = 12;
        this.repaint();
    }

    /**
     * activePlayer marks the winner for scoring, and step 12 leads to enterDoraReveal on the next
     * pass.
     */
    private void enterShowMode() {
        this.mode = 21;
        this.activePlayer = this.otherIndex();
        this.repaint();
        this.step = 12;
    }

    /**
     * Takes the first candidate as a meld, plays the quad effect for 20 frames, then draws a
     * replacement with drawReplacement. turnCounter is not advanced, so the same hand keeps its turn.
     */
    public void declareGang() {
        // Mode 5 is the normal in-play layout, set before the meld and the replacement draw change
        // the hand.
        this.mode = 5;
        this.players[this.currentIndex()].applyAction(this.players[this.currentIndex()].getFirstCandidate());
        // 20 gives 21 animated frames; `paint` counts it down and clears `effectType` once it
        // reaches -1.
        this.effectTimer = 20;
        this.effectType = 3;
        boolean won = this.players[this.currentIndex()].tryWinWithDraw(this.wall.drawReplacement());
        this.repaint();
        this.handleDrawResult(won);
    }

    /**
     * Even `turnCounter` means hand 0 is on turn, odd means hand 1. For example, 8 gives 0.
     */
    private byte currentIndex() {
        return (byte)(this.turnCounter % 2);
    }

    /**
     * On true from sendRequest(200), adds 5000 points to your hand (the East seat's), returns to the
     * game screen and clears pauseRequested. On false, calls onSplashFinished and leaves the flag set.
     */
    public void showAdThenResume() {
        // The request is made synchronously on the game thread and its boolean result decides what
        // happens next.
        com.jalrevex.smartge.engin.msm.SmsCallback smsSender = new com.jalrevex.smartge.engin.msm.SmsCallback();
        boolean isSuccess = smsSender.sendRequest(200);
        if (isSuccess) {
            // The human's hand (the East seat) is credited whichever slot it currently sits in.
            this.seatHand(true).adjustPoints(5000);
            this.screenState = 0;
            this.repaint();
            this.pauseRequested = false;
        } else {
            // On failure the display moves to the title screen and `pauseRequested` stays set,
            // which `run` reads as the signal to stop its loop.
            this.midlet.onSplashFinished(null);
        }
    }

    private void enterWinPrompt() {
        // Mode 20 keeps the hands hidden and draws the cup at the waiting hand, because
        // `drawCupCursor` picks `otherIndex` in this mode.
        this.mode = 20;
        this.animFrame = 0;
    }

    public void enterScoreView() {
        this.mode = 11;
        // Used for a self-draw win, so the winner is the hand whose turn it is, unlike
        // `enterShowMode`, which takes the waiting hand.
        this.activePlayer = this.currentIndex();
        this.repaint();
        this.step = 12;
    }

    /**
     * Runs after a draw that didn't win. If findClaims holds and the wall's draw count
     * isn't 4, the quad dialog follows (isEastSeat) or step 16 does (other hand). Otherwise the
     * isEastSeat hand waits for keys in mode 5 and the other hand picks a discard.
     */
    private void handleTurnEnd() {
        // At 4 replacement draws no further quad is offered.
        if (this.players[this.currentIndex()].findClaims() && this.wall.getReplacementCount() != 4) {
            this.offerQuad();
        } else if (!this.players[this.currentIndex()].isEastSeat()) {
            // When neither branch applies, the human's hand is left in mode 5 waiting for its
            // discard keys.
            this.chooseDiscard();
        }

    }

    private void offerQuad() {
        if (this.players[this.currentIndex()].isEastSeat()) {
            this.enterQuadDialog();
        } else {
            // The opponent always declares the quad it finds; `run` calls `declareGang` on the
            // next pass.
            this.step = 16;
        }

    }

    private void enterSelfDrawPrompt() {
        // Mode 6 shows the self-drawn tile; `handleSelfDrawKey` takes the win on FIRE.
        this.mode = 6;
        this.animFrame = 0;
    }

    /**
     * Reached only from `takeDiscard` after the human claims an open quad. It runs the same win
     * check as a normal draw but plays no effect, since the claim already played one.
     */
    private void drawReplacementTile() {
        this.mode = 5;
        boolean won = this.players[this.currentIndex()].tryWinWithDraw(this.wall.drawReplacement());
        this.repaint();
        this.handleDrawResult(won);
    }

    private void enterQuadDialog() {
        // Mode 14 offers the quad to the human's hand: UP opens the choice, and LEFT, RIGHT or
        // DOWN dismiss it back to mode 5.
        this.mode = 14;
        this.animFrame = 0;
    }

    /**
     * Your hand (east true) or the opponent's, whichever slot the deal has put it in.
     */
    private MahjongHand seatHand(boolean east) {
        // If slot 0 holds the opponent, `seatHand(true)` returns `players[1]`. The lookup stays
        // right after `startNextRound` or the resume reorders the slots.
        return this.players[this.players[0].isEastSeat() == east ? 0 : 1];
    }

    private byte otherIndex() {
        // For `turnCounter` 8, `currentIndex` is 0 and this gives 1, the hand that just waited.
        return (byte)((this.turnCounter + 1) % 2);
    }

    public void sortHands() {
        this.mode = 4;
        // Each hand sorts itself, and the next pass (step 5) starts play with the first wall draw.
        for (byte i = 0; i < this.players.length; ++i) {
            this.players[i].sortHand();
        }
        this.repaint();
    }

    /**
     * Gives the next hand one tile. dealFour leaves both hands at 12 with turnCounter 5; dealTile
     * then deals to hand 0 (returns 3) and to hand 1 (returns 4), so both hold 13 and turnCounter
     * is 7. The first drawFromWall moves it to 8, so players[0] draws first.
     */
    public byte dealTile() {
        this.mode = 3;
        // Pre-increment before indexing, so consecutive calls alternate hands: 6 gives hand 0 and
        // 7 gives hand 1.
        this.players[++this.turnCounter % 2].addTile(this.wall.drawNext());
        this.repaint();
        return (byte)(this.currentIndex() != 1 ? 3 : 4);
    }

    public byte dealFour() {
        this.mode = 2;
        // Six calls with `turnCounter` going 0 to 5 give 4, 8 and 12 tiles to each hand in turn.
        // Only the sixth call, on hand 1 at 12 tiles, returns 3.
        this.players[++this.turnCounter % 2].addTiles(this.wall.drawFour());
        this.repaint();
        return (byte)(this.currentIndex() == 1 && this.players[this.currentIndex()].getTileCount() == 12 ? 3 : 2);
    }

    // 开始游戏
    public void enterStart() {
        // Mode 1 draws only the score board; the next pass deals.
        this.mode = 1;
        this.repaint();
    }

    /**
     * Draws red 2-pixel bars along the top and bottom and fills the inside yellow, leaving a
     * 2-pixel unpainted strip down each side. Mode 13 uses it as the backing of the tally area at
     * 18,23 (140x157).
     */
    public void drawFrame(Graphics g, int x, int y, int width, int height) {
        g.setColor(255, 0, 0);
        g.fillRect(x, y, width, 2);
        g.fillRect(x, y + height - 2, width, 2);
        g.setColor(209, 213, 96);
        g.fillRect(x + 2, y + 2, width - 4, height - 4);
    }

    // 用数字图片逐位绘制字符串，'*' 对应数字图中的第 10 格
    public void drawDigits(Graphics g, Image digits, String text, int x, int y, int digitWidth, int flags) {
        // The clip is saved so that the per-digit clipping below can be undone after the loop.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        for(int i = 0; i < text.length(); ++i) {
            // A one-character string's `hashCode` is that character's code, so "7" gives 55 and
            // digit 7.
            int code = text.substring(i, i + 1).hashCode();
            int digitX = i * digitWidth + x;
            int digitY = y;
            if (code == 42) {
                code = 58;
            }

            int digit = code - 48;
            // The clip opens one cell wide and the sheet is shifted left by digit×width. For digit
            // 3 at width 6, the sheet is drawn 18 pixels left of `digitX`, so only its fourth cell
            // shows.
            g.setClip(digitX, digitY, digitWidth, digits.getHeight());
            ImageUtil.drawImage(g, digits, digitX - digit * digitWidth, digitY);
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * screenState 0 is the game, drawn into backBuffer (or the pause menu, drawn straight to the
     * screen); 2 and 3 are text pages. Within the game, mode picks the layers. The portraits are
     * overlaid in every mode except 13 and 50, and the claim effect in every mode except 50.
     */
    public void paint(Graphics screen) {
        Graphics buffer;
        switch(this.screenState) {
        case 0: // 游戏画面
            if (!this.menuOpen) {
                // `frameCounter` wraps back to 0 after 10000. It drives the collection every 50
                // game frames and the colour flashing of the claim effects.
                if (this.frameCounter > 10000) {
                    this.frameCounter = 0;
                }

                ++this.frameCounter;
                if (this.frameCounter % 50 == 0) {
                    System.gc();
                }

                buffer = this.backBuffer.getGraphics();
                buffer.setColor(0, 71, 175);
                // The buffer is cleared to the table colour on every frame, so each mode redraws
                // all of its layers.
                buffer.fillRect(0, 0, this.getWidth(), this.getHeight());
                switch(this.mode) {
                case 1:
                    this.drawScoreBoard(buffer);
                    // After the first start screen the loading-screen images are released to free
                    // memory.
                    this.loadingImage = null;
                    this.cool1Image = null;
                    this.cool2Image = null;
                    System.gc();
                    break;
                case 2:
                case 3: // 手牌增加
                case 4: // 手牌排序
                    this.drawScoreBoard(buffer);
                    this.drawHandsWithCursor(buffer);
                    break;
                case 5:
                    this.drawScoreBoard(buffer);
                    this.drawHandsWithCursor(buffer);
                    this.drawOpenGroups(buffer);
                    this.drawDiscards(buffer);
                    this.drawDrawnTile(buffer);
                    this.drawReadyMarkers(buffer);
                    break;
                case 6:
                    this.drawScoreBoard(buffer);
                    this.drawHandsWithCursor(buffer);
                    this.drawOpenGroups(buffer);
                    this.drawDiscards(buffer);
                    this.drawReadyMarkers(buffer);
                    // `animFrame` 0 shows the drawn tile; other values show the cup instead.
                    if (this.animFrame == 0) {
                        this.drawDrawnTile(buffer);
                    } else {
                        this.drawCupCursor(buffer);
                    }
                    break;
                case 7:
                    this.drawScoreBoard(buffer);
                    this.drawHandsWithCursor(buffer);
                    this.drawOpenGroups(buffer);
                    this.drawDiscards(buffer);
                    this.drawReadyMarkers(buffer);
                    break;
                case 9:
                    this.drawScoreBoard(buffer);
                    this.drawHandsWithCursor(buffer);
                    this.drawOpenGroups(buffer);
                    this.drawDiscards(buffer);
                    this.drawDrawnTile(buffer);
                    this.drawReadyMarkers(buffer);
                    break;
                case 10: // 流局
                    this.drawScoreBoard(buffer);
                    this.drawAllTiles(buffer);
                    this.drawOpenGroups(buffer);
                    this.drawDiscards(buffer);
                    this.drawReadyMarkers(buffer);
                    this.drawLiujuPanel(buffer);
                    break;
                case 11:
                    this.drawScoreBoard(buffer);
                    this.drawOpenHands(buffer);
                    this.drawOpenGroups(buffer);
                    this.drawDiscards(buffer);
                    this.drawReadyMarkers(buffer);
                    this.drawNewTile(buffer);
                    this.drawCupCursor(buffer);
                    break;
                case 12:
                    this.drawWall(buffer);
                    this.drawOpenHands(buffer);
                    this.drawOpenGroups(buffer);
                    this.drawReadyMarkers(buffer);
                    this.drawNewTile(buffer);
                    // Set on every mode-12 paint; `drawScoreTable` in mode 13 applies the score
                    // once and the line after it clears the flag.
                    this.scorePending = true;
                    break;
                case 13:
                    this.drawWinnerHand(buffer);
                    this.drawOpenGroups(buffer);
                    // The framed box under the tally panel; `drawTallyPanel` then writes the dora
                    // and the counts.
                    this.drawFrame(buffer, 18, 23, 140, 157);
                    this.drawMarker(buffer);
                    this.drawNewTile(buffer);
                    this.drawTallyPanel(buffer);
                    // drawScoreTable draws the amounts and totals on every paint, but moves and
                    // saves points only while scorePending is set, so once per hand even though
                    // mode 13 keeps repainting during the slide-in below.
                    this.drawScoreTable(buffer);
                    this.scorePending = false;
                    // 对手点数跌破各档时滑入女孩图片
                    if (this.seatHand(false).getPoints() <= 5000 && this.flashStage == 0) {
                        this.flashStage = 1;
                        this.girlShowing = true;
                    }

                    if (this.seatHand(false).getPoints() <= 3000 && this.flashStage == 1) {
                        this.flashStage = 2;
                        this.girlShowing = true;
                    }

                    if (this.seatHand(false).getPoints() <= 1000 && this.flashStage == 2) {
                        this.flashStage = 3;
                        this.girlShowing = true;
                    }

                    // Reaching 0 from stage 3 returns to stage 1, and these checks run in sequence
                    // within one paint. Example: the opponent falling from 6000 to -500 in one hand
                    // passes stages 1, 2 and 3 and ends on 1, so the stage 1 picture is loaded.
                    if (this.seatHand(false).getPoints() <= 0 && this.flashStage == 3) {
                        this.flashStage = 1;
                        this.girlShowing = true;
                    }

                    // The picture slides down 5 pixels per paint from y=-208 until `girlOffset` is
                    // 210 (42 paints), then holds for 20 more paints before it is dropped. The
                    // `repaint` at the end keeps it moving without key input.
                    if (this.girlShowing) {
                        if (this.girlImage == null) {
                            // Frees the pause-menu and effect images to make room for the large
                            // picture; the menu branch and the effect drawing reload them on
                            // demand.
                            this.pauseImage = null;
                            this.mapImage = null;
                            this.chiActiveImage = null;
                            this.chiImage = null;
                            this.pengActiveImage = null;
                            this.pengImage = null;
                            this.gangActiveImage = null;
                            this.gangImage = null;
                            System.gc();
                            // The file name is built from the opponent's character number and the
                            // stage, so HANDHELD "2" at stage 1 loads /imgs/girl21.png.
                            this.girlImage = ImageUtil.loadImage("/imgs/girl" + this.settings.getValue("HANDHELD") + this.flashStage + ".png");
                        }

                        ImageUtil.drawImage(buffer, this.girlImage, 0, -208 + this.girlOffset);
                        if (this.girlOffset < 210) {
                            this.girlOffset += 5;
                        } else if (this.girlHold < 20) {
                            ++this.girlHold;
                        } else {
                            this.girlShowing = false;
                            this.girlImage = null;
                            System.gc();
                            this.girlOffset = 0;
                            this.girlHold = 0;
                            // The next round starts by itself only if both hands still have
                            // points; otherwise `run` switches to an end page.
                            if (this.players[0].getPoints() > 0 && this.players[1].getPoints() > 0) {
                                this.startNextRound();
                            }
                        }

                        this.repaint();
                    }
                    break;
                case 14:
                    this.drawScoreBoard(buffer);
                    this.drawHandsWithCursor(buffer);
                    this.drawOpenGroups(buffer);
                    this.drawDiscards(buffer);
                    this.drawReadyMarkers(buffer);
                    if (this.animFrame == 0) {
                        this.drawDrawnTile(buffer);
                    } else {
                        // `animFrame` picks between the blue and red arrows in `arrowImages`.
                        this.drawCurrentArrow(buffer);
                    }
                    break;
                case 15:
                    this.drawScoreBoard(buffer);
                    // Mode 15 uses `drawHands` and `drawExposedTiles` so that the tiles or triplet
                    // of the chosen quad candidate are lifted.
                    this.drawHands(buffer);
                    this.drawExposedTiles(buffer);
                    this.drawDiscards(buffer);
                    this.drawSelectedTile(buffer);
                    break;
                case 17:
                    this.drawScoreBoard(buffer);
                    this.drawHandsWithCursor(buffer);
                    this.drawOpenGroups(buffer);
                    this.drawDiscards(buffer);
                    this.drawReadyMarkers(buffer);
                    // Mode 17 puts the arrow at the waiting hand that may claim the discard.
                    this.drawOtherArrow(buffer);
                    break;
                case 19:
                    this.drawScoreBoard(buffer);
                    this.drawAllHands(buffer);
                    this.drawOpenGroups(buffer);
                    this.drawReadyMarkers(buffer);
                    this.drawDiscards(buffer);
                    break;
                case 20:
                    this.drawScoreBoard(buffer);
                    this.drawHandsWithCursor(buffer);
                    this.drawOpenGroups(buffer);
                    this.drawReadyMarkers(buffer);
                    this.drawDiscards(buffer);
                    this.drawCupCursor(buffer);
                    break;
                case 21:
                    this.drawScoreBoard(buffer);
                    this.drawOpenHands(buffer);
                    this.drawOpenGroups(buffer);
                    this.drawReadyMarkers(buffer);
                    this.drawDiscards(buffer);
                    this.drawNewTile(buffer);
                    this.drawCupCursor(buffer);
                    break;
                case 50:
                    // The white bar over the red box shrinks 6 pixels per stage: 60 at stage 0, 36
                    // at stage 4, 0 at stage 10.
                    int barHeight = 6 * (10 - this.loadStage);
                    buffer.setColor(0);
                    buffer.fillRect(0, 0, this.getWidth(), this.getHeight());
                    buffer.setColor(215, 21, 27);
                    buffer.fillRect(78, 136, 58, 60);
                    buffer.setColor(255, 255, 255);
                    buffer.fillRect(78, 136, 60, barHeight);
                    ImageUtil.drawImage(buffer, this.loadingImage, 76, 132);
                    // The top sprites slide in from the left, x -180 at stage 0 to 0 at stage 10.
                    int topX = 18 * this.loadStage - 180;
                    ImageUtil.drawImage(buffer, this.cool2Image, topX, 20);
                    ImageUtil.drawImage(buffer, this.handheldSprite, topX + 30, 20);
                    // The bottom sprites slide in from the right, x 308 at stage 0 to 128 at stage
                    // 10.
                    int bottomX = 18 * (12 - this.loadStage) + 92;
                    ImageUtil.drawImage(buffer, this.cool1Image, bottomX, this.screenHeight - 67);
                    ImageUtil.drawImage(buffer, this.humanSprite, bottomX + 30, this.screenHeight - 67);
                    break;
                default:
                    break;
                }

                // litFrames counts how many frames the portrait boxes named by topLit and bottomLit
                // stay lit.
                if (this.mode != 50 && this.mode != 13) {
                    if (this.litFrames == 0) {
                        this.drawPortraits(buffer, 0, 0);
                    } else {
                        this.drawPortraits(buffer, this.topLit, this.bottomLit);
                        --this.litFrames;
                    }
                }
                if (this.mode != 50) {
                    // Ends the effect once the timer reaches -1, or at once when animations are
                    // off, which also lets `run` and the game keys continue. With the timer at 20,
                    // 21 frames are drawn first.
                    if (this.effectTimer == -1 || !this.animationOn) {
                        this.effectType = 0;
                        --this.effectTimer;
                    }
                    switch(this.effectType) {
                    case 1://吃牌
                        if (this.frameCounter % 2 == 0) {
                            // The flash colour alternates with the parity of `frameCounter`.
                            buffer.setColor(211108);
                        } else {
                            buffer.setColor(16711680);
                        }

                        buffer.drawLine(0, 116, 240, 116);
                        buffer.drawLine(0, 212, 240, 212);
                        buffer.fillRect(0, 118, 240, 93);
                        if (this.chiActiveImage == null) {
                            this.chiActiveImage = ImageUtil.loadImage("/imgs/chix.png");
                        }

                        if (this.chiImage == null) {
                            this.chiImage = ImageUtil.loadImage("/imgs/chi.png");
                        }

                        // Odd timer values draw the active image; the `% 5` term shakes it by up
                        // to 4 pixels. Timer 13 draws it at 103,146.
                        if (this.effectTimer % 2 == 1) {
                            ImageUtil.drawImage(buffer, this.chiActiveImage, 100 + this.effectTimer % 5, 143 + this.effectTimer % 5);
                        } else {
                            ImageUtil.drawImage(buffer, this.chiImage, 93 + this.effectTimer % 5, 137 + this.effectTimer % 5);
                        }

                        --this.effectTimer;
                        break;
                    case 2://碰牌
                        if (this.frameCounter % 2 == 0) {
                            buffer.setColor(211108);
                        } else {
                            buffer.setColor(16711680);
                        }

                        buffer.drawLine(0, 116, 240, 116);
                        buffer.drawLine(0, 212, 240, 212);
                        buffer.fillRect(0, 118, 240, 93);
                        if (this.pengActiveImage == null) {
                            this.pengActiveImage = ImageUtil.loadImage("/imgs/pengx.png");
                        }

                        if (this.pengImage == null) {
                            this.pengImage = ImageUtil.loadImage("/imgs/peng.png");
                        }

                        // Unlike chi, peng and gang use fixed positions for both images.
                        if (this.effectTimer % 2 == 1) {
                            ImageUtil.drawImage(buffer, this.pengActiveImage, 102, 146);
                        } else {
                            ImageUtil.drawImage(buffer, this.pengImage, 95, 139);
                        }

                        --this.effectTimer;
                        break;
                    case 3://杠牌
                        if (this.frameCounter % 2 == 0) {
                            buffer.setColor(211108);
                        } else {
                            buffer.setColor(16711680);
                        }

                        buffer.drawLine(0, 116, 240, 116);
                        buffer.drawLine(0, 212, 240, 212);
                        buffer.fillRect(0, 118, 240, 93);
                        if (this.gangActiveImage == null) {
                            this.gangActiveImage = ImageUtil.loadImage("/imgs/gangx.png");
                        }

                        if (this.gangImage == null) {
                            this.gangImage = ImageUtil.loadImage("/imgs/gang.png");
                        }

                        if (this.effectTimer % 2 == 1) {
                            ImageUtil.drawImage(buffer, this.gangActiveImage, 102, 146);
                        } else {
                            ImageUtil.drawImage(buffer, this.gangImage, 95, 139);
                        }

                        --this.effectTimer;
                        break;
                    default:
                        break;
                    }
                }

                // The finished frame goes to the screen in one draw.
                ImageUtil.drawImage(screen, this.backBuffer, 0, 0);
            } else {
                // The pause menu is drawn straight to the screen, and the back buffer keeps the
                // last game frame.
                screen.setColor(0);
                screen.fillRect(0, 0, 240, 320);
                if (this.pauseImage == null) {
                    this.pauseImage = ImageUtil.loadImage("/imgs/gamepause.png");
                }

                if (this.mapImage == null) {
                    this.mapImage = ImageUtil.loadImage("/imgs/map.png");
                }

                ImageUtil.drawImage(screen, this.mapImage, 0, 0);
                ImageUtil.drawImage(screen, this.pauseImage, 65, 113);
                ImageUtil.drawImage(screen, this.backImage, 15, 290);
                screen.setColor(16711680);
                screen.drawString("按#键退出游戏", 120, this.pauseImage.getHeight() + 130, Graphics.HCENTER | Graphics.BOTTOM);
                // Painting the menu is what arms the # key in `keyPressed`; one # press clears it
                // and ends the MIDlet.
                this.hashKeyExit = true;
                int cursorX = this.cursorBaseX - 2;
                // Each menu row is 26 pixels below the last, so `menuIndex` 1 puts the dice at
                // y=186.
                int cursorY = this.cursorBaseY + this.menuIndex * this.cursorStep;
                ImageUtil.drawImage(screen, this.diceImage, cursorX, cursorY);

                // onoff.png holds both states side by side. The 14x14 clip at x=125 shows its left
                // part when the image is drawn at 125 (on) and its part from x=14 when drawn at
                // 111 (off).
                if (!this.soundOn) {
                    screen.setClip(125, 160, 14, 14);
                    screen.drawImage(this.switchImage, 111, 160, Graphics.TOP | Graphics.LEFT);
                } else {
                    screen.setClip(125, 160, 14, 14);
                    screen.drawImage(this.switchImage, 125, 160, Graphics.TOP | Graphics.LEFT);
                }

                if (!this.animationOn) {
                    screen.setClip(125, 190, 14, 14);
                    screen.drawImage(this.switchImage, 111, 190, Graphics.TOP | Graphics.LEFT);
                } else {
                    screen.setClip(125, 190, 14, 14);
                    screen.drawImage(this.switchImage, 125, 190, Graphics.TOP | Graphics.LEFT);
                }
            }
            break;
        case 2:
            // State 2 is the page shown when the human has run out of points. `run` reads the -6
            // key here as `pauseRequested` (send and resume) and -7 as `selectRequested` (back to
            // the game).
            screen.setColor(7912152);
            screen.fillRect(0, 0, 240, 320);
            screen.setColor(16711680);
            screen.drawString("按左软键发送短信", 120, 120, Graphics.HCENTER | Graphics.BOTTOM);
            screen.drawString("来增加更多的金钱.", 120, 140, Graphics.HCENTER | Graphics.BOTTOM);
            screen.drawString("资费:1.5元人民币/条.", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
            screen.drawString("按右软键返回游戏", 120, 180, Graphics.HCENTER | Graphics.BOTTOM);
            screen.drawString("加qq群12345678", 120, 200, Graphics.HCENTER | Graphics.BOTTOM);
            screen.drawString("获取更多游戏", 120, 220, Graphics.HCENTER | Graphics.BOTTOM);
            break;
        case 3:
            // State 3 is the page shown when the opponent is out of points. The same two keys lead
            // to character select or the title screen.
            screen.setColor(7912152);
            screen.fillRect(0, 0, 240, 320);
            screen.setColor(16711680);
            screen.drawString("按左软键发送短信", 120, 120, Graphics.HCENTER | Graphics.BOTTOM);
            screen.drawString("去寻找其他的美女.", 120, 140, Graphics.HCENTER | Graphics.BOTTOM);
            screen.drawString("资费:1.5元人民币/条.", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
            screen.drawString("按右软键返回游戏", 120, 180, Graphics.HCENTER | Graphics.BOTTOM);
            screen.drawString("加qq群12345678", 120, 200, Graphics.HCENTER | Graphics.BOTTOM);
            screen.drawString("获取更多游戏", 120, 220, Graphics.HCENTER | Graphics.BOTTOM);
            break;
        default:
            break;
        }

    }

    private void drawLiujuPanel(Graphics g) {
        ImageUtil.drawImage(g, this.liujuImage, 60, 105);
    }

    /**
     * Group codes across these methods follow the effect mapping in takeDiscard: 4, 5 and 6
     * are chows, 7 a triplet, 9 a quad, and 8 the concealed quad. Here, in mode 15, the isEastSeat
     * hand's triplets can be lifted as candidates.
     */
    private void drawExposedTiles(Graphics g) {
        for(byte who = 0; who < this.players.length; ++who) {
            for(byte group = 0; group < this.players[who].getOpenGroupCount(); ++group) {
                switch(this.players[who].getOpenGroupAt(group).getX()) {
                case 4:
                case 5:
                case 6:
                    this.drawMeldTiles(g, this.players[who], group);
                    break;
                case 7:
                    if (this.players[who].isEastSeat()) {
                        this.drawUpgradableTriplet(g, this.players[who], group);
                    } else {
                        this.drawTripletTiles(g, this.players[who], group);
                    }
                    break;
                default:
                    break;
                }
            }
        }

    }

    /**
     * Each group takes 48 pixels and each tile 16, stepping away from `meldX` against the hand's
     * direction. With direction +1, group 1 tile 2 lands at `meldX`−80.
     */
    private void drawTripletTiles(Graphics g, MahjongHand hand, byte group) {
        for(byte k = 0; k < 3; ++k) {
            ImageUtil.drawImage(g, this.getFaceTile(hand.getOpenGroupAt(group).getY()), GameConfig.meldX[hand.getSeatWind()] - this.getDirection(hand.getSeatWind()) * group * 3 * 16 - this.getDirection(hand.getSeatWind()) * k * 16, GameConfig.meldY[hand.getSeatWind()]);
        }

    }

    private void drawUpgradableTriplet(Graphics g, MahjongHand hand, byte group) {
        for(byte k = 0; k < 3; ++k) {
            // Lifts the whole triplet by 2 pixels when it is the group that the first candidate
            // names, with a candidate code of 1 or 3. In that case the candidate's Y is a group
            // index.
            ImageUtil.drawImage(g, this.getFaceTile(hand.getOpenGroupAt(group).getY()), GameConfig.meldX[hand.getSeatWind()] - this.getDirection(hand.getSeatWind()) * group * 3 * 16 - this.getDirection(hand.getSeatWind()) * k * 16, GameConfig.meldY[hand.getSeatWind()] - (group == hand.getFirstCandidate().getY() && (hand.getFirstCandidate().getX() == 1 || hand.getFirstCandidate().getX() == 3) ? 2 : 0));
        }

    }

    private void drawMeldTiles(Graphics g, MahjongHand hand, byte group) {
        // The claimed tile Y always sits in the middle slot. Code 4 draws Y+1, Y, Y+2; code 5
        // draws Y−1, Y, Y+1; code 6 draws Y−2, Y, Y−1. With code 4 and Y=3, the slots read 4, 3,
        // 5.
        ImageUtil.drawImage(g, this.getFaceTile((byte)(hand.getOpenGroupAt(group).getY() + (hand.getOpenGroupAt(group).getX() == 4 ? 1 : (hand.getOpenGroupAt(group).getX() == 5 ? -1 : -2)))), GameConfig.meldX[hand.getSeatWind()] - this.getDirection(hand.getSeatWind()) * group * 3 * 16, GameConfig.meldY[hand.getSeatWind()]);
        ImageUtil.drawImage(g, this.getFaceTile(hand.getOpenGroupAt(group).getY()), GameConfig.meldX[hand.getSeatWind()] - this.getDirection(hand.getSeatWind()) * group * 3 * 16 - this.getDirection(hand.getSeatWind()) * 16, GameConfig.meldY[hand.getSeatWind()]);
        ImageUtil.drawImage(g, this.getFaceTile((byte)(hand.getOpenGroupAt(group).getY() + (hand.getOpenGroupAt(group).getX() == 4 ? 2 : (hand.getOpenGroupAt(group).getX() == 5 ? 1 : -1)))), GameConfig.meldX[hand.getSeatWind()] - this.getDirection(hand.getSeatWind()) * group * 3 * 16 - this.getDirection(hand.getSeatWind()) * 2 * 16, GameConfig.meldY[hand.getSeatWind()]);
    }

    private void drawSelectedTile(Graphics g) {
        byte seat = this.players[this.currentIndex()].getSeatWind();
        // Draws the drawn tile 4 pixels past the last hand tile, lifted by 2 when the first
        // candidate's code is 0 or 1.
        ImageUtil.drawImage(g, this.getSideTile(this.players[this.currentIndex()].getDrawnTile()), GameConfig.handX[seat] + this.getDirection(seat) * this.players[this.currentIndex()].getTileCount() * 16 + this.getDirection(seat) * 4, GameConfig.handY[seat] - (this.players[this.currentIndex()].getFirstCandidate().getX() != 0 && this.players[this.currentIndex()].getFirstCandidate().getX() != 1 ? 0 : 2));
    }

    private void drawMarker(Graphics g) {
        // Only the winner's ready marker is shown on the score screen.
        if (this.players[this.activePlayer].isReady()) {
            ImageUtil.drawImage(g, this.tenImage, GameConfig.markerX[this.players[this.activePlayer].getSeatWind()], GameConfig.markerY[this.players[this.activePlayer].getSeatWind()]);
        }

    }

    private void drawNewTile(Graphics g) {
        // A win on a discard (winner is the waiting hand) shows the discarder's last recorded
        // tile; a self-draw shows the winner's drawn tile. Either way the tile is placed after the
        // winner's hand.
        ImageUtil.drawImage(g, this.getFaceTile(this.activePlayer != this.otherIndex() ? this.players[this.activePlayer].getDrawnTile() : this.players[this.currentIndex()].getLastRecord()), GameConfig.handX[this.players[this.activePlayer].getSeatWind()] + this.getDirection(this.players[this.activePlayer].getSeatWind()) * this.players[this.activePlayer].getTileCount() * 16 + this.getDirection(this.players[this.activePlayer].getSeatWind()) * 4, GameConfig.handY[this.players[this.activePlayer].getSeatWind()]);
    }

    private void drawAllHands(Graphics g) {
        for(byte who = 0; who < this.players.length; ++who) {
            byte seat = this.players[who].getSeatWind();

            for(byte tile = 0; tile < this.players[who].getTileCount(); ++tile) {
                // The human's tiles show their faces and are lifted by `calcTileLift`; the
                // opponent's show the hidden back.
                ImageUtil.drawImage(g, this.players[who].isEastSeat() ? this.getSideTile(this.players[who].getTileAt(tile)) : this.getHiddenTile(), GameConfig.handX[seat] + this.getDirection(seat) * tile * 16, GameConfig.handY[seat] - (this.players[who].isEastSeat() ? this.calcTileLift(this.players[who], tile) : 0));
            }
        }

    }

    /**
     * Returns 2 for a tile that the first claim candidate would use. For chows the `indexOfTile`
     * test lifts only the first copy of each needed value: code 4 with Y=3 lifts the first 4 and
     * the first 5. Triplets lift the first two copies of Y, and quads lift every copy.
     */
    private byte calcTileLift(MahjongHand hand, byte tile) {
        byte lift = 0;
        switch(hand.getFirstCandidate().getX()) {
        case 4:
            lift = (byte)(hand.getTileAt(tile) != hand.getFirstCandidate().getY() + 1 && hand.getTileAt(tile) != hand.getFirstCandidate().getY() + 2 || hand.indexOfTile(hand.getTileAt(tile)) != tile ? 0 : 2);
            break;
        case 5:
            lift = (byte)(hand.getTileAt(tile) != hand.getFirstCandidate().getY() - 1 && hand.getTileAt(tile) != hand.getFirstCandidate().getY() + 1 || hand.indexOfTile(hand.getTileAt(tile)) != tile ? 0 : 2);
            break;
        case 6:
            lift = (byte)(hand.getTileAt(tile) != hand.getFirstCandidate().getY() - 2 && hand.getTileAt(tile) != hand.getFirstCandidate().getY() - 1 || hand.indexOfTile(hand.getTileAt(tile)) != tile ? 0 : 2);
            break;
        case 7:
            lift = (byte)(hand.getTileAt(tile) == hand.getFirstCandidate().getY() && tile - hand.indexOfTile(hand.getTileAt(tile)) < 2 ? 2 : 0);
            break;
        case 9:
            lift = (byte)(hand.getTileAt(tile) != hand.getFirstCandidate().getY() ? 0 : 2);
            break;
        default:
            break;
        }

        return lift;
    }

    private void drawOpenGroups(Graphics g) {
        for(byte who = 0; who < this.players.length; ++who) {
            // On the score screen only the winner's groups are drawn.
            if (this.mode != 13 || this.activePlayer == who) {
                for(byte group = 0; group < this.players[who].getOpenGroupCount(); ++group) {
                    switch(this.players[who].getOpenGroupAt(group).getX()) {
                    case 4:
                    case 5:
                    case 6:
                        this.drawMeldTiles(g, this.players[who], group);
                        break;
                    case 7:
                        this.drawTripletTiles(g, this.players[who], group);
                        break;
                    case 8:
                        // 暗杠：结算时才对该玩家亮出
                        for(byte k = 0; k < 3; ++k) {
                            // The three flat tiles of a concealed quad show their backs, except in
                            // mode 10, or in modes 11–13 for the winner.
                            ImageUtil.drawImage(g, this.mode != 10 && (this.mode != 11 && this.mode != 12 && this.mode != 13 || who != this.activePlayer) ? this.getBlankTile() : this.getFaceTile(this.players[who].getOpenGroupAt(group).getY()), GameConfig.meldX[this.players[who].getSeatWind()] - (this.getDirection(this.players[who].getSeatWind()) * group * 3 * 16 + this.getDirection(this.players[who].getSeatWind()) * k * 16), GameConfig.meldY[this.players[who].getSeatWind()]);
                        }
                        // The raised fourth tile also shows its face for the human's hand, so the
                        // human can see what the quad holds.
                        ImageUtil.drawImage(g, !this.players[who].isEastSeat() && this.mode != 10 && (this.mode != 11 && this.mode != 12 && this.mode != 13 || who != this.activePlayer) ? this.getBlankTile() : this.getFaceTile(this.players[who].getOpenGroupAt(group).getY()), GameConfig.meldX[this.players[who].getSeatWind()] - this.getDirection(this.players[who].getSeatWind()) * 3 * group * 16 - this.getDirection(this.players[who].getSeatWind()) * 16, GameConfig.meldY[this.players[who].getSeatWind()] - 5);
                        break;
                    case 9:
                        for(byte k = 0; k < 3; ++k) {
                            ImageUtil.drawImage(g, this.getFaceTile(this.players[who].getOpenGroupAt(group).getY()), GameConfig.meldX[this.players[who].getSeatWind()] - this.getDirection(this.players[who].getSeatWind()) * group * 3 * 16 - this.getDirection(this.players[who].getSeatWind()) * k * 16, GameConfig.meldY[this.players[who].getSeatWind()]);
                        }
                        // An open quad uses the same layout as a concealed one, with every tile
                        // face-up: three flat tiles and a fourth raised 5 pixels over the second
                        // slot.
                        ImageUtil.drawImage(g, this.getFaceTile(this.players[who].getOpenGroupAt(group).getY()), GameConfig.meldX[this.players[who].getSeatWind()] - this.getDirection(this.players[who].getSeatWind()) * group * 3 * 16 - this.getDirection(this.players[who].getSeatWind()) * 16, GameConfig.meldY[this.players[who].getSeatWind()] - 5);
                        break;
                    default:
                        break;
                    }
                }
            }
        }

    }

    private void drawHands(Graphics g) {
        for(byte who = 0; who < this.players.length; ++who) {
            for(byte tile = 0; tile < this.players[who].getTileCount(); ++tile) {
                ImageUtil.drawImage(g, this.players[who].isEastSeat() ? this.getSideTile(this.players[who].getTileAt(tile)) : this.getHiddenTile(), GameConfig.handX[this.players[who].getSeatWind()] + this.getDirection(this.players[who].getSeatWind()) * tile * 16, GameConfig.handY[this.players[who].getSeatWind()] - (this.players[who].isEastSeat() ? this.calcHighlightOffset(this.players[who], tile) : 0));
            }
        }

    }

    private byte calcHighlightOffset(MahjongHand hand, byte tile) {
        byte lift = 0;
        switch(hand.getFirstCandidate().getX()) {
        case 0:
        case 2:
            // Codes 0 and 2 carry a hand index in Y, and every tile equal to the tile at that
            // index is lifted.
            lift = (byte)(hand.getTileAt(tile) != hand.getTileAt(hand.getFirstCandidate().getY()) ? 0 : 2);
            break;
        case 3:
            // Code 3 carries a group index in Y, and the hand tiles matching that group's tile are
            // lifted.
            lift = (byte)(hand.getTileAt(tile) != hand.getOpenGroupAt(hand.getFirstCandidate().getY()).getY() ? 0 : 2);
            break;
        default:
            break;
        }

        return lift;
    }

    private void drawScoreTable(Graphics g) {
        // The total of the winner's match count and `bonusCount` selects the payment tier, with
        // the dealer's amount 1.5 times the other's. A total of 6 or 7 pays 800 (1200), 8–9 pays
        // 1200 (1800), 10–12 pays 1600 (2400), 13–16 pays 2400 (3600) and 17 or more 3200 (4800).
        byte total = (byte)(this.players[this.activePlayer].getMatchCount() + this.bonusCount);
        int amount;
        if (total != 6 && total != 7) {
            if (total == 8 || total == 9) {
                amount = this.players[this.activePlayer].getDealer() ? 1800 : 1200;
            } else if (total > 9 && total < 13) {
                amount = this.players[this.activePlayer].getDealer() ? 2400 : 1600;
            } else if (total > 12 && total < 17) {
                amount = this.players[this.activePlayer].getDealer() ? 3600 : 2400;
            } else {
                // Totals below 6 land here and pay 2^total×240, or ×360 for the dealer; a
                // non-dealer total of 2 pays 960.
                amount = total <= 16 ? this.power(2, total) * (this.players[this.activePlayer].getDealer() ? 360 : 240) : (this.players[this.activePlayer].getDealer() ? 4800 : 3200);
            }
        } else {
            amount = this.players[this.activePlayer].getDealer() ? 1200 : 800;
        }

        for(byte who = 0; who < this.players.length; ++who) {
            // On the paint that finds scorePending set, the winner gains amount and the other hand
            // loses the same amount. Both totals are saved, each one right after it changes.
            if (this.scorePending) {
                this.players[who].addPoints((this.activePlayer != who ? -1 : 1) * amount);
                this.settings.setValue(this.players[who].isEastSeat() ? "HUMAN_POINT" : "HANDHELD_POINT", "" + this.players[who].getPoints());
                this.settings.save();
            }
            // Every paint shows each hand's portrait with its signed amount and its new total,
            // whether or not the points moved on this paint.
            ImageUtil.drawImage(g, this.players[who].isEastSeat() ? this.humanSprite : this.handheldSprite, GameConfig.portraitX[this.players[who].getSeatWind()], GameConfig.portraitY[this.players[who].getSeatWind()]);
            ImageUtil.drawText(g, (this.activePlayer != who ? "-" : "+") + amount, GameConfig.portraitX[this.players[who].getSeatWind()] + 42, GameConfig.portraitY[this.players[who].getSeatWind()] + 20);
            ImageUtil.drawText(g, "" + this.players[who].getPoints(), GameConfig.portraitX[this.players[who].getSeatWind()] + 42, GameConfig.portraitY[this.players[who].getSeatWind()] + 35);
        }

    }

    private int power(int base, int exponent) {
        // Recurses down to exponent 0, which gives 1; `power(2,3)` is 2×2×2×1 = 8.
        return exponent != 0 ? this.power(base, exponent - 1) * base : 1;
    }

    private void drawTallyPanel(Graphics g) {
        // The dora list depends on whether the winner is ready, the same as the list passed to
        // `countTiles` in `calculateScore`.
        Vector dora = this.wall.collectDora(this.players[this.activePlayer].isReady());

        for(byte i = 0; i < dora.size(); ++i) {
            ImageUtil.drawImage(g, this.getFaceTile(((Byte)dora.elementAt(i)).byteValue()), GameConfig.tallyX[this.players[this.activePlayer].getSeatWind()] + i * 14, GameConfig.tallyY[this.players[this.activePlayer].getSeatWind()]);
        }

        g.setColor(0, 0, 0);
        // The text follows the dora row. With 3 dora tiles, "X" is at `tallyX`+44, the match count
        // at +56, "+" at +86 and the bonus at +106.
        ImageUtil.drawText(g, "X", GameConfig.tallyX[this.players[this.activePlayer].getSeatWind()] + dora.size() * 14 + 2, GameConfig.tallyY[this.players[this.activePlayer].getSeatWind()] + 2);
        ImageUtil.drawText(g, "" + this.players[this.activePlayer].getMatchCount(), GameConfig.tallyX[this.players[this.activePlayer].getSeatWind()] + (dora.size() + 1) * 14, GameConfig.tallyY[this.players[this.activePlayer].getSeatWind()] + 2);
        ImageUtil.drawText(g, "+", GameConfig.tallyX[this.players[this.activePlayer].getSeatWind()] + (dora.size() + 1) * 14 + 30, GameConfig.tallyY[this.players[this.activePlayer].getSeatWind()] + 2);
        ImageUtil.drawText(g, "X" + this.bonusCount, GameConfig.tallyX[this.players[this.activePlayer].getSeatWind()] + (dora.size() + 1) * 14 + 50, GameConfig.tallyY[this.players[this.activePlayer].getSeatWind()] + 2);
    }

    private void drawWinnerHand(Graphics g) {
        for(byte tile = 0; tile < this.players[this.activePlayer].getTileCount(); ++tile) {
            // The winner's concealed tiles, all face-up, at the usual hand positions.
            ImageUtil.drawImage(g, this.getFaceTile(this.players[this.activePlayer].getTileAt(tile)), GameConfig.handX[this.players[this.activePlayer].getSeatWind()] + this.getDirection(this.players[this.activePlayer].getSeatWind()) * tile * 16, GameConfig.handY[this.players[this.activePlayer].getSeatWind()]);
        }

    }

    private void drawWall(Graphics g) {
        byte replacementCount = this.wall.getReplacementCount();

        for(byte slot = 0; slot < 14; ++slot) {
            // The wall end shows 14 slots in two rows of 7. Slots 0–6 read wall indices 135, 133,
            // … and slots 7–13 read 134, 132, …. One slot is left out: replacementCount/2+7 for odd
            // replacementCount and replacementCount/2-1 for even (replacementCount 1 skips slot 7, replacementCount 2 skips
            // slot 0).
            if (replacementCount > 0 && replacementCount / 2 + (replacementCount % 2 != 1 ? -1 : 7) == slot) {
                continue;
            }

            // With replacementCount 0, slot 2 (index 131) is face-up, and slot 9 (index 130) is face-up
            // only when the scoring hand isReady.
            ImageUtil.drawImage(g, slot >= 2 && (slot <= replacementCount + 2 || slot >= 9) && slot <= 9 + replacementCount && (slot <= 8 || slot >= 10 + replacementCount || this.players[this.activePlayer].isReady()) ? this.getFaceTile(this.wall.tileAt(slot >= 7 ? (short)(134 - (slot - 7) * 2) : (short)(135 - slot * 2))) : this.getBlankTile(), 46 + slot % 7 * 16, 68 + (slot >= 2 && (slot <= replacementCount + 2 || slot >= 9) && slot <= 9 + replacementCount ? (slot >= 7 ? 5 : -10) : slot / 7 * -5));
        }

        // The wind indicator is placed by slot 0's seat, which is the dealer's slot after
        // `startNextRound`.
        byte seat = this.players[0].getSeatWind();
        ImageUtil.drawImage(g, this.windBaseImage, GameConfig.windX[seat], GameConfig.windY[seat]);
        ImageUtil.drawImage(g, this.getWindImage(this.wall.getWind(), seat), GameConfig.windX[seat] + 2, GameConfig.windY[seat] + 2);
    }

    private void drawOpenHands(Graphics g) {
        for(byte who = 0; who < this.players.length; ++who) {
            for(byte tile = 0; tile < this.players[who].getTileCount(); ++tile) {
                // The winner's tiles are face-up, the human's show their faces and the opponent's
                // stay hidden.
                ImageUtil.drawImage(g, who != this.activePlayer ? (this.players[who].isEastSeat() ? this.getSideTile(this.players[who].getTileAt(tile)) : this.getHiddenTile()) : this.getFaceTile(this.players[who].getTileAt(tile)), GameConfig.handX[this.players[who].getSeatWind()] + this.getDirection(this.players[who].getSeatWind()) * tile * 16, GameConfig.handY[this.players[who].getSeatWind()]);
            }
        }

    }

    private void drawAllTiles(Graphics g) {
        for(byte who = 0; who < this.players.length; ++who) {
            for(byte tile = 0; tile < this.players[who].getTileCount(); ++tile) {
                // A draw game shows both hands face-up.
                ImageUtil.drawImage(g, this.getFaceTile(this.players[who].getTileAt(tile)), GameConfig.handX[this.players[who].getSeatWind()] + this.getDirection(this.players[who].getSeatWind()) * tile * 16, GameConfig.handY[this.players[who].getSeatWind()]);
            }
        }

    }

    private void drawReadyMarkers(Graphics g) {
        for(byte who = 0; who < this.players.length; ++who) {
            // The marker appears as soon as a hand has declared, before the declaration turns into
            // ready at the discard.
            if (this.players[who].isReady() || this.players[who].isDeclared()) {
                ImageUtil.drawImage(g, this.tenImage, GameConfig.markerX[this.players[who].getSeatWind()], GameConfig.markerY[this.players[who].getSeatWind()]);
            }
        }

    }

    private void drawPortraits(Graphics g, int topLit, int bottomLit) {
        // A lit box (value 1) is drawn red behind the portrait; `takeDiscard` lights one for 5
        // frames. The top box always shows the opponent's sprite and the bottom box the human's.
        if (topLit == 1) {
            g.setColor(16711680);
        } else {
            g.setColor(211108);
        }

        g.fillRect(8, 68, 40, 46);
        if (bottomLit == 1) {
            g.setColor(16711680);
        } else {
            g.setColor(211108);
        }

        g.fillRect(198, 180, 40, 46);
        ImageUtil.drawImage(g, this.handheldSprite, 8, 68);
        ImageUtil.drawImage(g, this.humanSprite, 198, 180);
    }

    private void drawDiscards(Graphics g) {
        for(byte who = 0; who < this.players.length; ++who) {
            for(byte i = 0; i < this.players[who].getHistorySize(); ++i) {
                // The human's discards are drawn oldest first and the opponent's newest first.
                // Each tile's position depends only on its index, so only the overlap order
                // differs.
                byte index = this.players[who].isEastSeat() ? i : (byte)(this.players[who].getHistorySize() - i - 1);
                // Ten tiles per row, rows 24 pixels apart, following the seat's direction; `%` and
                // `/` apply to direction×index. With direction −1, index 13 gives −13 % 10 = −3,
                // so x −48, and −13 / 10 = −1, so y −24.
                ImageUtil.drawImage(g, this.getFaceTile(this.players[who].getHistoryAt(index)), GameConfig.discardX[this.players[who].getSeatWind()] + this.getDirection(this.players[who].getSeatWind()) * index % 10 * 16, GameConfig.discardY[this.players[who].getSeatWind()] + this.getDirection(this.players[who].getSeatWind()) * index / 10 * 24);
            }
        }

    }

    private void drawCupCursor(Graphics g) {
        // In mode 20 the cup marks the waiting hand that may win on the discard; otherwise it
        // marks the hand on turn.
        byte who = this.mode != 20 ? this.currentIndex() : this.otherIndex();
        byte seat = this.players[who].getSeatWind();
        ImageUtil.drawImage(g, this.cupImages[this.animFrame], GameConfig.handX[seat] + this.getDirection(seat) * this.players[who].getTileCount() * 6 + 2, GameConfig.handY[seat] - 20);
    }

    private void drawOtherArrow(Graphics g) {
        byte seat = this.players[this.otherIndex()].getSeatWind();
        // The arrow sits just past the end of the waiting hand's tiles; mode 17 uses it for the
        // claim offer.
        ImageUtil.drawImage(g, this.arrowImages[this.animFrame], GameConfig.handX[seat] + this.getDirection(seat) * this.players[this.otherIndex()].getTileCount() * 16 + 4, GameConfig.handY[seat] + 2);
    }

    private void drawCurrentArrow(Graphics g) {
        byte seat = this.players[this.currentIndex()].getSeatWind();
        // The arrow sits just past the end of the current hand's tiles; mode 14 uses it for the
        // quad offer.
        ImageUtil.drawImage(g, this.arrowImages[this.animFrame], GameConfig.handX[seat] + this.getDirection(seat) * this.players[this.currentIndex()].getTileCount() * 16 + 4, GameConfig.handY[seat] + 2);
    }

    private void drawDrawnTile(Graphics g) {
        byte seat = this.players[this.currentIndex()].getSeatWind();
        // The drawn tile is lifted by 2 when the cursor sits one past the last hand tile, meaning
        // the drawn tile is selected.
        ImageUtil.drawImage(g, this.players[this.currentIndex()].isEastSeat() ? this.getSideTile(this.players[this.currentIndex()].getDrawnTile()) : this.getHiddenTile(), GameConfig.handX[seat] + this.getDirection(seat) * this.players[this.currentIndex()].getTileCount() * 16 + this.getDirection(this.players[this.currentIndex()].getSeatWind()) * 4, GameConfig.handY[seat] - (this.players[this.currentIndex()].getCursor() != this.players[this.currentIndex()].getTileCount() ? 0 : 2));
    }

    private void drawHandsWithCursor(Graphics g) {
        for(byte who = 0; who < this.players.length; ++who) {
            for(byte tile = 0; tile < this.players[who].getTileCount(); ++tile) {
                byte seat = this.players[who].getSeatWind();
                // The cursor tile is lifted only for a hand whose `isClaimed` holds.
                ImageUtil.drawImage(g, this.players[who].isEastSeat() ? this.getSideTile(this.players[who].getTileAt(tile)) : this.getHiddenTile(), GameConfig.handX[seat] + this.getDirection(seat) * tile * 16, GameConfig.handY[seat] - (this.players[who].isClaimed() && tile == this.players[who].getCursor() ? 2 : 0));
            }
        }

    }

    private Image getHiddenTile() {
        // Index 38 on side 1 gives the back drawn for the opponent's hidden tiles; `getBlankTile`
        // uses 38 on side 0.
        return this.getTileSprite((byte)1, (byte)38);
    }

    private byte getDirection(byte seat) {
        // Seat 0 lays tiles rightward (+1) and any other seat leftward (−1).
        return (byte)(seat != 0 ? -1 : 1);
    }

    private Image getSideTile(byte tile) {
        return this.getTileSprite((byte)1, tile);
    }

    private void drawScoreBoard(Graphics g) {
        for (byte who = 0; who < this.players.length; ++who) {
            String points = "" + this.players[who].getPoints();
            // Points are right-aligned in a six-character field: "12000" has 5 characters and
            // starts at x=17. The human's score sits 9 pixels lower than the opponent's.
            drawDigits(g, digitImage, points, 10 + ((6 - points.length()) * 7), (this.players[who].isEastSeat() ? 167 : 158), 6, 1);
        }
        byte replacementCount = this.wall.getReplacementCount();
        byte seat;
        for (byte slot = 0; slot < 14; ++slot) {
            // Top-row slot s hides once replacementCount reaches 2s+2, and bottom-row slot 7+s once it
            // reaches 2s+1; replacementCount 3 hides slots 0, 7 and 8. Of the slots still shown,
            // 9..9+replacementCount are face-up, with slot 9 reading index 131.
            if (replacementCount <= 0 || (slot - (slot >= 7 ? 7 : 0)) * 2 + (slot >= 7 ? 1 : 2) > replacementCount) {
                // Face-up slot s reads wall index 135−(s−7)×2, so slot 9 reads 131 and slot 10
                // reads 129.
                ImageUtil.drawImage(g, slot >= 9 && slot <= 9 + replacementCount ? this.getFaceTile(this.wall.tileAt((short) (135 - (slot - 7) * 2))) : this.getBlankTile(), 70 + slot % 7 * 16, 158 + slot / 7 * -5);
            }
        }
        seat = this.players[0].getSeatWind();
        ImageUtil.drawImage(g, this.windBaseImage, GameConfig.windX[seat], GameConfig.windY[seat]);
        ImageUtil.drawImage(g, this.getWindImage(this.wall.getWind(), seat), GameConfig.windX[seat] + 2, GameConfig.windY[seat] + 2);
    }

    private Image getWindImage(int wind, int seat) {
        // Each wind/seat pair is cut once into an 11x11 image and kept in `imageCache`. Wind 2
        // with seat 1 draws the sheet at −22,−11.
        String key = "w" + wind + seat;
        Image image = (Image)this.imageCache.get(key);
        if (image == null) {
            image = Image.createImage(11, 11);
            ImageUtil.drawImage(image.getGraphics(), this.windSheet, wind * -11, seat * -11);
            this.imageCache.put(key, image);
        }

        return image;
    }

    private Image getBlankTile() {
        return this.getTileSprite((byte)0, (byte)38);
    }

    private Image getFaceTile(byte tile) {
        return this.getTileSprite((byte)0, tile);
    }

    private Image getTileSprite(byte side, byte tile) {
        String key = "" + side + tile;
        Image image = (Image)this.imageCache.get(key);
        if (image == null) {
            image = Image.createImage(16, 27);
            // Cells are 16x27: the column is tile%10−1, the row is tile/10, and side 0 sits 108
            // pixels (four rows) below side 1. Tile 23 on side 0 draws the sheet at −32,−162, and
            // on side 1 at −32,−54.
            ImageUtil.drawImage(image.getGraphics(), this.tileSheet, (tile % 10 - 1) * -16, tile / 10 * -27 - (1 - side) * 108);
            this.imageCache.put(key, image);
        }

        return image;
    }

    private void loadAssets() {
        // Mode 50 makes `paint` show the loading screen. `run` calls this once per pass while the
        // step is 50, and each call advances `loadStage` by one.
        this.mode = 50;
        System.gc();
        switch(this.loadStage) {
        case 0:
            // Stages 0–3 load nothing and only let the loading animation move.
            this.repaint();
            this.loadStage = 1;
            break;
        case 1:
            this.repaint();
            this.loadStage = 2;
            break;
        case 2:
            this.repaint();
            this.loadStage = 3;
            break;
        case 3:
            this.repaint();
            this.loadStage = 4;
            break;
        case 4:
            this.repaint();
            if (this.tenImage == null) {
                this.tenImage = ImageUtil.loadImage("/imgs/ten.png");
            }

            if (this.tileSheet == null) {
                this.tileSheet = ImageUtil.loadImage("/imgs/tiles.png");
            }

            this.loadStage = 5;
            break;
        case 5:
            this.repaint();
            if (this.windSheet == null) {
                this.windSheet = ImageUtil.loadImage("/imgs/winds.png");
            }

            if (this.windBaseImage == null) {
                this.windBaseImage = ImageUtil.loadImage("/imgs/windbase.png");
            }

            this.loadStage = 6;
            break;
        case 6:
            this.repaint();
            // Unlike the other stages, the digit sheet is loaded without a null check, so
            // reloading replaces it.
            this.digitImage = ImageUtil.loadImage("/imgs/num.png");
            this.loadStage = 7;
            break;
        case 7:
            this.repaint();
            if (this.chiActiveImage == null) {
                this.chiActiveImage = ImageUtil.loadImage("/imgs/chix.png");
            }

            if (this.chiImage == null) {
                this.chiImage = ImageUtil.loadImage("/imgs/chi.png");
            }

            this.loadStage = 8;
            break;
        case 8:
            this.repaint();
            if (this.pengActiveImage == null) {
                this.pengActiveImage = ImageUtil.loadImage("/imgs/pengx.png");
            }

            if (this.pengImage == null) {
                this.pengImage = ImageUtil.loadImage("/imgs/peng.png");
            }

            this.loadStage = 9;
            break;
        case 9:
            this.repaint();
            if (this.gangActiveImage == null) {
                this.gangActiveImage = ImageUtil.loadImage("/imgs/gangx.png");
            }

            if (this.gangImage == null) {
                this.gangImage = ImageUtil.loadImage("/imgs/gang.png");
            }

            this.loadStage = 10;
            break;
        case 10:
            // `loadStage` is reset so a later load starts from the beginning, and step 0 leads to
            // the start screen two passes later.
            this.loadStage = 0;
            this.step = 0;
            break;
        default:
            break;
        }

    }

    /**
     * Mode 19, choosing the isEastSeat hand's claim. LEFT/RIGHT cycle candidates, DOWN returns to
     * the offer and FIRE takes the discard.
     */
    private void handleClaimChoiceKey(int keyCode) {
        switch(this.getGameAction(keyCode)) {
        case LEFT:
            // The claim still belongs to the waiting hand, since `takeDiscard` has not yet
            // advanced `turnCounter`.
            this.players[this.otherIndex()].rotateCandidatesBack();
            this.repaint();
            break;
        case RIGHT:
            this.players[this.otherIndex()].rotateCandidatesForward();
            this.repaint();
            break;
        case DOWN:
            this.enterClaimOffer();
            break;
        case FIRE:
            this.takeDiscard();
            break;
        default:
            break;
        }

    }

    public void takeDiscard() {
        this.mode = 5;
        // Passing the turn to the claiming hand makes it `currentIndex`, so the discarder becomes
        // `otherIndex` below.
        ++this.turnCounter;
        this.players[this.currentIndex()].applyAction(this.players[this.currentIndex()].getFirstCandidate());
        if (this.players[this.currentIndex()].isEastSeat()) {
            this.topLit = 1;
            this.bottomLit = 0;
            this.litFrames = 5;
        } else {
            this.topLit = 0;
            this.bottomLit = 1;
            this.litFrames = 5;
        }

        // The first candidate's code picks the effect: chows 4–6 play chi, 7 plays peng, 9 plays
        // gang, each for 21 frames.
        switch(this.players[this.currentIndex()].getFirstCandidate().getX()) {
        case 4:
        case 5:
        case 6:
            this.effectTimer = 20;
            this.effectType = 1;
            break;
        case 7:
            this.effectTimer = 20;
            this.effectType = 2;
            break;
        case 9:
            this.effectTimer = 20;
            this.effectType = 3;
            break;
        default:
            break;
        }

        // The claimed tile leaves the discarder's history, so it is no longer drawn in the discard
        // area.
        this.players[this.otherIndex()].popHistory();
        this.repaint();
        if (this.players[this.currentIndex()].isEastSeat()) {
            // After a claimed open quad the human draws a replacement at once. After a chow or a
            // pung the human stays in mode 5 and picks a discard.
            if (this.players[this.currentIndex()].getFirstCandidate().getX() == 9) {
                this.drawReplacementTile();
            }
        } else {
            this.chooseDiscard();
        }

    }

    private void handleClaimOfferKey(int keyCode) {
        switch(this.getGameAction(keyCode)) {
        case UP:
            // -1 stops `run` from advancing while the human looks at the candidates.
            this.step = -1;
            this.enterClaimChoice();
            break;
        case FIRE:
            this.step = -1;
            // Declining the claim lets the waiting hand draw from the wall, because `drawFromWall`
            // advances `turnCounter` to it.
            this.drawFromWall();
            break;
        default:
            break;
        }

    }

    private void enterClaimChoice() {
        this.mode = 19;
        this.repaint();
    }

    private void enterQuadChoice() {
        this.mode = 15;
        this.repaint();
    }

    private void enterClaimOffer() {
        this.mode = 17;
        this.repaint();
        // `animFrame` 0 selects the blue arrow.
        this.animFrame = 0;
    }

    private void handleQuadChoiceKey(int keyCode) {
        switch(this.getGameAction(keyCode)) {
        case LEFT:
            // With only one candidate there is nothing to cycle, so LEFT and RIGHT do nothing.
            if (this.players[this.currentIndex()].getCandidateCount() != 1) {
                this.players[this.currentIndex()].rotateCandidatesBack();
                this.repaint();
            }
            break;
        case RIGHT:
            if (this.players[this.currentIndex()].getCandidateCount() != 1) {
                this.players[this.currentIndex()].rotateCandidatesForward();
                this.repaint();
            }
            break;
        case DOWN:
            this.enterQuadDialog();
            break;
        case FIRE:
            // Runs on the key thread rather than through step 16, which is used only for the
            // opponent.
            this.declareGang();
            break;
        default:
            break;
        }

    }

    private void handleQuadDialogKey(int keyCode) {
        switch(this.getGameAction(keyCode)) {
        case UP:
            this.step = -1;
            this.enterQuadChoice();
            break;
        case LEFT:
            this.step = -1;
            // Moving the cursor also dismisses the quad offer, returning to the mode-5 discard
            // layout.
            this.players[this.currentIndex()].retreatCursor();
            this.repaint();
            this.mode = 5;
            break;
        case RIGHT:
            this.step = -1;
            this.players[this.currentIndex()].advanceCursor();
            this.repaint();
            this.mode = 5;
            break;
        case DOWN:
            this.step = -1;
            this.mode = 5;
            break;
        case FIRE:
            this.step = -1;
            // FIRE discards the tile under the cursor, turning the offer down.
            this.resolveTurn();
            break;
        default:
            break;
        }

    }

    private void handleScoreKey(int keyCode) {
        // Any key with a game action continues, but only while both hands still have points;
        // otherwise `run` moves to an end page.
        if (this.getGameAction(keyCode) > 0 && this.players[0].getPoints() > 0 && this.players[1].getPoints() > 0) {
            this.startNextRound();
        }

    }

    private void startNextRound() {
        // After a win by the non-dealer, the winner moves to slot 0 as dealer; a draw game (mode
        // 10) or a dealer win keeps the seating. Example: the opponent is dealer and the human
        // wins, so the human takes slot 0 and the wind rotates.
        if (this.mode != 10 && !this.players[this.activePlayer].getDealer()) {
            this.players = new MahjongHand[]{this.players[this.activePlayer], this.players[(this.activePlayer + 1) % 2]};
            this.players[0].setDealer(true);
            this.players[1].setDealer(false);
            this.settings.setValue("BANKER", this.players[0].isEastSeat() ? "HUMAN" : "HANDHELD");
            this.settings.save();
            // The wind rotates and is saved only when the dealership passes to the human.
            if (this.players[0].isEastSeat()) {
                this.wall.rotateWind();
                this.settings.setValue("WIND", "" + this.wall.getWind());
                this.settings.save();
            }
        }

        this.mode = 1;

        for(byte who = 0; who < this.players.length; ++who) {
            this.players[who].reset();
        }

        this.wall.shuffle();
        // Resets the deal so the first `dealFour` gives hand 0 four tiles; step 1 shows the start
        // screen on the next pass.
        this.turnCounter = -1;
        this.bonusCount = 0;
        this.step = 1;
    }

    private void handleDrawGameKey(int keyCode) {
        if (this.getGameAction(keyCode) == FIRE) {
            this.startNextRound();
        }

    }

    private void handleDiscardKey(int keyCode) {
        switch(this.getGameAction(keyCode)) {
        case UP:
            // A declaration is allowed only while the hand is concealed; it becomes ready at the
            // next discard if `isOneTileShort` holds.
            if (this.players[this.currentIndex()].isConcealed()) {
                this.declareReady();
            }
            break;
        case LEFT:
            this.players[this.currentIndex()].retreatCursor();
            this.repaint();
            break;
        case RIGHT:
            this.players[this.currentIndex()].advanceCursor();
            this.repaint();
            break;
        case DOWN:
            // DOWN cancels a pending declaration and returns to the plain discard layout.
            if (this.players[this.currentIndex()].isDeclared()) {
                this.mode = 5;
                this.players[this.currentIndex()].clearDeclared();
                this.repaint();
            }
            break;
        case FIRE:
            this.resolveTurn();
            break;
        default:
            break;
        }

    }

    /**
     * Discards, then settles a declaration: it is cleared, and the hand is marked ready if
     * isOneTileShort holds. The checks then run in order: a win on the discard, a draw game once
     * the waiting hand's history holds 20 tiles, claims (never for a ready hand), and otherwise
     * the next wall draw.
     */
    public void resolveTurn() {
        this.mode = 7;
        // The tile under the cursor is recorded before the checks below, which read it with
        // `getLastRecord`.
        this.players[this.currentIndex()].recordDiscard();
        if (this.players[this.currentIndex()].isDeclared()) {
            this.players[this.currentIndex()].clearDeclared();
            if (this.players[this.currentIndex()].isOneTileShort()) {
                this.players[this.currentIndex()].setReady();
            }
        }

        this.repaint();
        // Both conditions are needed: the discard must finish the waiting hand, and the hand must
        // score at least one allowed item.
        if (this.players[this.otherIndex()].isWinningDraw(this.players[this.currentIndex()].getLastRecord()) && this.canWinOnDiscard()) {
            this.resolveWinPrompt();
        } else if (this.players[this.otherIndex()].getHistorySize() == 20) {
            this.step = 10;
        } else if (!this.players[this.otherIndex()].isReady() && this.players[this.otherIndex()].collectClaims(this.players[this.currentIndex()].getLastRecord())) {
            this.offerClaim();
        } else {
            this.step = 5;
        }

    }

    private void offerClaim() {
        // The human decides in mode 17; the opponent always claims, through `takeDiscard` at step
        // 18.
        if (this.players[this.otherIndex()].isEastSeat()) {
            this.enterClaimOffer();
        } else {
            this.step = 18;
        }

    }

    public void declareReady() {
        // Mode 9 keeps the drawn tile and the markers visible; the discard keys still work, since
        // `keyPressed` handles modes 5 and 9 alike.
        this.mode = 9;
        this.players[this.currentIndex()].markDeclared();
        this.repaint();
    }

    /**
     * The next hand draws. A winning draw enters the win flow, and a ready hand discards
     * automatically through step 7.
     */
    public void drawFromWall() {
        this.mode = 5;
        // The pre-increment passes the turn to the hand that waited; the same index is then
        // `currentIndex` for `handleDrawResult`.
        boolean won = this.players[++this.turnCounter % 2].tryWinWithDraw(this.wall.drawNext());
        this.repaint();
        this.handleDrawResult(won);
    }

    private void handleDrawResult(boolean won) {
        // A self-draw win comes first, then the automatic discard of a ready hand, then quads and
        // discards.
        if (won) {
            this.handleSelfDrawWin();
        } else if (this.players[this.currentIndex()].isReady()) {
            this.step = 7;
        } else {
            this.handleTurnEnd();
        }

    }

    private void handleSelfDrawWin() {
        if (this.players[this.currentIndex()].isEastSeat()) {
            // The human confirms in mode 6; the opponent's win goes to the score view at step 11.
            this.enterSelfDrawPrompt();
        } else {
            this.step = 11;
        }

    }

    private void chooseDiscard() {
        // The opponent's target index is computed once, and step 8 walks the cursor to it before
        // step 7 discards.
        this.players[this.currentIndex()].computeDiscardIndex();
        this.step = 8;
    }

    public boolean moveCursorToDiscard() {
        if (this.players[this.currentIndex()].getDiscardIndex() == this.players[this.currentIndex()].getCursor()) {
            return false;
        } else {
            // The direction comes from which half of the hand holds the target, not from where the
            // cursor is. With 13 tiles and a target of 3, the human's hand moves back, since 3 <
            // 7, and it keeps moving back one tile per call until the cursor reaches 3.
            if (this.players[this.currentIndex()].isEastSeat() && this.players[this.currentIndex()].getDiscardIndex() < this.players[this.currentIndex()].getTileCount() / 2 + 1 || !this.players[this.currentIndex()].isEastSeat() && this.players[this.currentIndex()].getDiscardIndex() > this.players[this.currentIndex()].getTileCount() / 2) {
                this.players[this.currentIndex()].retreatCursor();
            } else {
                this.players[this.currentIndex()].advanceCursor();
            }

            this.repaint();
            return true;
        }
    }

    private void handleWinKey(int keyCode) {
        if (this.getGameAction(keyCode) == FIRE) {
            // FIRE accepts the win on the discard; other keys leave the prompt up.
            this.step = -1;
            this.enterShowMode();
        } else if (!this.players[this.otherIndex()].isReady()) {
        }

    }

    // 按键处理
    public void keyPressed(int keyCode) {
        // These flags are set on every press and read by run().
        if (KEY_NUM0 == keyCode) {
            this.restartRequested = true;
        }

        if (-6 == keyCode) {
            this.pauseRequested = true;
        }

        if (-7 == keyCode) {
            this.selectRequested = true;
        }

        // # exits only after the pause menu has been painted, which sets `hashKeyExit`.
        if (this.hashKeyExit && KEY_POUND == keyCode) {
            this.hashKeyExit = false;
            this.midlet.notifyDestroyed();
        }

        if (this.menuOpen) {
            switch(this.menuIndex) {
            case 0:
                // On the sound row, left, right, fire or the right soft key toggles the music;
                // turning it on creates a new looping player.
                if (-4 == keyCode || KEY_NUM6 == keyCode || -3 == keyCode || KEY_NUM4 == keyCode || -5 == keyCode || -7 == keyCode) {
                    if (!this.soundOn) {
                        this.soundOn = true;
                        this.midlet.music = new SoundPlayer("/main.mid", 1);
                        this.midlet.music.play(true);
                        this.repaint();
                    } else {
                        this.soundOn = false;
                        this.midlet.music.halt();
                        this.repaint();
                    }
                }
                break;
            case 1:
                if (-4 == keyCode || KEY_NUM6 == keyCode || -3 == keyCode || KEY_NUM4 == keyCode || -5 == keyCode || -7 == keyCode) {
                    if (!this.animationOn) {
                        this.animationOn = true;
                        this.repaint();
                    } else {
                        this.animationOn = false;
                        this.repaint();
                    }
                }
                break;
            case 2:
                if (-5 == keyCode || -7 == keyCode || KEY_NUM5 == keyCode) {
                    this.showRules();
                }
                break;
            case 3:
                if (-5 == keyCode || -7 == keyCode || KEY_NUM5 == keyCode) {
                    // Leaving the game drops the large images, saves both switches, then hands the
                    // display to the title screen.
                    this.pauseImage = null;
                    this.mapImage = null;
                    this.liujuImage = null;
                    this.switchImage = null;
                    this.diceImage = null;
                    this.backImage = null;
                    this.tileSheet = null;
                    this.humanSprite = null;
                    this.handheldSprite = null;
                    this.windSheet = null;
                    this.windBaseImage = null;
                    this.chiActiveImage = null;
                    this.chiImage = null;
                    this.pengActiveImage = null;
                    this.pengImage = null;
                    this.gangActiveImage = null;
                    this.gangImage = null;
                    System.gc();
                    this.settings.setValue("SOUND_SWITCH", "" + this.soundOn);
                    this.settings.setValue("ANI_SWITCH", "" + this.animationOn);
                    this.settings.save();
                    this.midlet.onSplashFinished(null);
                }
                break;
            default:
                break;
            }

            if (-1 == keyCode || KEY_NUM8 == keyCode) {
                // UP and DOWN move between rows 0 and 1 and wrap around: moving up from 0 goes to
                // 1.
                this.menuIndex = --this.menuIndex < 0 ? 1 : this.menuIndex;
                this.repaint();
            }

            if (-2 == keyCode || KEY_NUM2 == keyCode) {
                this.menuIndex = ++this.menuIndex > 1 ? 0 : this.menuIndex;
                this.repaint();
            }

            // -6 closes the menu and saves both switches. The same press has already set
            // `pauseRequested` at the top of this method.
            if (-6 == keyCode) {
                this.settings.setValue("SOUND_SWITCH", "" + this.soundOn);
                this.settings.setValue("ANI_SWITCH", "" + this.animationOn);
                this.settings.save();
                this.menuOpen = false;
                this.repaint();
            }

        } else {
            // -7 opens the pause menu from any game mode; `paint` and `run` then switch to the
            // menu until -6 closes it.
            if (!this.menuOpen && -7 == keyCode) {
            	// 显示菜单
                this.menuOpen = true;
            } else if (this.effectType == 0 && !this.menuOpen) {
                switch(this.mode) {
                case 5:
                case 9:
                    // Only the human's hand takes discard keys, and not once it is ready, since a
                    // ready hand discards through step 7.
                    if (!this.players[this.currentIndex()].isReady() && this.players[this.currentIndex()].isEastSeat()) {
                        this.handleDiscardKey(keyCode);
                    }
                    break;
                case 6:
                    this.handleSelfDrawKey(keyCode);
                    break;
                case 10:
                    this.handleDrawGameKey(keyCode);
                    break;
                case 12:
                    this.handleDoraRevealKey(keyCode);
                    break;
                case 13:
                    this.handleScoreKey(keyCode);
                    break;
                case 14:
                    this.handleQuadDialogKey(keyCode);
                    break;
                case 15:
                    this.handleQuadChoiceKey(keyCode);
                    break;
                case 17:
                    this.handleClaimOfferKey(keyCode);
                    break;
                case 19:
                    this.handleClaimChoiceKey(keyCode);
                    break;
                case 20:
                    this.handleWinKey(keyCode);
                    break;
                default:
                    break;
                }
            }

        }
    }

    private void handleDoraRevealKey(int keyCode) {
        // Any key with a game action scores the hand. -1 keeps `run` idle until a key on the score
        // screen starts the next round.
        if (this.getGameAction(keyCode) > 0) {
            this.calculateScore();
            this.step = -1;
        }

    }

    /**
     * bonusCount gains 1 for a self-draw (the winner is the hand whose turn it is) and 1 for each
     * single-point check. It gains 2 for hasThreeConcealedTriplets and isAllPairs, 3 for
     * isAllTriplets, isSmallThreeDragons, isMixedSuit and hasTerminalInEachGroup, and 6 for
     * isSingleSuit and isBigThreeDragons. Only startNextRound resets it.
     */
    private void calculateScore() {
        this.mode = 13;
        // The dora count is taken before the bonuses are counted; `drawTallyPanel` and
        // `drawScoreTable` read `getMatchCount` afterwards.
        this.players[this.activePlayer].countTiles(this.wall.collectDora(this.players[this.activePlayer].isReady()));
        if (this.activePlayer == this.currentIndex()) {
            ++this.bonusCount;
        }

        if (this.players[this.activePlayer].hasWindTriplet(this.wall.getWind())) {
            ++this.bonusCount;
        }

        if (this.players[this.activePlayer].hasFirstDragonTriplet()) {
            ++this.bonusCount;
        }

        if (this.players[this.activePlayer].hasSecondDragonTriplet()) {
            ++this.bonusCount;
        }

        if (this.players[this.activePlayer].hasThirdDragonTriplet()) {
            ++this.bonusCount;
        }

        if (this.players[this.activePlayer].isAllSequences()) {
            ++this.bonusCount;
        }

        if (this.players[this.activePlayer].isTanyao()) {
            ++this.bonusCount;
        }

        if (this.players[this.activePlayer].hasTwinSequences()) {
            ++this.bonusCount;
        }

        if (this.players[this.activePlayer].isConcealed()) {
            ++this.bonusCount;
        }

        if (this.players[this.activePlayer].isReady()) {
            ++this.bonusCount;
        }

        if (this.players[this.activePlayer].hasThreeSequencesOfOne()) {
            ++this.bonusCount;
        }

        if (this.players[this.activePlayer].hasTerminalOrHonorInEachGroup()) {
            ++this.bonusCount;
        }

        if (this.players[this.activePlayer].hasThreeConcealedTriplets()) {
            this.bonusCount += 2;
        }

        if (this.players[this.activePlayer].isAllTriplets()) {
            this.bonusCount += 3;
        }

        if (this.players[this.activePlayer].isSmallThreeDragons()) {
            this.bonusCount += 3;
        }

        if (this.players[this.activePlayer].isAllPairs()) {
            this.bonusCount += 2;
        }

        if (this.players[this.activePlayer].isMixedSuit()) {
            this.bonusCount += 3;
        }

        if (this.players[this.activePlayer].hasTerminalInEachGroup()) {
            this.bonusCount += 3;
        }

        if (this.players[this.activePlayer].isSingleSuit()) {
            this.bonusCount += 6;
        }

        if (this.players[this.activePlayer].isBigThreeDragons()) {
            this.bonusCount += 6;
        }

        this.repaint();
    }

    private void handleSelfDrawKey(int keyCode) {
        switch(this.getGameAction(keyCode)) {
        case FIRE:
            this.step = -1;
            this.enterScoreView();
            break;
        default:
            break;
        }
    }

    /**
     * The back command returns the display to this canvas.
     */
    private void showRules() {
        Form form = new Form("美女与麻将说明");
        form.append("《美女与麻将》一款休闲的桌面游戏,游戏中采用了限制“屁胡”，要求最小番数的限制。胡牌后，会根据宝牌和胡牌番数，计算金钱.\n\n选取角色画面时：\n数字键2：将选择框向上移动\n数字键4：将选择框向左移动\n数字键6：将选择框向右移动\n数字键8：将选择框向下移动\n数字键5：确定选取\n\n比赛开始后：\n数字键4：向左选取麻将牌\n数字键6：向右选取麻将牌\n数字键2：当可以吃、碰、杠时，进入「吃碰杠模式」\n数字键8：从「吃碰杠模式」中离开\n数字键5：确定");
        form.addCommand(new Command("返回", Command.BACK, 0));
        form.setCommandListener(new CommandListener() {
            private final MahjongCanvas canvas;

            {
                // The listener keeps the canvas so the back command can show it again.
                this.canvas = MahjongCanvas.this;
            }

            public void commandAction(Command command, Displayable displayable) {
                Display.getDisplay(this.canvas.midlet).setCurrent(this.canvas);
                this.canvas.repaint();
            }
        });
        // The rules form replaces the canvas until its back command is used.
        Display.getDisplay(this.midlet).setCurrent(form);
    }

    /**
     * Field initializers load these when the object is built; `animFrame` indexes both arrays, so
     * only 0 and 1 are valid.
     */
    private Image[] cupImages = {ImageUtil.loadImage("/imgs/cup0.png"), ImageUtil.loadImage("/imgs/cup1.png")};
    private Image[] arrowImages = {ImageUtil.loadImage("/imgs/ablue.png"), ImageUtil.loadImage("/imgs/ared.png")};
    /**
     * Hand 0 and hand 1 start in slot order; the resume and `startNextRound` may swap them.
     */
    private MahjongHand[] players = new MahjongHand[]{new MahjongHand((byte)0), new MahjongHand((byte)1)};
    private Image[] spareImages = new Image[4];
    public PlayerPool playerPool;
    private Thread gameThread;
    private TileDeck wall;
    /**
     * Counts game-screen frames, wraps after 10000 and sets the flash parity of the effects.
     */
    int frameCounter = 0;
    /**
     * Frames left in the current claim effect; `paint` decrements it on each effect frame.
     */
    int effectTimer;
    /**
     * 0 means no effect, 1 chi, 2 peng and 3 gang; nonzero holds back both `run` and the game
     * keys.
     */
    int effectType;
    int topLit;
    int bottomLit;
    /**
     * Frames for which the portrait box named by `topLit` or `bottomLit` stays lit.
     */
    int litFrames;
    /**
     * Next state-machine action for `run`; -1 means wait for a key or for another method to set
     * it.
     */
    public byte step;
    /**
     * Chooses the paint layers and which key handler runs.
     */
    private byte mode;
    /**
     * Index of the winning hand, set by `enterShowMode` or `enterScoreView` and read throughout
     * scoring.
     */
    private byte activePlayer;
    /**
     * Counts deals and turns; its parity selects the current hand, and -1 means before the first
     * deal.
     */
    private byte turnCounter;
    private byte animFrame;
    /**
     * Extra scoring points added in `calculateScore` and reset to 0 by `startNextRound`.
     */
    private byte bonusCount;
    /**
     * Cache of cut tile and wind sprites, keyed by side and tile or by "w", wind and seat.
     */
    private Hashtable imageCache;
    private Image backBuffer;
    private Image humanSprite;
    private Image handheldSprite;
    private Image loadingImage;
    private Image cool1Image;
    private Image cool2Image;
    private Image liujuImage;
    private Image pauseImage;
    private Image mapImage;
    private Image switchImage;
    private Image backImage;
    private Image diceImage;
    private Image tenImage;
    private Image tileSheet;
    private Image windSheet;
    private Image windBaseImage;
    private Image girlImage;
    private Image digitImage;
    public GameMidlet midlet;
    private SaveStore settings;
    private boolean soundOn;
    private boolean animationOn;
    /**
     * Loading stage 0–10, read by `loadAssets` and by the mode-50 drawing.
     */
    int loadStage;
    boolean menuOpen;
    /**
     * Menu cursor placement: the dice is drawn 2 pixels left of x=40, and rows start at y=160, 26
     * pixels apart.
     */
    int cursorBaseX = 40;
    int cursorBaseY = 160;
    int cursorStep = 26;
    private Image chiActiveImage;
    private Image chiImage;
    private Image pengActiveImage;
    private Image pengImage;
    private Image gangActiveImage;
    private Image gangImage;
    /**
     * Pause menu row: 0 sound, 1 animation, 2 rules, 3 leave.
     */
    int menuIndex;
    private CharSelectCanvas charSelect;
    /**
     * Set by the -6 key; read in `run` on the end pages.
     */
    boolean pauseRequested = false;
    boolean selectRequested = false;
    /**
     * Set by the 0 key; `run` acts on it only after the first deal, when the hand on turn is the
     * human's.
     */
    boolean restartRequested = false;
    /**
     * Opponent point threshold reached: 1 at 5000, 2 at 3000, 3 at 1000; at zero stage 3 drops
     * back to 1. It picks which picture slides in.
     */
    private int flashStage = 0;
    private boolean girlShowing = false;
    /**
     * Slide-in position, 0 to 210 in steps of 5, added to the picture's starting y of −208.
     */
    int girlOffset = 0;
    /**
     * Paints the picture stays still after sliding in, up to 20.
     */
    private int girlHold = 0;
    /**
     * True between the mode-12 paint and the first mode-13 paint, so points move once per hand.
     */
    private boolean scorePending = false;
    /**
     * Lets # end the game only once the pause menu has been painted.
     */
    private boolean hashKeyExit = false;
}
