/*
 * Turns a right-click with a named, lore-tagged experience bottle into experience: the number in
 * its first lore line is given straight to the player, followed by a message and an optional
 * sound. Clicks made while not sneaking on a listed interactive block or cart type are left alone.
 * The handler keeps the clicked block type, the item meta and a lore copy in public fields of the
 * listener instance, overwritten on each qualifying event.
 */
package fr.brarinia.bottle.Listeners;

import fr.brarinia.bottle.Bottles;
import fr.brarinia.bottle.Modules.ExperienceManager;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class PlayerInteractListener implements Listener{
	
	private final Bottles plugin;
	
	public PlayerInteractListener(Bottles plugin) {
		this.plugin = plugin;
	}
	
	/**
	 * Only meaningful during the current call; each event that reaches the bottle check replaces
	 * them.
	 */
	public List<String> itemLore;
	public ItemMeta itemMeta;
	public Material block;
	
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event){
		
		//Get config file
		FileConfiguration config = plugin.getConfig();
		
		//Get player and exp
		Player player = event.getPlayer();
		ExperienceManager exp = new ExperienceManager(player);
		
		Action action = event.getAction();
		ItemStack itemStack = event.getItem();
		
		//Variables
		String msgExpReceived = config.getString("messages.exp-received");
		
		//Check the item not null and the action different from physical
		if(action != Action.PHYSICAL && itemStack != null && itemStack.getType() != Material.AIR){
			
			// Stays null unless a block was right-clicked, so the block list below never matches
			// clicks in the air.
			if(action == Action.RIGHT_CLICK_BLOCK) {
				this.block = event.getClickedBlock().getType();
			} else {
				this.block = null;
			}
					
			if(
					(action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK)
					&& itemStack.getType() == Material.EXP_BOTTLE
					){
				
				// Bottles without lore carry no value to read and are left to the game.
				if(!itemStack.hasItemMeta() || itemStack.getItemMeta().getLore() == null) {
					return;
				}
				
				//Item meta & lore of right clicked item
				this.itemMeta = itemStack.getItemMeta();
				this.itemLore = new ArrayList<String>(itemMeta.getLore());
								
				//Interactive blocks: the click is used by the block instead
				if(!player.isSneaking() && (
						this.block == Material.ANVIL 					||
						this.block == Material.BEACON 				  	||
						this.block == Material.BED_BLOCK 			  	||
						this.block == Material.BREWING_STAND 		  	||
						this.block == Material.CAKE_BLOCK 			  	||
						this.block == Material.CAULDRON 			  	||
						this.block == Material.CHEST 					||
						this.block == Material.DISPENSER 			  	||
						this.block == Material.DROPPER 			  	 	||
						this.block == Material.ENCHANTMENT_TABLE 	  	||
						this.block == Material.ENDER_CHEST 			  	||
						this.block == Material.FENCE_GATE 			  	||
						this.block == Material.FURNACE 				  	||
						this.block == Material.HOPPER 				  	||
						this.block == Material.WORKBENCH 				||
						this.block == Material.MINECART 				||
						this.block == Material.COMMAND_MINECART 		||
						this.block == Material.EXPLOSIVE_MINECART  	 	||
						this.block == Material.HOPPER_MINECART 		  	||
						this.block == Material.POWERED_MINECART 		  	||
						this.block == Material.REDSTONE_COMPARATOR    	||
						this.block == Material.REDSTONE_COMPARATOR_ON   ||
						this.block == Material.REDSTONE_COMPARATOR_OFF  || 
						this.block == Material.DIODE 				  	||
						this.block == Material.DIODE_BLOCK_ON 		  	||
						this.block == Material.DIODE_BLOCK_OFF 		  	|| 
						this.block == Material.STONE_BUTTON           	||
						this.block == Material.WOOD_BUTTON			  	||
						this.block == Material.WOOD_DOOR 				||
						this.block == Material.WOODEN_DOOR             	||
						this.block == Material.TRAPPED_CHEST 			||
						this.block == Material.TRAP_DOOR				||
						this.block == Material.SIGN 					||
						this.block == Material.SIGN_POST 				||
						this.block == Material.WALL_SIGN)){
						return;
				}
				//If it's an exp-bottle
				if(colorize(config.getString("exp-bottle.display-name")).equals(this.itemMeta.getDisplayName())){
					
					//Get the exp amount
					String loreStr = this.itemLore.get(0);
					loreStr = ChatColor.stripColor(loreStr);
					// Same parse as in the anvil listener: codes stripped, all digits joined, so
					// "§aExp: 1,250" gives 1250.
					int value = Integer.parseInt(loreStr.replaceAll("[^0-9]",""));
	
					//Add exp to player
					if(config.getBoolean("mechanics.use-vanilla")){
						exp.changeExp(value);
					} else {
						// The event is not cancelled, so the bottle can still be thrown and
						// ExpBottleListener then sets its drop to custom-drop; subtracting it here
						// makes the total match the lore, e.g. lore 500 with custom-drop 10 gives
						// 490 now plus 10 from the bottle.
						exp.changeExp(value - config.getInt("mechanics.custom-drop"));
					}
					
					//Notify player
					String playerExpStr = NumberFormat.getNumberInstance(Locale.US).format(value);
					// The message shows the full lore value, not the amount just granted, e.g.
					// 12000 as "12,000".
					msgExpReceived = msgExpReceived.replaceAll("%exp%", playerExpStr);
					player.sendMessage(colorize(msgExpReceived));
					if(config.getBoolean("mechanics.play-sounds")){
						player.playSound(player.getLocation(), Sound.LEVEL_UP, 1, 1);
					}
				}
			}
		}
	}
	
	/**
	 * Same '&' to '§' conversion as InventoryClickListener.colorize.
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
