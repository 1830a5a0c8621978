package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.Vector;

import com.intel.bluetooth.BlueCoveImpl;
import harness.Emulator;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Issue 5: the two-phone game over BlueCove's emulator on loopback. One MicroEmulator runs the
 * suite; the host goes through its menus on the default Bluetooth stack, the client joins from a
 * second stack of the same emulator the way NetworkGameMenu joins (connect, then a client
 * GameScreen).
 */
public class NetworkGameTest {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, RIGHT = -4;
    static final String SERVICE = "540F43ACBFE6410187C13C22ABB2DEEF";
    Emulator emu;
    volatile Object host;
    volatile String hostUrl;
    volatile String hostName;

    @BeforeClass
    public static void bluetoothEmulator() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        System.setProperty("java.rmi.server.hostname", "localhost");
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
        System.setProperty("bluecove.emu.rmiRegistryPort", String.valueOf(port));
        System.setProperty("bluecove.inquiry.duration", "3");
        System.setProperty("bluecove.inquiry.report_asap", "true");
        com.intel.bluetooth.rmi.Server.start(String.valueOf(port));
        // The host is the stack of every thread that names none (the emulator's own threads).
        BlueCoveImpl.useThreadLocalBluetoothStack();
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
    }

    @After
    public void stop() {
        if (emu != null) emu.stop();
    }

    static boolean shows(Emulator emu, String cls) {
        Object c = emu.current();
        return c != null && c.getClass().getName().equals(cls);
    }

    Object startToNetworkMenu() {
        emu = Emulator.start("target/001_unnamed.jar");
        emu.waitFor("the main menu", 20000, () -> shows(emu, "unnamed.MainMenuScreen"));
        Emulator.sleep(500);
        emu.key(DOWN);
        Emulator.sleep(400);
        emu.key(FIRE);
        emu.waitFor("the network menu", 10000, () -> shows(emu, "unnamed.NetworkGameMenu"));
        Emulator.sleep(500);
        return emu.current();
    }

    /** Host: Create game, Galdetra on the cave map, OK: it waits for a client. */
    void hostWaits(Object menu) {
        emu.key(FIRE);
        emu.waitFor("the create game screen", 5000, () -> shows(emu, "unnamed.CreateGameScreen"));
        Emulator.sleep(500);
        emu.key(RIGHT);
        Emulator.sleep(300);
        emu.key(LEFT_SOFT);
        emu.waitFor("the waiting form", 5000, () -> shows(emu, "unnamed.NetworkGameMenu")
                && Integer.valueOf(4).equals(Emulator.get(menu, "state")));
    }

    /** Client, on a stack of its own: search, pick the host found, connect, start a client GameScreen. */
    Object join() throws Exception {
        Object[] client = new Object[1];
        Throwable[] failure = new Throwable[1];
        Thread t = new Thread(() -> {
            try {
                BlueCoveImpl.releaseThreadBluetoothStack();
                BlueCoveImpl.getThreadBluetoothStackID();
                Object connector = emu.loadClass("zaltevia.network.bluetooth.BluetoothGameConnector")
                        .getDeclaredConstructor().newInstance();
                Emulator.call(connector, "initialize", Emulator.call(emu.midlet(), "getLogCollector"));
                Object listener = Proxy.newProxyInstance(connector.getClass().getClassLoader(),
                        new Class<?>[] { emu.loadClass("unnamed.ChoiceListener") }, (p, m, args) -> {
                            if (!m.getName().equals("handle")) return m.getName().equals("equals") ? p == args[0] : 0;
                            if ((Integer) args[0] == 2) {
                                hostName = ((String[]) args[2])[1];
                                hostUrl = ((String[]) args[2])[0];
                            }
                            return 0;
                        });
                Emulator.call(connector, "startSearch", SERVICE, listener);
                emu.waitFor("the host found by the search", 40000, () -> hostUrl != null);
                Emulator.call(connector, "stopSearch");
                Emulator.call(connector, "connect", hostUrl);
                client[0] = emu.loadClass("unnamed.GameScreen").getConstructors()[0]
                        .newInstance(emu.midlet(), null, false, connector, 0, 0, 1.0F);
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        // The host's GameScreen is found as the screen it shows.
        Thread watch = new Thread(() -> {
            for (long end = System.currentTimeMillis() + 60000; host == null && System.currentTimeMillis() < end; Emulator.sleep(2)) {
                try {
                    Object c = emu.current();
                    if (c != null && c.getClass().getName().equals("unnamed.GameScreen")
                            && Boolean.TRUE.equals(Emulator.get(c, "localMode"))) host = c;
                } catch (NullPointerException e) {
                    // the display is between two screens
                }
            }
        });
        watch.setDaemon(true);
        watch.start();
        t.start();
        t.join();
        if (failure[0] != null) throw new AssertionError(failure[0]);
        return client[0];
    }

    static Object player(Object game, int i) {
        return ((Object[]) Emulator.get(game, "players"))[i];
    }

    static double y(Object chopper) {
        return ((Number) Emulator.call(chopper, "getY")).doubleValue();
    }

    Object[] connectedGame() throws Exception {
        Object menu = startToNetworkMenu();
        hostWaits(menu);
        Object client = join();
        emu.waitFor("the host's game screen", 20000, () -> host != null);
        emu.waitFor("both matches to run", 20000, () -> Boolean.TRUE.equals(Emulator.get(host, "running"))
                && Boolean.TRUE.equals(Emulator.get(client, "running")));
        return new Object[] { host, client };
    }

    @Test
    public void multiplayerMenuOffersCreateAndJoinAndCancelGoesBack() throws Exception {
        Object menu = startToNetworkMenu();
        assertEquals("zaltevia.network.bluetooth.BluetoothGameConnector",
                Emulator.get(menu, "connector").getClass().getName());
        Vector<?> items = (Vector<?>) Emulator.get(menu, "items");
        assertEquals(2, items.size());
        assertTrue(items.contains(Emulator.get(menu, "createItem")) && items.contains(Emulator.get(menu, "joinItem")));

        hostWaits(menu);
        emu.key(RIGHT_SOFT);
        emu.waitFor("the network menu after Cancel while hosting", 5000,
                () -> Integer.valueOf(1).equals(Emulator.get(menu, "state")));

        emu.key(DOWN);
        Emulator.sleep(400);
        emu.key(FIRE);
        emu.waitFor("the search", 5000, () -> Integer.valueOf(3).equals(Emulator.get(menu, "state")));
        emu.key(RIGHT_SOFT);
        emu.waitFor("the network menu after Cancel while searching", 5000,
                () -> Integer.valueOf(1).equals(Emulator.get(menu, "state")));
        Emulator.sleep(1000);
        assertTrue("no error screen", shows(emu, "unnamed.NetworkGameMenu"));
    }

    @Test
    public void clientFindsTheHostByNameAndBothStartTheSameMap() throws Exception {
        Object[] games = connectedGame();
        assertEquals("EmuDevice0", hostName);
        Object hostMap = Emulator.get(games[0], "map"), clientMap = Emulator.get(games[1], "map");
        assertEquals(Emulator.get(hostMap, "pixelWidth"), Emulator.get(clientMap, "pixelWidth"));
        assertEquals("unnamed.Bomb", Emulator.get(games[0], "scoreBoard").getClass().getName());
        assertEquals("unnamed.Bomb", Emulator.get(games[1], "scoreBoard").getClass().getName());

        // Exit on the host ends the client's game too, and closes the link.
        Emulator.call(games[0], "exitGame", false);
        emu.waitFor("both games to end", 8000, () -> Emulator.get(games[0], "thread") == null
                && Emulator.get(games[1], "thread") == null);
    }

    @Test
    public void bothPhonesPlayAndMirrorPauseScoreRestartAndExit() throws Exception {
        Object[] games = connectedGame();
        Object hostGame = games[0], clientGame = games[1];

        // The client's keys drive the host's player 1, whose moves come back in the snapshots.
        double before = y(player(hostGame, 1));
        Object clientKeys = Emulator.get(clientGame, "inputController");
        Emulator.call(clientKeys, "onPress", 50, 0);
        Emulator.sleep(1000);
        Emulator.call(clientKeys, "onRelease", 50, 0);
        assertTrue("the host moved the client's chopper up", y(player(hostGame, 1)) < before - 20);
        emu.waitFor("the client to show its chopper where the host has it", 3000,
                () -> Math.abs(y(player(clientGame, 1)) - y(player(hostGame, 1))) < 20);

        Emulator.call(clientGame, "pauseGame", false, true);
        emu.waitFor("the pause on the host", 3000, () -> Boolean.TRUE.equals(Emulator.get(hostGame, "transitioning")));
        Emulator.call(hostGame, "resumeGame", false, true);
        emu.waitFor("the resume on the client", 3000, () -> Boolean.FALSE.equals(Emulator.get(clientGame, "transitioning")));

        Object hostScore = Emulator.get(hostGame, "scoreBoard"), clientScore = Emulator.get(clientGame, "scoreBoard");
        ((int[]) Emulator.get(hostScore, "counts"))[1]++; // a bomb in basket 1, as Bomb.onStop scores it
        Emulator.call(hostScore, "refresh");
        emu.waitFor("the host's score on the client", 3000, () -> ((int[]) Emulator.get(clientScore, "counts"))[1] == 1);

        Emulator.call(hostGame, "restartMatch", false);
        emu.waitFor("the restart on the client", 3000, () -> ((int[]) Emulator.get(clientScore, "counts"))[1] == 0
                && Integer.valueOf(4).equals(Emulator.get(clientGame, "menuState")));
        emu.waitFor("both matches to run again", 8000, () -> Boolean.TRUE.equals(Emulator.get(hostGame, "running"))
                && Boolean.TRUE.equals(Emulator.get(clientGame, "running")));

        // Exit on the client ends the host's game too.
        Emulator.call(clientGame, "exitGame", false);
        emu.waitFor("both games to end", 8000, () -> Emulator.get(hostGame, "thread") == null
                && Emulator.get(clientGame, "thread") == null);
    }
}
