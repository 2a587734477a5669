/*
 * Drives the whole game screen: a background thread runs a numbered screen state machine (logo,
 * splash, menu, ranking, help, play, selection, completion, prize, about), while the key and
 * pointer callbacks and drawScreen read and change the same fields. Each loop pass updates the
 * current state, renders, then sleeps to hold the period in frameDelay; setState is where screens
 * switch and where per-screen setup happens. Play state 6 hosts three games picked by modeNo, and
 * endlessMode chains them as levels. Progress is kept in saveData.scores rows 0-3 and
 * saveData.settings, which are written back through saveScore and saveSetting when levels,
 * sessions and prize screens end.
 */
import java.util.Random;
import javax.microedition.lcdui.Font;

final class GameScreen extends GameCanvas implements Runnable {
    /**
     * Current screen number, assigned only at the end of setState. Values handled here: 0 logo and
     * sound choice, 1 splash and loading, 2 main menu, 3 ranking, 5 help, 6 play, 7 selection
     * submenus, 8 the screen drawn by drawGift, 9 the prize draw, 10 the image named about. It is
     * static, so a new screen object sees the same value.
     */
    private static int state = 0;
    /**
     * Thread that runs the frame loop. The constructor starts one only while this is null, and run
     * keeps looping only while the running thread is the one stored here.
     */
    private static Thread loopThread = null;
    /**
     * Frames since the last reset. run increments it once per pass, and setState, the level init
     * methods and many game events set it to 0, so timed checks such as frameTick > 40 count from
     * that event. At a frameDelay of 150 ms, 40 frames is 6 seconds.
     */
    public static int frameTick = 0;
    /**
     * Milliseconds left until the next frame deadline, computed on each pass of run; it is
     * negative when a frame overran its period.
     */
    private static long sleepDelta = 0L;
    /**
     * Cleared by setState(8) while it writes ranking and settings, so keyPressed drops keys during
     * that work.
     */
    private boolean keysEnabled = true;
    /**
     * Gate for render in run. setState clears it during a transition. State 1 clears it before
     * loadResources so the load starts once, and sets it again when it moves on to the menu.
     */
    private boolean loopRunning = true;
    /**
     * True while drawScreen runs; run does not call render while it is set.
     */
    private boolean painting = false;
    private int softKeyAction;
    /**
     * Message texts read from //MSG each time the menu opens; onMessageKey shows the entry at
     * msgState.
     */
    private String[] messages = null;
    /**
     * While true, keys go to msgBox instead of the screen logic and drawScreen paints the box over
     * the current screen.
     */
    public boolean inMessage = false;
    private MessageBox msgBox = null;
    /**
     * Which dialog onMessageKey is answering: 0 can return to play, 1 and 2 can save and exit the
     * application.
     */
    private int msgState = 0;
    /**
     * Set once the splash image has actually been drawn; state 1 waits for it before starting
     * loadResources.
     */
    private boolean splashShown = false;
    /**
     * Action code for each menu row; activateMenuItem switches on the code stored here, not on the
     * row index.
     */
    private int[] menuItems = null;
    /**
     * Highlighted menu row. Row 0 holds code 1, which returns to play; it is reachable only when
     * menuReady is true, and otherwise key navigation, taps and drawing start from row 1.
     */
    private int menuIndex = 1;
    /**
     * Set when play is left for the menu so row 0 can bring the player back; cleared when a game
     * or endless run ends so the menu opens without it.
     */
    private boolean menuReady = false;
    /**
     * Ranking table shown on screen 3, cycled by keys or taps modulo saveData.count.
     */
    private int rankIndex = 0;
    private int helpPage = 0;
    /**
     * Maps the cursor in subMenu 0 to a game number. The settings flag at that game number plus 2
     * decides between a fresh start and the continue submenu.
     */
    private static int[] selectIndexes = {0, 1, 2, 3};
    /**
     * Cursor inside the current selection submenu; three rows in subMenu 0-4, two choices in
     * subMenu 5-8.
     */
    private static int subIndex = 0;
    /**
     * Selection screen: 0 choose a game, 1-3 continue options for games 0-2, 4 endless options,
     * 5-8 confirm a new start of game subMenu - 5, where 8 gives 3, the endless run.
     */
    private static int subMenu = 0;
    /**
     * Game in play: 0, 1 or 2. The selection code also uses 3 to mean that a fresh endless run
     * should start.
     */
    private static int modeNo = 0;
    private static boolean endlessMode = false;
    /**
     * Prize screen phase: 0 gifts scrolling in, 1 no prize, 2 prize won.
     */
    private static int giftState = 0;
    /**
     * Gift number 0-10; divided by 5 it gives the prize rank name drawn on screen.
     */
    private static int prizeIndex = 0;
    /**
     * Phase inside the current game, with meanings per game. In game 0, 1 waits for input, 2 plays
     * the opening animation and 3 the filling animation. Games 1 and 2 use 0 for their start
     * choice screen.
     */
    private int subState = 1;
    private int levelNo = 1;
    /**
     * Points of the current level or session; added into saveData.scores when a level or session
     * is booked.
     */
    private int score = 0;
    private boolean gameOver = false;
    private boolean levelUp = false;
    /**
     * Set when game 0 is left for the menu; on re-entry setState(6) jumps frameTick to 21, past
     * the start banner, and resumes the countdown.
     */
    private boolean resumeFlag = false;
    /**
     * In endless games 1 and 2, a balance board is shown for 40 frames before play; updateMode2
     * and updateMode3 wait, and key handling is blocked until it clears.
     */
    private boolean introPending = false;
    private int cursor = 0;
    /**
     * Endless running value scores[3][2] captured at level start; the intro board shows it minus
     * the level cost.
     */
    private int savedScore = 0;
    /**
     * The puzzle has six question slots and eight cells in a 4 by 2 grid, where cell n sits in
     * column n % 4 and row n / 4.
     */
    private int questionSlots = 6;
    private int cellCount = 8;
    /**
     * Touch tool choice in game 0: with throw held a tapped cell is discarded, with cover held an
     * open cell is covered.
     */
    private boolean coverHeld = false;
    private boolean throwHeld = false;
    /**
     * Set once an item has been tapped on the touch strip; a tapped open cell is filled only after
     * that.
     */
    private boolean itemChosen = false;
    private int selectedCell = 0;
    /**
     * Item kind picked for filling, 0-4, with -2 meaning none; drawing raises material picture
     * chosenItem + 1 by 15 pixels.
     */
    private int chosenItem = -2;
    /**
     * Item kinds wanted; -1 marks a slot that has been answered and not dealt again.
     */
    private int[] questions = new int[questionSlots];
    /**
     * Stage number 0-12 of each cell, stepped by the timers in run and by the key and touch
     * handlers; the tick loop in run lists the timed transitions.
     */
    private int[] cellState = new int[cellCount];
    private int[] cellItem = new int[cellCount];
    /**
     * Ticks spent in the current stage. run increments it after checking the stage, so a timer
     * reset to 0 reads 1 on the next tick.
     */
    private int[] cellTimer = new int[cellCount];
    /**
     * Ticks a matched cell (stage 10) stays before clearing, and frames the opening or filling
     * animation lasts.
     */
    private int dropTicks = 5;
    private int flashTicks = 3;
    /**
     * Questions answered and questions dealt in this level; refillQuestion compares both with the
     * level target.
     */
    private int answered = 0;
    private int questionsDealt = 0;
    /**
     * For each cell, the question slot it answered; that slot is dealt again when the cell leaves
     * stage 10.
     */
    private int[] cellAnswer = new int[cellCount];
    /**
     * Frames spent in the current opening or filling animation.
     */
    private int subTicks = 0;
    /**
     * Turns remaining and turns taken in game 1; a throw moves one from left to used.
     */
    private int turnsLeft = 0;
    private int turnsUsed = 0;
    /**
     * Speed-up banner flag and its frame count; it lasts 30 frames once started.
     */
    private boolean speedUp = false;
    private int speedUpTicks = 0;
    /**
     * Per-lane arrays for game 1's two throwing lanes, index 0 or 1: handDown marks a ball in
     * flight, showHit a score label rising, ballFalling a missed ball dropping.
     */
    private boolean[] handDown = new boolean[2];
    private boolean[] showHit = new boolean[2];
    private boolean[] ballFalling = new boolean[2];
    /**
     * Sideways step per frame of a missed ball, +8 or -8 pixels; shared by both lanes.
     */
    private int ballDirX = 0;
    /**
     * Per lane: frames the hit label has shown, points it shows, ball position, frames in the
     * current flight phase, and which of four ball pictures is used.
     */
    private int[] hitTicks = new int[2];
    private int[] hitScore = new int[2];
    private Vec2[] ballPos = new Vec2[2];
    private int[] ballTicks = new int[2];
    private int[] ballFrame = new int[2];
    /**
     * Frames at the current strip speed; compared with the speed limit in updateMode2.
     */
    private int speedTicks = 0;
    /**
     * Strip offset 0-467, advanced by speedLevel pixels per frame; the strip is nine 52-pixel
     * slots, 468 pixels in all.
     */
    private int scrollX = 0;
    private int speedLevel = 0;
    public int pendingBalls = 0;
    /**
     * Ball of game 2, replaced by a new object on every resetBall.
     */
    private Ball ball = new Ball(this);
    /**
     * Launch power from powerCurve, shown through the spring picture, and the upward speed derived
     * from it (twice the power).
     */
    private int ballPower = 0;
    private int ballVel = 0;
    private boolean ballFired = false;
    /**
     * Flash shown for six frames after a ball is staked; bonusEnded hides the roulette until the
     * flash ends.
     */
    private boolean bonusFlash = false;
    private boolean bonusEnded = false;
    /**
     * Public flag that starts the payout count in updateMode3; cleared there when the count
     * finishes, or cut short when the player leaves the screen.
     */
    public boolean tallying = false;
    /**
     * winBalls is the ball total the tally counts up to, ballsLeft the balls held, ballsUsed the
     * balls staked since the last resetBall.
     */
    private int winBalls = 0;
    private int ballsLeft = 0;
    private int ballsUsed = 0;
    private int flashFrame = 0;
    private int tallyTicks = 0;
    /**
     * Roulette result 0-4; the payout factor is 2 * (bonusIndex + 1), so 2, 4, 6, 8 or 10.
     */
    public int bonusIndex = 0;
    /**
     * Shared generator for questions, ball pictures, drift direction, roulette and prize picks.
     */
    public static Random random = new Random();
    /**
     * Timer of a game 0 level, recreated by initLevelMode1 with the level's time column.
     */
    private Countdown countdown;
    /**
     * Debug counters: six presses of key 1, 3, 7 or 9 flip the matching toggle.
     */
    private static int[] keyCounts = new int[4];
    private static boolean[] keyToggles = new boolean[4];
    /**
     * Shared buffer of 5000 coordinate pairs; the debug star key in game 2 replaces it with a
     * fresh one.
     */
    public static int[][] ballTrail = new int[5000][2];
    public static boolean recordTrail = false;
    /**
     * Debug launch power, moved by the arrow keys in game 2 while debugMode is set; it starts 10
     * above the relaxed spring power.
     */
    private static int debugPower = ballPowerTable[0] + 10;
    /**
     * Visibility seen on the previous pass, so run pauses or resumes the countdown once per change
     * instead of on every pass.
     */
    private boolean lastShown = true;

    /**
     * Loads stored scores and settings before anything reads them, builds the menu codes and
     * message box, then starts the frame thread only if loopThread is null, so a second screen
     * object reuses the running loop.
     */
    public GameScreen(Game game) {
        super(game);
        saveData = new SaveData(this, 6, 5, 4, 4, 9);
        saveData.load();
        menuItems = new int[]{1, 2, 3, 4, 5, 6, 7};
        msgBox = new MessageBox(this);
        try {
            if (loopThread == null) {
                (loopThread = new Thread(this)).start();
            }
            return;
        } catch (Exception e1) {
            return;
        }
    }

    /**
     * Converts milliseconds to frames at the current frameDelay, rounding down: 1500 ms at 150 ms
     * per frame is 10 frames, at 80 ms it is 18.
     */
    public static int toFrames(int ms) {
        return ms / (int) frameDelay;
    }

