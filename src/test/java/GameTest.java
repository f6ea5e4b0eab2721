/*
 * Starts the game once in the Headless MicroEmulator and drives it through the emulator's key
 * input, so keys pass through GameCanvas.keyPressed as on a phone. Helpers wait for frames by
 * clearing GameScreen.canvasGraphics and polling until paint sets it again. Before each test the
 * stub SMS gateway is set to refuse and emptied, the paid balance is set to 0 and the game is put
 * on the main screen. The tests then walk the purchase dialog with payments refused or accepted.
 */
import engine.SmsPayment;
import engine.TextRenderer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.TextMessage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.cldc.sms.Connection;

import static org.junit.Assert.*;

/**
 * 在 Headless 模拟器中启动游戏，按键经 GameCanvas 进入
 */
public class GameTest {
    /**
     * Raw key codes: -6 and -7 hit the soft-key branches in GameCanvas, and the others go through
     * getGameAction.
     */
    static final int OK = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2;

    static GameScreen screen() {
        return GameMidlet.gameCanvas.screen;
    }

    /** 启动模拟器并等到第一帧 */
    static void boot() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "GameMidlet"});
        frames(1);
    }

    /** 等待 n 帧画完 */
    static void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            GameScreen.canvasGraphics = null;
            // Up to 200 polls of 10 ms, about 2 s, per frame before failing.
            for (int t = 0; GameScreen.canvasGraphics == null; t++) {
                assertTrue("没有画新的一帧", t < 200);
                Thread.sleep(10);
            }
        }
    }

    static void key(int code) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        frames(1);
    }

    /** 等到购买对话框显示是/否 */
    static void waitChoice() throws Exception {
        for (int t = 0; !TextRenderer.isDone(); t++) {
            assertTrue("没有显示选择", t < 300);
            frames(1);
        }
    }

    /** 等到画面离开购买状态 */
    static void waitClosed() throws Exception {
        for (int t = 0; screen().state == 2; t++) {
            assertTrue("对话框没有关闭", t < 300);
            frames(1);
        }
    }

    /** 从主画面打开购买项目 */
    static void open(int item) throws Exception {
        // Six presses of UP reach item 0 from any cursor position, since the cursor is at most 6.
        for (int i = 0; i < 6; i++) {
            key(UP);
        }
        for (int i = 0; i < item; i++) {
            key(DOWN);
        }
        key(OK);
        assertEquals(2, screen().state);
    }

    @BeforeClass
    public static void start() throws Exception {
        boot();
    }

    @Before
    public void toMain() throws Exception {
        // State is static and carries over between tests, so it is reset here; if the game is on
        // the title, one key moves it to the main screen.
        Connection.accept = false;
        Connection.sent.removeAllElements();
        SmsPayment.setBalance(0);
        if (screen().state == 0) {
            key(OK);
        }
        assertEquals(1, screen().state);
    }

    @Test
    public void startShowsGameCanvasAndDrawsFrames() throws Exception {
        assertSame(GameMidlet.gameCanvas,
            Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent());
        frames(3);
    }

    @Test
    public void declineItems() throws Exception {
        // Declining item 0 is expected to reset its use count to 0 and save that in record 1 of
        // "buylike".
        BuyDialog.useCounts[0] = 1;
        open(0);
        waitChoice();
        key(RIGHT_SOFT);
        waitClosed();
        assertEquals(1, screen().state);
        assertEquals(0, BuyDialog.useCounts[0]);
        RecordStore rs = RecordStore.openRecordStore("buylike", false);
        assertEquals(0, new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readInt());
        rs.closeRecordStore();

        open(4);
        waitChoice();
        key(RIGHT_SOFT);
        waitClosed();
        // Declining item 4 leaves the game on the title, so OK returns to the main screen.
        assertEquals(0, screen().state);
        key(OK);

        GameScreen.gameOver = false;
        open(5);
        waitChoice();
        key(RIGHT_SOFT);
        waitClosed();
        // Declining item 5 sets gameOver, and none of the declined items sent a message.
        assertTrue(GameScreen.gameOver);
        assertEquals(1, screen().state);
        assertTrue(Connection.sent.isEmpty());
    }

    @Test
    public void keyWhileTextRunsOnlyCompletesIt() throws Exception {
        int potions = GameScreen.potions;
        Connection.accept = true;
        open(3);
        // After a few frames the page is still running; OK then only completes it, with no message
        // sent and no potion given even though the gateway accepts.
        frames(3);
        assertFalse(TextRenderer.isReady());
        key(OK);
        assertTrue(TextRenderer.isReady());
        frames(2);
        assertTrue(TextRenderer.isDone());
        assertEquals(2, screen().state);
        assertTrue(Connection.sent.isEmpty());
        assertEquals(potions, GameScreen.potions);
        key(RIGHT_SOFT);
        waitClosed();
    }

    @Test
    public void unlockedItemShowsNoticeAndCloses() throws Exception {
        // With a use count of 0, item 2 shows a notice with no choice, closes by itself and
        // changes nothing; the count is set back to 1 afterwards.
        BuyDialog.useCounts[2] = 0;
        GameScreen.anger = 0;
        open(2);
        for (int t = 0; screen().state == 2; t++) {
            assertTrue(t < 300);
            assertFalse("不应显示选择", TextRenderer.isDone());
            frames(1);
        }
        assertEquals(1, screen().state);
        assertEquals(0, GameScreen.anger);
        assertTrue(Connection.sent.isEmpty());
        BuyDialog.useCounts[2] = 1;
    }

    @Test
    public void linesBreakByWidthAndPagesByHeight() throws Exception {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        // Five CJK characters fit per line and two lines per page, so ten characters fill one page
        // and eleven need a second; setActive(false) before each call forces a new split.
        int width = font.stringWidth("进") * 5;
        int height = font.getHeight() * 2;
        javax.microedition.lcdui.Graphics g = Image.createImage(240, 320).getGraphics();
        TextRenderer.setActive(false);
        TextRenderer.drawText(g, "一二三四五六七八九十", 0, 0, 0, width, height);
        assertFalse(TextRenderer.isBusy());
        TextRenderer.setActive(false);
        TextRenderer.drawText(g, "一二三四五六七八九十一", 0, 0, 0, width, height);
        assertTrue(TextRenderer.isBusy());
        TextRenderer.setActive(false);
    }

    @Test
    public void refusedPaymentGivesNothing() throws Exception {
        int potions = GameScreen.potions;
        int count = BuyDialog.useCounts[3];
        open(3);
        waitChoice();
        // The left soft key picks the yes choice, but the stub refuses the message; the dialog
        // shows its choice again and nothing is granted, counted or added to the balance.
        key(LEFT_SOFT);
        assertFalse(TextRenderer.isDone());
        waitChoice();
        assertEquals(2, screen().state);
        assertEquals(potions, GameScreen.potions);
        assertEquals(count, BuyDialog.useCounts[3]);
        assertEquals(0, SmsPayment.readBalance());
        key(RIGHT_SOFT);
        waitClosed();
    }

    @Test
    public void acceptedPaymentGivesReward() throws Exception {
        Connection.accept = true;
        GameScreen.health = 0;
        GameScreen.anger = 0;
        int potions = GameScreen.potions;
        open(5);
        waitChoice();
        key(OK);
        waitClosed();
        assertEquals(1, screen().state);
        // A paid revive restores health and anger, adds three potions, marks revived and sets the
        // player's action to 10.
        assertEquals(GameScreen.maxHealth, GameScreen.health);
        assertEquals(GameScreen.maxAnger, GameScreen.anger);
        assertEquals(potions + 3, GameScreen.potions);
        assertTrue(GameScreen.revived);
        assertEquals(10, ActorList.items[GameScreen.activePlayer].action);

        BuyDialog.useCounts[6] = 1;
        open(6);
        waitChoice();
        key(OK);
        waitClosed();
        assertEquals(2, GameScreen.weapons);
        assertEquals(0, GameScreen.slots[3] | GameScreen.slots[4] | GameScreen.slots[6]
            | GameScreen.slots[7]);
        assertEquals(0, BuyDialog.useCounts[6]);
        assertEquals(0, SmsPayment.readBalance());
        // The two purchases together sent two messages, and the balance from them is used up.
        assertEquals(2, Connection.sent.size());
        assertEquals("sms://10660000:8000", ((TextMessage) Connection.sent.elementAt(0)).getAddress());

        // 进度及使用次数已保存
        GameScreen.weapons = 0;
        GameScreen.potions = 0;
        // Reloading progress and building a new BuyDialog read back the saved weapons, potions and
        // use count.
        BuyDialog.loadProgress();
        assertEquals(2, GameScreen.weapons);
        assertEquals(potions + 3, GameScreen.potions);
        BuyDialog.useCounts[6] = 1;
        new BuyDialog(screen());
        assertEquals(0, BuyDialog.useCounts[6]);
    }

    @Test
    public void paidBalanceCoversPrice() throws Exception {
        int potions = GameScreen.potions;
        // A balance of 1 pays for item 3 without any message; for item 4 one message is still
        // sent, and the balance ends at 0 both times.
        SmsPayment.setBalance(1);
        open(3);
        waitChoice();
        key(OK);
        waitClosed();
        assertEquals(potions + 10, GameScreen.potions);
        assertTrue(Connection.sent.isEmpty());
        assertEquals(0, SmsPayment.readBalance());

        int money = GameScreen.money;
        Connection.accept = true;
        SmsPayment.setBalance(1);
        open(4);
        waitChoice();
        key(OK);
        waitClosed();
        assertEquals(money + 1000, GameScreen.money);
        assertEquals(1, Connection.sent.size());
        assertEquals(0, SmsPayment.readBalance());
    }
}
