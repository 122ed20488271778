/*
 * Drives one shared Adventure boss bar that shows the running item challenge to every online
 * player, and detects when the challenge ends. startTasks schedules update every 20 ticks, plus a
 * periodic save of ChallengeManager data. Each update reads the manager's state and checks
 * completion before expiry. It then either redraws the title, progress and color, or hands off to
 * handleWin or handleFail. Those mark the challenge over so later runs leave the final bar
 * untouched, broadcast a message and run console commands from the config; shutdown cancels both
 * tasks and hides the bar.
 */
package com.example.itemchallenge;

import java.util.List;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class BossBarManager {

    private final ItemChallengePlugin plugin;
    private final ChallengeManager manager;
    private final MessagesManager messages;
    /**
     * The single bar instance shared by all players; changing its name, progress or color updates
     * it for everyone it is already shown to.
     */
    private final BossBar bossBar;
    /**
     * Null until startTasks runs, which is why shutdown checks before cancelling.
     */
    private BukkitTask updateTask;
    private BukkitTask saveTask;

    public BossBarManager(ItemChallengePlugin plugin, ChallengeManager manager,
                          MessagesManager messages) {
        this.plugin  = plugin;
        this.manager = manager;
        this.messages = messages;

        // Both config values go through the parse methods below, so an unknown name falls back to
        // GREEN or NOTCHED_20 instead of failing.
        BossBar.Color  color   = parseColor(plugin.getConfig().getString("boss-bar-color", "GREEN"));
        BossBar.Overlay overlay = parseOverlay(plugin.getConfig().getString("boss-bar-style", "SEGMENTED_20"));

        // Titre initial (sera remplacé par update() avec l'item translatable)
        this.bossBar = BossBar.bossBar(
                Component.text("Challenge en attente...", NamedTextColor.GOLD),
                0.0f,
                color,
                overlay
        );
    }

    public void startTasks() {
        // First run comes after a 20-tick delay, then repeats every 20 ticks on the server's main
        // thread.
        updateTask = plugin.getServer().getScheduler().runTaskTimer(plugin, this::update, 20L, 20L);
        // save-interval is read in seconds and converted to ticks, e.g. the default 30 becomes 600
        // ticks.
        long saveInterval = plugin.getConfig().getLong("save-interval", 30L) * 20L;
        saveTask = plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            // Skipped while inactive because stopChallenge already saved the inactive state.
            if (manager.isActive()) manager.saveData();
        }, saveInterval, saveInterval);
    }

    public void shutdown() {
        if (updateTask != null) updateTask.cancel();
        if (saveTask   != null) saveTask.cancel();
        for (Player p : Bukkit.getOnlinePlayers()) p.hideBossBar(bossBar);
    }

    /**
     * Runs every 20 ticks and from refresh; it hides the bar when no challenge is active and does
     * nothing more once the challenge is over.
     */
    private void update() {
        if (!manager.isActive()) {
            for (Player p : Bukkit.getOnlinePlayers()) p.hideBossBar(bossBar);
            return;
        }

        World world = getWorld();
        if (world == null) return;

        // Vérifier victoire ou échec
        if (!manager.isChallengeOver()) {
            // Completion is tested before expiry, so reaching the goal on the same run that the
            // last day passes counts as a win.
            if (manager.isCompleted()) { handleWin(world); return; }
            if (manager.isExpired(world)) { handleFail(world); return; }
        }

        // Si terminé, la barre est déjà figée
        if (manager.isChallengeOver()) return;

        // The display day is capped at totalDays, so the title never reads e.g. 101/100.
        int currentDay = manager.getDisplayDay(world);
        int totalDays  = manager.getTotalDays();
        long collected = manager.getCollected();
        long goal      = manager.getGoal();
        double pct     = manager.getProgressPercent();

        // Titre avec item translatable (traduit automatiquement selon la langue du client)
        Component title = Component.empty()
                .append(Component.text("[", NamedTextColor.GOLD))
                .append(Component.translatable(manager.getItem().translationKey(), NamedTextColor.GOLD))
                .append(Component.text("] ", NamedTextColor.GOLD))
                .append(Component.text("Jour ", NamedTextColor.WHITE))
                .append(Component.text(String.valueOf(currentDay), NamedTextColor.AQUA))
                .append(Component.text("/" + totalDays, NamedTextColor.WHITE))
                .append(Component.text(" | ", NamedTextColor.GRAY))
                .append(Component.text(compact(collected) + "/" + compact(goal), NamedTextColor.GREEN))
                .append(Component.text(String.format(" (%.1f%%)", pct), NamedTextColor.YELLOW));

        bossBar.name(title);
        // getProgress already caps at 1.0; the bar needs a value within 0..1.
        bossBar.progress(Math.min(1.0f, (float) manager.getProgress()));

        // Couleur selon progression temporelle
        double timeFraction = (currentDay - 1d) / totalDays;
        // The color follows elapsed days, not collected items: with 100 days, day 76 gives
        // (76-1)/100 = 0.75 and red, and day 51 gives 0.5 and yellow.
        if (timeFraction >= 0.75)       bossBar.color(BossBar.Color.RED);
        else if (timeFraction >= 0.5)   bossBar.color(BossBar.Color.YELLOW);
        else                            bossBar.color(BossBar.Color.GREEN);

        // Showing again on every run also reaches players who joined since the last run.
        for (Player p : Bukkit.getOnlinePlayers()) p.showBossBar(bossBar);
    }

    /**
     * The over flag is set before saving so data.yml records the ended state, and so the next
     * update returns early and keeps this final title.
     */
    private void handleWin(World world) {
        manager.setChallengeOver(true);
        manager.saveData();

        int day = manager.getDisplayDay(world);

        bossBar.name(Component.empty()
                .append(Component.text("CHALLENGE REUSSI! ", NamedTextColor.GOLD, TextDecoration.BOLD))
                .append(Component.text(compact(manager.getCollected()) + " ", NamedTextColor.GREEN))
                .append(Component.translatable(manager.getItem().translationKey(), NamedTextColor.GREEN))
                .append(Component.text(" en " + day + " jours!", NamedTextColor.GREEN)));
        bossBar.progress(1.0f);
        bossBar.color(BossBar.Color.PURPLE);

        // The message template receives the item as a translatable component and the numbers in
        // full spaced form, e.g. 1 000 000.
        messages.broadcast("challenge-win",
                MessagesManager.comp("item", Component.translatable(manager.getItem().translationKey())),
                MessagesManager.raw("collected", full(manager.getCollected())),
                MessagesManager.raw("goal",      full(manager.getGoal())),
                MessagesManager.raw("day",       String.valueOf(day)),
                MessagesManager.raw("days",      String.valueOf(manager.getTotalDays())));

        executeConfigCommands("on-win", world);
    }

    /**
     * Mirrors handleWin but keeps the partial progress on the bar and adds the percentage to the
     * broadcast.
     */
    private void handleFail(World world) {
        manager.setChallengeOver(true);
        manager.saveData();

        int day = manager.getDisplayDay(world);
        double pct = manager.getProgressPercent();

        bossBar.name(Component.empty()
                .append(Component.text("CHALLENGE ECHOUE! ", NamedTextColor.RED, TextDecoration.BOLD))
                .append(Component.text(compact(manager.getCollected()) + "/" + compact(manager.getGoal()) +
                        String.format(" (%.1f%%)", pct), NamedTextColor.GRAY)));
        bossBar.progress((float) manager.getProgress());
        bossBar.color(BossBar.Color.RED);

        messages.broadcast("challenge-fail",
                MessagesManager.comp("item", Component.translatable(manager.getItem().translationKey())),
                MessagesManager.raw("collected", full(manager.getCollected())),
                MessagesManager.raw("goal",      full(manager.getGoal())),
                MessagesManager.raw("day",       String.valueOf(day)),
                MessagesManager.raw("days",      String.valueOf(manager.getTotalDays())),
                MessagesManager.raw("pct",       String.format("%.1f", pct)));

        executeConfigCommands("on-fail", world);
    }

    /**
     * Runs each configured command as the console, only when the section's enabled flag is true.
     * The placeholders get raw numbers, not the compact or spaced forms used in messages.
     */
    private void executeConfigCommands(String section, World world) {
        if (!plugin.getConfig().getBoolean(section + ".enabled", false)) return;
        List<String> commands = plugin.getConfig().getStringList(section + ".commands");
        int day = manager.getDisplayDay(world);
        for (String cmd : commands) {
            String processed = cmd
                    .replace("{collected}", String.valueOf(manager.getCollected()))
                    .replace("{goal}",      String.valueOf(manager.getGoal()))
                    .replace("{day}",       String.valueOf(day))
                    .replace("{days}",      String.valueOf(manager.getTotalDays()));
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), processed);
        }
    }

    /**
     * Meant for a newly joined player; the bar is not shown after the challenge has ended.
     */
    public void addPlayer(Player player) {
        if (manager.isActive() && !manager.isChallengeOver()) player.showBossBar(bossBar);
    }

    /**
     * Applies a state change at once instead of waiting up to 20 ticks for the next timed update.
     */
    public void refresh() {
        if (!manager.isActive()) {
            for (Player p : Bukkit.getOnlinePlayers()) p.hideBossBar(bossBar);
        } else {
            for (Player p : Bukkit.getOnlinePlayers()) p.showBossBar(bossBar);
            update();
        }
    }

    // --- Formatage ---

    /** Ex: 1234567890 → "1.23G" */
    public static String compact(long n) {
        // Picks the largest suffix the value reaches: 1234567890 gives "1.23G", 1500 gives "1.5K",
        // 999 stays "999". String.format uses the default locale, so the decimal mark may be a
        // comma.
        if (n >= 1_000_000_000L) return String.format("%.2fG", n / 1_000_000_000.0);
        if (n >= 1_000_000L)     return String.format("%.2fM", n / 1_000_000.0);
        if (n >= 1_000L)         return String.format("%.1fK", n / 1_000.0);
        return String.valueOf(n);
    }

    /** Ex: 1234567890 → "1 234 567 890" */
    public static String full(long n) {
        // Groups digits from the right: for 1234567 the length is 7, so start is 1, giving "1"
        // then " 234" and " 567".
        String s = Long.toString(n);
        StringBuilder sb = new StringBuilder();
        int start = s.length() % 3;
        if (start > 0) sb.append(s, 0, start);
        for (int i = start; i < s.length(); i += 3) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(s, i, i + 3);
        }
        return sb.toString();
    }

    // --- Utilitaires ---

    private World getWorld() {
        // An empty or unknown world name falls back to the first world the server lists, or null
        // if there is none, in which case update does nothing.
        String worldName = plugin.getConfig().getString("world", "");
        if (worldName != null && !worldName.isEmpty()) {
            World w = Bukkit.getWorld(worldName);
            if (w != null) return w;
        }
        return Bukkit.getWorlds().isEmpty() ? null : Bukkit.getWorlds().get(0);
    }

    /**
     * Matching ignores case; any other value gives GREEN.
     */
    private BossBar.Color parseColor(String s) {
        return switch (s.toUpperCase()) {
            case "RED"    -> BossBar.Color.RED;
            case "YELLOW" -> BossBar.Color.YELLOW;
            case "BLUE"   -> BossBar.Color.BLUE;
            case "WHITE"  -> BossBar.Color.WHITE;
            case "PURPLE" -> BossBar.Color.PURPLE;
            case "PINK"   -> BossBar.Color.PINK;
            default       -> BossBar.Color.GREEN;
        };
    }

    private BossBar.Overlay parseOverlay(String s) {
        return switch (s.toUpperCase()) {
            // Accepts both the Bukkit SEGMENTED names and the Adventure NOTCHED names;
            // SEGMENTED_20 and anything unknown reach the default.
            case "NOTCHED_6",  "SEGMENTED_6"  -> BossBar.Overlay.NOTCHED_6;
            case "NOTCHED_10", "SEGMENTED_10" -> BossBar.Overlay.NOTCHED_10;
            case "NOTCHED_12", "SEGMENTED_12" -> BossBar.Overlay.NOTCHED_12;
            case "SOLID",      "PROGRESS"      -> BossBar.Overlay.PROGRESS;
            default                             -> BossBar.Overlay.NOTCHED_20;
        };
    }
}
