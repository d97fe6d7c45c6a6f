// Stand-in for the Minecraft server's hMod plugin API: the hooks a plugin's listener overrides.
// By default each does nothing: it refuses no login, handles no command and cancels no action.
public class PluginListener {
    public enum Priority { HIGH }

    public String onLoginChecks(String user) { return null; }

    public void onLogin(Player player) {}

    public boolean onCommand(Player player, String[] split) { return false; }

    public void onDisconnect(Player player) {}

    public boolean onBlockDestroy(Player player, Block block) { return false; }

    public boolean onBlockCreate(Player player, Block blockPlaced, Block blockClicked, Item item) { return false; }

    public boolean onOpenInventory(Player player, Inventory inventory) { return false; }

    public boolean onChat(Player player, String message) { return false; }

    public void onPlayerMove(Player player, Location from, Location to) {}

    public boolean onInventoryChange(Player player) { return false; }
}
