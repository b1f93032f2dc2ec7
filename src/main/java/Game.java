/*
 * Runs one billiards game in static state: start resets it, and loadStep's four steps load the
 * table images, build the sprite sheet, set up effects and rack the balls, in that order, since
 * each uses the one before. Keys queued by onKey reach processKey, which turns the aim, picks
 * spin, and charges and strikes the cue ball. Each update steps the Scene while balls roll;
 * endShot then applies 9-ball or puzzle rules, swaps sides and may set event, which handleEvent
 * turns into a canvas state. When side 2 is the computer, update plays its shot through
 * computerShot.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The table game: 9-ball between side 1 (the person) and side 2 (the belle or a second person),
 * and the puzzle levels. All state is static; start resets it and loadStep builds the table.
 */
public final class Game {
    public static boolean loaded;
    public static boolean paused;
    public static int loadProgress;
    // Keys buffered by onKey until the frame loop hands them to processKey; action -1 is empty
    public static int[] pendingKeys = new int[20];
    public static int[] pendingActions = new int[20];
    // What the canvas must switch to, -1 for nothing
    public static int event = -1;
    /**
     * Index of the photo won at the end of a story game, -1 when none.
     */
    public static int photoIndex = -1;
    /**
     * Summary lines set only when side 1 wins a story game, null otherwise.
     */
    public static String[] resultLines;
    // 0 quick, 1 versus, 2 story, 3 puzzle
    public static int mode;
    public static int turnCount;

    /**
     * Event codes; handleEvent turns each into its canvas state and then clears event.
     */
    private static final int EVENT_PAUSE = 0;
    private static final int EVENT_ENDING = 1;
    private static final int EVENT_LEVEL_WON = 2;
    private static final int EVENT_LEVEL_LOST = 3;
    // Aim angles are quarter degrees, 0 along +x and growing clockwise on screen
    private static final int TURN = 1440;
    // cos of each angle, 14 bit fraction
    private static int[] cosTable = new int[TURN];
    /**
     * Fill colour for each ball, indexed by ball number with the cue ball at 0.
     */
    private static final int[] BALL_COLORS = new int[] {16777215, 15782912, 2113744, 13639712, 8401056, 15761440, 2138176, 8396832, 1052688, 15782912};
    /**
     * Names for spin 0, 1 and 2, the values Scene.shoot takes for none, follow and draw.
     */
    private static final String[] SPINS = new String[] {"无", "高杆", "低杆"};
    /**
     * Puzzle levels, one row each: task (0 pot every ball, 1 pot the named ball, 2 pot them in
     * order), the named ball, strikes, the cue ball's spot, then number, x, y of each ball, in
     * table pixels.
     */
    private static final short[][] LEVELS = new short[][] {
            {0, 0, 1, 80, 80, 1, 45, 45},
            {1, 3, 2, 60, 162, 3, 130, 162, 1, 60, 60, 2, 110, 270},
            {2, 0, 3, 87, 240, 1, 45, 280, 2, 130, 45},
            {0, 0, 3, 85, 234, 1, 50, 120, 2, 125, 200},
            {1, 9, 1, 85, 250, 9, 85, 200, 1, 40, 60, 2, 130, 60},
            {2, 0, 4, 85, 160, 1, 40, 200, 2, 130, 120, 3, 85, 60},
            {0, 0, 3, 100, 234, 4, 45, 280, 5, 130, 280, 6, 85, 60},
            {1, 8, 2, 85, 270, 8, 40, 40, 1, 85, 150, 2, 60, 100}};

