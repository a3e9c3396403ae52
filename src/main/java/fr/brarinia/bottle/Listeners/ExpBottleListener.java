/*
 * Overrides the experience a thrown experience bottle releases: when the config flag
 * mechanics.use-vanilla is false, each ExpBottleEvent is set to mechanics.custom-drop; otherwise
 * the game's own amount stands.
 */
package fr.brarinia.bottle.Listeners;

import fr.brarinia.bottle.Bottles;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ExpBottleEvent;

public class ExpBottleListener implements Listener{
	
	private final Bottles plugin;
	
	public ExpBottleListener(Bottles plugin) {
		this.plugin = plugin;
	}
	
	@EventHandler
	public void onExpBottle(ExpBottleEvent event){
		FileConfiguration config = plugin.getConfig();
		if(!config.getBoolean("mechanics.use-vanilla")){
			event.setExperience(config.getInt("mechanics.custom-drop"));
		}
	}
}
