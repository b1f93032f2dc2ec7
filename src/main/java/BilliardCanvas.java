/*
 * Runs the whole game UI on one MIDP canvas. A background thread started by the constructor loads
 * the menu images and saved records, then loops about every 80 ms, calling updateLoading() and
 * then repaint() and serviceRepaints(). The static byte pair state/subState selects the screen.
 * setState() changes the pair through pushState(), drops cached sprites and loads that screen's
 * images. paint() draws the current pair and also moves on from the timed splash and loading
 * screens. keyPressed() and keyReleased() run keys through mapKey(), then either change the pair
 * or pass the key to Game. State 7 holds the menu screens (subStates 8 to 16), state 17 holds
 * play, its pause menus and its result screens (18 to 26), and state 100 holds the purchase
 * dialog.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import dialog.TextDialog;
import zhaod.Shell;

/**
 * Main canvas for the billiards test. Handles rendering, input, and
 * the simple state machine (menu/play/win/lose/ending).
 */
public final class BilliardCanvas extends Canvas implements Runnable {
    /**
     * Wins per opponent, shown as winCounts * 25 %. Counted up to four, which reads as 100 %.
     */
    private static byte[] winCounts = new byte[4];              //记录每位MM被赢的次数
    /**
     * Opponent index 0 to 3. Every left/right handler wraps it inside that range, because it
     * indexes hints, belleLines, stageLocked, photos, winCounts and the /belleN sprite file names.
     */
    public static int selected = 0;                             //选中 哪位MM
    /**
     * Gallery photo 0 to 2 for the selected opponent. Up and down wrap it, and changing opponent
     * resets it to 0.
     */
    private static int photoIndex = 0;                          //选中 摄影照片
    /**
     * False while browsing opponents (subState 9) and true on the confirm screen (subState 10).
     * paint uses it to choose between the description band and the speech bubble.
     */
    private static boolean tutorialMode = false;
    /**
     * Fixed layout size. Every position in this class is computed from these two values, not from
     * getWidth()/getHeight().
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    /**
     * 1 to 3 are timed splash images, 5 the sound prompt, 6 the first loading frame, 7 the menus,
     * 17 the game screens and 100 the purchase dialog.
     */
    private static byte state;    //记录当前的state
    /**
     * Meaning depends on state: 8 to 16 under state 7, 18 to 26 under state 17.
     */
    private static byte subState;   //记录当前的subState
    /**
     * pushState copies the current pair here before every switch.
     */
    public static byte prevState; //backup state
    public static byte prevSubState;  //backup subState
    /**
     * Created on the first loadPhoto call as 4 opponents by 3 photos. An entry stays null until
     * its file loads.
     */
    private static Image[][] photos = null;  //照片 image array
    private static Image titleImage = null;
    /**
     * One image slot shared by the splash screens and the loading bar. setState clears it on every
     * change, so it only ever holds the current state's image.
     */
    private static Image loadingImage;
    /**
     * Counts paint calls on a splash screen. Once it passes 70 the next screen is set and the
     * counter returns to 0.
     */
    private int stateTimer;   //定时器
    private TextDialog dialog;
    /**
     * Description of each opponent, indexed by selected. It is shown on the browse screen while
     * tutorialMode is false.
     */
    private static String[] hints = new String[] {
            "个性很强，也有一些叛逆，虽然不爱说话，但是打定了主意，就一定会坚持到底。",
            "刚刚踏上讲台的她，为了和学生搞好关系，经常和学生玩在一起，似乎缺乏运动细胞，球总是打的马马虎虎。",
            "活泼开朗的小女生，不知道什么是忧愁，就像一个活泼的小精灵。经常和男孩子一块玩，无意中学会了打球。",
            "老板身边的红人，经常陪客户吃饭、娱乐，由于工作需要，打得一手好球。"};
    /**
     * Per opponent, [0] is the greeting shown when stageLocked marks her playable and [1] is the
     * text shown while she is locked.
     */
    private static String[][] belleLines = new String[][] {
            {"来呀，让我看看你的实力！不要小看我哦！", ""},
            {"请多多指教！打球学习要两不误哦！", "我只需要你一局赢够600分！"},
            {"哈，来来，一起玩呀！嘻嘻！放马过来呀！", "想挑战我就要一局赢够900分！"},
            {"很高兴能陪您打球！球品和人品一样重要哦！", "1200分不多啊，快去试试？！"}
                  };
    /**
     * The first index is Game.getMode(). Mode 0 reads [opponent][result - 1]. Mode 1 reads [result
     * - 1] and gets a two-line array. Mode 2 has no entries, and drawEnding builds that text
     * itself.
     */
    private static String[][][] endingLines = new String[][][] {
            {
            {"哎！还是输了！", "耶！完胜!"},
            {"看来我还是得再练练啊！", "我赢了？这感觉真不错！"},
            {"又输了么...没关系，再来！再来！", "哈哈哈哈！！怎么样！还是我厉害吧！"},
            {"怎么会！居然败给你这个毛头小子了！", "看见了吧！这才是真实实力的写照！"}},
            {
            {"玩家1 胜利","你们还继续吗？！"},
            {"玩家2 胜利","你们还继续吗？！"}
            },
            new String[0][]
    };
    /**
     * Rows of the in-game pause menu (subState 20), picked by menuIndex 0 to 3.
     */
    private static String[] menuItems = new String[] {"继续游戏", "设置", "帮助", "返回主菜单"};
    /**
     * Every sprite field is created on demand by a draw helper and set to null by releaseSprites
     * on each setState, so each screen rebuilds the sprites it draws.
     */
    private static AnimatedSprite arrowSprite;   //封装sprite 具有自动加载sprite和image源文件的功能
    private static AnimatedSprite heartSprite;  //封装functions of sprite
    private static AnimatedSprite belleSprite;
    private static AnimatedSprite filmSprite;
    /**
     * Set by paint on the loading screen and read by updateLoading on the loop thread. Load steps
     * therefore begin only after that screen has been painted once. Cleared when the last step is
     * done.
     */
    private boolean loading = false;
    /**
     * Eight images /menu/menu0 to menu7, loaded in run(). Index 1 and 2 are strips cut by selected
     * in 26 px steps, 3 is cut by menuIndex in 40 px steps, 4 is a 16 px tile, 5 holds the
     * soft-key cells, 6 the panel border pieces and 7 the locked placeholder.
     */
    private static Image[] uiImages;
    /**
     * One main-menu icon per menuIndex value 0 to 8. run() allocates the array, and setState(7, 8)
     * fills it.
     */
    private static Image[] iconImages;
    /**
     * Also the highlighted row of the pause menu, where it wraps at 4. setState(17, 19) and
     * setState(17, 23) reset it to 0.
     */
    private static byte menuIndex;  //主菜单选中
    /**
     * Row in the puzzle level list, 0 to levelCount - 1. After the final level is won,
     * setState(17, 25) leaves it at 8.
     */
    private static byte levelIndex; //关卡选中
    private static int tick;  //帧计数
    /**
     * Sideways offset of the idle main-menu icon. It moves one pixel every second frame and turns
     * at -4 and 4, with wobbleUp holding the direction.
     */
    private int wobble;
    /**
     * slideX carries the incoming icon and slideOutX the outgoing one while sliding is true. paint
     * ends the slide when slideX reaches centerX.
     */
    private int slideX;
    private int slideOutX;
    private boolean slideRight = true;
    private boolean wobbleUp = true;
    private boolean sliding = false;
    public static int centerX;
    private static int centerY;
    /**
     * Set by the constructor so other classes can reach the canvas through getInstance().
     */
    private static BilliardCanvas instance;
    private TestMidlet midlet;
    /**
     * stageLocked[belle][0][0] is 0 when that opponent can be played.
     * stageLocked[belle][1][photo] is 0 when that photo can be viewed. Any other value shows the
     * locked placeholder. Only belle 0 starts open, and all 12 photos start locked.
     */
    public static int[][][] stageLocked = new int[][][] {
            {{0}, {1, 1, 1}},
            {{1}, {1, 1, 1}},
            {{1}, {1, 1, 1}},
            {{1}, {1, 1, 1}}};
    private static Display display = null;
    /**
     * Digit strip drawn by drawNumber, loaded on the first entry to the main menu.
     */
    private static Image numberImage = null;
    /**
     * Random index into tipTexts, drawn anew each time a match starts loading.
     */
    private static int tipIndex = 0;
    /**
     * Set by up/down in the gallery and cleared by keyReleased. While set, paint draws that arrow
     * in the highlight colour.
     */
    private static boolean upHighlight = false;
    private static boolean downHighlight = false;
    /**
     * The initializer gives false, but run() sets it true before the sound prompt. The prompt and
     * both sound screens change it afterwards.
     */
    public static boolean soundOn = false;
    /**
     * Number of puzzle levels open in the level list. run() sets it to 3, and each win on the
     * highest open level raises it by one, up to 8.
     */
    public static int levelCount = 3;  //记录过关，几关已经通过了
    /**
     * Set in the constructor when the platform reports key code -6 as the DOWN game action. mapKey
     * then returns DOWN for -6 instead of confirm.
     */
    private boolean useAltKeyCodes;
    /**
     * Loop flag for run(). Being private, it is cleared only by the exit confirm in keyPressed.
     */
    private boolean running;
    private long lastFrameTime = 0L;
    private long now = 0L;
    private long frameDelta = 0L;
    /**
     * Scroll offset 0 to 49 of the checkered background. Each drawBackground call adds one.
     */
    private static int bgOffset = 0;
    private static boolean stripeFlip = false;
    /**
     * Set when a gallery up/down step does not wrap. drawFilm plays sprite action 0 while it is
     * set and clears it once that animation ends.
     */
    private static boolean filmForward = false;
    private String[] aboutLines;
    private String[] helpLines;
    /**
     * Number of pages in the last text drawPagedText drew. The page keys clamp pageIndex against
     * it.
     */
    private static int pageCount = 0;
    private static int pageIndex = 0;
    /**
     * Set by hideNotify. While true, paint shows only a "press any key" panel, and the next key
     * just clears it.
     */
    public static boolean paused = false;
    /**
     * (dx, dy) pairs. drawText reads only the first two pairs, (-1, -1) and (0, -1), for its
     * shadow copies.
     */
    private static byte[] shadowOffsets = new byte[] {-1, -1, 0, -1, 1, -1, -1, 0, 0, 0, 1, 0, -1, 1, 0, 1, 1, 1};
    private String[] winTexts;
    private String[] allClearTexts;
    private String[] loseTexts;
    /**
     * While set, the next key on the play-result screen (subState 24) adds a win for the current
     * opponent before the key is handled.
     */
    static boolean scorePending = false;
    public static int hitCount = 0;
    /**
     * Loading-screen hints. One is chosen at random through tipIndex each time a match loads.
     */
    static String[] tipTexts = new String[] {
            "按数字键2、4、6、8或方向键可以控制击打方向。",
            "按住数字键5或确定键蓄力，松开后出杆击打。",
            "按*键可以调整球的旋转。",
            "9球需要从球桌上最小号码的球开始打起。",
            "9号球落袋后，算赢一局。",
            "寻求更高的连击数，以获得MM写真。",
            "达到一定积分时，可以选择更多MM。"};

