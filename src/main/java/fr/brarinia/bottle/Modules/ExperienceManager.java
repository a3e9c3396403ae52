package fr.brarinia.bottle.Modules;

import org.bukkit.entity.Player;

/**
 * Reads and changes a player's experience as a total of points, from and into their level and
 * progress, by Minecraft 1.8's experience curve.
 */
public class ExperienceManager {
    private final Player player;

    public ExperienceManager(Player player) {
        this.player = player;
    }

    public int getCurrentExp() {
        int level = player.getLevel();
        int total = 0;
        for (int i = 0; i < level; i++) {
            total += toNextLevel(i);
        }
        // Level 16 with no progress: 7 + 9 + ... + 37 = 352 points.
        return total + Math.round(player.getExp() * toNextLevel(level));
    }

    // Adds points, or takes them when negative, never going below 0.
    public void changeExp(int amount) {
        int points = Math.max(0, getCurrentExp() + amount);
        int level = 0;
        // 351 points gives level 15 with 36 of its 37 points, a progress of 36/37.
        while (points >= toNextLevel(level)) {
            points -= toNextLevel(level);
            level++;
        }
        player.setLevel(level);
        player.setExp((float) points / toNextLevel(level));
    }

    // Points that going from this level to the next takes.
    private static int toNextLevel(int level) {
        // Steps at the bounds: level 15 needs 37, 16 needs 42, 30 needs 112, 31 needs 121.
        if (level <= 15) {
            return 2 * level + 7;
        }
        return level <= 30 ? 5 * level - 38 : 9 * level - 158;
    }
}
