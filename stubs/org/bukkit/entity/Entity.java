// Stand-in for Paper's API: something in a world.
package org.bukkit.entity;

public interface Entity { }
