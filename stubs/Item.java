// Stand-in for the Minecraft server's hMod plugin API: a stack of items in an inventory slot.
public class Item {
    private final int itemId, amount, slot, damage;

    public Item(int itemId, int amount, int slot, int damage) {
        this.itemId = itemId;
        this.amount = amount;
        this.slot = slot;
        this.damage = damage;
    }

    public int getItemId() { return itemId; }

    public int getAmount() { return amount; }

    public int getSlot() { return slot; }

    public int getDamage() { return damage; }
}
