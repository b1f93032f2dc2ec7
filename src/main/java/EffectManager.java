/*
 * Drives short visual effects on the billiard table: a fixed pool of particle animations placed
 * around the ball, a screen shake sent to Viewport, a timed effect sprite with an optional Banner,
 * and a fading message. All state is static, so init must run before the other calls; it resets
 * the timers and flags. Callers are expected to run the update methods once per tick and the draw
 * methods once per paint. drawParticles also ages each particle, so particles move through their
 * animation only as fast as they are drawn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EffectManager {
    private static Image[] effectFrames;
    // Three ints per particle: animation frame (-1 when free), x and y in 8.8 fixed point
    private static int[] particles;
    /**
     * Counts the slots whose frame is not -1. drawParticles and moveParticles stop once they have
     * visited this many live slots, so the count has to match the array exactly.
     */
    private static int particleCount;
    private static Image[] flashFrames;
    private static int offsetX;
    private static int offsetY;
    public static int shakeTimer;
    private static int shakeX;
    private static int shakeY;
    public static String caption;
    private static String pendingText;
    public static String[] messageLines;
    private static int messageTimer;
    private static int messageStage;
    private static AnimatedSprite effectSprite;
    private static int effectType;
    private static boolean effectActive;
    private static boolean bannerShown;
    private static int effectTimer;

    public static void init() {
        effectFrames = new Image[4];
        effectFrames[0] = ResourceLoader.loadImage(2359298);
        effectFrames[1] = ResourceLoader.loadImage(2359299);
        effectFrames[2] = ResourceLoader.loadImage(2359300);
        effectFrames[3] = ResourceLoader.loadImage(2359301);
        // 105 ints make 35 particle slots of three ints each, and marking every frame -1 frees all
        // of them.
        particles = new int[105];

        for (int slot = 0; slot < particles.length; slot += 3) {
            particles[slot] = -1;
        }

        particleCount = 0;
        // Flash frames are loaded only in modes 1, 3 and 6.
        if (Game.mode == 1 || Game.mode == 3 || Game.mode == 6) {
            flashFrames = new Image[7];
            flashFrames[0] = ResourceLoader.loadImage(2359302);
            flashFrames[1] = ResourceLoader.loadImage(2359303);
            flashFrames[2] = ResourceLoader.loadImage(2359304);
            flashFrames[3] = ResourceLoader.loadImage(2359305);
            flashFrames[4] = ResourceLoader.loadImage(2359306);
            flashFrames[5] = ResourceLoader.loadImage(2359307);
            flashFrames[6] = ResourceLoader.loadImage(2359308);
        }

        // The sprite is built once and survives later init calls until release clears it.
        if (effectSprite == null) {
            effectSprite = new AnimatedSprite("/effect.sprite", "/effect.png");
            effectSprite.setLooping(true);
        }

        shakeTimer = -4;
        caption = null;
        pendingText = null;
        bannerShown = false;
        effectTimer = 0;
        effectType = 0;
        effectActive = false;
        messageLines = null;
    }

    public static void release() {
        if (effectSprite != null) {
            effectSprite = null;
        }

    }

    public static void addParticle(Scene scene, int spread, int gap) {
        int ballX = scene.ball.position.x;
        int ballY = scene.ball.position.y;
        int radius = scene.radius;
        int randX = RandomUtil.nextInt((radius >> 7) + 1 + (spread - gap << 1));
        int randY = RandomUtil.nextInt((radius >> 7) + 1 + (spread - gap << 1));
        // Draws at or past the threshold move up by 2*gap, so a band 2*gap wide centred on the
        // ball's position is never hit. Example: radius 1024, spread 6 and gap 2 give a threshold
        // of 4 + 6 - 2 = 8, so a draw of 8 becomes 12 and 8 to 11 never occur.
        if (gap != 0) {
            if (randX >= (radius >> 8) + spread - gap) {
                randX += gap << 1;
            }

            if (randY >= (radius >> 8) + spread - gap) {
                randY += gap << 1;
            }
        }

        int oldest = 0;
        int slot = 0;

        int free;
        // The scan stops at the first free slot. oldest holds the highest frame among the slots
        // scanned, and it covers every slot only when none is free.
        for(free = 0; free < particles.length && particles[free] != -1; free += 3) {
            if (particles[free] > particles[oldest]) {
                oldest = free;
            }
        }

        // Reuse the oldest particle when no slot is free
        if (free < particles.length) {
            // Only a newly used slot raises the count, because replacing the oldest particle
            // leaves the number of live slots unchanged.
            ++particleCount;
            slot = free;
        } else {
            slot = oldest;
        }

        particles[slot] = 0;
        // Positions and radius are treated as 8.8 fixed point here, so the pixel offset randX -
        // spread is shifted left by 8 before it is added.
        particles[slot + 1] = ballX - radius + (randX - spread << 8);
        particles[slot + 2] = ballY - radius + (randY - spread << 8);
    }

    public static void drawParticles(Graphics g) {
        if (particleCount != 0) {
            int drawn = 0;

            for(int slot = 0; drawn < particleCount; slot += 3) {
                if (particles[slot] != -1) {
                    ++drawn;
                    int frame;
                    // Frames 0 to 6 show images 0,1,2,3,2,1,0, because past frame 3 the index
                    // mirrors back. For example, frame 5 draws image 6 - 5 = 1.
                    if (particles[slot] < 4) {
                        frame = particles[slot];
                    } else {
                        frame = 6 - particles[slot];
                    }

                    // Anchor 3 is HCENTER | VCENTER, so each image is centred on its particle, and
                    // the 8.8 coordinates are shifted right by 8 to get pixels.
                    g.drawImage(effectFrames[frame], particles[slot + 1] >> 8, particles[slot + 2] >> 8, 3);
                    ++particles[slot];
                    if (particles[slot] >= 7) {
                        particles[slot] = -1;
                        --drawn;
                        --particleCount;
                    }
                }
            }

        }
    }

    public static void moveParticles(int dx, int dy) {
        int stepX = dx << 8;
        int stepY = dy << 8;
        int moved = 0;

        for(int slot = 0; moved < particleCount; slot += 3) {
            if (particles[slot] != -1) {
                ++moved;
                particles[slot + 1] += stepX;
                particles[slot + 2] += stepY;
            }
        }

        offsetX += dx;
        offsetY += dy;
    }

    public static void startShake() {
        shakeTimer = -3;
    }

    public static void updateShake() {
        // Negating the last offset means each viewport call passes the new offset minus the
        // previous one. The reset call passes only the undo.
        int baseX = -shakeX;
        int baseY = -shakeY;
        int amplitude;
        if (shakeTimer > 20) {
            shakeTimer = -4;
            applyViewport(baseX, baseY);
        } else {
            if (++shakeTimer >= 0) {
                // Amplitude falls as the timer runs from 0 to 20. t = 0 gives 3, t = 7 gives 3 -
                // 21/20 = 2, and t = 20 gives 0. The offset is nextInt(amplitude + 1) minus
                // amplitude/2.
                amplitude = 3 - shakeTimer * 3 / 20;
                shakeX = RandomUtil.nextInt(amplitude + 1) - (amplitude >> 1);
                shakeY = RandomUtil.nextInt(amplitude + 1) - (amplitude >> 1);
                applyViewport(baseX + shakeX, baseY + shakeY);
            }

        }
    }

    private static void applyViewport(int x, int y) {
        Viewport.setView(x, y, 120, 160);
    }

    public static boolean isEffectActive() {
        return effectActive;
    }

    public static void stopEffect() {
        effectType = 0;
        effectActive = false;
        effectTimer = 0;
        bannerShown = false;
        Banner.visible = false;
    }

    public static int getEffectType() {
        return effectType;
    }

    public static void startEffect(int type) {
        int roll;
        if (Game.getPlayState() == 1) {
            return;
        }

        effectType = type;
        BilliardCanvas.hitCount = type;
        effectActive = true;
        // On the first turn roll is forced to 0, so the banner always shows there, and the turn
        // counter moves on so this happens only once.
        if (Game.turnCount == 1) {
            roll = 0;
            ++Game.turnCount;
            Banner.textIndex = RandomUtil.nextInt(Banner.texts[!Options.altText ? 0 : 1].length);
            // Indices below 3 are raised by 3, so this path never picks texts 0 to 2.
            if (Banner.textIndex < 3) {
                Banner.textIndex += 3;
            }
        } else {
            // Later turns show the banner only when roll is 0. For type 0 the same roll is the
            // text index, so a shown type-0 banner always uses text 0.
            roll = RandomUtil.nextInt(3);
            if (type == 0) {
                Banner.textIndex = roll;
            } else {
                Banner.textIndex = RandomUtil.nextInt(Banner.texts[!Options.altText ? 0 : 1].length);
                if (Banner.textIndex < 3) {
                    Banner.textIndex += 3;
                }
            }
        }

        if (roll == 0) {
            bannerShown = true;
            // The banner starts 60 pixels past the right edge of the screen and 70 pixels above
            // the bottom.
            Banner.show(BilliardCanvas.screenWidth + 60, BilliardCanvas.screenHeight - 70);
        }

    }

    public static void drawEffect(Graphics g) {
        if (effectActive) {
            int x = ResourceLoader.getViewWidth();
            int y = ResourceLoader.getViewHeight();
            if (bannerShown) {
                Banner.draw(g);
            }

            // The banner draws for the whole effect, but the centred sprite draws only for the
            // first 40 timer ticks and never for type 1.
            if (effectTimer > 40 || effectType == 1) {
                return;
            }

            effectSprite.setPosition(x >> 1, y >> 1);
            effectSprite.setAction(effectType);
            effectSprite.nextFrame();
            effectSprite.paint(g);
        }

    }

    public static int getEffectTimer() {
        return effectTimer;
    }

    public static void updateEffect() {
        if (effectActive) {
            // The test uses the value before the increment, so the effect lasts 71 updates from a
            // timer of 0 before it clears the same state that stopEffect clears.
            if (effectTimer++ >= 70) {
                effectType = 0;
                effectActive = false;
                effectTimer = 0;
                bannerShown = false;
                Banner.visible = false;
            }

        }
    }

    public static void showMessage(String text) {
        messageLines = new String[]{text};
        messageTimer = 0;
        messageStage = 0;
    }

    public static void updateMessage() {
        if (messageLines == null) {
            return;
        }

        // The stage rises every 21 updates, so the message disappears after three stages, 63
        // updates after showMessage.
        if (++messageTimer > 20) {
            messageTimer = 0;
            ++messageStage;
        }

        if (messageStage >= 3) {
            messageLines = null;
        }

    }

    public static void clearMessage() {
        messageLines = null;
    }
}
