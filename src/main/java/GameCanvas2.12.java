import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas2 extends Canvas implements Runnable {

    private static byte mode;
    private static int state;
    private static int fontColor;
    public static int lineHeight;
    private static int menuIndex;
    private static int lineHeight2;
    private static int tickCount;
    private static int timer;
    private static int arrowDx;
    private static TileSprite[] cards;
    private static final int[] bulletSpeeds;
    private static byte[] cardFlags;
    private static int eraIndex;
    private static final int[][] frameTable;
    private static byte[] fontData;
    private static boolean canAnimate;
    private static TileSprite borderSprite; // box border sprite
    private static TextLayout infoPanel;
    private static int contentX; // panel x position
    private static int contentWidth;
    private static int boxY;
    private static int boxHeight;
    private static final int[][][] colorSteps;
    private static final int[][][] levelData;
    private static final int mapRows;
    private static final int[][] menuBounds;
    private static int currentColumn;
    private static int selectedRow;
    private static int activePanel;
    private static int columnSpacing;
    private static int columnHeight;
    private static int cursorLimit;
    private static int columnY; // y position of the columns
    private static int extraPoints;
    private static Image rowImage;
    private static TileSprite[] cardSprites;
    private static Image cardFrame;
    private static Image cardMark;
    private static TileSprite backdropSprite;
    private static int rowGap, rowCount, firstVisible;
    private static boolean isScrollable;
    private static TileSprite headerSprite;
    private static TileSprite arrow; // scroll arrows
    private static String[] encodedStrings2;
    private static byte[] resourceData;
    private static MIDlet midlet;
    private Image headerImage;
    private byte headerCode = 2;
    private final byte[] headerBuffer = new byte[256]; // rc4 sbox
    private int headerOffset;
    private int headerLength;
    private int headerFlags;
    private int headerVersion;
    private int headerSize;
    private int headerCount;
    private int headerChecksum;
    private long headerTime;
    private int headerIndex;
    private byte[] headerData;
    private int[] headerTable;
    private static int doneCount;

    private static void drawColumn(Graphics g2, int x, int y, int colNum, boolean drawCards) {
        if (colNum < 0) {
            return;
        }
        final int cx = g2.getClipX();
        final int cy = g2.getClipY();
        final int cwidth = g2.getClipWidth();
        final int cheight = g2.getClipHeight();

        int displayCards;
        int padding;
        int nRows = levelData[colNum].length;
        nRows = Math.min(nRows, rowCount); // limit to the visible rows
        displayCards = nRows;
        padding = (columnHeight - (rowImage.getHeight() * displayCards + rowGap * (displayCards - 1))) >> 1;
        final int startY = y;
        y += padding;

        final int panelX = x + 20 + cardSprites[0].tileWidth + cardSprites[1].tileWidth;
        final int blockHeight4 = rowImage.getHeight() - 6;

        for (int row = firstVisible; row < firstVisible + displayCards; ++row) {
            boolean selected = false;
            int x2 = panelX + 8;
            final int block_0_type = levelData[colNum][row][3] & 3;
            final int block_1_type = levelData[colNum][row][3] >> 2;
            // frames actually shown for the two halves of the card
            int frame0;
            int frame1;
            int textOffset;
            if (GameCanvas2.countNeighbors(colNum, row) == 0) {
                if (block_0_type == block_1_type) {
                    frame1 = frame0 = 4;
                } else {
                    if (GameCanvas2.countNeighbors(colNum - 1,
                            GameCanvas2.menuBounds[GameCanvas2.levelData[colNum][row][1]][1]) == 0) {
                        frame0 = 4;
                    } else {
                        frame0 = block_0_type;
                    }
                    if (GameCanvas2.countNeighbors(colNum - 1,
                            GameCanvas2.menuBounds[GameCanvas2.levelData[colNum][row][2]][1]) == 0) {
                        frame1 = 4;
                    } else {
                        frame1 = block_1_type;
                    }
                }
                GameCanvas2.setFontColor(menuIndex);
                textOffset = (rowImage.getHeight() - lineHeight2) >> 1;
            } else {
                GameCanvas2.setFontColor(fontColor);
                textOffset = (rowImage.getHeight() - lineHeight) >> 1;
                frame0 = block_0_type;
                frame1 = block_1_type;
            }
            final String info = GameCanvas2.getTechName(GameCanvas2.levelData[colNum][row][0]);
            final int len2 = UiHelper.stringWidth2(null, info);
            int y2 = y + textOffset;
            int x3 = panelX + rowImage.getWidth() - 8 - 8 - len2 - 3;
            // Card selected.
            if (row == selectedRow && colNum == currentColumn) {
                selected = true;
                y2--;
                x3 += 6;
            } else {
                x2 += 8;
            }
            if (block_0_type == block_1_type) {
                drawGradientBar(g2, frame0, x2, y + 3, blockHeight4, selected, false);
                drawGradientBar(g2, frame0, panelX + (rowImage.getWidth() >> 1), y + 3, blockHeight4, selected, true);
            } else {
                drawGradientBar(g2, frame0, x2, y + 3, blockHeight4 >> 1, selected, false);
                drawGradientBar(g2, frame0, panelX + (rowImage.getWidth() >> 1), y + 3, blockHeight4 >> 1, selected, true);
                drawGradientBar(g2, frame1, x2, y + 3 + (blockHeight4 >> 1), blockHeight4 >> 1, selected, false);
                drawGradientBar(g2, frame1, panelX + (rowImage.getWidth() >> 1), y + 3 + (blockHeight4 >> 1), blockHeight4 >> 1, selected, true);
            }
            UiHelper.drawString(g2, info, x3, y2, 0);
            if (selected) {
                UiHelper.drawImage(g2, rowImage, panelX, y, 0);
            }
            if (drawCards && colNum > 0) {
                if (block_0_type == block_1_type) {
                    cardSprites[1].setOffset(panelX - cardSprites[1].tileWidth - 10, y + (rowImage.getHeight() - cardSprites[1].tileHeight >> 1));
                    cardSprites[1].setFrame(frame0);
                    cardSprites[1].paint(g2);

                    if (row < levelData[colNum].length - 1 && levelData[colNum][row][1] == levelData[colNum][row + 1][1] && levelData[colNum][row][2] == -1 && levelData[colNum][row + 1][2] == -1) {
                        if (frame0 != 4) {
                            frame1 = levelData[menuBounds[levelData[colNum][row][1]][0]][menuBounds[levelData[colNum][row][1]][1]][3] & 3;
                        }
                        cardSprites[0].setOffset(panelX - cardSprites[0].tileWidth - cardSprites[1].tileWidth - 10, y + ((rowImage.getHeight() << 1) + rowGap - cardSprites[0].tileHeight >> 1));
                        cardSprites[0].setFrame(frame1);
                        cardSprites[0].paint(g2);

                        cardSprites[2].setOffset(panelX - cardSprites[1].tileWidth - 10 - cardSprites[2].tileWidth,
                                y + (rowImage.getHeight() - cardSprites[1].tileHeight >> 1) + 2);
                        cardSprites[2].setFrame(frame0);
                        cardSprites[2].paint(g2);
                    } else if (row > 0 && levelData[colNum][row][1] == levelData[colNum][row - 1][1] && levelData[colNum][row][2] == -1 && levelData[colNum][row - 1][2] == -1) {
                        cardSprites[2].setOffset(panelX - cardSprites[1].tileWidth - 10 - cardSprites[2].tileWidth,
                                y + (rowImage.getHeight() + cardSprites[1].tileHeight >> 1) - 2 - cardSprites[2].drawHeight);
                        cardSprites[2].setFrame(frame0 + 5);
                        cardSprites[2].paint(g2);
                    } else {
                        cardSprites[0].setOffset(panelX - cardSprites[0].tileWidth - cardSprites[1].tileWidth - 10,
                                y + (rowImage.getHeight() - cardSprites[0].tileHeight >> 1));
                        cardSprites[0].setFrame(frame0);
                        cardSprites[0].paint(g2);
                    }
                } else {
                    clipRect(g2, cx, y + (rowImage.getHeight() >> 1) - cardSprites[1].tileHeight + 2, cwidth, cardSprites[1].tileHeight - 2);
                    cardSprites[1].setOffset(panelX - cardSprites[1].tileWidth - 10, y + (rowImage.getHeight() >> 1) - cardSprites[1].tileHeight + 2);
                    cardSprites[1].setFrame(frame0);
                    cardSprites[1].paint(g2);
                    cardSprites[0].setOffset(panelX - cardSprites[0].tileWidth - cardSprites[1].tileWidth - 10, y + (rowImage.getHeight() >> 1) - cardSprites[0].tileHeight);
                    cardSprites[0].setFrame(frame0);
                    cardSprites[0].paint(g2);
                    setClip(g2, cx, cy, cwidth, cheight);
                    clipRect(g2, cx, y + (rowImage.getHeight() >> 1), cwidth, cardSprites[1].tileHeight);
                    cardSprites[1].setOffset(panelX - cardSprites[1].tileWidth - 10, y + (rowImage.getHeight() >> 1) - 2);
                    cardSprites[1].setFrame(frame1);
                    cardSprites[1].paint(g2);
                    cardSprites[0].setOffset(panelX - cardSprites[0].tileWidth - cardSprites[1].tileWidth - 10, y + (rowImage.getHeight() >> 1));
                    cardSprites[0].setFrame(frame1);
                    cardSprites[0].paint(g2);
                    setClip(g2, cx, cy, cwidth, cheight);
                }
            }

            // Column 5 gets no connector on its right side.
            if (drawCards && colNum != 5) {
                if (colNum >= eraIndex || GameCanvas2.countNeighbors(colNum, row) != 2) {
                    frame0 = 4;
                }
                cardSprites[0].setOffset(panelX + rowImage.getWidth() + 10, y + (rowImage.getHeight() - cardSprites[0].tileHeight >> 1));
                cardSprites[0].setFrame(frame0);
                cardSprites[0].paint(g2);
                cardSprites[1].setOffset(panelX + rowImage.getWidth() + 10 + cardSprites[0].tileWidth, y + (rowImage.getHeight() - cardSprites[1].tileHeight >> 1));
                cardSprites[1].setFrame(frame0);
                cardSprites[1].paint(g2);
            }
            y += rowImage.getHeight() + rowGap;
        }

        // Draw the left-side of each card and its type.
        int rowY = startY + (columnHeight - (rowImage.getHeight() * displayCards + rowGap * (displayCards - 1)) >> 1);
        clipRect(g2, panelX, rowY, rowImage.getWidth() >> 1, rowImage.getHeight() * displayCards + rowGap * (displayCards - 1));
        for (int row = firstVisible; row < firstVisible + displayCards; ++row) {
            if (row != selectedRow || colNum != currentColumn) {
                UiHelper.drawImage(g2, rowImage, panelX + 8, rowY, 0);
                if (GameCanvas2.countNeighbors(colNum, row) != 2) {
                    UiHelper.drawImage(g2, cardFrame, panelX + 8, rowY, 0);
                    if (GameCanvas2.countNeighbors(colNum, row) == 0) {
                        UiHelper.drawImage(g2, cardMark, panelX + 8 + 8, rowY + (cardFrame.getHeight() - cardMark.getHeight() >> 1), 0);
                    }
                } else {
                    backdropSprite.setFrame(GameCanvas2.levelData[colNum][row][0]);
                    backdropSprite.setOffset(panelX + 8 + 8 + 5, rowY + (cardFrame.getHeight() - backdropSprite.tileHeight >> 1));
                    backdropSprite.paint(g2);
                }
            } else {
                if (GameCanvas2.countNeighbors(colNum, row) == 2) {
                    backdropSprite.setFrame(GameCanvas2.levelData[colNum][row][0]);
                    backdropSprite.setOffset(panelX + 8 + 5, rowY + (cardFrame.getHeight() - backdropSprite.tileHeight >> 1));
                    backdropSprite.paint(g2);
                } else {
                    UiHelper.drawImage(g2, cardFrame, panelX, rowY, 0);
                    if (GameCanvas2.countNeighbors(colNum, row) == 0) {
                        UiHelper.drawImage(g2, cardMark, panelX + 8, rowY + (cardFrame.getHeight() - cardMark.getHeight() >> 1), 0);
                    }
                }
            }
            rowY += rowImage.getHeight() + rowGap;
        }
        // Draw the right-side of the card.
        rowY = startY + (columnHeight - (rowImage.getHeight() * displayCards + rowGap * (displayCards - 1)) >> 1);
        setClip(g2, cx, cy, cwidth, cheight);
        clipRect(g2, panelX + (rowImage.getWidth() >> 1), rowY, rowImage.getWidth() >> 1, rowImage.getHeight() * displayCards + rowGap * (displayCards - 1));
        for (int row = firstVisible; row < firstVisible + displayCards; ++row) {
            if (row == selectedRow && colNum == currentColumn) {
                rowY += rowImage.getHeight() + rowGap;
                continue;
            }
            UiHelper.drawImage(g2, rowImage, panelX - 8, rowY, 0);
            rowY += rowImage.getHeight() + rowGap;
        }
        setClip(g2, cx, cy, cwidth, cheight);
    }

    private static void drawPanel(Graphics g2) {
        int xx;
        int yy;
        GameCanvas2.setFontColor(fontColor);
        // check if this column needs scrolling
        boolean fullMenu = rowCount >= mapRows;
        if (activePanel != cursorLimit) {
            // draw the neighbouring column while sliding
            if (activePanel > cursorLimit) {
                drawColumn(g2, activePanel - columnSpacing, columnY, currentColumn - 1, fullMenu);
            } else {
                drawColumn(g2, activePanel + columnSpacing, columnY, currentColumn + 1, fullMenu);
            }
            // draw the current column
            drawColumn(g2, activePanel, columnY, currentColumn, fullMenu);
        } else {
            drawColumn(g2, activePanel, columnY, currentColumn, true);
            if (!fullMenu) {
                if (firstVisible > 0) {
                    arrow.setFrame(0);
                    arrow.setOffset(activePanel + (columnSpacing - arrow.tileWidth >> 1), columnY);
                    arrow.paint(g2);
                }
                if (firstVisible + rowCount < GameCanvas2.levelData[currentColumn].length) {
                    arrow.setFrame(1);
                    arrow.setOffset(activePanel + (columnSpacing - arrow.tileWidth >> 1), columnY + columnHeight - 2);
                    arrow.paint(g2);
                }
            }
        }
        xx = cursorLimit + (columnSpacing - headerSprite.tileWidth >> 1);
        yy = columnY + columnHeight + (borderSprite.tileHeight >> 2);
        headerSprite.setFrame(2);
        headerSprite.setOffset(xx, yy);
        headerSprite.paint(g2);
        xx += headerSprite.tileWidth;
        yy += headerSprite.tileHeight - lineHeight2 >> 1;
        GameCanvas2.setFontColor(menuIndex);
        UiHelper.drawString(g2, new StringBuffer().append("").append(extraPoints).toString(), xx, yy, 0);
        xx = columnY + columnHeight + headerSprite.tileHeight;
        yy = contentX;
        final int dWidth = contentX + contentWidth;
        borderSprite.setFrame(4);
        while (yy <= dWidth) {
            borderSprite.setOffset(yy, xx);
            borderSprite.paint(g2);
            yy += borderSprite.tileWidth;
        }
        if (isScrollable) {
            final int cx = g2.getClipX();
            final int cy = g2.getClipY();
            final int cW = g2.getClipWidth();
            final int cH = g2.getClipHeight();
            clipRect(g2, contentX, boxY + 3, contentWidth, boxHeight - 3 - 3);
            infoPanel.paint(g2, true, true);
            setClip(g2, cx, cy, cW, cH);
        } else {
            infoPanel.paint(g2, true, true);
        }
    }

    private void initRc4(byte[] key) {
        for (int i = 0; i < 256; i++) {
            headerBuffer[i] = (byte) i;
        }
        int idx2 = 0;
        for (int i = 0; i < 256; i++) {
            idx2 = (idx2 + headerBuffer[i] + key[i % key.length]) & 0xff;
            final byte tmp = headerBuffer[i];
            headerBuffer[i] = headerBuffer[idx2];
            headerBuffer[idx2] = tmp;
        }
        headerOffset = 0;
        headerLength = 0;
    }

    /**
     * Multiplicative hash over the bytes of the string, last byte first.
     */
    private static final int hashString(String string) {
        final byte[] bytes = string.getBytes();
        int hash = 0x93;
        try {
            int i = bytes.length;
            while (i > 0) {
                hash *= 0x93;
                hash ^= bytes[--i];
            }
        } catch (final Exception e) {
        }
        return hash;
    }

    public static long timeMillis() {
        if (doneCount >= 1) {
            return System.currentTimeMillis();
        }
        return 0L;
    }

    public static InputStream openResource(Class context, String string) {
        InputStream inputStream;
        if (doneCount >= 1) {
            if (context != null) {
                inputStream = context.getResourceAsStream(string);
            } else {
                if (!string.startsWith("/")) {
                    string = new StringBuffer().append("/").append(string).toString();
                }
                inputStream = ("".getClass()).getResourceAsStream(string);
            }
        } else {
            inputStream = null;
        }
        return inputStream;
    }

    private static String decodeString(String string) {
        final int nChars = string.length();
        final char[] dest = new char[nChars];
        string.getChars(0, nChars, dest, 0);

        int xorValue = 0;
        for (int i = 0; i < dest.length; i++) {
            dest[i] = (char) ((dest[i] - 1) ^ xorValue++);
        }

        return new String(dest);
    }

    private void crypt(final byte[] src, int srcOffset, final byte[] dst, int dstOffset, final int len) {
        int i = this.headerOffset;
        int j = this.headerLength;
        for (int cnt = 0; cnt < len; ++cnt) {

            final byte[] sbox = this.headerBuffer;
            final byte[] dataBuf3 = src;
            final int srcIdx = cnt;
            final int dstIdx = cnt;

            i = i + 1 & 255;
            j = j + (sbox[i] & 255) & 255;
            final byte b = sbox[i];
            sbox[i] = sbox[j];
            sbox[j] = b;
            final byte b1 = (byte) (sbox[i] + sbox[j] & 255);
            dst[dstIdx] = (byte) (dataBuf3[srcIdx + 8] ^ sbox[b1 & 255]);
        }

        this.headerOffset = i;
        this.headerLength = j;
    }

    private final void resetSha1() {
        headerFlags = 0x67452301;
        headerVersion = 0xefcdab89;
        headerSize = 0x98badcfe;
        headerCount = 0x10325476;
        headerChecksum = 0xc3d2e1f0;
        headerTime = 0L;
        headerIndex = 0;
        headerData = new byte[64];
        headerTable = new int[80];
    }

    private static void writeInt(final byte[] _arr, int offset, final int val) {
        _arr[offset] = (byte) (val >> 24);
        _arr[offset + 1] = (byte) (val >>> 16);
        _arr[offset + 2] = (byte) (val >>> 8);
        _arr[offset + 3] = (byte) val;
    }

    private void processBlock(final byte[] block, int offset) {
        final int[] buffer = this.headerTable;
        for (int idx = 0; idx < 16; ++idx) {
            buffer[idx] = block[offset] << 24 | (block[offset + 1] & 255) << 16 | (block[offset + 2] & 255) << 8 | block[offset + 3] & 255;
            offset += 4;
        }
        for (int idx = 16; idx < 80; ++idx) {
            final int temp = buffer[idx - 3] ^ buffer[idx - 8] ^ buffer[idx - 14] ^ buffer[idx - 16];
            buffer[idx] = temp << 1 | temp >>> 31;
        }
        int a = this.headerFlags;
        int b = this.headerVersion;
        int c = this.headerSize;
        int d = this.headerCount;
        int e = this.headerChecksum;
        int idx = 0;
        while (idx < 20) {
            final int tmp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + buffer[idx] + 1518500249;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = tmp;
            idx++;
        }
        while (idx < 40) {
            final int tmp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + buffer[idx] + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = tmp;
            idx++;
        }
        while (idx < 60) {
            final int tmp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + buffer[idx] - 1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = tmp;
            idx++;
        }
        while (idx < 80) {
            final int tmp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + buffer[idx] - 899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = tmp;
            idx++;
        }
        this.headerFlags += a;
        this.headerVersion += b;
        this.headerSize += c;
        this.headerCount += d;
        this.headerChecksum += e;
        this.headerTime += 512L;
    }

    private final byte[] finishDigest() {
        final byte[] result = new byte[20];
        if (headerData != null) {
            int curIdx = headerIndex;
            long msgLen = headerTime + (curIdx << 3);
            headerData[curIdx++] = (byte) 128;
            if (curIdx > 56) {
                while (curIdx < 64) {
                    headerData[curIdx++] = 0;
                }
                processBlock(headerData, 0);
                curIdx = 0;
            }
            while (curIdx < 56) {
                headerData[curIdx++] = 0;
            }
            writeInt(headerData, 56, (int) (msgLen >> 32));
            writeInt(headerData, 60, (int) msgLen);
            processBlock(headerData, 0);
            headerData = null;
            headerTable = null;
        }
        writeInt(result, 0, headerFlags);
        writeInt(result, 4, headerVersion);
        writeInt(result, 8, headerSize);
        writeInt(result, 12, headerCount);
        writeInt(result, 16, headerChecksum);
        return result;
    }

    private final void updateDigest(final byte[] data, int offset, int length) {
        if (headerIndex > 0) {
            int needed = 64 - headerIndex;
            if (length >= needed) {
                System.arraycopy(data, offset, headerData, headerIndex, needed);
                processBlock(headerData, 0);
                headerIndex = 0;
                offset += needed;
                length -= needed;
            }
        }
        while (length >= 64) {
            processBlock(data, offset);
            offset += 64;
            length -= 64;
        }
        System.arraycopy(data, offset, headerData, headerIndex, length);
        headerIndex += length;
    }

    private static int readInt2(final byte[] _arr, final int offset) {
        return (_arr[offset] & 255) << 24 | (_arr[offset + 1] & 255) << 16 | (_arr[offset + 2] & 255) << 8 | _arr[offset + 3] & 255;
    }

    private byte[] loadEncryptedData() {
        try {
            final byte[] xk = new byte[16];
            System.arraycopy(decodeString("34g3ab22").getBytes(), 0, xk, 0, 8);
            System.arraycopy(decodeString("2:27>2ce").getBytes(), 0, xk, 8, 8);
            final byte[] src = resourceData;
            int length;
            if ((length = src.length) >= 36 && src[0] == this.headerCode) {
                // initialise sbox
                resetSha1();
                updateDigest(src, 1, 7);
                updateDigest(xk, 0, xk.length);
                initRc4(finishDigest());
                final byte[] buf = new byte[length - 8];
                // decrypt data
                crypt(src, 8, buf, 0, length - 8);
                // verify
                resetSha1();
                updateDigest(src, 0, 8);
                updateDigest(buf, 0, length - 28);
                final byte[] ref = finishDigest();
                for (int i = 0; i < 20; i++) {
                    if (ref[i] != buf[length - 28 + i]) {
                        throw new IllegalArgumentException();
                    }
                }
                final int origSize = readInt2(buf, 0);
                final int marker = readInt2(buf, 4);
                final byte[] out = new byte[origSize];
                if (marker != -1) {
                    throw new IllegalArgumentException();
                }
                System.arraycopy(buf, 8, out, 0, length - 36);
                return out;
            } else {
                throw new IllegalArgumentException();
            }
        } catch (final Exception e) {
            return null;
        }
    }

    private void loadResources() {
        try {
            resourceData = loadEncryptedData();
            int offset = 0;
            int i = 0;
            while (i < encodedStrings2.length) {
                final int val = (resourceData[offset] & 255) << 24 | (resourceData[offset + 1] & 255) << 16 | (resourceData[offset + 2] & 255) << 8 | resourceData[offset + 3] & 255;
                encodedStrings2[i] = new StringBuffer().append("").append(val).toString();
                i++;
                offset += 4;
            }
            headerImage = Image.createImage(resourceData, 80, resourceData.length - 80);
            resourceData = null;
            if (headerImage == null) {
                midlet.notifyDestroyed();
            }
        } catch (final Exception exception) {
            resourceData = null;
            midlet.notifyDestroyed();
        }
    }
}
