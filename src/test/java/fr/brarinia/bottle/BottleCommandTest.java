/*
 * Drives /bottle through lines run as the console or as named players, then checks messages,
 * inventory slots and experience. PluginTest loads the plug-in into a fresh server and temporary
 * folder before each test, so each test starts from the default config.yml. said keeps all of
 * Steve's messages since then, so later contains checks also see earlier output.
 */
package fr.brarinia.bottle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class BottleCommandTest extends PluginTest {
    @Test
    void enablesWithItsConfigAndTheEconomy() {
        assertTrue(Files.exists(plugins.resolve("Bottles/config.yml")));
        // Bottles.economy is static; assertSame shows that this test's enable found Vault and took
        // this server's provider.
        assertSame(server.economy, Bottles.economy);
    }

    @Test
    void helpShowsGiveAndReloadOnlyWithTheirPermissions() {
        run("Steve /bottle");
        // equals holds because this is Steve's first message; without bottles.give, only the
        // bottling line shows.
        assertEquals("/bottle <amount|max> - store experience in a bottle", said());
        run("Steve grant bottles.give", "Steve /bottle help");
        assertTrue(said().contains("/bottle give [player]"));
        assertFalse(said().contains("/bottle reload -"));
        run("Steve op", "Steve /bottle ?");
        assertTrue(said().contains("/bottle reload -"));
    }

    @Test
    void bottlesAnAmount() {
        // Level 100 is 30,970 points: 352 for levels 0 to 15, 1,155 for 16 to 30 and 29,463 for 31
        // to 99.
        run("Steve level 100", "Steve item GLASS_BOTTLE 1", "Steve /bottle 12345");
        ItemStack bottle = steve.getInventory().getItem(0);
        assertEquals(Material.EXP_BOTTLE, bottle.getType());
        assertEquals("§aExperience Bottle", bottle.getItemMeta().getDisplayName());
        assertEquals(Arrays.asList("§7Value: 12,345 exp", "§7Bottled by Steve"), lore(steve, 0));
        assertFalse(steve.getInventory().contains(Material.GLASS_BOTTLE, 1));
        assertEquals(30970 - 12345, exp(steve));
        assertTrue(said().contains("You bottled 12,345 experience."));
    }

    @Test
    void bottlesAllWithMax() {
        // Level 20 is 550 points (352 + 42 + 47 + 52 + 57), and max bottles all of them.
        run("Steve level 20", "Steve item GLASS_BOTTLE 1", "Steve /bottle max");
        assertEquals("§7Value: 550 exp", lore(steve, 0).get(0));
        assertEquals(0, exp(steve));
    }

    @Test
    void givesToSelfAndToOnlinePlayersOnly() {
        // As op, Steve gives with no glass bottle; Herobrine is not online, so that give is
        // refused.
        run("Steve op", "Alex level 0", "Steve /bottle give 30", "Steve /bottle give Alex 40", "Steve /bottle give Herobrine 50");
        assertEquals("§7Value: 30 exp", lore(steve, 0).get(0));
        assertEquals("§7Value: 40 exp", lore(server.player("Alex"), 0).get(0));
        assertTrue(said().contains("Gave a bottle of 30 experience to yourself."));
        assertTrue(said().contains("Gave a bottle of 40 experience to Alex."));
        // The refusal is followed by USAGE, which the command sends when its executor returns
        // false.
        assertTrue(said().endsWith("That player is not online.\n" + USAGE));
    }

    @Test
    void reloadPicksUpAChangedConfig() throws IOException {
        run("Steve op", "Steve /bottle give 1");
        // edit rewrites the file without reloading it, so this checks that /bottle reload picks up
        // the new name.
        edit("&aExperience Bottle", "&bStored Experience");
        run("Steve /bottle reload", "Steve /bottle give 1");
        assertTrue(said().contains("Config reloaded."));
        assertEquals("§bStored Experience", steve.getInventory().getItem(1).getItemMeta().getDisplayName());
    }

    @Test
    void refusesTheConsole() {
        run("/bottle 10");
        // consoleMessages skip said's colour stripping, so the red '§c' stays in the expected
        // text.
        assertEquals(Arrays.asList("§cOnly players can use this command."), server.consoleMessages);
    }

    @Test
    void refusesAmountsThatAreNoNumberOrNegative() {
        run("Steve level 20", "Steve item GLASS_BOTTLE 1", "Steve /bottle ten", "Steve /bottle -5");
        assertEquals(Arrays.asList("ten is not a valid amount.", USAGE, "-5 is not a valid amount.", USAGE), steve.messages);
        assertEquals(550, exp(steve));
    }

    @Test
    void refusesMoreThanThePlayerHasAndAtMinExp() throws IOException {
        // Level 1 is 7 points, so asking for 8 is refused.
        run("Steve level 1", "Steve item GLASS_BOTTLE 1", "Steve /bottle 8");
        assertTrue(said().contains("You do not have that much experience."));
        config("min-exp: 0", "min-exp: 7");
        // With min-exp at 7, bottling exactly the player's 7 points is refused, and both the
        // experience and the glass bottle stay.
        run("Steve /bottle 7");
        assertTrue(said().contains("You need more than 7 experience."));
        assertEquals(7, exp(steve));
        assertTrue(steve.getInventory().contains(Material.GLASS_BOTTLE, 1));
    }

    @Test
    void needsAGlassBottle() {
        run("Steve level 20", "Steve /bottle 10");
        assertTrue(said().contains("You need a glass bottle."));
        assertEquals(550, exp(steve));
    }

    @Test
    void fullInventoryDropsTheBottleOrRefuses() throws IOException {
        run("Steve level 20", "Steve item GLASS_BOTTLE 1");
        for (int slot = 1; slot < 36; slot++) {
            run("Steve item STONE 1");
        }
        run("Steve /bottle 10");
        assertEquals("§7Value: 10 exp", server.dropped.get(0).getItemMeta().getLore().get(0));
        assertTrue(said().contains("the bottle was dropped at your feet"));
        config("drop-bottle: true", "drop-bottle: false");
        // With drop-bottle off, the full inventory refuses the second bottle: nothing more drops,
        // and 550 - 10 = 540 shows that only the first bottle took experience.
        run("Steve item GLASS_BOTTLE 1", "Steve /bottle 10");
        assertTrue(said().endsWith("Your inventory is full."));
        assertTrue(steve.getInventory().contains(Material.GLASS_BOTTLE, 1));
        assertEquals(1, server.dropped.size());
        assertEquals(540, exp(steve));
    }

    @Test
    void exemptPlayersAndOpsKeepTheirGlassBottle() throws IOException {
        config("op-exempt: false", "op-exempt: true");
        run("Steve grant bottles.exempt", "Alex op");
        for (StandInPlayer player : Arrays.asList(steve, server.player("Alex"))) {
            String name = player.getName();
            // Each player keeps the glass bottle, the new bottle goes to slot 1, and 550 - 10 =
            // 540 points remain.
            run(name + " level 20", name + " item GLASS_BOTTLE 1", name + " /bottle 10");
            assertTrue(player.getInventory().contains(Material.GLASS_BOTTLE, 1));
            assertEquals("§7Value: 10 exp", lore(player, 1).get(0));
            assertEquals(540, exp(player));
        }
    }

    @Test
    void needsPermissionToGiveAndToUse() {
        run("Steve /bottle give 10");
        assertNull(steve.getInventory().getItem(0));
        steve.permissions.put("bottles.use", false);
        run("Steve /bottle");
        // Only the give refusal is followed by USAGE, so only it made the executor return false.
        assertEquals("You do not have permission.\n" + USAGE + "\nYou do not have permission.", said());
    }

    @Test
    void chargesTheCostOrRefusesWhenMoneyIsShort() throws IOException {
        config("enable: false", "enable: true");
        // Each bottle costs 10: 15 - 10 = 5 after the first, and the second is refused with one
        // glass bottle left.
        run("Steve level 20", "Steve item GLASS_BOTTLE 2", "Steve money 15", "Steve /bottle 10", "Steve /bottle 10");
        assertEquals(5, server.economy.getBalance(steve));
        assertTrue(said().contains("You need at least $10.00."));
        assertTrue(steve.getInventory().contains(Material.GLASS_BOTTLE, 1));
        assertEquals(540, exp(steve));
    }
}
