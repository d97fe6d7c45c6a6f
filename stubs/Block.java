// Stand-in for the Minecraft server's hMod plugin API: a block of the world, as the block hooks pass it.
public class Block {
}
