import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

// Stand-in for the Minecraft server's hMod plugin API: keeps the plugins' listeners under their hooks
// and delivers the server's events to them.
public class PluginLoader {
    public enum Hook { COMMAND, LOGIN, DISCONNECT, LOGINCHECK, BLOCK_DESTROYED, BLOCK_CREATED, OPEN_INVENTORY, PLAYER_MOVE, CHAT }

    private final Map<Hook, List<PluginListener>> listeners = new EnumMap<Hook, List<PluginListener>>(Hook.class);

    public void addListener(Hook hook, PluginListener listener, Plugin plugin, PluginListener.Priority priority) {
        if (!listeners.containsKey(hook)) listeners.put(hook, new ArrayList<PluginListener>());
        listeners.get(hook).add(listener);
    }

    // A boolean hook answers true when a listener does (the action is cancelled, the command is handled);
    // LOGINCHECK answers the first text that is not null (the login is refused with it).
    public Object callHook(Hook hook, Object... parameters) {
        if (listeners.containsKey(hook)) {
            for (PluginListener listener : listeners.get(hook)) {
                Object answer = call(listener, hook, parameters);
                if (answer != null && !Boolean.FALSE.equals(answer)) return answer;
            }
        }
        return hook == Hook.LOGINCHECK ? null : Boolean.FALSE;
    }

    private Object call(PluginListener listener, Hook hook, Object[] p) {
        if (hook == Hook.LOGINCHECK) return listener.onLoginChecks((String) p[0]);
        Player player = (Player) p[0];
        switch (hook) {
            case LOGIN: listener.onLogin(player); return null;
            case COMMAND: return listener.onCommand(player, (String[]) p[1]);
            case DISCONNECT: listener.onDisconnect(player); return null;
            case BLOCK_DESTROYED: return listener.onBlockDestroy(player, (Block) p[1]);
            case BLOCK_CREATED: return listener.onBlockCreate(player, (Block) p[1], (Block) p[2], (Item) p[3]);
            case OPEN_INVENTORY: return listener.onOpenInventory(player, (Inventory) p[1]);
            case CHAT: return listener.onChat(player, (String) p[1]);
            default: listener.onPlayerMove(player, (Location) p[1], (Location) p[2]); return null;
        }
    }
}
