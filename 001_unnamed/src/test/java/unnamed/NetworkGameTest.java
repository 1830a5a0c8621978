package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static galdetra.MenuTest.*;
import static unnamed.NetworkMenuTest.*;

import java.lang.reflect.Proxy;

import com.intel.bluetooth.BlueCoveImpl;
import harness.Emulator;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The two-phone game over BlueCove's emulator on loopback. One MicroEmulator runs the
 * suite; the host goes through its menus on the default Bluetooth stack, the client joins from a
 * second stack of the same emulator the way NetworkGameMenu joins (connect, then a client
 * GameScreen).
 */
public class NetworkGameTest {
    static final String SERVICE = "540F43ACBFE6410187C13C22ABB2DEEF";
    Emulator emu;
    volatile Object host;
    volatile String hostUrl;
    volatile String hostName;

    @BeforeClass
    public static void bluetoothEmulator() throws Exception {
        NetworkMenuTest.bluetoothEmulator();
        // The host is the stack of every thread that names none (the emulator's own threads).
        BlueCoveImpl.useThreadLocalBluetoothStack();
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
    }

    @After
    public void stop() {
        if (emu != null) emu.stop();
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
                // One MIDlet plays both phones here: the client's screen comes once the host has
                // left its waiting form, as it does on its own phone.
                emu.waitFor("the host to take the connection", 10000, () -> !shows(emu, "unnamed.NetworkGameMenu"));
                host = Emulator.get(emu.current(), "screen"); // the host's "Loading..." canvas holds its GameScreen
                client[0] = emu.loadClass("unnamed.GameScreen").getConstructors()[0]
                        .newInstance(emu.midlet(), null, false, connector, 0, 0, 1.0F);
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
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
        emu = startToNetworkMenu();
        hostWaits(emu, emu.current());
        Object client = join();
        // Both count down to the one start the client sent: the two matches start together.
        long[] started = new long[2];
        emu.waitFor("both matches to run", 20000, () -> {
            if (started[0] == 0 && Boolean.TRUE.equals(Emulator.get(host, "running"))) started[0] = System.currentTimeMillis();
            if (started[1] == 0 && Boolean.TRUE.equals(Emulator.get(client, "running"))) started[1] = System.currentTimeMillis();
            return started[0] != 0 && started[1] != 0;
        });
        assertTrue("one start for both", Math.abs(started[0] - started[1]) < 500);
        return new Object[] { host, client };
    }

    @Test
    public void clientJoinsTheHostFoundByNameAndBothPlayOneGame() throws Exception {
        Object[] games = connectedGame();
        Object hostGame = games[0], clientGame = games[1];
        assertEquals("EmuDevice0", hostName);
        assertEquals(Emulator.get(Emulator.get(hostGame, "map"), "pixelWidth"),
                Emulator.get(Emulator.get(clientGame, "map"), "pixelWidth"));
        assertEquals("unnamed.Bomb", Emulator.get(clientGame, "scoreBoard").getClass().getName());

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
