/*
 * Holds the font used for game text.
 */
package engine;

import javax.microedition.lcdui.Font;

/**
 * 字体信息
 */
public final class FontInfo {
    public static Font GameFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
        Font.SIZE_MEDIUM);  // 游戏字体
}
