import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;

public class EmulatorBootTest {

    @Test
    public void bootsHeadlessWithThePortraitScreenAndFindsTheMidlet() throws Exception {
        GameHarness h = GameHarness.boot();
        DeviceDisplay display = DeviceFactory.getDevice().getDeviceDisplay();
        assertEquals(GameHarness.WIDTH, display.getFullWidth());
        assertEquals(GameHarness.HEIGHT, display.getFullHeight());
        assertTrue(MIDlet.class.isAssignableFrom(h.type("Init")));
    }
}
