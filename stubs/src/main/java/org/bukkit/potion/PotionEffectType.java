// Stand-in for the Paper server API: the potion effects that the plug-ins give.
package org.bukkit.potion;

public enum PotionEffectType {
    WATER_BREATHING,
    DOLPHINS_GRACE
}
