// Stand-in for Bukkit's Player.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
    String getName();

    boolean isOp();

    boolean hasPermission(String name);

    PlayerInventory getInventory();

    void updateInventory();

    World getWorld();

    Location getLocation();

    void playSound(Location location, Sound sound, float volume, float pitch);

    boolean isSneaking();

    GameMode getGameMode();

    int getLevel();

    void setLevel(int level);

    float getExp();

    void setExp(float exp);
}
