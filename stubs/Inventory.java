import java.util.Arrays;

// Stand-in for the Minecraft server's hMod plugin API: a player's 36 inventory slots.
public class Inventory {
    private final Item[] slots = new Item[36];

    // null for an empty slot
    public Item[] getContents() { return slots.clone(); }

    public void clearContents() { Arrays.fill(slots, null); }

    public void setSlot(int itemId, int amount, int damage, int slot) { slots[slot] = new Item(itemId, amount, slot, damage); }

    // The real server sends the slots to the player's client here; this stand-in has no client.
    public void update() {}
}
