// Stand-in for the Minecraft server's hMod plugin API: where a plugin finds the server, its loader and its user data.
public class etc {
    private static final Server server = new Server();
    private static final PluginLoader loader = new PluginLoader();
    private static final DataSource dataSource = new DataSource();

    public static Server getServer() { return server; }

    public static PluginLoader getLoader() { return loader; }

    public static DataSource getDataSource() { return dataSource; }
}
