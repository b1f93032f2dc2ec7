package dialog;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the outside SMS billing dialog the purchase goes through. It draws the offer with
 * two options and sends no message: every payment it is asked for is answered unpaid, so
 * isPurchased() stays false. Only test code in this package sets purchased.
 */
public class TextDialog {
    static boolean purchased;
    private static final String[] OPTIONS = new String[] {"确定", "返回"};
    private int width;
    private int height;
    private String text;
    private int option;

    public TextDialog(int width, int height, String text, boolean fullScreen, Image icon, MIDlet midlet) {
        this.width = width;
        this.height = height;
        this.text = text;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void previousOption() {
        option = (option + OPTIONS.length - 1) % OPTIONS.length;
    }

    public void nextOption() {
        option = (option + 1) % OPTIONS.length;
    }

    /**
     * Asks for payment, which this stand-in answers unpaid, then runs the callback.
     */
    public void confirm(Runnable callback) {
        callback.run();
    }

    public void cancel(Runnable callback) {
        callback.run();
    }

    public void paint(Graphics g) {
        Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);
        g.setClip(0, 0, width, height);
        g.setColor(0x204060);
        g.fillRect(0, 0, width, height);
        g.setColor(0xFFFFFF);
        g.drawRect(8, 8, width - 17, height - 17);

        Vector lines = new Vector();
        int start = 0;
        for (int end = 1; end <= text.length(); ++end) {
            if (font.substringWidth(text, start, end - start) > width - 32) {
                lines.addElement(text.substring(start, end - 1));
                start = end - 1;
            }
        }
        lines.addElement(text.substring(start));
        for (int line = 0; line < lines.size(); ++line) {
            g.drawString((String)lines.elementAt(line), 16, 16 + line * font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }

        for (int index = 0; index < OPTIONS.length; ++index) {
            int y = height - 40 - (OPTIONS.length - index) * (font.getHeight() + 6);
            if (index == option) {
                g.setColor(0xF0C020);
                g.fillRect(width / 2 - 40, y - 2, 80, font.getHeight() + 4);
            }
            g.setColor(index == option ? 0x000000 : 0xFFFFFF);
            g.drawString(OPTIONS[index], width / 2, y, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
