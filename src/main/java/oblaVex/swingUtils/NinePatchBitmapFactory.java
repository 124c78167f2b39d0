package oblaVex.swingUtils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Builds a NinePatchDrawable at run time from a plain bitmap (the theme pictures carry no
 * compiled nine-patch chunk). The chunk is laid out like the serialized Res_png_9patch that the
 * resource compiler writes for a .9.png: one stretchable column range, one stretchable row range,
 * and the nine regions without a fixed color.
 */
public class NinePatchBitmapFactory {

    // Res_png_9patch::NO_COLOR, the region is drawn from the bitmap
    private static final int NO_COLOR = 0x00000001;
    private static final int REGIONS_COUNT = 9;

    /**
     * The stretchable area is given in pixels of the bitmap: columns [left, right) and rows
     * [top, bottom). Everything outside it keeps its size. For a 40x20 picture with top 10, left
     * 20, bottom 15 and right 30, only columns 20 to 29 and rows 10 to 14 are stretched.
     */
    public static NinePatchDrawable createNinePatchWithCapInsets(Resources res, Bitmap bitmap, int top, int left, int bottom, int right, String srcName) {
        byte[] chunk = buildChunk(top, left, bottom, right);
        return new NinePatchDrawable(res, bitmap, chunk, new Rect(), srcName);
    }

    private static byte[] buildChunk(int top, int left, int bottom, int right) {
        // header (4 bytes) + divs and colors offsets (8) + padding (16) + colors offset (4)
        // + 2 x divs + 2 y divs (16) + colors (9 x 4)
        ByteBuffer buffer = ByteBuffer.allocate(4 + 8 + 16 + 4 + 16 + REGIONS_COUNT * 4).order(ByteOrder.nativeOrder());

        buffer.put((byte) 0x01);            // wasDeserialized: anything but -1 marks a chunk
        buffer.put((byte) 0x02);            // numXDivs
        buffer.put((byte) 0x02);            // numYDivs
        buffer.put((byte) REGIONS_COUNT);   // numColors

        // xDivsOffset, yDivsOffset: recomputed when the chunk is read
        buffer.putInt(0);
        buffer.putInt(0);

        // padding left, right, top, bottom
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);

        // colorsOffset: recomputed when the chunk is read
        buffer.putInt(0);

        // x divs (stretchable columns), then y divs (stretchable rows)
        buffer.putInt(left);
        buffer.putInt(right);
        buffer.putInt(top);
        buffer.putInt(bottom);

        for (int i = 0; i < REGIONS_COUNT; i++) {
            buffer.putInt(NO_COLOR);
        }

        return buffer.array();
    }
}
