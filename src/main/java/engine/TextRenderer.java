/*
 * Shows one text at a time, typewriter style, from static state. The first drawText after
 * setActive(false) splits the text into lines that fit the width and pages of as many lines as fit
 * the height. Each later call with the same text reveals SPEED more characters, and once a page is
 * complete and more remain it turns the page after HOLD more calls. Callers check isReady, isBusy
 * and isDone, and use clear to finish a page and showDialog to draw the choices.
 */
package engine;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 文字效果：逐字显示一段文字，按宽度分行，放不下的行放到下一页
 */
public final class TextRenderer {
    private static final int SPEED = 2;     // 每帧多显示的字数
    private static final int HOLD = 20;     // 一页显示完后停留的帧数
    private static String text = null;      // 当前文字，null 表示未激活
    private static Vector lines = new Vector();     // 分好的行
    private static int pageLines = 1;       // 每页行数
    private static int first = 0;           // 当前页第一行
    private static int shown = 0;           // 当前页已显示的字数
    private static int hold = 0;            // 已停留的帧数
    private static boolean done = false;    // 是否已显示选择

    /**
     * 显示文字，每次调用多显示一些。激活时只显示开始时的文字
     */
    public static void drawText(Graphics g, String msg, int color, int x, int y,
            int width, int height) {
        Font font = FontInfo.GameFont;
        if (text == null) {
            // 新文字：逐字分行（中文没有空格）
            text = msg;
            lines.removeAllElements();
            int start = 0;
            while (start < msg.length()) {
                // end starts one past start, so each line takes at least one character even if it
                // is wider than width; with width five CJK characters wide, ten such characters
                // give two lines and eleven give three.
                int end = start + 1;
                while (end < msg.length()
                    && font.substringWidth(msg, start, end + 1 - start) <= width) {
                    end++;
                }
                lines.addElement(msg.substring(start, end));
                start = end;
            }
            // At least one line per page, even if height is below the font height.
            pageLines = Math.max(1, height / font.getHeight());
            first = 0;
            shown = 0;
            hold = 0;
        } else if (msg.equals(text)) {
            // 只有开始时的文字前进，同一帧中的其它调用只是重画
            if (!isReady()) {
                shown += SPEED;
            } else if (isBusy() && ++hold > HOLD) {
                // 停留后翻到下一页
                first += pageLines;
                // The page turns on the call after hold passes HOLD, 21 calls after the page is
                // complete; the last page just stays.
                shown = 0;
                hold = 0;
            }
        }
        // Draws the stored text's lines whatever msg was passed; shown is spread over the page, so
        // with lines of five and shown 7 the first line is full and the second shows two
        // characters.
        g.setFont(font);
        g.setColor(color);
        int left = shown;
        for (int i = first; i < lastLine() && left > 0; i++) {
            String line = (String) lines.elementAt(i);
            g.drawString(line.substring(0, Math.min(left, line.length())), x,
                y + (i - first) * font.getHeight(), Graphics.LEFT | Graphics.TOP);
            left -= line.length();
        }
    }

    /**
     * 当前页之后的一行
     */
    private static int lastLine() {
        return Math.min(first + pageLines, lines.size());
    }

    /**
     * @return 当前页是否已全部显示
     */
    public static boolean isReady() {
        int length = 0;
        for (int i = first; i < lastLine(); i++) {
            length += ((String) lines.elementAt(i)).length();
        }
        return shown >= length;
    }

    /**
     * @return 是否还有下一页
     */
    public static boolean isBusy() {
        return first + pageLines < lines.size();
    }

    /**
     * 立即显示完当前页
     */
    public static void clear() {
        shown = Integer.MAX_VALUE;
    }

    /**
     * @return 当前文字的选择是否已显示
     */
    public static boolean isDone() {
        return done;
    }

    /**
     * 设为不激活时重置，下次 drawText 开始新的文字
     */
    public static void setActive(boolean on) {
        if (!on) {
            text = null;
            done = false;
        }
    }

    /**
     * 在屏幕底部显示两个选择，左边确定，右边取消
     */
    public static void showDialog(Graphics g, String yes, String no, int x, int width,
            int bottom, int boxWidth, int boxHeight) {
        Font font = FontInfo.GameFont;
        int y = bottom - (boxHeight + font.getHeight()) / 2;
        g.setFont(font);
        g.setColor(0xffebcc);
        g.drawString(yes, x + boxWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
        g.drawString(no, x + width - boxWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
        done = true;
    }
}
