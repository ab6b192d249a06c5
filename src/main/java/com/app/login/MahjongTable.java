/*
 * Builds the screen layout of a four-seat mahjong table and returns it to a fresh state between
 * games. The constructor loads the table images and makes the sprites. It then calls initSeats,
 * initWall and initShowGang in that order, using positions read from a LayoutConfig. initSeats
 * places the hands, discards, kongs and melds. initWall places the ready markers and the 136-tile
 * wall, and initShowGang builds the gang panel. reInit clears the round state and recomputes the
 * wall and hand positions from a config, recycling and reloading the hand and back bitmaps.
 * releaseSezi frees the dice bitmaps on its own. Nearly every field is public and is read and
 * written by game code outside this class.
 */
package com.app.login;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.b.AnimationFrames;
import com.b.BetState;
import com.game.LayoutConfig;
import com.b.PositionedSprite;
import com.b.Sprite;
import com.e.PlayerState;
import com.e.Tile;
import com.i.MenuButton;
import com.h.BitmapLoader;
import com.h.Config;
import com.h.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 麻将桌的图片、精灵和按钮布局，以及牌局重置。
 */
public final class MahjongTable {
    /**
     * A single sprite placed at wallX/wallY by initWall; both initWall and reInit hide it.
     */
    public Sprite wallTile;

    /**
     * reInit sets this back to 0.
     */
    public byte shownFlag;

    /**
     * The panel built by initShowGang: a background bitmap plus seven tile slots, all hidden at
     * first.
     */
    public GangDisplay showGang;

    public short[][] seatCounts;

    public byte currentSeat;

    public int[] multiples;

    public byte selected;

    public long startTime;

    public long lastTime;

    /**
     * reInit sets this to 0.
     */
    public short touchDownY;

    /**
     * reInit sets this back to 0.
     */
    public byte phase;

    public boolean autoPlay;

    public long actionTime;

    public long drawTime;

    public long waitTime;

    public String message;

    public long chatTime;

    /**
     * Created in initSeats only when still null. Indexes 0 to 3 are the seats, and the same index
     * selects that seat's hand bitmap, back bitmap, wall range and ready marker.
     */
    public PlayerState[] seats;// 4个座位信息

    /**
     * reInit sets this to 0.
     */
    public int round;

    public boolean ready = false;

    /**
     * -1 is the starting value, and reInit restores it.
     */
    public byte lastDiscard = -1;

    public boolean visible = true;

    /**
     * Starts at 0 and reInit restores 0.
     */
    public short dealer = 0;

    /**
     * Starts at 1 and reInit restores 1.
     */
    public byte level = 1;

    /**
     * One bitmap per seat. initSeats stores each entry by reference in all 14 hand Tiles of that
     * seat. Replacing an entry therefore also needs the tiles' image fields to be set again, which
     * reInit does after it reloads the bitmaps.
     */
    public Bitmap[] handBitmaps = new Bitmap[4];
    public Bitmap[] diceBitmaps = new Bitmap[6]; // 色子图片
    /**
     * Ten face bitmaps that no code here loads; releaseSezi recycles and nulls any that are set.
     */
    public Bitmap[] diceFaces = new Bitmap[10];
    public boolean diceLoaded = false;

    public boolean ownTurn = false;

    /**
     * 101 slots, so the valid indexes are 0 to 100.
     */
    public short[] scoreTable = new short[101];
    public short scoreA = 0;
    public short scoreB = 0;
    public short wallSide = 0;
    public boolean showDiscard = false;
    public short scoreD = 0;

    /**
     * Seat s owns indexes 34*s to 34*s+33: seat 0 has 0 to 33, seat 1 has 34 to 67, seat 2 has 68
     * to 101 and seat 3 has 102 to 135. Within each seat the even indexes form the lower row and
     * the odd indexes the upper row.
     */
    public Sprite[] wallTiles = new Sprite[136];// 牌堆精灵
    public Bitmap[] backBitmaps = new Bitmap[4];// 4个座位的牌背图片
    /**
     * The constructor loads these in a fixed order: index 0 gets peng_toast, 1 gets gang_toast and
     * 2 gets hu_toast.
     */
    public Sprite[] toastTiles = new Sprite[3];// 碰、杠、胡提示

    public boolean canChi = false;
    public boolean gameOver = false;
    public boolean canHu = false;
    public boolean canGang = false;
    public boolean drawn = false;
    public boolean hasWon = false;
    public boolean canDiscard = false;
    public boolean initialized = false;
    public boolean animating = false;
    public boolean waiting = false;
    public boolean inRound = false;
    public boolean canPeng = false;

    public byte lastAction = -1;

    public boolean isRobot = false;

    public char[] imagePrefix = { 'o', 'l', 's', 'r' };

    public short[] imageBase = { 900, 300, 500, 700 };

    /**
     * A raw list that the constructor fills with 15 MenuButtons. The ids it passes are 1 to 13, 16
     * and 17, and they do not follow list order: the rule button (id 8) is added after back (id
     * 13). Code that finds a button by its position in the list rather than by its field must
     * follow this order.
     */
    public List buttons = new ArrayList();// 按钮列表

    public boolean inGang = false;

    /**
     * discardSlot, gangSeat, chiSeat, huSeat and lastSeat start at -1, and lastCard starts at -1
     * too. reInit restores each of them to -1.
     */
    public byte discardSlot = -1;

    public byte gangSeat = -1;

    public byte chiSeat = -1;

    public byte huSeat = -1;

    public short lastCard = -1;

    public byte lastSeat = -1;

    /**
     * reInit does not reset this, so it keeps its value across games.
     */
    public byte cardIndex = 0;

    public byte scoreCount = 0;

    /**
     * reInit sets this to 0.
     */
    public int discardIndex = 0;

    public short winScore = 0;

    public boolean wallTileShown = false;

    public String lastText = null;

    public boolean paused = false;

    /**
     * initWall fills these four with sprites that all share the ready image, one per seat at the
     * ready0X..ready3X positions. reInit hides them.
     */
    public Sprite[] discardTiles = new Sprite[4];

    /**
     * Starts at 1 and reInit does not reset it.
     */
    public int drawCount = 1;

    /**
     * reInit sets this to 0.
     */
    public byte discardSeat = 0;

    public boolean guideShown = false;

    public byte road = 0;

    public boolean qiangGang = false;
    public boolean tingEnabled = false;
    public boolean hasTing = false;
    public boolean tipShown = false;
    public boolean lockedSeat = false;
    public boolean fanShown = false;
    public boolean bigWin = false;
    public boolean zimo = false;
    public boolean gangWin = false;
    public boolean huWin = false;
    public boolean flowerShown = false;
    public boolean seziShown = false;
    /**
     * Set to true while reInit runs. reInit clears it both when it finishes and when it catches an
     * exception.
     */
    public boolean resetting = false;
    public boolean bigGang = false;

    /**
     * A 4 by 27 table, allocated in the constructor and filled with zeros by reInit.
     */
    public short[][] seatFlags;

    /**
     * Set to false in the constructor and again by reInit.
     */
    public boolean huShown;

    public boolean chiAvailable;
    public boolean chatShown;
    public boolean tuoguanPressed;
    public boolean chatPressed;
    public boolean settingPressed;
    public boolean zhanjiPressed;
    public boolean hidePressed;

    public long frameTime;
    public long lastTick;
    public long elapsed;

    public byte resultCount;
    public byte arrivalCount;

    /**
     * The Context passed to the constructor; only its resources are used here.
     */
    private Context context;

    /**
     * All bitmap loads in this class go through this Resources object.
     */
    public Resources resources;

