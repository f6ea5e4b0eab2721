/*
 * Runs a modal purchase flow for seven items paid by SMS, as a static state machine driven by
 * update each frame and by onKey for input. setItem picks an item and activates the dialog. update
 * draws the panel for the current state and returns whether the dialog is still active: the offer
 * with yes/no, sending, success, failure, or the declined close. onKey moves from the offer either
 * to payment or to the decline state. On success the item's reward is applied to GameScreen
 * statics, progress and remaining use counts are written to record stores, and the price is
 * charged to the SmsPayment balance; loadPhoneConfig supplies the port and number that each send
 * uses.
 */
import engine.Effects;
import engine.FontInfo;
import engine.SmsPayment;
import engine.TextRenderer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * 购买对话框
 * 
 * 可能购买的内容有：
 *  0, 1. 金币及怒气碎片
 *  2. 永久怒气点
 *  3. 伤药
 *  4. 开启所有关卡
 *  5. 原地复活
 *  6. 双节棍及长棍
 */
public final class BuyDialog {
    /**
     * Shared by every call and set by the constructor; it is used only to restore the screen's
     * previous state after a successful purchase.
     */
    private static GameScreen gameScreen = null;    // 游戏画面实例
    /**
     * Indexed by the item number passed to setItem; update appends a contact line to the chosen
     * text before drawing it.
     */
    private static String[] messages = {
        /* 0 */"金钱不足不要紧，只需发送1条短信，" +
            "便可获得10000金币另赠送2枚怒气碎片。" +
            "需支付信息费2元，发送1条信息，2元/条（不含通信费）。" +
            "确定后将自动发送计费短信，是否支付？",
        /* 1 */"金钱不足不要紧，只需发送1条短信，" +
            "便可获得10000金币另赠送2枚怒气碎片。" +
            "需支付信息费2元，发送1条信息，2元/条（不含通信费）。" +
            "确定后将自动发送计费短信，是否支付？",
        /* 2 */"您想随时使用技能吗？您只需发送1条短信，" +
            "便可获得永久怒气点。" +
            "需支付信息费2元，发送1条信息，2元/条（不含通信费）。" +
            "确定后将自动发送计费短信，是否支付？",
        /* 3 */"伤药可以立即恢复生命。" +
            "只需发送1条短信，便可获得10个伤药。" +
            "需支付信息费2元，发送1条信息，2元/条（不含通信费）。" +
            "确定后将自动发送计费短信，是否支付？",
        /* 4 */"小龙是否能否打败莱克斯、晓英与小龙的感情结果会怎样、" +
            "小龙将如何面对全美格斗大赛的众多高手，游戏还在继续。" +
            "您只需发送2条短信，便可永久开启所有关卡；" +
            "并免费赠送1000金币及3枚怒气碎片。感谢您对本产品的支持，祝您游戏愉快！。" +
            "需支付信息费4元，发送2条信息，2元/条（不含通信费）。" +
            "确定后将自动发送计费短信，是否支付？",
        /* 5 */"您的角色已经死亡。" +
            "只需发送1条短信即原地满生命满怒气复活，并且免费获得3个伤药。" +
            "需支付信息费2元，发送1条信息，2元/条（不含通信费）。" +
            "确定后将自动发送计费短信，是否支付？",
        /* 6 */"小龙除了拳脚功夫还擅长使用双节棍及长棍，" +
            "您只需发送1短信，便可获得双节棍及长棍。" +
            "并赠送4个武器技能。" +
            "需支付信息费2元，发送1条信息，2元/条（不含通信费）。" +
            "确定后将自动发送计费短信，是否支付？",
    };
    /**
     * Price of each item in SmsPayment balance units, with the same indexing as messages; onKey
     * compares it with the stored balance, and update subtracts it after success.
     */
    private static int[] prices = {1, 1, 1, 1, 2, 1, 1};    // 购买项目的价格
    static int[] useCounts = {1, -1, 1, -1, 1, -1, 1};  // 剩余购买次数，负数表示不限次数
    private static int selectedItem = 0;    // 当前选择的购买项目序号
    private static int state = 0;   // 状态
    static boolean active = false; // 是否激活
    /**
     * One sender is reused for every purchase; update polls the outcome through the static
     * SmsPayment.isBusy and getResult.
     */
    private static SmsPayment sms = new SmsPayment();
    /**
     * Set by loadPhoneConfig and passed to send together with smsPort; both stay null until it
     * runs.
     */
    private static String phoneNumber = null;
    private static String smsPort = null;

    /**
     * 构造函数
     * @param screen 游戏画面实例
     */
    public BuyDialog(GameScreen screen) {
        gameScreen = screen;
        // Replaces the default counts with the persisted ones, so one-time items that were already
        // bought stay marked as used.
        loadUseCounts();
    }

