/**
 * Mutable holder pairing a text label with style, width and line values.
 */
public final class TextEntry {

    public String label;
    public int style;
    public int width;
    public int line;
}
