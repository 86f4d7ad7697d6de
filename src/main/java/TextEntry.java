public final class TextEntry {

    public String label;
    public int width;
    public int originX;
    public int originY;
}
