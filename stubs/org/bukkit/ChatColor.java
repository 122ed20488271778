// Stand-in for Paper's API: legacy colour codes.
package org.bukkit;

public enum ChatColor {
    GOLD('6'), YELLOW('e'), GRAY('7'), RED('c');

    private final char code;

    ChatColor(char code) { this.code = code; }

    @Override
    public String toString() { return "\u00a7" + code; }
}