    // 按钮布局参数
    public short originX;
    public short originY;
    /**
     * The horizontal space between action buttons. It is added to the button width to give the x
     * distance from one button to the next.
     */
    public short tileGap;
    /**
     * menuWidth and menuHeight are the sizes the bottom-row button bitmaps are loaded at. menuGap
     * is the full x distance from one bottom button to the next, not a space added to the width.
     */
    public short menuX;
    public short menuY;
    public short menuWidth;
    public short menuHeight;
    public short menuGap;

    /**
     * Created at (640, 300) in the constructor. reInit hides it, sets its card code to 0 and
     * resets it.
     */
    public Tile boardSprite;

    /**
     * Package-private, unlike the other sprites. It holds the lygzrule image at its natural size.
     */
    Sprite bgTile;// 规则背景图片
    public Sprite windowOpenTile;// 窗口打开图片
    public Sprite windowCloseTile;// 窗口关闭图片
    public Sprite cancelTile;// 取消托管图片
    public Sprite changeDeskTile;// 换桌图片
    /**
     * Created at (0, 0) with no image. Nothing in this class gives it a bitmap.
     */
    public Sprite markerTile;
    public Sprite chatBoxTile;// 聊天框
    public Sprite gameBgTile;// 游戏背景

    /**
     * The scale is set only when the matrix is first created, from Config.scaleX and Config.scaleY
     * as they are at that moment.
     */
    public Matrix scaleMatrix;

    public Bitmap guideBitmap;
    public Bitmap guideBitmap0;

    /**
     * Only a staging array: the constructor passes it to AnimationFrames and then sets the field
     * to null.
     */
    public Bitmap[] outBitmaps;
    public AnimationFrames outAnimation;// 出牌动画

    /**
     * The panel's text is placed 29 px right of and 42 px below its top-left corner.
     */
    public BetState showTime;

    /**
     * Created with Tile's no-argument constructor. reInit hides it, resets it and sets its card
     * code to 0.
     */
    public Tile tableSprite;

    /**
     * Each of these fields also sits in the buttons list. The constructor creates all of them and
     * places them either at fixed coordinates or from the config.
     */
    public MenuButton pengButton;
    public MenuButton pengAltButton;
    public MenuButton gangButton;
    public MenuButton huButton;
    public MenuButton guoButton;
    public MenuButton beginButton;
    public MenuButton continueButton;
    public MenuButton changeDeskButton;
    public MenuButton backButton;
    public MenuButton ruleButton;
    public MenuButton chatButton;
    public MenuButton tuoguanButton;
    public MenuButton settingButton;
    public MenuButton zhanjiButton;
    public MenuButton hideButton;

