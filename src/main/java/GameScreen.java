/*
 * Holds the game's progress in static fields shared with BuyDialog and the tests, and draws and
 * steers three screens by state: title, main screen and purchase. GameCanvas calls update once per
 * frame and onKey once per key; in the purchase state both are passed on to BuyDialog. The
 * constructor loads saved config and progress, sets up a one-player ActorList and starts the
 * music.
 */
import engine.Effects;
import engine.FontInfo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/*
 *  游戏画面：标题、主画面及购买
 */
public class GameScreen {
    public static Graphics canvasGraphics = null;   // 当前帧的画笔
    public static int money = 0;        // 金币
    public static int angerShards = 0;  // 怒气碎片
    public static int potions = 0;      // 伤药
    public static int health = 100;     // 生命
    public static int maxHealth = 100;  // 最大生命
    public static int anger = 0;        // 怒气
    public static int maxAnger = 100;   // 满怒气
    public static int weapons = 0;      // 武器，2 表示有双节棍及长棍
    public static int[] slots = {0, 0, 0, -1, -1, 0, -1, -1};   // 技能，0 表示已获得
    public static boolean revived = false;     // 已原地复活
    public static boolean gameOver = false;    // 角色死亡且不复活
    public static int activePlayer = 0; // 玩家在 ActorList.items 中的序号
    /**
     * 0 是标题，1 是主画面，2 是购买
     */
    public int state = 0;
    public int prevState = 0;   // 购买前的状态
    private int cursor = 0;     // 选中的购买项目
    private Player music = null;    // 背景音乐
    private static String[] itemNames = {"金币及怒气碎片", "金币及怒气碎片", "永久怒气点",
        "伤药", "开启所有关卡", "原地复活", "双节棍及长棍"};

    public GameScreen() {
        // Config and progress load first, then ActorList.items is built with one actor, so
        // activePlayer 0 indexes it.
        new BuyDialog(this).loadPhoneConfig();
        BuyDialog.loadProgress();
        ActorList.items = new ActorList[] {new ActorList()};
        try {
            // 循环播放背景音乐，没有声音设备时静音继续
            music = Manager.createPlayer(getClass().getResourceAsStream("/music.mid"),
                "audio/midi");
            // -1 repeats the MIDI without end; an exception in any of these steps, such as a
            // missing resource or no audio device, leaves music null so stopMusic does nothing.
            music.setLoopCount(-1);
            music.start();
        } catch (Exception e) {
            music = null;
        }
    }

    /**
     * 停止背景音乐
     */
    public void stopMusic() {
        try {
            if (music != null) {
                music.stop();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 回到标题
     */
    public void reset() {
        state = 0;
    }

    /**
     * 画一帧
     */
    public void update() {
        Graphics g = canvasGraphics;
        switch (state) {
        case 0:
            Effects.drawBackground(g, 0);
            g.setColor(0xffebcc);
            g.drawString("按任意键开始", 120, 160, Graphics.HCENTER | Graphics.TOP);
            break;
        case 1:
            Effects.drawBackground(g, 0);
            g.setFont(FontInfo.GameFont);
            // Rows are font height plus 2 apart; with a 16-pixel font the stats sit at y 4, 22, 40
            // and so on, and the item list starts at 8 + 7 × 18 = 134.
            int h = FontInfo.GameFont.getHeight() + 2;
            String[] lines = {"金币 " + money, "怒气碎片 " + angerShards, "伤药 " + potions,
                "生命 " + health + "/" + maxHealth, "怒气 " + anger + "/" + maxAnger,
                "武器 " + weapons, "技能 " + slots[3] + " " + slots[4] + " " + slots[6]
                + " " + slots[7]};
            // One index drives both lists, so itemNames needs at least as many entries as lines;
            // both have 7.
            for (int i = 0; i < lines.length; i++) {
                g.setColor(0xffebcc);
                g.drawString(lines[i], 4, 4 + i * h, Graphics.LEFT | Graphics.TOP);
                g.setColor(i == cursor ? 0xc89830 : 0x8c8000);
                g.drawString((i == cursor ? "> " : "  ") + itemNames[i], 4,
                    8 + (lines.length + i) * h, Graphics.LEFT | Graphics.TOP);
            }
            g.setColor(0xffebcc);
            // Labels the right soft key, which GameCanvas maps to 65536 and onKey turns into exit.
            g.drawString("退出", 236, 318, Graphics.RIGHT | Graphics.BOTTOM);
            break;
        case 2:
            // 对话框关闭而状态未变时（取消或提示结束）回到之前的状态
            if (!BuyDialog.update() && state == 2) {
                // The state check keeps any move BuyDialog made itself, such as to the title after
                // item 4 is declined in GameTest.
                state = prevState;
            }
            break;
        default:
            break;
        }
    }

    /**
     * 按键
     */
    public void onKey(int key) {
        switch (state) {
        case 0:
            state = 1;
            break;
        case 1:
            // The cursor stays within 0 to 6, the item count minus one.
            if (key == GameCanvas.KEY_UP && cursor > 0) {
                cursor--;
            } else if (key == GameCanvas.KEY_DOWN && cursor < itemNames.length - 1) {
                cursor++;
            } else if (key == 16416 || key == 32768) {
                // prevState is always 1 here, so closing the dialog returns to the main screen.
                prevState = state;
                state = 2;
                BuyDialog.setItem(cursor);
            } else if (key == 65536) {
                GameMidlet.exitGame();
            }
            break;
        case 2:
            BuyDialog.onKey(key);
            break;
        default:
            break;
        }
    }
}
