// Stand-in for the Minecraft server's hMod plugin API: a place in the world.
public class Location {
    public double x, y, z;

    public Location(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
