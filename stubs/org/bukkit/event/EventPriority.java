// Stand-in for Paper's API: when a handler runs among others.
package org.bukkit.event;

/**
 * Only two of Bukkit's six priorities.
 */
public enum EventPriority { NORMAL, MONITOR }
