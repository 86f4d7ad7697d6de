/*
 * Static helpers for a MIDP canvas UI: anchored drawing of strings, characters and images,
 * RecordStore save and load of a single byte record, resource and image loading from the JAR, a
 * four-slot bitmap font loader, and pixel-width word wrapping. setCanvas must run before anything
 * centers on the screen or reads a resource, because centering reads the canvas size and
 * readResource and resourceExists look names up through the canvas class. Font slots share
 * currentSlot: loadFontSlot picks the first slot with no glyph table and makes it current, while
 * setNoShadow and releaseSlot act on whichever slot is current. Text measuring and wrapping use
 * the small plain system font whatever font is passed.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Graphics, font, resource loading and text layout utilities for the MIDlet UI.
 */
public final class UiHelper {

    /**
     * Set by setCanvas; supplies the width and height used for centering and the class whose
     * getResourceAsStream resolves resource paths.
     */
    private static Canvas canvas = null;

    // --- font/bitmap slot system --------------------------------------------
    private static final int MAX_SLOTS = 4;

    /**
     * Index of the font slot that setNoShadow and releaseSlot act on; loadFontSlot and setSlot
     * change it.
     */
    private static byte currentSlot = 0;
    /**
     * Per-slot glyph sheet image; a slot counts as occupied only while its fontTables entry is
     * non-null, not its image entry.
     */
    private static Image[] images = new Image[MAX_SLOTS];
    /**
     * Per-slot map from Character to a packed Integer built by loadFontSlot: advance in bits
     * 24-31, x in bits 12-23, y in bits 0-11 of the glyph sheet.
     */
    private static Hashtable[] fontTables = new Hashtable[MAX_SLOTS];

    /**
     * Per-slot header values read, in this order, from the first six non-empty lines of the font's
     * .dat file.
     */
    private static byte[] rowHeight = new byte[MAX_SLOTS];
    private static byte[] baseline = new byte[MAX_SLOTS];
    private static byte[] columns = new byte[MAX_SLOTS];
    private static byte[] charSpacing = new byte[MAX_SLOTS];
    private static byte[] lineSpacing = new byte[MAX_SLOTS];
    private static byte[] padding = new byte[MAX_SLOTS];
    private static boolean[] loaded = new boolean[MAX_SLOTS];

    /**
     * When true, drawChar skips its black shadow; setNoShadow lets it become true only while the
     * current slot holds both an image and a glyph table.
     */
    private static boolean noShadow = false;
    /**
     * Reset to -1 by each successful openResource; readResource copies exactly this many bytes
     * only when it is positive, and otherwise reads to end of stream.
     */
    private static int resourceLength;

    // =========================================================================
    // Canvas + graphics primitives
    // =========================================================================

    public static void setCanvas(Canvas newCanvas) {
        canvas = newCanvas;
    }

    public static void setColor(Graphics graphics, int color) {
        graphics.setColor(color);
        graphics.getColor();
    }

    public static void setColorRgb(Graphics graphics, int r, int g, int b) {
        // Masking keeps each component in 0..255 by dropping higher bits, so 300 becomes 44 and -1
        // becomes 255.
        graphics.setColor(r & 0xFF, g & 0xFF, b & 0xFF);
        graphics.getColor();
    }

