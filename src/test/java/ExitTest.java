/*
 * Checks that the right soft key on the main screen ends the MIDlet and stops the frame loop.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/**
 * 主画面按右软键结束游戏
 */
public class ExitTest {
    /** 帧循环线程是否在运行 */
    static boolean frameLoopRuns() {
        // Leaves room for ten extra threads in case some start before enumerate; any thread with
        // GameCanvas in its stack counts as the frame loop.
        Thread[] threads = new Thread[Thread.activeCount() + 10];
        for (int i = Thread.enumerate(threads) - 1; i >= 0; i--) {
            StackTraceElement[] trace = threads[i].getStackTrace();
            for (int j = 0; j < trace.length; j++) {
                if (trace[j].getClassName().equals("GameCanvas")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void rightSoftKeyEndsGame() throws Exception {
        GameTest.boot();
        GameTest.key(GameTest.OK);
        assertEquals(1, GameTest.screen().state);
        assertTrue(frameLoopRuns());
        javax.microedition.midlet.MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        assertNotNull(MIDletBridge.getMIDletContext(midlet));
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(GameTest.RIGHT_SOFT);
        // Gives the loop thread time to wake from its 60 ms sleep and exit.
        Thread.sleep(500);
        // notifyDestroyed 已结束 MIDlet
        assertNull(MIDletBridge.getMIDletContext(midlet));
        assertFalse(frameLoopRuns());
    }
}
