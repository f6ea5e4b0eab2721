/*
 * Static drawing helpers for the 240x320 screen.
 */
package engine;

import javax.microedition.lcdui.Graphics;

/**
 * 画面效果
 */
public final class Effects {
    /**
     * 以指定颜色填满 240x320 的屏幕
     */
    public static void drawBackground(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * 画面板：外框、内边及填充
     * @param arc 圆角
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h, int arc,
            int border, int edge, int fill) {
        g.setColor(fill);
        g.fillRoundRect(x, y, w, h, arc, arc);
        g.setColor(border);
        // MIDP outlines cover one pixel more than width and height, so w - 1 keeps the border
        // inside the filled area; for w 100 it spans x to x + 99.
        g.drawRoundRect(x, y, w - 1, h - 1, arc, arc);
        g.setColor(edge);
        g.drawRoundRect(x + 1, y + 1, w - 3, h - 3, arc, arc);
    }
}