    // ============================================================================
    // 构造函数
    // ============================================================================
    public MahjongTable(Context ctx, LayoutConfig config) {
        // A 4 by 27 table: four seats, 27 values each. reInit later fills it with zeros.
        seatFlags = new short[4][27];
        huShown = false;
        this.context = ctx;
        this.resources = ctx.getResources();

        // In screenMode 1 the font size scales with the screen height. For example, scaleY = 1.5
        // gives 60. The cast to byte wraps once 40 * scaleY reaches 128, which happens at scaleY =
        // 3.2 and gives -128.
        if (Config.screenMode == 1) {
            Config.fontSize = (byte) (40.0F * Config.scaleY);
        }

        // 布局参数
        this.originX = config.actionX;
        // The action-button origin and spacing and the bottom-menu geometry are copied from the
        // config once. All later button placement reads these fields.
        this.originY = config.actionY;
        this.tileGap = config.actionGap;
        this.menuX = config.menuX;
        this.menuY = config.menuY;
        this.menuWidth = config.menuWidth;
        this.menuHeight = config.menuHeight;
        this.menuGap = config.menuGap;

        // On a new instance these sprite fields start out null, so the constructor always takes
        // the creation branch and then sets each image.
        if (boardSprite == null)
            boardSprite = new Tile((short) 640, (short) 300);

        // 背景
        if (bgTile == null)
            bgTile = new Sprite(config.ruleX, config.ruleY, null);
        // The rule background is loaded at its natural size. The open-window image below is loaded
        // at the width and height the config gives.
        bgTile.image = BitmapLoader.load(resources, R.drawable.lygzrule);

        if (windowOpenTile == null)
            windowOpenTile = new Sprite(config.windowOpenX, config.windowOpenY, null);
        windowOpenTile.image = BitmapLoader.load(
                resources, R.drawable.window_open, config.windowOpenWidth, config.windowOpenHeight);

        if (windowCloseTile == null)
            windowCloseTile = new Sprite(config.windowCloseX, config.windowCloseY, null);
        windowCloseTile.image = BitmapLoader.load(resources, R.drawable.window_close);

        if (cancelTile == null)
            cancelTile = new Sprite(config.cancelX, config.cancelY, null);
        cancelTile.image = BitmapLoader.load(resources, R.drawable.canceltuoguan);

        if (changeDeskTile == null)
            changeDeskTile = new Sprite(config.changeDeskX, config.changeDeskY, null);
        changeDeskTile.image = BitmapLoader.load(resources, R.drawable.changedesk_win);

        // The toast slots already exist as an array from the field initializer, but their elements
        // start null. This loop creates all three at (0, 0) before the images are set.
        for (int i = 0; i < 3; i++) {
            if (this.toastTiles[i] == null) {
                this.toastTiles[i] = new Sprite((short) 0, (short) 0, null);
            }
        }

        this.toastTiles[0].image = BitmapLoader.load(
                resources, R.drawable.peng_toast);
        this.toastTiles[1].image = BitmapLoader.load(
                resources, R.drawable.gang_toast);
        this.toastTiles[2].image = BitmapLoader.load(resources, R.drawable.hu_toast);

        // The marker sprite is created here with no image.
        if (markerTile == null) {
            markerTile = new Sprite((short) 0, (short) 0, null);
        }

        if (chatBoxTile == null) {
            chatBoxTile = new Sprite((short) 0, (short) 0, null);
        }
        // The chat box is loaded at its natural size and keeps its (0, 0) position.
        chatBoxTile.image = BitmapLoader.load(resources, R.drawable.chatkuang);

        // Background
        Log.print("initBitmap");

        // gamebg is loaded every time, but it is attached only when the background sprite is newly
        // created.
        Bitmap gameBg = BitmapLoader.load(resources, R.drawable.gamebg);

        if (gameBgTile == null) {
            gameBgTile = new Sprite((short) 0, (short) 0, gameBg);
        }

        // Built once from the global scale factors. Later changes to Config.scaleX or
        // Config.scaleY do not reach this matrix.
        if (scaleMatrix == null) {
            scaleMatrix = new Matrix();
            scaleMatrix.setScale(Config.scaleX, Config.scaleY);
        }

        // Two guide bitmaps, loaded at natural size and kept as plain fields with no sprite around
        // them.
        guideBitmap = BitmapLoader.load(resources, R.drawable.guide);
        guideBitmap0 = BitmapLoader.load(resources, R.drawable.guide0);

        // 加载手牌和牌背图片
        if (Config.screenMode == 1) {
            // On screenMode 1, seat 0 uses the shandin and sback images, and seats 1-3 are loaded
            // at fixed sizes of 22x39, 24x36 and 22x39. reInit repeats this block, and the two
            // copies must stay in step.
            handBitmaps[0] = BitmapLoader.load(
                    resources, R.drawable.player0_shandin);
            handBitmaps[1] = BitmapLoader.load(
                    resources, R.drawable.player1_handin, 22, 39);
            handBitmaps[2] = BitmapLoader.load(
                    resources, R.drawable.player2_handin, 24, 36);
            handBitmaps[3] = BitmapLoader.load(
                    resources, R.drawable.player3_handin, 22, 39);

            // In screenMode 1 the back images come from the sback set at natural size.
            backBitmaps[0] = BitmapLoader.load(resources, R.drawable.player0_sback);
            backBitmaps[1] = BitmapLoader.load(resources, R.drawable.player1_sback);
            backBitmaps[2] = BitmapLoader.load(resources, R.drawable.player2_sback);
            backBitmaps[3] = BitmapLoader.load(resources, R.drawable.player3_sback);
        } else {
            // In other screen modes every seat's hand and back image is loaded at its natural size
            // from the handin and back sets.
            handBitmaps[0] = BitmapLoader.load(
                    resources, R.drawable.player0_handin);
            handBitmaps[1] = BitmapLoader.load(
                    resources, R.drawable.player1_handin);
            handBitmaps[2] = BitmapLoader.load(
                    resources, R.drawable.player2_handin);
            handBitmaps[3] = BitmapLoader.load(
                    resources, R.drawable.player3_handin);

            backBitmaps[0] = BitmapLoader.load(resources, R.drawable.player0_back);
            backBitmaps[1] = BitmapLoader.load(resources, R.drawable.player1_back);
            backBitmaps[2] = BitmapLoader.load(resources, R.drawable.player2_back);
            backBitmaps[3] = BitmapLoader.load(resources, R.drawable.player3_back);
        }

        // 创建出牌动画
        if (outBitmaps == null)
            outBitmaps = new Bitmap[2];
        // Two frames for the discard animation, in order: out1 first, then out2.
        outBitmaps[0] = BitmapLoader.load(resources, R.drawable.out1);
        outBitmaps[1] = BitmapLoader.load(resources, R.drawable.out2);

        // The animation object keeps the frame array. The field is nulled afterwards, so reading
        // outBitmaps later gives null.
        if (outAnimation == null) {
            outAnimation = new AnimationFrames(outBitmaps);
            outBitmaps = null;
        }

        Log.print("initBitmap222");

        // Must run after handBitmaps is loaded, because every hand Tile copies its seat's
        // handBitmaps entry as its image at this point.
        initSeats(config);

        if (showTime == null) {
            showTime = new BetState();
        }
        showTime.image = BitmapLoader.load(resources, R.drawable.showtime_bg);

        showTime.x = config.showTimeX;
        showTime.y = config.showTimeY;
        showTime.width = config.showTimeWidth;
        showTime.height = config.showTimeHeight;
        // The text sits at a fixed offset from the panel. For example, showTimeX = 400 and
        // showTimeY = 100 give a text position of (429, 142).
        showTime.textX = (short) (config.showTimeX + 29);
        showTime.textY = (short) (config.showTimeY + 42);

        // Runs after initSeats, but it uses none of the seat structures. It only fills wallTile,
        // discardTiles and wallTiles.
        initWall(config);

        if (tableSprite == null) {
            tableSprite = new Tile();
        }

        Log.print("initButtons");
        // The same Resources object as the resources field, fetched again for the button loads.
        Resources res = ctx.getResources();

        // 按钮: 碰、杠、胡、过
        Bitmap PengNoneS = BitmapLoader.load(res, R.drawable.peng_disable);
        // The first peng button shows peng_disable in all three bitmap slots; the image is loaded
        // three times into separate bitmaps. It sits at the action origin with id 1.
        Bitmap PengNoneA = BitmapLoader.load(res, R.drawable.peng_disable);
        Bitmap PengN = BitmapLoader.load(res, R.drawable.peng_disable);
        pengButton = new MenuButton(originX, originY, (short) 1, PengNoneA,
                PengN, PengNoneS);
        this.buttons.add(pengButton);

        // The x distance between action buttons is tileGap plus the first button's width. For
        // example, originX 100, tileGap 10 and a width of 80 put the second peng button at 190,
        // gang at 280, hu at 370 and guo at 460.
        short btnGap = (short) PengNoneA.getWidth();

        Bitmap pengDisable = BitmapLoader.load(res, R.drawable.peng_disable);
        Bitmap pengNormal = BitmapLoader.load(res, R.drawable.peng_normal);
        // The second peng button (id 2) uses peng_normal for its first two bitmap slots and
        // peng_disable for the last. Gang (id 3), hu (id 4) and guo (id 5) follow the same
        // pattern, one stride further along each time.
        pengAltButton = new MenuButton((short) (originX + tileGap
                + btnGap), originY, (short) 2, pengNormal,
                pengNormal, pengDisable);
        this.buttons.add(pengAltButton);

        Bitmap gangDisable = BitmapLoader.load(
                res, R.drawable.gang_disable);
        Bitmap gangNormal = BitmapLoader.load(
                res, R.drawable.gang_normal);
        gangButton = new MenuButton((short) (originX + (tileGap + btnGap)
                * 2), originY, (short) 3, gangNormal,
                gangNormal, gangDisable);
        this.buttons.add(gangButton);

        Bitmap huDisable = BitmapLoader.load(res, R.drawable.hu_disable);
        Bitmap huNormal = BitmapLoader.load(res, R.drawable.hu_normal);
        huButton = new MenuButton((short) (originX + (tileGap + btnGap)
                * 3), originY, (short) 4, huNormal,
                huNormal, huDisable);
        this.buttons.add(huButton);

        Bitmap guoDisable = BitmapLoader.load(res, R.drawable.guo_disable);
        Bitmap guoNormal = BitmapLoader.load(res, R.drawable.guo_normal);
        guoButton = new MenuButton((short) (originX + (tileGap + btnGap)
                * 4), originY, (short) 5, guoNormal,
                guoNormal, guoDisable);
        this.buttons.add(guoButton);

        // begin button 开始
        Bitmap beginN = BitmapLoader.load(
                res, R.drawable.begin_normal, 189, 95);
        Bitmap beginP = BitmapLoader.load(
                res, R.drawable.begin_press, 189, 95);
        // The start button sits at a fixed (350, 300), not read from the config, with bitmaps
        // forced to 189x95.
        beginButton = new MenuButton(350,
                300, (short) 6, beginN, beginP, beginN);
        this.buttons.add(beginButton);

        // 继续
        Bitmap continueN = BitmapLoader.load(
                res, R.drawable.continue_normal, 189, 95);
        Bitmap continueP = BitmapLoader.load(
                res, R.drawable.continue_press, 189, 95);
        // Continue sits at exactly the same (350, 300) as begin. The two overlap, so visibility
        // decides which one shows. The constructor never sets continue's visibility.
        continueButton = new MenuButton(350,
                300, (short) 7, continueN, continueP, continueN);
        buttons.add(continueButton);

        // 换桌
        Bitmap changeDeskN = BitmapLoader.load(
                res, R.drawable.changedesk_normal, 189, 95);
        Bitmap changeDeskP = BitmapLoader.load(
                res, R.drawable.changedesk_press, 189, 95);
        // Change desk sits under the compass, between continue and back. It starts hidden.
        changeDeskButton = new MenuButton(545,
                410, (short) 12, changeDeskN, changeDeskP, changeDeskN);
        buttons.add(changeDeskButton);

        // 返回
        Bitmap backN = BitmapLoader.load(res, R.drawable.back_normal, 189, 95);
        Bitmap backP = BitmapLoader.load(res, R.drawable.back_press, 189, 95);
        backButton = new MenuButton(740, 300,
                (short) 13, backN, backP, backN);
        buttons.add(backButton);

        Bitmap ruleImage = BitmapLoader.load(res, R.drawable.rule);
        // The rule button sits at a fixed (1210, 5) and uses its one natural-size image for all
        // three bitmap slots.
        ruleButton = new MenuButton(1210,
                5, (short) 8, ruleImage, ruleImage, ruleImage);
        buttons.add(ruleButton);

        // 底部快捷按钮
        Bitmap chatN = BitmapLoader.load(
                res, R.drawable.chat_normal, menuWidth, menuHeight);
        Bitmap chatP = BitmapLoader.load(
                res, R.drawable.chat_press, menuWidth, menuHeight);
        // The bottom row starts at menuX and steps by menuGap. For example, menuX 20 and menuGap
        // 110 give chat at 20, tuoguan at 130, setting at 240, zhanji at 350 and hide at 460.
        chatButton = new MenuButton(menuX, menuY, (short) 9, chatN, chatP,
                chatN);
        this.buttons.add(chatButton);

        Bitmap tuoN = BitmapLoader.load(
                res, R.drawable.tuoguan_normal, menuWidth, menuHeight);
        Bitmap tuoP = BitmapLoader.load(
                res, R.drawable.tuoguan_press, menuWidth, menuHeight);
        tuoguanButton = new MenuButton((short) (menuX + menuGap),
                menuY, (short) 10, tuoN, tuoP, tuoN);
        this.buttons.add(tuoguanButton);

        Bitmap setN = BitmapLoader.load(
                res, R.drawable.setting_normal, menuWidth, menuHeight);
        Bitmap setP = BitmapLoader.load(
                res, R.drawable.setting_press, menuWidth, menuHeight);
        settingButton = new MenuButton((short) (menuX + menuGap * 2),
                menuY, (short) 11, setN, setP, setN);
        this.buttons.add(settingButton);

        // The zhanji variable names do not follow their images: zhanN holds zhanji_disable and
        // goes in the last slot, zhanP holds zhanji_normal and goes first, and zhanA holds
        // zhanji_press and goes second.
        Bitmap zhanN = BitmapLoader.load(
                res, R.drawable.zhanji_disable, menuWidth, menuHeight);
        Bitmap zhanP = BitmapLoader.load(
                res, R.drawable.zhanji_normal, menuWidth, menuHeight);
        Bitmap zhanA = BitmapLoader.load(
                res, R.drawable.zhanji_press, menuWidth, menuHeight);
        zhanjiButton = new MenuButton((short) (menuX + menuGap * 3),
                menuY, (short) 16, zhanP, zhanA, zhanN);
        this.buttons.add(zhanjiButton);

        Bitmap hideN = BitmapLoader.load(
                res, R.drawable.hide_normal, menuWidth, menuHeight);
        Bitmap hideA = BitmapLoader.load(
                res, R.drawable.hide_press, menuWidth, menuHeight);
        hideButton = new MenuButton((short) (menuX + menuGap * 4),
                menuY, (short) 17, hideN, hideA, hideN);
        this.buttons.add(hideButton);

        // Set before the visibility setup and before initShowGang, so initialized is already true
        // while the gang panel is being built.
        initialized = true;

        // 初始化按钮状态
        ruleButton.setVisible(true);
        beginButton.setVisible(true);
        changeDeskButton.setVisible(false);
        backButton.setVisible(true);
        changeDeskButton.setState((byte) 0);
        chatButton.setVisible(true);
        tuoguanButton.setVisible(true);
        settingButton.setVisible(true);
        zhanjiButton.setVisible(true);
        hideButton.setVisible(true);
        hideButton.setState((byte) 0);
        zhanjiButton.setState((byte) 2);

        Log.print("initButtons222");

        // The last step of construction: it builds the gang display panel.
        initShowGang(config);
    }

