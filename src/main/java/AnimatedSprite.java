import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A Sprite built from a sprite data file and an image strip. The data file is text: the first
 * line holds the frame width, the frame height and the point that setPosition places (x y); each
 * further line holds one action, as frame indexes into the strip.
 */
public final class AnimatedSprite {
    private Sprite sprite;
    private int[][] actions;
    private int action;
    private int frame;
    private boolean looping;

    public AnimatedSprite(String spriteFile, String imageFile) {
        int[][] rows = readRows(spriteFile);
        Image image = null;
        try {
            image = Image.createImage(imageFile);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        this.sprite = new Sprite(image, rows[0][0], rows[0][1]);
        this.sprite.defineReferencePixel(rows[0][2], rows[0][3]);
        this.actions = new int[rows.length - 1][];
        System.arraycopy(rows, 1, this.actions, 0, this.actions.length);
    }

    private static int[][] readRows(String name) {
        Vector rows = new Vector();
        Vector row = new Vector();
        try {
            InputStream in = AnimatedSprite.class.getResourceAsStream(name);
            int value = -1;
            for (int c = in.read(); ; c = in.read()) {
                if (c >= '0' && c <= '9') {
                    value = (value < 0 ? 0 : value * 10) + c - '0';
                    continue;
                }
                if (value >= 0) {
                    row.addElement(new Integer(value));
                    value = -1;
                }
                if ((c == '\n' || c == -1) && !row.isEmpty()) {
                    rows.addElement(row);
                    row = new Vector();
                }
                if (c == -1) {
                    break;
                }
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        int[][] table = new int[rows.size()][];
        for (int line = 0; line < table.length; ++line) {
            Vector values = (Vector)rows.elementAt(line);
            table[line] = new int[values.size()];
            for (int col = 0; col < table[line].length; ++col) {
                table[line][col] = ((Integer)values.elementAt(col)).intValue();
            }
        }
        return table;
    }

    public void setVisible(boolean visible) {
        this.sprite.setVisible(visible);
    }

    /**
     * A new action starts at its first frame; the current one keeps its place.
     */
    public void setAction(int action) {
        if (action != this.action) {
            this.action = action;
            this.frame = 0;
        }
    }

    public void setTransform(int transform) {
        this.sprite.setTransform(transform);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setPosition(int x, int y) {
        this.sprite.setRefPixelPosition(x, y);
    }

    /**
     * Stops at the action's last frame unless looping.
     */
    public void nextFrame() {
        if (this.frame < this.actions[this.action].length - 1) {
            ++this.frame;
        } else if (this.looping) {
            this.frame = 0;
        }
    }

    public void paint(Graphics g) {
        this.sprite.setFrame(this.actions[this.action][this.frame]);
        this.sprite.paint(g);
    }

    public boolean isAnimationEnd() {
        return this.frame == this.actions[this.action].length - 1;
    }
}
