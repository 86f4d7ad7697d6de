import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Boots MicroEmulator headless in this JVM (no window, RMS in memory, 240x320 screen) and starts the
 * game behind the packer's protection check: the splash (GameCanvas2's constructor and thread) never
 * runs; the harness does what the splash hands over instead.
 *
 * The game's classes are loaded by MicroEmulator's MIDlet class loader from the compiled classes
 * (system property game.classes, default target/classes), a fresh loader per start, so every start has
 * fresh statics. Tests reach them by name through reflection.
 */
public final class GameHarness {

    /** Key codes as the emulator sends them (see KeyMap.init). */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42, POUND = 35;

    public static final int WIDTH = 240, HEIGHT = 320;

    private final Common emulator;
    private final DisplayComponent screen;
    private ClassLoader loader;
    private MIDlet midlet;

    private GameHarness() {
        final DisplayComponent displayComponent = new NoUiDisplayComponent();
        screen = displayComponent;
        emulator = new Common(new EmulatorContext() {
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        });
    }

    /** Boots the emulator and loads the game's classes, but starts nothing. */
    public static GameHarness boot() throws Exception {
        GameHarness h = new GameHarness();
        List<String> params = new ArrayList<String>(Arrays.asList("--rms", "memory",
                "--resizableDevice", "" + WIDTH, "" + HEIGHT,
                "--appclasspath", System.getProperty("game.classes", "target/classes"), "Init"));
        h.emulator.initParams(params,
                new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                J2SEDevice.class);
        Method m = Common.class.getDeclaredMethod("createMIDletClassLoader", new Class[]{boolean.class});
        m.setAccessible(true);
        h.loader = (ClassLoader) m.invoke(h.emulator, new Object[]{Boolean.FALSE});
        return h;
    }

    /** Boots the emulator and starts the game behind the protection check. */
    public static GameHarness start() throws Exception {
        return boot().startBehindTheCheck();
    }

    /** Ends the game, then starts it again in a new emulator with the same record stores. */
    public static GameHarness restart(GameHarness old) throws Exception {
        RecordStoreManager stores = MIDletBridge.getRecordStoreManager();
        old.stop();
        GameHarness h = boot();
        ((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(stores);
        return h.startBehindTheCheck();
    }

    private GameHarness startBehindTheCheck() throws Exception {
        final GameHarness h = this;
        h.startMidlet(new Runnable() {
            public void run() {
                // what Init.startApp did before the splash, and what the splash hands over when it ends
                h.set("Init", "startCount", Integer.valueOf(1));
                h.set("GameCanvas2", "finishCount", Integer.valueOf(1));
                h.set("GameCanvas2", "dis", h.midlet());
                h.call(h.midlet(), "restore");
            }
        });
        return h;
    }

    /** Creates MIDlet class Init in a new MIDlet context, as MicroEmulator does, then runs start in it. */
    public void startMidlet(Runnable start) throws Exception {
        MIDletContext context = new MIDletContext();
        MIDletBridge.setThreadMIDletContext(context);
        MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
        try {
            midlet = (MIDlet) type("Init").newInstance();
            MIDletBridge.setCurrentMIDlet(midlet);
            start.run();
            emulator.getLauncher().setCurrentMIDlet(midlet);
            emulator.notifyImplementationMIDletStart();
        } finally {
            MIDletBridge.setThreadMIDletContext(null);
        }
    }

    /** Ends the MIDlet (destroyApp); its threads are ended by the emulator. */
    public void stop() {
        try {
            if (midlet != null) {
                MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
            }
        } catch (Throwable e) {
            // already ended
        }
    }

    public MIDlet midlet() {
        return midlet;
    }

    public Class<?> type(String className) {
        try {
            return Class.forName(className, true, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(className);
        }
    }

    private Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(type.getName() + "." + name);
    }

    /** A static field of a game class. */
    public Object get(String className, String name) {
        try {
            return field(type(className), name).get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public int getInt(String className, String name) {
        return ((Number) get(className, name)).intValue();
    }

    public void set(String className, String name, Object value) {
        try {
            field(type(className), name).set(null, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /** Calls a method by name (public or not) on target, or on a class if target is a class name. */
    public Object call(Object target, String name, Object... args) {
        Class<?> c = target instanceof String ? type((String) target) : target.getClass();
        Object self = target instanceof String ? null : target;
        for (; c != null; c = c.getSuperclass()) {
            Method[] methods = c.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                    try {
                        methods[i].setAccessible(true);
                        return methods[i].invoke(self, args);
                    } catch (Exception e) {
                        throw new IllegalStateException(name + ": " + (e.getCause() != null ? e.getCause() : e));
                    }
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** GameCanvas.state, the framework's screen number. */
    public int state() {
        return getInt("GameCanvas", "state");
    }

    /** Waits until GameCanvas.state equals state; false on timeout. */
    public boolean waitForState(int state, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (state() != state) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    public Displayable current() {
        return display().getCurrent();
    }

    private Display display() {
        return Display.getDisplay(midlet);
    }

    private DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Waits until the emulator's event thread has handled every event queued so far. */
    public void settle() throws InterruptedException {
        final Object done = new Object();
        final boolean[] flag = new boolean[1];
        display().callSerially(new Runnable() {
            public void run() {
                synchronized (done) {
                    flag[0] = true;
                    done.notifyAll();
                }
            }
        });
        long end = System.currentTimeMillis() + 5000L;
        synchronized (done) {
            while (!flag[0] && System.currentTimeMillis() < end) {
                done.wait(100);
            }
        }
    }

    public void keyDown(int keyCode) throws InterruptedException {
        access().keyPressed(keyCode);
        settle();
    }

    public void keyUp(int keyCode) throws InterruptedException {
        DisplayAccess access = access();
        if (access != null) { // null once the key has ended the MIDlet
            access.keyReleased(keyCode);
            settle();
        }
    }

    /** A key press and release, through the emulator's event queue like a real key. */
    public void press(int keyCode) throws InterruptedException {
        keyDown(keyCode);
        // the game takes one key a frame: wait until it has taken this one and acted on it
        long end = System.currentTimeMillis() + 3000L;
        while ((getInt("GameCanvas", "keypressed") != 0 || ((Boolean) get("GameCanvas", "inputLocked")).booleanValue())
                && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        keyUp(keyCode);
    }

    /** Moves the menu cursor onto the item of the given command (the menu may remember its last choice). */
    public void choose(int command) throws InterruptedException {
        for (int i = 0; i < 12; i++) {
            byte[] items = (byte[]) get("GameCanvas", "menuItemIds");
            int at = getInt("GameCanvas", "cursor");
            int want = 0;
            while (want < items.length && items[want] != command) {
                want++;
            }
            if (at == want) {
                return;
            }
            press(at > want ? UP : DOWN);
        }
    }

    /** A touch at x,y: pointer press and release. */
    public void tap(int x, int y) throws InterruptedException {
        access().pointerPressed(x, y);
        settle();
        access().pointerReleased(x, y);
        settle();
    }

    /** The emulator's screen as last painted (null before the first paint). */
    public BufferedImage screen() {
        J2SEMutableImage image = (J2SEMutableImage) screen.getDisplayImage();
        return image == null ? null : (BufferedImage) image.getImage();
    }

    public void saveScreen(File png) throws Exception {
        ImageIO.write(screen(), "png", png);
    }
}