    public static Font defaultFont() {
        return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public static void setFont(Graphics graphics, Font font) {
        graphics.setFont(font);
    }

    public static Font getFont(Graphics graphics) {
        return graphics.getFont();
    }

    public static int getFontHeight(Font font) {
        // Ignores its argument and always measures the small plain system font, matching charWidth
        // and stringWidth.
        return defaultFont().getHeight();
    }

    public static void drawString(Graphics graphics, String str, int x, int y, int anchor) {
        // Anchors 0 and 128 leave x and y as given; otherwise bit 1 centers horizontally and bit 2
        // vertically, and when bit 4 is clear the coordinate is first replaced by the canvas
        // midpoint. Example: anchor 1 on a 176-pixel-wide canvas with a 40-pixel string gives x =
        // 88 - 20 = 68.
        if (anchor != 0 && anchor != 128) {
            if ((anchor & 1) != 0) {
                if ((anchor & 5) == 1) {
                    x = canvas.getWidth() / 2;
                }
                x -= graphics.getFont().stringWidth(str) / 2;
            }
            if ((anchor & 2) != 0) {
                if ((anchor & 6) == 2) {
                    y = canvas.getHeight() / 2;
                }
                y -= graphics.getFont().getHeight() / 2;
            }
        }

        // Draws in a fixed color one pixel above y with anchor 0, which MIDP treats as top-left,
        // then leaves the graphics color black for later calls.
        graphics.setColor(0xFECB67);
        graphics.drawString(str, x, y - 1, 0);
        graphics.setColor(0x000000);
    }

    public static void drawChar(Graphics graphics, char ch, int x, int y, int anchor) {
        // The shadow goes one pixel up and left in black, and the caller's color is restored
        // before the main glyph is drawn over it.
        if (!noShadow) {
            int oldColor = graphics.getColor();
            graphics.setColor(0);
            graphics.drawChar(ch, x - 1, y - 1, 0);
            graphics.setColor(oldColor);
        }
        graphics.drawChar(ch, x, y, 0);
    }

    public static int charWidth(Font font, char ch) {
        // Measures with the small system font whatever font is passed; wrapText takes all its
        // widths from here.
        return defaultFont().charWidth(ch);
    }

    public static int stringWidth(Font font, String str) {
        return defaultFont().stringWidth(str);
    }

    public static boolean drawImage(Graphics graphics, Image image, int x, int y, int anchor) {
        if (image != null && graphics != null) {
            // Same centering rules as drawString but using the image's own width and height;
            // returns false without drawing when image or graphics is null.
            if (anchor != 0 && anchor != 128) {
                if ((anchor & 1) != 0) {
                    if ((anchor & 5) == 1) {
                        x = canvas.getWidth() / 2;
                    }
                    x -= image.getWidth() / 2;
                }
                if ((anchor & 2) != 0) {
                    if ((anchor & 6) == 2) {
                        y = canvas.getHeight() / 2;
                    }
                    y -= image.getHeight() / 2;
                }
            }
            graphics.drawImage(image, x, y, 0);
            return true;
        }
        return false;
    }

    public static void drawRect(Graphics graphics, int x, int y, int w, int h) {
        // Graphics.drawRect outlines width+1 by height+1 pixels, so subtracting 1 makes the
        // outline cover exactly w by h.
        graphics.drawRect(x, y, w - 1, h - 1);
    }

    public static void fillRect(Graphics graphics, int x, int y, int w, int h) {
        graphics.fillRect(x, y, w, h);
    }

    public static void drawLine(Graphics graphics, int x, int y, int x2, int y2) {
        graphics.drawLine(x, y, x2, y2);
    }

    // =========================================================================
    // RecordStore convenience wrappers
    // =========================================================================

    public static void saveRecord(String name, byte[] data) {
        if (name == null || data == null) return;

        RecordStore store = null;
        try {
            // Deleting first makes the freshly created store hold only this record, which then
            // gets record ID 1, the ID loadRecord reads; when no store exists the delete throws
            // and that is ignored.
            RecordStore.deleteRecordStore(name);
        } catch (Exception ex) {
        }
        try {
            store = RecordStore.openRecordStore(name, true);
            store.addRecord(data, 0, data.length);
        } catch (Exception ex) {
        }
        // Closing runs even after a failed add, so the store handle is not left open.
        try {
            if (store != null) store.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    public static byte[] loadRecord(String name) {
        byte[] data = null;
        RecordStore store = null;
        try {
            // Opening with create set to true turns a missing store into an empty one, so the
            // result is null rather than an exception; any other RMS failure also yields null.
            store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() != 0) {
                data = store.getRecord(1);
            }
        } catch (Exception ex) {
        }
        try {
            if (store != null) store.closeRecordStore();
        } catch (Exception ex) {
        }
        return data;
    }

    // =========================================================================
    // Frame / text layout helpers
    // =========================================================================

    public static void drawFrame(TextLayout layout, int width, int height) {
        int margin = 8;
        // Both dimensions must exceed a threshold for its case to apply: above 230 passes 16 as
        // the last argument, above 120 passes 0, above 100 passes 8, each with an 8-pixel inset on
        // all sides. Example: 240x200 fails the 230 test on height and passes 0.
        if (height > 100 && width > 100) {
            if (height > 120 && width > 120) {
                if (height > 230 && width > 230) {
                    layout.layout(margin, margin, width - margin, height - margin, 16);
                } else {
                    layout.layout(margin, margin, width - margin, height - margin, 0);
                }
            } else {
                layout.layout(margin, margin, width - margin, height - margin, 8);
            }
        } else {
            // Small screens keep the origin at 0,0 and pull the far edges in by 8 horizontally and
            // 1 vertically.
            layout.layout(0, 0, width - margin, height - 1, 8);
        }
    }

    // =========================================================================
    // Resource loading
    // =========================================================================

    public static byte[] readResource(String name) {
        byte[] data = null;
        InputStream in = null;

        // openResource returns null for a missing resource or an unset canvas, and that null is
        // passed straight back.
        if ((in = openResource(name)) == null) {
            return null;
        }

        try {
            if (resourceLength > 0) {
                data = new byte[resourceLength];
                int b;
                for (int i = 0; i < resourceLength; i++) {
                    b = in.read();
                    // Converts the 0..255 value from read into the matching signed byte, e.g. 200
                    // becomes -56.
                    data[i] = b < 0x80 ? (byte) b : (byte) -(256 - b);
                }
            } else {
                ByteArrayOutputStream bos = null;
                try {
                    bos = new ByteArrayOutputStream();
                    int b;
                    // Copies byte by byte until read returns -1 at end of stream; the growable
                    // buffer needs no known length.
                    while ((b = in.read()) >= 0) {
                        bos.write(b);
                    }
                    data = bos.toByteArray();
                } catch (Exception ex) {
                    // intentionally ignore
                }
                try {
                    if (bos != null) bos.close();
                } catch (Exception ex) {
                }
            }
        } catch (Exception ex) {
        }

        try {
            if (in != null) in.close();
        } catch (Exception ex) {
        }

        System.gc();
        return data;
    }

    public static boolean resourceExists(String name) {
        // Opens the stream only to test for presence, then closes it.
        InputStream in = openResource(name);
        if (in != null) {
            try {
                if (in != null) in.close();
            } catch (Exception ex) {
            }
            return true;
        }
        return false;
    }

    private static InputStream openResource(String name) {
        InputStream in = null;
        // A leading slash makes Class.getResourceAsStream resolve the name from the JAR root
        // instead of relative to the canvas class's package; an empty name is passed unchanged.
        if (name.length() > 0 && name.charAt(0) != '/') {
            name = "/" + name;
        }
        try {
            // With canvas still null this throws NullPointerException, which the catch turns into
            // a null result.
            if ((in = canvas.getClass().getResourceAsStream(name)) == null) {
                return null;
            }
            resourceLength = -1;
            return in;
        } catch (Exception ex) {
            return null;
        }
    }

    // =========================================================================
    // Image loading with png/jpg fallback
    // =========================================================================

    public static Image loadImage(String name) {
        Image image = null;

        try {
            // Tries the exact name, then with .png, then with .jpg appended, each through
            // Image.createImage(String), which throws rather than returning null when the resource
            // is absent or cannot be decoded.
            image = Image.createImage(name);
        } catch (Exception ex) {
        }

        try {
            if (image == null) {
                image = Image.createImage(name + ".png");
            }
        } catch (Exception ex) {
        }

        try {
            if (image == null) {
                image = Image.createImage(name + ".jpg");
            }
        } catch (Exception ex) {
        }

        try {
            byte[] data = null;
            // Byte fallback: because && binds tighter than ||, the bare name is read only when it
            // already ends in .png or .jpg; otherwise, or if that read finds nothing, name.png and
            // then name.jpg are tried, and the first bytes found are decoded.
            if (image == null && ((name.endsWith(".png") || name.endsWith(".jpg"))
                    && (data = readResource(name)) != null
                    || (data = readResource(name + ".png")) != null
                    || (data = readResource(name + ".jpg")) != null)) {
                image = Image.createImage(data, 0, data.length);
                System.gc();
            }
        } catch (Exception ex) {
        }

        return image;
    }

    // =========================================================================
    // Misc
    // =========================================================================

    public static void pauseForGc() {
        // Requests a collection and then sleeps 50 ms; an interrupt ends the sleep early and is
        // ignored.
        System.gc();
        try {
            Thread.sleep(50L);
        } catch (Exception ex) {
        }
    }

    // =========================================================================
    // UTF string helpers
    // =========================================================================

    /**
     * Reads one line from <code>text</code> starting at <code>pos</code> into
     * <code>sb</code>, dropping '\r' characters and skipping empty lines, and
     * returns the index just past the line break.
     */
    private static int readLine(StringBuffer sb, String text, int pos) {
        // Clears the buffer on each call, so the caller can reuse one StringBuffer for every line.
        sb.setLength(0);
        while (true) {
            if (pos < text.length() && text.charAt(pos) != '\n') {
                if (text.charAt(pos) != '\r') {
                    sb.append(text.charAt(pos));
                }
                pos++;
                continue;
            }
            // A non-empty line ends here; an empty line is skipped by stepping past its newline,
            // and at end of text the method stops, returning one past the length. Example: from 0
            // in "12\r\n\n5" it returns 4 holding "12"; from 4 it skips the blank line and returns
            // 7 holding "5".
            if (sb.length() != 0 || pos >= text.length()) {
                return pos + 1;
            }
            pos++; // an empty line
        }
    }

    public static String readUtfString(byte[] data) {
        if (data == null) return null;

        // Rewrites the first two bytes as a big-endian length of data.length - 2, the prefix
        // DataInputStream.readUTF expects, so the rest of the array decodes as one modified UTF-8
        // string; the third byte becomes a space (32). Example: a 10-byte array gets prefix 0, 8.
        // The caller's array is changed in place, and any decode error yields null.
        data[0] = (byte) ((data.length - 2) >> 8);
        data[1] = (byte) (data.length - 2);
        data[2] = (byte) 32;

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);

        String result = null;
        try {
            result = dis.readUTF();
            dis.close();
            bais.close();
        } catch (Exception ex) {
        }
        return result;
    }

    // =========================================================================
    // Font-slot system
    // =========================================================================

    public static void setSlot(int slot) {
        // Out-of-range values leave the current slot unchanged.
        if (slot >= 0 && slot < MAX_SLOTS) {
            currentSlot = (byte) slot;
        }
    }

    public static boolean isNoShadow() {
        return noShadow;
    }

    public static void setNoShadow(boolean value) {
        if (images[currentSlot] == null || fontTables[currentSlot] == null) {
            noShadow = false;
        } else {
            noShadow = value;
        }
    }

    public static void releaseSlot() {
        // Nulling the glyph table marks the slot free for the next loadFontSlot; noShadow is reset
        // because it is one global flag, not per slot.
        if (fontTables[currentSlot] != null) {
            fontTables[currentSlot].clear();
        }
        fontTables[currentSlot] = null;
        images[currentSlot] = null;

        noShadow = false;
        loaded[currentSlot] = false;
        pauseForGc();
    }

    /**
     * Load a picfont (.dat + image) into the first free font slot.
     *
     * @param resourcePath path to the image resource
     * @return slot index (0-3), or -1 on failure
     */
    public static int loadFontSlot(String resourcePath) {
        int slot = 0;
        // Occupancy is decided by fontTables alone; on any failure below, the table stays null, so
        // the slot stays free although currentSlot already points at it.
        while (slot < MAX_SLOTS && fontTables[slot] != null) {
            slot++;
        }
        if (slot == MAX_SLOTS) {
            return -1;
        }

        currentSlot = (byte) slot;
        images[currentSlot] = null;

        if ((images[currentSlot] = loadImage(resourcePath)) == null) {
            return -1;
        }

        // The metrics file shares the image path up to its last dot, so /font.png reads /font.dat;
        // a path with no dot makes substring throw StringIndexOutOfBoundsException.
        String datPath = resourcePath.substring(0, resourcePath.lastIndexOf('.')) + ".dat";
        byte[] datBytes = readResource(datPath);
        if (datBytes == null) {
            images[currentSlot] = null;
            return -1;
        }

        String datString = readUtfString(datBytes);
        if (datString == null) {
            images[currentSlot] = null;
            return -1;
        }

        if (fontTables[currentSlot] == null) {
            fontTables[currentSlot] = new Hashtable();
        } else {
            fontTables[currentSlot].clear();
        }

        StringBuffer line = new StringBuffer();
        int pos;

        pos = readLine(line, datString, 0);
        // Each of the six header lines must hold an integer in byte range; otherwise
        // Byte.parseByte throws NumberFormatException, which this method does not catch.
        rowHeight[currentSlot] = Byte.parseByte(line.toString().trim());

        pos = readLine(line, datString, pos);
        baseline[currentSlot] = Byte.parseByte(line.toString().trim());

        pos = readLine(line, datString, pos);
        columns[currentSlot] = Byte.parseByte(line.toString().trim());

        pos = readLine(line, datString, pos);
        charSpacing[currentSlot] = Byte.parseByte(line.toString().trim());

        pos = readLine(line, datString, pos);
        lineSpacing[currentSlot] = Byte.parseByte(line.toString().trim());

        pos = readLine(line, datString, pos);
        padding[currentSlot] = Byte.parseByte(line.toString().trim());

        int curX = 0;
        int curY = 0;

        // Each remaining line of the form advance:chars gives every character after the colon the
        // same glyph cell, and lines without a colon are ignored; cells run left to right in rows
        // rowHeight pixels tall, wrapping when a cell would pass the image width.
        while (pos < datString.length()) {
            pos = readLine(line, datString, pos);
            String s = line.toString().trim();

            int colonIdx;
            if ((colonIdx = s.indexOf(':')) >= 0) {
                int advance = Integer.parseInt(s.substring(0, colonIdx));
                // Example: with a 100-pixel-wide image, rowHeight 10, curX 95 and advance 8, 103 >
                // 100 moves the cell to x 0, y 10, giving packed = 8<<24 | 0<<12 | 10, after which
                // curX becomes 8.
                if (curX + advance > images[currentSlot].getWidth()) {
                    curX = 0;
                    curY += rowHeight[currentSlot];
                }

                // packed: [8-bit advance] [12-bit curX] [12-bit curY]
                int packed = (advance & 0xFF) << 24 | (curX & 0xFFF) << 12 | curY & 0xFFF;

                for (int k = colonIdx + 1; k < s.length(); k++) {
                    // A character listed again on a later line overwrites its earlier entry.
                    fontTables[currentSlot].put(new Character(s.charAt(k)), new Integer(packed));
                }

                curX += advance;
                if (curX > images[currentSlot].getWidth()) {
                    curX = 0;
                    curY += rowHeight[currentSlot];
                }
            }
        }

        line.setLength(0);
        pauseForGc();
        // Returns the slot just filled, which also stays the current slot.
        return currentSlot;
    }

    // =========================================================================
    // Text wrapping
    // =========================================================================

    /**
     * Word-wrap <code>text</code> at <code>maxWidth</code> pixels using
     * character metrics from the small system font (see charWidth).
     *
     * Each line is packed into one entry of <code>out</code>:
     * <pre>
     *   bits 18-31  start index in text   (14 bits)
     *   bits 10-17  length of this line   ( 8 bits)
     *   bits  0-9   line pixel width      (10 bits)
     * </pre>
     *
     * @param  maxWidth max pixel width per line
     * @param  font     unused; widths come from charWidth
     * @return number of lines, at most out.length
     */
    public static int wrapText(String text, int maxWidth, int[] out, Font font) {
        int segIdx       = 0;
        int curWidth     = 0;
        int segStart     = 0;
        // breakPos above 0 signals that the current line ends at that index; lastSpace and
        // widthAtSpace remember the last inner space so a line can be cut there.
        int breakPos     = -1;
        int lastSpace    = -1;
        int widthAtSpace = 0;   // pixel width before the space at 'lastSpace'
        int spacePixels  = charWidth(font, ' ');

        // Entries are cleared first because each line is assembled by OR-ing fields into its
        // entry.
        for (int i = 0; i < out.length; i++) out[i] = 0;

        int pos = 0;
        while (pos < text.length()) {
            char ch = text.charAt(pos);

            if (ch == '\n') {
                breakPos = pos;
                pos++;
            } else if (ch == ' ') {
                // Spaces at the start of a line add no width and move the line start past them.
                if (curWidth == 0) {
                    pos++;
                    segStart = pos;
                } else {
                    lastSpace = pos;
                    widthAtSpace = curWidth;
                    pos++;
                    curWidth += spacePixels;
                }
            } else {
                int charW = charWidth(font, ch);
                if (curWidth > 0 && curWidth + charW > maxWidth) {
                    // When the next character would overflow, the line is cut at the last space,
                    // rewinding pos to it and restoring the width measured before it; with no
                    // space the break falls just before this character, splitting the word. A
                    // character wider than maxWidth is still taken on an empty line, since
                    // curWidth is 0.
                    if (lastSpace > 0) {
                        breakPos = lastSpace;
                        pos = lastSpace;
                        curWidth = widthAtSpace;
                    } else {
                        breakPos = pos;
                    }
                } else {
                    curWidth += charW;
                    pos++;
                }
            }

            // Example: "ab cd" with 5-pixel letters, 3-pixel spaces and maxWidth 12: after "ab "
            // the width is 13, 'c' would overflow, so the line is cut at the space as start 0,
            // length 2, width 10; the next pass skips that space, and the flush emits start 3,
            // length 2, width 10, returning 2.
            if (breakPos > 0) {
                out[segIdx] |= (segStart       & 0x3FFF) << 18;
                out[segIdx] |= ((breakPos - segStart) & 0xFF)   << 10;
                out[segIdx] |= (curWidth       & 0x3FF);
                // Stops once out is full; any text after this line gets no entry.
                if (++segIdx >= out.length) {
                    return segIdx;
                }
                lastSpace = -1;
                breakPos  = -1;
                curWidth  = 0;
                segStart  = pos;
            }
        }

        // flush remaining
        out[segIdx] |= (segStart                    & 0x3FFF) << 18;
        // The last line always gets an entry, even when empty, so the result is at least 1 and out
        // must hold at least one element.
        out[segIdx] |= ((text.length() - segStart)  & 0xFF)   << 10;
        out[segIdx] |=  curWidth                    & 0x3FF;
        return segIdx + 1;
    }
}