    /**
     * 设置当前购买项目
     * @param item 项目索引
     */
    public static void setItem(int item) {
        // Only selects the item and activates the dialog; state is not reset here, so this relies
        // on every exit path having set it back to 0.
        TextRenderer.setActive(false);
        selectedItem = item;
        active = true;
    }

    /**
     * 更新，根据情况不同显示不同的状态，决定是否退出显示
     * @return 购买对话框是否激活
     */
    public static boolean update() {
        // When the dialog is inactive nothing is drawn and false is returned, so the caller can
        // draw its own screen instead.
        if (active) {
            // 显示背景
            Effects.drawBackground(GameScreen.canvasGraphics, 0);
            switch (state) {
            case 0:
            case 1:
                // Items 2 and 6 are one-time purchases; once their count reaches 0 (for example
                // item 6 bought once, going from 1 to 0), the offer is replaced by an
                // already-enabled notice that closes the dialog without charging.
                if ((selectedItem == 6 || selectedItem == 2) && 
                    useCounts[selectedItem] == 0) {
                    drawMessage("此功能已经开启，不用再次开启。", 240, 160, 80, 0);
                    if (TextRenderer.isReady() && !TextRenderer.isDone()) {
                        state = 0;
                        active = false;
                        TextRenderer.setActive(false);
                        // This break leaves the switch before state is set to 1, so the dialog
                        // closes while still at state 0.
                        break;
                    }
                }
                // State 0 lasts one frame and runs only the check above; the offer and its yes/no
                // buttons are drawn from the next frame on, once state is 1.
                if (state == 1) {
                    // 显示购买对话框
                    String msg = messages[selectedItem] + "客服电话010-55501234。";
                    drawMessage(msg, 240, 160, 80, 0);
                    if (TextRenderer.isReady() && !TextRenderer.isBusy()) {
                        // 显示是/否对话框
                        TextRenderer.showDialog(GameScreen.canvasGraphics, "是", 
                            "否", 0, 240, 318, 48 - 12, 80 - 40);
                    }
                }
                state = 1;
                break;
            case 2:
                drawMessage("发送中……          ", 240, 160, 80, 0);
                // Polls each frame until the renderer is ready and the sender is no longer busy; a
                // result of 0 counts as success, and any other value counts as failure.
                if (TextRenderer.isReady() && !SmsPayment.isBusy()) {
                    TextRenderer.setActive(false);
                    if (SmsPayment.getResult() == 0) {
                        state = 3;
                    } else {
                        state = 4;
                    }
                }
                break;
            case 3:
                // 发送成功
                drawMessage("支付成功！          ", 240, 160, 80, 0);
                // Rewards are granted only once, on the first frame the renderer is ready, because
                // this block then leaves state 3.
                if (TextRenderer.isReady()) {
                    switch (selectedItem) {
                    case 1:
                    case 0:
                        //购买10000金币
                        GameScreen.money += 10000;
                        GameScreen.angerShards += 2;
                        break;
                    case 2:
                        //满怒气
                        GameScreen.anger = GameScreen.maxAnger;
                        break;
                    case 3:
                        //加10个伤药
                        GameScreen.potions += 10;
                        break;
                    case 4:
                        //购买1k金币
                        GameScreen.money += 1000;
                        GameScreen.angerShards += 2;
                        break;
                    case 5:
                        //满体力
                        GameScreen.health = GameScreen.maxHealth;
                        GameScreen.anger = GameScreen.maxAnger;
                        GameScreen.potions += 3;
                        GameScreen.revived = true;
                        // Also puts the active player's actor into action 10 as part of the
                        // revive.
                        ActorList.items[GameScreen.activePlayer].setAction(10, 1);
                        break;
                    case 6:
                        //获得双节棍及长棍
                        GameScreen.weapons = 2;
                        GameScreen.slots[3] = 0;
                        GameScreen.slots[4] = 0;
                        GameScreen.slots[6] = 0;
                        GameScreen.slots[7] = 0;
                        break;
                    default:
                        break;
                    }
                    // Progress is saved right after the reward, so the new values persist even if
                    // the game closes before its next save.
                    saveProgress();
                    // Charges the item's price to the balance and stores the result through
                    // setBalance; for example, a balance of 3 after buying item 4 (price 2) leaves
                    // 1.
                    SmsPayment.setBalance(
                        SmsPayment.balance -= prices[selectedItem]);
                    // Negative counts mean unlimited and are left unchanged; a positive count
                    // drops by one and is saved, so a count of 1 becomes 0 after one purchase.
                    if (useCounts[selectedItem] > 0) {
                        useCounts[selectedItem]--;
                    }
                    saveUseCounts();
                    state = 0;
                    active = false;
                    TextRenderer.setActive(false);
                    // Hands control back to the screen state that was active before the dialog
                    // opened.
                    gameScreen.state = gameScreen.prevState;
                }
                break;
            case 4:
                drawMessage("支付失败！          ", 240, 160, 80, 0);
                // Returns to state 0 while the dialog stays active, so the next frame shows the
                // same offer again and the player can retry or decline.
                if (TextRenderer.isReady()) {
                    state = 0;
                    TextRenderer.setActive(false);
                }
                break;
            case 5:
                // Decline effects: item 0 clears its use count, item 4 resets the screen and item
                // 5 sets gameOver.
                if (TextRenderer.isReady()) {
                    switch (selectedItem) {
                    case 0:
                        useCounts[0] = 0;
                        saveUseCounts();
                        break;
                    case 4:
                        GameMidlet.gameCanvas.screen.reset();
                        break;
                    case 5:
                        GameScreen.gameOver = true;
                        break;
                    default:
                        break;
                    }
                    // The effect above and this close happen on the same frame, the first one on
                    // which the renderer is ready.
                    state = 0;
                    active = false;
                    TextRenderer.setActive(false);
                }
                break;
            default:
                break;
            }
        }
        return active;
    }

