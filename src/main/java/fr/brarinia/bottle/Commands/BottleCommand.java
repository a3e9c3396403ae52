/*
 * Turns a player's experience into a named experience bottle item, or hands such bottles out with
 * the give subcommand. onCommand rereads its messages and options from the plugin config on each
 * call, builds a fresh bottle item, then branches on the sender and the argument count. The
 * self-bottling paths (an amount, or max) pass the item to checkInventory, which checks min-exp,
 * the glass bottle and money rules, delivers the item and charges. onCommand subtracts the
 * experience only when checkInventory returns true. The give paths skip checkInventory, so they
 * take no experience, glass bottle or money. Per-command values live in instance fields shared by
 * both methods, so they are only meaningful during one command run.
 */
package fr.brarinia.bottle.Commands;

import fr.brarinia.bottle.Bottles;
import fr.brarinia.bottle.Modules.ExperienceManager;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class BottleCommand implements CommandExecutor {
    /**
     * Supplies the live config through getConfig on every call, and is reloaded in place by the
     * reload subcommand.
     */
    private final Bottles plugin;
    /**
     * Reassigned at the top of both onCommand and checkInventory, so a reload takes effect on the
     * next command without rebuilding this executor.
     */
    private FileConfiguration config;
    public BottleCommand (Bottles plugin) {
        this.plugin = plugin;
    }
    // Command messages
    private String msgCommandBottle;
    private String msgCommandReload;
    private String msgCommandGive;
    private String msgReloadSuccess;
    /**
     * Its %exp% placeholder is replaced in the field itself with the rejected input; rereading the
     * config at the next command restores the template.
     */
    private String msgInvalidAmount;
    private String msgInsufficientXp;
    private String msgInsufficientMon;
    private String msgCorrectUsage;
    private String msgNeedPermission;
    private String msgConsoleError;
    private String msgPlayerNotFound;

    // Checkup messages
    private String msgBottleNeeded;
    private String msgInventoryFull;
    private String msgDroppedBottle;
    private String msgBottleSuccess;
    private String msgGiveSuccess;
    /**
     * Read only in checkInventory, where %exp% becomes the configured mechanics.min-exp value.
     */
    private String msgMinExp;
    private String expDisplayName;
    private String expValueLore;
    private String expPlayerLore;

    // Permissions
    private String permUse = "bottles.use";
    /**
     * Operators bypass the use, give and reload checks, while the exempt node decides whether a
     * glass bottle and money are taken.
     */
    private String permGive = "bottles.give";
    private String permReload = "bottles.reload";
    /**
     * Checked before the op rules: a holder of this node is never charged and never loses a glass
     * bottle, whatever mechanics.op-exempt says.
     */
    private String permExempt = "bottles.exempt";

    // Strings (with vars)
    private String strPlayerExp;
    /**
     * The raw first argument is kept so an invalid-amount message can echo exactly what was typed.
     */
    private String strInput;

    // Booleans
    private boolean boolPlayerLore;
    /**
     * When true, the player must carry at least one glass bottle to bottle experience, even if
     * exempt from having it consumed.
     */
    private boolean boolUseBottle;
    private boolean boolOpExempt;
    private boolean boolDropBottle;
    private boolean boolPlaySounds;
    private boolean boolUseEconomy;
    /**
     * Set in onCommand for the sender and set again in checkInventory for the player being
     * charged.
     */
    private boolean isOp;

    // Double
    private double dblEconCost;

    // Integer
    private int intPlayerExp;
    /**
     * Experience must be strictly above this value; a player holding exactly the minimum is
     * refused.
     */
    private int intMinExp;

    // Items
    private ItemStack bottle;
    /**
     * A one-item glass bottle stack, so removeItem with it takes a single glass bottle from the
     * inventory.
     */
    private ItemStack itemCost;
    private ItemMeta itemMeta;
    /**
     * A new list for each command; the value line comes first, and the player line second when it
     * is enabled.
     */
    private List<String> itemLore;

    // Player
    private Player player;
    /**
     * Recipient for give: the sender when give has two arguments, or a looked-up online player
     * when it has three.
     */
    private Player target;

    // Experience handler
    private ExperienceManager exp;

    /**
     * Returns false on an invalid amount, insufficient experience, a missing target or a missing
     * give permission, which Bukkit answers with the command's registered usage text. Other
     * outcomes return true, including refusals sent from checkInventory.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Fetch config
        config = plugin.getConfig();

        // Fetch (translatable) messages
        msgCommandBottle = config.getString("messages.command-bottle");
        msgCommandReload = config.getString("messages.command-reload");
        msgCommandGive = config.getString("messages.command-give");
        msgReloadSuccess = config.getString("messages.reload-success");
        msgInvalidAmount = config.getString("messages.invalid-amount");
        msgInsufficientXp = config.getString("messages.insufficient-xp");
        msgInsufficientMon = config.getString("messages.insufficient-money");
        msgCorrectUsage = config.getString("messages.correct-usage");
        msgNeedPermission = config.getString("messages.need-permission");
        msgConsoleError = config.getString("messages.console-error");
        msgPlayerNotFound = config.getString("messages.player-not-found");
        msgBottleNeeded = config.getString("messages.bottle-needed");
        msgInventoryFull = config.getString("messages.inventory-full");
        msgDroppedBottle = config.getString("messages.dropped-bottle");
        msgBottleSuccess = config.getString("messages.bottle-success");
        msgGiveSuccess = config.getString("messages.give-success");

        // Fetch labels and lores
        expDisplayName = config.getString("exp-bottle.display-name");
        // The value and player lore lines are templates holding %exp% and %player%, rewritten in
        // place during this command.
        expValueLore = config.getString("exp-bottle.value-lore");
        expPlayerLore = config.getString("exp-bottle.player-lore");

        // Fetch options
        boolPlayerLore = config.getBoolean("exp-bottle.use-player-lore");
        boolUseBottle = config.getBoolean("mechanics.use-bottle");
        boolOpExempt = config.getBoolean("mechanics.op-exempt");
        boolDropBottle = config.getBoolean("mechanics.drop-bottle");
        boolPlaySounds = config.getBoolean("mechanics.play-sounds");
        boolUseEconomy = config.getBoolean("economy.enable");
        // The economy values are read here too, but checkInventory reads them again before it
        // decides on a charge.
        dblEconCost = config.getDouble("economy.cost");

        // Initialize item meta
        bottle = new ItemStack(Material.EXP_BOTTLE);
        // The display name and lore are collected on this meta and applied to the bottle with one
        // setItemMeta call per branch.
        itemMeta = bottle.getItemMeta();
        itemMeta.setDisplayName(Bottles.colorize(expDisplayName));
        itemLore = new ArrayList<>();

        // Initialize cost item
        itemCost = new ItemStack(Material.GLASS_BOTTLE, 1);

        // Check if player is console
        if (sender instanceof Player) {
            player = (Player) sender;
            isOp = player.isOp();
            // Built for the sender up front so the max and amount branches can read current
            // experience; checkInventory later replaces it with its own manager for the same
            // player.
            exp = new ExperienceManager(player);
            // A non-operator without the use permission gets only this message, whatever the
            // arguments.
            if (!isOp && !player.hasPermission(permUse)) {
                player.sendMessage(Bottles.colorize(msgNeedPermission));
            } else if (args.length == 0) {
                // Help lists only the subcommands the sender may run.
                player.sendMessage(Bottles.colorize(msgCommandBottle));
                if (isOp || player.hasPermission(permGive)) {
                    player.sendMessage(Bottles.colorize(msgCommandGive));
                }
                if (isOp || player.hasPermission(permReload)) {
                    player.sendMessage(Bottles.colorize(msgCommandReload));
                }
            } else if (args.length == 1) {
                if (args[0].equalsIgnoreCase("help") || args[0].equalsIgnoreCase("?")) {
                    player.sendMessage(Bottles.colorize(msgCommandBottle));
                    if (isOp || player.hasPermission(permGive)) {
                        player.sendMessage(Bottles.colorize(msgCommandGive));
                    }
                    if (isOp || player.hasPermission(permReload)) {
                        player.sendMessage(Bottles.colorize(msgCommandReload));
                    }
                } else if (args[0].equalsIgnoreCase("reload") && (isOp || player.hasPermission(permReload))) {
                    // Only reached with the reload permission. Without it, the word reload falls
                    // through to the amount branch below and is rejected as an invalid amount. The
                    // next command reads the reloaded values through getConfig.
                    plugin.reloadConfig();
                    player.sendMessage(Bottles.colorize(msgReloadSuccess));
                } else if (args[0].equalsIgnoreCase("max") || args[0].equalsIgnoreCase("all") || args[0].equalsIgnoreCase("*")) {
                    // Bottles the whole current experience: with 1234 points the lore shows 1,234,
                    // and if checkInventory succeeds, changeExp(-1234) leaves zero.
                    intPlayerExp = exp.getCurrentExp();
                    strPlayerExp = NumberFormat.getNumberInstance(Locale.US).format(intPlayerExp);
                    if (expValueLore.contains("%exp%")) {
                        expValueLore = expValueLore.replace("%exp%", strPlayerExp);
                    }
                    if (expPlayerLore.contains("%player%")) {
                        expPlayerLore = expPlayerLore.replace("%player%", player.getName());
                    }
                    itemLore.add(Bottles.colorize(expValueLore));
                    if (boolPlayerLore) {
                        itemLore.add(Bottles.colorize(expPlayerLore));
                    }
                    itemMeta.setLore(itemLore);
                    bottle.setItemMeta(itemMeta);
                    // Experience is removed only after checkInventory reports the bottle was
                    // delivered, so any refusal there leaves the player's experience untouched.
                    if (checkInventory(player, bottle, itemCost, intPlayerExp)) {
                        exp.changeExp(-intPlayerExp);
                    }
                    // Resends the inventory to the client after items were added or removed.
                    player.updateInventory();
                    return true;
                } else if (args[0].equalsIgnoreCase("give")) {
                    // The one-argument give form only prints the give usage, and only operators
                    // see it.
                    if (!isOp) {
                        player.sendMessage(Bottles.colorize(msgNeedPermission));
                    }
                    if (isOp) {
                        player.sendMessage(Bottles.colorize(msgCommandGive));
                    }
                } else {
                    strInput = args[0];
                    // Bottles.isInteger decides what counts as a number; anything else is echoed
                    // back in the invalid-amount message.
                    if (!Bottles.isInteger(strInput)) {
                        if (msgInvalidAmount.contains("%exp%")) {
                            msgInvalidAmount = msgInvalidAmount.replace("%exp%", strInput);
                        }
                        player.sendMessage(msgInvalidAmount);
                        return false;
                    } else {
                        // Zero passes the negative check below and goes on to build a bottle
                        // valued at 0.
                        intPlayerExp = Integer.parseInt(strInput);
                        if (intPlayerExp < 0) {
                            if (msgInvalidAmount.contains("%exp%")) {
                                msgInvalidAmount = msgInvalidAmount.replace("%exp%", strInput);
                            }
                            player.sendMessage(msgInvalidAmount);
                            return false;
                        }
                        // Small tolerance threshold when comparing against the current experience
                        if (exp.getCurrentExp() + 0.1 >= intPlayerExp) {
                            // US formatting groups thousands with commas whatever the server
                            // locale, so 12345 becomes 12,345.
                            strPlayerExp = NumberFormat.getNumberInstance(Locale.US).format(intPlayerExp);
                            if (expValueLore.contains("%exp%")) {
                                expValueLore = expValueLore.replace("%exp%", strPlayerExp);
                            }
                            if (expPlayerLore.contains("%player%")) {
                                expPlayerLore = expPlayerLore.replace("%player%", player.getName());
                            }
                            itemLore.add(Bottles.colorize(expValueLore));
                            if (boolPlayerLore) {
                                itemLore.add(Bottles.colorize(expPlayerLore));
                            }
                            itemMeta.setLore(itemLore);
                            bottle.setItemMeta(itemMeta);
                            // checkInventory applies min-exp to the current total, not to the
                            // amount: with min-exp 10 and 30 points, asking for 25 succeeds and
                            // leaves 5.
                            if (checkInventory(player, bottle, itemCost, intPlayerExp)) {
                                exp.changeExp(-intPlayerExp);
                            }
                            player.updateInventory();
                        } else {
                            player.sendMessage(Bottles.colorize(msgInsufficientXp));
                            return false;
                        }
                    }
                }
            } else if (args.length >= 2 && args[0].equalsIgnoreCase("give")) {
                // Giving bottles requires the give permission
                if (!isOp && !player.hasPermission(permGive)) {
                    // One check covers both give forms; returning false also brings up Bukkit's
                    // usage text.
                    player.sendMessage(Bottles.colorize(msgNeedPermission));
                    return false;
                }
                // Give experience bottle to executing player
                if (args.length == 2) {
                    // The amount is not compared with anyone's experience, and nothing is taken
                    // from the sender.
                    if (!Bottles.isInteger(args[1])) {
                        if (msgInvalidAmount.contains("%exp%")) {
                            msgInvalidAmount = msgInvalidAmount.replace("%exp%", args[1]);
                        }
                        player.sendMessage(msgInvalidAmount);
                        return false;
                    } else {
                        target = player;
                        intPlayerExp = Integer.parseInt(args[1]);
                        strPlayerExp = NumberFormat.getNumberInstance(Locale.US).format(intPlayerExp);
                        if (expValueLore.contains("%exp%")) {
                            expValueLore = expValueLore.replace("%exp%", strPlayerExp);
                        }
                        if (expPlayerLore.contains("%player%")) {
                            expPlayerLore = expPlayerLore.replace("%player%", target.getName());
                        }
                        itemLore.add(Bottles.colorize(expValueLore));
                        if (boolPlayerLore) {
                            itemLore.add(Bottles.colorize(expPlayerLore));
                        }
                        itemMeta.setLore(itemLore);
                        bottle.setItemMeta(itemMeta);
                        // In this form the success message names the recipient with the literal
                        // word yourself.
                        if (msgGiveSuccess.contains("%exp%")) {
                            msgGiveSuccess = msgGiveSuccess.replace("%exp%", strPlayerExp);
                        }
                        if (msgGiveSuccess.contains("%player%")) {
                            msgGiveSuccess = msgGiveSuccess.replace("%player%","yourself");
                        }
                        // addItem returns what did not fit, so with a full inventory the bottle is
                        // dropped at the target's feet.
                        for (ItemStack left : target.getInventory().addItem(bottle).values()) {
                            target.getWorld().dropItemNaturally(target.getLocation(), left);
                        }
                        player.sendMessage(Bottles.colorize(msgGiveSuccess));
                        player.updateInventory();
                    }

                // Give experience bottle to another player
                } else if (args.length == 3) {
                    // Bukkit.getPlayer finds only online players; a null result ends the command
                    // with the not-found message.
                    target = Bukkit.getPlayer(args[1]);
                    if (target == null) {
                        player.sendMessage(Bottles.colorize(msgPlayerNotFound));
                        return false;
                    } else {
                        if (!Bottles.isInteger(args[2])) {
                            if (msgInvalidAmount.contains("%exp%")) {
                                msgInvalidAmount = msgInvalidAmount.replace("%exp%", args[2]);
                            }
                            player.sendMessage(msgInvalidAmount);
                            return false;
                        } else {
                            intPlayerExp = Integer.parseInt(args[2]);
                            strPlayerExp = NumberFormat.getNumberInstance(Locale.US).format(intPlayerExp);
                            if (expValueLore.contains("%exp%")) {
                                expValueLore = expValueLore.replace("%exp%", strPlayerExp);
                            }
                            if (expPlayerLore.contains("%player%")) {
                                expPlayerLore = expPlayerLore.replace("%player%", target.getName());
                            }
                            itemLore.add(Bottles.colorize(expValueLore));
                            if (boolPlayerLore) {
                                itemLore.add(Bottles.colorize(expPlayerLore));
                            }
                            itemMeta.setLore(itemLore);
                            bottle.setItemMeta(itemMeta);
                            if (msgGiveSuccess.contains("%exp%")) {
                                msgGiveSuccess = msgGiveSuccess.replace("%exp%", strPlayerExp);
                            }
                            if (msgGiveSuccess.contains("%player%")) {
                                msgGiveSuccess = msgGiveSuccess.replace("%player%", target.getName());
                            }
                            for (ItemStack left : target.getInventory().addItem(bottle).values()) {
                                target.getWorld().dropItemNaturally(target.getLocation(), left);
                            }
                            // Only the sender is messaged; the recipient gets the item without a
                            // notice.
                            player.sendMessage(Bottles.colorize(msgGiveSuccess));
                            player.updateInventory();
                        }
                    }
                    

                }

            } else {
                // Reached for two or more arguments whose first word is not give. Four or more
                // give arguments instead end silently, returning true.
                player.sendMessage(Bottles.colorize(msgCorrectUsage));
                player.sendMessage(Bottles.colorize(msgCommandBottle));
            }
        } else {
            // Console and other non-player senders are refused for every subcommand, reload
            // included.
            sender.sendMessage(Bottles.colorize(msgConsoleError));
        }
        return true;
    }
    /**
     * Checks and delivers for self-bottling. It rereads its messages and options, then refuses
     * when experience is not above min-exp, when a required glass bottle is missing, when a
     * charged player cannot pay, or when the inventory is full and dropping is off. Otherwise it
     * takes the glass bottle if one is due, gives or drops the item, withdraws the money, plays
     * the sound and sends the success message. It returns true only in that case. intPlayerExp is
     * used only for the message text.
     */
    public boolean checkInventory(Player player, ItemStack bottle, ItemStack itemCost, int intPlayerExp) {
        // Fetch config
        config = plugin.getConfig();

        // Check if player is OP
        isOp = player.isOp();

        // Fetch messages (translated)
        msgInsufficientMon = config.getString("messages.insufficient-money");
        msgBottleNeeded = config.getString("messages.bottle-needed");
        msgInventoryFull = config.getString("messages.inventory-full");
        msgDroppedBottle = config.getString("messages.dropped-bottle");
        msgBottleSuccess = config.getString("messages.bottle-success");
        msgMinExp = config.getString("messages.min-exp");

        // Fetch options
        boolUseBottle = config.getBoolean("mechanics.use-bottle");
        boolOpExempt = config.getBoolean("mechanics.op-exempt");
        boolDropBottle = config.getBoolean("mechanics.drop-bottle");
        boolPlaySounds = config.getBoolean("mechanics.play-sounds");
        boolUseEconomy = config.getBoolean("economy.enable");
        dblEconCost = config.getDouble("economy.cost");

        // Fetch min-exp option
        intMinExp = config.getInt("mechanics.min-exp");

        // Initialize experience manager
        exp = new ExperienceManager(player);

        // Set booleans to false by default
        boolean useBottle = false;
        // Both flags start false, so exempt players, and operators when op-exempt is on, pass
        // through without any cost.
        boolean chargePlayer = false;

        // Make sure player is above minimum experience threshold
        if (exp.getCurrentExp() > intMinExp) {
            // Check if bottle is needed
            if (boolUseBottle) {
                // Check if glass bottle exists in player inventory
                if (player.getInventory().contains(Material.GLASS_BOTTLE, 1)) {
                    // Players with the exempt permission don't use up a bottle
                    if (!player.hasPermission(permExempt)) {
                        // An operator uses up a glass bottle only when op-exempt is false; a
                        // non-operator without the exempt node always does.
                        if (isOp) {
                            if (!boolOpExempt) {
                                useBottle = true;
                            }
                        } else {
                            useBottle = true;
                        }
                    }
                } else {
                    // Reached even by exempt players: carrying a glass bottle is required whenever
                    // use-bottle is on.
                    player.sendMessage(Bottles.colorize(msgBottleNeeded));
                    return false;
                }
            }
        } else {
            // Here %exp% is the threshold, not the player's experience: with min-exp 100 the text
            // shows 100.
            if (msgMinExp.contains("%exp%")) {
                msgMinExp = msgMinExp.replace("%exp%", String.valueOf(intMinExp));
            }
            player.sendMessage(Bottles.colorize(msgMinExp));
            return false;
        }


        // Check if economy.enable = true
        if (boolUseEconomy) {
            // Players with the exempt permission are not charged
            if (!player.hasPermission(permExempt)) {
                if (isOp) {
                    // OPs are only charged when op-exempt is false
                    if (!boolOpExempt) {
                        chargePlayer = true;
                    }
                } else {
                    chargePlayer = true;
                }
            }
            // Check if a player who will be charged can afford the cost
            if (chargePlayer && !checkEconomy(player)) {
                // Returns before any item moves, so a player who cannot pay keeps both the glass
                // bottle and the experience.
                return false;
            }
        }

        // Check if player has an empty inventory slot, or drop item naturally
        // firstEmpty returns -1 when no slot is free. The glass bottle, when one is used, is removed
        // only on the paths that also hand out the experience bottle.
        if (player.getInventory().firstEmpty() != -1) {
            if (useBottle) {
                player.getInventory().removeItem(itemCost);
            }
            // A free slot means room for the single bottle; the glass bottle taken just before may
            // free another.
            player.getInventory().addItem(bottle);
        } else if (boolDropBottle) {
            if (useBottle) {
                player.getInventory().removeItem(itemCost);
            }
            // With drop-bottle on and no free slot, the bottle lands at the player's feet and the
            // glass bottle is still taken.
            player.getWorld().dropItemNaturally(player.getLocation(), bottle);
            player.sendMessage(Bottles.colorize(msgDroppedBottle));
        } else {
            // Nothing has been taken yet, so a full inventory with dropping off leaves the player
            // unchanged.
            player.sendMessage(Bottles.colorize(msgInventoryFull));
            return false;
        }

        // Charge player an amount of money defined in config.yml
        if (chargePlayer) {
            // The withdrawal comes after delivery, so the earlier affordability check is its only
            // guard. With no economy connected, nobody is charged.
            if (Bottles.economy != null) {
                Bottles.economy.withdrawPlayer(player, dblEconCost);
            }
        }

        // Send final message and play sound (if enabled)
        strPlayerExp = NumberFormat.getNumberInstance(Locale.US).format(intPlayerExp);
        // The message shows the requested amount, so 2500 appears as 2,500, and %player% becomes
        // the player's own name.
        if (msgBottleSuccess.contains("%exp%")) {
            msgBottleSuccess = msgBottleSuccess.replace("%exp%", strPlayerExp);
        }
        if (msgBottleSuccess.contains("%player%")) {
            msgBottleSuccess = msgBottleSuccess.replace("%player%", player.getName());
        }
        if (boolPlaySounds) {
            // Volume and pitch are both 1.
            player.playSound(player.getLocation(), Sound.ORB_PICKUP, 1, 1);
        }
        player.sendMessage(Bottles.colorize(msgBottleSuccess));
        return true;
    }

    // Check whether the player can afford the cost, if an economy is available
    private boolean checkEconomy(Player player) {
        // Check if no economy is connected
        if (Bottles.economy == null) {
            // With no economy connected, the cost is never enforced and every player counts as
            // able to pay.
            return true;
        } else if (Bottles.economy.has(player, dblEconCost)) {
            return true;
        }
        // Send "You need at least %cost%" message
        String strEconCost = Bottles.economy.format(dblEconCost);
        // The economy's own formatting renders the cost before it fills %cost%; the field then
        // keeps the filled text until the next config read.
        msgInsufficientMon = msgInsufficientMon.replace("%cost%", strEconCost);
        player.sendMessage(Bottles.colorize(msgInsufficientMon));
        return false;
    }

}
