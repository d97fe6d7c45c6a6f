/*
 * Runs the logon plugin inside the in-process server reached through etc: players join and quit,
 * commands and action hooks are sent, and both the plugin's account map and the Accounts.db file
 * it writes are read back. Everything players are told or kicked with is printed, so clear()
 * points System.out at a buffer, and told() reads and empties that buffer between steps. The
 * plugin, server, loader and user data are static and shared by every test, so clear() must
 * disconnect everyone and wipe the accounts and the file before each test. The server also keeps
 * each name's inventory for good, so an item left by one test reappears when another test joins
 * with the same name.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The plugin as the server runs it: started by enable() and initialize(), events delivered through etc.getLoader().
public class LogonPluginTest {
    /**
     * These are the stored password forms: registering with secret1 leaves SECRET1 in vPassword,
     * and accounts created here with PW12 are logged into with pw12.
     */
    static final String SECRET1 = "e5e86212b9af265ceaa0d65f329d0f32", PW12 = "75d9cfc822bac1cfe821b1c6b0b7f1b7";
    static final File DB = new File("Account/Accounts.db");
    /**
     * A single plugin serves every test and is initialized once in start(); enable() and disable()
     * are called only by the first test.
     */
    static final LogonPlugin plugin = new LogonPlugin();
    static final Server server = etc.getServer();
    final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeClass
    public static void start() {
        plugin.initialize();
    }

    @Before
    public void clear() throws Exception {
        // Quitting fires DISCONNECT for players a previous test left online. It runs before the
        // output is redirected, so anything it prints lands in the old buffer, not this test's.
        for (Player player : server.getPlayerList()) server.quit(player);
        LogonPlugin.vPlayers.clear();
        DB.delete();
        // The stream flushes on each println, so sendMessage and kick lines reach out at once and
        // decode with the same charset told() uses.
        System.setOut(new PrintStream(out, true, "UTF-8"));
    }

    /**
     * Returns everything printed since the last call, then empties the buffer so the next
     * assertion sees only new lines.
     */
    String told() throws Exception {
        String text = out.toString("UTF-8");
        out.reset();
        return text;
    }

    /**
     * The line is split on single spaces with the command word kept first, e.g. "/login pw12"
     * becomes ["/login", "pw12"]. The result is true when a listener handled it.
     */
    static boolean command(Player player, String line) {
        return Server.hook(PluginLoader.Hook.COMMAND, player, line.split(" "));
    }

    /**
     * Puts an account with an already stored password straight into the plugin's map, without
     * registering it or writing the file.
     */
    static LogonPlayer account(String name, String password) {
        LogonPlayer account = new LogonPlayer(password);
        LogonPlugin.vPlayers.put(name, account);
        return account;
    }

    static String saved() throws Exception {
        return new String(Files.readAllBytes(DB.toPath()), "UTF-8");
    }

    @Test
    public void enableReadsTheAccountsAndDisableWritesThemBackAndKicksEveryone() throws Exception {
        DB.getParentFile().mkdirs();
        // Two CRLF-terminated records: ann1 with an items text after the second A, and bob1 with
        // only its name, A and password.
        Files.write(DB.toPath(), ("ann1:A:" + PW12 + ":A:3::7::2::0:I:\r\nbob1:A:" + SECRET1 + "\r\n").getBytes("UTF-8"));
        plugin.enable();
        assertEquals("3::7::2::0:I:", plugin.Get("ann1").vItems);
        assertEquals(SECRET1, plugin.Get("bob1").vPassword);
        server.join("bob1", "1.1.1.1");
        // The file is deleted first, so the lines checked below can only come from disable()
        // writing the accounts again.
        DB.delete();
        plugin.disable();
        assertTrue(told().contains("bob1 kicked: §cReload Plugin : Logon Plugin."));
        assertTrue(saved().contains("ann1:A:" + PW12 + ":A:3::7::2::0:I:\r\n"));
        assertTrue(saved().contains("bob1:A:" + SECRET1 + ":A:\r\n"));
    }

    @Test
    public void joinAsksToRegisterOrPutsTheInventoryAwayAndKicksASecondConnection() throws Exception {
        server.join("Newbie", "1.1.1.1");
        assertTrue(told().contains("[Newbie] §2§c /Register <password>"));
        account("Cat1", PW12);
        Player cat = server.join("Cat1", "1.1.1.1");
        // Item 5, amount 2, damage 0 goes into slot 3. Rejoining stores it as 5::2::3::0:I:, that
        // is id, amount, slot, damage, and leaves slot 3 empty until login.
        cat.getInventory().setSlot(5, 2, 0, 3);
        assertTrue(command(cat, "/login pw12"));
        server.quit(cat);
        cat = server.join("Cat1", "1.1.1.1");
        assertTrue(told().contains("[Cat1] §2§c /Login <password>"));
        assertEquals("5::2::3::0:I:", plugin.Get("Cat1").vItems);
        assertNull(cat.getInventory().getContents()[3]);
        command(cat, "/login pw12");
        server.join("Cat1", "2.2.2.2");
        assertTrue(told().contains("Cat1 kicked: §cPlayer is Online!"));
    }

    @Test
    public void registerCreatesTheAccountLogsInCopiesTheRightsAndSaves() throws Exception {
        // Makes dan1 an admin who can build in the server's user data before he joins. Registering
        // must copy those rights onto the online player and add the login group.
        Server.op("dan1");
        Player dan = server.join("dan1", "1.1.1.1");
        assertTrue(command(dan, "/Register secret1"));
        assertEquals(SECRET1, plugin.Get("dan1").vPassword);
        assertTrue(plugin.isLogin("dan1"));
        assertTrue(dan.isAdmin());
        assertTrue(Arrays.asList(dan.getGroups()).contains("login"));
        assertTrue(saved().contains("dan1:A:" + SECRET1 + ":A:\r\n"));
    }

    @Test
    public void registerRefusesBadNamesAndAnAccountThatExists() throws Exception {
        // abc is refused for its length (three characters, under four) and ab-cd for the dash.
        // Neither gets an account, so only eve1's remains.
        command(server.join("abc", "1.1.1.1"), "/register pw12");
        command(server.join("ab-cd", "1.1.1.1"), "/register pw12");
        account("eve1", PW12);
        command(server.join("eve1", "1.1.1.1"), "/register pw12");
        String text = told();
        assertTrue(text.contains("[abc] §cNick 4-16 chars."));
        assertTrue(text.contains("[ab-cd] §cNick [0-9a-zA-Z]."));
        assertTrue(text.contains("[eve1] §cAccount \"eve1\" already!"));
        assertEquals(1, LogonPlugin.vPlayers.size());
    }

    @Test
    public void loginGivesTheInventoryBackOrKicksOnABadPassword() throws Exception {
        LogonPlayer account = account("fay1", SECRET1);
        // In the same id, amount, slot, damage order: item 5, amount 2 in slot 3 with damage 7.
        // Login must rebuild that item from the text.
        account.vItems = "5::2::3::7:I:";
        Player fay = server.join("fay1", "1.1.1.1");
        command(fay, "/login secret1");
        Item item = fay.getInventory().getContents()[3];
        assertEquals(Arrays.asList(5, 2, 7), Arrays.asList(item.getItemId(), item.getAmount(), item.getDamage()));
        assertTrue(plugin.isLogin("fay1"));
        // A successful login records its address in the IP list and a failed one in the failed
        // list, each entry followed by a comma and a space.
        assertEquals("1.1.1.1, ", account.LookIP());
        server.quit(fay);
        fay = server.join("fay1", "6.6.6.6");
        command(fay, "/login wrong");
        assertTrue(told().contains("fay1 kicked: §cBad Password"));
        assertEquals("6.6.6.6, ", account.LookFIP());
    }

    @Test
    public void passChangesThePasswordOnlyWithTheOldOne() throws Exception {
        Player gil = server.join("gil1", "1.1.1.1");
        command(gil, "/register pw12");
        command(gil, "/pass wrong secret1");
        assertTrue(told().contains("[gil1] §cBad Password!"));
        command(gil, "/pass pw12 secret1");
        assertEquals(SECRET1, plugin.Get("gil1").vPassword);
        assertTrue(saved().contains("gil1:A:" + SECRET1 + ":A:"));
    }

    // What each action does: true when break, place, open and chat are cancelled, then whether a move stands
    static String actions(Player player) {
        // The player is moved first and PLAYER_MOVE fired afterwards, so a cancelled move shows up
        // as his location no longer being the same object as to.
        Location from = player.getLocation(), to = new Location(1, 2, 3);
        player.teleportTo(to);
        Server.hook(PluginLoader.Hook.PLAYER_MOVE, player, from, to);
        // Gives five results in order: break, place, open and chat cancelled, then whether he
        // stayed at to. For example, truetruetruetruefalse means all four were cancelled and the
        // move was undone.
        return "" + Server.hook(PluginLoader.Hook.BLOCK_DESTROYED, player, new Block())
                + Server.hook(PluginLoader.Hook.BLOCK_CREATED, player, new Block(), new Block(), null)
                + Server.hook(PluginLoader.Hook.OPEN_INVENTORY, player, player.getInventory())
                + Server.hook(PluginLoader.Hook.CHAT, player, "hi") + (player.getLocation() == to);
    }

    @Test
    public void actionsAreCancelledUntilLoginAndAfterDisconnect() {
        account("hal1", SECRET1);
        Player hal = server.join("hal1", "1.1.1.1");
        assertEquals("truetruetruetruefalse", actions(hal));
        command(hal, "/login secret1");
        assertEquals("falsefalsefalsefalsetrue", actions(hal));
        server.quit(hal);
        assertFalse(plugin.isLogin("hal1"));
    }

    @Test
    public void playerListShowsSixteenNamesAPageEachOnce() throws Exception {
        // 33 accounts at 16 names a page give 3 pages holding 16, 16 and 1 names. The admin has no
        // account and is not counted.
        for (int i = 0; i < 33; i++) account("user" + i, PW12);
        Player admin = server.join("admin", "1.1.1.1");
        admin.setAdmin(true);
        Set<String> names = new HashSet<String>();
        for (int page = 0; page < 3; page++) {
            // Drops the output left from the join and earlier pages, so lines[0] is this page's
            // header.
            told();
            command(admin, "/Player list " + page);
            String[] lines = told().split("\n");
            // Pages are numbered from 0 in the command but shown from 1.
            assertEquals("[admin] §2USERS : Page : " + (page + 1) + "/3", lines[0]);
            String[] shown = lines[1].replace("[admin] ", "").trim().split(" ");
            assertEquals(page < 2 ? 16 : 1, shown.length);
            names.addAll(Arrays.asList(shown));
        }
        // 33 distinct names over the three pages means no name was shown twice and none was
        // skipped.
        assertEquals(33, names.size());
    }

    @Test
    public void playerCommandManagesAccountsForAdminsOnly() throws Exception {
        LogonPlayer account = account("ivy1", PW12);
        account.SetIP("1.2.3.4");
        account.SetFIP("5.6.7.8", "ivy1");
        account("jon1", PW12);
        Player admin = server.join("admin", "1.1.1.1");
        // For a player who is not an admin no listener handles the command, so the hook answers
        // false.
        assertFalse(command(admin, "/Player list"));
        admin.setAdmin(true);
        command(admin, "/Player password ivy1 secret1");
        assertEquals(SECRET1, account.vPassword);
        command(admin, "/Player delete jon1");
        // Deleting an unknown name prints an error instead of failing, and the bare /Player prints
        // the usage lines.
        command(admin, "/Player delete nobody");
        command(admin, "/Player IP ivy1");
        command(admin, "/Player FIP ivy1");
        command(admin, "/Player");
        String text = told();
        assertFalse(LogonPlugin.vPlayers.containsKey("jon1"));
        assertTrue(text.contains("[admin] §2Account delete.\n[admin] §2Error not egxist Account"));
        assertTrue(text.contains("[admin] §6IP : 1.2.3.4\n[admin] §6FAIL IP : 5.6.7.8"));
        assertTrue(text.contains("[admin] §2delete <name> - delete Account"));
    }
}
