import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Stand-in for the Minecraft server of the hMod plugin API: its players online and the inventories its world keeps.
// main() is a console that plays the server's part: it loads the plugin and delivers one event a line.
public class Server {
    private final List<Player> players = new ArrayList<Player>();
    private final Map<String, Inventory> world = new HashMap<String, Inventory>();

    public List<Player> getPlayerList() { return new ArrayList<Player>(players); }

    // LOGINCHECK may refuse him with a text; else he joins with the inventory he left with, and LOGIN runs.
    public Player join(String name, String ip) {
        Object refused = etc.getLoader().callHook(PluginLoader.Hook.LOGINCHECK, name);
        if (refused != null) {
            System.out.println(name + " refused: " + refused);
            return null;
        }
        if (!world.containsKey(name)) world.put(name, new Inventory());
        Player player = new Player(name, ip, world.get(name));
        players.add(player);
        etc.getLoader().callHook(PluginLoader.Hook.LOGIN, player);
        return player;
    }

    public void quit(Player player) {
        if (players.remove(player)) etc.getLoader().callHook(PluginLoader.Hook.DISCONNECT, player);
    }

    private Player find(String name) {
        for (Player player : players) if (player.getName().equals(name)) return player;
        return null;
    }

    // A boolean hook's answer: true when the action is cancelled or the command handled
    static boolean hook(PluginLoader.Hook hook, Object... parameters) {
        return (Boolean) etc.getLoader().callHook(hook, parameters);
    }

    // The server's user data gets him as an admin who can build.
    static void op(String name) {
        Player user = new Player(name, "", new Inventory());
        user.setAdmin(true);
        user.setCanModifyWorld(true);
        etc.getDataSource().addPlayer(user);
    }

    private static void done(Player player, boolean cancelled) {
        System.out.println(player.getName() + (cancelled ? ": cancelled" : ": done"));
    }

    public static void main(String[] args) throws IOException {
        LogonPlugin plugin = new LogonPlugin();
        plugin.enable();
        plugin.initialize();
        Server server = etc.getServer();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
            String[] w = line.trim().split(" ");
            if (w.length < 2) continue;
            if (w[0].equals("join") && w.length > 2) server.join(w[1], w[2]);
            else if (w[0].equals("quit")) server.quit(server.find(w[1]));
            else if (w[0].equals("op")) op(w[1]);
            else server.event(server.find(w[0]), w);
        }
        plugin.disable();
    }

    // NAME /command args..., NAME say words..., NAME move X Y Z, NAME break|place|open, NAME give ID AMOUNT, NAME inv
    private void event(Player player, String[] w) {
        if (player == null) {
            System.out.println(w[0] + ": not online");
        } else if (w[1].startsWith("/")) {
            if (!hook(PluginLoader.Hook.COMMAND, player, Arrays.copyOfRange(w, 1, w.length)))
                System.out.println(w[0] + ": Unknown command");
        } else if (w[1].equals("say")) {
            String words = String.join(" ", Arrays.copyOfRange(w, 2, w.length));
            if (hook(PluginLoader.Hook.CHAT, player, words)) System.out.println(w[0] + ": cancelled");
            else System.out.println("<" + w[0] + "> " + words);
        } else if (w[1].equals("move") && w.length > 4) {
            Location from = player.getLocation();
            Location to = new Location(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
            player.teleportTo(to);
            hook(PluginLoader.Hook.PLAYER_MOVE, player, from, to);
            Location at = player.getLocation();
            System.out.println(w[0] + " at " + at.x + " " + at.y + " " + at.z);
        } else if (w[1].equals("break")) {
            done(player, hook(PluginLoader.Hook.BLOCK_DESTROYED, player, new Block()));
        } else if (w[1].equals("place")) {
            done(player, hook(PluginLoader.Hook.BLOCK_CREATED, player, new Block(), new Block(), null));
        } else if (w[1].equals("open")) {
            done(player, hook(PluginLoader.Hook.OPEN_INVENTORY, player, player.getInventory()));
        } else if (w[1].equals("give") && w.length > 3) {
            Item[] items = player.getInventory().getContents();
            for (int slot = 0; slot < items.length; slot++) {
                if (items[slot] == null) {
                    player.getInventory().setSlot(Integer.parseInt(w[2]), Integer.parseInt(w[3]), 0, slot);
                    break;
                }
            }
        } else if (w[1].equals("inv")) {
            String text = w[0] + " inv:";
            for (Item item : player.getInventory().getContents())
                if (item != null) text += " " + item.getItemId() + "x" + item.getAmount() + "@" + item.getSlot();
            System.out.println(text);
        } else {
            System.out.println(w[0] + ": unknown event");
        }
    }
}
