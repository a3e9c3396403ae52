// Stand-in for Bukkit's ItemStack: a material, an amount, and a copied item meta.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Lacks equals, so two stacks are equal only if they are the same object, unlike Bukkit's, which
 * compares type, amount and meta.
 */
public class ItemStack {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * Gives a meta even for AIR, where Bukkit gives null.
     */
    public ItemMeta getItemMeta() {
        return copy(meta);
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = copy(itemMeta);
        return true;
    }

    public boolean hasItemMeta() {
        return meta != null && (meta.getDisplayName() != null || meta.getLore() != null);
    }

    @Override
    public String toString() {
        return type + " x" + amount + (hasItemMeta() ? " " + meta.getDisplayName() + " " + meta.getLore() : "");
    }

    private static ItemMeta copy(ItemMeta from) {
        Meta meta = new Meta();
        if (from != null) {
            meta.setDisplayName(from.getDisplayName());
            meta.setLore(from.getLore());
        }
        return meta;
    }

    private static final class Meta implements ItemMeta {
        private String displayName;
        private List<String> lore;

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public void setDisplayName(String name) {
            displayName = name;
        }

        @Override
        public List<String> getLore() {
            return lore == null ? null : new ArrayList<>(lore);
        }

        @Override
        public void setLore(List<String> lore) {
            this.lore = lore == null ? null : new ArrayList<>(lore);
        }
    }
}