    /**
     * Builds the text tables, switches to full-screen mode, publishes itself through instance,
     * starts player loading, creates the purchase dialog and finally starts the loop thread. The
     * thread must start last, because run() sets screens and paints with the fields set here.
     */
    public BilliardCanvas(TestMidlet midlet) {
        this.aboutLines = new String[]{"关于", "客服电话：", "000-00000001", "", "", "", "", "", "", "", ""};
        this.helpLines = new String[]{
                "帮助",
                "",
                "快速游戏：",
                "最基本的模式，",
                "随机一个MM",
                "陪你打一局。",
                "",
                "对战模式：",
                "两个玩家进行较量。",
                "",
                "剧情模式：",
                "可以挑选对手，",
                "满足一定条件可获得",
                "MM的私人写真哦！",
                "当然会有隐藏的人物。",
                "",
                "解谜模式：",
                "每个关卡有不同的任务。",
                "",
                "基本操作：",
                "数字键2、4、6、8或",
                "方向键：控制击打方向。",
                "按住数字键5或确定键：",
                "积蓄击打力量，",
                "松开数字键5或确认键：",
                "出杆击打。",
                "右软键：暂停菜单",
                "*键：加塞",
                "",
                "9球规则：",
                "开球选手在开球后，",
                "从1号彩球开始打起，",
                "依序把9号球打进袋 ，",
                "算赢一局，台面上的",
                "目标球永远是",
                "最小号码的彩球。"
            };
        this.winTexts = new String[]{"你太棒了", "挑战下一关？！"};
        this.allClearTexts = new String[]{"太神奇了", "全部通关！！"};
        this.loseTexts = new String[]{"这样可不行哦！", "再试一次？！"};
        this.setFullScreenMode(true);
        this.midlet = midlet;
        // Published before the loop thread starts, so getInstance() never returns null while run()
        // is active.
        instance = this;
        Game.loaded = false;
        ResourceLoader.ensureInstance();
        ResourceLoader.loadPlayers();

        // getGameAction throws IllegalArgumentException for a code the platform does not know. In
        // that case useAltKeyCodes stays false and -6 keeps meaning confirm.
        try {
            if(this.getGameAction(-6) == DOWN) {
                this.useAltKeyCodes = true;
            }
        } catch (Exception ex) {}

        // Dialog for state 100. The first four main-menu items open it until isPurchased() reports
        // true.
        this.dialog = new TextDialog(screenWidth, screenHeight, "这款游戏玩法多样、模式丰富。既可以和四个美少女打台球、收集美女精美图片，又能和朋友对战，挑战花式台球谜题。仅支付信息费6元，就能购买这款游戏，以后再无任何收费。需要发送3条短信，2元/条，不含通信费。客服电话: 000-00000002", false, null, midlet);
        (new Thread(this)).start();
    }
    
    public static BilliardCanvas getInstance() {
        return instance;
    }
    
    /**
     * Saves the current pair as previous and switches, with no loading or sprite release. It is
     * used directly where setState's side effects must be avoided, such as returning to browse
     * without resetting selected.
     */
    private static void pushState(byte nextState, byte nextSub) {
        prevState = state;
        prevSubState = subState;
        state = nextState;
        subState = nextSub;
    }
    
    /**
     * 释放所有 sprite
     */
    private static void releaseSprites() {
        System.out.println("clean SpriteX !!!");
        // Only the references are dropped. The draw helpers rebuild each sprite the next time a
        // screen paints it, so a new screen never reuses the old screen's sprite state.
        if(arrowSprite != null) {
            arrowSprite = null;
        }
        if(heartSprite != null) {
            heartSprite = null;
        }
        if(belleSprite != null) {
            belleSprite = null;
        }
        if(filmSprite != null) {
            filmSprite = null;
        }
    }
    
    /**
     * Draws a positive number right-aligned so its last digit ends at positionX, one 10x10 cell
     * per digit, cut from numberImage by the clip window. The image is anchored TOP|RIGHT. For a
     * digit d, its right edge sits (12 - d) * 10 px past the window, so the window shows the strip
     * from (12 - d) * 10 to (11 - d) * 10 px left of that edge. Codes -2, -1 and 0 each draw one
     * fixed cell just left of positionX. Code 0 uses the same 120-to-110 px strip as digit 0,
     * since the digit loop would find no digits for it.
     */
    public static void drawNumber(Graphics g, int number, int positionX, int positionY) {
        int clipOldX = g.getClipX();
        int clipOldY = g.getClipY();
        int oldWidth = g.getClipWidth();
        int oldHeight = g.getClipHeight();
        g.setClip(0, 0, screenWidth, screenHeight);
        if(number == -2) {
            g.setClip(positionX - 10, positionY, 10, 10);
            g.drawImage(numberImage, positionX, positionY, 16 | 8);
        } else if(number == -1) {
            g.setClip(positionX - 10, positionY, 10, 10);
            g.drawImage(numberImage, positionX - 10 + 20, positionY, 16 | 8);
        } else if(number == 0) {
            g.setClip(positionX - 10, positionY, 10, 10);
            g.drawImage(numberImage, positionX - 10 + 120, positionY, 16 | 8);
        } else {
            // Digits are stored least significant first. For 13, digits holds [3, 1], so the loop
            // below draws the 1 at positionX - 20 and the 3 at positionX - 10. Ten slots cover
            // every positive int.
            int count = 0;
            int[] digits = new int[10];
            
            for(int value = number; value != 0; value /= 10) {
                digits[count++] = value % 10;
            }
            
            for(int i = count; i > 0; --i) {
                g.setClip(positionX - i * 10, positionY, 10, 10);
                //数字图片中每位宽 10，按数字偏移
                g.drawImage(numberImage,  positionX - i * 10 + (12 - digits[i - 1]) * 10, positionY, 16 | 8);
            }
            // Puts back the caller's clip, which the per-digit windows replaced.
            g.setClip(clipOldX, clipOldY, oldWidth, oldHeight);
        }
    }

