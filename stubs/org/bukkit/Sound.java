// Stand-in for Paper's API: the sounds the plug-in plays.
package org.bukkit;

public enum Sound { ENTITY_EXPERIENCE_ORB_PICKUP }
