// Stand-in for Bukkit's Item, an item entity lying in the world.
package org.bukkit.entity;

public interface Item {
}