    // ============================================================================
    // 位置初始化
    // ============================================================================
    private void initSeats(LayoutConfig config) {
        // Seats are allocated only when missing. Each PlayerState is expected to provide empty
        // handTiles, discards, kongs, pungs, chows, hiddenGangs and flowers lists for the loops
        // below to fill.
        if (seats == null) {
            seats = new PlayerState[4];
            for (byte i = 0; i < 4; i++) {
                seats[i] = new PlayerState();
            }
        }

        // Each seat's points and multiplier come straight from the config.
        seats[0].points = config.seat0Points;
        seats[0].multiplier = config.seat0Multiplier;
        seats[1].points = config.seat1Points;
        seats[1].multiplier = config.seat1Multiplier;
        seats[2].points = config.seat2Points;
        seats[2].multiplier = config.seat2Multiplier;
        seats[3].points = config.seat3Points;
        seats[3].multiplier = config.seat3Multiplier;

        // 手牌 14 张
        for (byte i = 0; i < 14; i++) {
            // Slot i of each hand is a hidden Tile. Seat 0 runs left to right (x grows by
            // hand0Step). Seats 1 and 3 run diagonally, and seat 2 runs right to left. For
            // example, hand0X 100 and hand0Step 50 put seat 0's slot 13 at x 750.
            Tile handSprite;

            handSprite = new Tile((short) (config.hand0X + config.hand0Step * i),
                    config.hand0Y);
            handSprite.visible = false;
            handSprite.image = handBitmaps[0];
            seats[0].handTiles.add(handSprite);

            handSprite = new Tile((short) (config.hand1X - config.hand1StepX * i),
                    (short) (config.hand1Y + config.hand1StepY * i));
            handSprite.visible = false;
            handSprite.image = handBitmaps[1];
            seats[1].handTiles.add(handSprite);

            handSprite = new Tile((short) (config.hand2X - config.hand2Step * i),
                    config.hand2Y);
            handSprite.visible = false;
            handSprite.image = handBitmaps[2];
            seats[2].handTiles.add(handSprite);

            handSprite = new Tile((short) (config.hand3X - config.hand3StepX * i),
                    (short) (config.hand3Y - config.hand3StepY * i));
            handSprite.visible = false;
            handSprite.image = handBitmaps[3];
            seats[3].handTiles.add(handSprite);
        }

        // 出牌最多34张，每行9张
        for (byte i = 0; i < 34; i++) {
            // The discard grid has nine per row: the column is i % 9 and the row is i / 9. For
            // example, i = 20 is column 2, row 2, and the 34 slots fill rows 0 to 2 with the last
            // 7 in row 3. Seat 0's rows rise upward, seat 2's move down, and seats 1 and 3 lay
            // each row along y while the row index shifts x. The tiles get no image here.
            Tile discardTile;

            discardTile = new Tile((short) (config.discard0X + config.discard0StepX
                    * (i % 9)), (short) (config.discard0Y - config.discard0StepY
                    * (i / 9)));
            discardTile.visible = false;
            seats[0].discards.add(discardTile);

            discardTile = new Tile((short) (config.discard1X
                    - config.discard1StepX * (i % 9) + config.discard1RowStep
                    * (i / 9)), (short) (config.discard1Y + config.discard1StepY
                    * (i % 9)));
            discardTile.visible = false;
            seats[1].discards.add(discardTile);

            discardTile = new Tile((short) (config.discard2X
                    - config.discard2StepX * (i % 9)), (short) (config.discard2Y + config.discard2StepY
                    * (i / 9)));
            discardTile.visible = false;
            seats[2].discards.add(discardTile);

            discardTile = new Tile((short) (config.discard3X
                    - config.discard3StepX * (i % 9) - config.discard3RowStep
                    * (i / 9)), (short) (config.discard3Y - config.discard3StepY
                    * (i % 9)));
            discardTile.visible = false;
            seats[3].discards.add(discardTile);
        }

        // 杠牌分组位置
        for (byte i = 0; i < 4; i++) {
            // Four kong groups per seat, each placed as a whole MeldGroup. A group is three tile
            // widths or steps apart from the next, plus a small extra offset per group that
            // screenMode 1 scales by Math.round.
            MeldGroup kp;

            if (Config.screenMode == 1) {
                // A kong group spans three tile widths plus an extra gap per group. On screenMode
                // 1 the gap is scaled: with scaleX = 1.5, Math.round(5 * 1.5) = 8, so group 2
                // starts 2 * (3 * kong0Width + 8) right of kong0X. Otherwise the gap is a fixed 5.
                kp = new MeldGroup(
                        (short) (config.kong0X + config.kong0Width * 3 * i
                                + Math.round(5 * Config.scaleX) * i),
                        (short) config.kong0Y);
            } else {
                kp = new MeldGroup(
                        (short) (config.kong0X + config.kong0Width * 3 * i + i
                                * 5), (short) config.kong0Y);
            }
            seats[0].kongs.add(kp);

            // Seat 1 groups move right by kong1StepX and down two steps per group, minus a 4 px x
            // correction (scaled in screenMode 1) and 1 px in y per group. For example, in normal
            // mode group 2 is at kong1X + 2*kong1StepX - 6.
            if (Config.screenMode == 1) {
                kp = new MeldGroup((short) (config.kong1X + config.kong1StepX * i
                        - Math.round(4 * Config.scaleX) * i),
                        (short) (config.kong1Y + config.kong1StepY * 2 * i - i
                                * 1));
            } else {
                kp = new MeldGroup((short) (config.kong1X + config.kong1StepX * i
                        - i * 3), (short) (config.kong1Y + config.kong1StepY * 2
                        * i - i * 1));
            }
            seats[1].kongs.add(kp);

            // Seat 2 groups move left by three tile widths each, with 10 px added back per group.
            // Seat 3 subtracts both an x correction and a y correction, and in screenMode 1 its y
            // correction is scaled by scaleY rather than scaleX.
            if (Config.screenMode == 1) {
                kp = new MeldGroup((short) (config.kong2X - config.kong2Width * 3
                        * i + Math.round(10 * Config.scaleX) * i),
                        (short) config.kong2Y);
            } else {
                kp = new MeldGroup((short) (config.kong2X - config.kong2Width * 3
                        * i + i * 10), (short) config.kong2Y);
            }
            seats[2].kongs.add(kp);

            if (Config.screenMode == 1) {
                kp = new MeldGroup((short) (config.kong3X - config.kong3StepX * i
                        - Math.round(2 * Config.scaleX) * i),
                        (short) (config.kong3Y - config.kong3StepY * 2 * i
                                - Math.round(10 * Config.scaleY) * i));
            } else {
                kp = new MeldGroup((short) (config.kong3X - config.kong3StepX * i
                        - i * 2), (short) (config.kong3Y - config.kong3StepY * 2
                        * i - i * 10));
            }
            seats[3].kongs.add(kp);
        }

        // 碰、吃、暗杠、花牌 — 每个座位4组
        for (byte i = 0; i < 4; i++) {
            // Four rows of meld slots per seat. The columns at ColStep 0, 1, 2 and 3 hold pungs,
            // chows, hidden gangs and flowers, so index i of each list shares row i. For example,
            // meld0X 600, meld0ColStep 40, meld0Y 500 and meld0RowStep 50 put seat 0's flower slot
            // in row 2 at (720, 600).
            Tile s;
            s = new Tile((short) (config.meld0X),
                    (short) (config.meld0Y + config.meld0RowStep * i));
            s.visible = false;
            seats[0].pungs.add(s);
            s = new Tile((short) (config.meld0X + config.meld0ColStep),
                    (short) (config.meld0Y + config.meld0RowStep * i));
            s.visible = false;
            seats[0].chows.add(s);
            s = new Tile((short) (config.meld0X + config.meld0ColStep * 2),
                    (short) (config.meld0Y + config.meld0RowStep * i));
            s.visible = false;
            seats[0].hiddenGangs.add(s);
            s = new Tile((short) (config.meld0X + config.meld0ColStep * 3),
                    (short) (config.meld0Y + config.meld0RowStep * i));
            s.visible = false;
            seats[0].flowers.add(s);

            // On seat 1 the rows climb upward and each column moves left by meld1ColStepX and down
            // by meld1ColStepY, so the columns run diagonally. Seat 3 moves its columns up
            // instead.
            Tile pg;
            pg = new Tile((short) (config.meld1X),
                    (short) (config.meld1Y - config.meld1RowStep * i));
            pg.visible = false;
            seats[1].pungs.add(pg);
            pg = new Tile((short) (config.meld1X - config.meld1ColStepX),
                    (short) (config.meld1Y - config.meld1RowStep * i
                            + config.meld1ColStepY));
            pg.visible = false;
            seats[1].chows.add(pg);
            pg = new Tile((short) (config.meld1X - config.meld1ColStepX * 2),
                    (short) (config.meld1Y - config.meld1RowStep * i
                            + config.meld1ColStepY * 2));
            pg.visible = false;
            seats[1].hiddenGangs.add(pg);
            pg = new Tile((short) (config.meld1X - config.meld1ColStepX * 3),
                    (short) (config.meld1Y - config.meld1RowStep * i
                            + config.meld1ColStepY * 3));
            pg.visible = false;
            seats[1].flowers.add(pg);

            // Seat 2 keeps all four columns on the same y, moving left by meld2ColStep, and its
            // rows climb upward.
            Tile hg;
            hg = new Tile((short) (config.meld2X),
                    (short) (config.meld2Y - config.meld2RowStep * i));
            hg.visible = false;
            seats[2].pungs.add(hg);
            hg = new Tile((short) (config.meld2X - config.meld2ColStep * 1),
                    (short) (config.meld2Y - config.meld2RowStep * i));
            hg.visible = false;
            seats[2].chows.add(hg);
            hg = new Tile((short) (config.meld2X - config.meld2ColStep * 2),
                    (short) (config.meld2Y - config.meld2RowStep * i));
            hg.visible = false;
            seats[2].hiddenGangs.add(hg);
            hg = new Tile((short) (config.meld2X - config.meld2ColStep * 3),
                    (short) (config.meld2Y - config.meld2RowStep * i));
            hg.visible = false;
            seats[2].flowers.add(hg);

            Tile gp;
            gp = new Tile((short) (config.meld3X),
                    (short) (config.meld3Y - config.meld3RowStep * i));
            gp.visible = false;
            seats[3].pungs.add(gp);
            gp = new Tile((short) (config.meld3X - config.meld3ColStepX),
                    (short) (config.meld3Y - config.meld3RowStep * i
                            - config.meld3ColStepY));
            gp.visible = false;
            seats[3].chows.add(gp);
            gp = new Tile((short) (config.meld3X - config.meld3ColStepX * 2),
                    (short) (config.meld3Y - config.meld3RowStep * i
                            - config.meld3ColStepY * 2));
            gp.visible = false;
            seats[3].hiddenGangs.add(gp);
            gp = new Tile((short) (config.meld3X - config.meld3ColStepX * 3),
                    (short) (config.meld3Y - config.meld3RowStep * i
                            - config.meld3ColStepY * 3));
            gp.visible = false;
            seats[3].flowers.add(gp);
        }
    }

