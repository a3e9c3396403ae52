// Stand-in for the server's inventories: a player's 36 slots, or an anvil's 3 (two inputs, the result).
package standin;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInInventory implements Inventory {
    private final InventoryType type;
    private final ItemStack[] slots;

    StandInInventory(InventoryType type, int size) {
        this.type = type;
        this.slots = new ItemStack[size];
    }

    static final class OfPlayer extends StandInInventory implements PlayerInventory {
        OfPlayer() {
            super(InventoryType.PLAYER, 36);
        }
    }

    static final class Anvil extends StandInInventory implements AnvilInventory {
        Anvil() {
            super(InventoryType.ANVIL, 3);
        }
    }

    @Override
    public ItemStack getItem(int index) {
        return slots[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item;
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int slot = firstEmpty();
            if (slot == -1) {
                left.put(i, items[i]);
            } else {
                // Puts the whole stack in the first empty slot, while Bukkit first fills matching
                // stacks and splits by the maximum stack size.
                slots[slot] = items[i];
            }
        }
        return left;
    }

    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int wanted = items[i].getAmount();
            for (int slot = 0; slot < slots.length && wanted > 0; slot++) {
                ItemStack stack = slots[slot];
                // Matches on material only, while Bukkit removes only items similar to the one
                // given, meta included.
                if (stack != null && stack.getType() == items[i].getType()) {
                    int taken = Math.min(wanted, stack.getAmount());
                    wanted -= taken;
                    stack.setAmount(stack.getAmount() - taken);
                    if (stack.getAmount() == 0) {
                        slots[slot] = null;
                    }
                }
            }
            if (wanted > 0) {
                left.put(i, new ItemStack(items[i].getType(), wanted));
            }
        }
        return left;
    }

    @Override
    public boolean contains(Material material, int amount) {
        int count = 0;
        for (ItemStack stack : slots) {
            if (stack != null && stack.getType() == material) {
                count += stack.getAmount();
            }
        }
        return count >= amount;
    }

    @Override
    public int firstEmpty() {
        for (int slot = 0; slot < slots.length; slot++) {
            if (slots[slot] == null) {
                return slot;
            }
        }
        return -1;
    }

    @Override
    public InventoryType getType() {
        return type;
    }
}
