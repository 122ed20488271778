/*
 * Handles the /challenge command and its tab completion for a server-wide item collection
 * challenge. onCommand sends the first argument to a handler. Start and stop need the
 * itemchallenge.admin permission, change the shared ChallengeManager state and then refresh the
 * boss bar. Info, top and depot read that state, and depot also takes the target item out of the
 * player's inventory and credits it. Most player text goes through MessagesManager keys with raw
 * or component placeholders, while headers, usage and help lines are built here with ChatColor.
 */
package com.example.itemchallenge.commands;

import com.example.itemchallenge.BossBarManager;
import com.example.itemchallenge.ChallengeManager;
import com.example.itemchallenge.ItemChallengePlugin;
import com.example.itemchallenge.MessagesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import static com.example.itemchallenge.MessagesManager.comp;
import static com.example.itemchallenge.MessagesManager.raw;

/**
 * Keeps no challenge state of its own; every value is read from or written to the manager on each
 * call.
 */
public class ChallengeCommand implements CommandExecutor, TabCompleter {

    private final ItemChallengePlugin plugin;
    private final ChallengeManager manager;
    private final BossBarManager bossBarManager;
    private final MessagesManager messages;

    public ChallengeCommand(ItemChallengePlugin plugin, ChallengeManager manager,
                            BossBarManager bossBarManager, MessagesManager messages) {
        this.plugin = plugin;
        this.manager = manager;
        this.bossBarManager = bossBarManager;
        this.messages = messages;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments, or with an unknown subcommand below, the sender gets the help list.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        switch (args[0].toLowerCase()) {
            case "start" -> handleStart(sender, args);
            case "stop"  -> handleStop(sender);
            case "info"  -> handleInfo(sender);
            case "top"   -> handleTop(sender);
            case "depot" -> handleDepot(sender);
            default      -> sendHelp(sender);
        }
        // Returning true in every case stops Bukkit from also printing the command's usage text,
        // since each handler reports its own errors.
        return true;
    }

    // ======================== START ========================

    private void handleStart(CommandSender sender, String[] args) {
        // Checks run in a fixed order: permission, no running challenge, enough arguments, then
        // each argument in turn, so only the first failing check sends a message.
        if (!sender.hasPermission("itemchallenge.admin")) {
            messages.send(sender, "error-no-permission"); return;
        }
        if (manager.isActive()) {
            messages.send(sender, "error-challenge-running"); return;
        }
        if (args.length < 4) {
            sender.sendMessage(ChatColor.RED + "Usage: " + ChatColor.YELLOW +
                "/challenge start <item> <objectif> <jours>");
            sender.sendMessage(ChatColor.GRAY + "Exemple: /challenge start COOKIE 1000000 100");
            return;
        }

        Material item;
        try {
            // Upper-casing lets "cookie" match COOKIE; a name that is not a Material constant
            // makes valueOf throw IllegalArgumentException.
            item = Material.valueOf(args[1].toUpperCase());
        } catch (IllegalArgumentException e) {
            messages.send(sender, "error-invalid-item", raw("value", args[1]));
            messages.send(sender, "error-invalid-item-hint"); return;
        }

        // Rejects materials that cannot exist as an item stack, since they could never be picked
        // up or deposited.
        if (!item.isItem()) {
            messages.send(sender, "error-not-collectable", raw("value", args[1])); return;
        }

        long goal;
        // Zero and negative goals are turned into NumberFormatException, so they get the same
        // message as text like "abc" or a number past Long.MAX_VALUE.
        try { goal = Long.parseLong(args[2]); if (goal <= 0) throw new NumberFormatException(); }
        catch (NumberFormatException e) { messages.send(sender, "error-invalid-goal"); return; }

        int days;
        // Same rule as the goal: "0", "-3" and "3.5" all end in error-invalid-days.
        try { days = Integer.parseInt(args[3]); if (days <= 0) throw new NumberFormatException(); }
        catch (NumberFormatException e) { messages.send(sender, "error-invalid-days"); return; }

        World world = getWorld();
        // The challenge starts only once every argument is valid, and the boss bar is refreshed
        // right after so players see the new goal.
        manager.startChallenge(item, goal, days, world);
        bossBarManager.refresh();

        // The item is sent as a translatable component so each client shows the name in its own
        // language.
        messages.broadcast("challenge-start",
                comp("item", Component.translatable(item.translationKey())),
                raw("goal", BossBarManager.full(goal)),
                raw("days", String.valueOf(days)),
                raw("player", sender.getName()));
    }