    // ============================================================================
    // 牌堆初始化
    // ============================================================================
    private void initWall(LayoutConfig config) {
        // Sets up the ready markers and all 136 wall sprites. All wall sprites start hidden, and
        // each seat's wall bitmap is shared by its 34 sprites.
        Log.print("initWall");
        if (wallTile == null)
            wallTile = new Sprite(config.wallX, config.wallY, null);
        wallTile.visible = false;

        // One ready bitmap is shared by all four marker sprites.
        Bitmap readyImage = BitmapLoader.load(resources, R.drawable.ready);
        for (byte i = 0; i < 4; i++) {
            // These marker sprites are made new on every call, with no null check. initWall runs
            // only from the constructor.
            discardTiles[i] = new Sprite((short) 0, (short) 0, readyImage);
        }
        discardTiles[0].x = config.ready0X;
        discardTiles[0].y = config.ready0Y;
        discardTiles[1].x = config.ready1X;
        discardTiles[1].y = config.ready1Y;
        discardTiles[2].x = config.ready2X;
        discardTiles[2].y = config.ready2Y;
        discardTiles[3].x = config.ready3X;
        discardTiles[3].y = config.ready3Y;

        Bitmap b0;
        b0 = BitmapLoader.load(
                resources, R.drawable.player0_wall);

        Bitmap b1;
        b1 = BitmapLoader.load(
                resources, R.drawable.player1_wall);

        Bitmap b2;
        b2 = BitmapLoader.load(
                resources, R.drawable.player2_wall);

        Bitmap b3;
        b3 = BitmapLoader.load(
                resources, R.drawable.player3_wall);

        // 136 张牌，每个座位 34 张
        for (short i = 0; i < 136; i++) {
            // Each of the 136 slots gets a new Sprite from the no-argument constructor, and the
            // loops below give each one a position and image.
            wallTiles[i] = new Sprite();
        }

        // For seat s, index 34*s is where the lower row starts and 34*s+1 is where the upper row
        // starts, both read from the config. The loops below measure every other tile from these
        // two anchors, so the anchors must be set first.
        wallTiles[1].x = config.wall0TopX;
        wallTiles[1].y = config.wall0TopY;
        wallTiles[0].x = config.wall0X;
        wallTiles[0].y = config.wall0Y;
        wallTiles[0].visible = false;
        wallTiles[0].image = b0;
        wallTiles[1].visible = false;
        wallTiles[1].image = b0;

        Log.print("x0 =" + config.wall0TopX + " y0 = " + config.wall0TopY);

        wallTiles[35].x = config.wall1TopX;
        wallTiles[35].y = config.wall1TopY;
        wallTiles[34].x = config.wall1X;
        wallTiles[34].y = config.wall1Y;
        wallTiles[34].visible = false;
        wallTiles[34].image = b1;
        wallTiles[35].visible = false;
        wallTiles[35].image = b1;

        wallTiles[69].x = config.wall2TopX;
        wallTiles[69].y = config.wall2TopY;
        wallTiles[68].x = config.wall2X;
        wallTiles[68].y = config.wall2Y;
        wallTiles[68].visible = false;
        wallTiles[68].image = b2;
        wallTiles[69].visible = false;
        wallTiles[69].image = b2;

        wallTiles[103].x = config.wall3TopX;
        wallTiles[103].y = config.wall3TopY;
        wallTiles[102].x = config.wall3X;
        wallTiles[102].y = config.wall3Y;
        wallTiles[102].visible = false;
        wallTiles[102].image = b3;
        wallTiles[103].visible = false;
        wallTiles[103].image = b3;

        // 铺牌：奇数在上层，偶数在下层
        for (byte i = 2; i < 34; i++) {
            if (i % 2 != 0) {
                wallTiles[i].x = (short) (wallTiles[1].x - config.wall0Step
                        * ((i % 34) / 2));
                wallTiles[i].y = wallTiles[1].y;
            } else {
                wallTiles[i].x = (short) (wallTiles[0].x - config.wall0Step
                        * ((i % 34) / 2));
                wallTiles[i].y = wallTiles[0].y;
            }
            wallTiles[i].visible = false;
            wallTiles[i].image = b0;
        }
        // Seat 1 moves right by wall1StepX and up by wall1StepY per column. For example, i = 41
        // gives 41 % 34 = 7, so column 3 on the upper row measured from index 35.
        for (int i = 36; i < 68; i++) {
            if (i % 2 != 0) {
                wallTiles[i].x = (short) (wallTiles[35].x + config.wall1StepX
                        * ((i % 34) / 2));
                wallTiles[i].y = (short) (wallTiles[35].y - config.wall1StepY
                        * ((i % 34) / 2));
            } else {
                wallTiles[i].x = (short) (wallTiles[34].x + config.wall1StepX
                        * ((i % 34) / 2));
                wallTiles[i].y = (short) (wallTiles[34].y - config.wall1StepY
                        * ((i % 34) / 2));
            }
            wallTiles[i].visible = false;
            wallTiles[i].image = b1;
        }
        // Seat 2 stacks rightward with a flat y, and seat 3 below moves right and down per column.
        for (int i = 70; i < 102; i++) {
            if (i % 2 != 0) {
                wallTiles[i].x = (short) (wallTiles[69].x + config.wall2Step
                        * ((i % 34) / 2));
                wallTiles[i].y = wallTiles[69].y;
            } else {
                wallTiles[i].x = (short) (wallTiles[68].x + config.wall2Step
                        * ((i % 34) / 2));
                wallTiles[i].y = wallTiles[68].y;
            }
            wallTiles[i].visible = false;
            wallTiles[i].image = b2;
        }
        for (int i = 104; i < 136; i++) {
            if (i % 2 != 0) {
                wallTiles[i].x = (short) (wallTiles[103].x + config.wall3StepX
                        * ((i % 34) / 2));
                wallTiles[i].y = (short) (wallTiles[103].y + config.wall3StepY
                        * ((i % 34) / 2));
            } else {
                wallTiles[i].x = (short) (wallTiles[102].x + config.wall3StepX
                        * ((i % 34) / 2));
                wallTiles[i].y = (short) (wallTiles[102].y + config.wall3StepY
                        * ((i % 34) / 2));
            }
            wallTiles[i].visible = false;
            wallTiles[i].image = b3;
        }

        Log.print("initWall2222");
    }

