package fr.brarinia.bottle;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarinia.bottle.Modules.ExperienceManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.ChatColor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/** Loads the plug-in from its plugin.yml into a stand-in server, as the start does, and acts as players. */
abstract class PluginTest {
    static final String USAGE = "/bottle [amount|max|give|reload|help]";

    @TempDir
    Path plugins;
    StandInServer server;
    Bottles plugin;
    StandInPlayer steve;

    @BeforeEach
    void enable() throws Exception {
        server = new StandInServer(plugins.toFile());
        // Reads the compiled plug-in and its resources under target/classes.
        plugin = (Bottles) server.load(new File("target/classes"));
        steve = server.player("Steve");
    }

    void run(String... lines) {
        for (String line : lines) {
            server.run(line);
        }
    }

    // Changes the written config.yml, without the plug-in reading it again.
    void edit(String from, String to) throws IOException {
        Path file = plugins.resolve("Bottles/config.yml");
        String text = new String(Files.readAllBytes(file), UTF_8);
        // Fails naming the missing text, so a changed default config cannot leave a test editing
        // nothing.
        assertTrue(text.contains(from), from);
        Files.write(file, text.replace(from, to).getBytes(UTF_8));
    }

    void config(String from, String to) throws IOException {
        edit(from, to);
        // Rereads at once; edit alone leaves the plug-in on the old values until /bottle reload.
        plugin.reloadConfig();
    }

    // What Steve was sent, without colours, a message a line.
    String said() {
        return ChatColor.stripColor(String.join("\n", steve.messages));
    }

    List<String> lore(StandInPlayer player, int slot) {
        return player.getInventory().getItem(slot).getItemMeta().getLore();
    }

    int exp(StandInPlayer player) {
        // A fresh manager each call reads the player's current level and progress.
        return new ExperienceManager(player).getCurrentExp();
    }
}
