// Stand-in for Bukkit's ExpBottleEvent: a thrown experience bottle lands.
package org.bukkit.event.entity;

import org.bukkit.event.Event;

public class ExpBottleEvent extends Event {
    private int exp;

    public ExpBottleEvent(int exp) {
        this.exp = exp;
    }

    public int getExperience() {
        return exp;
    }

    public void setExperience(int exp) {
        this.exp = exp;
    }
}
