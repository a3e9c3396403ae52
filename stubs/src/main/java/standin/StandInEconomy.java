// Stand-in for Vault with an economy plug-in: balances kept in memory, loaded as the plug-in "Vault".
package standin;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;

public class StandInEconomy implements Economy, Plugin {
    private final Map<OfflinePlayer, Double> balances = new HashMap<>();

    @Override
    public String getName() {
        return "Vault";
    }

    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player, 0.0);
    }

    public void setBalance(OfflinePlayer player, double amount) {
        balances.put(player, amount);
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    @Override
    public String format(double amount) {
        return String.format(Locale.US, "$%.2f", amount);
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        if (has(player, amount)) {
            setBalance(player, getBalance(player) - amount);
        }
        // Gives the same empty response whether or not the money was taken, while Vault economies
        // report success or failure in it.
        return new EconomyResponse();
    }
}
