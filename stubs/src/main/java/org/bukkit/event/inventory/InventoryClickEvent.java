// Stand-in for Bukkit's InventoryClickEvent.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
    private final Inventory inventory;
    private final HumanEntity whoClicked;
    private final int rawSlot;
    private final ItemStack currentItem;

    public InventoryClickEvent(Inventory inventory, HumanEntity whoClicked, int rawSlot, ItemStack currentItem) {
        this.inventory = inventory;
        this.whoClicked = whoClicked;
        this.rawSlot = rawSlot;
        this.currentItem = currentItem;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    /**
     * Gives the item passed in; Bukkit's reads the slot's current item from the view.
     */
    public ItemStack getCurrentItem() {
        return currentItem;
    }
}
