// Stand-in for the Paper server API: the items a player carries.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class PlayerInventory {
    private final List<ItemStack> items = new ArrayList<>();

    public ItemStack[] getContents() {
        return items.toArray(new ItemStack[0]);
    }

    public void addItem(ItemStack item) {
        items.add(item);
    }
}