    /**
     * Frame loop: init once, then on each pass check visibility, update the current state, render
     * and sleep to the next deadline. It ends when loopThread no longer names this thread, or when
     * a step throws, since the catch falls out to the break.
     */
    public final void run() {
        init();
        long frameDeadline = System.currentTimeMillis();
        Thread thread = Thread.currentThread();
        while (thread == loopThread) {
            // While the canvas is hidden no state work runs. On the first hidden pass during a
            // running game 0 level, the countdown is paused so hidden time is not counted.
            if (!isShown()) {
                if (lastShown && state == 6 && modeNo == 0 && !levelUp && !gameOver && !countdown.isPaused()) {
                    countdown.pause();
                }
                lastShown = false;
                continue;
            }
            // First visible pass after being hidden: game 0 resumes its countdown and the soft
            // keys are set again for a level still in play.
            if (!lastShown && state == 6 && !levelUp && !gameOver) {
                if (modeNo == 0) {
                    countdown.resume();
                }
                setSoftKeys(0, -1);
            }
            lastShown = true;
            try {
                switch (state) {
                    case 0:
                        // Non-touch devices leave the logo after 1.5 s of frames (10 at 150 ms);
                        // touch devices wait for the sound choice in pointerPressed.
                        if (frameTick >= 1500 / (int) frameDelay && !saveData.hasTouch) {
                            setState(1);
                        }
                        break;
                    case 1:
                        // Loading starts after the splash has been drawn; clearing loopRunning
                        // first stops render during the load and keeps this branch from running
                        // twice. The menu follows once loading has finished and 5 s of frames have
                        // passed, and loopRunning is set again so drawing resumes.
                        if (!loaded && splashShown && loopRunning) {
                            loopRunning = false;
                            loadResources();
                        }
                        if (ready && loaded && frameTick >= 5000 / (int) frameDelay) {
                            setState(2);
                            loopRunning = true;
                        }
                        break;
                    case 6:
                        switch (modeNo) {
                            case 0:
                                {
                                    // After 40 frames of the result, game 0 moves on. Endless: the
                                    // level count and the running value grow and the next endless
                                    // level is picked. Normal: the total gains score plus a time
                                    // bonus of the time column minus elapsed seconds, so 120
                                    // points with 60 in the column and 25 s used adds 155. The
                                    // twentieth cleared level opens screen 8 instead of another
                                    // level.
                                    if (levelUp) {
                                        if (frameTick > 40) {
                                            System.out.println("isLevelUp");
                                            if (endlessMode) {
                                                saveData.scores[3][0]++;
                                                saveData.scores[3][2] += score;
                                                saveData.saveScore(saveData.count + 3 + 1, saveData.scores[3]);
                                                initEndlessLevel();
                                                setSoftKeys(0, -1);
                                            } else {
                                                saveData.scores[0][0]++;
                                                saveData.scores[0][1] += score + m1LevelTable[levelNo / 5][3] - countdown.elapsedSeconds();
                                                if (saveData.scores[0][0] >= 20) {
                                                    setState(8);
                                                } else {
                                                    saveData.saveScore(saveData.count + 1, saveData.scores[0]);
                                                    initLevelMode1();
                                                    setSoftKeys(0, -1);
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    // After 40 frames the session total plus this level's score is
                                    // ranked, in table 0 for endless and table settings[1]
                                    // otherwise, and the total is cleared. subMenu is set after
                                    // setState(7) because setState(7) itself sets it to 0 or 4; 1
                                    // shows game 0's continue options, 4 the endless ones.
                                    if (gameOver) {
                                        if (frameTick > 40) {
                                            System.out.println("isLevelOver!! scores.Settings[1]:" + saveData.settings[1]);
                                            int slot = endlessMode ? 3 : 0;
                                            int table = endlessMode ? 0 : saveData.settings[1];
                                            saveData.addRankScore(table, saveData.scores[slot][1] + score);
                                            saveData.scores[slot][1] = 0;
                                            saveData.saveScore(saveData.count + slot + 1, saveData.scores[slot]);
                                            setState(7);
                                            subMenu = slot + 1;
                                            if (endlessMode) {
                                                menuReady = false;
                                            }
                                        }
                                        break;
                                    }
                                    // Frames 0-19 show the start banner with the countdown
                                    // stopped; at frame 20 it starts. Later frames end the level
                                    // when time has run out, otherwise advance the countdown.
                                    if (frameTick == 20) {
                                        countdown.resume();
                                    } else {
                                        if (countdown.isExpired()) {
                                            gameOver = true;
                                            playSound(1);
                                            frameTick = 0;
                                            break;
                                        }
                                        countdown.update();
                                    }
                                    // Timed cell stages. Stage 1 becomes 2 after more than
                                    // flashTicks * cellCount ticks, 24 with the defaults. Stage 4
                                    // returns to 2 after 3 ticks, unless some cell is in stage 3:
                                    // then the first such cell moves to 5 and this one empties to
                                    // 0. Stage 5 moves to 6 and 8 to 9 after more than 10 ticks, 7
                                    // to 8 after more than 2.
                                    for (int j = 0; j < cellCount; j++) {
                                        switch (cellState[j]) {
                                            case 1:
                                                if (cellTimer[j] > flashTicks * cellCount) {
                                                    cellState[j] = 2;
                                                    cellTimer[j] = 0;
                                                }
                                                break;
                                            case 4:
                                                if (cellTimer[j] > 2) {
                                                    cellState[j] = 2;
                                                    for (int k = 0; k < cellCount; k++) {
                                                        if (cellState[k] == 3) {
                                                            cellState[k] = 5;
                                                            cellState[j] = 0;
                                                            cellTimer[k] = 0;
                                                            break;
                                                        }
                                                    }
                                                }
                                                break;
                                            case 5:
                                                if (cellTimer[j] > 10) {
                                                    cellState[j] = 6;
                                                    cellTimer[j] = 0;
                                                }
                                                break;
                                            case 7:
                                                if (cellTimer[j] > 2) {
                                                    cellState[j] = 8;
                                                    cellTimer[j] = 0;
                                                }
                                                break;
                                            case 8:
                                                if (cellTimer[j] > 10) {
                                                    cellState[j] = 9;
                                                    cellTimer[j] = 0;
                                                }
                                                break;
                                            // A matched cell clears after dropTicks, counts as
                                            // answered, has its question slot dealt again and
                                            // earns 10 points; refillQuestion may set levelUp
                                            // here.
                                            case 10:
                                                if (cellTimer[j] > dropTicks) {
                                                    cellState[j] = 0;
                                                    answered++;
                                                    refillQuestion(cellAnswer[j]);
                                                    score += 10;
                                                    cellTimer[j] = 0;
                                                }
                                                break;
                                            // Clearing the penalty stage costs 5 points, and a
                                            // score below 0 ends the level: 3 points drop to -2
                                            // and the game is over.
                                            case 12:
                                                if (cellTimer[j] > 5) {
                                                    cellState[j] = 0;
                                                    score -= 5;
                                                    if (score < 0) {
                                                        gameOver = true;
                                                        playSound(1);
                                                        frameTick = 0;
                                                    }
                                                    cellTimer[j] = 0;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        // Incremented after the checks, so a timer reset above
                                        // reads 1 on the following tick.
                                        cellTimer[j]++;
                                    }
                                    // The opening (2) and filling (3) animations last flashTicks
                                    // frames, then commit the selected cell to stage 1 or 3 and
                                    // return to input.
                                    switch (subState) {
                                        case 2:
                                            if (subTicks >= flashTicks) {
                                                cellState[selectedCell] = 1;
                                                cellTimer[selectedCell] = 0;
                                                subState = 1;
                                            }
                                            subTicks++;
                                            break;
                                        case 3:
                                            if (subTicks >= flashTicks) {
                                                cellState[selectedCell] = 3;
                                                cellTimer[selectedCell] = 0;
                                                subState = 1;
                                            }
                                            subTicks++;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                            case 1:
                                updateMode2();
                                break;
                            case 2:
                                updateMode3();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 8:
                        if (frameTick > 50) {
                            setState(2);
                        }
                        break;
                    case 9:
                        // giftState 0 lasts until frameTick reaches 28, when the scrolling gifts
                        // have moved 280 pixels; the outcome is decided once here, then frameTick
                        // restarts for the key delay on the result screen.
                        if (giftState == 0 && frameTick * 10 - 280 >= 0) {
                            System.out.println("scores.saveData[" + modeNo + "][1]:" + saveData.scores[modeNo][1] + " + " + score);
                            // Only games 1 and 2 reach this state, so modeNo - 1 indexes
                            // prizeTable rows 0 and 1. A total above the first threshold wins. The
                            // tier is the index of the first later threshold the total does not
                            // exceed, minus one, or 2 if it is above all of them. Example with
                            // thresholds 100, 300, 600: a total of 250 gives tier 0 (gifts 0-4,
                            // picked at random), 450 gives tier 1 (5-9), and 700 gives tier 2
                            // (gift 10).
                            if (saveData.scores[modeNo][1] + score > prizeTable[modeNo - 1][0]) {
                                giftState = 2;
                                int tier = 2;
                                for (int l = 1; l < prizeTable[modeNo - 1].length; l++) {
                                    if (saveData.scores[modeNo][1] + score <= prizeTable[modeNo - 1][l]) {
                                        tier = l - 1;
                                        break;
                                    }
                                }
                                if (tier < 2) {
                                    prizeIndex = tier * 5 + Math.abs(random.nextInt() % 5);
                                } else {
                                    prizeIndex = tier * 5;
                                }
                            } else {
                                giftState = 1;
                            }
                            // The session total is raised after the decision, so the result
                            // screens show it including this score.
                            saveData.scores[modeNo][1] += score;
                            System.out.println("scores.saveData[" + modeNo + "][1]:" + saveData.scores[modeNo][1]);
                            frameTick = 0;
                        }
                        break;
                    default:
                        break;
                }
                // No render during a transition, a load, or while a previous paint is still
                // running.
                if (loopRunning && !painting) {
                    render();
                }
                frameTick++;
                // Fixed-period timing: the deadline moves on by frameDelay per frame and the sleep
                // is the time left. If the loop is off by more than one period either way, the
                // deadline restarts from now. At 80 ms, a pass that took 30 ms sleeps 50; one that
                // took 200 ms gives -120, the deadline is reset and the sleep is 1 ms.
                if (Math.abs(sleepDelta = (frameDeadline += frameDelay) - System.currentTimeMillis()) > frameDelay) {
                    frameDeadline = System.currentTimeMillis();
                }
                Thread.sleep(Math.max(1L, sleepDelta));
                continue;
            } catch (Exception e1) {}
            break;
        }
    }

    /**
     * Per-frame logic of game 1: moves the balls of both lanes, scores hits against the scrolling
     * strip, raises the strip speed, and when turns run out either books the round or, in endless
     * mode, decides level up or game over. The strip scrolls after the switch, so it moves in
     * every subState.
     */
    private void updateMode2() {
        // Endless intro board: play waits 40 frames, then frameTick restarts for play.
        if (introPending) {
            if (frameTick > 40) {
                introPending = false;
                frameTick = 0;
            }
            return;
        }
        switch (subState) {
            case 1:
                for (int i = 0; i < 2; i++) {
                    if (handDown[i]) {
                        ballTicks[i]++;
                        if (!ballFalling[i]) {
                            // Rising ball: y drops by 0, 1, 2 and so on over successive frames,
                            // and x is interpolated on the straight line from ballStart to ballEnd
                            // by how far y has risen. With start (100, 300) and end (160, 200), y
                            // 250 gives x = 100 + 50 * 60 / 100 = 130.
                            ballPos[i].y -= ballTicks[i] - 1;
                            ballPos[i].x = ballStart[i].x + (ballStart[i].y - ballPos[i].y) * (ballEnd[i].x - ballStart[i].x) / (ballStart[i].y - ballEnd[i].y);
                            // At the target height the ball is clamped to ballEnd.y and the strip
                            // slot under its point x + 4 is looked up.
                            if (ballPos[i].y <= ballEnd[i].y) {
                                ballPos[i].y = ballEnd[i].y;
                                ballPos[i].x = ballStart[i].x
                                        + (ballStart[i].y - ballPos[i].y) * (ballEnd[i].x - ballStart[i].x) / (ballStart[i].y - ballEnd[i].y);
                                int animal = -1;
                                int wrap = 0;
                                // Nine slots of 52 pixels are tested at scrollX and in the copy
                                // 468 pixels to the left that covers the wrap; with scrollX 100 a
                                // point at 230 lies in slot 2, from 204 to 256.
                                for (int k = 0; k < 9; k++) {
                                    if (ballPos[i].x + 4 > scrollX + k * 52 && ballPos[i].x + 4 < scrollX + (k + 1) * 52) {
                                        wrap = 0;
                                        animal = k;
                                        break;
                                    }
                                    if (ballPos[i].x + 4 > scrollX - 468 + k * 52 && ballPos[i].x + 4 < scrollX - 468 + (k + 1) * 52) {
                                        wrap = 1;
                                        animal = k;
                                        break;
                                    }
                                }
                                if (animal != -1) {
                                    int base = wrap == 0 ? scrollX : scrollX - 468;
                                    int animalX = base + animal * 52 + animalOrigin.x;
                                    // A hit needs the animal to overlap the lane's target by more
                                    // than 15 pixels on both sides; the ball earns 10 if its span
                                    // from x + 4 to x + 19 lies inside the animal, else 5.
                                    if (animalX + animalSize[0] - targetPos[i].x > 15 && targetPos[i].x + animalSize[0] - animalX > 15) {
                                        if (animalX < ballPos[i].x + 4 && animalX + animalSize[0] > ballPos[i].x + 4 + 15) {
                                            hitScore[i] = 10;
                                            score += 10;
                                        } else {
                                            hitScore[i] = 5;
                                            score += 5;
                                        }
                                        System.out.println("mode: " + wrap + " whitchAnimal: " + animal + " score:" + score);
                                        showHit[i] = true;
                                        initBallSlot(i);
                                    } else {
                                        // Missed: the ball restarts one pixel below the target
                                        // height and falls. Lane 1 drifts right by 8 per frame;
                                        // lane 0 drifts left or right at random.
                                        ballPos[i].y = ballEnd[i].y + 1;
                                        ballPos[i].x = ballStart[i].x
                                                + (ballStart[i].y - ballPos[i].y) * (ballEnd[i].x - ballStart[i].x) / (ballStart[i].y - ballEnd[i].y);
                                        ballTicks[i] = 0;
                                        ballFalling[i] = true;
                                        ballDirX = i != 1 && Math.abs(random.nextInt() % 2) != 0 ? -8 : 8;
                                    }
                                }
                            }
                        } else {
                            // Falling ball: y grows by twice the phase frame count and x by the
                            // drift; the lane is reset after its sixth frame.
                            ballPos[i].y += ballTicks[i] << 1;
                            ballPos[i].x += ballDirX;
                            if (ballTicks[i] > 5) {
                                initBallSlot(i);
                            }
                        }
                        // When the last turn's ball finishes, frameTick restarts so the 30-frame
                        // wait below counts from that moment.
                        if (turnsLeft == 0 && !handDown[0] && !handDown[1]) {
                            frameTick = 0;
                        }
                    }
                    // The hit label rises one pixel per frame and is hidden once hitTicks passes
                    // 15.
                    if (showHit[i]) {
                        if (hitTicks[i] > 15) {
                            showHit[i] = false;
                            hitTicks[i] = 0;
                        }
                        hitTicks[i]++;
                    }
                }
                // Speed rises to at most 3. The limit is twice the table entry for the next speed
                // in endless mode and 200 otherwise. In the four frames from limit - 19 to limit -
                // 16 the 30-frame banner is restarted, and at the limit the speed rises and the
                // count restarts; non-endless play reaches speed 2 at 200 frames and 3 after 200
                // more.
                if (speedLevel < 3) {
                    int limit = (endlessMode ? speedTable[levelNo][speedLevel + 1] : 100) << 1;
                    if (speedTicks > limit - 20 && speedTicks < limit - 15) {
                        speedUp = true;
                        speedUpTicks = 0;
                    } else if (speedTicks >= limit) {
                        speedLevel++;
                        speedTicks = 0;
                    }
                }
                if (speedUp) {
                    speedUpTicks++;
                    if (speedUpTicks >= 30) {
                        speedUp = false;
                        speedUpTicks = 0;
                    }
                }
                // Endless: the first pass compares score with the goal in column 4 of the level
                // row; the pass after 30 more frames books the result. The running value is
                // charged the level cost in column 0. On level up the count rises and the next
                // level is set up; on game over the run is ranked, the count steps back one and
                // the totals are cleared.
                if (turnsLeft == 0 && !handDown[0] && !handDown[1]) {
                    if (endlessMode) {
                        if (!levelUp && !gameOver) {
                            if (score < speedTable[levelNo][4]) {
                                gameOver = true;
                                playSound(1);
                            } else {
                                levelUp = true;
                                playSound(2);
                            }
                            turnsUsed = 0;
                            frameTick = 0;
                        } else if (frameTick > 30) {
                            saveData.scores[3][1] += score;
                            saveData.scores[3][2] -= speedTable[levelNo][0];
                            saveData.scores[3][3] = turnsLeft;
                            if (levelUp) {
                                saveData.scores[3][0]++;
                                saveData.saveScore(saveData.count + 3 + 1, saveData.scores[3]);
                                initEndlessLevel();
                                setSoftKeys(0, -1);
                            } else if (gameOver) {
                                saveData.addRankScore(0, saveData.scores[3][1]);
                                saveData.scores[3][0]--;
                                saveData.scores[3][1] = 0;
                                saveData.scores[3][2] = 0;
                                saveData.saveScore(saveData.count + 3 + 1, saveData.scores[3]);
                                setState(7);
                                subMenu = 4;
                                if (endlessMode) {
                                    menuReady = false;
                                }
                            }
                            score = 0;
                        }
                    } else if (frameTick > 30) {
                        saveData.addRankScore(2 * modeNo + saveData.settings[7], score);
                        saveData.scores[modeNo][1] += score;
                        score = 0;
                        saveData.scores[modeNo][2] = 0;
                        saveData.scores[modeNo][3] = turnsLeft;
                        saveData.saveScore(saveData.count + modeNo + 1, saveData.scores[modeNo]);
                        turnsUsed = 0;
                        // subState 2 shows the continue/prize choice (drawPrizeChoice).
                        subState = 2;
                    }
                }
                speedTicks++;
                break;
            default:
                break;
        }
        // scrollX stays within 0-467, the strip width, so the wrap copy at scrollX - 468 lines up
        // with it.
        scrollX += speedLevel;
        scrollX %= 468;
    }

    /**
     * Per-frame logic of game 2: runs the bonus roulette, the hold-to-launch polling and the ball
     * flight, then a payout tally and, in endless mode, level-up or game-over booking.
     */
    private void updateMode3() {
        if (introPending) {
            if (frameTick > 40) {
                introPending = false;
                frameTick = 0;
            }
            return;
        }
        switch (subState) {
            case 2:
                {
                    // The stake flash runs six frames; when it ends the roulette is shown again.
                    if (bonusFlash) {
                        flashFrame++;
                        if (flashFrame >= 6) {
                            flashFrame = 0;
                            bonusFlash = false;
                            bonusEnded = false;
                        }
                    }
                    // weighted random pick of the bonus multiplier
                    int roll = Math.abs(random.nextInt() % 100);
                    // Weights are summed from the last index down until the sum passes the roll,
                    // so the last weight's share of 0-99 gives the last index. With last two
                    // weights 5 and 10, a roll of 0-4 gives the last index and 5-14 the one
                    // before. A roll past the total leaves index 0.
                    int index = chanceWeights.length - 1;
                    int sum = 0;
                    for (; roll >= sum && index >= 0; index--) {
                        sum += chanceWeights[index];
                        bonusIndex = index;
                    }
                    break;
                }
            case 3:
                // Launch phase: while a key or the pointer stays down, its handler runs again on
                // each later frame, so ballPower follows powerCurve by how long it has been held.
                // Once released with a launch set up, the flight phase starts.
                if (keyPending && frameTick - keyFrame > 0) {
                    handleGameKey(lastKey);
                    break;
                }
                if (pointerDown && frameTick - keyFrame > 0) {
                    handlePointerAt(pointerX, pointerY);
                    break;
                }
                if (ballFired && frameTick - keyFrame > 0) {
                    subState = 4;
                }
                break;
            case 4:
                // time counts frames since the launch or the last bounce. The spring is drawn
                // relaxed (first power entry) during flight.
                ball.time = frameTick - ball.startTick;
                ballPower = ballPowerTable[0];
                ball.move();
                break;
            default:
                break;
        }
        // The payout is worked out once, on the first tally frame: ballsUsed * 2 * (bonusIndex +
        // 1) balls are added to both score and the ball total. With 10 left, 3 staked and index 1,
        // that is 12, so ballsLeft counts up one per frame from 10 to 22. Non-endless score is
        // capped at 999; endless reaching column 2 of the level row is a level up.
        if (tallying) {
            if (tallyTicks == 0) {
                winBalls = ballsLeft + (ballsUsed << 1) * (bonusIndex + 1);
                score += (ballsUsed << 1) * (bonusIndex + 1);
                if (!endlessMode && score > 999) {
                    score = 999;
                }
                tallyTicks++;
                if (endlessMode && score >= bonusTable[levelNo][2]) {
                    levelUp = true;
                    playSound(2);
                    subState = 1;
                    frameTick = 0;
                }
                System.out.println("m3_winningBallNum: " + winBalls + " m3_totalBallNum: " + ballsLeft);
            }
            if (ballsLeft < winBalls) {
                ballsLeft++;
            } else {
                tallying = false;
                tallyTicks = 0;
            }
        }
        // The level cost is read through levelOrder at the count just raised minus one, which is
        // the level just played. A twentieth level opens screen 8 instead of another level.
        if (levelUp && frameTick > 30) {
            saveData.scores[3][0]++;
            saveData.scores[3][1] += score;
            saveData.scores[3][2] -= bonusTable[levelOrder[saveData.scores[3][0] - 1]][0];
            saveData.scores[3][3] = 0;
            score = 0;
            saveData.saveScore(saveData.count + 3 + 1, saveData.scores[3]);
            if (saveData.scores[3][0] == 20) {
                setState(8);
                return;
            }
            initEndlessLevel();
            setSoftKeys(0, -1);
            return;
        }
        // The run is ranked, the level count steps back two (one at level 19), and the totals are
        // cleared before the endless options screen.
        if (gameOver && frameTick > 30) {
            saveData.addRankScore(0, saveData.scores[3][1] + score);
            if (saveData.scores[3][0] == 19) {
                saveData.scores[3][0]--;
            } else {
                saveData.scores[3][0] -= 2;
            }
            saveData.scores[3][1] = 0;
            saveData.scores[3][2] = 0;
            saveData.scores[3][3] = 0;
            score = 0;
            saveData.saveScore(saveData.count + 3 + 1, saveData.scores[3]);
            setState(7);
            subMenu = 4;
            if (endlessMode) {
                menuReady = false;
            }
        }
    }

    /**
     * Paints one frame for the current state over a black background, then the message box on top;
     * painting stays true during the work so run does not start another render.
     */
    public final void drawScreen() {
        try {
            painting = true;
            setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            switch (state) {
                case 0:
                    {
                        // The logo image being cached decides what is drawn; until then a Loading
                        // text is shown at four fifths of the height.
                        if (imageCache.get("0logo.png") != null) {
                            setColor(0);
                            graphics.fillRect(0, 0, getWidth(), getHeight());
                            // Touch devices place the logo 50 pixels from the top with the sound
                            // choice 30 pixels below it. The highlight sits on the left option
                            // when settings[0] is 1 and 55 pixels right when it is 0, matching the
                            // tap test in pointerPressed.
                            int[] logoPos = {(getWidth() - imageWidth("0logo")) / 2,
                                    saveData.hasTouch ? 50 : (getHeight() - imageHeight("0logo")) / 2};
                            int[] soundPos = {logoPos[0] + (imageWidth("0logo") - imageWidth("0sound")) / 2, logoPos[1] + imageHeight("0logo") + 30};
                            drawImage("0logo", logoPos[0], logoPos[1]);
                            if (saveData.hasTouch) {
                                drawImage("0sound", soundPos[0], soundPos[1]);
                                setColor(65535);
                                graphics.drawRect(soundPos[0] + toggleOffset[0] + (saveData.settings[0] + 1) % 2 * 55, soundPos[1] + toggleOffset[1], toggleSize[0], toggleSize[1]);
                            }
                            break;
                        }
                        String loading = "Loading...";
                        setFont(Font.STYLE_BOLD);
                        int textWidth = font.stringWidth(loading) + 2;
                        setColor(26265);
                        graphics.fillRect(0, 0, getWidth(), getHeight());
                        drawText(loading, (getWidth() - textWidth) / 2, (getHeight() << 2) / 5, 16777215);
                        break;
                    }
                case 1:
                    if (imageCache.get("splash.png") != null) {
                        setColor(0);
                        graphics.fillRect(0, 0, getWidth(), getHeight());
                        drawImage("splash");
                        splashShown = true;
                    }
                    break;
                case 2:
                    drawImage("bg", bgPos.x, bgPos.y);
                    // Menu rows are 26 pixels apart; row 0 is drawn only when menuReady is true.
                    drawImage("arr1", arr1Pos.x, arr1Pos.y + menuIndex * 26);
                    drawImage("man", manPos.x, manPos.y);
                    for (int i = menuReady ? 0 : 1; i < 9; i++) {
                        drawFrame("menu", menuPos.x, menuPos.y + i * frameHeight("menu"), i);
                    }
                    if (saveData.settings[6] == 1) {
                        drawImage("menu_m", menuMPos.x, menuMPos.y);
                    }
                    if (saveData.settings[0] == 0) {
                        drawImage("off", offPos.x, offPos.y);
                    }
                    break;
                case 3:
                    drawImage("bg", bgPos.x, bgPos.y);
                    drawImage("kids", kidsPos.x, kidsPos.y);
                    drawFrame("board1", board1Pos.x, board1Pos.y, 4);
                    drawImage("board3", board3Pos.x, board3Pos.y);
                    drawFrame("rank_w", rankWPos.x, rankWPos.y, rankIndex);
                    drawFrame("arr3", arr3Pos[0].x, arr3Pos[0].y, 1);
                    drawFrame("arr3", arr3Pos[1].x, arr3Pos[1].y, 0);
                    drawImage("back", getWidth() - imageWidth("back"), getHeight() - imageHeight("back"));
                    for (int i = 0; i < saveData.rankCount; i++) {
                        // Ranking rows are 24 pixels apart.
                        drawNumberText("no3", saveData.rankScores[rankIndex][i], rankNoPos.x, rankNoPos.y + i * 24, 0, false);
                    }
                    break;
                case 5:
                    drawImage("bg", bgPos.x, bgPos.y);
                    drawImage("help" + (helpPage + 1));
                    break;
                case 6:
                    switch (modeNo) {
                        case 0:
                            {
                                drawImage("m1_bg", bgPos.x, bgPos.y);
                                for (int i = 1; i < 6; i++) {
                                    // Materials sit 36 pixels apart; the chosen one is raised by
                                    // 15 pixels.
                                    drawImage("m1_materials_" + i,
                                            materialsPos.x + (i - 1) * 36, chosenItem + 1 == i ? materialsPos.y - 15 : materialsPos.y);
                                }
                                if (!coverHeld) {
                                    drawImage("m1_cover", coverPos.x, coverPos.y);
                                } else {
                                    drawImage("m1_cover1", coverPos.x, coverPos.y);
                                }
                                if (!throwHeld) {
                                    drawImage("m1_throw", 0, coverPos.y);
                                } else {
                                    drawImage("m1_throw1", 0, coverPos.y);
                                }
                                if (endlessMode) {
                                    // The goal shown is the running value plus ten points per
                                    // question of the level target, since each answer scores 10.
                                    int target = (m1LevelTable[levelNo / 5][0] + (levelNo - levelNo / 5 * 5) * m1LevelTable[levelNo / 5][2]) * 10;
                                    drawImage("m1_bg1", bgPos.x, bgPos.y);
                                    drawNumber("no1", saveData.scores[3][0] + 1, no1aPos.x, no1aPos.y, 0, 2, 0);
                                    drawNumberText("no1", saveData.scores[3][2] + score, no1bPos.x, no1bPos.y, 0, false);
                                    drawNumberText("no1", saveData.scores[3][2] + target, no1cPos.x, no1cPos.y, 0, false);
                                    // The time bar is clipped to the remaining share of the level
                                    // time: 60 s with 15 used shows three quarters. The clip is
                                    // then reset to the whole screen.
                                    int barWidth = barSize[0] * (int) (countdown.durationMs / 1000L - countdown.elapsedSeconds()) / (int) (countdown.durationMs / 1000L);
                                    graphics.setClip(barOnePos.x, barOnePos.y, barWidth, barSize[1]);
                                    drawImage("m1_bar", barOnePos.x, barOnePos.y);
                                    graphics.setClip(0, 0, getWidth(), getHeight());
                                } else {
                                    drawNumber("no1", levelNo + 1, no1dPos.x, no1dPos.y, 0, 2, 0);
                                    drawNumberText("no1", score, no1ePos.x, no1ePos.y, 0, false);
                                    int barWidth = barSize[0] * (int) (countdown.durationMs / 1000L - countdown.elapsedSeconds()) / (int) (countdown.durationMs / 1000L);
                                    graphics.setClip(barTwoPos.x, barTwoPos.y, barWidth, barSize[1]);
                                    drawImage("m1_bar", barTwoPos.x, barTwoPos.y);
                                    graphics.setClip(0, 0, getWidth(), getHeight());
                                }
                                if (debugMode) {
                                    drawText("" + countdown.elapsedSeconds(), barTwoPos.x, barTwoPos.y, 0, 16777215);
                                }
                                if (subState == 1 || subState == 3) {
                                    drawImage("m1_tool1", tool1Pos.x, tool1Pos.y);
                                }
                                // The selection frame is drawn when the selected cell is in stage
                                // 0-3 or 12.
                                if (cellState[selectedCell] < 4 || cellState[selectedCell] >= 12) {
                                    graphics.drawRect(cellsOrigin.x + selectedCell % 4 * cellSize[0], cellsOrigin.y + selectedCell / 4 * cellSize[1], rectSize[0], rectSize[1]);
                                }
                                for (int row = 0; row < 2; row++) {
                                    // row + 1 << 2 is (row + 1) * 4, so row 0 covers cells 0-3 and
                                    // row 1 cells 4-7.
                                    for (int cell = row << 2; cell < row + 1 << 2; cell++) {
                                        switch (cellState[cell]) {
                                            case 1:
                                                drawImage("m1_outside0", cellsOrigin.x + cell % 4 * cellSize[0], cellsOrigin.y + cell / 4 * cellSize[1]);
                                                break;
                                            case 2:
                                                drawImage("m1_outside1", cellsOrigin.x + cell % 4 * cellSize[0], cellsOrigin.y + cell / 4 * cellSize[1]);
                                                break;
                                            case 3:
                                                drawImage("m1_outside1", cellsOrigin.x + cell % 4 * cellSize[0], cellsOrigin.y + cell / 4 * cellSize[1]);
                                                drawFrame("m1_inside1", inside1Pos.x + cell % 4 * cellSize[0], inside1Pos.y + cell / 4 * cellSize[1],
                                                        cellItem[cell]);
                                                break;
                                            case 4:
                                                drawImage("m1_outside2", outside2Pos.x + cell % 4 * cellSize[0], outside2Pos.y + cell / 4 * cellSize[1]);
                                                break;
                                            case 5:
                                                drawImage("m1_outside3", outside3Pos.x + cell % 4 * cellSize[0], outside3Pos.y + cell / 4 * cellSize[1]);
                                                drawFrame("m1_item", outside3Pos.x + cell % 4 * cellSize[0] + itemOffset.x,
                                                        outside3Pos.y + cell / 4 * cellSize[1] + itemOffset.y, cellItem[cell]);
                                                break;
                                            case 6:
                                                drawImage("m1_outside4", outside3Pos.x + cell % 4 * cellSize[0], outside3Pos.y + cell / 4 * cellSize[1]);
                                                drawFrame("m1_item", outside3Pos.x + cell % 4 * cellSize[0] + itemOffset.x,
                                                        outside3Pos.y + cell / 4 * cellSize[1] + itemOffset.y, cellItem[cell]);
                                                break;
                                            case 7:
                                                drawImage("m1_outside4", outside3Pos.x + cell % 4 * cellSize[0], outside3Pos.y + cell / 4 * cellSize[1] - 2);
                                                drawFrame("m1_item", outside3Pos.x + cell % 4 * cellSize[0] + itemOffset.x,
                                                        outside3Pos.y + cell / 4 * cellSize[1] + itemOffset.y - 2, cellItem[cell]);
                                                break;
                                            case 8:
                                                drawImage("m1_outside5", outside3Pos.x + cell % 4 * cellSize[0], outside3Pos.y + cell / 4 * cellSize[1]);
                                                drawFrame("m1_item", outside3Pos.x + cell % 4 * cellSize[0] + itemOffset.x,
                                                        outside3Pos.y + cell / 4 * cellSize[1] + itemOffset.y, cellItem[cell]);
                                                if (cellTimer[cell] > 6 && cellTimer[cell] % 2 == 0) {
                                                    drawImage("m1_hot", hotPos.x + cell % 4 * cellSize[0], hotPos.y + cell / 4 * cellSize[1]);
                                                }
                                                break;
                                            case 9:
                                                drawImage("m1_outside6", outside6Pos.x + cell % 4 * cellSize[0], outside6Pos.y + cell / 4 * cellSize[1] + 6);
                                                drawFrame("m1_item", outside6Pos.x + cell % 4 * cellSize[0] + itemOffset.x,
                                                        outside6Pos.y + cell / 4 * cellSize[1] + itemOffset.y + 6 - cellTimer[cell] % 2, cellItem[cell]);
                                                if (cellTimer[cell] % 2 == 0) {
                                                    drawImage("m1_hot", hotPos.x + cell % 4 * cellSize[0],
                                                            hotPos.y + cell / 4 * cellSize[1] - (outside3Pos.y - outside6Pos.y) + 6);
                                                }
                                                break;
                                            case 10:
                                                drawImage("m1_outside6", outside6Pos.x + cell % 4 * cellSize[0], outside6Pos.y + cell / 4 * cellSize[1]);
                                                drawFrame("m1_item", outside6Pos.x + cell % 4 * cellSize[0] + itemOffset.x,
                                                        outside6Pos.y + cell / 4 * cellSize[1] + itemOffset.y, cellItem[cell]);
                                                drawImage("m1_true", outside6Pos.x + cell % 4 * cellSize[0] + faultOffset.x,
                                                        outside6Pos.y + cell / 4 * cellSize[1] + faultOffset.y - 4 * cellTimer[cell]);
                                                break;
                                            case 11:
                                                drawImage("m1_outside6", outside6Pos.x + cell % 4 * cellSize[0], outside6Pos.y + cell / 4 * cellSize[1]);
                                                drawFrame("m1_item", outside6Pos.x + cell % 4 * cellSize[0] + itemOffset.x,
                                                        outside6Pos.y + cell / 4 * cellSize[1] + itemOffset.y, cellItem[cell]);
                                                drawImage("m1_fault", outside6Pos.x + cell % 4 * cellSize[0] + faultOffset.x,
                                                        outside6Pos.y + cell / 4 * cellSize[1] + faultOffset.y);
                                                break;
                                            case 12:
                                                drawNumberText("no2", -5, cellsOrigin.x + cell % 4 * cellSize[0],
                                                        cellsOrigin.y + cell / 4 * cellSize[1] - 4 * cellTimer[cell], 0, false);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    // Tool overlays are drawn after the top row. For a top-row
                                    // selection the loop stops before drawing them again, so the
                                    // bottom row covers them; for a bottom-row selection they are
                                    // drawn again after the bottom row and end on top.
                                    if (selectedCell < 4 && row == 1) {
                                        break;
                                    }
                                    switch (cellState[selectedCell]) {
                                        case 5:
                                        case 6:
                                        case 8:
                                        case 9:
                                            drawFrame("m1_tool3", tool3Pos.x + selectedCell % 4 * cellSize[0], tool3Pos.y + selectedCell / 4 * cellSize[1], 0);
                                            break;
                                        case 7:
                                            if (cellTimer[selectedCell] < 5) {
                                                drawFrame("m1_tool3", tool3Pos.x + selectedCell % 4 * cellSize[0], tool3Pos.y + selectedCell / 4 * cellSize[1],
                                                        cellTimer[selectedCell] % 2);
                                                break;
                                            }
                                            drawFrame("m1_tool3", tool3Pos.x + selectedCell % 4 * cellSize[0], tool3Pos.y + selectedCell / 4 * cellSize[1], 0);
                                            break;
                                        case 10:
                                        case 11:
                                            drawFrame("m1_tool3", tool3Pos.x + selectedCell % 4 * cellSize[0], tool3Pos.y + selectedCell / 4 * cellSize[1], 1);
                                            break;
                                        default:
                                            break;
                                    }
                                    switch (subState) {
                                        case 2:
                                            drawImage("m1_tool2", tool2Pos.x + selectedCell % 4 * cellSize[0], tool2Pos.y + selectedCell / 4 * cellSize[1]);
                                            break;
                                        case 3:
                                            drawFrame("m1_inside2", inside2Pos.x + selectedCell % 4 * cellSize[0], inside2Pos.y + selectedCell / 4 * cellSize[1],
                                                    cellItem[selectedCell]);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // Question slots are 40 pixels apart; answered slots (-1) are left
                                // empty.
                                for (int i = 0; i < questionSlots; i++) {
                                    if (questions[i] != -1) {
                                        drawFrame("m1_question", questionPos.x + i * 40, questionPos.y, questions[i]);
                                    }
                                }
                                if (levelUp) {
                                    if (endlessMode) {
                                        int[] pos = {(getWidth() - imageWidth("levelup")) / 2,
                                                (getHeight() - imageHeight("levelup")) / 2};
                                        // From frame 10 the banner moves up so that at frame 20
                                        // its top is at y 100: with a centred top of 160, frame 15
                                        // draws it at 130.
                                        int rise = frameTick >= 10 ? (frameTick - 10) * (pos[1] - 100) / 10 : 0;
                                        int boardX = (getWidth() - imageWidth("board7")) / 2;
                                        drawImage("levelup", pos[0], pos[1] - rise);
                                        drawImage("board7", boardX, pos[1] + board7Pos.y);
                                        drawNumberText("no1", saveData.scores[3][2] + score, boardX + levelNoPos.x, pos[1] + levelNoPos.y, 0, false);
                                    } else {
                                        int[] pos = {(getWidth() - imageWidth("m1_levelup")) / 2,
                                                (getHeight() - imageHeight("m1_levelup")) / 2};
                                        // Same total and time bonus that run adds when the level
                                        // is booked.
                                        int total = saveData.scores[0][1] + score + m1LevelTable[levelNo / 5][3] - countdown.elapsedSeconds();
                                        drawImage("m1_levelup", pos[0], pos[1]);
                                        drawNumberText("m1_no", score, pos[0] + levelUpPos[0].x, pos[1] + levelUpPos[0].y, 1, false);
                                        drawNumberText("m1_no", m1LevelTable[levelNo / 5][3] - countdown.elapsedSeconds(), pos[0] + levelUpPos[1].x, pos[1] + levelUpPos[1].y, 1,
                                                false);
                                        drawNumberText("m1_no", total, pos[0] + levelUpPos[2].x, pos[1] + levelUpPos[2].y, 1, false);
                                    }
                                } else if (gameOver) {
                                    int[] pos = {(getWidth() - imageWidth("m1_gameover")) / 2,
                                            (getHeight() - imageHeight("m1_gameover")) / 2};
                                    int total = saveData.scores[0][1] + score;
                                    drawImage("m1_gameover", pos[0], pos[1]);
                                    drawNumberText("m1_no", total, pos[0] + gameOverNoPos.x, pos[1] + gameOverNoPos.y, 1, false);
                                } else if (frameTick < 20) {
                                    drawImage("m1_start");
                                }
                                drawImage("m1_back", getWidth() - imageWidth("m1_back"), getHeight() - imageHeight("m1_back"));
                                break;
                            }
                        case 1:
                            // Games 1 and 2 share subState 0 for their choice screen; game 1 uses
                            // 2 and game 2 uses 5 for the prize choice.
                            if (subState == 0) {
                                drawMenu();
                                break;
                            }
                            if (subState == 2) {
                                drawPrizeChoice();
                                break;
                            }
                            drawMode2();
                            break;
                        case 2:
                            if (subState == 0) {
                                drawMenu();
                                break;
                            }
                            if (subState == 5) {
                                drawPrizeChoice();
                                break;
                            }
                            drawMode3();
                            break;
                        default:
                            break;
                    }
                    break;
                case 7:
                    drawImage("bg", bgPos.x, bgPos.y);
                    switch (subMenu) {
                        case 0:
                            drawImage("s1", s1Pos.x, s1Pos.y);
                            drawImage("man", man2Pos.x, man2Pos.y);
                            drawImage("s2", s2Pos.x, s2Pos.y);
                            drawImage("select", selectPos.x, selectPos.y);
                            // Game icons and the arrow step 68 pixels per choice.
                            drawFrame("select_w", selectWPos.x + selectIndexes[subIndex] * 68, selectWPos.y, selectIndexes[subIndex]);
                            drawFrame("arr2", arr2Pos.x + selectIndexes[subIndex] * 68, arr2Pos.y, 0);
                            break;
                        case 1:
                        case 4:
                            drawImage("kids", kids2Pos[0].x, kids2Pos[0].y);
                            drawFrame("board1", board1Arr[0].x, board1Arr[0].y, subMenu - 1);
                            drawImage("board2", board2Pos[0].x, board2Pos[0].y);
                            drawImage("mid1", midPos[0].x, midPos[0].y);
                            // Shows the next level number, one past the saved count.
                            drawNumberText("no3", saveData.scores[subMenu - 1][0] + 1, no3Pos.x, no3Pos.y, 0, false);
                            drawFrame("arr3", arr3Grid[0][0].x + frameTick % 2, arr3Grid[0][0].y + subIndex * 26, 0);
                            drawFrame("arr3", arr3Grid[0][1].x - frameTick % 2, arr3Grid[0][1].y + subIndex * 26, 1);
                            break;
                        case 2:
                        case 3:
                            drawImage("kids", kids2Pos[1].x, kids2Pos[1].y);
                            drawFrame("board1", board1Arr[1].x, board1Arr[1].y, subMenu - 1);
                            drawImage("board2", board2Pos[1].x, board2Pos[1].y);
                            drawImage("mid2", midPos[1].x, midPos[1].y);
                            drawFrame("arr3", arr3Grid[1][0].x + frameTick % 2, arr3Grid[1][0].y + subIndex * 26, 0);
                            drawFrame("arr3", arr3Grid[1][1].x - frameTick % 2, arr3Grid[1][1].y + subIndex * 26, 1);
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            drawImage("kids", kids2Pos[0].x, kids2Pos[0].y);
                            drawFrame("board1", board1Arr[0].x, board1Arr[0].y, subMenu - 5);
                            drawImage("board2", board2Pos[0].x, board2Pos[0].y);
                            drawImage("mid3", midPos[0].x, midPos[0].y);
                            if (subIndex == 0) {
                                drawImage("mid3_no", mid3NoPos.x, mid3NoPos.y);
                            }
                            drawFrame("arr3", arr3Grid[2][0].x + frameTick % 2, arr3Grid[2][0].y, 1);
                            drawFrame("arr3", arr3Grid[2][1].x - frameTick % 2, arr3Grid[2][1].y, 0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 8:
                    drawGift();
                    break;
                case 9:
                    drawPrize();
                    break;
                case 10:
                    drawImage("bg", bgPos.x, bgPos.y);
                    drawImage("about");
                    break;
                default:
                    break;
            }
            if (inMessage) {
                msgBox.paint();
            }
            painting = false;
            return;
        } catch (Exception e1) {
            System.out.println("paint Err:" + e1.toString() + " " + state);
            return;
        }
    }

    /**
     * Choice screen before a game 1 or 2 session: two option frames for the game (modeNo - 1 and
     * modeNo + 1) and the cursor arrow.
     */
    private void drawMenu() {
        drawImage("bg", bgPos.x, bgPos.y);
        drawImage("man", manPos2.x, manPos2.y);
        drawImage("word", wordPos.x, wordPos.y);
        drawFrame("select_m", selectMPos[0].x, selectMPos[0].y, modeNo - 1);
        drawFrame("select_m", selectMPos[1].x, selectMPos[1].y, modeNo - 1 + 2);
        drawFrame("arr2", arr2Grid[cursor].x, arr2Grid[cursor].y, 0);
    }

    /**
     * Board offering the prize draw or a return, showing the game total plus the current score;
     * cursor rows are 26 pixels apart, as in the tap test.
     */
    private void drawPrizeChoice() {
        drawImage("bg", bgPos.x, bgPos.y);
        int[] pos = {(getWidth() - imageWidth("board5")) / 2, (getHeight() - imageHeight("board5")) / 2};
        drawImage("board5", pos[0], pos[1]);
        drawNumberText("no3", saveData.scores[modeNo][1] + score, pos[0] + boardNoPos.x, pos[1] + boardNoPos.y, 0, false);
        drawFrame("arr3", pos[0] + prizeArrPos[0].x, pos[1] + prizeArrPos[0].y + cursor * 26, 0);
        drawFrame("arr3", pos[0] + prizeArrPos[1].x, pos[1] + prizeArrPos[1].y + cursor * 26, 1);
    }

    private void drawMode2() {
        drawImage("m2_bg1", m2Bg1Pos.x, m2Bg1Pos.y);
        // The strip is drawn at scrollX and again one strip width to the left, so the two copies
        // fill the view as it scrolls.
        if (scrollX < getWidth()) {
            drawImage("m2_animals", scrollX, animalsPos.y);
        }
        if (scrollX > 0) {
            drawImage("m2_animals", scrollX - imageWidth("m2_animals"), animalsPos.y);
        }
        drawImage("m2_bg2", m2Bg2Pos.x, m2Bg2Pos.y);
        if (endlessMode) {
            drawImage("m2_lv", m2LvPos.x, m2LvPos.y);
            drawNumber("no1", saveData.scores[3][0] + 1, m2LvPos.x + m2LvNoOffset.x, m2LvPos.y + m2LvNoOffset.y, 0, 2, 0);
            drawNumber("no1", saveData.scores[3][1] + score, m2ScorePos.x, m2ScorePos.y, 0, 4, 0);
            drawNumber("no1", saveData.scores[3][1] + speedTable[levelNo][4], m2GoalNoPos.x, m2GoalNoPos.y, 0, 4, 0);
            drawImage("goal", m2GoalPos.x, m2GoalPos.y);
        } else {
            drawNumber("m3_no", score, m2NoPos.x, m2NoPos.y, 0, 3, 22);
        }
        drawImage("m2_ballno", ballNoPos.x, ballNoPos.y);
        drawNumber("no1", turnsLeft, ballNoPos.x + ballNoOffset.x, ballNoPos.y + ballNoOffset.y, 0, 2, 0);
        for (int i = 0; i < 2; i++) {
            // sizeStep picks a set of four ball pictures by the share of the rise done: with a
            // 90-pixel rise, 0-29 uses frames 8-11, 30-59 frames 4-7 and 60-89 frames 0-3;
            // ballFrame picks one of the four.
            int sizeStep = 2 - 3 * (ballStart[i].y - ballPos[i].y) / (ballStart[i].y - ballEnd[i].y);
            if (handDown[i]) {
                drawFrame("m2_ball", ballPos[i].x, ballPos[i].y, sizeStep * 4 + ballFrame[i]);
            }
            // The splash picture appears on the last frame of a fall, facing the drift direction.
            if (ballFalling[i] && ballTicks[i] == 5) {
                drawFrame("m2_wave", ballPos[i].x + waveOffset.x, ballPos[i].y + waveOffset.y, ballDirX < 0 ? 0 : 1);
            }
            if (showHit[i]) {
                drawNumberText("no2", hitScore[i], targetPos[i].x, targetPos[i].y - hitTicks[i], 0, true);
            }
        }
        drawFrame("m2_hand", m2Bg2Pos.x + handPos[cursor].x, m2Bg2Pos.y + handPos[cursor].y, handDown[cursor] ? 1 : 0);
        // The speed-up banner blinks, hidden two frames in ten.
        if (speedUp && speedTicks % 10 < 8) {
            drawImage("m2_speedup", speedUpPos[endlessMode ? 1 : 0].x, speedUpPos[endlessMode ? 1 : 0].y);
        }
        if (levelUp) {
            int[] pos = {(getWidth() - imageWidth("levelup")) / 2, (getHeight() - imageHeight("levelup")) / 2};
            int rise = frameTick >= 10 ? (frameTick - 10) * (pos[1] - 100) / 10 : 0;
            drawImage("levelup", pos[0], pos[1] - rise);
        } else if (gameOver) {
            int[] pos = {(getWidth() - imageWidth("board4")) / 2, (getHeight() - imageHeight("board4")) / 2};
            drawImage("board4", pos[0], pos[1]);
            drawNumberText("no3", saveData.scores[3][1] + score, pos[0] + board4NoPos.x, pos[1] + board4NoPos.y, 0, false);
        } else if (turnsLeft == 0) {
            drawImage("m2_empty");
        }
        // Endless intro: balance after the level cost and the cost itself.
        if (introPending) {
            int cost = speedTable[levelNo][0];
            drawImage("board8", board8Pos.x, board8Pos.y);
            drawImage("board9", board9Pos.x, board9Pos.y);
            drawNumberText("no1", savedScore - cost, board8Pos.x + boardValueOffset.x, board8Pos.y + boardValueOffset.y, 0, false);
            drawNumberText("no1", cost, board9Pos.x + boardValueOffset.x, board9Pos.y + boardValueOffset.y, 0, false);
        }
        drawImage("m1_back", getWidth() - imageWidth("m1_back"), getHeight() - imageHeight("m1_back"));
    }

    private void drawMode3() {
        drawImage("m3_bg", 0, 0);
        if (endlessMode) {
            drawImage("m3_bg1", 0, 0);
            drawNumber("no1", saveData.scores[3][0] + 1, m3LvNoPos.x, m3LvNoPos.y, 0, 2, 0);
            drawNumber("no1", saveData.scores[3][1] + score, m3ScorePos.x, m3ScorePos.y, 0, 4, 0);
            drawNumber("no1", saveData.scores[3][1] + bonusTable[levelNo][2], m3GoalNoPos.x, m3GoalNoPos.y, 0, 4, 0);
            drawImage("goal", m3GoalPos.x, m3GoalPos.y);
        } else {
            drawNumber("m3_no", score, m3NoPos.x, m3NoPos.y, 0, 3, 22);
        }
        switch (subState) {
            case 1:
                if (levelUp) {
                    int[] pos = {(getWidth() - imageWidth("levelup")) / 2, (getHeight() - imageHeight("levelup")) / 2};
                    int rise = frameTick >= 10 ? (frameTick - 10) * (pos[1] - 100) / 10 : 0;
                    drawImage("levelup", pos[0], pos[1] - rise);
                } else if (gameOver) {
                    int[] pos = {(getWidth() - imageWidth("board4")) / 2, (getHeight() - imageHeight("board4")) / 2};
                    drawImage("board4", pos[0], pos[1]);
                    drawNumberText("no3", saveData.scores[3][1] + score, pos[0] + board4NoPos.x, pos[1] + board4NoPos.y, 0, false);
                } else {
                    drawImage("m3_press");
                }
                // The arrow bobs 3 pixels, two frames up and two down.
                drawFrame("m3_arr", m3ArrPos[0].x, m3ArrPos[0].y + (frameTick % 4 < 2 ? 3 : 0), 0);
                if (!endlessMode) {
                    drawFrame("m3_total", m3StartPos.x, m3StartPos.y, 0);
                }
                break;
            case 2:
                if (bonusFlash) {
                    drawFrame("m3_ball1", m3FlashPos[flashFrame / 2].x, m3FlashPos[flashFrame / 2].y, flashFrame / 2);
                }
                if (!bonusEnded) {
                    drawFrame("m3_arr", m3ArrPos[1].x, m3ArrPos[1].y + (frameTick % 4 < 2 ? 3 : 0), 2);
                    // Indices 0-3 use frames of one picture, index 4 its own picture.
                    if (bonusIndex < 4) {
                        drawFrame("m3_2468", m3BonusNoPos[bonusIndex].x, m3BonusNoPos[bonusIndex].y, bonusIndex);
                    } else {
                        drawImage("m3_10", m3BonusNoPos[4].x, m3BonusNoPos[4].y);
                    }
                    drawImage("m3_bonus", m3BonusPos.x + frameTick % 10 * 21, m3BonusPos.y);
                    drawImage("m3_bonus", m3BonusPos.x + (frameTick + 5) % 10 * 21, m3BonusPos.y);
                }
                break;
            case 3:
                if (!ballFired) {
                    drawFrame("m3_arr", m3ArrPos[2].x + (frameTick % 4 < 2 ? 3 : 0), m3ArrPos[2].y, 1);
                }
                // falls through: the launch screen also draws the bonus and the ball
            case 4:
                if (bonusIndex < 4) {
                    drawFrame("m3_2468", m3BonusNoPos[bonusIndex].x, m3BonusNoPos[bonusIndex].y, bonusIndex);
                } else {
                    drawImage("m3_10", m3BonusNoPos[4].x, m3BonusNoPos[4].y);
                }
                // bonusSlots lists, for the current index, up to four 1-based positions 21 pixels
                // apart to mark; a 0 ends the list.
                for (int i = 0; i < 4 && bonusSlots[bonusIndex][i] > 0; i++) {
                    drawImage("m3_bonus", m3BonusPos.x + (bonusSlots[bonusIndex][i] - 1) * 21, m3BonusPos.y);
                }
                drawImage("m3_start", m3StartPos.x, m3StartPos.y);
                drawImage("m3_ball", ball.x, ball.y);
                break;
            default:
                break;
        }
        // Counter picture tier: the first ballTiers entry that ballsLeft does not exceed, or 4
        // above them; while tallying it alternates between frames tier * 2 and tier * 2 - 1.
        int tier = 4;
        for (int i = 0; i < 4; i++) {
            if (ballsLeft <= ballTiers[i]) {
                tier = i;
                break;
            }
        }
        if (tallying) {
            int spark = Math.abs(random.nextInt() % 3);
            drawFrame("m3_ball3", m3SparkPos[spark].x, m3SparkPos[spark].y, frameTick % 2);
            drawFrame("m3_ball2", m3CounterPos.x, m3CounterPos.y, (tier << 1) - frameTick % 2);
        } else {
            drawFrame("m3_ball2", m3CounterPos.x, m3CounterPos.y, tier << 1);
        }
        // Spring frame: the first springTiers entry that ballPower reaches, else 4.
        int springFrame = 4;
        for (int i = 0; i < 4; i++) {
            if (ballPower >= springTiers[i]) {
                springFrame = i;
                break;
            }
        }
        drawFrame("m3_spring", springPos.x, springPos.y, springFrame);
        drawNumber("no2", ballsUsed, ballsUsedPos.x, ballsUsedPos.y, 0, 2, 0);
        drawNumber("no2", ballsLeft, ballsLeftPos.x, ballsLeftPos.y, 0, 0, 0);
        if (introPending) {
            // At endless level 19 the cost is the whole saved value, matching initLevelMode3,
            // which gives half of it as balls.
            int cost = saveData.scores[3][0] == 19 ? savedScore : bonusTable[levelNo][0];
            drawImage("board8", board8Pos.x, board8Pos.y);
            drawImage("board9", board9Pos.x, board9Pos.y);
            drawNumberText("no1", savedScore - cost, board8Pos.x + boardValueOffset.x, board8Pos.y + boardValueOffset.y, 0, false);
            drawNumberText("no1", cost, board9Pos.x + boardValueOffset.x, board9Pos.y + boardValueOffset.y, 0, false);
            if (saveData.scores[3][0] == 19) {
                drawImage("allin", allInPos.x, allInPos.y);
            }
        }
        drawImage("m1_back", getWidth() - imageWidth("m1_back"), getHeight() - imageHeight("m1_back"));
    }

    /**
     * Draws the prize screen by giftState. The result screens wait 30 frames before showing the
     * continue prompt, the same delay keyPressed applies.
     */
    private void drawPrize() {
        drawImage("bg", bgPos.x, bgPos.y);
        switch (giftState) {
            case 0:
                drawImage("man", prizeManPos.x, prizeManPos.y);
                drawImage("s3", s3Pos.x, s3Pos.y);
                // Two rows of five gifts, 70 pixels apart, slide 10 pixels per frame: the first
                // row in from the left, the second in from the right.
                for (int i = 0; i < 5; i++) {
                    drawFrame("gifts1", frameTick * 10 - i * 70, giftRowsY[0], i);
                }
                for (int i = 0; i < 5; i++) {
                    drawFrame("gifts1", getWidth() - frameTick * 10 + i * 70, giftRowsY[1], i + 5);
                }
                return;
            case 1:
                drawImage("man", sorryManPos.x, sorryManPos.y);
                drawImage("sorry", sorryPos.x, sorryPos.y);
                drawImage("board6", board6Pos.x, board6Pos.y);
                drawNumberText("no1", saveData.scores[modeNo][1], board6NoPos.x, board6NoPos.y, 0, false);
                if (frameTick > 30) {
                    drawText("Press any key to continue", (getWidth() - font.stringWidth("Press any key to continue")) / 2,
                            getHeight() - font.getHeight(), 16726152, 16777215);
                    return;
                }
                break;
            case 2:
                {
                    // prizeIndex indexes the gift names, and prizeIndex / 5 the rank names: gifts
                    // 0-4 give the first rank, 5-9 the second, 10 the third.
                    String[] ranks = {"First Prize", "Top Prize", "Grand Prize"};
                    String[] gifts = {"Bubble Geyser", "Frisbee", "Fishing Kit", "Lightsabre", "Verlcro Ball",
                            "Baseball Kit", "Play House Toys", "Model Train Kit", "Billiard Ball Kit", "Water Gun",
                            "Stuffed Toys"};
                    drawImage("board6", board6Pos.x, board6Pos.y);
                    drawNumberText("no1", saveData.scores[modeNo][1], board6NoPos.x, board6NoPos.y, 0, false);
                    drawImage("win", winPos.x, winPos.y);
                    drawFrame("kids", prizeKidsPos[0].x, prizeKidsPos[0].y, 0);
                    drawFrame("kids", prizeKidsPos[1].x, prizeKidsPos[1].y, 1);
                    if (prizeIndex < 10) {
                        drawFrame("gifts1", gift1Pos.x, gift1Pos.y, prizeIndex);
                    } else {
                        drawImage("gifts2", gift2Pos.x, gift2Pos.y);
                    }
                    drawText(gifts[prizeIndex], (getWidth() - font.stringWidth(gifts[prizeIndex])) / 2, prizeTextY[1], 16726152, 16777215);
                    drawText(ranks[prizeIndex / 5], (getWidth() - font.stringWidth(ranks[prizeIndex / 5])) / 2, prizeTextY[0], 16726152, 16777215);
                    if (frameTick > 30) {
                        drawText("Press any key to continue", (getWidth() - font.stringWidth("Press any key to continue")) / 2,
                                getHeight() - font.getHeight(), 16726152, 16777215);
                    }
                    break;
                }
            default:
                break;
        }
    }

    private void drawGift() {
        // Endless completion shows the run total, with one of two gift pictures depending on
        // whether it reached 2000.
        if (endlessMode) {
            drawImage("bg", bgPos.x, bgPos.y);
            drawImage("board6", board6Pos.x, board6Pos.y);
            drawNumberText("no1", saveData.scores[3][1], board6NoPos.x, board6NoPos.y, 0, false);
            drawFrame("kids", prizeKidsPos[0].x, prizeKidsPos[0].y, 0);
            drawFrame("kids", prizeKidsPos[1].x, prizeKidsPos[1].y, 1);
            if (saveData.scores[3][1] < 2000) {
                drawImage("win", winPos.x, winPos.y);
                drawImage("gifts2", gift2Pos.x, gift2Pos.y);
                return;
            }
            drawImage("win1", win1Pos.x, win1Pos.y);
            drawImage("gifts3", gift3Pos.x, gift3Pos.y);
            return;
        }
        // Game 0 completion redraws the play field with a win banner on top.
        drawImage("m1_bg", bgPos.x, bgPos.y);
        drawImage("m1_materials", materialsPos.x, materialsPos.y);
        for (int i = 1; i < 6; i++) {
            drawImage("m1_materials_" + i, materialsPos.x + (i - 1) * 36, materialsPos.y);
        }
        drawNumberText("no1", levelNo + 1, no1dPos.x, no1dPos.y, 0, false);
        drawNumberText("no1", score, no1ePos.x, no1ePos.y, 0, false);
        drawImage("m1_bar", barTwoPos.x, barTwoPos.y);
        drawImage("m1_win");
    }

    /** Draws a box from a 3x3 tiled image: corners, edges and a filled middle. */
    public final void drawBox(String name, int x, int y, int width, int height, int unused) {
        // Tiles are a third of the image each way, used as frames 0-8 row by row: 0-2 top, 3 left,
        // 5 right, 6-8 bottom; the middle is a flat fill. Sizes round up to whole tiles, at least
        // two, and the last tile of each edge is moved back by overW or overH so it ends flush
        // with the corner.
        int tileW = imageWidth(name) / 3;
        int tileH = imageHeight(name) / 3;
        int restW = width % tileW;
        int restH = height % tileH;
        int overW = tileW - restW;
        int overH = tileH - restH;
        int cols = restW == 0 ? width / tileW : width / tileW + 1;
        int rows = restH == 0 ? height / tileH : height / tileH + 1;
        if (cols < 2) {
            cols = 2;
        }
        if (rows < 2) {
            rows = 2;
        }
        int innerCols = cols < 3 ? cols - 1 : cols - 2;
        int innerRows = rows < 3 ? rows - 1 : rows - 2;
        setColor(12441443);
        // The fill reaches 2 pixels under the edge tiles so no gap shows between fill and edges.
        graphics.fillRect(x + tileW - 2, y + tileH - 2, width - tileW * 2 + 4, height - tileH * 2 + 4);
        for (int col = 0; col < innerCols; col++) {
            for (int row = 0; row < innerRows; row++) {
                if (col != 0 && row == 0) {
                    drawFrame(name, x + col * tileW, y, 1);
                } else if (col == 0 && row != 0) {
                    drawFrame(name, x, y + row * tileH, 3);
                }
            }
        }
        // With tile 10 and width 35: rest 5, over 5, cols 4, innerCols 2. Top tiles go at x + 10
        // and x + 15 and the right corner at x + 25, ending at x + 35.
        if (cols > 3) {
            drawFrame(name, x + tileW * innerCols - (restW != 0 ? overW : 0), y, 1);
        } else if (cols == 3) {
            // With exactly three columns the one edge tile is centred.
            drawFrame(name, x + (width - tileW) / 2, y, 1);
        }
        if (rows > 3) {
            drawFrame(name, x, y + tileH * innerRows - (restH != 0 ? overH : 0), 3);
        } else if (rows == 3) {
            drawFrame(name, x, y + (height - tileH) / 2, 3);
        }
        // Bottom row and right column positions use the same flush shift as the top and left
        // edges.
        int bottomY = y + tileH * (rows - 1) - (restH != 0 ? overH : 0);
        if (cols > 3) {
            for (int col = 1; col < cols - 1; col++) {
                if (restW == 0) {
                    drawFrame(name, x + col * tileW, bottomY, 7);
                } else {
                    drawFrame(name, x + col * tileW - (col == cols - 2 ? overW : 0), bottomY, 7);
                }
            }
        } else if (cols == 3) {
            drawFrame(name, x + (width - tileW) / 2, bottomY, 7);
        }
        int rightX = x + tileW * (cols - 1) - (restW != 0 ? overW : 0);
        if (rows > 3) {
            for (int row = 1; row < rows - 1; row++) {
                if (restH == 0) {
                    drawFrame(name, rightX, y + row * tileH, 5);
                } else {
                    drawFrame(name, rightX, y + row * tileH - (row == rows - 2 ? overH : 0), 5);
                }
            }
        } else if (rows == 3) {
            drawFrame(name, rightX, y + (height - tileH) / 2, 5);
        }
        drawFrame(name, rightX, bottomY, 8);
        drawFrame(name, x, bottomY, 6);
        drawFrame(name, rightX, y, 2);
        drawFrame(name, x, y, 0);
    }

    /** Draws a number right-aligned in a field of at least minDigits digits, zero padded. */
    private void drawNumber(String name, int value, int x, int y, int align, int minDigits, int digitWidth) {
        // Draws the absolute value: digits fill from the right edge leftwards, then zeros pad up
        // to minDigits; digitWidth 0 uses the frame width. With value 7, minDigits 2, step 10 and
        // x 100, the right edge is 120, 7 goes at 110 and 0 at 100. A value longer than minDigits
        // runs left past x.
        int rest = Math.abs(value);
        int length = ("" + rest).length();
        int step = digitWidth == 0 ? frameWidth(name) : digitWidth;
        int right = x + (minDigits == 0 ? length : minDigits) * step;
        for (int i = 0; i < length; i++) {
            int digit = rest % 10;
            rest /= 10;
            drawFrame(name, right - (i + 1) * step, y, digit);
        }
        for (int i = length; i < minDigits; i++) {
            drawFrame(name, right - (i + 1) * step, y, 0);
        }
    }

    /**
     * Draws a number from frames 0-9, with frame 10 as minus and 11 as plus; a sign is drawn for
     * negatives, or for any value when signed is true. align 0 starts at x; another align ends the
     * digits at x with the sign before them. With -5, align 0, width 8 and x 50, the minus goes at
     * 50 and 5 at 58.
     */
    private void drawNumberText(String name, int value, int x, int y, int align, boolean signed) {
        int rest = Math.abs(value);
        int length = ("" + rest).length();
        if (signed || value < 0) {
            int signX = align == 0 ? x : x - (length + 1) * frameWidth(name);
            if (value < 0) {
                drawFrame(name, signX, y, 10);
            } else {
                drawFrame(name, signX, y, 11);
            }
        }
        int right = align == 0 ? x + length * frameWidth(name) : x;
        // A left-aligned number with a sign shifts one frame right to make room for it; a
        // right-aligned one does not move.
        int start = !signed && value >= 0 || align != 0 ? right : right + frameWidth(name);
        for (int i = 0; i < length; i++) {
            int digit = rest % 10;
            rest /= 10;
            drawFrame(name, start - (i + 1) * frameWidth(name), y, digit);
        }
    }

    /**
     * Draws up to three bottom buttons with label frames; an action of -1 leaves that button out.
     * The centre action is kept in softKeyAction.
     */
    public final void drawButtons(int leftKeyAction, int softKeyAction, int rightKeyAction) {
        this.softKeyAction = softKeyAction;
        int buttonY = getHeight() - imageHeight("btn");
        int centerButtonX = (getWidth() - imageWidth("btn")) / 2;
        int rightButtonX = getWidth() - imageWidth("btn");
        int wordY = getHeight() - frameHeight("btnWord");
        if (leftKeyAction != -1) {
            drawImage("btn", 0, buttonY);
            drawFrame("btnWord", 0, wordY, leftKeyAction);
        }
        if (this.softKeyAction != -1) {
            drawImage("btn", centerButtonX, buttonY);
            drawFrame("btnWord", centerButtonX, wordY, this.softKeyAction);
        }
        if (rightKeyAction != -1) {
            drawImage("btn", rightButtonX, buttonY);
            drawFrame("btnWord", rightButtonX, wordY, rightKeyAction);
        }
    }

    /**
     * Ends a hold: the game 2 launch polling in updateMode3 stops once keyPending clears.
     */
    protected final void keyReleased(int keyCode) {
        keyPending = false;
    }

    /**
     * Routes a key by screen. Keys are dropped while keysEnabled is false or while busy is set.
     * The last ordinary key and its frame are recorded so held keys can be polled. When a message
     * box is shown the key goes to it instead.
     */
    protected final synchronized void keyPressed(int keyCode) {
        try {
            // Debug only: pressing 1, 3, 7 or 9 six times flips that key's toggle. The counts are
            // static and survive screen changes.
            if (debugMode) {
                int slot = -1;
                switch (keyCode) {
                    case KEY_NUM1:
                        slot = 0;
                        break;
                    case KEY_NUM3:
                        slot = 1;
                        break;
                    case KEY_NUM7:
                        slot = 2;
                        break;
                    case KEY_NUM9:
                        slot = 3;
                        break;
                    default:
                        break;
                }
                if (slot != -1) {
                    keyCounts[slot]++;
                    if (keyCounts[slot] == 6) {
                        keyCounts[slot] = 0;
                        keyToggles[slot] = !keyToggles[slot];
                    }
                }
            }
            if (!keysEnabled) {
                return;
            }
            if (busy) {
                return;
            }
            busy = true;
            // Menu and back soft keys are not recorded, so they do not start the hold polling.
            if (!suppressKey && Math.abs(keyCode) != menuKey && Math.abs(keyCode) != backKey) {
                lastKey = keyCode;
                keyPending = true;
                keyFrame = frameTick;
            }
            if (inMessage) {
                msgBox.handleKey(keyCode);
            } else {
                switch (state) {
                    case 0:
                        // Left and right toggle sound; fire moves on.
                        if (saveData.hasTouch) {
                            switch (getGameAction(keyCode)) {
                                case LEFT:
                                case RIGHT:
                                    saveData.settings[0]++;
                                    saveData.settings[0] %= 2;
                                    saveData.saveSetting(0, saveData.settings[0]);
                                    break;
                                case FIRE:
                                    setState(1);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 2:
                        // Up and down wrap; without menuReady the range is rows 1-6, so UP from
                        // row 1 lands on row 6. Left or right on the row with code 4 flips sound
                        // and on code 2 flips setting 6, and both are stored at once.
                        switch (getGameAction(keyCode)) {
                            case UP:
                                menuIndex--;
                                if (menuReady) {
                                    if (menuIndex < 0) {
                                        menuIndex = menuItems.length - 1;
                                    }
                                    break;
                                }
                                if (menuIndex < 1) {
                                    menuIndex = menuItems.length - 1;
                                }
                                break;
                            case LEFT:
                            case RIGHT:
                                if (menuItems[menuIndex] == 4) {
                                    saveData.settings[0]++;
                                    saveData.settings[0] %= 2;
                                    if (saveData.settings[0] == 0) {
                                        stopSound();
                                    }
                                    saveData.saveSetting(0, saveData.settings[0]);
                                }
                                if (menuItems[menuIndex] == 2) {
                                    saveData.settings[6]++;
                                    saveData.settings[6] %= 2;
                                    saveData.saveSetting(6, saveData.settings[6]);
                                }
                                break;
                            case DOWN:
                                menuIndex++;
                                if (menuReady) {
                                    if (menuIndex >= menuItems.length) {
                                        menuIndex = 0;
                                    }
                                    break;
                                }
                                if (menuIndex >= menuItems.length) {
                                    menuIndex = 1;
                                }
                                break;
                            case FIRE:
                                activateMenuItem();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        if (Math.abs(keyCode) == menuKey) {
                            setState(2);
                        }
                        switch (getGameAction(keyCode)) {
                            case LEFT:
                                // Ranking tables wrap in both directions over saveData.count.
                                rankIndex = rankIndex - 1 < 0 ? saveData.count - 1 : rankIndex - 1;
                                break;
                            case RIGHT:
                                rankIndex++;
                                rankIndex %= saveData.count;
                                break;
                            case FIRE:
                                setState(2);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        switch (getGameAction(keyCode)) {
                            case UP:
                            case DOWN:
                                // Help has two pages; up and down toggle between them.
                                helpPage++;
                                helpPage %= 2;
                                break;
                            case FIRE:
                                setState(2);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 6:
                        handleGameKey(keyCode);
                        break;
                    case 7:
                        {
                            // startGame defers a fresh start until the submenu logic is done, then
                            // the matching initMode method or startEndless runs.
                            boolean startGame = false;
                            int gameAction = getGameAction(keyCode);
                            switch (subMenu) {
                                case 0:
                                    switch (gameAction) {
                                        case UP:
                                        case LEFT:
                                            if (--subIndex < 0) {
                                                subIndex = 2;
                                            }
                                            break;
                                        case RIGHT:
                                        case DOWN:
                                            subIndex = ++subIndex % 3;
                                            break;
                                        case FIRE:
                                            // Settings 2-4 mark games 0-2 in progress: a 0 starts
                                            // the game fresh at once, otherwise its continue
                                            // submenu opens.
                                            if (saveData.settings[selectIndexes[subIndex] + 2] == 0) {
                                                startGame = true;
                                                modeNo = selectIndexes[subIndex];
                                                break;
                                            }
                                            subMenu = selectIndexes[subIndex] + 1;
                                            subIndex = 0;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 1:
                                case 2:
                                case 3:
                                    switch (gameAction) {
                                        case UP:
                                        case LEFT:
                                            if (--subIndex < 0) {
                                                subIndex = 2;
                                            }
                                            break;
                                        case RIGHT:
                                        case DOWN:
                                            subIndex = ++subIndex % 3;
                                            break;
                                        case FIRE:
                                            // 0 continues from the saved level, 1 asks to confirm
                                            // a new start (subMenu + 4), 2 returns to the menu.
                                            switch (subIndex) {
                                                case 0:
                                                    modeNo = subMenu - 1;
                                                    endlessMode = false;
                                                    switch (modeNo) {
                                                        case 0:
                                                            initLevelMode1();
                                                            break;
                                                        case 1:
                                                            initLevelMode2();
                                                            break;
                                                        case 2:
                                                            initLevelMode3();
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                case 1:
                                                    subMenu += 4;
                                                    subIndex = 0;
                                                    break;
                                                case 2:
                                                    setState(2);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 4:
                                    switch (gameAction) {
                                        case UP:
                                        case LEFT:
                                            if (--subIndex < 0) {
                                                subIndex = 2;
                                            }
                                            break;
                                        case RIGHT:
                                        case DOWN:
                                            subIndex = ++subIndex % 3;
                                            break;
                                        case FIRE:
                                            switch (subIndex) {
                                                case 0:
                                                    // Continues the endless run at its saved level
                                                    // count.
                                                    endlessMode = true;
                                                    initEndlessLevel();
                                                    break;
                                                case 1:
                                                    subMenu += 4;
                                                    subIndex = 0;
                                                    break;
                                                case 2:
                                                    setState(2);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                    switch (gameAction) {
                                        case LEFT:
                                            // Left and right both toggle the two-choice cursor.
                                            subIndex = ++subIndex % 2;
                                            break;
                                        case RIGHT:
                                            subIndex = ++subIndex % 2;
                                            break;
                                        case FIRE:
                                            // 0 goes back with the cursor on the new-start row; 1
                                            // starts game subMenu - 5 fresh.
                                            switch (subIndex) {
                                                case 0:
                                                    subMenu -= 4;
                                                    subIndex = 1;
                                                    break;
                                                case 1:
                                                    modeNo = subMenu - 5;
                                                    startGame = true;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            if (startGame) {
                                switch (modeNo) {
                                    case 0:
                                        endlessMode = false;
                                        initMode1();
                                        break;
                                    case 1:
                                        endlessMode = false;
                                        initMode2();
                                        break;
                                    case 2:
                                        endlessMode = false;
                                        initMode3();
                                        break;
                                    case 3:
                                        endlessMode = true;
                                        startEndless();
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        }
                    case 9:
                        // After 30 frames a key settles the prize total. With thresholds 100, 300
                        // and 600, a total of 700 drops to 100, one of 250 drops to 0, and 80
                        // stays. The saved score and turns are cleared before the menu opens.
                        if (giftState > 0 && frameTick > 30) {
                            if (saveData.scores[modeNo][1] > prizeTable[modeNo - 1][2]) {
                                saveData.scores[modeNo][1] -= prizeTable[modeNo - 1][2];
                            } else if (saveData.scores[modeNo][1] > prizeTable[modeNo - 1][0]) {
                                System.out.print("scores.saveData[" + modeNo + "][1]:" + saveData.scores[modeNo][1] + " > " + prizeTable[modeNo - 1][0]);
                                System.out.println(" " + (saveData.scores[modeNo][1] > prizeTable[modeNo - 1][0]));
                                saveData.scores[modeNo][1] = 0;
                            }
                            saveData.scores[modeNo][2] = 0;
                            saveData.scores[modeNo][3] = 0;
                            saveData.saveScore(saveData.count + modeNo + 1, saveData.scores[modeNo]);
                            setState(2);
                        }
                        break;
                    case 10:
                        // On the about screen soft keys and the five game actions return to the
                        // menu.
                        if (Math.abs(keyCode) != menuKey && Math.abs(keyCode) != backKey) {
                            switch (getGameAction(keyCode)) {
                                case UP:
                                case LEFT:
                                case RIGHT:
                                case DOWN:
                                case FIRE:
                                    setState(2);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        setState(2);
                        break;
                    default:
                        break;
                }
            }
            busy = false;
            return;
        } catch (Exception e1) {
            return;
        }
    }

    /**
     * Key handling in play, also called by updateMode3 on each frame while a key is held in the
     * launch phase. The dispatch label lets a branch leave the whole game switch at once.
     */
    private void handleGameKey(int keyCode) {
        dispatch: switch (modeNo) {
            case 0:
                {
                    // Debug '#' moves to the next level, up to 19, and restarts it.
                    if (debugMode && Math.abs(keyCode) == KEY_POUND) {
                        int slot = endlessMode ? 3 : 0;
                        if (saveData.scores[slot][0] < 19) {
                            saveData.scores[slot][0]++;
                            saveData.saveScore(saveData.count + slot + 1, saveData.scores[slot]);
                            if (endlessMode) {
                                initEndlessLevel();
                            } else {
                                initLevelMode1();
                            }
                        }
                    }
                    // Keys wait for the 20-frame start banner and stop once the level is decided.
                    if (!levelUp && !gameOver && frameTick >= 20) {
                        if (Math.abs(keyCode) == menuKey && !levelUp) {
                            countdown.pause();
                            menuReady = true;
                            resumeFlag = true;
                            setState(2);
                            break;
                        }
                        switch (subState) {
                            case 1:
                                {
                                    boolean fillCell = false;
                                    // Digit keys: 0 discards the cell's content, 1 opens an empty
                                    // cell, 2-6 pick items 0-4 and fill an open cell, 7 covers an
                                    // open cell, and 8 moves a covered cell on from state 6.
                                    switch (keyCode) {
                                        case KEY_NUM0:
                                            if (cellState[selectedCell] > 0) {
                                                if (endlessMode) {
                                                    cellState[selectedCell] = 0;
                                                } else {
                                                    cellState[selectedCell] = 12;
                                                }
                                                cellTimer[selectedCell] = 0;
                                            }
                                            break;
                                        case KEY_NUM1:
                                            if (cellState[selectedCell] == 0) {
                                                subState = 2;
                                                subTicks = 0;
                                            }
                                            break dispatch;
                                        case KEY_NUM2:
                                            chosenItem = 0;
                                            if (cellState[selectedCell] == 2) {
                                                fillCell = true;
                                            }
                                            break;
                                        case KEY_NUM3:
                                            chosenItem = 1;
                                            if (cellState[selectedCell] == 2) {
                                                fillCell = true;
                                            }
                                            break;
                                        case KEY_NUM4:
                                            chosenItem = 2;
                                            if (cellState[selectedCell] == 2) {
                                                fillCell = true;
                                            }
                                            break;
                                        case KEY_NUM5:
                                            chosenItem = 3;
                                            if (cellState[selectedCell] == 2) {
                                                fillCell = true;
                                            }
                                            break;
                                        case KEY_NUM6:
                                            chosenItem = 4;
                                            if (cellState[selectedCell] == 2) {
                                                fillCell = true;
                                            }
                                            break;
                                        case KEY_NUM7:
                                            if (cellState[selectedCell] == 2) {
                                                cellState[selectedCell] = 4;
                                                cellTimer[selectedCell] = 0;
                                            }
                                            break;
                                        case KEY_NUM8:
                                            if (cellState[selectedCell] == 6) {
                                                cellState[selectedCell] = 7;
                                                cellTimer[selectedCell] = 0;
                                                return;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    // A fill starts the filling animation; the cell reaches stage
                                    // 3 when it ends in run.
                                    if (fillCell) {
                                        cellItem[selectedCell] = chosenItem;
                                        subState = 3;
                                        subTicks = 0;
                                        break dispatch;
                                    }
                                }
                                // falls through: unused digit keys are also handled as game actions
                            default:
                                {
                                    int gameAction = getGameAction(keyCode);
                                    switch (subState) {
                                        case 1:
                                            switch (gameAction) {
                                                case UP:
                                                case DOWN:
                                                    // Up and down both jump rows: +4 modulo 8, so cell 1
                                                    // goes to 5 and 5 back to 1.
                                                    selectedCell += 4;
                                                    selectedCell %= cellCount;
                                                    break dispatch;
                                                case LEFT:
                                                    // Left wraps from cell 0 to cell 7.
                                                    selectedCell--;
                                                    if (selectedCell < 0) {
                                                        selectedCell = cellCount - 1;
                                                        break dispatch;
                                                    }
                                                    return;
                                                case RIGHT:
                                                    selectedCell++;
                                                    selectedCell %= cellCount;
                                                    break dispatch;
                                                case FIRE:
                                                    // Fire acts on the selected cell's stage. In stage 9
                                                    // the cell is checked against the questions: the
                                                    // first slot wanting its item is cleared to -1 and
                                                    // remembered in cellAnswer, and the cell goes to 10;
                                                    // with no match it stays at 11.
                                                    switch (cellState[selectedCell]) {
                                                        case 0:
                                                            subState = 2;
                                                            subTicks = 0;
                                                            break dispatch;
                                                        case 2:
                                                            cellState[selectedCell] = 4;
                                                            break;
                                                        case 6:
                                                            cellState[selectedCell] = 7;
                                                            break;
                                                        case 9:
                                                            cellState[selectedCell] = 11;
                                                            for (int i = 0; i < questionSlots; i++) {
                                                                if (cellItem[selectedCell] == questions[i]) {
                                                                    cellAnswer[selectedCell] = i;
                                                                    questions[i] = -1;
                                                                    cellState[selectedCell] = 10;
                                                                    cellTimer[selectedCell] = 0;
                                                                    return;
                                                                }
                                                            }
                                                            break dispatch;
                                                        case 11:
                                                            if (endlessMode) {
                                                                cellState[selectedCell] = 0;
                                                                break;
                                                            }
                                                            cellState[selectedCell] = 12;
                                                            break;
                                                        default:
                                                            return;
                                                    }
                                                    break;
                                                default:
                                                    return;
                                            }
                                            break;
                                        default:
                                            return;
                                    }
                                    break;
                                }
                        }
                        // Reached by stage changes that break normally; navigation and the returns
                        // above leave the timer as it is.
                        cellTimer[selectedCell] = 0;
                        return;
                    }
                    break;
                }
            case 1:
                {
                    if (debugMode && Math.abs(keyCode) == KEY_POUND && saveData.scores[3][0] < 19) {
                        saveData.scores[3][0]++;
                        saveData.saveScore(saveData.count + 3 + 1, saveData.scores[3]);
                        initEndlessLevel();
                    }
                    // The menu key works only while no ball is in flight.
                    if (Math.abs(keyCode) == menuKey && !handDown[0] && !handDown[1]) {
                        menuReady = true;
                        setState(2);
                    }
                    if (!levelUp && !gameOver && !introPending) {
                        switch (getGameAction(keyCode)) {
                            case UP:
                            case LEFT:
                            case RIGHT:
                            case DOWN:
                                // Any direction flips cursor between 0 and 1: the two options, or
                                // the two lanes during play.
                                cursor++;
                                cursor %= 2;
                                break dispatch;
                            case FIRE:
                                switch (subState) {
                                    case 0:
                                        subState = 1;
                                        score = 0;
                                        saveData.scores[modeNo][2] = 0;
                                        // Session start: 15 or 45 turns, stored in slot 3, with
                                        // the choice stored in setting 7, which later picks the
                                        // rank table; the image cache is emptied once the choice
                                        // screen is left.
                                        saveData.scores[modeNo][3] = turnsLeft = cursor == 0 ? 15 : 45;
                                        turnsUsed = 0;
                                        saveData.saveScore(saveData.count + modeNo + 1, saveData.scores[modeNo]);
                                        saveData.saveSetting(7, cursor);
                                        imageCache.clear();
                                        System.gc();
                                        break;
                                    case 1:
                                        // A throw needs a free lane and a turn left; the ball gets
                                        // one of four pictures at random.
                                        if (!handDown[cursor] && turnsLeft > 0) {
                                            handDown[cursor] = true;
                                            ballFrame[cursor] = Math.abs(random.nextInt() % 4);
                                            turnsUsed++;
                                            turnsLeft--;
                                            break;
                                        }
                                        return;
                                    case 2:
                                        // 0 opens the prize draw; 1 returns to the choice screen
                                        // and the menu.
                                        if (cursor == 0) {
                                            setState(9);
                                            break;
                                        }
                                        subState = 0;
                                        menuReady = true;
                                        setState(2);
                                        return;
                                    default:
                                        return;
                                }
                                break dispatch;
                            default:
                                break;
                        }
                        return;
                    }
                    break;
                }
            case 2:
                {
                    if (debugMode && Math.abs(keyCode) == KEY_POUND && endlessMode) {
                        int slot = endlessMode ? 3 : 2;
                        if (saveData.scores[slot][0] < 19) {
                            saveData.scores[slot][0]++;
                            saveData.saveScore(saveData.count + slot + 1, saveData.scores[slot]);
                            if (endlessMode) {
                                initEndlessLevel();
                            } else {
                                initLevelMode1();
                            }
                        }
                    } else if (debugMode && subState > 0 && subState < 5) {
                        // Debug keys: * resets the ball and the recorded trail; 0, 2, 4, 6 and 8
                        // force bonus index 4, 0, 1, 2 and 3 and go to launch.
                        switch (keyCode) {
                            case KEY_STAR:
                                pendingBalls = 0;
                                resetBall(0);
                                ballTrail = new int[5000][2];
                                return;
                            case KEY_NUM0:
                                bonusIndex = 4;
                                subState = 3;
                                return;
                            case KEY_NUM2:
                                bonusIndex = 0;
                                subState = 3;
                                return;
                            case KEY_NUM4:
                                bonusIndex = 1;
                                subState = 3;
                                return;
                            case KEY_NUM6:
                                bonusIndex = 2;
                                subState = 3;
                                return;
                            case KEY_NUM8:
                                bonusIndex = 3;
                                subState = 3;
                                return;
                            default:
                                break;
                        }
                    }
                    if (!levelUp && !gameOver && !introPending) {
                        // Back in idle opens the cash-out choice outside endless mode, finishing
                        // any tally at once; during the roulette it moves to launch.
                        if (Math.abs(keyCode) == backKey) {
                            switch (subState) {
                                case 1:
                                    if (!endlessMode) {
                                        subState = 5;
                                        if (tallying) {
                                            ballsLeft = winBalls;
                                            tallying = false;
                                            tallyTicks = 0;
                                        }
                                        return;
                                    }
                                    break dispatch;
                                case 2:
                                    subState = 3;
                                    return;
                                case 4:
                                    if (debugMode) {
                                        resetBall(0);
                                        return;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        // The menu key works outside the choice, launch, flight and cash-out
                        // phases; a running tally is finished at once.
                        if (Math.abs(keyCode) == menuKey && subState != 0 && subState != 3 && subState != 4 && subState != 5) {
                            if (tallying) {
                                ballsLeft = winBalls;
                                tallying = false;
                                tallyTicks = 0;
                            }
                            menuReady = true;
                            setState(2);
                        }
                        switch (getGameAction(keyCode)) {
                            case UP:
                            case LEFT:
                                if (debugMode && debugPower > 1) {
                                    debugPower--;
                                }
                                cursor++;
                                cursor %= 2;
                                return;
                            case RIGHT:
                            case DOWN:
                                if (debugMode) {
                                    debugPower++;
                                }
                                cursor++;
                                cursor %= 2;
                                return;
                            case FIRE:
                                switch (subState) {
                                    case 0:
                                        subState = 1;
                                        ballsLeft = cursor == 0 ? 25 : 50;
                                        saveData.scores[modeNo][3] = ballsLeft;
                                        saveData.saveScore(saveData.count + modeNo + 1, saveData.scores[modeNo]);
                                        saveData.saveSetting(8, cursor);
                                        imageCache.clear();
                                        System.gc();
                                        return;
                                    case 1:
                                        // Fire in idle opens the roulette and then, like fire
                                        // during the roulette, reaches the stake code after the
                                        // switch: one ball moves from ballsLeft to ballsUsed and
                                        // the flash starts.
                                        subState = 2;
                                        break;
                                    case 2:
                                        break;
                                    case 3:
                                        // Frames since the press index powerCurve; past its end
                                        // the last power stays. Velocity is twice the power,
                                        // straight up, and the flight clock starts now.
                                        if (frameTick - keyFrame < powerCurve.length) {
                                            ballPower = powerCurve[frameTick - keyFrame];
                                        }
                                        ballVel = ballPower << 1;
                                        ball.velocity.x = 0;
                                        ball.velocity.y = -ballVel;
                                        ball.startTick = frameTick;
                                        ballFired = true;
                                        return;
                                    case 5:
                                        // 0 cashes out: the score joins the game total, which is
                                        // ranked in table 4 + setting 8, and the prize draw opens.
                                        if (cursor == 0) {
                                            saveData.scores[modeNo][1] += score;
                                            score = 0;
                                            saveData.scores[modeNo][2] = 0;
                                            saveData.addRankScore(2 * modeNo + saveData.settings[8], saveData.scores[modeNo][1] + score);
                                            setState(9);
                                            return;
                                        }
                                        // 1 saves score and balls for later and returns to the
                                        // menu; a run with no balls left is ranked now.
                                        saveData.scores[modeNo][2] = score;
                                        saveData.scores[modeNo][3] = ballsLeft;
                                        saveData.saveScore(saveData.count + modeNo + 1, saveData.scores[modeNo]);
                                        if (saveData.scores[modeNo][3] == 0) {
                                            saveData.addRankScore(2 * modeNo + saveData.settings[8], saveData.scores[modeNo][1] + score);
                                        }
                                        subState = 1;
                                        menuReady = true;
                                        setState(2);
                                        break dispatch;
                                    default:
                                        break dispatch;
                                }
                                if (ballsLeft >= 1) {
                                    bonusFlash = true;
                                    flashFrame = 0;
                                    ballsUsed++;
                                    ballsLeft--;
                                    winBalls--;
                                    return;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    return;
                }
            default:
                break;
        }
    }

    /**
     * Touch counterpart of handleGameKey, in screen pixels. During launch updateMode3 calls it
     * every frame while the pointer is held.
     */
    private void handlePointerAt(int px, int py) {
        // Touch counterpart of handleGameKey, mapping taps on pictures to the same state changes.
        dispatch: switch (modeNo) {
            case 0:
                {
                    if (!levelUp && !gameOver && frameTick >= 20 && subState == 1) {
                        // The throw button spans from the left edge to the picture width at the
                        // cover button's height.
                        if (px > 0 && px < imageWidth("m1_throw") && py > coverPos.y && py < coverPos.y + imageHeight("m1_throw")) {
                            throwHeld = true;
                            coverHeld = false;
                        }
                        if (px > coverPos.x && px < coverPos.x + imageWidth("m1_cover") && py > coverPos.y && py < coverPos.y + imageHeight("m1_cover")) {
                            coverHeld = true;
                            throwHeld = false;
                            chosenItem = -2;
                        }
                        // The item strip spans x 58-233, 35 pixels per item: x 130 gives (130 -
                        // 58) / 35 = 2.
                        if (px > 58 && px < 233 && py > 75 && py < 105) {
                            itemChosen = true;
                            chosenItem = (px - 58) / 35;
                            System.out.println("#2 m1_choose_item:" + chosenItem);
                            coverHeld = false;
                            throwHeld = false;
                        }
                        if (px > cellsOrigin.x && px < cellsOrigin.x + 4 * cellSize[0] && py > cellsOrigin.y && py < cellsOrigin.y + 2 * cellSize[1]) {
                            // Tapped cell is 4 * row + column, so the second row, third column
                            // gives 6.
                            selectedCell = 4 * ((py - cellsOrigin.y) / cellSize[1]) + (px - cellsOrigin.x) / cellSize[0];
                            if (throwHeld) {
                                if (cellState[selectedCell] > 0) {
                                    if (endlessMode) {
                                        cellState[selectedCell] = 0;
                                    } else {
                                        cellState[selectedCell] = 12;
                                    }
                                    cellTimer[selectedCell] = 0;
                                }
                            } else {
                                switch (cellState[selectedCell]) {
                                    case 0:
                                        subState = 2;
                                        subTicks = 0;
                                        break;
                                    case 2:
                                        // With cover held an open cell is covered; with an item
                                        // chosen it is filled.
                                        if (coverHeld) {
                                            cellState[selectedCell] = 4;
                                            cellTimer[selectedCell] = 0;
                                            break;
                                        }
                                        if (!coverHeld && itemChosen) {
                                            coverHeld = false;
                                            cellItem[selectedCell] = chosenItem;
                                            subState = 3;
                                            subTicks = 0;
                                        }
                                        break;
                                    case 6:
                                        cellState[selectedCell] = 7;
                                        cellTimer[selectedCell] = 0;
                                        break;
                                    case 9:
                                        cellState[selectedCell] = 11;
                                        for (int i = 0; i < questionSlots; i++) {
                                            if (cellItem[selectedCell] == questions[i]) {
                                                cellAnswer[selectedCell] = i;
                                                questions[i] = -1;
                                                cellState[selectedCell] = 10;
                                                cellTimer[selectedCell] = 0;
                                                break;
                                            }
                                        }
                                        break;
                                    case 11:
                                        if (endlessMode) {
                                            cellState[selectedCell] = 0;
                                            cellTimer[selectedCell] = 0;
                                            break;
                                        }
                                        cellState[selectedCell] = 12;
                                        cellTimer[selectedCell] = 0;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // The opening tool works on an empty selected cell and clears the other
                        // tool choices.
                        if (px > tool1Pos.x && px < tool1Pos.x + imageWidth("m1_tool1") && py > tool1Pos.y && py < tool1Pos.y + imageHeight("m1_tool1")
                                && cellState[selectedCell] == 0) {
                            coverHeld = false;
                            throwHeld = false;
                            chosenItem = -2;
                            subState = 2;
                            subTicks = 0;
                        }
                        // The back corner pauses the countdown and leaves for the menu, as the
                        // menu key does.
                        if (px > getWidth() - imageWidth("m1_back") && py > getHeight() - imageHeight("m1_back") && !levelUp) {
                            countdown.pause();
                            menuReady = true;
                            resumeFlag = true;
                            setState(2);
                        }
                        return;
                    }
                    break;
                }
            case 1:
                {
                    if (px > getWidth() - imageWidth("m1_back") && py > getHeight() - imageHeight("m1_back") && !handDown[0]
                            && !handDown[1]) {
                        menuReady = true;
                        setState(2);
                    }
                    switch (subState) {
                        case 0:
                            if (px > selectMPos[0].x && px < selectMPos[0].x + frameWidth("select_m") && py > selectMPos[0].y
                                    && py < selectMPos[0].y + 2 * frameHeight("select_m")) {
                                cursor = (py - selectMPos[0].y) / frameHeight("select_m");
                                subState = 1;
                                score = 0;
                                saveData.scores[modeNo][2] = 0;
                                saveData.scores[modeNo][3] = turnsLeft = cursor == 0 ? 15 : 45;
                                turnsUsed = 0;
                                saveData.saveScore(saveData.count + modeNo + 1, saveData.scores[modeNo]);
                                saveData.saveSetting(7, cursor);
                                imageCache.clear();
                                System.gc();
                                break dispatch;
                            }
                            break;
                        case 1:
                            if (px > m2Bg2Pos.x + handPos[0].x && px < m2Bg2Pos.x + handPos[0].x + frameWidth("m2_hand")
                                    || px > m2Bg2Pos.x + handPos[1].x && px < m2Bg2Pos.x + handPos[1].x + frameWidth("m2_hand")) {
                                // Lane from x: the offset from lane 0 divided by the lane spacing.
                                cursor = (px - (m2Bg2Pos.x + handPos[0].x)) / (handPos[1].x - handPos[0].x);
                                if (!handDown[cursor] && turnsLeft > 0) {
                                    handDown[cursor] = true;
                                    ballFrame[cursor] = Math.abs(random.nextInt() % 4);
                                    turnsUsed++;
                                    turnsLeft--;
                                    break dispatch;
                                }
                            }
                            break;
                        case 2:
                            {
                                int[] pos = {(getWidth() - imageWidth("board5")) / 2, (getHeight() - imageHeight("board5")) / 2};
                                // The board's two rows are 26 pixels each, 52 in all; row 0 opens
                                // the prize draw.
                                if (px > pos[0] + prizeArrPos[0].x && px < pos[0] + prizeArrPos[1].x && py > pos[1] + prizeArrPos[0].y
                                        && py < pos[1] + prizeArrPos[0].y + 52) {
                                    cursor = (py - (pos[1] + prizeArrPos[0].y)) / 26;
                                    if (cursor == 0) {
                                        setState(9);
                                        break dispatch;
                                    }
                                    subState = 0;
                                    menuReady = true;
                                    setState(2);
                                }
                                break;
                            }
                        default:
                            break;
                    }
                    return;
                }
            case 2:
                {
                    if (px > getWidth() - imageWidth("m1_back") && py > getHeight() - imageHeight("m1_back") && subState != 0
                            && subState != 3 && subState != 4 && subState != 5) {
                        if (tallying) {
                            ballsLeft = winBalls;
                            tallying = false;
                            tallyTicks = 0;
                        }
                        menuReady = true;
                        setState(2);
                    }
                    if (px > m3StartPos.x && px < m3StartPos.x + imageWidth("m3_start") && py > m3StartPos.y && py < m3StartPos.y + imageHeight("m3_start")) {
                        switch (subState) {
                            case 1:
                                if (!endlessMode) {
                                    subState = 5;
                                    if (tallying) {
                                        ballsLeft = winBalls;
                                        tallying = false;
                                        tallyTicks = 0;
                                    }
                                    return;
                                }
                                break dispatch;
                            case 2:
                                subState = 3;
                                return;
                            default:
                                break;
                        }
                    }
                    switch (subState) {
                        case 0:
                            if (px > selectMPos[0].x && px < selectMPos[0].x + frameWidth("select_m") && py > selectMPos[0].y
                                    && py < selectMPos[0].y + 2 * frameHeight("select_m")) {
                                cursor = (py - selectMPos[0].y) / frameHeight("select_m");
                                subState = 1;
                                ballsLeft = cursor == 0 ? 25 : 50;
                                saveData.scores[modeNo][3] = ballsLeft;
                                saveData.saveScore(saveData.count + modeNo + 1, saveData.scores[modeNo]);
                                saveData.saveSetting(8, cursor);
                                imageCache.clear();
                                System.gc();
                                return;
                            }
                            break dispatch;
                        case 1:
                            // A tap at x beyond the ball count and above the bottom of the bonus
                            // label opens the roulette, and in idle or roulette phase it also
                            // stakes a ball below.
                            if (px > ballsLeftPos.x && py < m3BonusNoPos[4].y + imageHeight("m3_10")) {
                                subState = 2;
                            }
                            break;
                        case 2:
                            break;
                        case 3:
                            // Taps at the spring area launch, with power set by how long the
                            // pointer has been held.
                            if (px > springPos.x - frameWidth("m3_spring") && py > springPos.y) {
                                if (frameTick - keyFrame < powerCurve.length) {
                                    ballPower = powerCurve[frameTick - keyFrame];
                                }
                                ballVel = ballPower << 1;
                                ball.velocity.x = 0;
                                ball.velocity.y = -ballVel;
                                ball.startTick = frameTick;
                                ballFired = true;
                                return;
                            }
                            break dispatch;
                        case 5:
                            {
                                int[] pos = {(getWidth() - imageWidth("board5")) / 2, (getHeight() - imageHeight("board5")) / 2};
                                if (px > pos[0] + prizeArrPos[0].x && px < pos[0] + prizeArrPos[1].x && py > pos[1] + prizeArrPos[0].y
                                        && py < pos[1] + prizeArrPos[0].y + 52) {
                                    cursor = (py - (pos[1] + prizeArrPos[0].y)) / 26;
                                    if (cursor == 0) {
                                        saveData.scores[modeNo][1] += score;
                                        score = 0;
                                        saveData.scores[modeNo][2] = 0;
                                        saveData.addRankScore(2 * modeNo + saveData.settings[8], saveData.scores[modeNo][1] + score);
                                        setState(9);
                                        return;
                                    }
                                    saveData.scores[modeNo][2] = score;
                                    saveData.scores[modeNo][3] = ballsLeft;
                                    saveData.saveScore(saveData.count + modeNo + 1, saveData.scores[modeNo]);
                                    if (saveData.scores[modeNo][3] == 0) {
                                        saveData.addRankScore(2 * modeNo + saveData.settings[8], saveData.scores[modeNo][1] + score);
                                    }
                                    subState = 1;
                                    menuReady = true;
                                    setState(2);
                                }
                                break dispatch;
                            }
                        default:
                            break dispatch;
                    }
                    if (px > ballsLeftPos.x && py < m3BonusNoPos[4].y + imageHeight("m3_10") && ballsLeft >= 1) {
                        bonusFlash = true;
                        flashFrame = 0;
                        ballsUsed++;
                        ballsLeft--;
                        winBalls--;
                        return;
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Records the press for polling (pointerDown, position and keyFrame), then handles the tap for
     * the current screen.
     */
    protected final void pointerPressed(int x, int y) {
        pointerDown = true;
        keyFrame = frameTick;
        pointerX = x;
        pointerY = y;
        switch (state) {
            case 0:
                {
                    int[] logoPos = {(getWidth() - imageWidth("0logo")) / 2, 50};
                    int[] soundPos = {logoPos[0] + (imageWidth("0logo") - imageWidth("0sound")) / 2, logoPos[1] + imageHeight("0logo") + 30};
                    if (x > soundPos[0] + toggleOffset[0] && x < soundPos[0] + toggleOffset[0] + toggleSize[0] + 55 && y > soundPos[1] + toggleOffset[1]
                            && y < soundPos[1] + toggleOffset[1] + toggleSize[1]) {
                        // The left half stores 1 and the right half 0, matching the highlight
                        // drawn in drawScreen; the splash then follows.
                        saveData.settings[0] = (x - (soundPos[0] + toggleOffset[0])) / 55;
                        saveData.settings[0] = (saveData.settings[0] + 1) % 2;
                        saveData.saveSetting(0, saveData.settings[0]);
                        setState(1);
                    }
                    return;
                }
            case 2:
                if (x > menuPos.x && x < menuPos.x + imageWidth("menu") && y > menuPos.y && y < menuPos.y + imageHeight("menu")
                        && (menuReady || y > menuPos.y + 26)) {
                    // Rows are 26 pixels, so a tap at menuPos.y + 60 selects row 2. The right part
                    // of rows with codes 2 and 4 flips their setting instead of running the
                    // action.
                    menuIndex = (y - menuPos.y) / 26;
                    if (menuItems[menuIndex] == 2 && x > menuMPos.x) {
                        saveData.settings[6]++;
                        saveData.settings[6] %= 2;
                        saveData.saveSetting(6, saveData.settings[6]);
                        break;
                    }
                    if (menuItems[menuIndex] == 4 && x > offPos.x) {
                        saveData.settings[0]++;
                        saveData.settings[0] %= 2;
                        if (saveData.settings[0] == 0) {
                            stopSound();
                        }
                        saveData.saveSetting(0, saveData.settings[0]);
                        break;
                    }
                    activateMenuItem();
                }
                return;
            case 3:
                if (x > getWidth() - imageWidth("back") && y > getHeight() - imageHeight("back")) {
                    setState(2);
                    break;
                }
                // A tap near the first arrow steps the table forward; one past the second arrow
                // steps it back.
                if (x < arr3Pos[0].x + frameWidth("arr3") && y > arr3Pos[0].y && y < arr3Pos[0].y + frameHeight("arr3")) {
                    rankIndex++;
                    rankIndex = rankIndex % saveData.count;
                } else {
                    if (x <= arr3Pos[1].x || y <= arr3Pos[0].y || y >= arr3Pos[0].y + frameHeight("arr3")) {
                        return;
                    }
                    rankIndex = rankIndex - 1 < 0 ? saveData.count - 1 : rankIndex - 1;
                }
                return;
            case 5:
                // A tap turns to the second help page, then returns to the menu.
                if (helpPage >= 1) {
                    setState(2);
                    break;
                }
                helpPage++;
                return;
            case 6:
                handlePointerAt(x, y);
                return;
            case 7:
                {
                    boolean startGame = false;
                    switch (subMenu) {
                        case 0:
                            // Three game icons 68 pixels wide each, starting at selectWPos.x.
                            if (x > selectWPos.x && x < selectWPos.x + 204 && y > selectPos.y && y < selectPos.y + imageHeight("select")) {
                                subIndex = (x - selectWPos.x) / 68;
                                if (saveData.settings[selectIndexes[subIndex] + 2] == 0) {
                                    startGame = true;
                                    modeNo = selectIndexes[subIndex];
                                    break;
                                }
                                subMenu = selectIndexes[subIndex] + 1;
                                subIndex = 0;
                            }
                            break;
                        case 1:
                        case 4:
                            // Rows of 26 pixels in a 78-pixel block; row 0 continues game 0 in
                            // subMenu 1 and the endless run in subMenu 4.
                            if (x > arr3Grid[0][0].x && x < arr3Grid[0][1].x && y > arr3Grid[0][0].y && y < arr3Grid[0][0].y + 78) {
                                switch (subIndex = (y - arr3Grid[0][0].y) / 26) {
                                    case 0:
                                        if (subMenu == 1) {
                                            modeNo = subMenu - 1;
                                            endlessMode = false;
                                            initLevelMode1();
                                            break;
                                        }
                                        endlessMode = true;
                                        initEndlessLevel();
                                        break;
                                    case 1:
                                        subMenu += 4;
                                        subIndex = 0;
                                        break;
                                    case 2:
                                        setState(2);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        case 2:
                        case 3:
                            if (x > arr3Grid[1][0].x && x < arr3Grid[1][1].x && y > arr3Grid[1][0].y && y < arr3Grid[1][0].y + 78) {
                                switch (subIndex = (y - arr3Grid[1][0].y) / 26) {
                                    case 0:
                                        modeNo = subMenu - 1;
                                        endlessMode = false;
                                        switch (modeNo) {
                                            case 0:
                                                initLevelMode1();
                                                break;
                                            case 1:
                                                initLevelMode2();
                                                break;
                                            case 2:
                                                initLevelMode3();
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 1:
                                        subMenu += 4;
                                        subIndex = 0;
                                        break;
                                    case 2:
                                        setState(2);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            if (x > arr3Grid[2][0].x && x < arr3Grid[2][1].x + frameWidth("arr3") && y > arr3Grid[2][0].y
                                    && y < arr3Grid[2][0].y + 26) {
                                // A tap on the mid3_no area confirms the current choice; elsewhere
                                // in the row it toggles the choice.
                                if (x > mid3NoPos.x && x < mid3NoPos.x + imageWidth("mid3_no")) {
                                    switch (subIndex) {
                                        case 0:
                                            subMenu -= 4;
                                            subIndex = 1;
                                            break;
                                        case 1:
                                            modeNo = subMenu - 5;
                                            startGame = true;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                subIndex = ++subIndex % 2;
                            }
                            break;
                        default:
                            break;
                    }
                    if (startGame) {
                        switch (modeNo) {
                            case 0:
                                endlessMode = false;
                                initMode1();
                                return;
                            case 1:
                                endlessMode = false;
                                initMode2();
                                return;
                            case 2:
                                endlessMode = false;
                                initMode3();
                                return;
                            case 3:
                                endlessMode = true;
                                startEndless();
                                break;
                            default:
                                break;
                        }
                    }
                    return;
                }
            case 9:
                // Same settlement as the key path in keyPressed, without its 30-frame delay.
                if (giftState > 0) {
                    if (saveData.scores[modeNo][1] > prizeTable[modeNo - 1][2]) {
                        saveData.scores[modeNo][1] -= prizeTable[modeNo - 1][2];
                    } else if (saveData.scores[modeNo][1] > prizeTable[modeNo - 1][0]) {
                        System.out.print("scores.saveData[" + modeNo + "][1]:" + saveData.scores[modeNo][1] + " > " + prizeTable[modeNo - 1][0]);
                        System.out.println(" " + (saveData.scores[modeNo][1] > prizeTable[modeNo - 1][0]));
                        saveData.scores[modeNo][1] = 0;
                    }
                    saveData.scores[modeNo][2] = 0;
                    saveData.scores[modeNo][3] = 0;
                    saveData.saveScore(saveData.count + modeNo + 1, saveData.scores[modeNo]);
                    setState(2);
                }
                break;
            case 10:
                setState(2);
                return;
            default:
                break;
        }
    }

    protected final void pointerReleased(int x, int y) {
        pointerDown = false;
    }

    /**
     * Runs a menu action by code: 1 returns to play, 2 opens the selection or starts endless, 3
     * ranking, 4 sound, 5 help, 6 about, 7 saves and exits.
     */
    private void activateMenuItem() {
        switch (menuItems[menuIndex]) {
            case 1:
                // A game 1 or 2 session with no turns or balls left is set up again, so the return
                // lands on its choice screen.
                if (saveData.settings[1] == 2 && saveData.scores[1][3] == 0) {
                    endlessMode = false;
                    initLevelMode2();
                }
                if (saveData.settings[1] == 3 && saveData.scores[2][3] == 0) {
                    endlessMode = false;
                    initLevelMode3();
                }
                setState(6);
                return;
            case 2:
                // When setting 6 is 1 and setting 5 is not 1, a new endless run starts at once;
                // otherwise the selection screen opens, at subMenu 4 when setting 6 is 1.
                if (saveData.settings[6] != 0 && (saveData.settings[6] != 1 || saveData.settings[5] != 1)) {
                    startEndless();
                    return;
                }
                setState(7);
                return;
            case 3:
                setState(3);
                return;
            case 4:
                saveData.settings[0]++;
                saveData.settings[0] %= 2;
                if (saveData.settings[0] == 0) {
                    stopSound();
                }
                saveData.saveSetting(0, saveData.settings[0]);
                return;
            case 5:
                setState(5);
                return;
            case 6:
                setState(10);
                return;
            case 7:
                // Stored data is flushed before the application is destroyed.
                saveData.flush();
                midlet.destroyApp(true);
                break;
            default:
                break;
        }
    }

    /**
     * Starts a new endless run: clears the first rankSize entries of row 3, stores it, marks a run
     * in setting 5 and enters the first level.
     */
    private void startEndless() {
        for (int i = 0; i < saveData.rankSize; i++) {
            saveData.scores[3][i] = 0;
        }
        saveData.saveScore(saveData.count + 3 + 1, saveData.scores[3]);
        saveData.saveSetting(5, 1);
        initEndlessLevel();
    }

    /**
     * Picks the game for the current level count: count % 3 gives game 0, 1 or 2, so count 4 gives
     * game 1; count 19 and above gives game 2. Setting 1 becomes 4, which later routes ranking and
     * screen 8 to endless. subState is forced to 1 for games 1 and 2, skipping their choice
     * screen.
     */
    private void initEndlessLevel() {
        endlessMode = true;
        saveData.saveSetting(1, 4);
        if (saveData.scores[3][0] < 19) {
            switch (saveData.scores[3][0] % 3) {
                case 0:
                    initLevelMode1();
                    break;
                case 1:
                    initLevelMode2();
                    subState = 1;
                    break;
                case 2:
                    initLevelMode3();
                    subState = 1;
                    break;
                default:
                    break;
            }
        } else {
            initLevelMode3();
        }
        imageCache.clear();
        System.gc();
    }

    /**
     * Fresh game 0: the level and totals are zeroed and stored, setting 2 marks it in progress,
     * then the first level is set up.
     */
    private void initMode1() {
        modeNo = 0;
        itemChosen = false;
        coverHeld = false;
        throwHeld = false;
        chosenItem = -2;
        levelNo = 0;
        saveData.scores[0][0] = 0;
        score = 0;
        saveData.scores[0][1] = 0;
        saveData.saveScore(saveData.count + modeNo + 1, saveData.scores[0]);
        saveData.saveSetting(2, 1);
        initLevelMode1();
    }

    /**
     * Sets up a game 0 level: the level comes from levelOrder in endless mode, else from the saved
     * count. Cells, questions and counters get new arrays, six questions are dealt, and play
     * starts at 150 ms per frame behind the 20-frame banner.
     */
    private void initLevelMode1() {
        System.out.println("init_m1_Level()---------------");
        modeNo = 0;
        itemChosen = false;
        coverHeld = false;
        throwHeld = false;
        chosenItem = -2;
        if (endlessMode) {
            levelNo = levelOrder[saveData.scores[3][0]];
            savedScore = saveData.scores[3][2];
        } else {
            saveData.saveSetting(1, modeNo + 1);
            levelNo = saveData.scores[modeNo][0];
        }
        score = 0;
        // Rows of m1LevelTable cover five levels each; levelNo / 5 picks the row, and column 3
        // sets the countdown.
        countdown = new Countdown(m1LevelTable[levelNo / 5][3], false);
        subState = 1;
        questionsDealt = 0;
        answered = 0;
        cellAnswer = new int[cellCount];
        questions = new int[questionSlots];
        selectedCell = 0;
        chosenItem = -2;
        cellState = new int[cellCount];
        cellItem = new int[cellCount];
        cellTimer = new int[cellCount];
        subTicks = 0;
        System.out.print("level: " + (levelNo + 1) + " --- "
                + (m1LevelTable[levelNo / 5][0] + (levelNo - levelNo / 5 * 5) * m1LevelTable[levelNo / 5][2]) + " = ");
        System.out.println(m1LevelTable[levelNo / 5][0] + " + " + (levelNo - levelNo / 5 * 5) + " * " + m1LevelTable[levelNo / 5][2]);
        for (int i = 0; i < questionSlots; i++) {
            refillQuestion(i);
        }
        gameOver = false;
        levelUp = false;
        resumeFlag = false;
        setState(6);
        frameTick = 0;
        frameDelay = 150L;
    }

    /**
     * Deals a random item kind (column 1 gives the number of kinds) into the slot while fewer than
     * the target have been dealt; otherwise the slot keeps its value. The target is column 0 plus
     * (levelNo % 5) times column 2, so level 7 uses row 1 and two steps. Once answered reaches the
     * target, the level is won.
     */
    private void refillQuestion(int slot) {
        if (questionsDealt < m1LevelTable[levelNo / 5][0] + (levelNo - levelNo / 5 * 5) * m1LevelTable[levelNo / 5][2]) {
            questions[slot] = Math.abs(random.nextInt()) % m1LevelTable[levelNo / 5][1];
            questionsDealt++;
        }
        if (answered >= m1LevelTable[levelNo / 5][0] + (levelNo - levelNo / 5 * 5) * m1LevelTable[levelNo / 5][2]) {
            levelUp = true;
            playSound(2);
            frameTick = 0;
        }
    }

    /**
     * Fresh game 1: level, totals and turns are zeroed and stored, setting 3 marks it in progress,
     * then the level is set up.
     */
    private void initMode2() {
        modeNo = 1;
        System.out.println("init_m2_Game()---------------");
        saveData.saveSetting(3, 1);
        levelNo = 0;
        saveData.scores[modeNo][0] = 0;
        saveData.scores[modeNo][1] = 0;
        score = 0;
        saveData.scores[modeNo][2] = 0;
        turnsLeft = 0;
        saveData.scores[modeNo][3] = 0;
        turnsUsed = 0;
        saveData.saveScore(saveData.count + modeNo + 1, saveData.scores[modeNo]);
        initLevelMode2();
    }

    /**
     * Sets up a game 1 level: endless takes its turns from column 1 of the level row and shows the
     * intro board; otherwise the saved score and turns are restored. Speed restarts at 1 at 80 ms
     * per frame. initBallSlot sets subState 1, so the zero-turn check comes after it and opens the
     * choice screen.
     */
    private void initLevelMode2() {
        System.out.println("init_m2_Level()---------------");
        modeNo = 1;
        if (endlessMode) {
            levelNo = levelOrder[saveData.scores[3][0]];
            score = 0;
            turnsLeft = speedTable[levelNo][1];
            savedScore = saveData.scores[3][2];
            introPending = true;
        } else {
            saveData.saveSetting(1, modeNo + 1);
            levelNo = saveData.scores[modeNo][0];
            score = saveData.scores[modeNo][2];
            turnsLeft = saveData.scores[modeNo][3];
        }
        turnsUsed = 0;
        initBallSlot(0);
        initBallSlot(1);
        speedTicks = 0;
        speedLevel = 1;
        speedUpTicks = 0;
        speedUp = false;
        levelUp = false;
        gameOver = false;
        if (turnsLeft == 0) {
            subState = 0;
        }
        frameDelay = 80L;
        setState(6);
        frameTick = 0;
    }

    /**
     * Puts a lane's ball back at ballStart and lifts its hand; it also clears speedUp and sets
     * subState 1, so each reset hides the speed-up banner.
     */
    private void initBallSlot(int lane) {
        ballPos[lane] = new Vec2(ballStart[lane].x, ballStart[lane].y);
        ballTicks[lane] = 0;
        handDown[lane] = false;
        ballFalling[lane] = false;
        speedUp = false;
        subState = 1;
    }

    /**
     * Fresh game 2: level, totals and balls are zeroed and stored, setting 4 marks it in progress,
     * then the level is set up.
     */
    private void initMode3() {
        modeNo = 2;
        saveData.saveSetting(4, 1);
        levelNo = 0;
        saveData.scores[modeNo][0] = 0;
        saveData.scores[modeNo][1] = 0;
        score = 0;
        saveData.scores[modeNo][2] = 0;
        ballsLeft = 0;
        saveData.scores[modeNo][3] = 0;
        saveData.saveScore(saveData.count + modeNo + 1, saveData.scores[modeNo]);
        initLevelMode3();
    }

    /**
     * Sets up a game 2 level: endless takes its balls from column 1 of the level row, or half the
     * saved value at level 19, and shows the intro board; otherwise the saved score and balls are
     * restored. resetBall runs first, then a non-endless level with no balls goes to the choice
     * screen.
     */
    private void initLevelMode3() {
        System.out.println("init_m3_Level()---------------");
        modeNo = 2;
        if (endlessMode) {
            levelNo = levelOrder[saveData.scores[3][0]];
            score = 0;
            ballsLeft = bonusTable[levelNo][1];
            savedScore = saveData.scores[3][2];
            if (saveData.scores[3][0] == 19) {
                ballsLeft = savedScore / 2;
            }
            introPending = true;
        } else {
            saveData.saveSetting(1, modeNo + 1);
            levelNo = saveData.scores[modeNo][0];
            score = saveData.scores[modeNo][2];
            ballsLeft = saveData.scores[modeNo][3];
        }
        resetBall(0);
        levelUp = false;
        gameOver = false;
        tallying = false;
        tallyTicks = 0;
        if (ballsLeft == 0 && !endlessMode) {
            subState = 0;
        }
        setState(6);
        frameDelay = 80L;
        frameTick = 0;
    }

    /**
     * Mode 0 ends a launch cycle: back to idle with no stake, and with no balls left endless play
     * ends while other play opens the cash-out choice. Any other mode returns to the launch phase.
     * Each call builds a new Ball and relaxes the spring.
     */
    public final void resetBall(int mode) {
        if (mode == 0) {
            subState = 1;
            bonusFlash = false;
            bonusEnded = true;
            ballsUsed = 0;
            if (ballsLeft <= 0) {
                if (endlessMode) {
                    gameOver = true;
                    playSound(1);
                    frameTick = 0;
                } else {
                    subState = 5;
                }
            }
        } else {
            subState = 3;
        }
        ball = new Ball(this);
        ballFired = false;
        ballPower = ballPowerTable[0];
        System.out.println("----init_m3_BallPos-----");
    }

    /**
     * Start of a span of the given size centred between start and end: centerX(0, 100, 40) is 30,
     * and an odd leftover rounds toward zero.
     */
    public static int centerX(int start, int end, int size) {
        return start + (end - start - size) / 2;
    }

    /**
     * Parses each string as a decimal int; Integer.parseInt throws NumberFormatException on text
     * that is not a number.
     */
    public static int[] parseInts(String[] values) {
        int[] result = new int[values.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = Integer.parseInt(values[i]);
        }
        return result;
    }

    /**
     * Switches screens. Rendering stops and the thread sleeps one frame period, then the image
     * cache is emptied, the screen's sound started, frameTick reset and per-screen setup done.
     * state is assigned last, so the loop keeps the old screen until setup is complete. Switching
     * to the current state does nothing.
     */
    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        keyPending = false;
        try {
            loopRunning = false;
            Thread.sleep(frameDelay);
            imageCache.clear();
            System.gc();
            playSound(soundIds[newState]);
            frameTick = 0;
            switch (newState) {
                case 1:
                    playSound(4);
                    break;
                case 2:
                    // The menu runs at 150 ms per frame and reloads the message texts; initAds and
                    // showAds run on the first menu entry after play when not licensed.
                    frameDelay = 150L;
                    setFont(Font.STYLE_BOLD);
                    messages = readStrings("//MSG");
                    if (!licensed && firstRun) {
                        initAds();
                        showAds();
                        firstRun = false;
                    }
                    break;
                case 3:
                    rankIndex = 0;
                    break;
                case 5:
                    helpPage = 0;
                    break;
                case 6:
                    // Game 0 runs at 150 ms and the others at 80 ms. A return from the menu starts
                    // at frame 21, past the banner, with the countdown running again.
                    if (modeNo == 0) {
                        frameDelay = 150L;
                        if (resumeFlag) {
                            frameTick = 21;
                            countdown.resume();
                        }
                        resumeFlag = false;
                    } else {
                        frameDelay = 80L;
                    }
                    if (!licensed) {
                        firstRun = true;
                        setLeftLabel("Menu");
                        setRightLabel("Save");
                    }
                    keyPending = false;
                    setSoftKeys(0, -1);
                    break;
                case 7:
                    // Setting 6 picks the opening submenu: 0 for the game choice, 4 for the
                    // endless options.
                    if (saveData.settings[6] == 0) {
                        subMenu = 0;
                    } else {
                        subMenu = 4;
                    }
                    subIndex = 0;
                    break;
                case 8:
                    {
                        // Keys are held off while the finished total is ranked: table 0 when
                        // setting 1 is 4 (endless, row 3), table 1 otherwise (row setting 1 - 1).
                        // The in-progress flag at setting 1 + 1 is cleared, so game 0 clears
                        // setting 2 and endless clears 5. The menu then opens on row 1 without the
                        // return row.
                        keysEnabled = false;
                        playSound(2);
                        System.out.println("scores.Settings[1]: " + saveData.settings[1]);
                        int table = saveData.settings[1] == 4 ? 0 : 1;
                        saveData.addRankScore(table, saveData.scores[saveData.settings[1] - 1][1]);
                        saveData.saveSetting(saveData.settings[1] + 1, 0);
                        keysEnabled = true;
                        menuReady = false;
                        menuIndex = 1;
                        break;
                    }
                case 9:
                    giftState = 0;
                    playSound(3);
                    break;
                default:
                    break;
            }
            loopRunning = true;
            state = newState;
            return;
        } catch (Exception e1) {
            System.out.println("setState:" + e1.toString());
            return;
        }
    }

    /**
     * Handles a choice in the message box by msgState. Choice 0 returns to play in state 0 and
     * saves and exits in states 1 and 2; in state 1, choice 2 opens the third message and other
     * choices close the box.
     */
    public final synchronized void onMessageKey(int choice) {
        try {
            switch (msgState) {
                case 0:
                    if (choice == 0) {
                        inMessage = false;
                        setState(6);
                        break;
                    }
                    return;
                case 1:
                    if (choice == 0) {
                        saveData.flush();
                        midlet.destroyApp(true);
                        break;
                    }
                    if (choice == 2) {
                        try {
                            msgState = 2;
                            // The box is two lines of the first line height plus the top and
                            // bottom margins, 10 pixels narrower than the screen; centerX(0, 0,
                            // height) gives minus half the height for y.
                            int height = (MessageBox.lineHeights[0] << 1) + msgBox.margins[1] + msgBox.margins[3];
                            int width = getWidth() - 10;
                            msgBox.show(messages[msgState], 5, centerX(0, 0, height), width, height, messageStyle);
                            return;
                        } catch (Exception e1) {
                            System.out.println("setMsg err:" + e1.toString());
                            break;
                        }
                    }
                    inMessage = false;
                    break;
                case 2:
                    if (choice == 0) {
                        saveData.flush();
                        midlet.destroyApp(true);
                    }
                    return;
                default:
                    return;
            }
        } catch (Exception e1) {}
    }
}
