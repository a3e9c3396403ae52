// Stand-in for Bukkit's PluginCommand: runs its executor, and sends its usage when that returns false.
package org.bukkit.command;

public final class PluginCommand extends Command {
    private final String usage;
    private CommandExecutor executor;

    public PluginCommand(String usage) {
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Tests no command permission, unlike Bukkit, which checks it before running the executor.
        boolean done = executor != null && executor.onCommand(sender, this, label, args);
        if (!done && !usage.isEmpty()) {
            sender.sendMessage(usage.replace("<command>", label));
        }
        return done;
    }
}
