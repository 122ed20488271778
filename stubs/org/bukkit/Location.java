// Stand-in for Paper's API: a place in a world.
package org.bukkit;

public record Location(World world) { }
