/*
 * Buffers the whole stream, then walks the GIF's block list while keeping one full-screen ARGB
 * canvas that each image is drawn onto. After every image, a full-size copy of the canvas becomes
 * a frame, paired with the delay from the last graphic control block.
 */
package com.mireno.wedding.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Splits an animated GIF into its frames and their delays for GifDrawable. Each frame's image is
 * handed to BitmapFactory as a one-image GIF of its own; what is left here is reading the blocks,
 * the delays, and laying each image over the frames before it as the disposal method says.
 */
public class GifDecoder {

    private final List<Bitmap> frames = new ArrayList<Bitmap>();
    private final List<Integer> delays = new ArrayList<Integer>();

    /** Reads the whole GIF; a broken or cut-off stream keeps the frames read before the fault. */
    public void read(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int len; (len = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, len);
            }
            // Blocks are located by absolute offset, so the whole file is held in memory first.
            decode(out.toByteArray());
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void decode(byte[] data) {
        // Width and height sit at offsets 6 and 8 and the flags at 10; the global colour table
        // follows the 13-byte header and screen descriptor.
        int width = u16(data, 6), height = u16(data, 8);
        int pos = 13 + colorTableSize(data[10]);
        int[] screen = new int[width * height];
        byte[] control = new byte[0];
        int delay = 0, disposal = 0;
        while (pos < data.length) {
            int start = pos;
            if (data[pos] == 0x21) {
                // An extension block: byte pos+1 is its label and its sub-blocks start at pos+2.
                pos = skipSubBlocks(data, pos + 2);
                if ((data[start + 1] & 0xff) == 0xf9) {
                    control = Arrays.copyOfRange(data, start, pos);
                    // In a graphic control block, byte start+3 holds the disposal method in bits 2
                    // to 4, and start+4 holds the delay in hundredths of a second, so 5 becomes 50
                    // ms.
                    disposal = (data[start + 3] >> 2) & 7;
                    delay = u16(data, start + 4) * 10;
                }
            } else if (data[pos] == 0x2c) {
                int x = u16(data, pos + 1), y = u16(data, pos + 3), w = u16(data, pos + 5), h = u16(data, pos + 7);
                // The descriptor's flags are at pos+9; after the local colour table, one LZW code
                // size byte comes before the data sub-blocks, hence pos+11.
                pos = skipSubBlocks(data, pos + 11 + colorTableSize(data[pos + 9]));
                byte[] gif = alone(data, control, start, pos, w, h);
                Bitmap image = BitmapFactory.decodeByteArray(gif, 0, gif.length);
                // Kept in case disposal 3 asks for the canvas as it was before this image.
                int[] before = screen.clone();
                int[] pixels = new int[w * h];
                image.getPixels(pixels, 0, w, 0, 0, w, h);
                for (int j = 0; j < h && y + j < height; j++) {
                    for (int i = 0; i < w && x + i < width; i++) {
                        // Pixels with zero alpha are skipped, so the transparent colour lets the
                        // earlier canvas show through.
                        if (pixels[j * w + i] >>> 24 != 0) {
                            screen[(y + j) * width + x + i] = pixels[j * w + i];
                        }
                    }
                }
                // createBitmap copies the pixel array, so later changes to screen leave this frame
                // unchanged.
                frames.add(Bitmap.createBitmap(screen, width, height, Bitmap.Config.ARGB_8888));
                delays.add(delay);
                // Disposal 3 restores the earlier canvas, 2 clears the image's area to
                // transparent, and 0 or 1 keep it.
                if (disposal == 3) {
                    screen = before;
                } else if (disposal == 2) {
                    for (int j = y; j < y + h && j < height; j++) {
                        for (int i = x; i < x + w && i < width; i++) {
                            screen[j * width + i] = 0;
                        }
                    }
                }
                // Reset so that an image with no control block of its own gets delay 0 and no
                // transparency.
                control = new byte[0];
                delay = 0;
                disposal = 0;
            } else {
                // Any other byte, including the 0x3b trailer, ends the walk.
                break;
            }
        }
    }

    /**
     * One image of the GIF as a GIF of its own: the header with the screen cut to the image's
     * size, the global colours, its control block and the image moved to the corner.
     */
    private static byte[] alone(byte[] data, byte[] control, int start, int end, int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Example: an image at (10, 20) sized 30x40 becomes a 30x40 GIF with the image at (0, 0).
        int head = 13 + colorTableSize(data[10]);
        out.write(data, 0, 6);
        out.write(w & 0xff);
        out.write(w >> 8);
        out.write(h & 0xff);
        out.write(h >> 8);
        out.write(data, 10, head - 10);
        out.write(control, 0, control.length);
        out.write(0x2c);
        out.write(new byte[4], 0, 4);
        // Copies from start+5, the descriptor's width field, up to end: size, flags, local table
        // and image data.
        out.write(data, start + 5, end - start - 5);
        out.write(0x3b);
        return out.toByteArray();
    }

    private static int colorTableSize(byte flags) {
        // Bit 7 says a table is present and bits 0 to 2 give its size: flags 0x81 give 3 << 2 = 12
        // bytes, four colours of three bytes each.
        return (flags & 0x80) == 0 ? 0 : 3 << ((flags & 7) + 1);
    }

    /** The position after the data sub-blocks that start at pos, each led by its length. */
    private static int skipSubBlocks(byte[] data, int pos) {
        while (data[pos] != 0) {
            // Each block's first byte is its length and a zero length ends the run: lengths 3 and
            // 2 at pos 0 and 4, then 0 at pos 7, return 8.
            pos += (data[pos] & 0xff) + 1;
        }
        return pos + 1;
    }

    private static int u16(byte[] data, int pos) {
        // Little-endian: the bytes 0x2c, 0x01 give 300.
        return (data[pos] & 0xff) | (data[pos + 1] & 0xff) << 8;
    }

    public int getFrameCount() {
        return frames.size();
    }

    public Bitmap getFrame(int index) {
        return frames.get(index);
    }

    /** The frame's display time in milliseconds. */
    public int getDelay(int index) {
        return delays.get(index);
    }
}
