// Stand-in for Paper's API: an entity picks up an item.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;

/**
 * Unlike Paper's event, this one has no event superclass and no Cancellable interface.
 */
public class EntityPickupItemEvent {

    private final Entity entity;
    private final Item item;
    private boolean cancelled;

    public EntityPickupItemEvent(Entity entity, Item item) {
        this.entity = entity;
        this.item = item;
    }

    public Entity getEntity() { return entity; }
    public Item getItem() { return item; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