    /**
     * 点击键盘事件
     * @param gameAction 键盘动作
     */
    public static void onKey(int gameAction) {
        // Keys are ignored outside state 1, so presses during the sending, result or decline
        // screens do nothing.
        switch (state) {
        case 0:
        case 1:
            if (state == 1) {
                switch (gameAction) {
                // These two action codes confirm and 65536 declines; both paths wait until the
                // renderer is ready and not busy.
                case 16416:
                case 32768:
                    // 等待效果完成
                    if (TextRenderer.isReady()) {
                        // 如果是，发送短信
                        if (!TextRenderer.isBusy()) {
                            // The balance is reread before deciding: if it already covers the
                            // price (for example price 1 with balance 1), payment goes straight to
                            // success; otherwise only the shortfall is sent, so price 2 with
                            // balance 0 sends 2.
                            SmsPayment.balance = SmsPayment.readBalance();
                            // 判断余额是否足够支付此项目
                            if (prices[selectedItem] - SmsPayment.balance <= 0) {
                                state = 3;
                            } else {
                                sms.send(prices[selectedItem] - SmsPayment.balance, phoneNumber, smsPort);
                                // 更改状态，显示发送短信
                                state = 2;
                            }
                            TextRenderer.setActive(false);
                        }
                    } else {
                        // Confirming before the renderer is ready calls clear instead of paying,
                        // so another press is needed once it is ready.
                        TextRenderer.clear();
                    }
                    break;
                case 65536:
                    // Declining moves to state 5, where update applies the item's decline effect
                    // and closes the dialog.
                    if (TextRenderer.isReady() && !TextRenderer.isBusy()) {
                        // 更换状态，关闭对话框
                        state = 5;
                    }
                    break;
                default:
                    break;
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * 使用次数状态保存
     */
    private static void saveUseCounts() {
        // Serializes the seven counts as big-endian ints, 28 bytes, into record 1 of the "buylike"
        // store. Exceptions are swallowed, so a failed save leaves the previous record in place.
        byte[] data = null;
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream gameData = new DataOutputStream(byteStream);
            for (int i = 0; i < useCounts.length; i++) {
                gameData.writeInt(useCounts[i]);
            }
            data = byteStream.toByteArray();
            byteStream.close();
            gameData.close();
        } catch (Exception e) {
        }
        try {
            // 获取保存记录
            RecordStore rs = RecordStore.openRecordStore("buylike", true);
            // Record IDs start at 1, so the first addRecord creates the record that later
            // setRecord and getRecord(1) calls use.
            if (rs.getNumRecords() > 0) {
                // 如果有数据，覆盖之
                rs.setRecord(1, data, 0, data.length);
            } else {
                // 不然，新建数据
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * 加载使用次数状态
     */
    private static void loadUseCounts() {
        // Reads the ints back in write order, with the loop bounded by useCounts.length; if the
        // record is shorter, readInt throws, entries already read keep their new values, and the
        // rest keep their defaults.
        RecordStore rs = null;
        try {
            // 获取保存记录
            rs = RecordStore.openRecordStore("buylike", true);
            if (rs.getNumRecords() > 0) {
                // 如果有保存数据，读取数据
                byte[] data = rs.getRecord(1);
                ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                DataInputStream gameData = new DataInputStream(byteStream);
                for (int i = 0; i < useCounts.length; i++) {
                    useCounts[i] = gameData.readInt();
                }
                byteStream.close();
                gameData.close();
                rs.closeRecordStore();
                rs = null;
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * 向弹出窗口显示消息
     * @param msg 待显示的消息
     */
    private static void drawMessage(String msg, int rgn_w, int rgn_h, int rgn_ax, int rgn_ay) {
        // Draws a fixed 240 by 160 panel at y 80 and wraps the text inside it. The shift binds
        // after the additions, so the left edge is (8 + w) >> 1 and the width is 234 - w, where w
        // is the width of one glyph; for example, w = 12 gives x 10 and width 222.
        Effects.drawPanel(GameScreen.canvasGraphics, 0, 80, 240, 160, 0, 0xc89830,
            0x8c8000, 0xffebcc);
        TextRenderer.drawText(GameScreen.canvasGraphics, msg, 0x611700, 
            240 - (238 - FontInfo.GameFont.stringWidth("进")) + 6 >> 1, 
            80 + 6, 240 - FontInfo.GameFont.stringWidth("进") - 6, 0x98);
    }

    /**
     * 保存游戏存储上下文(GameScreen)
     */
    private static void saveProgress() {
        // Written to record 1 of the "MegTool" store with the same overwrite-or-add rule as
        // saveUseCounts; writeByte keeps only the low 8 bits of each slot.
        byte[] data = null;
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream gameData = new DataOutputStream(byteStream);
            // Layout is six ints (money, angerShards, potions, health, anger, weapons), then
            // four bytes (slots 3, 4, 6, 7), 28 bytes in all. loadProgress must match it.
            gameData.writeInt(GameScreen.money);
            gameData.writeInt(GameScreen.angerShards);
            gameData.writeInt(GameScreen.potions);
            gameData.writeInt(GameScreen.health);
            gameData.writeInt(GameScreen.anger);
            gameData.writeInt(GameScreen.weapons);

            gameData.writeByte(GameScreen.slots[3]);
            gameData.writeByte(GameScreen.slots[4]);
            gameData.writeByte(GameScreen.slots[6]);
            gameData.writeByte(GameScreen.slots[7]);
            
            data = byteStream.toByteArray();
            byteStream.close();
            gameData.close();
        } catch (Exception e) {
        }
        try {
            // 获取保存记录
            RecordStore rs = RecordStore.openRecordStore("MegTool", true);
            if (rs.getNumRecords() > 0) {
                // 如果有保存数据，覆盖
                rs.setRecord(1, data, 0, data.length);
            } else {
                // 不然，添加保存数据
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * 加载游戏存储上下文(GameScreen)
     */
    public static void loadProgress() {
        // Fields are read in exactly the order saveProgress writes them; slots come back through
        // readByte, so only values in the signed byte range round-trip unchanged.
        RecordStore rs = null;
        try {
            // 获取游戏保存数据
            rs = RecordStore.openRecordStore("MegTool", true);
            // With no record, nothing is read and the GameScreen fields keep their current values.
            if (rs.getNumRecords() > 0) {
                // 如果有保存数据，读取数据
                byte[] data = rs.getRecord(1);
                ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                DataInputStream gameData = new DataInputStream(byteStream);
                GameScreen.money = gameData.readInt();
                GameScreen.angerShards = gameData.readInt();
                GameScreen.potions = gameData.readInt();
                GameScreen.health = gameData.readInt();
                GameScreen.anger = gameData.readInt();
                GameScreen.weapons = gameData.readInt();
                GameScreen.slots[3] = gameData.readByte();
                GameScreen.slots[4] = gameData.readByte();
                GameScreen.slots[6] = gameData.readByte();
                GameScreen.slots[7] = gameData.readByte();
                byteStream.close();
                gameData.close();
                rs.closeRecordStore();
                rs = null;
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }
    
    /**
     * 读取计费短信配置，以 '|' 分隔
     */
    public final void loadPhoneConfig(){
        // Reads the resource byte by byte, casting each byte to a char. Each '|' moves the text
        // collected so far into smsPort and clears the buffer, and whatever follows the last '|'
        // becomes phoneNumber; for "A|B", smsPort is "A" and phoneNumber is "B".
        try {
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/yicha.txt"));
            StringBuffer buf = new StringBuffer();
            int tmp = 0;
            try {
                while ((tmp = dis.read()) != -1) {
                    char value = (char) tmp;
                    if(value == '|'){
                        smsPort = buf.toString();
                        buf.delete(0, buf.length());
                    } else {
                    buf.append(value);
                    }
                }
                dis.close();
            } catch (Exception e) {
            }
            phoneNumber = buf.toString();
            dis.close();
        } catch (Exception e) {
        }
    }
}
