// Stand-in for the Paper server API: who runs a command, the console or a player; what it is told
// is printed.
package org.bukkit.command;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;

public class CommandSender {
    private final String name;
    private final boolean op;
    private final Set<String> permissions = new HashSet<>();

    public CommandSender(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        Bukkit.getServer().print("to " + name + ": " + message);
    }

    /** An operator has every permission; anyone else those granted to it. */
    public boolean hasPermission(String node) {
        return op || permissions.contains(node);
    }

    public void grant(String node) {
        permissions.add(node);
    }
}
