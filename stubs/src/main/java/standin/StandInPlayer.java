// Stand-in for a player on the server: name, op, experience, inventory, anvil, and what they were sent.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayer implements Player {
    public final List<String> messages = new ArrayList<>();
    public final List<Sound> sounds = new ArrayList<>();
    /** Permissions granted (true) or taken away (false); the others follow their defaults. */
    public final Map<String, Boolean> permissions = new HashMap<>();
    public final AnvilInventory anvil = new StandInInventory.Anvil();
    public GameMode gameMode = GameMode.SURVIVAL;
    private final PlayerInventory inventory = new StandInInventory.OfPlayer();
    private final Location location = new Location();
    private final StandInServer server;
    private final String name;
    private boolean op;
    private boolean sneaking;
    private int level;
    private float exp;

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String name) {
        Boolean set = permissions.get(name);
        return set != null ? set : server.hasPermissionByDefault(name, op);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        server.print("[" + name + "] " + message);
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /**
     * Does nothing here, while Bukkit resends the inventory to the player's client.
     */
    @Override
    public void updateInventory() {
    }

    @Override
    public World getWorld() {
        return server.world;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Only records the sound and ignores location, volume and pitch, which Bukkit uses to play
        // it to the client.
        sounds.add(sound);
        server.print("[" + name + "] sound " + sound);
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public float getExp() {
        return exp;
    }

    @Override
    public void setExp(float exp) {
        this.exp = exp;
    }
}
