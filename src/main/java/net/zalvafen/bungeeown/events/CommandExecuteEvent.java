/*
 * Answers custom commands defined in config.yml. On every chat command the listener re-reads the
 * custom-commands section. For each entry whose name matches the typed text, it checks the entry's
 * permission and sends the entry's message lines. It then cancels the event so the proxy does not
 * pass the command on.
 */
package net.zalvafen.bungeeown.events;

import java.util.List;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.zalvafen.bungeeown.PluginMain;

public class CommandExecuteEvent implements Listener {

    private PluginMain plugin;

    public CommandExecuteEvent(PluginMain plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onChat(ChatEvent event) {
        ProxiedPlayer player = (ProxiedPlayer) event.getSender();
        String message = event.getMessage();
        if (event.isCommand()) {
            // Each identifier is a key under custom-commands; its name, message and permission sit
            // at paths such as custom-commands.<id>.name.
            for (String identifier : plugin.getConfigurationSection("custom-commands")) {
                String commandName = plugin.getConfig().getString("custom-commands." + identifier + ".name");
                List<String> messages = plugin.getConfig().getStringList("custom-commands." + identifier + ".message");
                String permission = plugin.getConfig().getString("custom-commands." + identifier + ".permission");
                // Whole-message, case-insensitive match: with name 'discord', '/DISCORD' matches
                // but '/discord now' does not; the loop keeps going after a match, so same-named
                // entries all reply.
                if (message.equalsIgnoreCase("/" + commandName)) {
                    // The literal 'none', in any case, means no permission is checked.
                    if (permission.equalsIgnoreCase("none")) {
                        for (String s : messages) {
                            player.sendMessage(new TextComponent(plugin.color(s)));
                            event.setCancelled(true);
                        }
                    } else {
                        if (player.hasPermission(permission)) {
                            for (String s : messages) {
                                player.sendMessage(new TextComponent(plugin.color(s)));
                                event.setCancelled(true);
                            }
                        } else {
                            player.sendMessage(new TextComponent(plugin.color(plugin.getConfig().getString("no-permission"))));
                            event.setCancelled(true);
                        }
                    }
                }
            }
        }
    }
}
