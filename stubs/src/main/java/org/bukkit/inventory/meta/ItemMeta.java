// Stand-in for the Paper server API: the data an item carries.
package org.bukkit.inventory.meta;

public class ItemMeta {
}
