// Stand-in for Bukkit 1.8's Sound.
package org.bukkit;

public enum Sound {
    ORB_PICKUP, LEVEL_UP
}