    /**
     * 加载照片
     * 
     * @param belle
     * @param photo
     */
    public static void loadPhoto(int belle, int photo) {
        // The photo table is created on first use. Each photo is read only once and then reused
        // from the cache.
        if(photos == null) {
            photos = new Image[4][3];
        }
        
        if(photos[belle][photo] == null) {
            //photo0/0 photo0/1 photo0/2
            //打开相应的照片
            try {
                // A photo whose file fails to load leaves its slot null, so a later call tries the
                // file again.
                photos[belle][photo] = Image.createImage("/pic/photo" + belle + "/" + photo + ".png");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }       
    }
    
    /**
     * Switches screens through pushState, drops every sprite and the loading image, then prepares
     * the new screen. Each splash state loads its own image, state 6 loads the loading bar, (7, 8)
     * loads the main-menu assets and the unlocked photos, and the state 17 cases reset menus,
     * start a match load or advance the puzzle level. Failed image loads are ignored and leave
     * that image null.
     */
    public static void setState(byte nextState, byte nextSub) {
        pushState(nextState, nextSub);
        releaseSprites();  //每个 setState都要先释放 sprites
        // Cleared on every change, so each branch below loads its image fresh and no screen shows
        // the previous screen's picture.
        if(loadingImage != null) {
            loadingImage = null;
        }
        
        switch(nextState) {
        case 1:
            try {
                if(loadingImage == null) {
                    loadingImage = Image.createImage("/monternet.png");
                }
            } catch (IOException ex) {
                ;
            }
            return;
        case 2:
            try {
                if(loadingImage == null) {
                    loadingImage = Image.createImage("/sp.png");
                }
            } catch (IOException ex) {
                ;
            }
            return;
        case 3:
            try {
                if(loadingImage == null) {
                    loadingImage = Image.createImage("/splash.png");
                }
            } catch (IOException ex) {
                ;
            }
            return;
        case 4:
            return;
        case 6:
            System.out.println("Frist Run Game Loading !!!");
            try {
                if(loadingImage == null) {
                    loadingImage = Image.createImage("/menu/loading.png");
                }
            } catch (IOException ex) {
                ;
            }
            return;
        case 7:
            // pushState has already run, so subState equals nextSub here.
            switch(subState) {
            // Main-menu entry resets the browse, gallery and page positions and loads the title,
            // digit strip, icons and unlocked photos. loadProgress grows by 19 in total along the
            // way, and drawLoading sizes its bar from that value.
            case 8:
                Game.loadProgress += 5;
                selected = 0;
                photoIndex = 0;
                pageCount = 0;
                pageIndex = 0;
                try {
                    if(titleImage == null) {
                        titleImage = Image.createImage("/pic/title.png");
                    }
                    if(numberImage == null) {
                        numberImage = Image.createImage("/menu/number.png");
                    }
                    ResourceLoader.playMusic("menu.mid", true);
                } catch (IOException ex) {
                    ;
                }
                Game.loadProgress += 5;

                // iconImages must already exist. run() allocates it before its first setState
                // call, so this loop only fills slots that are still null.
                for(int icon = 0; icon < iconImages.length; ++icon) {
                    if(iconImages[icon] == null) {
                        try {
                            iconImages[icon] = Image.createImage("/menu/icon" + icon + ".png");
                        } catch (IOException ex) {
                            ;
                        }
                    }
                }
                Game.loadProgress += 5;

                // Only photos that stageLocked marks as viewable are loaded. The gallery draws the
                // placeholder for the others, so their photos entries may stay null.
                for(int belle = 0; belle < stageLocked.length; ++belle) {
                    for(int photo = 0; photo < stageLocked[belle][1].length; ++photo) {
                        if(stageLocked[belle][1][photo] == 0) {
                            //图片
                            loadPhoto(belle, photo);
                        }
                    }
                }
                Game.loadProgress += 4;
                return;
            // Browse always opens on opponent 0. The confirm screen returns here with pushState so
            // that this reset is skipped.
            case 9:
                selected = 0;
                break;
            default:
                break;
            }
            break;
        case 17:
            switch(nextSub) {
            // Start of a match load. It stops and frees the music, marks Game unloaded and zeroes
            // loadProgress, so updateLoading runs Game.loadStep from step 0 once paint has shown
            // this screen.
            case 19:
                ResourceLoader.stopMusic();
                ResourceLoader.releaseMusic();
                Game.loaded = false;
                menuIndex = 0;
                tipIndex = RandomUtil.nextInt(tipTexts.length);
                Game.loadProgress = 0;
                System.out.println("Play Game Loading !!!");
                try {
                    if(loadingImage == null) {
                        loadingImage = Image.createImage("/menu/loading.png");
                    }
                } catch (IOException ex) {
                    ;
                }
                break;
            case 23:
                menuIndex = 0;
                break;
            // Entered for the puzzle win screen drawn by drawWin. It moves the selection to the
            // next level and opens that level when it was not yet listed.
            case 25:
                //选择哪关
                // Past the last level levelIndex stays 8 until the win screen's replay.
                if(++levelIndex >= levelCount && ++levelCount > 8) {
                    levelCount = 8;
                }
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Releases matter in two places. In the gallery, releasing up or down clears the arrow
     * highlights set on press. In play, the key goes to Game with action code 1, where presses
     * send 0 and repeats send 2.
     */
    protected final void keyReleased(int keyCode) {
        switch(state) {
        case 7:
            if(subState == 15) {
                switch(mapKey(keyCode)) {
                case UP:
                case DOWN:
                case KEY_NUM2:
                case KEY_NUM8:
                    upHighlight = false;
                    downHighlight = false;
                    break;
                default:
                    break;
                }
            }
            return;
        case 17:
            if(subState == 18) {
                Game.onKey(keyCode, 1);
            }
            return;
        default:
            break;
        }
    }

    /**
     * Every repeat goes to Game with code 2, whatever the current screen.
     */
    protected final void keyRepeated(int keyCode) {
        Game.onKey(keyCode, 2);
    }
    
    protected final void keyPressed(int keyCode) {
        // The first key after hideNotify only resumes. It restarts the menu music when sound is on
        // inside the menus, and the key is not passed on.
        if(paused) {
            paused = false;
            if(soundOn && state == 7) {
                ResourceLoader.playMusic("menu.mid", true);
            }
            return;
        }

        // Handlers test mapKey results, so confirm is FIRE, KEY_NUM5 or 100 and back is 101
        // throughout.
        switch(state) {
        case 5:  //是否开启声音
            switch(mapKey(keyCode)) {
            case FIRE:
            case KEY_NUM5:
            case 100:
                //确认  5键
                soundOn = true;
                ResourceLoader.playMusic("menu.mid", true);
                setState((byte)7, (byte)8);
                break;
            case 101:
                soundOn = false;
                setState((byte)7, (byte)8);
                break;
            default:
                break;
            }
            return;
        case 7:
            switch(subState) {
            case 8:
                switch(mapKey(keyCode)) {
                case LEFT:
                case KEY_NUM4:
                    //左
                    if(!this.sliding) {
                        // Adding 9 before subtracting keeps the % operand non-negative, so from 0
                        // the index wraps to 8.
                        menuIndex = (byte)((9 + menuIndex - 1) % 9);
                        this.slideOutX = centerX;
                        // The new icon starts 80 px off the left edge and slides in. slideOutX
                        // carries the old icon out from centre. paint() moves both 20 px per
                        // frame. Keys are ignored until sliding ends.
                        this.slideX = -80;
                        this.sliding = true;
                        this.slideRight = false;
                    }
                    System.out.println("1:   " + menuIndex);
                    break;
                case RIGHT:
                case KEY_NUM6:
                    //右
                    if(!this.sliding) {
                        // From 8 the index wraps back to 0. The new icon starts 80 px past the
                        // right edge and slides left.
                        menuIndex = (byte)((9 + menuIndex + 1) % 9);
                        this.slideOutX = centerX;
                        this.slideX = screenWidth + 80;
                        this.sliding = true;
                        this.slideRight = true;
                    }
                    break;
                case FIRE:
                case KEY_NUM5:
                case 100:
                    //确认
                    if(!this.sliding) {
                        // Confirm is ignored while an icon is sliding, so the item acted on is
                        // always the one shown.
                        switch(menuIndex) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            // The four play modes open the purchase dialog until a purchase is
                            // reported. The break leaves the switch without starting a game.
                            if(this.dialog != null && !this.dialog.isPurchased()) {
                                setState((byte)100, (byte)0);
                                break;
                            }
                            
                            if(menuIndex == 0) {
                                //快速游戏
                                selected = RandomUtil.nextInt(4);
                                // The fourth Game.start argument matches the value the end screen
                                // later reads through Game.getMode(). The replay branches in
                                // subState 23 reuse these argument lists.
                                Game.start(0, selected, 1, 0, 2, true);
                                setState((byte)17, (byte)19);
                                break;
                            }
                            
                            if(menuIndex == 2) {
                                //剧情模式
                                tutorialMode = false;
                                setState((byte)7, (byte)9);
                                break;
                            }
                            
                            if(menuIndex == 1) {
                                //对战模式
                                selected = RandomUtil.nextInt(4);
                                Game.start(0, selected, 1, 1, 3, true);
                                setState((byte)17, (byte)19);
                                break;
                            }
                            
                            if(menuIndex == 3) {
                                //解谜模式
                                levelIndex = 0;
                                setState((byte)7, (byte)16);
                            }
                            break;
                        case 4:
                            //设置
                            setState((byte)7, (byte)11);
                            break;
                        case 5:
                            //帮助
                            setState((byte)7, (byte)12);
                            break;
                        case 6:
                            //关于
                            setState((byte)7, (byte)13);
                            break;
                        case 7:
                            //写真
                            setState((byte)7, (byte)15);
                            break;
                        case 8:
                            //退出
                            setState((byte)7, (byte)14);
                            break;
                        default:
                            break;
                        }
                    }
                    break;
                default:
                    break;
                }
                break;
            // Left and right wrap selected over 0 to 3 and replace the belle sprite at once, so
            // the next paint shows the new opponent. Confirm opens the confirm screen, and back
            // returns to the main menu.
            case 9:
                switch(mapKey(keyCode)) {
                case LEFT:
                case KEY_NUM4:
                    if(selected == 0) {
                        selected = 3;
                    } else {
                        --selected;
                    }

                    //selected name ---> belle2.sprite belle2.png
                    if(belleSprite != null) {
                        belleSprite = null;
                    }
                    // The sprite and image file names are built from the opponent index, such as
                    // /belle2.sprite with /belle2.png.
                    belleSprite = new AnimatedSprite("/belle" + selected + ".sprite", "/belle" + selected + ".png");
                    belleSprite.setVisible(true);
                    break;
                case RIGHT:
                case KEY_NUM6:
                    if(selected > 2) {
                        selected = 0;
                    } else {
                        ++selected;
                    }

                    //selected name ---> belle2.sprite belle2.png
                    if(belleSprite != null) {
                        belleSprite = null;
                    }
                    belleSprite = new AnimatedSprite("/belle" + selected + ".sprite", "/belle" + selected + ".png");
                    belleSprite.setVisible(true);
                    break;
                case FIRE:
                case KEY_NUM5:
                case 100:
                    //确认按钮
                    setState((byte)7, (byte)10);
                    tutorialMode = true;
                    break;
                case 101:
                    setState((byte)7, (byte)8);
                    break;
                default:
                    break;
                }
                break;
            // Confirm starts a story match only when stageLocked marks the opponent as playable.
            // On a locked opponent the key does nothing, and paint hides the confirm label there.
            case 10:
                switch(mapKey(keyCode)) {
                case FIRE:
                case KEY_NUM5:
                case 100:
                    if(stageLocked[selected][0][0] == 0) {
                        Game.start(0, selected, 1, 2, 2, true);
                        setState((byte)17, (byte)19);
                    }
                    break;
                case 101:
                    tutorialMode = false;
                    releaseSprites();
                    // pushState instead of setState keeps the chosen opponent, since setState(7,
                    // 9) would reset selected to 0. releaseSprites is still called so the browse
                    // screen rebuilds its sprites.
                    pushState((byte)7, (byte)9);
                    break;
                default:
                    break;
                }
                break;
            // Toggles sound and calls playMusic after every toggle. Confirm returns to the main
            // menu.
            case 11:
                switch(mapKey(keyCode)) {
                case LEFT:
                case RIGHT:
                case KEY_NUM4:
                case KEY_NUM6:
                    soundOn = !soundOn;
                    ResourceLoader.playMusic("menu.mid", true);
                    break;
                case FIRE:
                case KEY_NUM5:
                case 100:
                    setState((byte)7, (byte)8);
                    break;
                default:
                    break;
                }
                break;
            // Paging clamps to 0 .. pageCount - 1 instead of wrapping. pageCount comes from the
            // last drawPagedText call.
            case 12:
            case 13:
                switch(mapKey(keyCode)) {
                case LEFT:
                case KEY_NUM4:
                    if(--pageIndex <= 0) {
                        pageIndex = 0;
                    }
                    break;
                case RIGHT:
                case KEY_NUM6:
                    if(++pageIndex >= pageCount) {
                        pageIndex = pageCount - 1;
                    }
                    break;
                case 101:
                    //右软键返回
                    setState((byte)7, (byte)8);
                    break;
                default:
                    break;
                }
                break;
            case 14:
                switch(mapKey(keyCode)) {
                case FIRE:
                case KEY_NUM5:
                case 100:
                    // Cleared before exit, so run() leaves its loop after the current pass.
                    this.running = false;
                    this.midlet.exit();
                    break;
                case 101:
                    setState((byte)7, (byte)8);
                    break;
                default:
                    break;
                }
                break;
            // Up and down wrap photoIndex over 0 to 2 and set the highlight that keyReleased
            // clears. filmForward is set only on a non-wrapping step. Left and right change
            // opponent and return to the first photo.
            case 15:
                switch(mapKey(keyCode)) {
                case UP:
                case KEY_NUM2:
                    //上
                    if(photoIndex == 0) {
                        photoIndex = 2;
                    } else {
                        --photoIndex;
                        filmForward = true;
                    }
                    upHighlight = true;
                    break;
                case LEFT:
                case KEY_NUM4:
                    if(selected == 0) {
                        selected = 3;
                    } else {
                        --selected;
                    }
                    photoIndex = 0;
                    break;
                case RIGHT:
                case KEY_NUM6:
                    if(selected > 2) {
                        selected = 0;
                    } else {
                        ++selected;
                    }
                    photoIndex = 0;
                    break;
                case DOWN:
                case KEY_NUM8:
                    //下
                    if(photoIndex > 1) {
                        photoIndex = 0;
                    } else {
                        ++photoIndex;
                        filmForward = true;
                    }
                    downHighlight = true;
                    break;
                case 101:
                    setState((byte)7, (byte)8);
                    break;
                default:
                    break;
                }
                break;
            case 16:
                switch(mapKey(keyCode)) {
                case UP:
                case KEY_NUM2:
                    //上
                    levelIndex = (byte)((levelCount + levelIndex - 1) % levelCount);
                    break;
                case DOWN:
                case KEY_NUM8:
                    //下
                    levelIndex = (byte)((levelCount + levelIndex + 1) % levelCount);
                    break;
                case FIRE:
                case KEY_NUM5:
                case 100:
                    //确认
                    selected = RandomUtil.nextInt(4);
                    // A puzzle uses levelIndex as the level and a random opponent. Mode 3 marks it
                    // for the replay logic in subStates 25 and 26.
                    Game.start(2, selected, levelIndex, 3, 2, false);
                    setState((byte)17, (byte)19);
                    break;
                case 101:
                    //退出
                    setState((byte)7, (byte)8);
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
            return;
        case 17:
            switch(subState) {
            // During play every press goes straight to Game with action code 0.
            case 18:
                Game.onKey(keyCode, 0);
                return;
            // Pause menu. Up and down wrap menuIndex over the four rows of menuItems.
            case 20:
                switch(mapKey(keyCode)) {
                case UP:
                case KEY_NUM2:
                    //上
                    menuIndex = (byte)((4 + menuIndex - 1) % 4);
                    break;
                case DOWN:
                case KEY_NUM8:
                    //下
                    menuIndex = (byte)((4 + menuIndex + 1) % 4);
                    break;
                case FIRE:
                case KEY_NUM5:
                case 100:
                    // Resume clears Game.paused and returns to play. Settings and help open
                    // in-game copies of those screens, and quit calls Game.quit before returning
                    // to the main menu.
                    switch(menuIndex) {
                    case 0:
                        Game.paused = false;
                        setState((byte)17, (byte)18);
                        break;
                    case 1:
                        setState((byte)17, (byte)21);
                        break;
                    case 2:
                        setState((byte)17, (byte)22);
                        break;
                    case 3:
                        Game.quit();
                        menuIndex = 0;
                        setState((byte)7, (byte)8);
                        break;
                    default:
                        break;
                    }
                    break;
                default:
                    break;
                }
                return;
            // Same toggle as the menu settings screen but without calling playMusic. Confirm goes
            // back to the pause menu.
            case 21:
                switch(mapKey(keyCode)) {
                case LEFT:
                case RIGHT:
                case KEY_NUM4:
                case KEY_NUM6:
                    soundOn = !soundOn;
                    break;
                case FIRE:
                case KEY_NUM5:
                case 100:
                    setState((byte)17, (byte)20);
                    break;
                default:
                    break;
                }
                return;
            // Same paging as the menu help screen. Back returns to the pause menu instead of the
            // main menu.
            case 22:
                switch(mapKey(keyCode)) {
                case LEFT:
                case KEY_NUM4:
                    if(--pageIndex <= 0) {
                        pageIndex = 0;
                    }
                    break;
                case RIGHT:
                case KEY_NUM6:
                    if(++pageIndex >= pageCount) {
                        pageIndex = pageCount - 1;
                    }
                    break;
                case 101:
                    //右软键返回
                    setState((byte)17, (byte)20);
                    break;
                default:
                    break;
                }
                return;
            // End-of-match screen. Up and down are swallowed. Confirm replays by mode: modes 0 and
            // 1 pick a new random opponent, and mode 2 keeps the current one.
            case 23:
                switch(mapKey(keyCode)) {
                case UP:
                case DOWN:
                case KEY_NUM2:
                case KEY_NUM8:
                    break;
                case FIRE:
                case KEY_NUM5:
                case 100:
                    if(Game.getMode() == 0) {
                        selected = RandomUtil.nextInt(4);
                        Game.start(0, selected, 1, 0, 2, true);
                        setState((byte)17, (byte)19);
                        break;
                    }
                    if(Game.getMode() == 1) {
                        selected = RandomUtil.nextInt(4);
                        Game.start(0, selected, 1, 1, 3, true);
                        setState((byte)17, (byte)19);
                        break;
                    }
                    // A story win (result 1) shows the play-result screen first, and a story loss
                    // replays at once.
                    if(Game.getMode() == 2) {
                        if(Game.getResult() == 1) {
                            setState((byte)17, (byte)24);
                            break;
                        }
                        Game.start(0, selected, 1, 2, 2, true);
                        setState((byte)17, (byte)19);
                    }
                    break;
                case 101:
                    //右软键返回
                    setState((byte)7, (byte)8);
                    break;
                default:
                    break;
                }
                return;
            // Play-result screen after a story win. The win is counted on whichever key comes
            // first, back included, and winCounts stops at 4, so the heart display never passes
            // 100 %.
            case 24:
                int key = mapKey(keyCode);
                // Cleared first, so a second key does not count the same win again.
                if(scorePending) {
                    scorePending = false;
                    if(winCounts[Game.getBelleIndex()] < 4) {
                        ++winCounts[Game.getBelleIndex()];
                    }
                }
                
                switch(key) {
                case FIRE:
                case KEY_NUM5:
                case 100:
                    Game.start(0, selected, 1, 2, 2, true);
                    setState((byte)17, (byte)19);
                    break;
                case 101:
                    //右软键返回
                    setState((byte)7, (byte)8);
                    break;
                default:
                    break;
                }
                return;
            case 25:
            case 26:
                switch(mapKey(keyCode)) {
                case FIRE:
                case KEY_NUM5:
                case 100:
                    // Win and lose screens both replay levelIndex. After a win, setState(17, 25)
                    // has already moved it to the next level, or to 8 past the last one.
                    if(levelIndex == 8) {
                        levelIndex = 7;
                    }
                    selected = RandomUtil.nextInt(4);
                    Game.start(2, selected, levelIndex, 3, 2, false);
                    setState((byte)17, (byte)19);
                    break;
                case 101:
                    //右软键返回
                    setState((byte)7, (byte)8);
                    break;
                default:
                    break;
                }
                return;
            default:
                return;
            }
        // Purchase dialog. Up and down move between options, and confirm and cancel hand the
        // dialog a callback object that holds this canvas.
        case 100:
            switch(mapKey(keyCode)) {
            case UP:
            case KEY_NUM2:
                //上一个选项
                this.dialog.previousOption();
                break;
            case DOWN:
            case KEY_NUM8:
                //下一个选项
                this.dialog.nextOption();
                break;
            case FIRE:
            case KEY_NUM5:
            case 100:
                //确认
                this.dialog.confirm(new ConfirmAction(this));
                break;
            case 101:
                //右软键，退出
                this.dialog.cancel(new CancelAction(this));
                break;
            default:
                break;
            }
            return;
        default:
            break;
        }
    }
    
    /**
     * Folds raw key codes into the values the handlers test. Soft-key codes become 101 (right soft
     * key, back) or 100 (confirm). -8 and -11 become 102. Digit keys, '*' and '#' keep their
     * character code, e.g. '4' is KEY_NUM4. Every other code becomes its MIDP game action, such as
     * LEFT. That is why each handler lists a game action next to a digit key, such as LEFT with
     * KEY_NUM4.
     */
    int mapKey(int keyCode) {
        switch(keyCode) {
        case -22:
        case -7:
        case 22:
        case 101:
            return 101;
        case -21:
        case 21:
        case 100:
            return 100;
        case -11:
        case -8:
            return 102;
        // -6 means confirm unless the constructor found that the platform maps it to DOWN.
        case -6:
            if(this.useAltKeyCodes) {
                return DOWN;
            }
            return 100;
        case KEY_POUND:
        case KEY_STAR:
        case KEY_NUM0:
        case KEY_NUM1:
        case KEY_NUM2:
        case KEY_NUM3:
        case KEY_NUM4:
        case KEY_NUM5:
        case KEY_NUM6:
        case KEY_NUM7:
        case KEY_NUM8:
        case KEY_NUM9:
            return keyCode;
        default:
            return super.getGameAction(keyCode);
        }
    }
    
    /**
     * Runs once per loop pass on the game thread, before repaint. Only state 17 does work. In play
     * it replays queued keys, steps Game and handles a pending event. On the loading screen it
     * runs one load step per pass, so the bar advances between frames.
     */
    private void updateLoading() {
        if(state != 17) {
            return;
        }
        switch(subState) {
        case 18:
            // A slot whose action is -1 is empty. Each processed slot is set back to -1 so its key
            // runs only once.
            for(int slot = 0; slot < 20; ++slot) {
                if(Game.pendingActions[slot] != -1) {
                    Game.processKey(Game.pendingKeys[slot], Game.pendingActions[slot]);
                    Game.pendingActions[slot] = -1;
                }
            }
            Game.update();
            // Game.event -1 means no event is waiting.
            if(Game.event != -1) {
                Game.handleEvent();
            }
            return;
        case 19:
            if(loading) {
                // One step per pass. With 10 load steps, loading takes 10 passes, about 800 ms,
                // plus one more pass to switch to play.
                if(Game.loadProgress < Game.getLoadStepCount()) {
                    Game.loadStep(Game.loadProgress);
                    ++Game.loadProgress;
                } else {
                    Game.loadProgress = 0;
                    // loaded is set before the screen switches to 18, because paint draws Game
                    // only when loaded is true.
                    Game.loaded = true;
                    loading = false;
                    Game.paused = false;
                    // pushState keeps the sprites and images, unlike setState, and play starts
                    // without another asset pass.
                    pushState((byte)17, (byte)18);
                }
            }
            return;
        default:
            return;
        }
    }

    /**
     * Body of the loop thread. It resets shared statics, loads the menu images and saved records,
     * shows the first splash screen and then loops until running is cleared.
     */
    public final void run() {
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
        hitCount = 0;
        scorePending = false;
        soundOn = true;
        levelCount = 3;
        this.slideX = 0;
        this.slideOutX = 0;
        this.stateTimer = 0;
        tick = 0;
        this.wobble = 0;
        menuIndex = 0;
        Game.loadProgress = 0;
        levelIndex = 0;
        // A missing menu image leaves its slot null. Nothing here retries it.
        uiImages = new Image[8];

        for(int index = 0; index < uiImages.length; ++index) {
            if(uiImages[index] == null) {
                try {
                    uiImages[index] = Image.createImage("/menu/menu" + index + ".png");
                } catch (IOException ex) {
                    ;
                }
            }
        }

        // Allocated empty on purpose. setState(7, 8) loads the icons when the main menu first
        // opens.
        iconImages = new Image[9];

        // Saved records are read before any screen appears. create() runs only when Records
        // reports none yet.
        Records.load();
        if(!Records.exists()) {
            Records.create();
        }

        // Starts at splash state 2. paint's frame timers then move on to 3 and to the sound prompt
        // 5.
        setState((byte)2, (byte)0);
        // Made current only after setState has loaded the splash image, so the first paint already
        // has it.
        Display.getDisplay(this.midlet).setCurrent(this);
        this.running = true;
        this.lastFrameTime = System.currentTimeMillis();
        
        while(this.running) {
            ++tick;
            //加载数据
            this.updateLoading();
            
            //刷新画面
            this.repaint();
            // Blocks until the pending paint has finished, so the next updateLoading call waits
            // for this frame to be drawn.
            this.serviceRepaints();
            this.now = System.currentTimeMillis();
            // The delta covers this pass's update and paint. With 30 ms of work the thread sleeps
            // 50 ms, keeping a pass near 80 ms.
            this.frameDelta = this.now - this.lastFrameTime;
           
            try {
                // Tops the time this pass took up to 80 ms. When a pass already took 80 ms or
                // more, it still sleeps 10 ms so other threads get time.
                if(this.frameDelta < 80L) {
                    Thread.sleep(80L - this.frameDelta);
                } else {
                    Thread.sleep(10L);
                }
            } catch (InterruptedException ex) {
                ;
            }

            // Taken after the sleep, so the next delta counts only the next pass's work.
            this.lastFrameTime = System.currentTimeMillis();
        }
    }

    /**
     * Draws the screen for the current state pair. On splash and first-loading screens it also
     * moves on to the next screen, so their timing is counted in frames of about 80 ms.
     */
    protected final void paint(Graphics g) {
        g.setFont(Banner.font);
        
        // The pause panel replaces every screen, including play, until keyPressed clears paused.
        if(paused) {
            drawBackground(g);
            int panelY = centerY - Banner.font.getHeight();
            int panelHeight = Banner.font.getHeight() << 1;
            drawPanel(g, 20, panelY, screenWidth - 40, panelHeight, false, false);
            drawText(g, "按任意键继续", centerX, panelY + Banner.font.getHeight() / 2, 17, 15772192, 3355443);
            return;
        }

        switch(state) {
        case 1:
            // The check passes when the timer reaches 71. Frames 1 to 70 show the image, about 5.6
            // s at 80 ms each. The switching frame draws nothing.
            if(++this.stateTimer > 70) {
                setState((byte)2, (byte)0);
                this.stateTimer = 0;
            } else {
                drawSplash(g);
            }
            break;
        case 2:
            if(++this.stateTimer > 70) {
                setState((byte)3, (byte)0);
                this.stateTimer = 0;
            } else {
                drawSplash(g);
            }
            break;
        case 3:
            if(++this.stateTimer > 70) {
                setState((byte)5, (byte)0);
                this.stateTimer = 0;
            } else {
                drawSplash(g);
            }
            break;
        case 4:
            break;
        case 5: {  //ON OR OFF?
            drawBackground(g);
            int panelY = centerY - Banner.font.getHeight();
            int panelHeight = Banner.font.getHeight() << 1;  //2 times
            drawPanel(g, 20, panelY, screenWidth - 40, panelHeight, false, false);
            drawText(g, "是否开启声音?", centerX, panelY + Banner.font.getHeight() / 2, 17, 15772192, 3355443);
            drawSoftKeys(g, 1, 2);
            break;
        }
        // Draws one loading frame, then setState(7, 8) loads the main-menu assets during this same
        // paint call, and the menu appears on the next frame.
        case 6:
            this.drawLoading(g, -1);
            setState((byte)7, (byte)8);
            break;
        case 7:
            switch(subState) {
            case 8: {
                //主菜单
                g.setColor(16777215);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(uiImages[0], centerX, 0, 17);
                if(!this.sliding) {
                    // The wobble changes only on even ticks, half the frame rate.
                    if(tick % 2 == 0) {
                        if(this.wobbleUp) {
                            --this.wobble;
                        } else {
                            ++this.wobble;
                        }
                        // Turns at -4 and 4: from 0 it steps down to -4, flips, climbs to 4 and
                        // flips again.
                        if(this.wobble < -3) {
                            this.wobbleUp = false;
                        } else if(this.wobble > 3) {
                            this.wobbleUp = true;
                        }
                    }
                    g.drawImage(iconImages[menuIndex], centerX + this.wobble, centerY - 20, 17);
                } else if(!this.slideRight) {
                    this.slideX += 20;
                    this.slideOutX += 20;
                    g.drawImage(iconImages[menuIndex], this.slideX, centerY - 20, 17);
                    g.drawImage(iconImages[(9 + menuIndex + 1) % 9], this.slideOutX, centerY - 20, 17);
                    // With the 240 px default, centerX is 120. The new icon starts at -80 and
                    // arrives after ten frames, since -80 + 10 * 20 = 120. >= also ends the slide
                    // if a step passes the centre.
                    if(this.slideX >= centerX) {
                        this.sliding = false;
                    }
                } else {
                    this.slideX -= 20;
                    this.slideOutX -= 20;
                    g.drawImage(iconImages[menuIndex], this.slideX, centerY - 20, 17);
                    g.drawImage(iconImages[(9 + menuIndex - 1) % 9], this.slideOutX, centerY - 20, 17);
                    if(this.slideX <= centerX) {
                        this.sliding = false;
                    }
                }
                int arrowY = centerY + 10;
                drawArrowSprites(g, 34, arrowY, screenWidth - 34, arrowY);
                // A 131x40 window above the bottom shows one 40 px row of uiImages[3]. The image
                // is shifted up by menuIndex * 40: for menuIndex 2 it starts 80 px above the
                // window, so its third row shows.
                g.setClip(centerX - 65, screenHeight - 60, 131, 40);
                g.drawImage(uiImages[3], centerX - 65, screenHeight - 60 - menuIndex * 40, 20);
                g.setClip(0, 0, screenWidth, screenHeight);
                break;
            }
            // Opponent browse and confirm screens share this drawing. tutorialMode chooses between
            // the description band and the speech bubble.
            case 9:
            case 10:
                drawBackground(g);
                drawText(g, "总分：" + Records.getTotalScore(selected), screenWidth - 50 - 30, 15, 20, 15772192, 3355443);
                drawArrowSprites(g, 40, 28, 111, 28);
                // A 51x26 window shows one 26 px row of uiImages[1], chosen by shifting the image
                // up selected * 26 px.
                g.setClip(50, 15, 51, 26);
                g.drawImage(uiImages[1], 50, 15 - selected * 26, 20);
                // Two 26x60 windows over uiImages[2]. The first shows its first cell. The second
                // is drawn at 24 - selected * 26, so the window at x 50 starts (selected + 1) * 26
                // px into the image: for selected 1 it shows the third cell.
                g.setClip(15, 191, 26, 60);
                g.drawImage(uiImages[2], 15, 191, 20);
                g.setClip(50, 191, 26, 60);
                g.drawImage(uiImages[2], 24 - selected * 26, 191, 20);
                g.setClip(0, 0, screenWidth, screenHeight);
                if(heartSprite == null) {
                    System.out.println("new spx_heart !!!!!");
                    heartSprite = new AnimatedSprite("/menu/heart.sprite", "/menu/heart.png");
                    heartSprite.setVisible(true);
                }

                heartSprite.setAction(0);
                heartSprite.nextFrame();
                heartSprite.setPosition(30, 166);
                heartSprite.paint(g);

                drawText(g, winCounts[selected] * 25 + " %", 55, 161, 20, 15772192, 3355443);
                // Description band: two lines at y 49 and 147 frame six rows of 16 px tiles (51 to
                // 146), and the wrapped description text sits on top.
                if(!tutorialMode) {
                    g.setColor(16777215);
                    g.fillRect(0, 49, screenWidth, 2);

                    for(int col = 0; col < screenWidth / 16; ++col) {
                        for(int row = 0; row < 6; ++row) {
                            g.drawImage(uiImages[4], col << 4, 51 + (row << 4), 20);
                        }
                    }

                    g.fillRect(0, 147, screenWidth, 2);
                    Banner.drawWrapped(g, 16777215, hints[selected], 10, 56, 20);
                } else {
                    // Speech bubble with a tail. An unlocked opponent says her greeting, a locked
                    // one states what unlocks her.
                    drawPanel(g, 20, 46, screenWidth - 40, 11 + Banner.font.getHeight() * 3, true, false);
                    String[] lines;
                    if(stageLocked[selected][0][0] == 0) {
                        lines = Banner.splitLines(belleLines[selected][0], screenWidth - 94);
                    } else {
                        lines = Banner.splitLines(belleLines[selected][1], screenWidth - 94);
                    }

                    for(int line = 0; line < lines.length; ++line) {
                        drawText(g, lines[line], 47, 56 + line * (Banner.font.getHeight() + 2), 20, 15772192, 3355443);
                    }
                }

                // An unlocked opponent is drawn as her animated sprite, a locked one as the
                // placeholder image.
                if(stageLocked[selected][0][0] == 0) {
                    drawBelle(g, 170, 271);
                } else {
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.drawImage(uiImages[7], 145, 191, 20);
                }

                // On the confirm screen of a locked opponent the confirm label is hidden, because
                // keyPressed ignores confirm there.
                if(tutorialMode && stageLocked[selected][0][0] != 0) {
                    drawSoftKeys(g, 0, 2);
                } else {
                    drawSoftKeys(g, 1, 2);
                }
                break;
            case 11:
                this.drawSound(g);
                break;
            case 12:
                this.drawHelp(g);
                break;
            case 13: {
                int panelHeight = screenHeight - 100;
                int lineHeight = Banner.font.getHeight() + 3;
                int dotY = panelHeight + 50 - 5;
                drawBackground(g);
                drawPanel(g, 20, 50, screenWidth - 40, panelHeight, false, false);
                // The 11 about lines at 7 per page make 2 pages, and the returned count drives the
                // page keys.
                pageCount = drawPagedText(g, this.aboutLines, this.aboutLines.length,
                        lineHeight, screenWidth >>> 1, 60, (byte)7, 16776960, 30, dotY, 5, pageIndex, true, 17);
                drawSoftKeys(g, 0, 2);
                break;
            }
            case 14: {
                int panelY = centerY - Banner.font.getHeight();
                int panelHeight = Banner.font.getHeight() << 1;
                drawBackground(g);
                drawPanel(g, 20, panelY, screenWidth - 40, panelHeight, false, false);
                drawText(g, "确定退出?", centerX, panelY + Banner.font.getHeight() / 2, 17, 15772192, 3355443);
                drawSoftKeys(g, 1, 2);
                break;
            }
            // Gallery: film strip, up and down arrows, opponent name, the current photo or the
            // placeholder, and a counter of the form photo number, separator cell, 3.
            case 15: {
                drawBackground(g);
                drawFilm(g, centerX + 20, 30);
                int upColor;
                if(upHighlight) {
                    upColor = 16776960;
                } else {
                    upColor = 3978595;
                }

                int downColor;
                if(downHighlight) {
                    downColor = 16776960;
                } else {
                    downColor = 3978595;
                }

                this.drawArrow(g, centerX + 20, 20, 10, 0, upColor);
                this.drawArrow(g, centerX + 20, screenHeight - 30, 10, 1, downColor);
                drawArrowSprites(g, 20, 33, 81, 33);
                g.setClip(25, 20, 51, 26);
                g.drawImage(uiImages[1], 25, 30 - selected * 26 - 10, 20);
                g.setClip(0, 0, screenWidth, screenHeight);
                // Photos are loaded by setState(7, 8) for the photos unlocked at that time. A
                // locked photo shows the placeholder.
                if(stageLocked[selected][1][photoIndex] == 0) {
                    g.drawImage(photos[selected][photoIndex], centerX + 18 + 17, 60, 17);
                } else {
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.drawImage(uiImages[7], centerX, 116, 20);
                }

                g.drawImage(titleImage, centerX + 20, 266, 17);
                // Each drawNumber call is right-aligned at its x: photoIndex + 1, then the fixed
                // cell for code -1, then 3.
                drawNumber(g, photoIndex + 1, centerX + 15, 269);
                drawNumber(g, -1, centerX + 25, 269);
                drawNumber(g, 3, centerX + 35, 269);
                drawSoftKeys(g, 0, 2);
                break;
            }
            case 16:
                this.drawLevelSelect(g);
                break;
            default:
                break;
            }
            return;
        case 17:
            switch(subState) {
            case 18:
                // Until updateLoading sets Game.loaded, this screen draws nothing.
                if(Game.loaded) {
                    Game.paint(g);
                }
                break;
            case 19:
                // Setting loading here, on the paint side, means updateLoading starts load steps
                // only after the loading screen has been shown once.
                this.loading = true;
                this.drawLoading(g, tipIndex);
                break;
            case 20:
                this.drawMenu(g);
                break;
            case 21:
                this.drawSound(g);
                break;
            case 22:
                this.drawHelp(g);
                break;
            case 23:
                this.drawEnding(g);
                break;
            case 24:
                this.drawPlayResult(g);
                break;
            case 25:
                this.drawWin(g);
                break;
            case 26:
                this.drawLose(g);
                break;
            default:
                break;
            }
            return;
        case 100:
            if(this.dialog != null) {
                this.dialog.paint(g);
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Fills the screen, then overlays a checkerboard of 50 px squares that shifts one pixel up and
     * left per call. The grid is drawn 50 px larger than the screen so the shifted edge stays
     * covered.
     */
    private static void drawBackground(Graphics g) {
        int width = screenWidth;
        int height = screenHeight;
        stripeFlip = false;
        g.setClip(0, 0, width, height);
        g.setColor(299746);
        g.fillRect(0, 0, width, height);
        
        int startX = 0 - bgOffset;
        int startY = 0 - bgOffset;
        width += 50;
        height += 50;
        g.setColor(1353207);

        for(int rowY = startY; rowY < startY + height; rowY += 50) {
            stripeFlip = !stripeFlip;

            // Each row starts alternately at 0 and 50 px and steps 100 px, giving the
            // checkerboard. stripeFlip is reset at the top of each call, so the first row always
            // starts at 0.
            for(int cellX = startX + (stripeFlip?0:50); cellX < startX + width; cellX += 100) {
                g.fillRect(cellX, rowY, 50, 50);
            }
        }

        // Wrapping at 50 is seamless: a 50 px diagonal shift swaps each row's start between 0 and
        // 50, which reproduces the same pattern.
        ++bgOffset;
        if(bgOffset == 50) {
            bgOffset = 0;
        }
    }
    
    /**
     * Level list: eight rows, with a highlight bar and a one-pixel shadow behind the levelIndex
     * row. Rows at or beyond levelCount show "???" instead of the level number.
     */
    private void drawLevelSelect(Graphics g) {
        drawBackground(g);
        int panelHeight = screenHeight - 90;
        drawPanel(g, 40, 30, screenWidth - 80, panelHeight, false, false);
        g.setColor(3355443);
        // Each row is the font height plus 5 px tall. The bar starts 2 px above the row's text so
        // the text sits inside it.
        g.fillRect(43, 68 + levelIndex * (Banner.font.getHeight() + 5) + 1, screenWidth - 84, Banner.font.getHeight() + 4);
        g.setColor(6328521);
        g.fillRect(42, 68 + levelIndex * (Banner.font.getHeight() + 5), screenWidth - 84, Banner.font.getHeight() + 4);

        for(int level = 0; level < 8; ++level) {
            if(level >= levelCount) {
                drawText(g, "???", centerX, 70 + level * (Banner.font.getHeight() + 5), 17, 15772192, 3355443);
            } else {
                drawText(g, "第" + (level + 1) + "关", centerX, 70 + level * (Banner.font.getHeight() + 5), 17, 15772192, 3355443);
            }
        }

        drawSoftKeys(g, 1, 2);
    }
    
    /**
     * Paged help text, 7 lines per page. helpLines has 36 entries, which gives 6 pages, the last
     * with one line.
     */
    private void drawHelp(Graphics g) {
        int panelHeight = screenHeight - 100;
        int lineHeight = Banner.font.getHeight() + 2;
        int panelY = 50;
        int dotY = panelHeight + panelY - 5;
        drawBackground(g);
        drawPanel(g, 20, panelY, screenWidth - 40, panelHeight, false, false);
        pageCount = drawPagedText(g, this.helpLines, this.helpLines.length, lineHeight, centerX, panelY + 10, (byte)7, 16776960, 30, dotY, 5, pageIndex, true, 17);
        drawSoftKeys(g, 0, 2);
    }
    
    /**
     * Draws one page of at most 7 lines, centred at x, and page dots when there is more than one
     * page. It stores the page count in pageCount and also returns it, so the key handlers can
     * clamp pageIndex.
     */
    private static int drawPagedText(Graphics g, String[] lines, int lineCount, int lineHeight, int x, int top, byte linesPerPage, 
            int color, int dotX, int dotY, int dotSize, int page, boolean showDots, int anchor) {
        // Rounds up: 36 lines give 35 / 7 + 1 = 6 pages. With no lines, Java's truncating division
        // gives 0 + 1 = 1 page and nothing is drawn.
        pageCount = (lineCount - 1) / 7 + 1;
        // An out-of-range page wraps: page -1 with 6 pages becomes 5, and page 6 becomes 0.
        if(page >= pageCount || page < 0) {
            page = (page + pageCount) % pageCount;
        }

        int first = page * 7;
        g.setColor(color);

        for(int line = 0; line < 7 && first + line < lineCount; ++line) {
            String text = lines[first + line];
            drawText(g, text.trim(), x, top + line * lineHeight, 17, 15772192, 3355443);
        }

        // One 5x5 square per page at x 30 + 10 * dot, with the current page's square filled.
        if(pageCount > 1) {
            for(int dot = 0; dot < pageCount; ++dot) {
                if(dot == page) {
                    g.setColor(16776960);
                    g.fillRect(30 + dot * 10 + 1, dotY + 1, 4, 4);
                }

                g.setColor(3355443);
                g.drawRect(30 + dot * 10 + 1, dotY + 1, 5, 5);
                g.setColor(16763472);
                g.drawRect(30 + dot * 10, dotY, 5, 5);
            }
        }

        return pageCount;
    }
    
    protected final void showNotify() {
        ;
    }
    
    //Hide current game
    protected final void hideNotify() {
        // Hiding the canvas sets the pause flag, so the next paint shows the resume panel and the
        // next key only resumes. Music is stopped until then.
        paused = true;
        ResourceLoader.stopMusic();
    }
    
    /**
     * Sound setting screen, shared by the menu and play. The value sits between a left and a right
     * arrow.
     */
    private void drawSound(Graphics g) {
        int panelHeight = Banner.font.getHeight() * 7;
        drawBackground(g);
        drawPanel(g, 40, 38, screenWidth - 80, panelHeight, false, false);
        drawText(g, "声音 :", 60, 86, 20, 15772192, 3355443);
        // Each arrow is drawn twice, the first copy offset one pixel in the second colour, as a
        // shadow.
        drawArrow(g, screenWidth - 70 - Banner.charWidth - 5, 92, 5, 2, 3355443);
        drawArrow(g, screenWidth - 70 - Banner.charWidth - 6, 91, 5, 2, 15772192);
        if(soundOn) {
            drawText(g, "开", screenWidth - 70, 86, 24, 15772192, 3355443);
        } else {
            drawText(g, "关", screenWidth - 70, 86, 24, 15772192, 3355443);
        }
        drawArrow(g, screenWidth - 70 + 5, 92, 5, 3, 3355443);
        drawArrow(g, screenWidth - 70 + 4, 91, 5, 3, 15772192);
        drawSoftKeys(g, 1, 0);
    }
    
    //arrow
    private void drawArrow(Graphics g, int x, int y, int size, int direction, int color) {
        switch(direction) {
        case 0:
            drawScanlines(g, x, y, size, 0, color);
            drawScanlines(g, x, y, size, 1, color);
            return;
        case 1:
            drawScanlines(g, x, y, size, 2, color);
            drawScanlines(g, x + 1, y, size, 3, color);
            return;
        case 2:
            drawScanlines(g, x, y, size - 1, 1, color);
            drawScanlines(g, x, y + (size - 1), size - 1, 3, color);
            return;
        case 3:
            drawScanlines(g, x, y, size - 1, 0, color);
            drawScanlines(g, x, y + (size - 1), size - 1, 2, color);
            break;
        default:
            break;
        }
    }
    
    
    /**
     * Draws size horizontal lines, one per row from y. Shape 0 grows right from x, shape 1 grows
     * left to x, shape 2 shrinks from x + size toward x, shape 3 shrinks from x - size toward x,
     * and shape 4 grows both ways at half the slope.
     */
    private static void drawScanlines(Graphics g, int x, int y, int size, int shape, int color) {
        g.setColor(color);

        for(int line = 0; line < size; ++line) {
            switch(shape) {
            case 0:
                g.drawLine(x, y + line, x + line, y + line);
                break;
            case 1:
                g.drawLine(x - line, y + line, x, y + line);
                break;
            case 2:
                g.drawLine(x, y + line, x + size - line, y + line);
                break;
            case 3:
                g.drawLine(x - size + line, y + line, x, y + line);
                break;
            case 4:
                g.drawLine(x - line / 2, y + line, x + line / 2, y + line);
                break;
            default:
                break;
            }
        }

    }
    
    /**
     * Film strip behind the gallery photo. The sprite advances one frame per call, and that frame
     * is painted down a column every 60 px.
     */
    private static void drawFilm(Graphics g, int x, int y) {
        if(filmSprite == null) {
            System.out.println("new spx_film !!!!!");
            filmSprite = new AnimatedSprite("/menu/film.sprite", "/menu/film.png");
            filmSprite.setVisible(true);
        }

        // Action 0 plays after a forward step until it ends, then filmForward is cleared and
        // action 2 takes over.
        if(filmForward) {
            filmSprite.setAction(0);
        } else {
            filmSprite.setAction(2);
        }

        filmSprite.nextFrame();

        // With the 320 px default that gives 320 / 60 + 1 = 6 copies, at y 30 to 330, covering the
        // screen height.
        for(int frame = 0; frame < screenHeight / 60 + 1; ++frame) {
            filmSprite.setPosition(x, 30 + frame * 60);
            filmSprite.paint(g);
        }

        if(filmSprite.isAnimationEnd()) {
            filmForward = false;
        }

        g.setClip(0, 0, screenWidth, screenHeight);
    }
    
    /**
     * Animated opponent for the current selected, created on first use. The browse keys replace it
     * when selected changes, and setState drops it.
     */
    private static void drawBelle(Graphics g, int x, int y) {
        if(belleSprite == null) {
            System.out.println("new spx_belle !!!!!");
            belleSprite = new AnimatedSprite("/belle" + selected + ".sprite", "/belle" + selected + ".png");
            belleSprite.setVisible(true);
        }

        belleSprite.setAction(0);
        belleSprite.nextFrame();
        belleSprite.setPosition(x, y);
        belleSprite.paint(g);
    }
    
    
    /**
     * Draws the soft-key labels in the bottom corners, each a 33x20 cell of uiImages[5] picked by
     * shifting the image. Left 1 shows rows 0 to 19 and left 3 rows 40 to 59. Right 2 shows rows
     * 20 to 39, and right 4 the region at row 40 turned by TRANS_ROT90. Any other value leaves
     * that corner empty.
     */
    public static void drawSoftKeys(Graphics g, int left, int right) {
        int rightX = screenWidth - 3 - 33;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setClip(0, 0, screenWidth, screenHeight);
        if(left == 1) {
            // The clip and the image top are both 23 px above the bottom, so the window shows the
            // image's first 20 rows.
            g.setClip(3, screenHeight - 3 - 20, 33, 20);
            g.drawImage(uiImages[5], 3, screenHeight - 3 - 20, 20);
        } else if(left == 3) {
            g.setClip(3, screenHeight - 3 - 20, 33, 20);
            g.drawImage(uiImages[5], 3, screenHeight - 3 - 60, 20);
        }

        if(right == 2) {
            g.setClip(rightX, screenHeight - 3 - 20, 33, 20);
            g.drawImage(uiImages[5], rightX, screenHeight - 3 - 40, 20);
        } else if(right == 4) {
            g.setClip(rightX, screenHeight - 3 - 20, 33, 20);
            g.drawRegion(uiImages[5], 0, 40, 33, 20, Sprite.TRANS_ROT90, rightX, screenHeight - 3 - 20, 20);
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    /**
     * Draws text with two shadow copies in shadowColor, offset (-1, -1) and (0, -1), then the text
     * itself. The clip is widened to the screen for the drawing and the caller's clip is restored
     * afterwards.
     */
    public static void drawText(Graphics g, String text, int x, int y, int anchor, int color, int shadowColor) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setColor(shadowColor);
        g.setClip(0, 0, screenWidth, screenHeight);

        for(int offset = 0; offset < 4; offset += 2) {
            g.drawString(text, x + shadowOffsets[offset], y + shadowOffsets[offset + 1], anchor);
        }

        g.setColor(color);
        g.drawString(text, x, y, anchor);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    /**
     * Draws the same animated arrow sprite at two points, mirrored on the left and unmirrored on
     * the right. The animation advances once per call, not once per copy.
     */
    private static void drawArrowSprites(Graphics g, int leftX, int leftY, int rightX, int rightY) {
        Shell.instance.show();
        if(arrowSprite == null) {
            System.out.println("new spx_arrow !!!!!");
            arrowSprite = new AnimatedSprite("/menu/arrow.sprite", "/menu/arrow.png");
            arrowSprite.setVisible(true);
        }

        arrowSprite.setAction(0);
        arrowSprite.nextFrame();

        // The transform must be reset after the mirrored copy, since the sprite keeps it for the
        // next call.
        arrowSprite.setTransform(Sprite.TRANS_MIRROR);
        arrowSprite.setPosition(leftX, leftY);
        arrowSprite.paint(g);

        arrowSprite.setTransform(Sprite.TRANS_NONE);
        arrowSprite.setPosition(rightX, rightY);
        arrowSprite.paint(g);
        g.setClip(0, 0, screenWidth, screenHeight);
    }
    
    /**
     * Draws a bordered panel. uiImages[4] is tiled over a 16 px grid of (width / 16 + 1) by
     * (height / 16 + 1) cells. Border pieces are cut from the 16 px cells of uiImages[6] and
     * rotated for each edge and corner. When withTail is set, a tail is drawn below the bottom
     * edge at column (width / 16 >> 1) - 2, mirrored unless tailFlipped. For width 200 that is
     * column 6 - 2 = 4, at x + 64.
     */
    public static void drawPanel(Graphics g, int x, int y, int width, int height, boolean withTail, boolean tailFlipped) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setClip(0, 0, screenWidth, screenHeight);

        for(int col = 0; col < 1 + width / 16; ++col) {
            for(int row = 0; row < 1 + height / 16; ++row) {
                g.drawImage(uiImages[4], x + 2 + (col << 4), y + 2 + (row << 4), 20);
                // True for the side columns and for middle rows of inner columns. Inner middle
                // cells match no branch below and keep just the tile. False means a top or bottom
                // cell of an inner column.
                if(row != 0 && row != height / 16 || col == 0 || col == width / 16) {
                    if(row != 0 && (col == 0 || col == width / 16)) {
                        if(col == 0) {
                            g.setClip(x, y + (row << 4), 16, 16);
                            g.drawRegion(uiImages[6], 16, 0, 16, 16, Sprite.TRANS_ROT270, x, y + (row << 4), 20);
                            if(row == height / 16) {
                                g.setClip(x, y + 4 + (row << 4), 16, 16);
                                g.drawRegion(uiImages[6], 0, 0, 16, 16, Sprite.TRANS_ROT270, x, y + 4 + (row << 4), 20);
                            }
                        } else {
                            g.setClip(x + 3 + width - 16, y + (row << 4), 16, 16);
                            g.drawRegion(uiImages[6], 16, 0, 16, 16, Sprite.TRANS_ROT90, x + 3 + width - 16, y + (row << 4), 20);
                            if(row == height / 16 && col == width / 16) {
                                g.setClip(x + 3 + width - 16, y + 4 + (row << 4), 16, 16);
                                g.drawRegion(uiImages[6], 0, 0, 16, 16, Sprite.TRANS_ROT180, x + 3 + width - 16, y + 4 + (row << 4), 20);
                            }
                        }
                    } else if(row == 0 && col == 0) {
                        g.setClip(x, y, 16, 16);
                        g.drawImage(uiImages[6], x, y, 20);
                    } else if(row == 0 && col == width / 16) {
                        g.setClip(x + 3 + width - 16, y, 16, 16);
                        g.drawRegion(uiImages[6], 0, 0, 16, 16, Sprite.TRANS_ROT90, x + 3 + width - 16, y, 20);
                    }
                } else if(row == 0) {
                    g.setClip(x + (col << 4), y + (row << 4), 16, 16);
                    g.drawImage(uiImages[6], x - 16 + (col << 4), y + (row << 4), 20);
                } else if(col == (width / 16 >> 1) - 2) {
                    if(withTail) {
                        g.setClip(0, 0, screenWidth, screenHeight);
                        if(tailFlipped) {
                            g.setClip(x + (col << 4), y + 1 + (height / 16 + 1 << 4), 16, 16);
                            g.drawImage(uiImages[6], x + (col << 4) - 32, y + 1 + (height / 16 + 1 << 4), 20);
                        } else {
                            g.setClip(x + (col << 4), y + 1 + (height / 16 + 1 << 4), 16, 16);
                            g.drawRegion(uiImages[6], 32, 0, 16, 16, Sprite.TRANS_MIRROR, x + (col << 4), y + 1 + (height / 16 + 1 << 4), 20);
                        }
                    } else {
                        g.setClip(x + (col << 4), y + 4 + (row << 4), 16, 16);
                        g.drawRegion(uiImages[6], 16, 0, 16, 16, Sprite.TRANS_ROT180, x + (col << 4), y + 4 + (row << 4), 20);
                    }
                } else {
                    g.setClip(x + (col << 4), y + 4 + (row << 4), 16, 16);
                    g.drawRegion(uiImages[6], 16, 0, 16, 16, Sprite.TRANS_ROT180, x + (col << 4), y + 4 + (row << 4), 20);
                }

                // After each cell the clip is limited to the panel plus 16 px below it, so the
                // next oversized tile cannot spill outside.
                g.setClip(x, y, width, height + 16);
            }
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    /**
     * Puzzle win screen. levelIndex 8, left by setState(17, 25) after the final level, switches to
     * the all-clear text.
     */
    private void drawWin(Graphics g) {
        drawBackground(g);
        int panelY = 80;
        drawPanel(g, 20, panelY, screenWidth - 40, Banner.font.getHeight() * 3, false, false);
        String[] texts = this.winTexts;
        if(levelIndex == 8) {
            texts = allClearTexts;
        }

        for(int line = 0; line < texts.length; ++line) {
            drawText(g, texts[line], centerX, panelY + 10 + line * (Banner.font.getHeight() + 2), 17, 15772192, 3355443);
        }

        drawSoftKeys(g, 1, 2);
    }
    
    private void drawLose(Graphics g) {
        drawBackground(g);
        int panelY = 80;
        drawPanel(g, 20, panelY, screenWidth - 40, Banner.font.getHeight() * 3, false, false);

        for(int line = 0; line < this.loseTexts.length; ++line) {
            drawText(g, this.loseTexts[line], centerX, panelY + 10 + line * (Banner.font.getHeight() + 2), 17, 15772192, 3355443);
        }

        drawSoftKeys(g, 1, 2);
    }
    
    /**
     * Play-result screen after a story win, with the opponent's line for selected. It adds an
     * invitation when Game.getBelleIndex() is 1 or 2 and the next opponent is already unlocked.
     */
    private void drawPlayResult(Graphics g) {
        drawBackground(g);
        g.setClip(50, 15, 51, 26);
        g.drawImage(uiImages[1], 50, 15 - selected * 26, 20);
        g.setClip(0, 0, screenWidth, screenHeight);
        drawPanel(g, 20, 46, screenWidth - 40, 11 + Banner.font.getHeight() * 3, true, false);
        String message = "";
        if(selected == 0) {
            message = "哎！我还是输了！再来一局吗？！";
        } else if(selected == 1) {
            message = "看来我还是得再练练啊！继续吧！";
        } else if(selected == 2) {
            message = "又输了么...没关系，再来！再来！";
        } else if(selected == 3) {
            message = "怎么会?！居然败给你这个毛头小子了！还敢来吗？！";
        }

        // Only indices 1 and 2 are checked, so stageLocked[index + 1] stays within the four
        // opponents.
        if((Game.getBelleIndex() == 1 || Game.getBelleIndex() == 2) && stageLocked[Game.getBelleIndex() + 1][0][0] == 0) {
            message = message + "你也可以去挑战新角色了！";
        }

        String[] lines = Banner.splitLines(message, screenWidth - 94);

        for(int line = 0; line < lines.length; ++line) {
            drawText(g, lines[line], 47, 56 + line * (Banner.font.getHeight() + 2), 20, 15772192, 3355443);
        }

        drawBelle(g, 150, 251);
        drawSoftKeys(g, 1, 2);
    }
    

    /**
     * End-of-match screen drawn for each mode. Mode 0 shows the opponent's line from endingLines,
     * mode 1 the two-player result lines, and mode 2 either the result panel with a won photo or
     * the opponent's win taunt.
     */
    private void drawEnding(Graphics g) {
        drawBackground(g);
        if(Game.getMode() == 0) {
            g.setClip(40, 15, 51, 26);
            g.drawImage(uiImages[1], 40, 15 - selected * 26, 20);
            g.setClip(0, 0, screenWidth, screenHeight);
            drawPanel(g, 20, 46, screenWidth - 40, 11 + Banner.font.getHeight() * 3, true, false);
            // Game.getResult() - 1 picks column 0 or 1 of the opponent's pair, so results 1 and 2
            // are the values this table can serve.
            String[] lines = Banner.splitLines(endingLines[Game.getMode()][selected][Game.getResult() - 1], screenWidth - 94);

            for(int line = 0; line < lines.length; ++line) {
                drawText(g, lines[line], 47, 56 + line * (Banner.font.getHeight() + 2), 20, 15772192, 3355443);
            }

            drawBelle(g, 140, 251);
            drawSoftKeys(g, 1, 2);
        } else if(Game.getMode() == 1) {
            drawPanel(g, 20, 49, screenWidth - 40, 15 + Banner.font.getHeight() * 3, false, false);
            // In mode 1 the result chooses a whole two-line entry, such as "player 1 wins" with
            // the follow-up question.
            String[] lines = endingLines[Game.getMode()][Game.getResult() - 1];

            for(int line = 0; line < lines.length; ++line) {
                drawText(g, lines[line], centerX, 69 + line * (Banner.font.getHeight() + 2), 17, 15772192, 3355443);
            }

            drawSoftKeys(g, 1, 2);
        } else if(Game.getMode() == 2) {
            String message;
            int line;
            if(Game.getResult() == 1) {
                // Game.photoIndex -1 means no photo was won this game.
                if(Game.photoIndex > -1) {
                    g.drawImage(photos[selected][Game.photoIndex], centerX, 65, 17);
                }

                drawPanel(g, 10, 15, screenWidth - 20, Banner.font.getHeight() << 1, false, false);

                for(line = 0; line < Game.resultLines.length; ++line) {
                    message = Game.resultLines[line];
                    drawText(g, message, 20, 22 + line * (Banner.font.getHeight() + 2), 20, 15772192, 3355443);
                }

                drawSoftKeys(g, 3, 0);
                //积分达到要求后解锁下一位MM
                if(Records.score >= 600 && Game.getBelleIndex() == 0) {
                    stageLocked[1][0][0] = 0;
                }
                if(Records.score >= 900 && Game.getBelleIndex() == 1) {
                    if(Game.getBelleIndex() == 1) {
                        stageLocked[Game.getBelleIndex() + 1][0][0] = 0;
                    }
                } else if(Records.score >= 1200 && Game.getBelleIndex() == 2) {
                    stageLocked[Game.getBelleIndex() + 1][0][0] = 0;
                }
            } else {
                g.setClip(50, 15, 51, 26);
                g.drawImage(uiImages[1], 50, 15 - selected * 26, 20);
                g.setClip(0, 0, screenWidth, screenHeight);
                drawPanel(g, 20, 46, screenWidth - 40, 11 + Banner.font.getHeight() * 3, true, false);
                message = "";
                if(selected == 0) {
                    message = "耶！完胜!再来啊？！";
                } else if(selected == 1) {
                    message = "我赢了？这感觉真不错！不服再来？！";
                } else if(selected == 2) {
                    message = "哈哈哈哈！！怎么样！还是我厉害吧！";
                } else if(selected == 3) {
                    message = "看见了吧！这才是真实实力的写照！再教你一局？！";
                }

                String[] lines = Banner.splitLines(message, screenWidth - 95);

                for(line = 0; line < lines.length; ++line) {
                    drawText(g, lines[line], 47, 56 + line * (Banner.font.getHeight() + 2), 20, 15772192, 3355443);
                }

                drawBelle(g, 150, 251);
                drawSoftKeys(g, 1, 2);
            }
        }

    }
    
    /**
     * Pause menu: a panel with a shadowed highlight bar behind row menuIndex and the four
     * menuItems rows.
     */
    private void drawMenu(Graphics g) {
        drawBackground(g);
        int panelHeight = Banner.font.getHeight() * 7;
        drawPanel(g, 40, 60, screenWidth - 80, panelHeight + 60, false, false);
        g.setColor(3355443);
        // Rows are the font height plus 5 px apart. The bar starts 2 px above each row's text,
        // matching the layout of drawLevelSelect.
        g.fillRect(43, 98 + menuIndex * (Banner.font.getHeight() + 5) + 1, screenWidth - 84, Banner.font.getHeight() + 4);
        g.setColor(6328521);
        g.fillRect(42, 98 + menuIndex * (Banner.font.getHeight() + 5), screenWidth - 84, Banner.font.getHeight() + 4);

        for(int item = 0; item < menuItems.length; ++item) {
            drawText(g, menuItems[item], centerX, 100 + item * (Banner.font.getHeight() + 5), 17, 15772192, 3355443);
        }

        drawSoftKeys(g, 1, 0);
    }
    
    /**
     * Loading screen. The top 15 rows of loadingImage are the bar frame. The rows below are drawn
     * through a clip whose width grows with loadProgress. A random tip is shown only while a match
     * loads.
     */
    private void drawLoading(Graphics g, int tip) {
        drawBackground(g);
        if(loadingImage != null) {
            g.setClip((screenWidth - 210) / 2, screenHeight - 25, 210, 15);
            g.drawImage(loadingImage, (screenWidth - 210) / 2, screenHeight - 25, 20);
            // Fill width is loadProgress * (210 / step count) in integer maths. With 10 steps each
            // step adds 21 px. The image is drawn 15 px higher so its lower rows show through the
            // 11 px window.
            g.setClip((screenWidth - 210) / 2 + 2, screenHeight - 23, Game.loadProgress * (210 / Game.getLoadStepCount()), 11);
            g.drawImage(loadingImage, (screenWidth - 210) / 2, screenHeight - 23 - 15, 20);
        }

        // tip -1, as passed by state 6, draws no hint text.
        if(subState == 19 && tip != -1) {
            String[] lines = Banner.splitLines(tipTexts[tip], screenWidth - 40);

            for(int line = 0; line < lines.length; ++line) {
                drawText(g, lines[line], centerX, 120 + line * (Banner.font.getHeight() + 3), 17, 15772192, 3355443);
            }
        }

        g.setClip(0, 0, screenWidth, screenHeight);
    }
    
    /**
     * Anchor 3 is HCENTER | VCENTER, so the splash image is centred on a filled screen.
     */
    private static void drawSplash(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(loadingImage, screenWidth / 2, screenHeight / 2, 3);
    }
    
    static byte getMenuIndex() {
        return menuIndex;
    }

    /**
     * Turns tutorialMode off and returns false.
     */
    static boolean clearTutorial(boolean flag) {
        tutorialMode = false;
        return false;
    }
    
    /**
     * Puts the level list selection back on the first level and returns 0.
     */
    static byte resetLevel(byte level) {
        levelIndex = 0;
        return 0;
    }

}
