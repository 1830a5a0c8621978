/*
 * Drives the started MIDlet into the Multiplayer menu using helpers from the statically imported
 * menu test. It checks the menu's connector and its two items, then hosts and cancels, and then
 * searches and cancels. A class-level setup runs once and puts the Bluetooth stack on an emulator
 * whose RMI registry listens on a free loopback port. Each test keeps its Emulator in a field so
 * the teardown can stop it. Menu state is read by reflection through Emulator.get and polled with
 * waitFor.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static galdetra.MenuTest.*;

import java.net.ServerSocket;
import java.util.Vector;

import harness.Emulator;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Multiplayer menu over BlueCove's emulator on loopback, and Cancel
 * while hosting or searching.
 */
public class NetworkMenuTest {
    Emulator emu;

    @BeforeClass
    public static void bluetoothEmulator() throws Exception {
        // Binding port 0 lets the system pick a free port. The socket is closed at once so the
        // registry started below can bind the same number.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // These are set before the emulator server is started, and that server is started on the
        // same port the registry properties name.
        System.setProperty("java.rmi.server.hostname", "localhost");
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
        System.setProperty("bluecove.emu.rmiRegistryPort", String.valueOf(port));
        // A three-second inquiry that reports devices as soon as they are found keeps the search
        // state short.
        System.setProperty("bluecove.inquiry.duration", "3");
        System.setProperty("bluecove.inquiry.report_asap", "true");
        com.intel.bluetooth.rmi.Server.start(String.valueOf(port));
    }

    @After
    public void stop() {
        // The field stays null when startToNetworkMenu throws before returning, so only a started
        // emulator is stopped.
        if (emu != null) emu.stop();
    }

    /** Started MIDlet, Multiplayer picked: the network menu shows. */
    static Emulator startToNetworkMenu() {
        // Index 1 of the main menu is the item this test treats as Multiplayer.
        Emulator emu = startToMenu(null);
        pick(emu, 1);
        emu.waitFor("the network menu", 10000, () -> shows(emu, "unnamed.NetworkGameMenu"));
        return emu;
    }

    /** Host: Create game, Galdetra on the cave map, OK: it waits for a client. */
    static void hostWaits(Emulator emu, Object menu) {
        // FIRE on the first item opens the create screen, and RIGHT changes the choice once before
        // the left soft key confirms. The wait then needs the menu object passed in to reach state
        // 4.
        menuKey(emu, FIRE);
        emu.waitFor("the create game screen", 5000, () -> shows(emu, "unnamed.CreateGameScreen"));
        menuKey(emu, RIGHT);
        menuKey(emu, LEFT_SOFT);
        emu.waitFor("the waiting form", 5000, () -> shows(emu, "unnamed.NetworkGameMenu")
                && Integer.valueOf(4).equals(Emulator.get(menu, "state")));
    }

    @Test
    public void multiplayerMenuOffersCreateAndJoinAndCancelGoesBack() throws Exception {
        emu = startToNetworkMenu();
        // This menu object is kept and read throughout, so its state field shows every later
        // change without looking up the screen again.
        Object menu = emu.current();
        assertEquals("zaltevia.network.bluetooth.BluetoothGameConnector",
                Emulator.get(menu, "connector").getClass().getName());
        Vector<?> items = (Vector<?>) Emulator.get(menu, "items");
        assertEquals(2, items.size());
        assertTrue(items.contains(Emulator.get(menu, "createItem")) && items.contains(Emulator.get(menu, "joinItem")));

        hostWaits(emu, menu);
        // The right soft key cancels, and state 1 is the plain menu again.
        menuKey(emu, RIGHT_SOFT);
        emu.waitFor("the network menu after Cancel while hosting", 5000,
                () -> Integer.valueOf(1).equals(Emulator.get(menu, "state")));
        // The pause gives any late game or error screen time to replace the menu before the
        // assertion looks.
        Emulator.sleep(1000);
        assertTrue("no game and no error screen after Cancel while hosting", shows(emu, "unnamed.NetworkGameMenu"));

        // DOWN moves to the join item, and FIRE starts the search, which is state 3.
        menuKey(emu, DOWN);
        menuKey(emu, FIRE);
        emu.waitFor("the search", 5000, () -> Integer.valueOf(3).equals(Emulator.get(menu, "state")));
        menuKey(emu, RIGHT_SOFT);
        emu.waitFor("the network menu after Cancel while searching", 5000,
                () -> Integer.valueOf(1).equals(Emulator.get(menu, "state")));
        Emulator.sleep(1000);
        assertTrue("no error screen", shows(emu, "unnamed.NetworkGameMenu"));
    }
}
