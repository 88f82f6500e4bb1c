import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameCanvas extends Canvas implements Runnable
{
    private SmsSender smsSender;
    private static GameCanvas instance;
    public static int screenWidth = 176;
    public static int screenHeight = 220;
    public static boolean drawn;
    public static int stageTimer;
    public static int stageFrame;
    private static int subState;
    private static int menuSelection = 1;
    public static Random random = new Random();
    private static GameWorld world;
    private static Font textFont;
    private static short fontHeight;
    public static Graphics graphics;
    private static Graphics backBuffer;
    private static int keyBits;
    public static int keysPressedNow;
    public static int keysHeld;
    private static int releasedBits;
    private static int ignoreKeys;
    public static int gameState = 3;
    private static boolean hidden;
    private static boolean paused;
    private static byte[][] mapLayers = new byte[1][];
    public static int[] mapWidths;
    public static int[] mapHeights;
    private static int[] layerOffsets;
    private static int[] tilesPerRow = new int[2];
    private static Image[] tileImages = new Image[3];
    private static Image mapBuffer;
    private static Image[] menuImages = new Image[4];
    private static int backWidth;
    private static int backHeight;
    public static int tileWidth = 16;
    public static int tileHeight = 16;
    private int drawMinX;
    private int drawMaxX;
    private int drawMinY;
    private int drawMaxY;
    public static int scrollOffset = 0;
    public static boolean needsRedraw = true;
    private static byte pageAction;
    public static Image ceoImage;
    public static int[] hpValues = new int[]
    {
        1, 300, 300, 100, 100, 1, 400, 400, 100, 100
    };
    public static int textHeight = 7;
    private static int[] statLimits = new int[3];
    private static boolean pendingFlag = false;
    private static boolean settingsEnabled = true;
    public static boolean soundOn = false;
    private static boolean soundPending = false;
    private static int tableMode = 1;
    private static String musicLabel = "";
    private long frameStart;
    private static int loadStep;
    public static int level = 0;
    private static byte pageScroll;
    private static boolean pageAtEnd;
    private static boolean musicOn = false;
    private static byte menuKind;
    public static boolean dialogActive;
    private static boolean resetFlag;
    private static Image uiBar;
    private static Image hpImage;
    private static Image readyImage;
    private static Image countdownImage;
    private static int hintY = 190;
    private static Image playerMarkerImage;
    private int loadStage;
    private int fadeCounter;
    private static int dialogIndex;
    private String[] dialogLines =
    {
        "\0\u9e23\u4eba:\u5c0f\u6a31\uff0c\u6765\u5207\u78cb\u4e00\u4e0b\u5427!",
        "\u0001\u5c0f\u6a31:\u597d\u7684\uff0c\u6211\u53ef\u4e0d\u4f1a\u624b\u4e0b\u7559\u60c5\u7684\u3002  ",
        "\0\u9e23\u4eba:\u4f50\u52a9\uff0c\u4f60\u5feb\u70b9\u9192\u609f\u5427\uff01",
        "\u0002\u4f50\u52a9\uff1a\u4f60\u6839\u672c\u4ec0\u4e48\u90fd\u4e0d\u61c2\uff0c\u522b\u5e9f\u8bdd\u4e86\uff0c\u51fa\u62db\u5427\u3002  ",
        "\0\u9e23\u4eba:\u5361\u5361\u897f\u8001\u5e08\uff0c\u8bf7\u591a\u6307\u6559\u554a!",
        "\u0003\u5361\u5361\u897f:\u6765\u5427\uff0c\u8ba9\u6211\u518d\u7ed9\u4f60\u4e0a\u4e00\u8bfe\uff01  ",
        "\0\u9e23\u4eba:\u674e\uff0c\u4eca\u5929\u4e00\u5b9a\u8981\u75db\u75db\u5feb\u5feb\u5206\u4e2a\u80dc\u8d1f\u5594\uff01",
        "\u0004\u5c0f\u674e:\u55ef\uff0c\u6211\u4e00\u5b9a\u4f1a\u5168\u529b\u4ee5\u8d74\u7684\u3002  ",
        "\0\u9e23\u4eba:\u4f60\u597d\u50cf\u53c8\u53d8\u5f3a\u4e86\u554a\uff0c\u6211\u7231\u7f57\u3002",
        "\u0005\u6211\u7231\u7f57:\u4f60\u4e5f\u4e00\u6837\u554a\uff0c\u9e23\u4eba\uff0c\u8ba9\u6211\u89c1\u8bc6\u4e00\u4e0b\u4f60\u7684\u529b\u91cf\u5427\u3002  ",
        "\0\u9e23\u4eba:\u4f60\u8fd9\u4e2a\u8272\u4ed9\u4eba\uff0c\u770b\u6211\u63cd\u6241\u4f60\uff01",
        "\u0006\u81ea\u6765\u4e5f:\u6709\u672c\u4e8b\u4f60\u5c31\u6765\u63cd\u6211\u554a\uff0c\u54c8\u54c8\u54c8\u54c8\u3002  ",
        "\0\u9e23\u4eba:\u6211\u4f1a\u4fdd\u62a4\u6728\u53f6\u6751\u7684\uff01",
        "\u0007\u5927\u86c7\u4e38:\u877c\u8681\u4e4b\u8f88\uff0c\u4eca\u5929\u8ba9\u4f60\u6b7b\u65e0\u5168\u5c38\uff01  "
    };
    private int[] dialogFlags = new int[70];
    private Image titleImage = null;
    private int savedState;
    private long frameDelay = 20L;
    public static int[] roleIndex = new int[2];
    private static int modeSelect = 0;
    private static byte[] sceneData;
    private static Image chooseBackground;
    public static Image mingrenImage;
    public static Image zuozhuImage;
    public static Image xiaoyingImage;
    public static Image kakaxiImage;
    public static Image xiaoliImage;
    public static Image woailuoImage;
    public static Image zilaiyeImage;
    public static Image dashewanImage;
    public static Image[] skillImages = new Image[2];
    private static Image[] buttonImages = new Image[2];
    public static int choiceIndex = 0;
    public static int bigSkillCount = 2;
    public static boolean tutorialMode = true;
    private static boolean tutorialPending = false;
    private int textAnchor = 65;
    public static int tutorialStep = 0;
    private static String[] tutorialTexts =
    {
        "\u6309\u6570\u5b572\u952e\u6216\u4e0a\u65b9\u5411\u952e\uff0c\u4e0a\u8df3",
        "\u4e0a\u8df3\u65f6\u63095\u952e\uff0c\u8df3\u8dc3\u653b\u51fb",
        "\u6309\u6570\u5b573\u952e\uff0c\u53f3\u659c\u8df3",
        "\u6309OK\u62165\u952e\uff0c\u653b\u51fb",
        "\u6309*\u952e\uff0c\u5fc5\u67401",
        "\u6309\u6570\u5b571\u952e\uff0c\u5de6\u659c\u8df3",
        "\u6309#\u952e\uff0c\u5fc5\u67402",
        "\u7b80\u6613\u6559\u7a0b\u7ed3\u675f\uff0c\u8bf7\u6309\u786e\u5b9a\u952e\u9000\u51fa"
    };
    private String[] tutorialKeyLabels =
    {
        " 2", " 2", " 3", "ok", " *", " 1", " #", "ok"
    };
    // indices into the tutorial texts
    static int stepJump = 0;
    static int stepJumpAttack = 1;
    static int stepRightJump = 2;
    static int stepAttack = 3;
    static int stepSkill1 = 4;
    static int stepLeftJump = 5;
    static int stepSkill2 = 6;
    static int stepEnd = 7;
    private int frameCounter = 0;
    private static Image headImage;
    private static Image[] roleChoiceImages = new Image[8];
    private static Image nameImage;
    private static Image selectFrame;
    private int roleRow = 0;
    private int roleScroll = 0;
    private int roleCurrent = 0;
    static int backgroundWidth = 0;
    private int animTick;
    private int tutorialBlink;
    private static boolean battleStarted;
    public static boolean playerWon;
    public static boolean roundEnded;
    private static boolean readyPending;
    private int readyCounter;
    private long lastSecondMillis = 0L;
    private int timeLeft = 100;
    public static boolean stageTransition = false;
    private static int tileSrcX;
    private static int tileSrcY;
    private int menuOffset = 0;
    private int splashScroll = 0;
    private String[] menuItems =
    {
        "\u9000\u51fa\u6e38\u620f", "\u683c\u6597\u5927\u8d5b", "\u5feb\u901f\u5bf9\u6218",
        "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u5173\u4e8e",
        "\u9000\u51fa\u6e38\u620f", "\u66f4\u591a\u6e38\u620f", ""
    };
    private int menuIndex;
    private int[] menuItemIds = { 1, 2, 3, 4, 5, 6 };
    private int[] menuItemAlt = { 2, 7, 3, 4, 5, 6, 6 };
    private static int returnState;
    private static int pageIndex;
    private static int pageCount = 2;
    private String[] storyLines = wrapText("\u4ece\u5c0f\u8eab\u4e0a\u5c01\u5370\u7740\u90aa\u6076\u7684\u4e5d\u5c3e\u5996\u72d0\uff0c\u65e0\u7236\u65e0\u6bcd\u7684\u9e23\u4eba\u53d7\u5c3d\u4e86\u6751\u4eba\u7684\u51b7\u843d.\u4e3a\u4e86\u8ba9\u66f4\u591a\u7684\u4eba\u8ba4\u53ef\u81ea\u5df1\uff0c\u9e23\u4eba\u7684\u76ee\u6807\u662f\u2014\u2014\u6210\u4e3a\u706b\u5f71!\u52aa\u529b\u5427\uff0c\u9e23\u4eba!",
            screenWidth - 120);
    private String[] endingLines = new String[]
    {
        "\u6211\u4eec\u7684\u738b\u5b50\u4e54\u4f0a", "\u4e0e\u516c\u4e3b\u4e3d\u8428\u6551\u51fa",
        "\u4e86\u7236\u6bcd\u3002\u5c0f\u4e11\u4e5f", "\u5f97\u5230\u4e86\u5e94\u6709\u7684\u60e9",
        "\u7f5a\uff0c\u4ed6\u88ab\u6c38\u8fdc\u5173", "\u8fdb\u4e86\u6f6e\u6e7f\u9634\u6697\u7684",
        "\u5730\u7262\u4e2d\u3002\u738b\u5b50\u8bc1", "\u660e\u4e86\u81ea\u5df1\u7684\u52c7\u6562",
        "\u673a\u667a\u3002\u4e3d\u8428\u516c\u4e3b", "\u4e5f\u51b3\u5b9a\u4f1a\u4e00\u76f4\u966a",
        "\u4f34\u5728\u7236\u6bcd\u5de6\u53f3\uff0c", "\u4e0d\u5728\u8ba9\u4ed6\u4eec\u62c5\u5fc3",
        "\u3002\u4e4c\u4e91\u9000\u53bb\uff0c\u6251", "\u514b\u738b\u56fd\u6709\u6062\u590d\u4e86",
        "\u5f80\u65e5\u7684\u5b81\u9759\u3002", "", "", "", "   \u5168\u5267\u7ec8\u3002  "
    };
    private int creditTimer = 0;
    private int creditScroll = 0;
    private int creditPhase = 0;
    private int creditSpeed = 1;
    private int pauseCursor = 0;
    private String[] pauseItems =
    {
        "\u8fd4\u56de\u6e38\u620f", "\u8fd4\u56de\u4e3b\u83dc\u5355", "\u97f3\u4e50\u8bbe\u7f6e",
        "\u5e2e\u52a9", "\u9000\u51fa\u6e38\u620f"
    };
    private int[] pauseIdsFull = { 0, 1, 2, 3, 4 };
    private int[] pauseIdsShort = { 0, 1, 3, 4 };
    private static boolean backgroundVisible = true;
    private static int fillColor;
    public static int spareFirst;
    public static int spareSecond;
    private static Player musicPlayer;
    private static String[] mimeTypes =
    {
        "audio/x-tone-seq", "audio/midi", "audio/x-wav"
    };
    private static String currentTrack = "";
    private boolean logoMusicPlaying;
    private boolean logoAnimating = true;
    private boolean gameLogoShowing = true;
    private boolean soundAskShowing = true;
    private int logoTimer;
    private Image gameLogoImage;
    private Image soundAskImage;
    private Image logoBackground = null;
    private Image[] logoImages;
    private static int canvasWidth;
    private static int canvasHeight;
    private int logoTick;
    private int[] logoXs = new int[] { 48, 120, 190 };
    private int[] logoOffsets = new int[] { 16, 14, 5, 1, -3, -2, 2 };
    private int[] logoPos = new int[] { 18, 15, -2, 0 };
    private int logoY = 72;
    private static int logoFrameTime = 40;
    // each step holds three (image, y offset) pairs; -1 hides a slot, 5 uses the split images
    private int[][] logoSequence =
    {
        { 2, logoOffsets[6], 0, logoOffsets[6], 1, logoOffsets[6], 500 },
        { 2, logoOffsets[2], 0, logoOffsets[2], 1, logoOffsets[2], logoFrameTime },
        { 2, logoOffsets[1], 0, logoOffsets[1], 1, logoOffsets[1], logoFrameTime },
        { 2, logoOffsets[0], 0, logoOffsets[0], 1, logoOffsets[0], logoFrameTime, 2 },
        { -1, logoPos[0], -1, logoPos[0], -1, logoPos[0], logoFrameTime },
        { -1, logoPos[0], 5, logoPos[0], -1, logoPos[0], logoFrameTime },
        { -1, logoPos[0], 5, logoPos[1], -1, logoPos[0], logoFrameTime },
        { -1, logoPos[0], 5, logoPos[2], -1, logoPos[0], logoFrameTime },
        { -1, logoPos[0], 5, logoPos[3], -1, logoPos[0], logoFrameTime },
        { -1, logoPos[0], 5, logoPos[0], -1, logoPos[0], logoFrameTime },
        { -1, logoPos[0], 5, logoPos[1], 5, logoPos[0], logoFrameTime, 1 },
        { -1, logoPos[0], 5, logoPos[2], 5, logoPos[1], logoFrameTime },
        { 5, logoPos[0], 5, logoPos[3], 5, logoPos[2], logoFrameTime },
        { 5, logoPos[1], 5, logoPos[0], 5, logoPos[3], logoFrameTime },
        { 5, logoPos[2], 5, logoPos[1], 5, logoPos[0], logoFrameTime },
        { 5, logoPos[3], 5, logoPos[2], 5, logoPos[1], logoFrameTime },
        { 5, logoPos[0], 5, logoPos[3], 5, logoPos[2], logoFrameTime },
        { 5, logoPos[1], 5, logoPos[0], 5, logoPos[3], logoFrameTime },
        { 5, logoPos[2], 2, logoOffsets[0], 5, logoPos[0], logoFrameTime },
        { 5, logoPos[3], 2, logoOffsets[1], 5, logoPos[1], logoFrameTime },
        { 5, logoPos[0], 2, logoOffsets[2], 5, logoPos[2], logoFrameTime },
        { 5, logoPos[1], 2, logoOffsets[3], 5, logoPos[3], logoFrameTime },
        { 5, logoPos[2], 2, logoOffsets[4], 5, logoPos[0], logoFrameTime },
        { 5, logoPos[3], 2, logoOffsets[5], 5, logoPos[1], logoFrameTime },
        { 3, logoOffsets[0], 2, logoOffsets[6], 5, logoPos[2], logoFrameTime },
        { 3, logoOffsets[1], 2, logoOffsets[6], 5, logoPos[3], logoFrameTime },
        { 3, logoOffsets[2], 2, logoOffsets[6], 5, logoPos[0], logoFrameTime },
        { 3, logoOffsets[3], 2, logoOffsets[6], 5, logoPos[1], logoFrameTime },
        { 3, logoOffsets[4], 2, logoOffsets[6], 5, logoPos[2], logoFrameTime },
        { 3, logoOffsets[5], 2, logoOffsets[6], 5, logoPos[3], logoFrameTime },
        { 4, logoOffsets[0], 2, logoOffsets[6], 3, logoOffsets[6], logoFrameTime },
        { 4, logoOffsets[1], 2, logoOffsets[6], 3, logoOffsets[6], logoFrameTime },
        { 4, logoOffsets[2], 2, logoOffsets[6], 3, logoOffsets[6], logoFrameTime },
        { 4, logoOffsets[6], 2, logoOffsets[6], 3, logoOffsets[6], 1000 }
    };
    private static int logoStep = 0;
    private Image logoImageLeft = null;
    private Image logoImageRight = null;
    private boolean smallScreen;
    private static int sentCount = 0;
    private static int smsState = 0;
    private String lastText = "";
    private String[] wrappedLines = null;
    private static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static int lineHeight = smallFont.getHeight();
    private static int linesPerPage = (screenHeight - 50) / lineHeight - 5;
    private int smsPageCount = 0;
    private int smsPage = 0;
    private String smsText = "\u5f00\u901a\u6b63\u7248\uff0c\u4f53\u9a8c\u6700\u5f3a\u706b\u5f71\u5fcd\u8005\u4e4b\u95f4\u7684\u7ec8\u6781PK\uff01\u53d1\u90012\u6761\u4fe1\u606f\uff0c\u4fe1\u606f\u8d39\u6bcf\u67612\u5143/\u6761\uff08\u4e0d\u542b\u901a\u8baf\u8d39\uff09\u3002\u7ee7\u7eed\u70b9\u64ad\u5f00\u59cb\u4eab\u53d7\u670d\u52a1\uff0c\u8fd4\u56de\u5219\u4e0d\u6263\u8d39\u3002\u5ba2\u670d\u7535\u8bdd\uff1a0000000000.";

    static
    {
        byte[] data = new byte[247];
        data[0] = 1;
        data[2] = 12;
        data[8] = -106;
        data[10] = -49;
        data[19] = 1;
        data[20] = 3;
        data[21] = 12;
        data[24] = 1;
        data[25] = 1;
        data[27] = 8;
        data[29] = 127;
        data[38] = 1;
        data[39] = 3;
        data[40] = 12;
        data[43] = 1;
        data[44] = 1;
        data[46] = 8;
        data[48] = 127;
        data[57] = 1;
        data[58] = 3;
        data[59] = 12;
        data[62] = 1;
        data[63] = 1;
        data[65] = 8;
        data[67] = 127;
        data[76] = 1;
        data[77] = 3;
        data[78] = 12;
        data[81] = 1;
        data[82] = 1;
        data[84] = 8;
        data[86] = 127;
        data[95] = 1;
        data[96] = 3;
        data[97] = 12;
        data[100] = 1;
        data[101] = 1;
        data[103] = 8;
        data[105] = 127;
        data[114] = 1;
        data[116] = 13;
        data[119] = 99;
        data[122] = -20;
        data[124] = -49;
        data[132] = 99;
        data[133] = 1;
        data[134] = 7;
        data[135] = 12;
        data[138] = 99;
        data[139] = 1;
        data[141] = 8;
        data[143] = 127;
        data[152] = 1;
        data[153] = 7;
        data[154] = 12;
        data[157] = 99;
        data[158] = 1;
        data[160] = 8;
        data[162] = 127;
        data[171] = 1;
        data[172] = 7;
        data[173] = 12;
        data[176] = 99;
        data[177] = 1;
        data[179] = 8;
        data[181] = 127;
        data[190] = 1;
        data[191] = 7;
        data[192] = 12;
        data[195] = 99;
        data[196] = 1;
        data[198] = 8;
        data[200] = 127;
        data[209] = 1;
        data[210] = 7;
        data[211] = 12;
        data[214] = 99;
        data[215] = 1;
        data[217] = 8;
        data[219] = 127;
        data[228] = 1;
        data[229] = 2;
        data[230] = 12;
        data[233] = 99;
        data[234] = 1;
        data[236] = -56;
        data[238] = -49;
        sceneData = data;
    }

    public GameCanvas()
    {
        setFullScreenMode(true);
        textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        instance = this;
        smsSender = new SmsSender(cMIDlet.instance);
        loadSmsCount();
        if (!cMIDlet.deferStart)
        {
            Display.getDisplay(cMIDlet.instance).setCurrent(this);
            new Thread(this).start();
        }
    }

    private static void clearTileImages()
    {
        tileImages[0] = null;
        tileImages[1] = null;
        tileImages[2] = null;
        GameWorld.clear();
    }

    private static void loadUiImages()
    {
        hintY = screenHeight - Font.getDefaultFont().getHeight() - 2;
        try
        {
            if (uiBar == null)
            {
                uiBar = Image.createImage("/UI/ui.png");
            }
            if (hpImage == null)
            {
                hpImage = Image.createImage("/UI/hp.png");
            }
            if (tutorialMode && buttonImages[0] == null)
            {
                buttonImages[0] = Image.createImage("/button.png");
                buttonImages[1] = Image.createImage("/arrow.png");
            }
            if (readyImage == null)
            {
                readyImage = Image.createImage("/UI/ready.png");
            }
            if (countdownImage != null)
            {
                return;
            }
            countdownImage = Image.createImage("/UI/321.png");
        }
        catch (Exception e)
        {
        }
    }

    private static boolean loadMenuImage(int slot, String path)
    {
        try
        {
            menuImages[slot] = Image.createImage(path);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public final void showCanvas()
    {
        Display.getDisplay(cMIDlet.instance).setCurrent(this);
        new Thread(this).start();
    }

    public static void hideCanvas()
    {
        Display.getDisplay(cMIDlet.instance).setCurrent(null);
    }

    public final void paint(Graphics canvasGraphics)
    {
        keysPressedNow = ~keysHeld & keyBits;
        keysHeld = keyBits;
        graphics = canvasGraphics;
        resetClip(0, 0, screenWidth, screenHeight);
        try
        {
            switch (gameState)
            {
            case 1:
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                clearScreen(0);
                break;
            case 2:
                updateLoading();
                break;
            case 3:
                if (subState <= 0)
                {
                    clearScreen(0);
                    subState = 1;
                }
                if (loadStep != 0 && loadStep != 1)
                {
                    if (loadStep == 2)
                    {
                        world = new GameWorld();
                    }
                    else if (loadStep < 3 || loadStep > 12)
                    {
                        if (loadStep >= 13 && loadStep <= 14)
                        {
                            if (loadStep == 13)
                            {
                                loadAnimations();
                            }
                            else
                            {
                                backWidth = screenWidth + (tileWidth << 1) & ~(tileWidth - 1);
                                backHeight = screenHeight - 16 + (tileHeight << 1) & ~(tileHeight - 1);
                                backBuffer = (mapBuffer = Image.createImage(backWidth, backHeight)).getGraphics();
                            }
                        }
                        else if (loadStep != 15)
                        {
                            gameState = 5;
                            if (musicOn)
                            {
                                playMusic("soundopen", true, 1);
                            }
                            subState = 1;
                            break;
                        }
                    }
                }
                clearScreen(0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(16777215);
                graphics.drawString("\u6b63\u5728\u52a0\u8f7d\u4e2d...", screenWidth - textFont.charWidth('\u54c8') * 6 >> 1,
                        screenHeight - fontHeight >> 1, 0);
                loadStep++;
                break;
            case 4:
                resetClip(0, 0, screenWidth, screenHeight);
                clearScreen(0);
                graphics.setColor(16711680);
                graphics.drawString(new StringBuffer("\u8bf7\u9009\u62e9\u5173\u5361\uff1a").append(level).toString(), 0,
                        screenHeight / 2, 0);
                break;
            case 5:
                clearScreen(0);
                graphics.drawImage(menuImages[0], splashScroll-- % 362, 0, 0);
                graphics.drawImage(menuImages[0], splashScroll-- % 362 + 362, 0, 0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.drawImage(titleImage, screenWidth >> 1, screenHeight >> 2, 3);
                graphics.drawImage(menuImages[1], screenWidth >> 1, screenHeight - 24, 3);
                graphics.setColor(0);
                graphics.drawString(new StringBuffer("<").append(menuItems[menuSelection]).append(">").toString(),
                        (screenWidth - textFont.stringWidth(new StringBuffer("<").append(menuItems[menuSelection]).append(">").toString()))
                        / 2 + 1, screenHeight - 32 + 1, 0);
                if (menuSelection == 7)
                {
                    graphics.setColor(16711680);
                }
                else
                {
                    graphics.setColor(8740418);
                }
                graphics.drawString(new StringBuffer("<").append(menuItems[menuSelection]).append(">").toString(),
                        (screenWidth - textFont.stringWidth(new StringBuffer("<").append(menuItems[menuSelection]).append(">").toString()))
                        / 2, screenHeight - 32, 0);
                if (isPressed(4112))
                {
                    menuIndex--;
                    if (menuIndex < 0)
                    {
                        menuIndex = 5;
                    }
                    if (!settingsEnabled && menuItemIds[menuIndex] == 3)
                    {
                        menuIndex--;
                    }
                    menuSelection = menuItemIds[menuIndex];
                }
                if (isPressed(8256))
                {
                    menuIndex++;
                    if (menuIndex > 5)
                    {
                        menuIndex = 0;
                    }
                    if (!settingsEnabled && menuItemIds[menuIndex] == 3)
                    {
                        menuIndex++;
                    }
                    menuSelection = menuItemIds[menuIndex];
                }
                if (isPressed(49184))
                {
                    if (tutorialMode)
                    {
                        if (menuSelection == 1)
                        {
                            gameState = 2;
                            tutorialPending = true;
                            break;
                        }
                        if (menuSelection == 2)
                        {
                            tutorialMode = false;
                            tutorialPending = true;
                        }
                    }
                    switch (menuSelection)
                    {
                    case 1:
                        modeSelect = 0;
                        resetGame();
                        gameState = 12;
                        DialogBox.reset();
                        dialogActive = true;
                        break;
                    case 2:
                        modeSelect = 1;
                        resetGame();
                        gameState = 100;
                        loadRoleSelectImages();
                        DialogBox.reset();
                        dialogActive = false;
                        break;
                    case 3:
                    case 4:
                    case 5:
                        openPage(menuSelection);
                        break;
                    case 6:
                        gameState = 0;
                        break;
                    case 7:
                        gameState = -5;
                        break;
                    default:
                        break;
                    }
                }
                break;
            case 7:
                updateBattle();
                if (tutorialMode && tutorialStep > stepEnd)
                {
                    modeSelect = 1;
                    resetGame();
                    gameState = 100;
                    loadRoleSelectImages();
                    DialogBox.reset();
                    dialogActive = false;
                    tutorialStep = 0;
                    tutorialMode = false;
                    hpValues[3] = hpValues[4];
                    choiceIndex = 0;
                    buttonImages[0] = null;
                    buttonImages[1] = null;
                }
                break;
            case 9:
                resetClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                drawMap(GameWorld.cameraX, GameWorld.cameraY);
                GameWorld.drawObjects();
                drawHud();
                drawSoftKeys("\u786e\u8ba4", null);
                if ((keysPressedNow & 0x10000) != 0)
                {
                    if (level <= 16)
                    {
                        gameState = 2;
                        hpValues[1] = hpValues[2];
                        break;
                    }
                    returnToMenu();
                    break;
                }
                if ((keysPressedNow & 0x8000) != 0)
                {
                    returnToMenu();
                }
                break;
            case 11:
                if (isPressed(65536))
                {
                    if (returnState == 0)
                    {
                        gameState = 5;
                    }
                    else
                    {
                        gameState = returnState;
                        returnState = 0;
                    }
                    pageAction = -1;
                    pageIndex = 0;
                    pageScroll = 0;
                    if (returnState != 0)
                    {
                        gameState = 5;
                    }
                    break;
                }
                if (menuKind != 3 && menuKind != 4)
                {
                    if (menuKind == 2 && isPressed(49184))
                    {
                        musicOn = !musicOn;
                        subState = 0;
                        if (!musicOn)
                        {
                            stopMusic();
                        }
                        else if (returnState == 0)
                        {
                            playMusic("soundopen", true, 1);
                        }
                        else
                        {
                            playMusic("soundin", true, 1);
                        }
                    }
                }
                else if ((keysPressedNow & 0x404) != 0)
                {
                    pageAction = 2;
                    subState = 0;
                }
                else if (isPressed(51488))
                {
                    pageAction = 1;
                    subState = 0;
                }
                if (subState == 0)
                {
                    graphics.setColor(0);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                }
                else if (subState == 1)
                {
                    if (menuKind == 4)
                    {
                        pageCount = 1;
                        drawPagedText("\u6e38\u620f\u5173\u4e8e^\u5ba2\u670d\u90ae\u7bb1\uff1a^support@mail.example", 16770143);
                    }
                    else if (menuKind == 3)
                    {
                        pageCount = 2;
                        drawPagedText("^\u5e2e\u52a9\uff1a^4/6\u952e\u63a7\u5236\u5de6/\u53f3\u79fb\u52a8.^1/3\u952e\u63a7\u5236\u5de6\u659c\u8df3/\u53f3\u659c\u8df3.^2\u952e\u63a7\u5236\u5411\u4e0a\u8df3.^*/# \u952e\u91ca\u653e\u5fc5\u67401\u62db/\u5fc5\u67402\u62db.^\u6e38\u620f\u4e2d\u5de6\u8f6f\u952e\u8c03\u51fa\u83dc\u5355.^",
                                16770143);
                    }
                    else if (menuKind == 2)
                    {
                        pageCount = 1;
                        drawPagedText(musicLabel = musicOn ? "\u97f3\u4e50\uff1a\u5f00\u542f" : "\u97f3\u4e50\uff1a\u5173\u95ed",
                                16770143);
                    }
                    if ((menuKind == 3 || menuKind == 4) && pageIndex + 1 != pageCount)
                    {
                        drawSoftKeys("\u4e0b\u4e00\u9875", null);
                    }
                    if (menuKind == 2)
                    {
                        drawSoftKeys("\u786e\u5b9a", null);
                    }
                    drawSoftKeys(null, "\u8fd4\u56de");
                    drawOutlinedText(new StringBuffer(String.valueOf(pageIndex + 1)).append("/").append(pageCount).toString(), -1,
                            screenHeight - fontHeight - 8, 0, 16777215);
                }
                subState++;
                break;
            case 12:
                drawScrollText(storyLines);
                break;
            case 13:
                drawScrollText(endingLines);
                break;
            case 14:
                drawPauseMenu();
                break;
            case 100:
                drawRoleSelect();
                break;
            case 101:
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(16777215);
                graphics.drawString("\u6682\u505c", screenWidth / 2 - 10, screenHeight / 2 - 10, 0);
                drawSoftKeys(null, "\u8fd4\u56de");
                if (isPressed(65536))
                {
                    gameState = savedState;
                }
                break;
            case 104:
                drawNewGameConfirm();
                break;
            case 216:
                clearScreen(0);
                drawOutlinedText("\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f", -1, screenHeight - fontHeight - 12, 16770143, 0);
                drawSoftKeys("\u662f", "\u5426");
                if ((keysPressedNow & 0x8000) != 0)
                {
                    gameState = 3;
                    musicOn = true;
                    playMusic("soundopen", true, 1);
                    break;
                }
                if ((keysPressedNow & 0x10000) != 0)
                {
                    gameState = 3;
                    musicOn = false;
                }
                break;
            case 500:
                clearScreen(0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(16777215);
                graphics.drawString("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", screenWidth >> 1, 62, 17);
                drawSoftKeys("\u662f", "\u5426");
                if (isPressed(65536))
                {
                    gameState = returnState;
                    returnState = 0;
                    break;
                }
                if (isPressed(32768))
                {
                    returnState = 0;
                    returnToMenu();
                }
                break;
            case 777:
                clearScreen(0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(16777215);
                graphics.drawString("\u662f\u5426\u8fdb\u5165\u6559\u5b66\uff1f", screenWidth >> 1, 62, 17);
                drawSoftKeys("\u662f", "\u5426");
                if (isPressed(65536))
                {
                    tutorialStep = 0;
                    tutorialMode = false;
                    hpValues[3] = hpValues[4];
                    choiceIndex = 0;
                    buttonImages[0] = null;
                    buttonImages[1] = null;
                    releaseRoleImages();
                    switch (menuSelection)
                    {
                    case 1:
                        modeSelect = 0;
                        resetGame();
                        gameState = 12;
                        DialogBox.reset();
                        dialogActive = true;
                        break;
                    case 2:
                        modeSelect = 1;
                        resetGame();
                        gameState = 100;
                        loadRoleSelectImages();
                        DialogBox.reset();
                        dialogActive = false;
                        break;
                    default:
                        break;
                    }
                    break;
                }
                if (isPressed(32768))
                {
                    tutorialMode = true;
                    gameState = 2;
                }
                break;
            case 778:
                clearScreen(0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(16777215);
                graphics.drawString("\u662f\u5426\u53d1\u4e2a\u77ed\u4fe1\uff1f", screenWidth >> 1, 62, 17);
                drawSoftKeys("\u662f", "\u5426");
                if (isPressed(65536))
                {
                    returnToMenu();
                }
                break;
            case 998:
                initLogo();
                gameState = 999;
                break;
            case 999:
                if (smallScreen)
                {
                    logoTimer++;
                    graphics.setClip(0, 0, canvasWidth, canvasHeight);
                    System.out.println(new StringBuffer("sound_index= ").append(logoTimer).toString());
                    if (logoTimer > 70)
                    {
                        gameLogoImage = null;
                        logoImages[4] = null;
                        logoImages[2] = null;
                        gameState = 3;
                        logoStep = 0;
                        break;
                    }
                    if (logoTimer > 40)
                    {
                        graphics.setColor(16777215);
                        graphics.fillRect(0, 0, canvasWidth, canvasHeight);
                        graphics.drawImage(logoImages[4], canvasWidth / 2, canvasHeight / 2 - 10, 3);
                        break;
                    }
                    if (logoTimer > 20)
                    {
                        graphics.setColor(16777215);
                        graphics.fillRect(0, 0, canvasWidth, canvasHeight);
                        graphics.drawImage(logoImages[2], canvasWidth / 2, canvasHeight / 2 - 10, 3);
                        break;
                    }
                    if (logoTimer > 0)
                    {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, canvasWidth, canvasHeight);
                        graphics.drawImage(gameLogoImage, canvasWidth / 2, canvasHeight / 2 - 20, 3);
                    }
                    break;
                }
                graphics.setClip(0, 0, canvasWidth, canvasHeight);
                if (gameLogoShowing)
                {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, canvasWidth, canvasHeight);
                    graphics.drawImage(gameLogoImage, canvasWidth / 2, canvasHeight / 2 - 20, 3);
                    if (gameLogoShowing)
                    {
                        logoTimer++;
                        if (logoTimer > 20)
                        {
                            gameLogoShowing = false;
                            logoTimer = 0;
                        }
                    }
                    break;
                }
                if (soundAskShowing)
                {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, canvasWidth, canvasHeight);
                    graphics.drawImage(gameLogoImage, canvasWidth / 2, canvasHeight / 2 - 20, 3);
                    logoTimer++;
                    graphics.setColor(16711680);
                    graphics.drawImage(soundAskImage, 0, canvasHeight, 36);
                    if (isPressed(32768))
                    {
                        musicOn = true;
                        logoMusicPlaying = true;
                        logoAnimating = true;
                        soundAskShowing = false;
                        playMusic("sound1", false, 1);
                        break;
                    }
                    if (isPressed(65536))
                    {
                        musicOn = false;
                        logoMusicPlaying = false;
                        logoAnimating = true;
                        soundAskShowing = false;
                    }
                    break;
                }
                if (logoAnimating)
                {
                    logoTick++;
                    if (logoTick % 2 == 1)
                    {
                        logoStep++;
                    }
                    if (logoStep >= logoSequence.length - 1)
                    {
                        logoAnimating = false;
                        logoTimer = 0;
                    }
                    drawLogoAnimation(graphics);
                    break;
                }
                graphics.setColor(0);
                graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
                drawLogoAnimation(graphics);
                logoTimer++;
                if (logoTimer > 20 && (!logoMusicPlaying || musicPlayer.getState() == Player.PREFETCHED))
                {
                    gameState = 3;
                    gameLogoImage = null;
                    soundAskImage = null;
                    logoBackground = null;
                    logoImages = null;
                    logoImageLeft = null;
                    logoImageRight = null;
                    logoStep = 0;
                }
                break;
            case 1111:
            {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                String text = smsText;
                graphics.setColor(0);
                graphics.setFont(smallFont);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                if (!lastText.equals(text))
                {
                    lastText = text;
                    int maxWidth = screenWidth;
                    String[] lines = new String[128];
                    int lineCount = 0;
                    int pos = 0;
                    while (pos < text.length())
                    {
                        StringBuffer buffer = new StringBuffer();
                        char current;
                        do
                        {
                            current = text.charAt(pos);
                            buffer.append(text.charAt(pos++));
                        } while (smallFont.stringWidth(buffer.toString()) < maxWidth && pos < text.length() && current != '\n');
                        if (smallFont.stringWidth(buffer.toString()) >= maxWidth)
                        {
                            buffer.deleteCharAt(buffer.length() - 1);
                            pos--;
                        }
                        if (buffer.charAt(0) != '\n' || buffer.length() != 1)
                        {
                            String line = buffer.toString();
                            lines[lineCount++] = line.replace('\n', ' ');
                        }
                    }
                    String[] result = new String[lineCount];
                    System.arraycopy(lines, 0, result, 0, lineCount);
                    wrappedLines = result;
                    smsPageCount = wrappedLines.length / linesPerPage;
                    if (wrappedLines.length % linesPerPage != 0)
                    {
                        smsPageCount++;
                    }
                }
                int line = smsPage * linesPerPage;
                int row = 0;
                for (; line < wrappedLines.length && row < linesPerPage; line++, row++)
                {
                    drawText(graphics, wrappedLines[line], 0, 0 + row * lineHeight + 2, 16777215, 20);
                }
                if (smsPageCount > 1)
                {
                    drawText(graphics,
                            new StringBuffer(String.valueOf(smsPage + 1)).append("/").append(smsPageCount).toString(),
                            screenWidth >> 1, screenHeight, 16777215, 33);
                    boolean hasNext = smsPage != smsPageCount - 1;
                    boolean hasPrevious = smsPage != 0;
                    if (hasPrevious)
                    {
                        drawText(graphics, "<<", (screenWidth >> 1) - 25, screenHeight, 16777215, 33);
                    }
                    if (hasNext)
                    {
                        drawText(graphics, ">>", (screenWidth >> 1) + 25, screenHeight, 16777215, 33);
                    }
                }
                drawText(graphics,
                        new StringBuffer("\u8fd8\u9700\u53d1\u9001").append(2 - sentCount).append("\u6761\u77ed\u4fe1")
                        .toString(), screenWidth / 2, screenHeight - 25, 16711680, 33);
                drawText(graphics,
                        new StringBuffer("\u5df2\u6210\u529f\u53d1\u9001").append(sentCount).append("\u6761")
                        .toString(), screenWidth / 2, screenHeight - 50, 16711680, 33);
                drawText(graphics, "\u8fd4\u56de", screenWidth - 5, screenHeight - 5, 16777215, 40);
                drawText(graphics, "\u70b9\u64ad", 5, screenHeight - 5, 16777215, 36);
                if (isPressed(32768))
                {
                    smsState = -3;
                }
                else if ((keysHeld & 0x10000) != 0)
                {
                    returnToMenu();
                }
                if (isPressed(4112))
                {
                    smsPage = smsPage - 1 < 0 ? 0 : smsPage - 1;
                }
                if (isPressed(8256))
                {
                    smsPage = smsPage + 1 > smsPageCount - 1 ? smsPageCount - 1 : smsPage + 1;
                }
                break;
            }
            default:
                break;
            }
            if (releasedBits != 0)
            {
                keyBits = 0;
            }
            releasedBits = 0;
            graphics = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // mode 1 fades in, mode 3 fades in and then advances the stage, other modes fade out
    private void drawFade(int columns, int mode)
    {
        graphics.setColor(0);
        resetClip(0, 0, screenWidth, screenHeight);
        if (mode == 1)
        {
            fadeCounter++;
            if (fadeCounter > 16)
            {
                loadStage = 1;
                return;
            }
        }
        else if (mode == 3)
        {
            fadeCounter++;
            if (fadeCounter > 16)
            {
                if (level == 12)
                {
                    gameState = 13;
                    stageTransition = false;
                }
                else
                {
                    if (level < 17)
                    {
                        byte[] data = null;
                        try
                        {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            DataOutputStream out = new DataOutputStream(stream);
                            System.out.println(new StringBuffer("\u5f00\u59cb\u8bb0\u5f55\u5173\u5361\u6570").append(level)
                                    .toString());
                            out.writeInt(level);
                            data = stream.toByteArray();
                            stream.close();
                            out.close();
                        }
                        catch (Exception e)
                        {
                        }
                        try
                        {
                            RecordStore store;
                            if ((store = RecordStore.openRecordStore("wudangkkkk999", true)).getNumRecords() > 0)
                            {
                                store.setRecord(1, data, 0, data.length);
                            }
                            else
                            {
                                store.addRecord(data, 0, data.length);
                            }
                            store.closeRecordStore();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    level++;
                    gameState = 2;
                    if (level != 4 && level != 8)
                    {
                        if (level != 9 && level != 10 && level != 11 && level != 12)
                        {
                            statLimits[1] = 30;
                            statLimits[2] = 127;
                        }
                        else
                        {
                            statLimits[1] = 16;
                            statLimits[2] = 143;
                        }
                    }
                    else
                    {
                        statLimits[1] = 16;
                        statLimits[2] = 239;
                    }
                    stageTransition = false;
                }
            }
        }
        else
        {
            fadeCounter--;
            if (fadeCounter < 0)
            {
                loadStage = 8;
                return;
            }
        }
        for (int col = 0; col < columns; col++)
        {
            for (int row = 0; row < screenHeight / 16 + 1; row++)
            {
                graphics.fillRect((col << 4) + (16 - fadeCounter) / 2, (row << 4) + (16 - fadeCounter) / 2, fadeCounter, fadeCounter);
            }
        }
    }

    private void drawDialog()
    {
        int color = 14269306;
        int offsetY = 0;
        if (dialogIndex < 69 && dialogFlags[dialogIndex] == 1)
        {
            offsetY = -(screenHeight - 50 >> 1);
        }
        graphics.setColor(0);
        graphics.fillRect(0, screenHeight - 60, screenWidth - 2, 58);
        graphics.setColor(16777215);
        graphics.drawRect(0, screenHeight - 60, screenWidth, 60);
        DialogBox.drawText(graphics, dialogLines[dialogIndex], color,
                (screenWidth - textFont.charWidth('\u54c8') * 7 >> 1) + (DialogBox.getSpeaker() == 0 ? 30 : -35),
                (42 - (fontHeight << 1) >> 1) + screenHeight - 50 + offsetY, textFont.charWidth('\u54c8') * 7, fontHeight << 1);
        if (headImage == null)
        {
            try
            {
                headImage = Image.createImage("/head/head.png");
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        switch (DialogBox.getSpeaker())
        {
        case 0:
            drawClipped(headImage, 2, screenHeight - 50, 50, 39, 10, 0);
            break;
        case 1:
            drawClipped(headImage, screenWidth - 56, screenHeight - 50, 50, 39, 10, 39);
            break;
        case 2:
            drawClipped(headImage, screenWidth - 56, screenHeight - 50, 50, 39, 10, 78);
            break;
        case 3:
            drawClipped(headImage, screenWidth - 56, screenHeight - 50, 50, 39, 10, 117);
            break;
        case 4:
            drawClipped(headImage, screenWidth - 56, screenHeight - 50, 50, 39, 71, 0);
            break;
        case 5:
            drawClipped(headImage, screenWidth - 56, screenHeight - 50, 50, 39, 71, 39);
            break;
        case 6:
            drawClipped(headImage, screenWidth - 56, screenHeight - 50, 50, 39, 71, 78);
            break;
        case 7:
            drawClipped(headImage, screenWidth - 56, screenHeight - 50, 50, 39, 71, 117);
            break;
        default:
            break;
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(16777215);
        if (isPressed(49184))
        {
            if (DialogBox.isTextComplete())
            {
                if (!DialogBox.hasNextPage())
                {
                    DialogBox.setTextComplete(false);
                    if (DialogBox.hasNextLine())
                    {
                        if (dialogActive)
                        {
                            DialogBox.setTextComplete(false);
                        }
                        dialogIndex++;
                        return;
                    }
                    dialogActive = false;
                    dialogIndex++;
                    return;
                }
            }
            else
            {
                DialogBox.showAll();
            }
        }
    }

    private void updateLoading()
    {
        drawn = true;
        if (loadStage == 0)
        {
            if (fadeCounter == 16 || fadeCounter == 17)
            {
                try
                {
                    if (tutorialMode)
                    {
                        hpValues[1] = hpValues[2];
                        hpValues[6] = hpValues[7];
                        roleIndex[0] = 0;
                        roleIndex[1] = 0;
                        loadRoleImages(roleIndex[0], roleIndex[1]);
                        timeLeft = 100;
                        choiceIndex = 3;
                        bigSkillCount = 2;
                        menuImages[0] = null;
                        menuImages[1] = null;
                        titleImage = null;
                    }
                    else if (modeSelect == 0)
                    {
                        releaseRoleImages();
                        hpValues[1] = hpValues[2];
                        hpValues[6] = hpValues[7];
                        hpValues[8] = hpValues[9];
                        choiceIndex = 0;
                        timeLeft = 100;
                        roleIndex[1]++;
                        if (roleIndex[1] >= 8)
                        {
                            if (readyImage == null)
                            {
                                readyImage = Image.createImage("/UI/ready.png");
                            }
                            if (readyImage != null)
                            {
                                drawClipped(readyImage, screenWidth / 2 - 40 + 40, screenHeight / 2 - 17, 80, 35, 0, 0);
                                drawClipped(readyImage, screenWidth / 2 - 40 - 40, screenHeight / 2 - 17, 80, 35, 0, 105);
                            }
                            readyCounter++;
                            if (readyCounter > 80)
                            {
                                returnToMenu();
                                readyImage = null;
                            }
                            return;
                        }
                        loadRoleImages(roleIndex[0], roleIndex[1]);
                        dialogActive = true;
                        DialogBox.active = true;
                    }
                    else
                    {
                        releaseRoleImages();
                        roleIndex[1] = Math.abs(random.nextInt() % 8);
                        loadRoleImages(roleIndex[0], roleIndex[1]);
                        hpValues[1] = hpValues[2];
                        hpValues[6] = hpValues[7];
                        hpValues[8] = hpValues[9];
                        choiceIndex = 0;
                        timeLeft = 100;
                    }
                    battleStarted = false;
                    pageScroll = 0;
                    GameWorld.scriptIndex = 0;
                    GameWorld.loadScript(sceneData, sceneData.length);
                    GameWorld.setPaused(false);
                    if (subState == 0)
                    {
                        needsRedraw = true;
                        subState = 1;
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(-1);
                    graphics.drawString("\u52a0\u8f7d\u4e2d...", 20, 20, 0);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            drawFade(screenWidth / 16, 1);
            return;
        }
        if (loadStage == 1)
        {
            stageTimer = 0;
            stageFrame = 0;
            scrollOffset = 0;
            needsRedraw = true;
            GameWorld.cameraX = 0;
            GameWorld.cameraY = 0;
            clearTileImages();
            try
            {
                loadUiImages();
                if (playerMarkerImage == null)
                {
                    playerMarkerImage = Image.createImage("/1p2p.png");
                }
                if (ceoImage == null)
                {
                    ceoImage = Image.createImage("/ceo.png");
                }
            }
            catch (Exception e)
            {
                System.out.println("Pic\u52a0\u8f7d\u9519\u8bef");
            }
            loadMap(new StringBuffer("/p").append(level).append(".bin").toString());
            loadStage = 2;
            return;
        }
        if (loadStage == 2)
        {
            try
            {
                if (tileImages[2] == null)
                {
                    tileImages[2] = Image.createImage("/back_2.png");
                    backgroundWidth = tileImages[2].getWidth();
                }
                tilesPerRow[0] = tileImages[0].getWidth() / tileWidth;
                tilesPerRow[1] = tileImages[1].getWidth() / tileWidth;
            }
            catch (Exception e)
            {
            }
            world.loadObjects();
            GameWorld.init();
            loadStage = 7;
        }
        if (loadStage == 7)
        {
            drawMap(GameWorld.cameraX, GameWorld.cameraY);
            GameWorld.drawObjects();
            drawFade(screenWidth / 16, 2);
            return;
        }
        if (loadStage == 8)
        {
            loadStage = 0;
            subState = 0;
            if (musicOn)
            {
                playMusic("soundin", true, 1);
            }
            gameState = 7;
            if (!tutorialMode)
            {
                readyPending = true;
                readyCounter = 0;
            }
            return;
        }
        loadStage++;
    }

    // maps a device key code to the game's key bit mask
    private static int mapKey(int keyCode)
    {
        switch (tableMode)
        {
        case 1:
            switch (keyCode)
            {
            case -7:
                return 65536;
            case -6:
                return 32768;
            case -5:
                return 16416;
            case -4:
                return 8256;
            case -3:
                return 4112;
            case -2:
                return 2304;
            case -1:
                return 1028;
            default:
                break;
            }
            break;
        case 2:
            switch (Math.abs(keyCode))
            {
            case 1:
                return 1028;
            case 2:
                return 4112;
            case 5:
                return 8256;
            case 6:
                return 2304;
            case 20:
                return 16416;
            case 21:
                return 32768;
            case 22:
                return 65536;
            default:
                break;
            }
            break;
        case 3:
            switch (keyCode)
            {
            case -22:
                return 65536;
            case -21:
                return 32768;
            case -5:
                return 16416;
            case -4:
                return 8256;
            case -3:
                return 4112;
            case -2:
                return 2304;
            case -1:
                return 1028;
            default:
                break;
            }
            break;
        default:
            break;
        }
        switch (keyCode)
        {
        case KEY_POUND:
            return 524288;
        case KEY_STAR:
            return 262144;
        case KEY_NUM0:
            return 1;
        case KEY_NUM1:
            return 2;
        case KEY_NUM2:
            return 4;
        case KEY_NUM3:
            return 8;
        case KEY_NUM4:
            return 16;
        case KEY_NUM5:
            return 32;
        case KEY_NUM6:
            return 64;
        case KEY_NUM7:
            return 128;
        case KEY_NUM8:
            return 256;
        case KEY_NUM9:
            return 512;
        default:
            return 0;
        }
    }

    public final void keyPressed(int keyCode)
    {
        if (ignoreKeys > 0)
        {
            return;
        }
        keyBits |= mapKey(keyCode);
    }

    public final void keyReleased(int keyCode)
    {
        int bits = mapKey(keyCode);
        if ((keysHeld & bits) != 0)
        {
            keyBits &= ~bits;
            return;
        }
        releasedBits |= bits;
    }

    private static boolean isPressed(int mask)
    {
        if ((keysPressedNow & mask) != 0)
        {
            return true;
        }
        return false;
    }

    public final void keyRepeated(int keyCode)
    {
        if (ignoreKeys > 0)
        {
            return;
        }
        keyBits |= mapKey(keyCode);
    }

    protected final void hideNotify()
    {
        paused = true;
        hidden = true;
        if (gameState != 101)
        {
            savedState = gameState;
        }
        if (gameState != 6)
        {
            gameState = 101;
        }
    }

    protected final void showNotify()
    {
        hidden = false;
        paused = false;
        if (gameState == 7 && !dialogActive)
        {
            subState = -1;
            gameState = 9;
            ignoreKeys = 2;
            keysHeld = 0;
            keysPressedNow = 0;
            keyBits = 0;
        }
    }

    public final void run()
    {
        fontHeight = (short) textFont.getHeight();
        Thread.yield();
        try
        {
            if (titleImage == null)
            {
                titleImage = Image.createImage("/title.png");
            }
            if (menuImages[0] == null)
            {
                menuImages[0] = Image.createImage("/splash.png");
            }
            if (menuImages[1] == null)
            {
                menuImages[1] = Image.createImage("/menuKuang.png");
            }
        }
        catch (Exception e)
        {
        }
        while (true)
        {
            if (smsState == -3)
            {
                if (sentCount < 2)
                {
                    if (smsSender.send())
                    {
                        System.out.println("\u53d1\u9001\u6210\u529f\uff01");
                        smsState = 3;
                        sentCount++;
                        saveSmsCount();
                        if (sentCount >= 2)
                        {
                            returnToMenu();
                        }
                    }
                    else
                    {
                        System.out.println("\u53d1\u9001\u5931\u8d25\uff01");
                        smsState = 0;
                        returnToMenu();
                    }
                }
                else
                {
                    returnToMenu();
                }
            }
            if (gameState == 0)
            {
                cMIDlet.instance.destroyApp(true);
                return;
            }
            Thread.yield();
            if (!hidden)
            {
                if (ignoreKeys > 0)
                {
                    ignoreKeys--;
                }
                frameStart = System.currentTimeMillis();
                instance.repaint();
                instance.serviceRepaints();
                if (!paused)
                {
                    long elapsed;
                    do
                    {
                        Thread.yield();
                    } while ((elapsed = System.currentTimeMillis() - frameStart) < frameDelay && elapsed >= 0L);
                }
            }
        }
    }

    public static int readShort(InputStream stream)
    {
        try
        {
            return (stream.read() & 0xff) << 8 | stream.read() & 0xff;
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    static int readByte(InputStream stream)
    {
        try
        {
            return stream.read();
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    public static int readBytes(InputStream stream, byte[] buffer, int offset, int length)
    {
        try
        {
            for (int i = 0; i < length; i++)
            {
                buffer[offset + i] = (byte) stream.read();
            }
            return length;
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    static final int readUnsignedShort(byte[] data, int offset)
    {
        int high;
        if ((high = data[offset++]) < 0)
        {
            high += 256;
        }
        int value = (high << 8) + data[offset];
        if (data[offset] < 0)
        {
            value += 256;
        }
        return value;
    }

    private int loadMap(String path)
    {
        int size = 0;
        try
        {
            InputStream stream = getClass().getResourceAsStream(path);
            mapLayers = new byte[1][];
            mapWidths = new int[1];
            System.out.println(new StringBuffer("s_iTileBorderX = ").append(mapWidths[0]).toString());
            mapHeights = new int[1];
            layerOffsets = new int[1];
            for (int i = 0; i < 1; i++)
            {
                mapWidths[0] = readShort(stream);
                mapHeights[0] = readShort(stream);
                tileWidth = readShort(stream);
                tileHeight = readShort(stream);
                int layerSize = mapHeights[0] * mapWidths[0] << 1;
                int totalSize = layerSize << 1;
                layerOffsets[0] = layerSize;
                mapLayers[0] = new byte[totalSize];
                size = 8 + readBytes(stream, mapLayers[0], 0, totalSize);
            }
            stream.close();
            return size;
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    private int loadAnimations()
    {
        try
        {
            InputStream stream = getClass().getResourceAsStream("/a.bin");
            int count = readShort(stream);
            int size = 2;
            GameWorld.animations = new SpriteAnimation[count];
            System.out.println(new StringBuffer("++++++++++++++=").append(count).toString());
            for (int i = 0; i < count; i++)
            {
                SpriteAnimation animation = new SpriteAnimation();
                GameWorld.animations[i] = animation;
                size += animation.read(stream);
            }
            stream.close();
            return size;
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    private static void clearScreen(int color)
    {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(color);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    private static final void resetClip(int x, int y, int width, int height)
    {
        graphics.setClip(0, 0, width, height);
    }

    private static void loadRoleSelectImages()
    {
        try
        {
            if (nameImage == null)
            {
                nameImage = Image.createImage("/name.png");
            }
            if (selectFrame == null)
            {
                selectFrame = Image.createImage("/xuankuang.png");
            }
            if (chooseBackground == null)
            {
                chooseBackground = Image.createImage("/choosep_back.png");
            }
            for (int i = 0; i < roleChoiceImages.length; i++)
            {
                if (roleChoiceImages[i] == null)
                {
                    roleChoiceImages[i] = Image.createImage(new StringBuffer("/RoleChoice").append(i).append(".png").toString());
                }
            }
            if (headImage == null)
            {
                headImage = Image.createImage("/head/head.png");
            }
        }
        catch (Exception e)
        {
        }
    }

    private void drawRoleSelect()
    {
        clearScreen(0);
        drawClipped(chooseBackground, 0, 0, -1, -1, 0, 0);
        roleCurrent = roleScroll + roleRow;
        roleCurrent %= 8;
        for (int row = 0; row < 3; row++)
        {
            drawClipped(headImage, 10, 40 + row * 52, headImage.getWidth() >> 1, headImage.getHeight() >> 2,
                    roleScroll + row > 3 && roleScroll + row < 8 ? headImage.getWidth() >> 1 : 0,
                    (roleScroll + row > 3 && roleScroll + row < 8 ? (roleScroll + row) % 4 : (roleScroll + row) % 8) * (headImage.getHeight() >> 2));
        }
        animTick++;
        if (animTick == 17)
        {
            animTick = 0;
        }
        drawClipped(selectFrame, 9, 36 + roleRow * 52, 69, 47, 0, animTick / 15 * 47);
        drawClipped(roleChoiceImages[roleCurrent], 97, 44, -1, -1, 0, 0);
        drawClipped(nameImage, 50, 140, 141, 70, 0, roleCurrent * 70);
        if (isPressed(2304))
        {
            if (roleRow < 2)
            {
                roleRow++;
            }
            else
            {
                roleScroll++;
                if (roleScroll > 7)
                {
                    roleScroll = 0;
                }
            }
        }
        if (isPressed(1028))
        {
            if (roleRow > 0)
            {
                roleRow--;
            }
            else
            {
                roleScroll--;
                if (roleScroll < 0)
                {
                    roleScroll = 7;
                }
            }
        }
        if (isPressed(49184))
        {
            if (sentCount >= 2)
            {
                roleIndex[0] = roleCurrent;
                gameState = 2;
                DialogBox.reset();
                releaseRoleSelectImages();
                return;
            }
            gameState = 1111;
            return;
        }
        if (isPressed(65536))
        {
            returnToMenu();
        }
    }

    private static void releaseRoleImages()
    {
        mingrenImage = null;
        skillImages[0] = null;
        skillImages[1] = null;
        xiaoyingImage = null;
        zuozhuImage = null;
        kakaxiImage = null;
        xiaoliImage = null;
        woailuoImage = null;
        zilaiyeImage = null;
        dashewanImage = null;
    }

    private static void loadRoleImages(int player, int opponent)
    {
        try
        {
            switch (player)
            {
            case 0:
                mingrenImage = Image.createImage("/mingren.png");
                break;
            case 1:
                xiaoyingImage = Image.createImage("/xiaoying.png");
                break;
            case 2:
                zuozhuImage = Image.createImage("/zuozhu.png");
                break;
            case 3:
                kakaxiImage = Image.createImage("/kakaxi.png");
                break;
            case 4:
                xiaoliImage = Image.createImage("/xiaoli.png");
                break;
            case 5:
                woailuoImage = Image.createImage("/woailuo.png");
                break;
            case 6:
                zilaiyeImage = Image.createImage("/zilaiye.png");
                break;
            case 7:
                dashewanImage = Image.createImage("/dashewan.png");
                break;
            default:
                break;
            }
            if (player == opponent)
            {
                return;
            }
            switch (opponent)
            {
            case 0:
                mingrenImage = Image.createImage("/mingren.png");
                return;
            case 1:
                xiaoyingImage = Image.createImage("/xiaoying.png");
                return;
            case 2:
                zuozhuImage = Image.createImage("/zuozhu.png");
                return;
            case 3:
                kakaxiImage = Image.createImage("/kakaxi.png");
                return;
            case 4:
                xiaoliImage = Image.createImage("/xiaoli.png");
                return;
            case 5:
                woailuoImage = Image.createImage("/woailuo.png");
                return;
            case 6:
                zilaiyeImage = Image.createImage("/zilaiye.png");
                return;
            case 7:
                dashewanImage = Image.createImage("/dashewan.png");
                break;
            default:
                break;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private static void releaseRoleSelectImages()
    {
        chooseBackground = null;
        nameImage = null;
        selectFrame = null;
        headImage = null;
        for (int i = 0; i < roleChoiceImages.length; i++)
        {
            roleChoiceImages[i] = null;
        }
    }

    private void updateBattle()
    {
        if (dialogActive)
        {
            drawMap(GameWorld.cameraX, GameWorld.cameraY);
            GameWorld.drawObjects();
            drawDialog();
            return;
        }
        if (readyPending)
        {
            drawMap(GameWorld.cameraX, GameWorld.cameraY);
            GameWorld.drawObjects();
            drawHud();
            readyCounter++;
            if (readyCounter > 20)
            {
                if (countdownImage == null)
                {
                    try
                    {
                        countdownImage = Image.createImage("/UI/321.png");
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (countdownImage != null)
                {
                    drawClipped(countdownImage, screenWidth / 2 - 14, screenHeight / 2 - 20, 28, 40, (readyCounter / 15 - 2) * 28, 0);
                }
            }
            else if (readyCounter >= 0)
            {
                if (readyImage == null)
                {
                    try
                    {
                        readyImage = Image.createImage("/UI/ready.png");
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (readyImage != null)
                {
                    drawClipped(readyImage, screenWidth / 2 - 40, screenHeight / 2 - 17, 140, 35, 0, 70);
                }
            }
            if (readyCounter > 70)
            {
                countdownImage = null;
                readyImage = null;
                readyCounter = 0;
                readyPending = false;
            }
            return;
        }
        if (roundEnded)
        {
            drawMap(GameWorld.cameraX, GameWorld.cameraY);
            GameWorld.drawObjects();
            drawHud();
            if (readyImage == null)
            {
                try
                {
                    readyImage = Image.createImage("/UI/ready.png");
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (playerWon)
            {
                drawClipped(readyImage, screenWidth / 2 - 40, screenHeight / 2 - 17, 80, 35, 0, 0);
            }
            else
            {
                drawClipped(readyImage, screenWidth / 2 - 40, screenHeight / 2 - 17, 80, 35, 0, 35);
            }
            readyCounter++;
            if (readyCounter > 40)
            {
                gameState = 2;
                readyImage = null;
                if (!playerWon)
                {
                    returnToMenu();
                }
                roundEnded = false;
            }
            if (modeSelect == 0 && dialogActive)
            {
                drawDialog();
                return;
            }
            dialogActive = false;
            return;
        }
        if (isPressed(32768))
        {
            gameState = 14;
            loadUiImages();
        }
        world.update();
        drawMap(GameWorld.cameraX, GameWorld.cameraY);
        if (!backgroundVisible)
        {
            clearScreen(fillColor);
        }
        GameWorld.drawObjects();
        drawHud();
        if (tutorialMode && tutorialStep < tutorialTexts.length)
        {
            String[] lines = wrapText(tutorialTexts[tutorialStep], screenWidth - 10);
            for (int i = 0; i < lines.length; i++)
            {
                drawBorderedText(lines[i], screenWidth >> 1, 100 + i * Font.getDefaultFont().getHeight(), -1, 3289805, textAnchor);
            }
            animTick++;
            if (animTick > 9)
            {
                animTick = 0;
                tutorialBlink++;
            }
            if (buttonImages[0] != null)
            {
                tutorialKeyLabels[stepJumpAttack] = " 2";
                if (tutorialStep == stepJumpAttack)
                {
                    if (tutorialBlink == 1)
                    {
                        tutorialKeyLabels[stepJumpAttack] = " 5";
                    }
                    if (tutorialBlink >= 2)
                    {
                        tutorialBlink = 0;
                    }
                }
                drawClipped(buttonImages[0], 66, 50, 44, 36, 0, animTick / 6 * 36);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(-1);
                graphics.drawString(tutorialKeyLabels[tutorialStep], 80, 49 + animTick / 6 * 5, 0);
                graphics.drawString(tutorialKeyLabels[tutorialStep], 80, 51 + animTick / 6 * 5, 0);
                graphics.drawString(tutorialKeyLabels[tutorialStep], 79, 50 + animTick / 6 * 5, 0);
                graphics.drawString(tutorialKeyLabels[tutorialStep], 81, 50 + animTick / 6 * 5, 0);
                graphics.setColor(0);
                graphics.drawString(tutorialKeyLabels[tutorialStep], 80, 50 + animTick / 6 * 5, 0);
                drawClipped(buttonImages[1], 75, 30 + animTick / 6 * 10, 23, 24, 0, animTick / 6 * 24);
            }
        }
        if (stageTransition)
        {
            drawFade(screenWidth / 16, 3);
        }
    }

    private void drawHud()
    {
        drawClipped(playerMarkerImage, (GameWorld.actors[0].x >> 8) - 7 - GameWorld.cameraX, (GameWorld.actors[0].y >> 8) - 80 - GameWorld.cameraY, 15, 16, 0, 0);
        drawClipped(playerMarkerImage, (GameWorld.actors[6].x >> 8) - 7 - GameWorld.cameraX, (GameWorld.actors[6].y >> 8) - GameWorld.cameraY - 80, 15, 16, 15, 0);
        drawClipped(playerMarkerImage, (GameWorld.actors[0].x >> 8) - 7 - GameWorld.cameraX, (GameWorld.actors[0].y >> 8) - 80 - GameWorld.cameraY, 15, 16, 0, 0);
        drawClipped(playerMarkerImage, (GameWorld.actors[6].x >> 8) - 7 - GameWorld.cameraX, (GameWorld.actors[6].y >> 8) - GameWorld.cameraY - 80, 15, 16, 15, 0);
        drawClipped(uiBar, 0, 0, -1, -1, 0, 0);
        graphics.setClip(screenWidth >> 1, 0, screenHeight >> 1, 32);
        graphics.drawRegion(uiBar, 0, 0, 88, 32, Sprite.TRANS_MIRROR, screenWidth >> 1, 0, 20);
        drawClipped(hpImage, 4, 8, hpValues[1] * 70 / hpValues[2], 7, 0, 0);
        graphics.setClip((screenWidth >> 1) + 14 + 70 - hpValues[6] * 70 / hpValues[7], 8, 70, 5);
        graphics.drawRegion(hpImage, 0, 0, 70, 5, Sprite.TRANS_MIRROR, (screenWidth >> 1) + 14, 8, 20);
        if (!tutorialMode)
        {
            drawBorderedText(new StringBuffer("\u5269\u4f59\u5927\u62db \uff1a").append(roleIndex[0] == 0 ? bigSkillCount : 0).toString(), 0, hintY, -1,
                    16711680, 0);
            drawBorderedText("\u5269\u4f59\u5927\u62db \uff1a", 0, hintY, -1, 255, 0);
        }
        if (lastSecondMillis == 0L)
        {
            lastSecondMillis = System.currentTimeMillis();
        }
        if (!readyPending && (System.currentTimeMillis() - lastSecondMillis) / 1000L >= 1L)
        {
            timeLeft--;
            lastSecondMillis = System.currentTimeMillis();
            if (tutorialMode)
            {
                timeLeft = 100;
            }
        }
        drawBorderedText(new StringBuffer().append(timeLeft).toString(), screenWidth / 2, 16, -1, 16711680, textAnchor);
        if (timeLeft <= 0 && hpValues[6] > 0)
        {
            playerWon = false;
            roundEnded = true;
        }
    }

    private void drawMap(int x, int y)
    {
        if (x < 9999)
        {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.drawImage(tileImages[2], -(GameWorld.cameraX % backgroundWidth), -GameWorld.cameraY, 0);
            return;
        }
        if (level == 0)
        {
            clearScreen(0);
            int startCol = x / tileWidth;
            int endCol = startCol + screenWidth / tileWidth;
            int startRow = y / tileHeight;
            int endRow = startRow + screenHeight / tileHeight;
            for (int row = startRow; row <= endRow; row++)
            {
                for (int col = startCol; col <= endCol; col++)
                {
                    int index;
                    if ((index = tileIndex(col, row)) != -1)
                    {
                        int drawX = col * tileWidth - x;
                        int drawY = row * tileHeight - y;
                        graphics.setClip(drawX, drawY, tileWidth, tileHeight);
                        for (byte layer = 0; layer <= 1; layer++)
                        {
                            int offset = 0;
                            if (layer < 1)
                            {
                                offset = layerOffsets[0];
                            }
                            byte flags;
                            if (mapLayers[0][index + offset + 1] != -1 && (flags = mapLayers[0][index + offset]) != -1)
                            {
                                int perRow = layer == 1 ? tilesPerRow[0] : tilesPerRow[1];
                                int tile = (mapLayers[0][index + offset + 1] & 0xff) + ((flags & 1) << 8);
                                int srcY = tile / perRow * tileHeight;
                                int srcX;
                                tileSrcX = srcX = tile % perRow * tileWidth;
                                tileSrcY = srcY;
                                if (layer > 0)
                                {
                                    if ((flags & 0xc0) == 0)
                                    {
                                        graphics.drawImage(tileImages[0], drawX - srcX, drawY - srcY, 20);
                                    }
                                    else
                                    {
                                        getTransform(flags, tileImages[0].getWidth(), tileImages[0].getHeight());
                                    }
                                }
                                else if ((flags & 0xc0) == 0)
                                {
                                    graphics.drawImage(tileImages[1], drawX - srcX, drawY - srcY, 20);
                                }
                                else
                                {
                                    getTransform(flags, tileImages[1].getWidth(), tileImages[1].getHeight());
                                }
                            }
                        }
                    }
                }
            }
            return;
        }
        clearScreen(16777215);
        int startCol = x / tileWidth;
        int endCol = startCol + screenWidth / tileWidth;
        int startRow = y / tileHeight;
        int endRow = startRow + screenHeight / tileHeight;
        if (needsRedraw)
        {
            needsRedraw = false;
            drawTiles(backBuffer, startCol, startRow, endCol, endRow);
            drawMinX = startCol;
            drawMaxX = endCol;
            drawMinY = startRow;
            drawMaxY = endRow;
        }
        if (drawMinX != startCol)
        {
            int from;
            int to;
            if (drawMinX < startCol)
            {
                from = drawMaxX + 1;
                to = endCol;
            }
            else
            {
                from = startCol;
                to = drawMinX - 1;
            }
            drawTiles(backBuffer, from, startRow, to, endRow);
            drawMinX = startCol;
            drawMaxX = endCol;
        }
        if (drawMinY != startRow)
        {
            int from;
            int to;
            if (drawMinY < startRow)
            {
                from = drawMaxY + 1;
                to = endRow;
            }
            else
            {
                from = startRow;
                to = drawMinY - 1;
            }
            drawTiles(backBuffer, startCol, from, endCol, to);
            drawMinY = startRow;
            drawMaxY = endRow;
        }
        // the back buffer wraps around, so the visible area may need up to four blits
        int srcX = x % backWidth;
        int srcY = y % backHeight;
        int wrapX = (x + screenWidth) % backWidth;
        int wrapY = (y + screenHeight) % backHeight;
        if (wrapX > srcX)
        {
            if (wrapY > srcY)
            {
                drawBufferRegion(srcX, srcY, screenWidth, screenHeight, 0, 0);
                return;
            }
            drawBufferRegion(srcX, srcY, screenWidth, screenHeight - wrapY, 0, 0);
            drawBufferRegion(srcX, 0, screenWidth, wrapY, 0, screenHeight - wrapY);
            return;
        }
        if (wrapY > srcY)
        {
            drawBufferRegion(srcX, srcY, screenWidth - wrapX, screenHeight, 0, 0);
            drawBufferRegion(0, srcY, wrapX, screenHeight, screenWidth - wrapX, 0);
            return;
        }
        drawBufferRegion(srcX, srcY, screenWidth - wrapX, screenHeight - wrapY, 0, 0);
        drawBufferRegion(srcX, 0, screenWidth - wrapX, wrapY, 0, screenHeight - wrapY);
        drawBufferRegion(0, srcY, wrapX, screenHeight - wrapY, screenWidth - wrapX, 0);
        drawBufferRegion(0, 0, wrapX, wrapY, screenWidth - wrapX, screenHeight - wrapY);
    }

    private static void drawBufferRegion(int srcX, int srcY, int width, int height, int destX, int destY)
    {
        graphics.setClip(destX, destY, width, height);
        graphics.clipRect(destX, destY, width, height);
        graphics.drawImage(mapBuffer, destX - srcX, destY - srcY, 20);
    }

    private static void drawTiles(Graphics buffer, int startCol, int startRow, int endCol, int endRow)
    {
        int bufferY = startRow * tileHeight % backHeight;
        for (int row = startRow; row <= endRow; row++)
        {
            int bufferX = startCol * tileWidth % backWidth;
            for (int col = startCol; col <= endCol; col++)
            {
                int index = tileIndex(col, row);
                buffer.setClip(bufferX, bufferY, tileWidth, tileHeight);
                if (index != -1)
                {
                    for (int layer = 0; layer <= 1; layer++)
                    {
                        int offset = 0;
                        if (layer < 1)
                        {
                            offset = layerOffsets[0];
                        }
                        byte flags;
                        if ((flags = mapLayers[0][index + offset]) != -1)
                        {
                            int perRow = layer == 1 ? tilesPerRow[0] : tilesPerRow[1];
                            int tile = (mapLayers[0][index + offset + 1] & 0xff) + ((flags & 1) << 8);
                            int srcY = tile / perRow * tileHeight;
                            int srcX;
                            tileSrcX = srcX = tile % perRow * tileWidth;
                            tileSrcY = srcY;
                            if (layer > 0)
                            {
                                if ((flags & 0xc0) == 0)
                                {
                                    buffer.drawImage(tileImages[0], bufferX - srcX, bufferY - srcY, 20);
                                }
                                else
                                {
                                    int transform = getTransform(flags, tileImages[0].getWidth(), tileImages[0].getHeight());
                                    try
                                    {
                                        buffer.drawRegion(tileImages[0], 0, 0, tileImages[0].getWidth(), tileImages[0].getHeight(), transform,
                                                bufferX - tileSrcX, bufferY - tileSrcY, 20);
                                    }
                                    catch (Exception e)
                                    {
                                    }
                                }
                            }
                            else if ((flags & 0xc0) == 0)
                            {
                                buffer.drawImage(tileImages[1], bufferX - srcX, bufferY - srcY, 20);
                            }
                            else
                            {
                                int transform = getTransform(flags, tileImages[1].getWidth(), tileImages[1].getHeight());
                                try
                                {
                                    buffer.drawRegion(tileImages[1], 0, 0, tileImages[1].getWidth(), tileImages[1].getHeight(), transform,
                                            bufferX - tileSrcX, bufferY - tileSrcY, 20);
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        }
                    }
                }
                if ((bufferX += tileWidth) >= backWidth)
                {
                    bufferX -= backWidth;
                }
            }
            if ((bufferY += tileHeight) >= backHeight)
            {
                bufferY -= backHeight;
            }
        }
    }

    // turns the tile's mirror bits into a sprite transform and mirrors the source position
    private static int getTransform(int flags, int imageWidth, int imageHeight)
    {
        int transform = Sprite.TRANS_NONE;
        if ((flags & 0x40) != 0)
        {
            if ((flags & 0x80) != 0)
            {
                transform = Sprite.TRANS_ROT180;
                tileSrcX = imageWidth - tileSrcX - tileWidth;
                tileSrcY = imageHeight - tileSrcY - tileHeight;
            }
            else
            {
                transform = Sprite.TRANS_MIRROR;
                tileSrcX = imageWidth - tileSrcX - tileWidth;
            }
        }
        else if ((flags & 0x80) != 0)
        {
            transform = Sprite.TRANS_MIRROR_ROT180;
            tileSrcY = imageHeight - tileSrcY - tileHeight;
        }
        return transform;
    }

    private static int tileIndex(int col, int row)
    {
        if (col >= 0 && col < mapWidths[0] && row >= 0 && row < mapHeights[0])
        {
            return row * mapWidths[0] + col << 1;
        }
        return -1;
    }

    public static byte getTileType(int col, int row)
    {
        if (col >= 0 && col < mapWidths[0] && row < mapHeights[0])
        {
            if (row < 0)
            {
                return 3;
            }
            byte type;
            if ((type = (byte) ((mapLayers[0][row * mapWidths[0] + col << 1] & 0x3e) >> 1)) == 2)
            {
                return 1;
            }
            if (type == 1)
            {
                return 3;
            }
            return type;
        }
        return 1;
    }

    private static void drawOutlinedText(String text, int x, int y, int color, int outlineColor)
    {
        if (x == -1)
        {
            x = (screenWidth - textFont.stringWidth(text)) / 2;
        }
        graphics.setFont(textFont);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (outlineColor >= 0 && (text.length() == 2 || text.length() == 1 || text.length() == 3))
        {
            graphics.setColor(outlineColor);
            graphics.drawString(text, x + 1, y, 20);
            graphics.drawString(text, x - 1, y, 20);
            graphics.drawString(text, x, y + 1, 20);
            graphics.drawString(text, x, y - 1, 20);
        }
        graphics.setColor(color);
        graphics.drawString(text, x, y, 20);
    }

    private static void drawSoftKeys(String left, String right)
    {
        if (left != null)
        {
            drawOutlinedText(left, 3, screenHeight - fontHeight - 8, 0, 16777215);
        }
        if (right != null)
        {
            drawOutlinedText(right, screenWidth - textFont.stringWidth(right) - 2, screenHeight - fontHeight - 8, 0, 16777215);
        }
    }

    private void returnToMenu()
    {
        roleRow = 0;
        roleScroll = 0;
        roleCurrent = 0;
        timeLeft = 100;
        hpValues[8] = hpValues[9];
        choiceIndex = 0;
        hpValues[3] = hpValues[4];
        bigSkillCount = 2;
        tutorialMode = !tutorialPending;
        tutorialStep = 0;
        splashScroll = 0;
        roleIndex[0] = 0;
        roleIndex[1] = 0;
        dialogIndex = 0;
        menuSelection = 1;
        menuIndex = 0;
        loadStage = 0;
        clearTileImages();
        releaseRoleSelectImages();
        uiBar = null;
        hpImage = null;
        readyImage = null;
        countdownImage = null;
        playerMarkerImage = null;
        System.gc();
        releaseRoleImages();
        battleStarted = false;
        resetFlag = false;
        gameState = 5;
        try
        {
            if (titleImage == null)
            {
                titleImage = Image.createImage("/title.png");
            }
            if (menuImages[0] == null)
            {
                menuImages[0] = Image.createImage("/splash.png");
            }
            if (menuImages[1] == null)
            {
                menuImages[1] = Image.createImage("/menuKuang.png");
            }
        }
        catch (Exception e)
        {
        }
        if (musicOn)
        {
            playMusic("soundopen", true, 1);
        }
    }

    private void resetGame()
    {
        menuImages[0] = null;
        menuImages[1] = null;
        titleImage = null;
        statLimits[1] = 68;
        statLimits[2] = 127;
        level = 0;
        loadStage = 0;
        pageAction = -1;
        DialogBox.reset();
    }

    private static void openPage(int page)
    {
        subState = 0;
        menuKind = (byte) (page - 1);
        gameState = 11;
    }

    // draws '^'-separated lines, six lines per page
    private static void drawPagedText(String text, int color)
    {
        int start = 0;
        if (pageAction != -1 && !pageAtEnd)
        {
            if (pageAction == 1)
            {
                if (pageIndex < pageCount - 1)
                {
                    pageIndex++;
                    pageScroll += 6;
                }
            }
            else if (pageIndex > 0)
            {
                pageIndex--;
                pageScroll -= 6;
            }
            pageAction = -1;
        }
        else if (pageAtEnd && pageScroll > 0 && pageAction == 2 && pageIndex > 0)
        {
            pageScroll -= 6;
            pageIndex--;
            pageAction = -1;
        }
        int y = 2 - pageScroll * (fontHeight + 1);
        pageAtEnd = false;
        int end;
        do
        {
            if (y >= 2 + (fontHeight + 1) * 6)
            {
                return;
            }
            if ((end = text.indexOf('^', start)) == -1)
            {
                end = text.length();
            }
            String line = text.substring(start, end);
            if (y >= 2)
            {
                drawOutlinedText(line, (screenWidth - textFont.stringWidth(line)) / 2 + 1, y + 1, 4473924, 0);
                drawOutlinedText(line, -1, y, color, -1);
            }
            y += fontHeight + 1;
        } while ((start = end + 1) <= text.length());
        pageAtEnd = true;
    }

    private void drawScrollText(String[] lines)
    {
        try
        {
            if (titleImage == null)
            {
                titleImage = Image.createImage("/title.png");
            }
            if (menuImages[0] == null)
            {
                loadMenuImage(0, "/splash.png");
            }
            if (menuImages[1] == null)
            {
                loadMenuImage(1, "/menuKuang.png");
            }
        }
        catch (Exception e)
        {
        }
        graphics.setColor(0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        clearScreen(0);
        graphics.drawImage(menuImages[0], screenWidth / 2 - menuImages[0].getWidth() / 2, 0, 20);
        if (creditPhase == 0)
        {
            if (creditTimer >= 30)
            {
                graphics.setClip(0, 30, screenWidth, screenHeight - 60);
                graphics.setFont(textFont);
                graphics.setColor(16777215);
                for (int i = 0; i < lines.length; i++)
                {
                    drawOutlinedText(lines[i], -1, screenHeight - 30 - creditScroll + i * (fontHeight + 3), 16777215, 0);
                }
                creditScroll += creditSpeed;
                if (creditScroll > (lines.length + 1) * fontHeight + screenHeight - 60)
                {
                    creditPhase = 1;
                }
            }
            else
            {
                creditTimer++;
            }
        }
        else if (creditTimer > 0)
        {
            creditTimer--;
        }
        else
        {
            creditPhase = 0;
            creditScroll = 0;
            if (gameState == 13)
            {
                gameState = 5;
                returnToMenu();
            }
            else
            {
                gameState = 2;
                menuImages[0] = null;
                menuImages[1] = null;
                titleImage = null;
            }
        }
        if ((keysPressedNow & 0x10000) != 0)
        {
            creditPhase = 1;
        }
        if ((keysHeld & 0x900) != 0)
        {
            creditSpeed = 8;
        }
        else
        {
            creditSpeed = 1;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, creditTimer);
        graphics.fillRect(0, screenHeight - creditTimer, screenWidth, creditTimer);
        if (gameState != 13)
        {
            drawSoftKeys(null, "\u8df3\u8fc7");
            return;
        }
        drawSoftKeys(null, "\u7ed3\u675f");
    }

    private void drawPauseMenu()
    {
        clearScreen(0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(16777215);
        if (settingsEnabled)
        {
            for (int i = 0; i < 5; i++)
            {
                if (pauseCursor == i)
                {
                    graphics.setColor(16711680);
                }
                else
                {
                    graphics.setColor(16777215);
                }
                graphics.drawString(pauseItems[pauseIdsFull[i]], screenWidth - textFont.charWidth('\u54c8') * pauseItems[pauseIdsFull[i]].length() >> 1,
                        screenHeight / 2 - fontHeight * 5 / 2 + (fontHeight + 2) * i, 0);
            }
        }
        else
        {
            for (int i = 0; i < 4; i++)
            {
                if (pauseCursor == i)
                {
                    graphics.setColor(16711680);
                }
                else
                {
                    graphics.setColor(16777215);
                }
                graphics.drawString(pauseItems[pauseIdsShort[i]], screenWidth - textFont.charWidth('\u54c8') * pauseItems[pauseIdsShort[i]].length() >> 1,
                        screenHeight / 2 - (fontHeight << 2) / 2 + (fontHeight + 2) * i, 0);
            }
        }
        int count = settingsEnabled ? 5 : 4;
        if (isPressed(2304) && pauseCursor < count - 1)
        {
            pauseCursor++;
        }
        if (isPressed(1028) && pauseCursor > 0)
        {
            pauseCursor--;
        }
        int action = settingsEnabled ? pauseIdsFull[pauseCursor] : pauseIdsShort[pauseCursor];
        if (isPressed(49184))
        {
            switch (action)
            {
            case 0:
                gameState = 7;
                return;
            case 1:
                returnState = gameState;
                gameState = 500;
                return;
            case 2:
                returnState = gameState;
                openPage(3);
                return;
            case 3:
                returnState = gameState;
                openPage(4);
                return;
            case 4:
                gameState = 0;
                break;
            default:
                break;
            }
        }
    }

    public static void releaseImage(int id)
    {
        try
        {
            switch (id)
            {
            case 0:
                return;
            case 9:
                skillImages[0] = null;
                return;
            case 10:
                skillImages[1] = null;
                return;
            default:
                break;
            }
        }
        catch (Exception e)
        {
        }
    }

    // draws the part of the image at (srcX, srcY) into the given rectangle; -1 size uses the whole image
    private static void drawClipped(Image image, int x, int y, int width, int height, int srcX, int srcY)
    {
        if (width == -1 && height == -1)
        {
            width = image.getWidth();
            height = image.getHeight();
        }
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, 0);
    }

    private void playMusic(String name, boolean loop, int type)
    {
        if (!currentTrack.equals(name))
        {
            stopMusic();
            createPlayer(name, loop, 1);
            try
            {
                if (musicPlayer != null)
                {
                    musicPlayer.realize();
                    musicPlayer.prefetch();
                    musicPlayer.start();
                    currentTrack = name;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private void createPlayer(String name, boolean loop, int type)
    {
        try
        {
            InputStream stream;
            if ((stream = getClass()
                    .getResourceAsStream(new StringBuffer("/").append(name).append(".mid").toString())) != null)
            {
                (musicPlayer = Manager.createPlayer(stream, mimeTypes[type])).realize();
                if (loop)
                {
                    musicPlayer.setLoopCount(-1);
                }
            }
            System.gc();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static void stopMusic()
    {
        try
        {
            if (musicPlayer != null)
            {
                musicPlayer.stop();
                musicPlayer.deallocate();
                musicPlayer.close();
                musicPlayer = null;
                currentTrack = "";
                System.gc();
            }
        }
        catch (Exception e)
        {
        }
    }

    private void drawNewGameConfirm()
    {
        clearScreen(0);
        graphics.setColor(16777215);
        graphics.setFont(textFont);
        graphics.drawString("\u5f00\u59cb\u65b0\u7684\u6e38\u620f\u5c06\u4f1a\u6e05\u7a7a", screenWidth >> 1, 2, 17);
        graphics.drawString("\u4ee5\u524d\u7684\u6e38\u620f\u8bb0\u5f55\uff0c\u5305\u62ec", screenWidth >> 1, 22, 17);
        graphics.drawString("\u5173\u5361\u548c\u7b49\u7ea7\u3002\u662f\u5426\u5f00\u59cb", screenWidth >> 1, 42, 17);
        graphics.drawString("\u65b0\u7684\u6e38\u620f\uff1f", screenWidth >> 1, 62, 17);
        drawSoftKeys("\u662f", "\u5426");
        if (isPressed(32768))
        {
            try
            {
                RecordStore.deleteRecordStore("wudangkkkk999");
            }
            catch (RecordStoreNotFoundException e)
            {
            }
            catch (RecordStoreException e)
            {
            }
            resetGame();
            gameState = 12;
            DialogBox.reset();
            return;
        }
        if ((keysPressedNow & 0x10000) != 0)
        {
            gameState = 5;
        }
    }

    private void drawLogoAnimation(Graphics target)
    {
        target.setClip(0, 0, target.getClipWidth(), target.getClipHeight());
        target.setColor(0);
        target.fillRect(0, 0, target.getClipWidth(), target.getClipHeight());
        target.drawImage(logoBackground, canvasWidth / 2, canvasHeight / 2, 3);
        for (int slot = 0; slot < 3; slot++)
        {
            if (logoSequence[logoStep][slot << 1] != -1)
            {
                int x = logoXs[slot];
                if (logoSequence[logoStep][slot << 1] == 3)
                {
                    x = logoXs[0];
                }
                else if (logoSequence[logoStep][slot << 1] == 4)
                {
                    x = logoXs[2];
                }
                if (logoSequence[logoStep][slot << 1] == 5)
                {
                    int[] shift = new int[3];
                    shift[1] = -1;
                    shift[2] = -1;
                    if (logoSequence[logoStep][(slot << 1) + 1] == logoPos[0])
                    {
                        target.drawImage(logoImageLeft, x + shift[slot], logoY + 55, 17);
                    }
                    else if (logoSequence[logoStep][(slot << 1) + 1] == logoPos[1])
                    {
                        target.drawImage(logoImages[logoSequence[logoStep][slot << 1]], x, logoY + 28 + 55, 3);
                    }
                    else if (logoSequence[logoStep][(slot << 1) + 1] == logoPos[2])
                    {
                        target.drawImage(logoImageRight, x + shift[slot], logoY + 55, 17);
                    }
                }
                else
                {
                    target.drawImage(logoImages[logoSequence[logoStep][slot << 1]], x, logoSequence[logoStep][(slot << 1) + 1] + logoY + 28 + 55, 3);
                }
            }
        }
    }

    private void initLogo()
    {
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        if (canvasWidth == 128)
        {
            smallScreen = true;
            try
            {
                logoImages = new Image[6];
                gameLogoImage = Image.createImage("/logo/gameLogo.png");
                logoImages[2] = Image.createImage("/logo/logo2.png");
                logoImages[4] = Image.createImage("/logo/logo4.png");
                return;
            }
            catch (Exception e)
            {
                return;
            }
        }
        try
        {
            gameLogoImage = Image.createImage("/logo/gameLogo.png");
            if (canvasWidth == 240)
            {
                logoBackground = Image.createImage("/logo/d_bg.png");
                soundAskImage = Image.createImage("/logo/d_soundAsk.png");
            }
            else
            {
                logoBackground = Image.createImage("/logo/z_bg.png");
                soundAskImage = Image.createImage("/logo/z_soundAsk.png");
            }
            logoImages = new Image[6];
            for (int i = 0; i < 6; i++)
            {
                logoImages[i] = Image.createImage(new StringBuffer("/logo/logo").append(i).append(".png").toString());
            }
            logoImageLeft = Image.createImage("/logo/logo51.png");
            logoImageRight = Image.createImage("/logo/logo52.png");
        }
        catch (Exception e)
        {
            System.out.println("there is a error when init");
        }
        int spacing = canvasWidth == 240 ? 70 : 53;
        logoXs[0] = canvasWidth / 2 - (spacing + 2);
        logoXs[1] = canvasWidth / 2;
        logoXs[2] = canvasWidth / 2 + spacing;
        logoY = canvasHeight / 2 - 80;
    }

    private static String[] wrapText(String text, int maxWidth)
    {
        int lineStart = 0;
        int width = 0;
        Vector vector = new Vector();
        String source = new StringBuffer(String.valueOf(text)).append('\n').toString();
        for (int i = 0; i < source.length(); i++)
        {
            if ((width += Font.getDefaultFont().charWidth(source.charAt(i))) >= maxWidth || source.charAt(i) == '\n')
            {
                vector.addElement(source.substring(lineStart, i));
                lineStart = i;
                if (source.charAt(i) == '\n')
                {
                    lineStart++;
                }
                width = 0;
            }
        }
        String[] lines = new String[vector.size()];
        for (int i = 0; i < vector.size(); i++)
        {
            lines[i] = (String) vector.elementAt(i);
        }
        return lines;
    }

    private static void drawBorderedText(String text, int x, int y, int unusedColor, int color, int anchor)
    {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(-1);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    private static void saveSmsCount()
    {
        byte[] data = null;
        try
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out;
            (out = new DataOutputStream(stream)).writeInt(sentCount);
            data = stream.toByteArray();
            stream.close();
            out.close();
        }
        catch (Exception e)
        {
        }
        try
        {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("wudangs3299", true)).getNumRecords() > 0)
            {
                store.setRecord(1, data, 0, data.length);
                return;
            }
            store.addRecord(data, 0, data.length);
        }
        catch (Exception e)
        {
        }
    }

    private static boolean loadSmsCount()
    {
        try
        {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("wudangs3299", true)).getNumRecords() <= 0)
            {
                return false;
            }
            byte[] record = store.getRecord(1);
            ByteArrayInputStream stream = new ByteArrayInputStream(record);
            DataInputStream in;
            sentCount = (in = new DataInputStream(stream)).readInt();
            in.close();
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    private static void drawText(Graphics target, String text, int x, int y, int color, int anchor)
    {
        target.setColor(color);
        target.drawString(text, x, y, anchor);
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
