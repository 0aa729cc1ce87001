import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.BufferedReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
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

/**
 * Starts the MIDlet inside MicroEmulator the way its Headless launcher does (240 x 320, the
 * JAD's properties, the emulator's own class loader), sends keys through the canvas and reads
 * the game's state back.
 */
public final class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private final NoUiDisplayComponent displayComponent = new NoUiDisplayComponent();
    private final EmulatorContext context = new EmulatorContext() {
        private final InputMethod inputMethod = new J2SEInputMethod();
        private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private final FontManager fontManager = new J2SEFontManager();
        public DisplayComponent getDisplayComponent() { return displayComponent; }
        public InputMethod getDeviceInputMethod() { return inputMethod; }
        public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
        public FontManager getDeviceFontManager() { return fontManager; }
        public InputStream getResourceAsStream(String name) {
            return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
        }
        public boolean platformRequest(String url) { return false; }
    };

    /** The record store of the last run, carried into the next one as a file store would. */
    private static File storeHome;

    /**
     * Boots App with App.jad, each property of {@code overrides} replacing or adding a JAD line.
     * With {@code keepStore} the record store of the previous boot in this JVM is kept.
     */
    public Phone(Map<String, String> overrides, boolean keepStore) throws IOException {
        File jad = File.createTempFile("app", ".jad");
        jad.deleteOnExit();
        BufferedReader in = new BufferedReader(new FileReader("App.jad"));
        FileWriter out = new FileWriter(jad);
        for (String line; (line = in.readLine()) != null;) {
            String key = line.substring(0, line.indexOf(':'));
            if (!overrides.containsKey(key)) {
                out.write(line + "\n");
            }
        }
        for (Map.Entry<String, String> e : overrides.entrySet()) {
            out.write(e.getKey() + ": " + e.getValue() + "\n");
        }
        in.close();
        out.close();
        if (!keepStore || storeHome == null) {
            storeHome = File.createTempFile("rms", "");
            storeHome.delete();
            storeHome.mkdirs();
        }
        System.setProperty("user.home", storeHome.getPath());
        try {
            // The emulator keeps the folder of its first start; each boot here has its own.
            Field home = org.microemu.app.Config.class.getDeclaredField("meHome");
            home.setAccessible(true);
            home.set(null, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        List<String> params = new ArrayList<String>(Arrays.asList("--rms", "file", "--id", storeHome.getName(),
                "--resizableDevice", "240", "320", "App", "--propertiesjad", jad.getAbsolutePath()));
        Common common = new Common(context);
        common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                J2SEDevice.class);
        common.initMIDlet(true);
    }

    /** Boots with Force-Locale en and waits for the main menu. */
    public static Phone inEnglish(boolean keepStore) throws IOException {
        Phone phone = new Phone(Collections.singletonMap("Force-Locale", "en"), keepStore);
        phone.awaitMenu(3, 0);
        return phone;
    }

    public MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    /** The canvas that the MIDlet shows. */
    public Object canvas() {
        sync();
        return Display.getDisplay(midlet()).getCurrent();
    }

    private DisplayAccess displayAccess() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        return access == null ? null : access.getDisplayAccess();
    }

    /** Waits for the events queued so far; false once the MIDlet has ended. */
    public boolean sync() {
        MIDlet m = midlet();
        final CountDownLatch latch = new CountDownLatch(1);
        Display.getDisplay(m).callSerially(new Runnable() {
            public void run() {
                latch.countDown();
            }
        });
        try {
            for (int i = 0; i < 250; i++) {
                if (latch.await(20, TimeUnit.MILLISECONDS)) {
                    return true;
                }
                if (midlet() != m) {
                    return false;
                }
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        throw new AssertionError("the emulator's event thread is stuck");
    }

    /** A key pressed and let go, then a few frames for the game loop to take it. */
    public void tap(int keyCode) {
        displayAccess().keyPressed(keyCode);
        sync();
        displayAccess().keyReleased(keyCode);
        sync();
        frames(3);
    }

    public void hold(int keyCode, int frames) {
        displayAccess().keyPressed(keyCode);
        sync();
        frames(frames);
        displayAccess().keyReleased(keyCode);
        sync();
    }

    public void frames(int count) {
        try {
            Thread.sleep(70L * count);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits up to 20 s of frames until the field holds the value. */
    public void await(String field, int value) {
        for (int i = 0; i < 300 && getInt(field) != value; i++) {
            frames(1);
        }
        if (getInt(field) != value) {
            throw new AssertionError(field + " is " + getInt(field) + ", not " + value);
        }
    }

    /** Waits until play stands at the aim step: screen 6, phase 1, step 3. */
    public void awaitAim() {
        for (int i = 0; i < 300 && !(getInt("gameState") == 6 && getInt("playPhase") == 1 && getInt("subState") == 3); i++) {
            frames(1);
        }
        await("subState", 3);
    }

    /** Waits until the game shows menu {@code menuId} on screen {@code gameState}. */
    public void awaitMenu(int gameState, int menuId) {
        await("gameState", gameState);
        await("menuId", menuId);
        frames(3);
    }

    private Field field(String name) {
        try {
            Field f = canvas().getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

    public Object get(String name) {
        try {
            return field(name).get(canvas());
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    public int getInt(String name) {
        return ((Number) get(name)).intValue();
    }

    public void set(String name, Object value) {
        try {
            field(name).set(canvas(), value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls one of the canvas's own methods by name. */
    public Object call(String name, Object... args) {
        for (Method m : canvas().getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                try {
                    return m.invoke(canvas(), args);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    /** The text of string {@code index} in the game's current language. */
    public String text(int index) {
        return (String) call("getText", index);
    }

    /** The screen as the game paints it now. */
    public int[] screen() {
        final Image image = Image.createImage(240, 320);
        final CountDownLatch latch = new CountDownLatch(1);
        Display.getDisplay(midlet()).callSerially(new Runnable() {
            public void run() {
                displayAccess().paint(image.getGraphics());
                latch.countDown();
            }
        });
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    /** Ends the MIDlet as the emulator does and stops its threads. */
    public void shutdown() {
        DisplayAccess access = displayAccess();
        Common.dispose();
        if (access != null) {
            access.clean();
        }
    }
}
