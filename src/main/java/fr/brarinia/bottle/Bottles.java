package fr.brarinia.bottle;

import fr.brarinia.bottle.Commands.BottleCommand;
import fr.brarinia.bottle.Listeners.ExpBottleListener;
import fr.brarinia.bottle.Listeners.InventoryClickListener;
import fr.brarinia.bottle.Listeners.PlayerInteractListener;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's main class: writes the default config, and hands /bottle and the listeners to the
 * server.
 */
public class Bottles extends JavaPlugin {
    // Vault's economy, or null when Vault is not loaded; BottleCommand then skips money.
    public static Economy economy;

    @Override
    public void onEnable() {
        // Bukkit writes config.yml from the jar only when none exists yet, so edits made on disk
        // survive a restart.
        saveDefaultConfig();
        getCommand("bottle").setExecutor(new BottleCommand(this));
        PluginManager manager = getServer().getPluginManager();
        manager.registerEvents(new ExpBottleListener(this), this);
        manager.registerEvents(new InventoryClickListener(this), this);
        manager.registerEvents(new PlayerInteractListener(this), this);
        // economy stays null unless Vault is loaded and some plug-in has registered an Economy
        // service.
        if (manager.getPlugin("Vault") != null) {
            RegisteredServiceProvider<Economy> provider = getServer().getServicesManager().getRegistration(Economy.class);
            if (provider != null) {
                economy = provider.getProvider();
            }
        }
    }

    // Turns each '&' colour code into the '§' that the client reads.
    public static String colorize(String msg) {
        return msg.replace('&', '§');
    }

    /**
     * True for anything parseInt accepts, so "-5" and "+5" pass; null and values beyond the int
     * range give false.
     */
    public static boolean isInteger(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