    /**
     * 2 sets up a puzzle level from LEVELS; any other value racks the full diamond.
     */
    private static int rules;
    /**
     * Indexes the story totals and photos, and sets the computer's aim error: it misses by up to 4
     * - belle quarter degrees.
     */
    private static int belle;
    private static int level;
    /**
     * Side 2 is the computer only when this is 2 and twoSides is set.
     */
    private static int side2;
    private static boolean twoSides;
    /**
     * Winning side, 0 while no one has won.
     */
    private static int result;
    private static Image[] tableImages;
    private static SpriteSheet table;
    static Scene scene;
    // Whose turn, 1 or 2
    static int side;
    /**
     * Index into cosTable, 0 to TURN - 1.
     */
    static int aim;
    /**
     * Strike strength in percent, 0 to 100.
     */
    static int power;
    static boolean charging;
    static int spin;
    static boolean rolling;
    /**
     * Frames the computer has waited before its shot.
     */
    private static int wait;
    /**
     * Indexed by side, so slot 0 is unused.
     */
    static int[] scores = new int[3];
    /**
     * Balls each side has potted in a row during its current turn; a foul or an empty shot sets it
     * back to 0.
     */
    private static int[] runs = new int[3];
    static int[] bestRuns = new int[3];
    // The lowest ball on the table when the shot was struck
    private static int target;
    /**
     * Strikes left in a puzzle level; 9-ball leaves it alone.
     */
    private static int strikesLeft;

    static {
        // One entry per quarter degree: angle 360 is 90 degrees, so its entry is 0, and angle 0
        // gives 16384, which stands for 1.0.
        for (int angle = 0; angle < TURN; ++angle) {
            cosTable[angle] = (int)(Math.cos(Math.toRadians(angle / 4.0)) * 16384);
        }
    }

    /**
     * Must run before loadStep, whose last step builds the scene the rest of the class uses; the
     * aim is set there too, not here.
     */
    public static void start(int rules, int belle, int level, int mode, int side2, boolean twoSides) {
        Game.rules = rules;
        Game.belle = belle;
        Game.level = level;
        Game.mode = mode;
        Game.side2 = side2;
        Game.twoSides = twoSides;
        loaded = false;
        paused = false;
        event = -1;
        result = 0;
        photoIndex = -1;
        resultLines = null;
        turnCount = 1;
        side = 1;
        power = 0;
        charging = false;
        spin = 0;
        rolling = false;
        wait = 0;
        // Fresh arrays, so scores from an earlier game never carry over.
        scores = new int[3];
        runs = new int[3];
        bestRuns = new int[3];
        // Empties the key queue so keys from the last game are not replayed.
        for (int slot = 0; slot < pendingActions.length; ++slot) {
            pendingActions[slot] = -1;
        }
        Viewport.setView(-Viewport.offsetX, -Viewport.offsetY, 120, 160);
    }

    public static int getLoadStepCount() {
        // Steps 0, 1 and 2 each have a case in loadStep and any other step racks, so four steps
        // cover the load.
        return 4;
    }

