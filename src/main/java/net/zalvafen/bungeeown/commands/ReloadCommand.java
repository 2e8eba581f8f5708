/*
 * Registers the proxy command bungeeownrl, which re-reads config.yml for senders holding the
 * reload permission and otherwise replies with the configured no-permission text.
 */
package net.zalvafen.bungeeown.commands;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Command;
import net.zalvafen.bungeeown.PluginMain;

public class ReloadCommand extends Command {

    private PluginMain plugin;

    public ReloadCommand(PluginMain plugin) {
        super("bungeeownrl");
        this.plugin = plugin;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (sender.hasPermission("bungeeowncommand.reload")) {
            plugin.reloadConfig();
            sender.sendMessage(new TextComponent(plugin.color("&aPlugin reloaded successfully")));
        } else {
            // This branch does not reload, so the text comes from the configuration loaded
            // earlier.
            sender.sendMessage(new TextComponent(plugin.color(plugin.getConfig().getString("no-permission"))));
        }
    }
}
