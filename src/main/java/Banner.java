import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The line said after a shot, sliding in from the right. Also wraps text for the screens.
 */
public final class Banner {
    public static Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static int charWidth = font.charWidth('中');
    /**
     * Two sets picked by Options.altText. Indexes 0 to 2 follow a foul, 3 and up a pot.
     */
    public static String[][] texts = new String[][] {
            {"犯规了！", "哎呀，失手了！", "小心点哦！", "好球！", "漂亮！", "真厉害！", "继续加油！"},
            {"这可不行！", "注意规则哦！", "太可惜了！", "打得好！", "好准！", "高手啊！", "再来一个！"}};
    public static int textIndex;
    public static boolean visible;
    private static int x;
    private static int y;

    public static void show(int startX, int startY) {
        x = startX;
        y = startY;
        visible = true;
    }

    /**
     * Slides 20 px a call until it reaches the screen centre.
     */
    public static void draw(Graphics g) {
        if (!visible) {
            return;
        }

        x = Math.max(BilliardCanvas.centerX, x - 20);
        BilliardCanvas.drawText(g, texts[!Options.altText ? 0 : 1][textIndex], x, y, 17, 16776960, 3355443);
    }

    /**
     * Breaks the text, character by character, into lines no wider than width.
     */
    public static String[] splitLines(String text, int width) {
        Vector lines = new Vector();
        int start = 0;
        int lineWidth = 0;

        for (int index = 0; index < text.length(); ++index) {
            int charW = font.charWidth(text.charAt(index));
            if (lineWidth + charW > width && index > start) {
                lines.addElement(text.substring(start, index));
                start = index;
                lineWidth = 0;
            }
            lineWidth += charW;
        }

        if (start < text.length()) {
            lines.addElement(text.substring(start));
        }

        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Wraps the text within the screen, leaving x free on both sides, one font height a line.
     */
    public static void drawWrapped(Graphics g, int color, String text, int x, int y, int anchor) {
        String[] lines = splitLines(text, BilliardCanvas.screenWidth - (x << 1));
        g.setColor(color);

        for (int line = 0; line < lines.length; ++line) {
            g.drawString(lines[line], x, y + line * font.getHeight(), anchor);
        }
    }
}
