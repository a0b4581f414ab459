import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Boots a MIDlet inside the test JVM on MicroEmulator's no-UI display, as org.microemu.app.Headless
 * does: a 240x320 resizable device with pointer events, memory RMS, and getAppProperty reading
 * stubs/midlet.jad. The MIDlet's classes come from the test's own class loader (not MicroEmulator's
 * instrumenting one), so tests can read the game's statics. Surefire gives each test class its own
 * JVM, so boot once per test class.
 */
public final class Phone {
    private static final DisplayComponent SCREEN = new NoUiDisplayComponent();
    public static MIDlet midlet;

    /** Creates the MIDlet class named (e.g. "midlet") and runs its startApp; returns it. */
    public static MIDlet boot(String midletClass) {
        EmulatorContext context = new EmulatorContext() {
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return SCREEN; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        System.setProperty("microedition.platform", "MicroEmulator"); // as the phone's rewritten calls see it
        Common common = new Common(context);
        common.initParams(new ArrayList<String>(Arrays.asList("--usesystemclassloader", "--rms", "memory", "--impl", "host.BtsppBridge",
                "--resizableDevice", "240", "320", "--propertiesjad", "stubs/midlet.jad", midletClass)),
                null, J2SEDevice.class);
        common.initMIDlet(true);
        midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet == null || !midlet.getClass().getName().equals(midletClass)) {
            throw new AssertionError("MIDlet " + midletClass + " did not start");
        }
        return midlet;
    }

    /** The Canvas shown on the display, waiting up to 10 s for Display.setCurrent to take effect. */
    public static Canvas canvas() throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            Displayable shown = Display.getDisplay(midlet).getCurrent();
            if (shown instanceof Canvas) {
                return (Canvas) shown;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no Canvas shown");
    }

    /** Repaints the shown Canvas, waits for its paint, and returns the screen's pixels. */
    public static BufferedImage paint() throws InterruptedException {
        Canvas canvas = canvas();
        canvas.repaint();
        canvas.serviceRepaints();
        return (BufferedImage) ((J2SEMutableImage) SCREEN.getDisplayImage()).getImage();
    }

    /** Boots the game and paints until the intro hands over to the menus. */
    public static GameView menu() throws InterruptedException {
        boot("midlet");
        for (int i = 0; i < 3000 && GameBootstrap.activeScreen != 1; i++) {
            paint();
        }
        return GameBootstrap.playerData;
    }

    /** Presses and releases the keys on the game's canvas, one after the other. */
    public static void keys(int... codes) {
        for (int code : codes) {
            GameCanvas.instance.keyPressed(code);
            GameCanvas.instance.keyReleased(code);
        }
    }

    /** Back to the first entry of the main menu, closing any popup. */
    public static void home() {
        keys(-7, -7, -7, -7, 52, 52, 52, 52, 52, 52, 52, 52);
    }

    /** Paints n frames: in a level each is a game tick. */
    public static void frames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            paint();
        }
    }

    /** Waits up to 5 s for the screen the game shows: 0 a level, 1 the menus. */
    public static void await(int screen) throws InterruptedException {
        for (int i = 0; i < 250 && (GameBootstrap.activeScreen != screen || screen == 1 && GameBootstrap.gameLogic != null); i++) {
            Thread.sleep(20);
        }
    }

    /** The selected menu entry. */
    public static MenuItem selected() {
        return GameBootstrap.playerData.menuItems[GameBootstrap.playerData.selectedItem];
    }
}
