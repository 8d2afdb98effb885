// Stand-in for the Paper server API: the sounds that the plug-ins play.
package org.bukkit;

public enum Sound {
    ENTITY_ENDER_DRAGON_GROWL,
    BLOCK_STONE_BREAK,
    BLOCK_GRASS_STEP,
    BLOCK_AZALEA_LEAVES_STEP,
    BLOCK_FLOWERING_AZALEA_STEP,
    BLOCK_AMETHYST_BLOCK_CHIME,
    BLOCK_DECORATED_POT_STEP
}
