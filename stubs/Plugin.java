// Stand-in for the Minecraft server's hMod plugin API: the class that a plugin the server loads extends.
public abstract class Plugin {
    public abstract void enable();

    public abstract void disable();

    public abstract void initialize();
}
