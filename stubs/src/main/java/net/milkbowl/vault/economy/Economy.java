// Stand-in for Vault's Economy.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
    boolean has(OfflinePlayer player, double amount);

    String format(double amount);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);
}
