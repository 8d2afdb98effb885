// Stand-in for the Paper server API: a command that a plug-in's plugin.yml declares.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginCommand extends Command {
    private final JavaPlugin owner;
    private final String usage;
    private CommandExecutor executor;

    public PluginCommand(String name, JavaPlugin owner, String usage) {
        super(name);
        this.owner = owner;
        this.usage = usage != null ? usage : "/<command>";
    }

    /** Told to the sender when the executor returns false. */
    public String getUsage() {
        return usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** The executor given to setExecutor, else the plug-in itself. */
    public CommandExecutor getExecutor() {
        return executor != null ? executor : owner;
    }
}
