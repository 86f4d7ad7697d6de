import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Спрайт с тайлами
 */
public final class TileSprite {

    /** координаты тайлов по x */
    private short[] xs;

    /** координаты тайлов по y */
    private short[] ys;

    /** ссылка на изображение */
    private Image image;

    /** кол-во тайлов спрайта */
    private short tileCount;

    /** ширина кадра спрайта */
    public short tileWidth;

    /** высота кадра спрайта */
    public short tileHeight;

    /** позиция по x */
    private short cursorX;

    /** позиция по y */
    private short cursorY;

    /** смещение по x */
    private short offsetX;

    /** смещение по y */
    public short offsetY;

    private byte[] frameOrder;

    private byte[] tileOrder;

    private byte currentFrame;

    /** высота спрайта */
    public short drawHeight;

    /** ширина спрайта */
    public short drawWidth;

    private short capacity;

    /**
     * конструктор
     */
    public TileSprite(Image image, int frameWidth, int frameHeight) {
        initTiles(image, 0, 0, frameWidth, frameHeight, 0);
    }

    /**
     * конструктор
     */
    public TileSprite() {
        reset();
    }

    /**
     * инициализует параметры спрайта и заносит кадры в кассету
     *
     * @param image изображение спрайта
     * @param frameWidth ширина кадра
     * @param frameHeight высота кадра
     * @param startCount начальное значение счётчика тайлов
     */
    private int initTiles(Image image, int seqTileIndex, int seqLength,
            int frameWidth, int frameHeight, int startCount) {
        int i, j;

        // проверяем параметры
        if (frameWidth <= 0 || frameHeight <= 0 || image == null) {
            return -1;
        }

        // освобождаем текущую кассету
        reset();

        // сохраняем объект изображения
        this.image = image;

        // сохраняем размеры спрайта
        tileWidth = (short) (frameWidth);
        tileHeight = (short) (frameHeight);

        i = startCount;
        // считаем элементы по вертикали
        for (j = 0; j + frameHeight <= image.getHeight(); j += frameHeight) {
            // считаем элементы по горизонтали
            for (int k = 0; k + frameWidth <= image.getWidth(); k += frameWidth) {
                i++;
            }
        }

        // запоминаем кол-во элементов спрайта
        tileCount = (short) i;

        // создаем массивы кассеты
        if (xs == null || xs.length < tileCount) {
            xs = new short[tileCount];
            ys = new short[tileCount];
            tileOrder = new byte[tileCount];
        }

        frameOrder = tileOrder;
        capacity = tileCount;

        i = 0;
        // строим кассету
        for (j = 0; j + frameHeight <= image.getHeight() && i < capacity; j += frameHeight) {
            // считаем элементы по горизонтали
            for (int k = 0; k + frameWidth <= image.getWidth() && i < capacity; k += frameWidth) {
                // запоминаем координаты тайла на рисунке
                xs[i] = (short) k;
                ys[i] = (short) j;
                tileOrder[i] = (byte) i++;
            }
        }

        this.drawWidth = tileWidth;
        this.drawHeight = tileHeight;

        // возвращаем размер кассеты
        return i;
    }

    /**
     * освобождает память от используемых объектов
     */
    public final void reset() {
        // кассета
        image = null;

        // очередь анимации
        frameOrder = null;

        tileCount = 0;

        // исходные параметры
        currentFrame = 0;
        capacity = 0;
        offsetX = offsetY = 0;
        cursorX = cursorY = 0;
    }

    public final void setFrame(int index) {
        if (index >= capacity) {
            return;
        }

        currentFrame = (byte) index;
    }

    public final void setCursor(int x, int y) {
        // устанавливаем координаты
        cursorX = (short) x;
        cursorY = (short) y;
    }

    public final void setOffset(int x, int y) {
        // устанавливаем смещение
        offsetX = (short) x;
        offsetY = (short) y;
    }

    /**
     * рисует спрайт
     */
    public final void paint(Graphics g) {
        int index, clipX, clipY, clipWidth, clipHeight, x, y;

        // проверяем наличие кассеты
        if (image == null) {
            return;
        }

        // сохраняем клиппинг
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();

        // определяем индекс координат
        index = frameOrder[currentFrame & 0xFF] & 0xFF;
        // проверяем индекс
        if (index >= tileCount) {
            return;
        }

        // вычисляем координаты вывода
        x = cursorX - offsetX;
        y = cursorY - offsetY;

        // рисуем кадр без обрезки
        g.drawRegion(image, xs[index], ys[index], tileWidth, tileHeight, 0, x, y, 0);

        // восстанавливаем клиппинг
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
