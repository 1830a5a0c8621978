package galdetra;

import static galdetra.MenuTest.*;
import static galdetra.GameTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.intel.bluetooth.BlueCoveImpl;
import harness.Emulator;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Issue 5: host and client, each on its own radio of BlueCove's emulator (one stack a thread), in
 * one MIDlet: the real BluetoothGameConnector, ServerConnection and GameConnection.
 */
public class NetworkTest {
    static final String UUID = "540F43ACBFE6410187C13C22ABB2DEEF";
    static final String URL = "btl2cap://localhost:" + UUID + ";ReceiveMTU=48;TransmitMTU=384";
    Emulator emu;

    @BeforeClass
    public static void radios() {
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
        System.setProperty("bluecove.emu.rmiRegistry", "true");
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) { // other test JVMs may hold the default 8090
            System.setProperty("bluecove.emu.rmiRegistryPort", String.valueOf(free.getLocalPort()));
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        BlueCoveImpl.useThreadLocalBluetoothStack();
    }

    @After
    public void stop() {
        if (emu != null) emu.stop();
    }

    /** Runs body on a new thread with a radio of its own. */
    static Thread radio(String name, ThrowingRunnable body) {
        Thread t = new Thread(() -> {
            try {
                BlueCoveImpl.getThreadBluetoothStackID();
                body.run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }, name);
        t.start();
        return t;
    }

    interface ThrowingRunnable { void run() throws Exception; }

    Object connector() throws Exception {
        Object c = emu.loadClass("zaltevia.network.bluetooth.BluetoothGameConnector").newInstance();
        Emulator.call(c, "initialize", Emulator.call(emu.midlet(), "getLogCollector"));
        return c;
    }

    /**
     * Both games share one MIDlet here: the second waits until the first has replaced the menu, so
     * the two don't release the same menu at once (on two phones each has its own).
     */
    void waitForScreenAfter(Object menu) throws InterruptedException {
        while (emu.current() == menu) Thread.sleep(50);
    }

    /** A ChoiceListener of the suite that records its events. */
    Object listener(List<Object[]> events) {
        Class<?> type = emu.loadClass("unnamed.ChoiceListener");
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            if (m.getName().equals("handle")) { events.add(a); return 0; }
            return m.getName().equals("hashCode") ? 0 : m.getName().equals("equals") ? p == a[0] : "listener";
        });
    }

    @Test
    public void hostAndClientPlayTogether() throws Exception {
        emu = startToMenu(null);
        Object midlet = emu.midlet();
        Object menuScreen = emu.current();
        Object[] games = new Object[2];
        radio("host", () -> {
            Object c = connector();
            Emulator.call(c, "bind", URL);
            games[0] = emu.loadClass("unnamed.GameScreen").getConstructors()[0].newInstance(midlet, "cave", true, c, 0, 10, 1.0f);
        });
        List<Object[]> found = new CopyOnWriteArrayList<>();
        radio("client", () -> {
            Object c = connector();
            Emulator.call(c, "startSearch", UUID, listener(found));
            long end = System.currentTimeMillis() + 60000;
            while (System.currentTimeMillis() < end && found.stream().noneMatch(e -> (Integer) e[0] == 2)) Thread.sleep(100);
            String url = ((String[]) found.stream().filter(e -> (Integer) e[0] == 2).findFirst().get()[2])[0];
            Emulator.call(c, "stopSearch");
            Emulator.call(c, "connect", url);
            waitForScreenAfter(menuScreen);
            games[1] = emu.loadClass("unnamed.GameScreen").getConstructors()[0].newInstance(midlet, null, false, c, 0, 0, 1.0f);
        });
        emu.waitFor("the host found", 60000, () -> found.stream().anyMatch(e -> (Integer) e[0] == 2));
        emu.waitFor("both games running", 30000, () -> games[0] != null && games[1] != null
                && Boolean.TRUE.equals(Emulator.get(games[0], "running")) && Boolean.TRUE.equals(Emulator.get(games[1], "running")));
        Object host = games[0], client = games[1];
        assertEquals("the same map", Emulator.get(Emulator.get(host, "map"), "pixelWidth"), Emulator.get(Emulator.get(client, "map"), "pixelWidth"));
        emu.waitFor("the host's snapshot on the client", 3000, () -> Math.abs(num(player(host, 0), "getX") - num(player(client, 0), "getX")) < 5);
        // the client's keys steer the host's player 1
        Emulator.call(client, "KEYPRESSED", UP);
        emu.waitFor("the client's input on the host", 3000, () -> Boolean.TRUE.equals(Emulator.get(player(host, 1), "movingRight")));
        Emulator.call(client, "KEYRELEASED", UP);

        Emulator.call(player(host, 1), "damage", 2000, 0);
        emu.waitFor("the score on the client", 3000, () -> ((int[]) Emulator.get(Emulator.get(client, "scoreBoard"), "counts"))[0] == 1);
        Emulator.call(host, "pauseGame", false, true);
        emu.waitFor("the pause on the client", 3000, () -> Boolean.TRUE.equals(Emulator.get(client, "transitioning")));
        Emulator.call(client, "resumeGame", false, true);
        emu.waitFor("the resume on the host", 3000, () -> Boolean.FALSE.equals(Emulator.get(host, "transitioning")));
        Emulator.call(client, "restartMatch", false);
        emu.waitFor("the restart on the host", 3000, () -> ((int[]) Emulator.get(Emulator.get(host, "scoreBoard"), "counts"))[0] == 0);
        Emulator.call(client, "exitGame", false);
        emu.waitFor("the exit on the host", 5000, () -> Boolean.TRUE.equals(Emulator.get(host, "exiting")));
        emu.waitFor("the main menu", 5000, () -> shows(emu, "unnamed.MainMenuScreen"));
    }

    @Test
    public void commandFramingBothWays() throws Exception {
        emu = startToMenu(null);
        // a start-time command (3) with its long payload, as GameConnection queues it for the host
        Object block = emu.loadClass("unnamed.ByteBlock").getConstructor(int.class).newInstance(3);
        Object payload = emu.loadClass("unnamed.DataBuffer").getConstructor(int.class).newInstance(8);
        Emulator.call(payload, "writeLong", 123456789L);
        Emulator.set(block, "data", Emulator.get(payload, "buffer"));
        Object out = emu.loadClass("unnamed.DataBuffer").getConstructor(int.class).newInstance(16);
        Emulator.call(block, "writeTo", out);
        assertEquals("one command byte", 3, Emulator.call(out, "readByte"));
        assertEquals("then the payload", 123456789L, Emulator.call(out, "readLong"));
        assertEquals("nothing more", 9, Emulator.get(out, "writePos"));
    }
    /** The MIDlet's own threads use a radio made here. */
    static void midletRadio() throws Exception {
        Object[] id = new Object[1];
        radio("midlet radio", () -> id[0] = BlueCoveImpl.getThreadBluetoothStackID()).join();
        BlueCoveImpl.setDefaultThreadBluetoothStackID(id[0]);
    }

    Object startMultiplayerMenu() throws Exception {
        midletRadio();
        emu = startToMenu(null);
        pick(emu, 1);
        emu.waitFor("the multiplayer menu", 10000, () -> shows(emu, "unnamed.NetworkGameMenu"));
        Object menu = emu.current();
        assertEquals("zaltevia.network.bluetooth.BluetoothGameConnector", Emulator.get(menu, "connector").getClass().getName());
        assertEquals(2, ((java.util.Vector<?>) Emulator.get(menu, "items")).size());
        Emulator.sleep(500);
        return menu;
    }

    @Test
    public void hostThroughTheMenuAndCancelTheWaitAndTheSearch() throws Exception {
        Object menu = startMultiplayerMenu();
        emu.key(FIRE); // Create game
        emu.waitFor("the create game screen", 5000, () -> shows(emu, "unnamed.CreateGameScreen"));
        Emulator.sleep(500);
        emu.key(LEFT_SOFT);
        emu.waitFor("waiting for a client", 5000, () -> (Integer) Emulator.get(menu, "state") == 4);
        Emulator.sleep(1000);
        emu.key(RIGHT_SOFT); // Cancel
        emu.waitFor("back to Create / Join", 5000, () -> (Integer) Emulator.get(menu, "state") == 1);
        Emulator.sleep(1000);
        assertTrue("no error screen", emu.current() == menu);

        emu.key(DOWN);
        Emulator.sleep(400);
        emu.key(FIRE); // Join game
        emu.waitFor("searching", 5000, () -> (Integer) Emulator.get(menu, "state") == 3);
        Emulator.sleep(500);
        emu.key(RIGHT_SOFT);
        emu.waitFor("back to Create / Join", 5000, () -> (Integer) Emulator.get(menu, "state") == 1);
        Emulator.sleep(1000);
        emu.screenshot(new java.io.File("target/netmenu.png"));

        emu.key(UP);
        Emulator.sleep(400);
        emu.key(FIRE);
        emu.waitFor("the create game screen", 5000, () -> shows(emu, "unnamed.CreateGameScreen"));
        Emulator.sleep(500);
        emu.key(LEFT_SOFT);
        emu.waitFor("waiting for a client", 5000, () -> (Integer) Emulator.get(menu, "state") == 4);
        Object[] client = new Object[1];
        radio("client", () -> {
            Object c = connector();
            List<Object[]> found = new CopyOnWriteArrayList<>();
            Emulator.call(c, "startSearch", UUID, listener(found));
            while (found.stream().noneMatch(e -> (Integer) e[0] == 2)) Thread.sleep(100);
            Emulator.call(c, "stopSearch");
            Emulator.call(c, "connect", ((String[]) found.stream().filter(e -> (Integer) e[0] == 2).findFirst().get()[2])[0]);
            waitForScreenAfter(menu);
            client[0] = emu.loadClass("unnamed.GameScreen").getConstructors()[0].newInstance(emu.midlet(), null, false, c, 0, 0, 1.0f);
        });
        emu.waitFor("the client's game running", 60000, () -> client[0] != null && Boolean.TRUE.equals(Emulator.get(client[0], "running")));
    }

    @Test
    public void joinThroughTheMenu() throws Exception {
        Object menu = startMultiplayerMenu();
        Object[] host = new Object[1];
        radio("host", () -> {
            Object c = connector();
            Emulator.call(c, "bind", URL);
            waitForScreenAfter(menu);
            host[0] = emu.loadClass("unnamed.GameScreen").getConstructors()[0].newInstance(emu.midlet(), "cave", true, c, 1, 3, 1.0f);
        });
        emu.key(DOWN);
        Emulator.sleep(400);
        emu.key(FIRE); // Join game
        emu.waitFor("the host listed by name", 60000, () -> ((java.util.Vector<?>) Emulator.get(menu, "items2")).size() == 1);
        Object item = ((java.util.Vector<?>) Emulator.get(menu, "items2")).get(0);
        String name = String.valueOf(Emulator.get(item, "label2"));
        assertTrue(name, name.length() > 0 && name.length() <= 10);
        emu.key(FIRE);
        // the host runs only once the client has loaded the same map and sent its start time
        emu.waitFor("the host's game running", 30000, () -> host[0] != null && Boolean.TRUE.equals(Emulator.get(host[0], "running")));
    }
}
