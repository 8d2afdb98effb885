// Stand-in for the Paper server API: one item, with the damage it has taken.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private int damage;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    /** A copy: changes to it count once it is handed back to setItemMeta. */
    public ItemMeta getItemMeta() {
        Damageable meta = new Damageable();
        meta.setDamage(damage);
        return meta;
    }

    public void setItemMeta(ItemMeta meta) {
        damage = ((Damageable) meta).getDamage();
    }
}
