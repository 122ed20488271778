// Stand-in for Paper's API: a player the server may or may not know by name.
package org.bukkit;

import java.util.UUID;

public class OfflinePlayer {

    private final UUID uniqueId;
    private final String name;

    public OfflinePlayer(UUID uniqueId, String name) {
        this.uniqueId = uniqueId;
        this.name = name;
    }

    public UUID getUniqueId() { return uniqueId; }
    public String getName() { return name; }
}
