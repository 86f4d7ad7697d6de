import javax.microedition.lcdui.Display;

/**
 * Rejects a missing LCDUI {@link Display}.
 */
public final class DisplayHolder {

    public DisplayHolder(Display display) {
        if (display == null) {
            throw new IllegalArgumentException("n");
        }
    }
}
