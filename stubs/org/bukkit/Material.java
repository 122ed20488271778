// Stand-in for Paper's API: a few materials, items and blocks.
package org.bukkit;

import net.kyori.adventure.translation.Translatable;

/**
 * Only seven materials here; Paper's enum lists every block and item.
 */
public enum Material implements Translatable {
    COOKIE(true, false), WHEAT(true, false), DIAMOND(true, false),
    COBBLESTONE(true, true), STONE(true, true),
    WATER(false, true), FIRE(false, true);

    private final boolean item;
    private final boolean block;

    Material(boolean item, boolean block) {
        this.item = item;
        this.block = block;
    }

    public boolean isItem() { return item; }

    @Override
    public String translationKey() {
        return (block ? "block" : "item") + ".minecraft." + name().toLowerCase();
    }
}