    // ======================== STOP ========================

    private void handleStop(CommandSender sender) {
        if (!sender.hasPermission("itemchallenge.admin")) {
            messages.send(sender, "error-no-permission"); return;
        }
        if (!manager.isActive()) { messages.send(sender, "no-challenge"); return; }

        manager.stopChallenge();
        // Refreshed after stopping so the bar reflects the inactive state.
        bossBarManager.refresh();
        messages.broadcast("challenge-stop", raw("player", sender.getName()));
    }

    // ======================== INFO ========================

    private void handleInfo(CommandSender sender) {
        // Info has no permission check here; anyone who can run the command may read progress.
        if (!manager.isActive()) {
            messages.send(sender, "no-challenge");
            messages.send(sender, "no-challenge-hint"); return;
        }

        World world = getWorld();
        int day = manager.getDisplayDay(world);
        int total = manager.getTotalDays();
        long collected = manager.getCollected();
        long goal = manager.getGoal();
        double pct = manager.getProgressPercent();

        sender.sendMessage(ChatColor.GOLD + "══ Challenge en cours ══");
        messages.send(sender, "info-item", comp("item", Component.translatable(manager.getItem().translationKey())));
        messages.send(sender, "info-progress",
                raw("collected", BossBarManager.full(collected)),
                raw("goal", BossBarManager.full(goal)),
                raw("pct", String.format("%.2f", pct)));
        messages.send(sender, "info-day", raw("day", String.valueOf(day)), raw("days", String.valueOf(total)));

        long remaining = manager.getRemaining();
        // Today counts as a day left: with 100 total days, day 1 gives 100, day 100 gives 1 and
        // day 101 gives 0.
        int daysLeft = total - manager.getCurrentDay(world) + 1;

        // The goal check comes first, so a reached goal is reported even after time has run out.
        if (remaining <= 0) {
            messages.send(sender, "info-goal-reached");
        } else if (daysLeft <= 0) {
            messages.send(sender, "info-time-up");
        } else {
            // Integer division rounds the daily need down: 999,999 remaining over 100 days shows
            // 9,999.
            messages.send(sender, "info-per-day", raw("per_day", BossBarManager.full(remaining / daysLeft)));
        }
    }

    // ======================== TOP ========================

    private void handleTop(CommandSender sender) {
        if (!manager.isActive()) { messages.send(sender, "no-challenge"); return; }

        Map<UUID, Long> contrib = manager.getPlayerContributions();
        if (contrib.isEmpty()) { messages.send(sender, "no-contribution"); return; }

        sender.sendMessage(ChatColor.GOLD + "══ Top Contributeurs ══");
        // Sorts by amount, highest first, and shows at most ten entries.
        contrib.entrySet().stream()
                .sorted(Map.Entry.<UUID, Long>comparingByValue().reversed())
                .limit(10)
                .forEach(e -> {
                    OfflinePlayer op = Bukkit.getOfflinePlayer(e.getKey());
                    // A player with no known name is shown as the first 8 characters of the UUID
                    // followed by "...".
                    String name = op.getName() != null ? op.getName() : e.getKey().toString().substring(0, 8) + "...";
                    messages.send(sender, "top-entry", raw("player", name), raw("amount", BossBarManager.full(e.getValue())));
                });
    }

    // ======================== DEPOT ========================

    private void handleDepot(CommandSender sender) {
        // Only players have an inventory to deposit from; the pattern binds player for the rest of
        // the method.
        if (!(sender instanceof Player player)) { messages.send(sender, "error-not-player"); return; }
        if (!manager.isActive()) { messages.send(sender, "no-challenge"); return; }
        // Deposits are refused once the challenge is over, the same condition under which the
        // pick-up listener stops counting.
        if (manager.isChallengeOver()) { messages.send(sender, "challenge-over"); return; }

        Material target = manager.getItem();
        int totalFound = 0;

        // Matches by material only, so named or enchanted stacks of the target also count; each
        // matching slot is emptied as it is summed.
        for (int i = 0; i < player.getInventory().getSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack != null && stack.getType() == target) {
                totalFound += stack.getAmount();
                player.getInventory().setItem(i, null);
            }
        }

