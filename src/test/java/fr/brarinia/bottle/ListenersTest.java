/*
 * Checks drinking and throwing bottles and combining two in an anvil. It uses player lines run on
 * a fresh test server and events called directly, and each test starts from the default config.
 */
package fr.brarinia.bottle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Arrays;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.event.entity.ExpBottleEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class ListenersTest extends PluginTest {
    @Test
    void drinkingGivesTheAmountLessTheCustomDrop() throws IOException {
        // Two op-given 100-point bottles fill slots 0 and 1; used on an anvil without sneaking,
        // one gives nothing.
        run("Steve op", "Steve /bottle give 100", "Steve /bottle give 100", "Steve use 0 ANVIL");
        assertEquals(0, exp(steve));
        steve.setSneaking(true);
        run("Steve use 0 ANVIL");
        // Sneaking, Steve gets 95 while being told 100: that is 100 less the 5 a landing bottle
        // gives by default, as tested below.
        assertEquals(95, exp(steve));
        assertTrue(said().contains("You received 100 experience."));
        config("use-vanilla: false", "use-vanilla: true");
        run("Steve use 1");
        // With use-vanilla on, the full 100 arrive.
        assertEquals(195, exp(steve));
        ItemStack renamed = new ItemStack(Material.EXP_BOTTLE);
        ItemMeta meta = renamed.getItemMeta();
        meta.setDisplayName("Renamed");
        renamed.setItemMeta(meta);
        steve.getInventory().setItem(0, renamed);
        // A renamed experience bottle without the plug-in's lore gives nothing.
        run("Steve use 0");
        assertEquals(195, exp(steve));
    }

    @Test
    void landingBottleGivesTheCustomDropUnlessVanilla() throws IOException {
        ExpBottleEvent landing = new ExpBottleEvent(7);
        server.callEvent(landing);
        // By default a landing bottle's 7 points become 5; use-vanilla leaves them at 7.
        assertEquals(5, landing.getExperience());
        config("use-vanilla: false", "use-vanilla: true");
        landing = new ExpBottleEvent(7);
        server.callEvent(landing);
        assertEquals(7, landing.getExperience());
    }

    @Test
    void anvilPreviewShowsTheSumAndItsCost() {
        run("Steve op", "Steve /bottle give 100", "Steve /bottle give 50", "Steve anvil 0 1");
        // Steve was given no experience, so the 20-point cost shows in red after a blank line.
        assertEquals(Arrays.asList("§7Value: 150 exp", "§7Bottled by Steve", "", "§cCost: 20 exp (not enough experience)"),
                steve.anvil.getItem(2).getItemMeta().getLore());
        run("Alex item EXP_BOTTLE 1", "Alex item EXP_BOTTLE 1", "Alex anvil 0 1");
        assertNull(server.player("Alex").anvil.getItem(2));
    }

    @Test
    void takingTheCombinedBottleCostsTheInfusionAndUsesUpBoth() {
        run("Steve level 20", "Steve item GLASS_BOTTLE 2", "Steve /bottle 100", "Steve /bottle 50", "Steve anvil 0 1");
        assertEquals("§aCost: 20 exp", steve.anvil.getItem(2).getItemMeta().getLore().get(3));
        run("Steve take");
        assertEquals(Arrays.asList("§7Value: 150 exp", "§7Bottled by Steve"), lore(steve, 0));
        // 550 - 100 - 50 = 400 before taking, less the cost of 20, leaves 380.
        assertEquals(380, exp(steve));
        assertEquals(Arrays.asList(null, null, null), Arrays.asList(steve.anvil.getItem(0), steve.anvil.getItem(1), steve.anvil.getItem(2)));
        steve.anvil.setItem(2, steve.getInventory().getItem(0));
        run("Steve take");
        // With both inputs gone, taking the result again costs nothing.
        assertEquals(380, exp(steve));
        server.player("Alex").gameMode = GameMode.CREATIVE;
        run("Alex op", "Alex /bottle give 10", "Alex /bottle give 20", "Alex anvil 0 1", "Alex take");
        // In creative mode, Alex takes the 10 + 20 = 30 bottle with no experience given.
        assertEquals("§7Value: 30 exp", lore(server.player("Alex"), 0).get(0));
    }

    @Test
    void combiningWithoutPlayerLoreOrPermission() throws IOException {
        config("use-player-lore: true", "use-player-lore: false");
        run("Steve level 20", "Steve item GLASS_BOTTLE 2", "Steve /bottle 100", "Steve /bottle 50", "Steve anvil 0 1", "Steve take");
        // With use-player-lore off, the 'Bottled by' line is dropped.
        assertEquals(Arrays.asList("§7Value: 150 exp"), lore(steve, 0));
        steve.permissions.put("bottles.combine", false);
        run("Steve /bottle 10", "Steve /bottle 20", "Steve anvil 1 2");
        assertNull(steve.anvil.getItem(2));
    }
}
