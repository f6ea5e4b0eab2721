/*
 * Runs the frame loop and turns phone keys into the codes GameScreen.onKey expects. showNotify
 * starts a thread that calls repaint about every 60 ms for as long as it is still the current loop
 * thread, and hideNotify clears loop so that thread ends. Each paint hands its Graphics to
 * GameScreen and runs one update.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/*
 *  游戏画布，驱动帧循环并转换按键
 */
public class GameCanvas extends Canvas implements Runnable {
    public static final int KEY_UP = 1;     // 上
    public static final int KEY_DOWN = 2;   // 下
    public GameScreen screen = null;        // 游戏画面
    private Thread loop = null;             // 帧循环线程

    public GameCanvas(GameMidlet midlet) {
        // 全屏 240x320
        setFullScreenMode(true);
        screen = new GameScreen();
    }

    /**
     * 画布显示时开始帧循环
     */
    protected void showNotify() {
        // A new thread is made on each show; an older thread stops at its next check because loop
        // no longer names it.
        loop = new Thread(this);
        loop.start();
    }

    /**
     * 画布隐藏时结束帧循环
     */
    protected void hideNotify() {
        loop = null;
    }

    public void run() {
        while (loop == Thread.currentThread()) {
            repaint();
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * 画一帧
     */
    protected void paint(Graphics g) {
        GameScreen.canvasGraphics = g;
        screen.update();
    }

    /**
     * 把按键转换为 BuyDialog.onKey 使用的值
     */
    protected void keyPressed(int keyCode) {
        int key = 0;
        // -6 and -7 (the soft keys in GameTest) become 32768 and 65536; onKey opens a purchase on
        // 32768 or 16416 and exits on 65536.
        if (keyCode == -6) {
            key = 32768;
        } else if (keyCode == -7) {
            key = 65536;
        } else if (keyCode == KEY_NUM5) {
            key = 16416;
        } else {
            switch (getGameAction(keyCode)) {
            case FIRE:
                key = 16416;
                break;
            case UP:
                key = KEY_UP;
                break;
            case DOWN:
                key = KEY_DOWN;
                break;
            // Any other key gives 0, which has an effect only on the title screen.
            default:
                break;
            }
        }
        screen.onKey(key);
    }
}