    /**
     * Step 1 reads the images of step 0, and racking needs the sheet from step 1. An image that
     * fails to load is left null.
     */
    public static void loadStep(int step) {
        switch (step) {
        case 0:
            tableImages = new Image[5];
            for (int part = 0; part < tableImages.length; ++part) {
                try {
                    tableImages[part] = Image.createImage("/table/" + part + ".png");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            break;
        case 1:
            table = new SpriteSheet(tableImages);
            table.loadTables();
            break;
        case 2:
            EffectManager.init();
            break;
        default:
            rack();
            break;
        }
    }

    private static void rack() {
        scene = new Scene(table);
        // Fixed spots from the sheet, already in 8.8; puzzle levels place balls from their row
        // instead.
        Hitbox[] spots = table.getBoxes(3);
        if (rules == 2) {
            // The row's pixel coordinates go to Hitbox with fixed false, which shifts them into
            // 8.8. For the row {1, 3, 2, 60, 162, 3, 130, 162, ...} the cue ball goes to (60,
            // 162), ball 3 to (130, 162), and 2 strikes are given.
            short[] layout = LEVELS[level];
            scene.place(0, new Hitbox(layout[3], layout[4], false));
            // Walks the number, x, y triples after the cue spot; balls the row doesn't name keep
            // the potted flag each new Ball starts with, so they stay off the table.
            for (int index = 5; index < layout.length; index += 3) {
                scene.place(layout[index], new Hitbox(layout[index + 1], layout[index + 2], false));
            }
            strikesLeft = layout[2];
            showTask();
        } else {
            // The diamond: 1 on the apex spot, 9 in the centre, the rest around it
            int[] diamond = new int[] {0, 1, 2, 3, 4, 6, 8, 9, 13, 5};
            // Index is the ball number and value the spot index: the cue ball takes spot 0 and,
            // for example, ball 9 spot 5.
            for (int number = 0; number < diamond.length; ++number) {
                scene.place(number, spots[diamond[number]]);
            }
        }
        // Opening aim points at the lowest ball placed.
        aimAtLowest();
    }

    private static void showTask() {
        short[] layout = LEVELS[level];
        // Level 1 of LEVELS, for example, names task 1 with ball 3 and starts with 2 strikes left.
        String task = layout[0] == 0 ? "全部击落" : layout[0] == 1 ? "击落" + layout[1] + "号球" : "按顺序击落";
        EffectManager.caption = task + " 剩余" + strikesLeft + "杆";
    }

    /**
     * Takes the first free slot; when all 20 hold keys, the new key is dropped.
     */
    public static void onKey(int key, int action) {
        for (int slot = 0; slot < pendingActions.length; ++slot) {
            if (pendingActions[slot] == -1) {
                pendingKeys[slot] = key;
                pendingActions[slot] = action;
                return;
            }
        }
    }

    /**
     * action 0 press, 1 release, 2 repeat.
     */
    public static void processKey(int key, int action) {
        // The pause key acts even while balls roll or the computer plays; ending the charge keeps
        // a later release from striking.
        if (BilliardCanvas.getInstance().mapKey(key) == 101) {
            if (action == 0) {
                paused = true;
                charging = false;
                event = EVENT_PAUSE;
            }
            return;
        }
        // Other keys are ignored while paused, while balls roll, on the computer's turn and while
        // an event waits to be handled.
        if (paused || rolling || getPlayState() == 1 || event != -1) {
            return;
        }

        switch (ResourceLoader.keyToDigit(key)) {
        // A press starts the charge from zero and the release strikes with the power reached; a
        // release with no charge does nothing.
        case Canvas.KEY_NUM5:
            if (action == 0) {
                charging = true;
                power = 0;
            } else if (action == 1 && charging) {
                charging = false;
                strike(power);
            }
            return;
        case Canvas.KEY_STAR:
            if (action == 0) {
                // Steps 0, 1, 2, 0 on each press.
                spin = (spin + 1) % SPINS.length;
            }
            return;
        case Canvas.KEY_NUM4:
            // 4 and 6 turn 2 degrees a press or repeat, 2 and 8 a quarter degree.
            turnAim(action, -8);
            return;
        case Canvas.KEY_NUM6:
            turnAim(action, 8);
            return;
        case Canvas.KEY_NUM2:
            turnAim(action, -1);
            return;
        case Canvas.KEY_NUM8:
            turnAim(action, 1);
            return;
        default:
            return;
        }
    }

    /**
     * Press and repeat turn the aim, release does not; adding TURN keeps the sum positive before
     * the remainder, so aim 3 with step -8 gives (3 - 8 + 1440) % 1440 = 1435.
     */
    private static void turnAim(int action, int step) {
        if (action != 1) {
            aim = (aim + step + TURN) % TURN;
        }
    }

    /**
     * Called once a frame; does nothing while paused.
     */
    public static void update() {
        if (paused) {
            return;
        }
        // -4 is the idle timer; only startShake leaves it
        if (EffectManager.shakeTimer != -4) {
            EffectManager.updateShake();
        }
        EffectManager.updateEffect();
        EffectManager.updateMessage();
        // Power climbs 4 a frame, from 0 to 100 in 25 frames.
        if (charging && power < 100) {
            power += 4;
        }

        if (rolling) {
            // step returns false once every ball has stopped, and only then is the shot judged.
            if (!scene.step()) {
                rolling = false;
                endShot();
            }
        } else if (getPlayState() == 1 && event == -1 && ++wait > 12) {
            wait = 0;
            computerShot();
        }
    }

    /**
     * 1 while the computer plays its turn, 2 while the person's shot rolls, else 0.
     */
    public static int getPlayState() {
        // The computer test comes first, so while the computer's shot rolls this still returns 1.
        if (twoSides && side == 2 && side2 == 2) {
            return 1;
        }
        return rolling ? 2 : 0;
    }

    private static int sin(int angle) {
        // sin a equals cos(a + 270 degrees); angle 360 reads cosTable[(360 + 1080) % 1440] =
        // cosTable[0] = 16384, so 90 degrees points along +y, down the screen.
        return cosTable[(angle + TURN * 3 / 4) % TURN];
    }

    /**
     * The angle whose direction lies closest to (dx, dy).
     */
    static int angleTo(int dx, int dy) {
        // Tries all 1440 angles and keeps the one with the largest dot product with (dx, dy), so
        // the vector's length doesn't matter: (0, 5) gives 360. For (0, 0) every dot is 0 and the
        // strict test keeps angle 0.
        int best = 0;
        long bestDot = Long.MIN_VALUE;
        for (int angle = 0; angle < TURN; ++angle) {
            long dot = (long)dx * cosTable[angle] + (long)dy * sin(angle);
            if (dot > bestDot) {
                bestDot = dot;
                best = angle;
            }
        }
        return best;
    }

    private static int lowestBall() {
        // Numbers ascend, so the first ball still on the table is the lowest; 0 means only the cue
        // ball is left.
        for (int number = 1; number < scene.balls.length; ++number) {
            if (!scene.balls[number].potted) {
                return number;
            }
        }
        return 0;
    }

    private static void aimAtLowest() {
        Hitbox cue = scene.ball.position;
        int lowest = lowestBall();
        // With no object ball left, the aim stays as it was.
        if (lowest != 0) {
            aim = angleTo(scene.balls[lowest].position.x - cue.x, scene.balls[lowest].position.y - cue.y);
        }
    }

    private static void strike(int strikePower) {
        // Kept so endShot can tell a foul: the cue ball must touch this ball first.
        target = lowestBall();
        // Power 50 gives 3584 * 50 / 100 = 1792, that is 7 px a frame.
        int speed = Scene.MAX_SPEED * strikePower / 100;
        // cosTable carries a 14 bit fraction, so >> 14 leaves an 8.8 velocity; at aim 0 and speed
        // 1792 that is vx 1792, vy 0.
        scene.shoot((int)((long)cosTable[aim] * speed >> 14), (int)((long)sin(aim) * speed >> 14), spin);
        for (int chalk = 0; chalk < 6; ++chalk) {
            EffectManager.addParticle(scene, 4, 1);
        }
        // Only a full-power shot shakes the screen.
        if (strikePower >= 100) {
            EffectManager.startShake();
        }
        power = 0;
        rolling = true;
        if (rules == 2) {
            --strikesLeft;
        }
    }

    /**
     * Aims the lowest ball at the pocket mouth it goes to most straightly: the cue ball is sent to
     * the ghost ball's place, touching it on the far side from that mouth. The miss shrinks with
     * the belle's index, and the power grows with the distance.
     */
    private static void computerShot() {
        Hitbox cue = scene.ball.position;
        Hitbox ball = scene.balls[lowestBall()].position;
        Hitbox[] mouths = table.getBoxes(4);
        Hitbox[] pockets = scene.pockets;
        long bestCos = Long.MIN_VALUE;
        int ghostX = ball.x;
        int ghostY = ball.y;
        int distance = 0;
        // Mouth i is paired with pocket i, so both lists must give the pockets in the same order.
        for (int mouth = 0; mouth < mouths.length; ++mouth) {
            int toMouthX = mouths[mouth].x - ball.x;
            int toMouthY = mouths[mouth].y - ball.y;
            int mouthDistance = Math.max(1, Scene.length(toMouthX, toMouthY));
            // The ghost ball sits two radii behind the ball on the side away from the mouth, where
            // the cue ball's centre is at contact.
            int x = ball.x - (int)((long)toMouthX * (scene.radius << 1) / mouthDistance);
            int y = ball.y - (int)((long)toMouthY * (scene.radius << 1) / mouthDistance);
            int cueDistance = Math.max(1, Scene.length(x - cue.x, y - cue.y));
            // Cosine, times 1000, between the cue ball's path to the ghost and the ball's path to
            // the mouth; 1000 is a straight shot.
            long cos = ((long)(x - cue.x) * toMouthX + (long)(y - cue.y) * toMouthY) * 1000 / ((long)cueDistance * mouthDistance);
            // times how straight the ball runs on from the mouth into its pocket
            int inX = pockets[mouth].x - mouths[mouth].x;
            int inY = pockets[mouth].y - mouths[mouth].y;
            // The second factor is the run-in cosine times 1000 plus 1000, from 0 to 2000, so a
            // ball heading straight into the pocket weighs twice as much as one crossing the mouth
            // at a right angle.
            cos = cos * (((long)toMouthX * inX + (long)toMouthY * inY) * 1000 / ((long)mouthDistance * Math.max(1, Scene.length(inX, inY))) + 1000);
            if (cos > bestCos) {
                bestCos = cos;
                ghostX = x;
                ghostY = y;
                // Total run in 8.8: cue ball to ghost, then ball to mouth.
                distance = cueDistance + mouthDistance;
            }
        }

        // belle 0 misses by up to 4 quarter degrees either way, belle 3 by up to 1.
        int miss = 4 - belle;
        // nextInt(2 * miss + 1) - miss gives -miss to miss; adding TURN keeps the sum positive.
        aim = (angleTo(ghostX - cue.x, ghostY - cue.y) + RandomUtil.nextInt(2 * miss + 1) - miss + TURN) % TURN;
        spin = 0;
        // 25 plus a quarter of the run in pixels, capped at 100: a 200 px run gives 25 + 50 = 75.
        strike(Math.min(100, 25 + (distance >> 8) / 4));
    }

    private static void endShot() {
        if (rules == 2) {
            endPuzzleShot();
            return;
        }

        boolean nineDropped = false;
        for (int index = 0; index < scene.droppedCount; ++index) {
            nineDropped |= scene.dropped[index] == 9;
        }
        Hitbox[] spots = table.getBoxes(3);
        // A foul is potting the cue ball or touching another ball first; firstHit 0, touching
        // nothing, is a foul too.
        if (scene.ball.potted || scene.firstHit != target) {
            if (scene.ball.potted) {
                // Respots the cue ball on spot 0 and a fouled-in nine on spot 1; other balls
                // dropped on a foul stay down.
                scene.place(0, spots[0]);
            }
            if (nineDropped) {
                scene.place(9, spots[1]);
            }
            runs[side] = 0;
            EffectManager.startEffect(0);
            switchSide("犯规！");
        } else if (scene.droppedCount > 0) {
            for (int index = 0; index < scene.droppedCount; ++index) {
                // Each ball adds 100 times the run after counting it: a run of 0 potting two balls
                // gives 100 + 200 = 300.
                scores[side] += 100 * ++runs[side];
            }
            bestRuns[side] = Math.max(bestRuns[side], runs[side]);
            if (nineDropped) {
                // A legal nine wins for the side that potted it, whatever is left on the table.
                finish(side);
                return;
            }
            // Effects 1 to 3 follow the run length; 0 is the foul effect.
            EffectManager.startEffect(Math.min(3, runs[side]));
        } else {
            runs[side] = 0;
            switchSide("");
        }
        aimAtLowest();
    }

    private static void switchSide(String reason) {
        // Swaps 1 and 2.
        side = 3 - side;
        EffectManager.showMessage(reason + "轮到玩家" + side);
    }

    private static void finish(int winner) {
        result = winner;
        // Side 1's score, whoever won.
        Records.score = scores[1];
        if (mode == 2) {
            // Story totals grow by side 1's score even on a loss.
            Records.addScore(belle, scores[1]);
            if (winner == 1) {
                BilliardCanvas.scorePending = true;
                resultLines = new String[] {"本局得分：" + scores[1], "最高连击：" + bestRuns[1]};
                // A best run of 2, 3, 4 or more wins photo 0, 1, 2
                int photo = Math.min(2, bestRuns[1] - 2);
                // A best run below 2 makes the index negative and wins no photo.
                if (photo >= 0) {
                    BilliardCanvas.stageLocked[belle][1][photo] = 0;
                    BilliardCanvas.loadPhoto(belle, photo);
                    photoIndex = photo;
                }
            }
        }
        event = EVENT_ENDING;
    }

    private static void endPuzzleShot() {
        short[] layout = LEVELS[level];
        boolean done = true;
        boolean outOfOrder = false;
        for (int index = 5; index < layout.length; index += 3) {
            // Every ball the row names must be down; balls never placed start potted and count as
            // down.
            done &= scene.balls[layout[index]].potted;
        }
        // A ball dropped while a lower one is still on the table
        for (int index = 0; index < scene.droppedCount; ++index) {
            // Numbers below the dropped one that the level never placed count as potted; in level
            // 2, with balls 1 and 2, dropping 2 while 1 stays breaks the order.
            for (int number = 1; number < scene.dropped[index]; ++number) {
                outOfOrder |= !scene.balls[number].potted;
            }
        }
        if (layout[0] == 1) {
            // Task 1 needs only the named ball, whatever else remains.
            done = scene.balls[layout[1]].potted;
        }

        // Potting the cue ball or breaking the order loses even when the task is done; running out
        // of strikes loses only when it is not.
        if (scene.ball.potted || layout[0] == 2 && outOfOrder) {
            event = EVENT_LEVEL_LOST;
        } else if (done) {
            event = EVENT_LEVEL_WON;
        } else if (strikesLeft == 0) {
            event = EVENT_LEVEL_LOST;
        } else {
            showTask();
            aimAtLowest();
        }
    }

    public static void handleEvent() {
        switch (event) {
        case EVENT_PAUSE:
            BilliardCanvas.setState((byte)17, (byte)20);
            break;
        case EVENT_ENDING:
            BilliardCanvas.setState((byte)17, (byte)23);
            break;
        case EVENT_LEVEL_WON:
            BilliardCanvas.setState((byte)17, (byte)25);
            break;
        case EVENT_LEVEL_LOST:
            BilliardCanvas.setState((byte)17, (byte)26);
            break;
        default:
            break;
        }
        // Cleared so each event moves the canvas once.
        event = -1;
    }

    public static void paint(Graphics g) {
        int width = BilliardCanvas.screenWidth;
        int height = BilliardCanvas.screenHeight;
        int lineHeight = Banner.font.getHeight();
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.fillRect(0, 0, width, height);

        // Centres frame 0 of the sheet on the viewport centre plus its offset; everything up to
        // the translate back is in table pixels.
        int originX = Viewport.centreX + Viewport.offsetX - (table.getMaxWidth(0, false) >> 1);
        int originY = Viewport.centreY + Viewport.offsetY - (table.getMaxHeight(0, false) >> 1);
        g.translate(originX, originY);
        // Frame 0's parts run from frameStarts[0] up to frameStarts[1].
        for (int part = table.frameStarts[0]; part < table.frameStarts[1]; ++part) {
            SpriteSheet.drawRegion(g, table.images[table.partImages[table.partIds[part]]], table.offsetX[part], table.offsetY[part], Sprite.TRANS_NONE, 20);
        }
        Hitbox[] pockets = scene.pockets;
        g.setColor(0);
        for (int pocket = 0; pocket < pockets.length; ++pocket) {
            // Pocket points are 8.8; >> 8 gives pixels, and each pocket is a 14 px disc on its
            // point.
            g.fillArc((pockets[pocket].x >> 8) - 7, (pockets[pocket].y >> 8) - 7, 14, 14, 0, 360);
        }

        int radius = scene.radius >> 8;
        for (int number = 0; number < scene.balls.length; ++number) {
            Scene.Ball b = scene.balls[number];
            if (!b.potted) {
                int x = b.position.x >> 8;
                int y = b.position.y >> 8;
                g.setColor(BALL_COLORS[number]);
                g.fillArc(x - radius, y - radius, radius << 1, radius << 1, 0, 360);
                if (number != 0) {
                    g.setColor(number == 8 ? 16777215 : 0);
                    g.drawString(String.valueOf(number), x, y - (lineHeight >> 1), 17);
                }
            }
        }

        // Aim line and cue are drawn only while the person can shoot.
        if (!rolling && getPlayState() != 1 && event == -1) {
            int cueX = scene.ball.position.x >> 8;
            int cueY = scene.ball.position.y >> 8;
            int dirX = cosTable[aim];
            int dirY = sin(aim);
            g.setColor(16777215);
            g.drawLine(cueX, cueY, cueX + (dirX * 60 >> 14), cueY + (dirY * 60 >> 14));
            // The cue stands back 7 px at zero power and 27 px at 100, so it draws back as power
            // grows; it is 60 px long.
            int pull = 7 + power / 5;
            g.setColor(12615744);
            g.drawLine(cueX - (dirX * pull >> 14), cueY - (dirY * pull >> 14), cueX - (dirX * (pull + 60) >> 14), cueY - (dirY * (pull + 60) >> 14));
        }
        EffectManager.drawParticles(g);
        // Undoes the table offset so the HUD is placed in screen pixels.
        g.translate(-originX, -originY);

        // Side 2's name and score show only with two sides; the side to play gets the brighter
        // colour.
        for (int player = 1; player <= (twoSides ? 2 : 1); ++player) {
            int x = player == 1 ? 2 : width - 2;
            int anchor = player == 1 ? 20 : 24;
            BilliardCanvas.drawText(g, "玩家" + player, x, 2, anchor, player == side ? 16776960 : 15772192, 3355443);
            BilliardCanvas.drawText(g, String.valueOf(scores[player]), x, 4 + lineHeight, anchor, 15772192, 3355443);
        }
        BilliardCanvas.drawText(g, "目标", 2, height - (lineHeight << 1) - 4, 20, 15772192, 3355443);
        BilliardCanvas.drawText(g, String.valueOf(lowestBall()), 2, height - lineHeight - 2, 20, 15772192, 3355443);
        BilliardCanvas.drawText(g, "加塞", width - 2, height - (lineHeight << 1) - 4, 24, 15772192, 3355443);
        BilliardCanvas.drawText(g, SPINS[spin], width - 2, height - lineHeight - 2, 24, 15772192, 3355443);
        if (charging) {
            BilliardCanvas.drawText(g, "力量", 2, 100, 20, 15772192, 3355443);
            g.setColor(16777215);
            // Box 101 px high whose bottom, at 205 + lineHeight, is where the red fill starts;
            // power 100 fills 100 px upward.
            g.drawRect(8, 104 + lineHeight, 12, 101);
            g.setColor(16711680);
            g.fillRect(9, 205 + lineHeight - power, 11, power);
        }
        if (EffectManager.caption != null) {
            BilliardCanvas.drawText(g, EffectManager.caption, width >> 1, 4 + lineHeight, 17, 16776960, 3355443);
        }
        if (EffectManager.messageLines != null) {
            for (int line = 0; line < EffectManager.messageLines.length; ++line) {
                BilliardCanvas.drawText(g, EffectManager.messageLines[line], width >> 1, (height >> 1) + line * lineHeight, 17, 16776960, 3355443);
            }
        }
        EffectManager.drawEffect(g);
    }

    public static int getMode() {
        return mode;
    }

    public static int getResult() {
        // 0 until finish records the winning side.
        return result;
    }

    public static int getBelleIndex() {
        return belle;
    }

    public static void quit() {
        EffectManager.release();
        loaded = false;
    }
}
