/*
 * Runs the MIDlet lifecycle: the first startApp builds a GameCanvas2 and calls repaint2, while
 * later starts and restore go through showCanvas. showCanvas either creates a GameCanvas or
 * unlocks input, requests a redraw and makes the existing canvas current; pauseApp and destroyApp
 * share the static canvas field.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Init extends MIDlet {

    private Display display; // ссылка на Display
    public static GameCanvas canvas; // канвас
    private static int startCount = 0;

    public void startApp() {
        // startCount is static, so only the very first start of the class takes this branch.
        if (startCount == 0) {
            // инициализируем ресурсы
            new GameCanvas2(this).repaint2();
            startCount++;
        } else {
            showCanvas();
        }
    }

    public void pauseApp() {
        if (canvas != null) {
            GameCanvas.inputLocked = true;
        }
    }

    public void destroyApp(boolean unconditional) {
        // освобождаем вьюху и освобождаем ресурсы
        canvas = null;
        display = null;
        Display.getDisplay(this).setCurrent(null);
        this.notifyDestroyed();
    }

    // метод для показа канваса
    private void showCanvas() {
        // When either reference is missing, this branch only builds a new GameCanvas and makes no
        // setCurrent call; the else branch is the one that switches the display.
        if (display == null || canvas == null) {
            
            display = Display.getDisplay(this);
            canvas = new GameCanvas(this, display);
        } else {
            GameCanvas.inputLocked = false;
            GameCanvas.redraw = true;
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    public final void restore() {
        showCanvas();
    }

}
