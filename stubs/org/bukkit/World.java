// Stand-in for Paper's API: a world, of which only the name and the full time are kept.
package org.bukkit;

public class World {

    private final String name;
    private long fullTime;

    public World(String name, long fullTime) {
        this.name = name;
        this.fullTime = fullTime;
    }

    public String getName() { return name; }
    public long getFullTime() { return fullTime; }
    public void setFullTime(long fullTime) { this.fullTime = fullTime; }
}
