// Stand-in for Paper's API: a player's 36 slots.
package org.bukkit.inventory;

public class PlayerInventory {

    private final ItemStack[] slots = new ItemStack[36];

    public int getSize() { return slots.length; }
    public ItemStack getItem(int index) { return slots[index]; }
    public void setItem(int index, ItemStack stack) { slots[index] = stack; }

    /** Puts the stack in the first empty slot; dropped when the inventory is full. */
    public void addItem(ItemStack stack) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                slots[i] = stack;
                return;
            }
        }
    }
}
