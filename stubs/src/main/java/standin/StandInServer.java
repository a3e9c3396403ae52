// Stand-in for the Minecraft server (CraftBukkit): loads a plug-in, runs its command, events and delayed
// tasks, keeps players, and reads console lines from standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.ExpBottleEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, ServicesManager, BukkitScheduler {
    public final StandInEconomy economy = new StandInEconomy();
    public final List<String> consoleMessages = new ArrayList<>();
    public final List<ItemStack> dropped = new ArrayList<>();
    final World world = (location, item) -> {
        dropped.add(item);
        print("Dropped " + item);
        return new Item() { };
    };
    private final CommandSender console = message -> {
        consoleMessages.add(message);
        print("[console] " + message);
    };
    private final File pluginsFolder;
    private final Map<String, Plugin> plugins = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Object> permissionDefaults = new HashMap<>();
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();
    private final Map<Runnable, Long> tasks = new LinkedHashMap<>();
    private final Map<String, StandInPlayer> players = new HashMap<>();
    private final Random random = new Random();
    private long ticks;
    private int taskIds;

    public StandInServer(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        plugins.put(economy.getName(), economy);
        Bukkit.setServer(this);
    }

    /** The console: loads the plug-in jar given, then carries out each line of standard input. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("plugins"));
        server.load(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                server.run(line);
            } catch (RuntimeException e) {
                e.printStackTrace(System.out);
            }
        }
    }

    /** Loads a plug-in from a jar or a classes folder by its plugin.yml, and enables it. */
    public JavaPlugin load(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        Map<?, ?> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        for (Map.Entry<?, ?> command : map(description.get("commands")).entrySet()) {
            Object usage = map(command.getValue()).get("usage");
            commands.put(command.getKey().toString(), new PluginCommand(usage == null ? "" : usage.toString()));
        }
        for (Map.Entry<?, ?> permission : map(description.get("permissions")).entrySet()) {
            permissionDefaults.put(permission.getKey().toString(), map(permission.getValue()).get("default"));
        }
        String name = description.get("name").toString();
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.get("main").toString()).getConstructor().newInstance();
        plugin.init(this, name, new File(pluginsFolder, name));
        plugins.put(name, plugin);
        plugin.onEnable();
        print("Enabled " + name);
        return plugin;
    }

    private static Map<?, ?> map(Object value) {
        return value instanceof Map ? (Map<?, ?>) value : Collections.emptyMap();
    }

    /** Carries out one console line, then lets one tick pass. */
    public void run(String line) {
        String[] words = line.trim().split(" +");
        if (line.startsWith("/")) {
            dispatchCommand(console, line.substring(1));
        } else if (words.length > 1) {
            act(player(words[0]), words, line);
        }
        tick();
        if (words.length > 1 && words[1].equals("anvil")) {
            print("Anvil result: " + player(words[0]).anvil.getItem(2));
        }
    }

    private void act(StandInPlayer player, String[] words, String line) {
        Inventory inventory = player.getInventory();
        switch (words[1]) {
            case "op":
                player.setOp(true);
                break;
            case "grant":
                player.permissions.put(words[2], true);
                break;
            case "level":
                player.setLevel(Integer.parseInt(words[2]));
                player.setExp(0);
                break;
            case "item":
                inventory.addItem(new ItemStack(Material.valueOf(words[2]), Integer.parseInt(words[3])));
                break;
            case "money":
                economy.setBalance(player, Double.parseDouble(words[2]));
                break;
            case "use":
                use(player, Integer.parseInt(words[2]), words.length > 3 ? Material.valueOf(words[3]) : null);
                break;
            case "anvil":
                for (int i = 0; i < 2; i++) {
                    int slot = Integer.parseInt(words[2 + i]);
                    player.anvil.setItem(i, inventory.getItem(slot));
                    inventory.setItem(slot, null);
                }
                player.anvil.setItem(2, null);
                callEvent(new InventoryClickEvent(player.anvil, player, 1, player.anvil.getItem(1)));
                break;
            case "take":
                ItemStack result = player.anvil.getItem(2);
                callEvent(new InventoryClickEvent(player.anvil, player, 2, result == null ? new ItemStack(Material.AIR) : result));
                break;
            case "show":
                print(player.getName() + ": level " + player.getLevel() + ", progress " + player.getExp()
                        + ", balance " + economy.format(economy.getBalance(player)));
                for (int slot = 0; slot < 36; slot++) {
                    if (inventory.getItem(slot) != null) {
                        print("  slot " + slot + ": " + inventory.getItem(slot));
                    }
                }
                break;
            default:
                if (words[1].startsWith("/")) {
                    dispatchCommand(player, line.substring(line.indexOf('/') + 1));
                } else {
                    print("Unknown line: " + line);
                }
        }
    }

    /** A right click with that slot's item, on a block of that material or in the air, where a bottle is thrown. */
    private void use(StandInPlayer player, int slot, Material block) {
        ItemStack item = player.getInventory().getItem(slot);
        callEvent(new PlayerInteractEvent(player, block == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK,
                item, block == null ? null : () -> block));
        if (block == null && item != null && item.getType() == Material.EXP_BOTTLE) {
            item.setAmount(item.getAmount() - 1);
            if (item.getAmount() == 0) {
                player.getInventory().setItem(slot, null);
            }
            // Vanilla gives a landing bottle 3 to 11 experience.
            ExpBottleEvent landing = new ExpBottleEvent(3 + random.nextInt(5) + random.nextInt(5));
            callEvent(landing);
            print("The thrown bottle lands with " + landing.getExperience() + " experience");
        }
    }

    /** Runs a command line, given without its slash, as the sender typed it. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Calls every handler whose parameter accepts the event, in EventPriority order. */
    public void callEvent(Event event) {
        for (EventPriority priority : EventPriority.values()) {
            for (Map.Entry<Method, Listener> handler : handlers.entrySet()) {
                Method method = handler.getKey();
                // Handlers with ignoreCancelled still receive cancelled events here, unlike
                // Bukkit, which skips them.
                if (method.getAnnotation(EventHandler.class).priority() == priority
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(handler.getValue(), event);
                    } catch (ReflectiveOperationException e) {
                        // A failing handler stops the whole call with this exception, whereas
                        // Bukkit logs the error and goes on to the next handler.
                        throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName() + " to " + method, e);
                    }
                }
            }
        }
    }

    /** One tick: runs the delayed tasks that are due. */
    public void tick() {
        ticks++;
        for (Runnable task : new ArrayList<>(tasks.keySet())) {
            if (tasks.get(task) <= ticks) {
                tasks.remove(task);
                task.run();
            }
        }
    }

    /** The player of that name, who joins the first time they are named. */
    public StandInPlayer player(String name) {
        return players.computeIfAbsent(name, joining -> new StandInPlayer(this, joining));
    }

    boolean hasPermissionByDefault(String name, boolean op) {
        if (!permissionDefaults.containsKey(name)) {
            return op;
        }
        String value = String.valueOf(permissionDefaults.get(name));
        // Only true, op and not op are understood, so Bukkit's other spellings such as notop or
        // !op fall to false here.
        return value.equals("true") || value.equals(op ? "op" : "not op");
    }

    void print(String text) {
        System.out.println(ChatColor.stripColor(text));
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                // Handlers are keyed by method, so a second listener of the same class replaces
                // the first, where Bukkit keeps both; the plugin argument is ignored.
                handlers.put(method, listener);
            }
        }
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return service == Economy.class ? new RegisteredServiceProvider<>(service.cast(economy)) : null;
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        // Tasks are keyed by the Runnable, so scheduling the same task twice keeps only the later
        // time and runs it once, unlike Bukkit.
        tasks.put(task, ticks + Math.max(1, delay));
        return ++taskIds;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public StandInPlayer getPlayer(String name) {
        // Looks up the exact name only, whereas Bukkit's getPlayer also matches case-insensitively
        // on a name prefix.
        return players.get(name);
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }
}
