/*
 * Boots the plugin: it makes sure config.yml exists in the data folder, copying the bundled
 * default on first run, then loads it and registers the chat listener and the reload command, each
 * holding this instance. One Configuration field holds the parsed file, and reloadConfig replaces
 * it. getConfig returns whatever was last loaded, while getConfigurationSection re-reads the file
 * first. registerConfig runs before registration so the listener never starts without a loaded
 * configuration.
 */
package net.zalvafen.bungeeown;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collection;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import net.zalvafen.bungeeown.commands.ReloadCommand;
import net.zalvafen.bungeeown.events.CommandExecuteEvent;

public class PluginMain extends Plugin {

    private File config;
    /**
     * Keeps its previous value when a later load throws, and stays null if the very first load
     * fails.
     */
    private Configuration configuration;

    /**
     * Turns '&'-prefixed codes such as '&a' into the color codes chat understands, so config
     * strings can carry colors.
     */
    public String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    @Override
    public void onEnable() {

        registerConfig();

        getLogger().info("Loading events...");
        getProxy().getPluginManager().registerListener(this, new CommandExecuteEvent(this));
        getLogger().info("Successfully loaded events");
        getLogger().info("Loading commands...");
        getProxy().getPluginManager().registerCommand(this, new ReloadCommand(this));
        getLogger().info("Successfully loaded commands");
        getLogger().info("Plugin enabled!");
    }

    @Override
    public void onDisable() {
        getLogger().info("Plugin disabled!");
    }

    private void registerConfig() {
        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs();
        }

        config = new File(getDataFolder(), File.separator + "config.yml");
        // Copies only when the file is absent, so a user's edited config.yml survives restarts.
        if (!config.exists()) {
            getLogger().info("Copying default configuration from jar...");
            try (InputStream in = getResourceAsStream("config.yml")) {
                Files.copy(in, config.toPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            getLogger().info("Successfully copied default configuration from jar.");
        } else {
            getLogger().info("Configuration found, processing load... Success");
        }
        reloadConfig();
    }

    public Collection<String> getConfigurationSection(String section) {
        // Re-reads config.yml on every call, so the listener sees file edits even without the
        // reload command.
        reloadConfig();
        // Yields only the section's direct keys, e.g. the entry identifiers under custom-commands,
        // not their nested values.
        return configuration.getSection(section).getKeys();
    }

    public Configuration getConfig() {
        return configuration;
    }

    public void reloadConfig() {
        try {
            configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(config);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