        // Nothing was removed in this case, so the manager is left untouched.
        if (totalFound == 0) {
            messages.send(sender, "depot-empty",
                    comp("item", Component.translatable(target.translationKey())));
            return;
        }

        // Credits the whole sum in one call, after the slots are already cleared.
        manager.addCollected(player, totalFound);
        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1.5f);

        messages.send(sender, "depot-success",
                comp("item", Component.translatable(target.translationKey())),
                raw("amount", BossBarManager.full(totalFound)));
        // Reads the totals again after addCollected so they include this deposit.
        messages.send(sender, "depot-total",
                raw("collected", BossBarManager.full(manager.getCollected())),
                raw("goal", BossBarManager.full(manager.getGoal())),
                raw("pct", String.format("%.2f", manager.getProgressPercent())));
    }

    // ======================== HELP ========================

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "══ ItemChallenge ══");
        // Each group of lines is shown only to senders with the matching permission, the same
        // split the tab completer uses.
        if (sender.hasPermission("itemchallenge.admin")) {
            sender.sendMessage(ChatColor.YELLOW + "/challenge start <item> <objectif> <jours>" + ChatColor.GRAY + " - Demarre un challenge");
            sender.sendMessage(ChatColor.YELLOW + "/challenge stop" + ChatColor.GRAY + " - Arrete le challenge en cours");
        }
        if (sender.hasPermission("itemchallenge.use")) {
            sender.sendMessage(ChatColor.YELLOW + "/challenge info" + ChatColor.GRAY + " - Progression detaillee");
            sender.sendMessage(ChatColor.YELLOW + "/challenge top" + ChatColor.GRAY + " - Classement des contributeurs");
            sender.sendMessage(ChatColor.YELLOW + "/challenge depot" + ChatColor.GRAY + " - Deposer tous tes items en un clic");
        }
        sender.sendMessage(ChatColor.GRAY + "Alias : /ch  /defi");
    }

    // ======================== TAB COMPLETE ========================

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // The first argument completes to the subcommands the sender's permissions allow.
        if (args.length == 1) {
            List<String> subcommands = new ArrayList<>();
            if (sender.hasPermission("itemchallenge.admin"))
                subcommands.addAll(List.of("start", "stop"));
            if (sender.hasPermission("itemchallenge.use"))
                subcommands.addAll(List.of("info", "top", "depot"));
            return filter(args[0], subcommands.toArray(new String[0]));
        }
        // Only start takes further arguments: item, goal, then days.
        if (args[0].equalsIgnoreCase("start")) {
            if (args.length == 2) {
                String input = args[1].toUpperCase();
                // Offers at most 25 item names that begin with the typed text, upper-cased to
                // match the constant names.
                return Arrays.stream(Material.values())
                        .filter(m -> m.isItem() && m.name().startsWith(input))
                        .map(Material::name)
                        .limit(25)
                        .collect(Collectors.toList());
            }
            // The suggested goals and day counts are only examples; handleStart accepts any
            // positive number.
            if (args.length == 3) return filter(args[2], "100", "1000", "10000", "100000", "1000000", "10000000");
            if (args.length == 4) return filter(args[3], "10", "20", "30", "50", "100");
        }
        return Collections.emptyList();
    }

    private List<String> filter(String input, String... options) {
        // Case-insensitive prefix match; an empty input matches every option.
        String low = input.toLowerCase();
        return Arrays.stream(options)
                .filter(s -> s.toLowerCase().startsWith(low))
                .collect(Collectors.toList());
    }

    // Configured world if it exists, otherwise the server's first world
    private World getWorld() {
        String worldName = plugin.getConfig().getString("world", "");
        if (worldName != null && !worldName.isEmpty()) {
            World w = Bukkit.getWorld(worldName);
            if (w != null) return w;
        }
        // Needs at least one loaded world, since get(0) on an empty list throws
        // IndexOutOfBoundsException.
        return Bukkit.getWorlds().get(0);
    }
}