    // ============================================================================
    // initShowGang - 杠牌显示
    // ============================================================================
    private void initShowGang(LayoutConfig config) {
        // Builds the gang panel from the config: a background bitmap plus seven slot sprites, all
        // hidden.
        Log.print("initShowGang");
        if (showGang == null) {
            showGang = new GangDisplay();
        }
        showGang.background = BitmapLoader.load(resources, R.drawable.showgang_bg);

        showGang.x = config.showGangX;
        showGang.y = config.showGangY;
        showGang.width = config.showGangWidth;
        showGang.height = config.showGangHeight;
        showGang.visible = false;

        // The slot x distance is showGangTileGap plus showGangTileWidth. For example,
        // showGangTileX 300, width 40 and gap 4 put slot 6 at 564. All slots share showGangTileY.
        for (byte i = 0; i < 7; i++) {
            short slotX = (short) (config.showGangTileX + (config.showGangTileGap + config.showGangTileWidth)
                    * i);
            PositionedSprite slot = new PositionedSprite(slotX,
                    config.showGangTileY);
            slot.visible = false;
            showGang.slots.add(slot);
        }
        Log.print("initShowGang222");
    }

    // ============================================================================
    // 骰子图片回收
    // ============================================================================
    public final void releaseSezi() {
        // Recycles every dice bitmap that is present and not yet recycled, then nulls it, so a
        // second call finds nothing to do. An entry that is non-null but already recycled stays in
        // the array. Any exception is logged and swallowed.
        try {
            Log.print("releaseSezi!");
            for (byte i = 0; i < diceBitmaps.length; i++) {
                if (diceBitmaps[i] != null
                        && !diceBitmaps[i].isRecycled()) {
                    diceBitmaps[i].recycle();
                    diceBitmaps[i] = null;
                }
            }

            for (byte i = 0; i < diceFaces.length; i++) {
                if (diceFaces[i] != null && !diceFaces[i].isRecycled()) {
                    diceFaces[i].recycle();
                    diceFaces[i] = null;
                }
            }
        } catch (Exception e) {
            Log.print("Exception in releaseSezi err:"
                    + e.toString());
        }
    }

