/*
 * Keeps a player's name, address, rights, groups, inventory and place in fields. Messages and
 * kicks are printed to standard output rather than sent to a client, and kick() quits him through
 * the server.
 */
import java.util.Arrays;

// Stand-in for the Minecraft server's hMod plugin API: a player online, with his rights, inventory and place.
public class Player {
    private final String name, ip;
    private final Inventory inventory;
    private Location location = new Location(0, 0, 0);
    private boolean admin, canModifyWorld, ignoreRestrictions;
    private String[] commands = {}, groups = {};

    public Player(String name, String ip, Inventory inventory) {
        this.name = name;
        this.ip = ip;
        this.inventory = inventory;
    }

    public String getName() { return name; }

    public String getIP() { return ip; }

    public void sendMessage(String message) { System.out.println("[" + name + "] " + message); }

    // He is disconnected, as when he quits.
    public void kick(String reason) {
        System.out.println(name + " kicked: " + reason);
        etc.getServer().quit(this);
    }

    public Inventory getInventory() { return inventory; }

    public Location getLocation() { return location; }

    public void teleportTo(Location location) { this.location = location; }

    public void setAdmin(boolean admin) { this.admin = admin; }

    public boolean isAdmin() { return admin; }

    public void setCanModifyWorld(boolean canModifyWorld) { this.canModifyWorld = canModifyWorld; }

    public boolean canBuild() { return canModifyWorld; }

    public void setIgnoreRestrictions(boolean ignoreRestrictions) { this.ignoreRestrictions = ignoreRestrictions; }

    public boolean canIgnoreRestrictions() { return ignoreRestrictions; }

    public void setCommands(String[] commands) { this.commands = commands; }

    public String[] getCommands() { return commands; }

    public void setGroups(String[] groups) { this.groups = groups; }

    public String[] getGroups() { return groups; }

    public void addGroup(String group) {
        groups = Arrays.copyOf(groups, groups.length + 1);
        groups[groups.length - 1] = group;
    }
}
