// Stand-in for Paper's API: an item lying in a world.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public class Item implements Entity {

    private final ItemStack itemStack;

    public Item(ItemStack itemStack) { this.itemStack = itemStack; }

    public ItemStack getItemStack() { return itemStack; }

    /** The stand-in keeps no items lying in a world, so there is nothing to take away. */
    public void remove() { }
}