    // ============================================================================
    // reInit - 重置牌局数据
    // ============================================================================
    public final void reInit(LayoutConfig config) {
        // Runs inside one try block. An exception stops the reset partway, leaves the fields after
        // that point untouched, and is only logged. resetting still goes back to false.
        try {
            resetting = true;
            Log.print("reInit");
            int i;

            // Only the fields assigned here are reset. Others, such as autoPlay, currentSeat,
            // cardIndex, drawCount, inGang, hasTing, tingEnabled, qiangGang and isRobot, keep
            // their values from the last game.
            phase = 0;
            lastDiscard = -1;

            visible = true;

            winScore = 0;

            dealer = 0;

            canPeng = false;
            level = 1;
            round = 0;

            scoreA = 0;
            scoreB = 0;
            wallSide = 0;
            scoreD = 0;

            canChi = false;

            this.gameOver = false;

            canHu = false;
            ownTurn = false;
            showDiscard = false;
            drawn = false;
            hasWon = false;
            canDiscard = false;
            shownFlag = 0;

            paused = false;
            lastAction = -1;
            canGang = false;
            lockedSeat = false;
            tipShown = false;
            bigGang = false;
            gangWin = false;
            huWin = false;
            fanShown = false;
            bigWin = false;
            zimo = false;
            flowerShown = false;
            seziShown = false;

            discardSlot = -1;
            gangSeat = -1;
            chiSeat = -1;
            huSeat = -1;

            // 牌
            this.touchDownY = 0;
            lastCard = -1;
            lastSeat = -1;

            this.discardIndex = 0;

            this.discardSeat = 0;

            Log.print("initWallXY");

            // Rewrites the wall anchors from the given config with the same formulas as initWall.
            // The wall images are not reassigned, so each seat keeps the bitmap initWall gave it.
            wallTiles[1].x = config.wall0TopX;
            wallTiles[1].y = config.wall0TopY;
            wallTiles[0].x = config.wall0X;
            wallTiles[0].y = config.wall0Y;
            Log.print("x0 =" + config.wall0TopX + " y0 = " + config.wall0TopY);

            wallTiles[35].x = config.wall1TopX;
            wallTiles[35].y = config.wall1TopY;
            wallTiles[34].x = config.wall1X;
            wallTiles[34].y = config.wall1Y;

            wallTiles[69].x = config.wall2TopX;
            wallTiles[69].y = config.wall2TopY;
            wallTiles[68].x = config.wall2X;
            wallTiles[68].y = config.wall2Y;

            wallTiles[103].x = config.wall3TopX;
            wallTiles[103].y = config.wall3TopY;
            wallTiles[102].x = config.wall3X;
            wallTiles[102].y = config.wall3Y;

            // The same stacking as initWall, using the int i here. Each loop must follow the
            // anchor writes above, because it reads wallTiles[1].x, [35].x, [69].x and [103].x.
            for (i = 2; i < 34; i++) {
                if (i % 2 != 0) {
                    wallTiles[i].x = (short) (wallTiles[1].x - config.wall0Step
                            * ((i % 34) / 2));
                    wallTiles[i].y = wallTiles[1].y;
                } else {
                    wallTiles[i].x = (short) (wallTiles[0].x - config.wall0Step
                            * ((i % 34) / 2));
                    wallTiles[i].y = wallTiles[0].y;
                }
                wallTiles[i].visible = false;
            }
            for (int ii = 36; ii < 68; ii++) {
                if (ii % 2 != 0) {
                    wallTiles[ii].x = (short) (wallTiles[35].x + config.wall1StepX
                            * ((ii % 34) / 2));
                    wallTiles[ii].y = (short) (wallTiles[35].y - config.wall1StepY
                            * ((ii % 34) / 2));
                } else {
                    wallTiles[ii].x = (short) (wallTiles[34].x + config.wall1StepX
                            * ((ii % 34) / 2));
                    wallTiles[ii].y = (short) (wallTiles[34].y - config.wall1StepY
                            * ((ii % 34) / 2));
                }
                wallTiles[ii].visible = false;
            }
            for (int ii = 70; ii < 102; ii++) {
                if (ii % 2 != 0) {
                    wallTiles[ii].x = (short) (wallTiles[69].x + config.wall2Step
                            * ((ii % 34) / 2));
                    wallTiles[ii].y = wallTiles[69].y;
                } else {
                    wallTiles[ii].x = (short) (wallTiles[68].x + config.wall2Step
                            * ((ii % 34) / 2));
                    wallTiles[ii].y = wallTiles[68].y;
                }
                wallTiles[ii].visible = false;
            }
            for (int ii = 104; ii < 136; ii++) {
                if (ii % 2 != 0) {
                    wallTiles[ii].x = (short) (wallTiles[103].x + config.wall3StepX
                            * ((ii % 34) / 2));
                    wallTiles[ii].y = (short) (wallTiles[103].y + config.wall3StepY
                            * ((ii % 34) / 2));
                } else {
                    wallTiles[ii].x = (short) (wallTiles[102].x + config.wall3StepX
                            * ((ii % 34) / 2));
                    wallTiles[ii].y = (short) (wallTiles[102].y + config.wall3StepY
                            * ((ii % 34) / 2));
                }
                wallTiles[ii].visible = false;
            }
            Log.print("initWallXY222");

            Log.print("1");

            Log.print("2");
            // Sets all 4 by 27 seat values back to 0.
            for (byte ii = 0; ii < 4; ii++) {
                for (short iii = 0; iii < 27; iii++) {
                    seatFlags[ii][iii] = 0;
                }
            }
            Log.print("3");

            // The centre and board tile sprites are hidden, reset and set to card code 0.
            tableSprite.visible = false;
            tableSprite.reset();
            tableSprite.setCardCode((short) 0);
            boardSprite.visible = false;
            boardSprite.setCardCode((short) 0);
            boardSprite.reset();

            wallTile.visible = false;

            Log.print("4");

            // This hides all 136 wall sprites again, including the anchor indexes 0, 1, 34, 35,
            // 68, 69, 102 and 103, which the stacking loops above skip.
            if (wallTiles != null) {
                for (i = 0; i < wallTiles.length; i++) {
                    wallTiles[i].visible = false;
                }
            }
            if (discardTiles != null) {
                for (byte ii = 0; ii < 4; ii++) {
                    discardTiles[ii].visible = false;
                }
            }

            Log.print("5");

            // Resets every hand Tile while they still reference the old hand bitmaps.
            for (byte a = 0; a < 14; a++) {
                ((Tile) seats[0].handTiles.get(a)).reset();
                ((Tile) seats[1].handTiles.get(a)).reset();
                ((Tile) seats[2].handTiles.get(a)).reset();
                ((Tile) seats[3].handTiles.get(a)).reset();
            }

            // 回收旧的手牌和牌背图片
            for (i = 0; i < handBitmaps.length; i++) {
                // Recycles and nulls each live hand bitmap. Until the position loop below assigns
                // the new images, the hand Tiles still hold references to these recycled bitmaps.
                if (handBitmaps[i] != null && !handBitmaps[i].isRecycled()) {
                    handBitmaps[i].recycle();
                    handBitmaps[i] = null;
                }
            }

            // The back bitmaps are freed the same way. Nothing in this class keeps them on a
            // sprite, so only the array entries are replaced.
            for (i = 0; i < 4; i++) {
                if (backBitmaps[i] != null && !backBitmaps[i].isRecycled()) {
                    backBitmaps[i].recycle();
                    backBitmaps[i] = null;
                }
            }

            // 重新加载图片
            if (Config.screenMode == 1) {
                // The same choice as the constructor, made again with the current
                // Config.screenMode. A screen mode change since construction takes effect from
                // here on.
                handBitmaps[0] = BitmapLoader.load(
                        this.resources, R.drawable.player0_shandin);
                handBitmaps[1] = BitmapLoader.load(
                        this.resources, R.drawable.player1_handin, 22, 39);
                handBitmaps[2] = BitmapLoader.load(
                        this.resources, R.drawable.player2_handin, 24, 36);
                handBitmaps[3] = BitmapLoader.load(
                        this.resources, R.drawable.player3_handin, 22, 39);

                backBitmaps[0] = BitmapLoader.load(resources,
                        R.drawable.player0_sback);
                backBitmaps[1] = BitmapLoader.load(resources,
                        R.drawable.player1_sback);
                backBitmaps[2] = BitmapLoader.load(resources,
                        R.drawable.player2_sback);
                backBitmaps[3] = BitmapLoader.load(resources,
                        R.drawable.player3_sback);
            } else {
                handBitmaps[0] = BitmapLoader.load(
                        this.resources, R.drawable.player0_handin);
                handBitmaps[1] = BitmapLoader.load(
                        this.resources, R.drawable.player1_handin);
                handBitmaps[2] = BitmapLoader.load(
                        this.resources, R.drawable.player2_handin);
                handBitmaps[3] = BitmapLoader.load(
                        this.resources, R.drawable.player3_handin);

                backBitmaps[0] = BitmapLoader.load(resources,
                        R.drawable.player0_back);
                backBitmaps[1] = BitmapLoader.load(resources,
                        R.drawable.player1_back);
                backBitmaps[2] = BitmapLoader.load(resources,
                        R.drawable.player2_back);
                backBitmaps[3] = BitmapLoader.load(resources,
                        R.drawable.player3_back);
            }

            // The next loop recomputes each hand slot's position with initSeats' formulas, hides
            // it, and gives it the newly loaded bitmap for its seat.
            Log.print("7");

            // 手牌
            for (byte a = 0; a < 14; a++) {
                ((Tile) seats[0].handTiles.get(a)).visible = false;
                ((Tile) seats[0].handTiles.get(a)).x = (short) (config.hand0X + config.hand0Step
                        * a);
                ((Tile) seats[0].handTiles.get(a)).y = config.hand0Y;
                ((Tile) seats[0].handTiles.get(a)).image = handBitmaps[0];
                ((Tile) seats[1].handTiles.get(a)).visible = false;
                ((Tile) seats[1].handTiles.get(a)).x = (short) (config.hand1X - config.hand1StepX
                        * a);
                ((Tile) seats[1].handTiles.get(a)).y = (short) (config.hand1Y + config.hand1StepY
                        * a);
                ((Tile) seats[1].handTiles.get(a)).image = handBitmaps[1];
                ((Tile) seats[2].handTiles.get(a)).visible = false;
                ((Tile) seats[2].handTiles.get(a)).x = (short) (config.hand2X - config.hand2Step
                        * a);
                ((Tile) seats[2].handTiles.get(a)).y = config.hand2Y;
                ((Tile) seats[2].handTiles.get(a)).image = handBitmaps[2];
                ((Tile) seats[3].handTiles.get(a)).visible = false;
                ((Tile) seats[3].handTiles.get(a)).x = (short) (config.hand3X - config.hand3StepX
                        * a);
                ((Tile) seats[3].handTiles.get(a)).y = (short) (config.hand3Y - config.hand3StepY
                        * a);
                ((Tile) seats[3].handTiles.get(a)).image = handBitmaps[3];
            }
            // With all hand slots hidden, each seat's hand count goes to 0 and the seat is marked
            // inactive.
            seats[0].handCount = 0;
            seats[1].handCount = 0;
            seats[2].handCount = 0;
            seats[3].handCount = 0;
            seats[0].active = false;
            seats[1].active = false;
            seats[2].active = false;
            seats[3].active = false;

            // Every one of the 34 discard slots per seat is hidden and has recycle called on it.
            // Then the discard counts are set to 0.
            Log.print("8");

            // 出牌
            for (byte a = 0; a < 34; a++) {
                ((Sprite) seats[0].discards.get(a)).visible = false;
                ((Sprite) seats[0].discards.get(a)).recycle();
                ((Sprite) seats[1].discards.get(a)).visible = false;
                ((Sprite) seats[1].discards.get(a)).recycle();
                ((Sprite) seats[2].discards.get(a)).visible = false;
                ((Sprite) seats[2].discards.get(a)).recycle();
                ((Sprite) seats[3].discards.get(a)).visible = false;
                ((Sprite) seats[3].discards.get(a)).recycle();
            }
            seats[0].discardCount = 0;
            seats[1].discardCount = 0;
            seats[2].discardCount = 0;
            seats[3].discardCount = 0;

            // 杠牌
            for (byte a = 0; a < 4; a++) {
                ((MeldGroup) seats[0].kongs.get(a)).clear();
                ((MeldGroup) seats[1].kongs.get(a)).clear();
                ((MeldGroup) seats[2].kongs.get(a)).clear();
                ((MeldGroup) seats[3].kongs.get(a)).clear();
            }
            // The four MeldGroups of each seat were cleared by the loop above, so the kong counts
            // go to 0 to match.
            seats[0].kongCount = 0;
            seats[1].kongCount = 0;
            seats[2].kongCount = 0;
            seats[3].kongCount = 0;

            // 碰、吃、暗杠、花牌
            for (byte k = 0; k < 4; k++) {
                ((Sprite) seats[0].pungs.get(k)).visible = false;
                ((Sprite) seats[0].pungs.get(k)).recycle();
                ((Sprite) seats[0].chows.get(k)).visible = false;
                ((Sprite) seats[0].chows.get(k)).recycle();
                ((Sprite) seats[0].hiddenGangs.get(k)).visible = false;
                ((Sprite) seats[0].hiddenGangs.get(k)).recycle();
                ((Sprite) seats[0].flowers.get(k)).visible = false;
                ((Sprite) seats[0].flowers.get(k)).recycle();
                ((Sprite) seats[1].pungs.get(k)).visible = false;
                ((Sprite) seats[1].pungs.get(k)).recycle();
                ((Sprite) seats[1].chows.get(k)).visible = false;
                ((Sprite) seats[1].chows.get(k)).recycle();
                ((Sprite) seats[1].hiddenGangs.get(k)).visible = false;
                ((Sprite) seats[1].hiddenGangs.get(k)).recycle();
                ((Sprite) seats[1].flowers.get(k)).visible = false;
                ((Sprite) seats[1].flowers.get(k)).recycle();
                ((Sprite) seats[2].pungs.get(k)).visible = false;
                ((Sprite) seats[2].pungs.get(k)).recycle();
                ((Sprite) seats[2].chows.get(k)).visible = false;
                ((Sprite) seats[2].chows.get(k)).recycle();
                ((Sprite) seats[2].hiddenGangs.get(k)).visible = false;
                ((Sprite) seats[2].hiddenGangs.get(k)).recycle();
                ((Sprite) seats[2].flowers.get(k)).visible = false;
                ((Sprite) seats[2].flowers.get(k)).recycle();
                ((Sprite) seats[3].pungs.get(k)).visible = false;
                ((Sprite) seats[3].pungs.get(k)).recycle();
                ((Sprite) seats[3].chows.get(k)).visible = false;
                ((Sprite) seats[3].chows.get(k)).recycle();
                ((Sprite) seats[3].hiddenGangs.get(k)).visible = false;
                ((Sprite) seats[3].hiddenGangs.get(k)).recycle();
                ((Sprite) seats[3].flowers.get(k)).visible = false;
                ((Sprite) seats[3].flowers.get(k)).recycle();

            }
            // Sets the pung, chow, hidden-gang and flower counts to 0 after their sprites are
            // hidden and recycled. It also sets active to false again for every seat.
            for (i = 0; i < 4; i++) {
                seats[i].pungCount = 0;
                seats[i].chowCount = 0;
                seats[i].hiddenGangCount = 0;
                seats[i].flowerCount = 0;
                seats[i].active = false;
            }

            huShown = false;

            // Cleared only after every step above has finished, so while true it marks that the
            // reset is still in progress.
            resetting = false;

        } catch (Exception e) {
            // On failure the flag is still cleared, but the exception details are not logged and
            // the table may be only partly reset.
            resetting = false;
            Log.print("Exception in reinit");
        }
    }
}
