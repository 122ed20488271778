// Stand-in for Paper's API: an online player.
package org.bukkit.entity;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends OfflinePlayer implements CommandSender, Entity {

    private final PlayerInventory inventory = new PlayerInventory();
    private final Set<BossBar> bossBars = new LinkedHashSet<>();

    public Player(UUID uniqueId, String name) { super(uniqueId, name); }

    @Override
    public boolean hasPermission(String permission) { return Bukkit.getServer().hasPermission(this, permission); }

    public PlayerInventory getInventory() { return inventory; }

    public Location getLocation() { return new Location(Bukkit.getWorlds().get(0)); }

    /**
     * Only logs the sound's name; location, volume and pitch are ignored, while Paper plays the
     * sound there.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        Bukkit.getServer().log(getName(), "sound " + sound);
    }

    @Override
    public void showBossBar(BossBar bar) { bossBars.add(bar); }

    @Override
    public void hideBossBar(BossBar bar) { bossBars.remove(bar); }

    public Set<BossBar> activeBossBars() { return bossBars; }
}
