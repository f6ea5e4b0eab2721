/*
 * Application entry point that creates the single game canvas, shows it on start, stops the
 * screen's music on pause, and lets game code end the application through a static exit.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/*
 *  游戏主类
 */
public class GameMidlet extends MIDlet {
    private static GameMidlet instance;     // 游戏唯一实例
    private static Display display;         // 显示器实例
    public static GameCanvas gameCanvas = null;     // 游戏画布实例

    public GameMidlet() {
        // Exposed statically so other classes, such as BuyDialog, can reach the canvas's screen.
        gameCanvas = new GameCanvas(this);
        instance = this;
        display = Display.getDisplay(instance);
    }

    /**
     * 游戏开始，显示游戏画布
     */
    protected void startApp() {
        display.setCurrent(gameCanvas);
    }

    /**
     * 游戏暂停
     */
    protected void pauseApp() {
        gameCanvas.screen.stopMusic();
    }

    /**
     * 游戏结束
     */
    protected void destroyApp(boolean unconditional) {
    }

    /**
     * 结束游戏
     */
    public static void exitGame() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
