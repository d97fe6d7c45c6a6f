import java.util.HashMap;
import java.util.Map;

// Stand-in for the Minecraft server's hMod plugin API: the server's own user data, each user with his rights.
public class DataSource {
    private final Map<String, Player> users = new HashMap<String, Player>();

    public boolean doesPlayerExist(String name) { return users.containsKey(name); }

    public Player getPlayer(String name) { return users.get(name); }

    public void addPlayer(Player user) { users.put(user.getName(), user); }
}
