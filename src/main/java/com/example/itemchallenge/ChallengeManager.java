/*
 * Holds the state of one item-collection challenge and persists it to data.yml in the plugin data
 * folder. Days are measured from the world full time recorded at start, at 24 000 ticks per day,
 * so the challenge follows in-game time. addCollected adds to the total and to per-player totals
 * only while the challenge is active and not over; the over flag is set from outside through
 * setChallengeOver. saveData writes the full state when active or over. loadData restores it and
 * has to run before any save, since saving the fresh constructor state would overwrite the file
 * with only an inactive flag.
 */
package com.example.itemchallenge;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class ChallengeManager {

    /** 1 jour Minecraft = 24 000 ticks du cycle jour/nuit. */
    private static final long TICKS_PER_DAY = 24_000L;

    private final ItemChallengePlugin plugin;
    private final File dataFile;

    /**
     * True from startChallenge until stopChallenge; ending by win or fail leaves it true.
     */
    private boolean  active;
    private Material item;
    private long     goal;
    private int      totalDays;
    private long     startWorldTime;
    private long     collected;
    /**
     * Once true, addCollected ignores new items; stopChallenge does not reset it, only
     * startChallenge does.
     */
    private boolean  challengeOver;

    /**
     * Per-player totals keyed by player UUID, saved under "players.<uuid>".
     */
    private final Map<UUID, Long> playerContributions = new HashMap<>();

    public ChallengeManager(ItemChallengePlugin plugin) {
        this.plugin    = plugin;
        this.active    = false;
        this.collected = 0;
        this.challengeOver = false;
        this.dataFile = new File(plugin.getDataFolder(), "data.yml");
    }

    // --- Challenge control ---

    public void startChallenge(Material item, long goal, int days, World world) {
        this.active         = true;
        this.item           = item;
        this.goal           = goal;
        this.totalDays      = days;
        // Day counting starts from this full-time value, so day 1 begins at the moment of the
        // start command.
        this.startWorldTime = world.getFullTime();
        this.collected      = 0;
        this.challengeOver  = false;
        this.playerContributions.clear();
        saveData();
    }

    public void stopChallenge() {
        this.active        = false;
        saveData();
    }

    // --- Progression ---

    public void addCollected(Player player, int amount) {
        if (!active || challengeOver) return;
        // The total is not capped, so collected can exceed goal.
        this.collected += amount;
        playerContributions.merge(player.getUniqueId(), (long) amount, Long::sum);
    }

    /**
     * Jour actuel basé sur le temps de jeu écoulé (ticks du monde).
     */
    public int getCurrentDay(World world) {
        if (!active) return 0;
        long elapsed = world.getFullTime() - startWorldTime;
        // Example: 50 000 ticks elapsed gives 50000 / 24000 = 2, plus 1, so day 3.
        return (int) (elapsed / TICKS_PER_DAY) + 1;
    }

    /** Jour affiché, plafonné à totalDays. */
    public int getDisplayDay(World world) {
        return Math.min(getCurrentDay(world), totalDays);
    }

    public boolean isExpired(World world) {
        // True only once the current day passes totalDays, i.e. after totalDays × 24 000 ticks
        // have elapsed.
        return getCurrentDay(world) > totalDays;
    }

    public boolean isCompleted() {
        return collected >= goal;
    }

    // --- Données pour l'affichage ---

    public long   getRemaining()   { return Math.max(0, goal - collected); }
    /**
     * Example: 250 000 of 1 000 000 gives 0.25; over-collection still reports 1.0.
     */
    public double getProgress()    { return Math.min(1.0, (double) collected / goal); }
    public double getProgressPercent() { return Math.min(100.0, (double) collected / goal * 100.0); }

    public boolean isActive()       { return active; }
    public Material getItem()       { return item; }
    public long     getGoal()       { return goal; }
    public int      getTotalDays()  { return totalDays; }
    public long     getCollected()  { return collected; }
    public boolean  isChallengeOver(){ return challengeOver; }
    public void setChallengeOver(boolean over) { this.challengeOver = over; }
    /**
     * Returns a new map, so callers cannot change the stored totals.
     */
    public Map<UUID, Long> getPlayerContributions() { return new HashMap<>(playerContributions); }

    // --- Persistance ---

    public void saveData() {
        YamlConfiguration cfg = new YamlConfiguration();
        cfg.set("active", active);

        // When neither active nor over, only the active flag is written, and loadData then returns
        // before reading anything else.
        if (active || challengeOver) {
            // Material.name gives the enum constant name that Material.valueOf in loadData
            // expects.
            cfg.set("item",               item != null ? item.name() : "COOKIE");
            cfg.set("goal",               goal);
            cfg.set("days",               totalDays);
            cfg.set("start-world-time",   startWorldTime);
            cfg.set("collected",          collected);
            cfg.set("challenge-over",     challengeOver);
            for (Map.Entry<UUID, Long> entry : playerContributions.entrySet()) {
                cfg.set("players." + entry.getKey(), entry.getValue());
            }
        }

        try {
            cfg.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Impossible de sauvegarder data.yml : " + e.getMessage());
        }
    }

    public void loadData() {
        // Without a file, the constructor defaults stay: inactive and not over.
        if (!dataFile.exists()) return;
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(dataFile);

        this.active       = cfg.getBoolean("active", false);
        this.challengeOver = cfg.getBoolean("challenge-over", false);

        if (!active && !challengeOver) return;

        String itemName = cfg.getString("item", "COOKIE");
        try {
            // valueOf needs the exact enum constant name; an unknown name resets the challenge to
            // inactive instead of loading partial state.
            this.item = Material.valueOf(itemName);
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Item invalide dans data.yml : " + itemName + ". Challenge reinitialise.");
            this.active = false;
            this.challengeOver = false;
            return;
        }

        this.goal           = cfg.getLong("goal", 1_000_000L);
        this.totalDays      = cfg.getInt("days", 100);
        this.startWorldTime = cfg.getLong("start-world-time", 0L);
        this.collected      = cfg.getLong("collected", 0L);

        // Keys that are not valid UUIDs are skipped silently.
        if (cfg.isConfigurationSection("players")) {
            for (String key : cfg.getConfigurationSection("players").getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(key);
                    playerContributions.put(uuid, cfg.getLong("players." + key, 0));
                } catch (IllegalArgumentException ignored) {}
            }
        }
    }
}
