/*
 * Feeds the running challenge from item pick-ups and adds joining players to the boss bar. When a
 * player picks up the target item while a challenge is active and not over, the stack's amount is
 * credited to that player, and the item entity is used up instead of entering the inventory.
 */
package com.example.itemchallenge.listeners;

import com.example.itemchallenge.BossBarManager;
import com.example.itemchallenge.ChallengeManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;

public class ChallengeListener implements Listener {

    private final ChallengeManager manager;
    private final BossBarManager bossBarManager;

    public ChallengeListener(ChallengeManager manager, BossBarManager bossBarManager) {
        this.manager = manager;
        this.bossBarManager = bossBarManager;
    }

    /**
     * MONITOR with ignoreCancelled means a pick-up that another handler already cancelled is never
     * counted.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPickup(EntityPickupItemEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (!manager.isActive() || manager.isChallengeOver()) return;

        ItemStack stack = event.getItem().getItemStack();
        if (stack.getType() == manager.getItem()) {
            manager.addCollected(player, stack.getAmount());
            // Counted items are used up, so no later pick-up or depot counts them again.
            event.setCancelled(true);
            event.getItem().remove();
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        bossBarManager.addPlayer(event.getPlayer());
    }
}
