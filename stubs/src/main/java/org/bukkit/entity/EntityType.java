// Stand-in for the Paper server API: the mobs that the plug-ins spawn.
package org.bukkit.entity;

public enum EntityType {
    ZOMBIE,
    SKELETON,
    SPIDER
}
