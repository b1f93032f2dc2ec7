/*
 * Holds a sprite layout as parallel arrays. Parts have an image index and a size, and each frame
 * is a range of placements, where each placement names a part id and an x/y offset. The
 * constructor only allocates the arrays, and loadTables must then copy tableData into them and
 * cache per-frame bounds. getMaxWidth, getMaxHeight and getBoxes all use frameStarts to find a
 * frame's placements.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
	private int frameCount;

   short[] partImages;
   short[] partSrcX;
   short[] partSrcY;
   short[] partWidths;
   short[] partHeights;
   short[] frameStarts;
   public short[] offsetY;
   public short[] offsetX;
   public short[] partIds;
   private int[] maxWidths;
   private int[] maxHeights;
   Image[] images;
    // Rows in order: part images, two zeroed part columns, part widths, part heights,
    // frame count, frame start indices, part ids, x offsets, y offsets
    private short[][] tableData = new short[][] {
			{4, 0, 1, 2, 3},
			{0, 0, 0, 0, 0},
			{0, 0, 0, 0, 0},
			{1, 88, 87, 88, 87},
			{1, 162, 162, 163, 163},
			{6},
			{0, 4, 28, 34, 50, 56},
			{
					1, 2, 3, 4, 0, 0, 0, 0,
					0, 0, 0, 0, 0, 0, 0, 0,
					0, 0, 0, 0, 0, 0, 0, 0,
					0, 0, 0, 0, 0, 0, 0, 0,
					0, 0, 0, 0, 0, 0, 0, 0,
					0, 0, 0, 0, 0, 0, 0, 0,
					0, 0, 0, 0, 0, 0, 0, 0
			},
			{
					0, 88, 0, 88, 8, 33, 142, 162, 176, 154,
					154, 175, 175, 154, 154, 174, 163, 142, 33, 8,
					-1, 21, 21, -3, -4, 21, 21, -6, 16, 161,
					163, 161, 15, 13, 85, 85, 91, 79, 97, 85,
					73, 103, 91, 79, 67, 109, 97, 85, 73, 61,
					24, 150, 158, 150, 24, 17
			},
			{
					0, 0, 162, 162, -2, 21, 21, 2, 13, 33, 151,
					160, 163, 173, 292, 314, 324, 304, 304, 327, 316,
					292, 173, 163, 159, 151, 33, 4, 16, 16, 163,
					311, 311, 160, 234, 85, 75, 75, 65, 65, 65, 55,
					55, 55, 55, 45, 45, 45, 45, 45, 24, 24, 162,
					300, 300, 161
			}
	};

   public SpriteSheet(Image[] images) {
       this.frameCount = 0;
       // These sizes match the row lengths in tableData, so a longer row would make loadTables
       // throw ArrayIndexOutOfBoundsException.
       this.partImages = new short[5];
       this.partSrcX = new short[5];
       this.partSrcY = new short[5];
       this.partWidths = new short[5];
       this.partHeights = new short[5];
       this.frameStarts = new short[6];
       this.offsetY = new short[56];
       this.offsetX = new short[56];
       this.partIds = new short[56];
       this.images = images;
   }

   public final void loadTables() {
      for(int row = 0; row < this.tableData.length; ++row) {
         for(int col = 0; col < this.tableData[row].length; ++col) {
            if (row == 0) {
               this.partImages[col] = this.tableData[0][col];
            } else if (row == 1) {
               this.partSrcX[col] = this.tableData[row][col];
            } else if (row == 2) {
               this.partSrcY[col] = this.tableData[row][col];
            } else if (row == 3) {
               this.partWidths[col] = this.tableData[row][col];
            } else if (row == 4) {
               this.partHeights[col] = this.tableData[row][col];
            } else if (row == 5) {
               this.frameCount = this.tableData[row][col];
            } else if (row == 6) {
               this.frameStarts[col] = this.tableData[row][col];
            } else if (row == 7) {
               this.partIds[col] = this.tableData[row][col];
            } else if (row == 8) {
               this.offsetX[col] = this.tableData[row][col];
            } else if (row == 9) {
               this.offsetY[col] = this.tableData[row][col];
            }
         }
      }

      // frameStarts holds boundaries: frame f spans placements frameStarts[f] up to frameStarts[f
      // + 1], and 56 marks the end. Only frameCount - 1 frames are cached, so the last slot of
      // each cache stays 0.
      this.maxWidths = new int[this.frameCount];
      this.maxHeights = new int[this.frameCount];

      for(int frame = 0; frame < this.frameCount - 1; ++frame) {
         this.maxWidths[frame] = this.getMaxWidth(frame, true);
         this.maxHeights[frame] = this.getMaxHeight(frame, true);
      }

   }

   public final int getMaxWidth(int frame, boolean compute) {
      if (!compute) {
         // With compute true, frame must be below frameCount - 1, because frameStarts[frame + 1]
         // is read.
         return this.maxWidths[frame];
      } else {
         int max = 0;
         short end = this.frameStarts[frame + 1];

         for(int part = this.frameStarts[frame]; part < end; ++part) {
            short id = this.partIds[part];
            int right;
            // Each width is read as an unsigned byte and added to the placement's x offset, and
            // the result never drops below 0. For frame 0, ids 1 to 4 have widths 88, 87, 88, 87
            // at x 0, 88, 0, 88, so the maximum is 87 + 88 = 175.
            if ((right = (this.partWidths[id] & 255) + this.offsetX[part]) > max) {
               max = right;
            }
         }

         return max;
      }
   }

   public final int getMaxHeight(int frame, boolean compute) {
      if (!compute) {
         return this.maxHeights[frame];
      } else {
         int max = 0;
         short end = this.frameStarts[frame + 1];

         for(int part = this.frameStarts[frame]; part < end; ++part) {
            short id = this.partIds[part];
            int bottom;
            // This is the same scan on heights and y offsets, so frame 0 gives 163 + 162 = 325.
            if ((bottom = (this.partHeights[id] & 255) + this.offsetY[part]) > max) {
               max = bottom;
            }
         }

         return max;
      }
   }

   public static void drawRegion(Graphics g, Image image, int x, int y, int transform, int anchor) {
      // Draws the whole image through drawRegion so the transform applies, placed by x, y and
      // anchor.
      g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
   }

   public final Hitbox[] getBoxes(int frame) {
      short start = this.frameStarts[frame];
      short end = this.frameStarts[frame + 1];
      Hitbox[] boxes = new Hitbox[end - start];
      int count = 0;

      for(int part = start; part < end; ++part) {
         // Each Hitbox takes only the placement offsets, and part sizes are not used.
         boxes[count++] = new Hitbox(this.offsetX[part], this.offsetY[part], false);
      }

      return boxes;
   }
}
