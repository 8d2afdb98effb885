// Stand-in for the Paper server API: the blocks and items that the plug-ins and the console name.
package org.bukkit;

import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;

/**
 * Lists materials; crops carry a maximum age, which makes createBlockData give Ageable.
 */
public enum Material {
    AIR, WATER,
    STONE, DEEPSLATE, GRANITE, DIORITE, ANDESITE, TUFF, CALCITE, COBBLESTONE, COBBLED_DEEPSLATE,
    NETHERRACK, BASALT, BLACKSTONE, END_STONE, SMOOTH_BASALT, DRIPSTONE_BLOCK,
    COAL_ORE, DEEPSLATE_COAL_ORE, IRON_ORE, DEEPSLATE_IRON_ORE, COPPER_ORE, DEEPSLATE_COPPER_ORE,
    GOLD_ORE, DEEPSLATE_GOLD_ORE, NETHER_GOLD_ORE, LAPIS_ORE, DEEPSLATE_LAPIS_ORE,
    REDSTONE_ORE, DEEPSLATE_REDSTONE_ORE, EMERALD_ORE, DEEPSLATE_EMERALD_ORE,
    DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE, ANCIENT_DEBRIS,
    STONE_BRICKS, CHISELED_STONE_BRICKS, TERRACOTTA, CHEST, SPAWNER,
    OAK_PLANKS, BIRCH_PLANKS, SPRUCE_PLANKS, DARK_OAK_PLANKS,
    WHEAT(0, 7), CARROTS(0, 7), POTATOES(0, 7), BEETROOTS(0, 3), NETHER_WART(0, 3),
    IRON_INGOT, WOODEN_SWORD(59), STONE_SWORD(131), IRON_SWORD(250), GOLDEN_SWORD(32),
    DIAMOND_SWORD(1561), NETHERITE_SWORD(2031), LEATHER_HELMET(55), CHAINMAIL_HELMET(165);

    private final short maxDurability;
    /** The oldest a crop grows; 0 for what is no crop. */
    private final int maxAge;

    Material() {
        this(0, 0);
    }

    Material(int maxDurability) {
        this(maxDurability, 0);
    }

    Material(int maxDurability, int maxAge) {
        this.maxDurability = (short) maxDurability;
        this.maxAge = maxAge;
    }

    public boolean isAir() {
        return this == AIR;
    }

    /**
     * Items such as swords count as solid here, unlike Paper, where they are not.
     */
    public boolean isSolid() {
        return this != AIR && this != WATER && maxAge == 0;
    }

    public short getMaxDurability() {
        return maxDurability;
    }

    public BlockData createBlockData() {
        return maxAge > 0 ? new Ageable(this, maxAge) : new BlockData(this);
    }
}
