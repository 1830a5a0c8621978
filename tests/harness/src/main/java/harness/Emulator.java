/*
 * Launches a MIDlet suite jar in headless MicroEmulator, waits until the emulator's bridge reports
 * a running MIDlet with its access object, and wraps that MIDlet so tests can drive and inspect
 * it. Key presses and releases go through the MIDlet's DisplayAccess, and handled() waits for them
 * by queueing a marker through callSerially behind them. The bridge's current MIDlet is global:
 * start clears it before launching and stop clears it again. The reflection helpers walk up the
 * superclass chain and load classes through the MIDlet's own class loader, since the suite's
 * classes are not visible to the test's loader.
 */
package harness;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts a MIDlet suite's jar in MicroEmulator, headless, and drives it as a user does: keys go
 * through the Display. The suite's classes live in MicroEmulator's class loader, so the tests reach
 * them by reflection.
 */
public final class Emulator {

    /**
     * The MIDlet the bridge reported after launch; display() looks up its access object by this
     * instance, and loadClass uses its class loader.
     */
    private final MIDlet midlet;

    private Emulator(MIDlet midlet) {
        this.midlet = midlet;
    }

    /** The suite in {@code jar}, its record store in memory. */
    public static Emulator start(String jar, String... emulatorArgs) {
        return start(jar, null, emulatorArgs);
    }

    /** The suite in {@code jar}, its record store in files under {@code rmsDir} (kept across starts). */
    public static Emulator start(String jar, File rmsDir, String... emulatorArgs) {
        // Set before Headless.main so the emulator starts without a screen; with rmsDir, user.home
        // is pointed at it and --rms file selects file-backed records.
        System.setProperty("java.awt.headless", "true");
        List<String> args = new ArrayList<>();
        if (rmsDir != null) {
            System.setProperty("user.home", rmsDir.getAbsolutePath());
            args.addAll(Arrays.asList("--rms", "file"));
        }
        args.addAll(Arrays.asList(emulatorArgs));
        // The jar goes last, after the emulator options passed in.
        args.add(new File(jar).getAbsolutePath());
        // Cleared first so the wait loop below cannot return a MIDlet left over from an earlier
        // start.
        MIDletBridge.setCurrentMIDlet(null);
        Headless.main(args.toArray(new String[0]));
        long end = System.currentTimeMillis() + 20000;
        // Both values are needed because display() goes through the MIDlet access; the loop polls
        // every 20 ms and fails the test after 20 seconds.
        while (MIDletBridge.getCurrentMIDlet() == null || MIDletBridge.getMIDletAccess() == null) {
            Assert.assertTrue("the MIDlet did not start", System.currentTimeMillis() < end);
            sleep(20);
        }
        return new Emulator(MIDletBridge.getCurrentMIDlet());
    }

    public MIDlet midlet() {
        return midlet;
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    public Displayable current() {
        return display().getCurrent();
    }

    public void press(int code) {
        display().keyPressed(code);
    }

    public void release(int code) {
        display().keyReleased(code);
    }

    /** A press and a release, a little apart, as a user's tap; each is handled before it returns. */
    public void key(int code) {
        // Waiting for the press to be handled before the pause makes the pause measure time after
        // the game saw the key, not time in the queue.
        press(code);
        handled();
        sleep(150);
        release(code);
        handled();
        sleep(150);
    }

    /** Waits until the display has handled what it queued so far: key events and callSerially share its queue. */
    public void handled() {
        // The latch's countdown runs only after every event queued before it; a 60-second timeout
        // fails the test, while an interrupt returns early with the flag restored.
        CountDownLatch done = new CountDownLatch(1);
        display().getDisplay().callSerially(done::countDown);
        try {
            Assert.assertTrue("timed out waiting for the display's events", done.await(60, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Waits for {@code cond}, up to three times {@code millis}: a busy or small machine runs the games slower. */
    public void waitFor(String what, long millis, BooleanSupplier cond) {
        // For example, millis 500 allows up to 1500 ms, checked every 20 ms; the condition is
        // tested before the deadline, so a condition already true never fails.
        long end = System.currentTimeMillis() + 3 * millis;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                Assert.fail("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    public Class<?> loadClass(String name) {
        try {
            // Initializes the class, so its static initializer runs before the first static field
            // read.
            return Class.forName(name, true, midlet.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public Object getStatic(String className, String field) {
        // A null target is what Field.get takes for a static field.
        return read(null, field(loadClass(className), field));
    }

    public void setStatic(String className, String field, Object value) {
        write(null, field(loadClass(className), field), value);
    }

    public Object callStatic(String className, String method, Object... args) {
        return invoke(loadClass(className), null, method, args);
    }

    public static Object get(Object target, String field) {
        return read(target, field(target.getClass(), field));
    }

    public static void set(Object target, String field, Object value) {
        write(target, field(target.getClass(), field), value);
    }

    public static Object call(Object target, String method, Object... args) {
        return invoke(target.getClass(), target, method, args);
    }

    /** Paints the current Displayable as the device's screen and writes it to a PNG. */
    public void screenshot(File png) throws IOException {
        Displayable d = current();
        int w = d.getWidth();
        int h = d.getHeight();
        Image image = Image.createImage(w, h);
        display().paint(image.getGraphics());
        // getRGB yields packed ARGB ints, and TYPE_INT_RGB drops the alpha byte when they are
        // copied into the PNG image.
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        out.setRGB(0, 0, w, h, rgb, 0, w);
        ImageIO.write(out, "png", png);
    }

    public void stop() {
        try {
            // Any exception from destroyApp is swallowed, so the bridge below is cleared even if
            // the MIDlet has already ended.
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        } catch (Exception e) {
            // already gone
        }
        MIDletBridge.setCurrentMIDlet(null);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static Field field(Class<?> type, String name) {
        // The nearest class declaring the name wins, so a subclass field hides a superclass field
        // of the same name; setAccessible lets private fields be read.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name + " in " + type.getName());
    }

    private static Object read(Object target, Field f) {
        try {
            return f.get(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static void write(Object target, Field f, Object value) {
        try {
            f.set(target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Object invoke(Class<?> type, Object target, String name, Object[] args) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Methods match by name and argument count only, so overloads with the same count
                // are tried in turn until one accepts the argument types.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(target, args);
                    } catch (IllegalArgumentException e) {
                        // A type mismatch moves on to the next candidate; an
                        // IllegalArgumentException thrown inside the method arrives wrapped as
                        // InvocationTargetException instead, so it is not skipped here.
                        continue;
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    } catch (InvocationTargetException e) {
                        // The game's own unchecked exception or error is rethrown as is, so tests
                        // see the real failure; a checked cause is wrapped in an AssertionError.
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        if (cause instanceof Error) {
                            throw (Error) cause;
                        }
                        throw new AssertionError(cause);
                    }
                }
            }
        }
        // The message gives the name and argument count, for example "no method tick/0 in Game".
        throw new AssertionError("no method " + name + "/" + args.length + " in " + type.getName());
    }
}
