/*
 * Handles the galrolor command: it checks the argument count and subcommand first, then add marks
 * the name PENDING_VERIFICATION, remove deletes it, and each change is written to disk at once
 * through FastPass.save.
 */
package GalroLor.Commands;

import GalroLor.NetworkUtils.FastPass;

import java.io.IOException;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * /galrolor add <name>: the name's next login must match its Mojang UUID, then its subnet is
 * stored. /galrolor remove <name>: takes the name off the FastPass list.
 */
public class FastPassCommand implements CommandExecutor {

    private static final String USAGE = "Usage: /galrolor <add|remove> <name>";

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length != 2) {
            sender.sendMessage(USAGE);
            return true;
        }
        String name = args[1];
        if (args[0].equalsIgnoreCase("add")) {
            // Adding a name that is already listed overwrites its stored subnet with the pending
            // marker.
            FastPass.verify(name, "PENDING_VERIFICATION");
            return save(sender, name + " added to FastPass, pending Mojang verification");
        }
        if (!args[0].equalsIgnoreCase("remove")) {
            sender.sendMessage(USAGE);
            return true;
        }
        // Map.remove returns null when the name is absent; the name is matched exactly, case
        // included.
        if (FastPass.getVerified().remove(name) == null) {
            sender.sendMessage(name + " is not on the FastPass list");
            return true;
        }
        return save(sender, name + " removed from FastPass");
    }

    /**
     * Returns true on every path, so the server never prints the command's usage itself; if the
     * write fails, the change stays in memory but not on disk.
     */
    private boolean save(CommandSender sender, String done) {
        try {
            FastPass.save();
            sender.sendMessage(done);
        } catch (IOException e) {
            sender.sendMessage("FastPass could not be saved: " + e.getMessage());
        }
        return true;
    }
}
