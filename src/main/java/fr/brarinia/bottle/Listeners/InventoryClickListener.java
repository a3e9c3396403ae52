/*
 * Lets players combine two lore-tagged experience bottles in an anvil into one bottle holding the
 * sum of their values, for an experience cost. onInventoryClick waits one tick, then writes a
 * preview bottle into the empty output slot with a value line, an optional player line, a blank
 * line and a cost line. onAnvilGUIClick reacts to a click on that output slot, recognises the
 * preview by its line count, strips the blank and cost lines, charges the cost and hands the
 * bottle over. Both handlers read the same config keys and must agree on that lore layout and cost
 * formula.
 */
package fr.brarinia.bottle.Listeners;

import fr.brarinia.bottle.Bottles;
import fr.brarinia.bottle.Modules.ExperienceManager;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class InventoryClickListener implements Listener {
	
	private final Bottles plugin;
	
	public InventoryClickListener(Bottles plugin) {
		this.plugin = plugin;
	}
	
	
    /**
     * Runs last among handlers and skips clicks already cancelled; every click in any inventory
     * schedules a task, and the anvil check happens inside it.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onInventoryClick(final InventoryClickEvent event){
 
        // The one-tick delay (1L) lets the click finish moving items, so the task reads the slots
        // as they are afterward.
        Bukkit.getScheduler().scheduleSyncDelayedTask(this.plugin, new Runnable() 
        {
        	
            @SuppressWarnings("deprecation")
            @Override
            public void run() {
            	
            	//Get config file
            	FileConfiguration config = plugin.getConfig();
            	
            	//Variables
    			String displayName = colorize(config.getString("exp-bottle.display-name"));
    			String expValueLore = config.getString("exp-bottle.value-lore");
    			String expPlayerLore = config.getString("exp-bottle.player-lore");
    			int costBase = config.getInt("infusion.base-cost");
    			int costMax = config.getInt("infusion.max-cost");
    			int costPercentage = config.getInt("infusion.cost-percentage");
    			String costGoodLore = config.getString("infusion.enough-xp");
    			String costBadLore = config.getString("infusion.insufficient-xp");
    			boolean boolPlayerLore = config.getBoolean("exp-bottle.use-player-lore");
                
                if(event.getInventory() instanceof AnvilInventory){
                	Player player = (Player) event.getWhoClicked();
                	ExperienceManager exp = new ExperienceManager(player);
                	// Players who are neither operator nor hold bottles.combine get no preview,
                	// and so have nothing to take out.
                	if(!player.isOp() && !player.hasPermission("bottles.combine")){
            			return;
                	}
                    final AnvilInventory anvil = (AnvilInventory) event.getInventory();
                    ItemStack firstItem = anvil.getItem(0);
                    ItemStack secondItem = anvil.getItem(1);
                    ItemStack result = anvil.getItem(2);
                    
                    // Both inputs must be experience bottles with lore and the output slot must be
                    // empty, so the preview never replaces an item the anvil produced itself.
                    if(firstItem != null && firstItem.getType().equals(Material.EXP_BOTTLE) && secondItem != null && secondItem.getType().equals(Material.EXP_BOTTLE) && result == null
                    		&& firstItem.getItemMeta().getLore() != null && secondItem.getItemMeta().getLore() != null){
                    	                   
                    	List<String> firstLore = new ArrayList<String>(firstItem.getItemMeta().getLore());
                    	List<String> secondLore = new ArrayList<String>(secondItem.getItemMeta().getLore());
                    	
                    	String firstLoreStr = firstLore.get(0);
                    	firstLoreStr = ChatColor.stripColor(firstLoreStr);
                    	// Color codes are stripped first because codes such as §2 contain digits;
                    	// then every remaining digit is joined, e.g. "§aExp: 1,250" gives 1250. A
                    	// first line with no digits makes parseInt throw.
                    	int firstValue = Integer.parseInt(firstLoreStr.replaceAll("[^0-9]",""));
                    	
                    	String secondLoreStr = secondLore.get(0);
                    	secondLoreStr = ChatColor.stripColor(secondLoreStr);
                    	int secondValue = Integer.parseInt(secondLoreStr.replaceAll("[^0-9]",""));
                    	
                    	
                    	ItemStack resultStack = new ItemStack(Material.EXP_BOTTLE);
                    	ItemMeta resultMeta = resultStack.getItemMeta();
                    	List<String> resultLore = new ArrayList<String>();
                    	
                    	int resultValue = firstValue + secondValue;
        				// US grouping gives "3,000" for 3000; the commas are dropped again when
        				// the line is parsed back.
        				String playerExpStr = NumberFormat.getNumberInstance(Locale.US).format(resultValue);
        				
        				expValueLore = expValueLore.replaceAll("%exp%", playerExpStr);
        				expPlayerLore = expPlayerLore.replaceAll("%player%", player.getName());
        				
        				// Percentage of the combined value, truncated, plus the base, capped at
        				// max: with 10, 50 and 500, a value of 3000 costs 300 + 50 = 350, and
        				// 10000 would cost 1050 but is capped at 500.
        				int infusionCost = ((int) (resultValue * ((float)costPercentage/100))) + costBase;
        				if(infusionCost > costMax){
        					infusionCost = costMax;
        				}
        				String infusionCostStr = NumberFormat.getNumberInstance(Locale.US).format(infusionCost);
        				
        				resultMeta.setDisplayName(displayName);
        				resultLore.add(colorize(expValueLore));
        				if(boolPlayerLore){
        					resultLore.add(colorize(expPlayerLore));
        				}
        				// The blank and cost lines bring the lore to 3 lines, or 4 with the player
        				// line; onAnvilGUIClick relies on exactly that count.
        				resultLore.add("");
        				// Creative players always see the enough-xp line, matching the zero cost
        				// charged to them on take-out.
        				if(exp.getCurrentExp() < infusionCost && !player.getGameMode().equals(GameMode.CREATIVE)){
        					costBadLore = costBadLore.replaceAll("%exp%", infusionCostStr);
        					resultLore.add(colorize(costBadLore));
        				} else {
        					costGoodLore = costGoodLore.replaceAll("%exp%", infusionCostStr);
        					resultLore.add(colorize(costGoodLore));
        				}  				
        				resultMeta.setLore(resultLore);
        				resultStack.setItemMeta(resultMeta);

                    	anvil.setItem(2, resultStack); 

                    }
                }
            }
        }, 1L);
    }
    
    /**
     * Has no priority or ignoreCancelled setting and runs for every click in every inventory; it
     * only acts on the anvil output slot.
     */
    @EventHandler
    public void onAnvilGUIClick(InventoryClickEvent event){
    	Player player = (Player) event.getWhoClicked();
    	ExperienceManager exp = new ExperienceManager(player);
    	FileConfiguration config = plugin.getConfig();
    	boolean boolPlayerLore = config.getBoolean("exp-bottle.use-player-lore");
    	ItemStack result;
    	ItemMeta resultMeta;
    	List<String> resultLore;
    	
    	// Raw slot 2 is the anvil output, and getCurrentItem is the item clicked there.
    	if(event.getInventory().getType() == InventoryType.ANVIL && event.getRawSlot() == 2 && event.getCurrentItem().getType() == Material.EXP_BOTTLE){
    		result = event.getCurrentItem();
    		resultMeta = result.getItemMeta();
    		//Only the preview's bottle holds the blank and cost lines; one that the anvil itself renamed is left to it
    		if(resultMeta.getLore() == null || resultMeta.getLore().size() != (boolPlayerLore ? 4 : 3)){
    			return;
    		}
    		resultLore = new ArrayList<String>(resultMeta.getLore());
    		String valueStr = resultLore.get(0);
    		String resultStr = ChatColor.stripColor(valueStr);
    		int resultValue = Integer.parseInt(resultStr.replaceAll("[^0-9]",""));
    		//The infusion cost that the preview showed; creative players pay none
    		int infusionCost = Math.min(((int) (resultValue * ((float)config.getInt("infusion.cost-percentage")/100))) + config.getInt("infusion.base-cost"), config.getInt("infusion.max-cost"));
    		if(player.getGameMode().equals(GameMode.CREATIVE)){
    			infusionCost = 0;
    		}

    		//Drop the blank line and the cost line that the preview added after the value (and player) line
    		if(boolPlayerLore){
    			// Each removal shifts the rest left, so the same index is removed twice: [value,
    			// player, "", cost] becomes [value, player].
    			resultLore.remove(2);
    			resultLore.remove(2);
    		} else {
    			resultLore.remove(1);
    			resultLore.remove(1);
    		}
    		
    		resultMeta.setLore(resultLore);
    		result.setItemMeta(resultMeta);
    		
    		// Without enough experience or a free inventory slot the handler returns and leaves
    		// the event uncancelled.
    		if(infusionCost > exp.getCurrentExp() || player.getInventory().firstEmpty() == -1){
    			return;
    		} else {
    			// Experience is taken before the bottle is given; the negative argument charges
    			// the cost.
    			exp.changeExp(-infusionCost);
        		player.getInventory().addItem(result);
        		//One bottle of each input is used up, and the result leaves the anvil
        		for(int slot = 0; slot < 2; slot++){
        			ItemStack input = event.getInventory().getItem(slot);
        			input.setAmount(input.getAmount() - 1);
        			// An input whose count reaches zero is cleared instead of left as an empty
        			// stack.
        			event.getInventory().setItem(slot, input.getAmount() > 0 ? input : null);
        		}
        		event.getInventory().setItem(2, null);
    		}
    		
    	}
    }
    
    /**
     * Turns each '&' into '§', the section sign Minecraft reads as a formatting prefix, e.g.
     * "&aHi" becomes "§aHi"; every '&' is replaced, whether or not a code follows.
     */
    public String colorize(String msg){
		String coloredMsg = "";
		for(int i = 0; i < msg.length(); i++){
			if(msg.charAt(i) == '&'){
				coloredMsg += '§';
			} else {
				coloredMsg += msg.charAt(i);
			}
		}
		return coloredMsg;
	}
}
