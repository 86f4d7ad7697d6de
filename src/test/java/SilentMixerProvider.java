/*
 * Provides one mixer whose lines accept audio and drop it, so Java Sound can open its synthesizer
 * without a sound device. The mixer and each of its lines are dynamic proxies made by silent, and
 * each proxy answers calls by method name alone. Queries about info, support and lines get answers
 * that let Java Sound go ahead; open records the AudioFormat, which write then uses to sleep as
 * long as real playback would take. Any other call gets false, zero, an empty array or null.
 */
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Tests only: a mixer whose lines discard what they are given, at the pace of real playback, so that
 * Java Sound's MIDI synthesizer (and with it MicroEmulator's MIDI player) opens on a machine without audio.
 */
public class SilentMixerProvider extends MixerProvider {

    /**
     * An anonymous subclass, because Mixer.Info's constructor is protected; getMixer compares
     * against this instance by identity.
     */
    private static final Mixer.Info INFO = new Mixer.Info("Silent", "tests", "discards audio", "1") {
    };

    private final Mixer mixer = (Mixer) silent(Mixer.class);

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[]{INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        // null asks for the default mixer; any other info than INFO is rejected.
        if (info == null || info == INFO) {
            return mixer;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Each call builds a new handler, so every line proxy keeps its own format.
     */
    private static Object silent(final Class<?> type) {
        return Proxy.newProxyInstance(SilentMixerProvider.class.getClassLoader(), new Class<?>[]{type},
                new InvocationHandler() {
                    private AudioFormat format;

                    public Object invoke(Object self, Method m, Object[] args) throws Exception {
                        String n = m.getName();
                        if (n.equals("getMixerInfo")) {
                            return INFO;
                        } else if (n.equals("isLineSupported")) {
                            return Boolean.TRUE;
                        } else if (n.equals("getMaxLines")) {
                            // -1 is AudioSystem.NOT_SPECIFIED, meaning no limit on lines.
                            return Integer.valueOf(-1);
                        } else if (n.equals("getLine")) {
                            // Every getLine hands out a new line, whatever Line.Info was asked
                            // for.
                            return silent(SourceDataLine.class);
                        } else if (n.equals("open") && args != null && args.length > 0) {
                            format = (AudioFormat) args[0];
                        } else if (n.equals("write")) {
                            // as long as playing the bytes would take
                            int frames = ((Integer) args[2]).intValue() / format.getFrameSize();
                            // At 44100 Hz with 4-byte frames, 17640 bytes are 4410 frames and
                            // sleep 100 ms; returning the length reports every byte written.
                            Thread.sleep((long) (frames * 1000L / format.getFrameRate()));
                            return args[2];
                        } else if (n.equals("getFormat")) {
                            return format;
                        } else if (n.equals("equals")) {
                            // Proxies hold no state to compare, so equality and hash use identity.
                            return Boolean.valueOf(self == args[0]);
                        } else if (n.equals("hashCode")) {
                            return Integer.valueOf(System.identityHashCode(self));
                        } else if (n.equals("toString")) {
                            return type.getSimpleName() + " (silent)";
                        } else if (n.endsWith("Info")) {
                            // Info queries return an empty array when the method returns one,
                            // otherwise a Line.Info of the proxied type.
                            return m.getReturnType().isArray() ? java.lang.reflect.Array.newInstance(m.getReturnType().getComponentType(), 0)
                                    : new Line.Info(type);
                        }
                        // Primitive returns need boxed values, since a proxy returning null for a
                        // primitive type throws a NullPointerException; void and other object
                        // returns get null.
                        Class<?> r = m.getReturnType();
                        if (r == boolean.class) {
                            return Boolean.FALSE;
                        } else if (r == int.class) {
                            return Integer.valueOf(0);
                        } else if (r == long.class) {
                            return Long.valueOf(0L);
                        } else if (r == float.class) {
                            return Float.valueOf(0f);
                        } else if (r.isArray()) {
                            return java.lang.reflect.Array.newInstance(r.getComponentType(), 0);
                        }
                        return null;
                    }
                });
    }
}
