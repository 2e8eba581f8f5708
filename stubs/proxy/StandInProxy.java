/*
 * A plain stand-in for the BungeeCord proxy, not the proxy: it loads the plug-ins of a folder and
 * passes them chat read from standard input. Arguments: <plugins folder> [<player>=<permission>,...]
 */
package proxy;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInProxy extends ProxyServer {

    private final PluginManager pluginManager = new PluginManager(this);
    private final File pluginsFolder;

    public StandInProxy(File pluginsFolder) { this.pluginsFolder = pluginsFolder; }

    public static void main(String[] args) {
        StandInProxy proxy = new StandInProxy(new File(args[0]));
        if (getInstance() == null) {
            setInstance(proxy);
        }
        Map<String, List<String>> grants = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] grant = args[i].split("=", 2);
            grants.put(grant[0], List.of(grant[1].split(",")));
        }
        PluginManager manager = proxy.getPluginManager();
        manager.detectPlugins(proxy.getPluginsFolder());
        manager.loadPlugins();
        manager.enablePlugins();
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) {
            String[] words = in.nextLine().split(" ", 2);
            if (words[0].equals("console")) {
                manager.dispatchCommand(proxy.getConsole(), words[1]);
                continue;
            }
            ProxiedPlayer player = sender(ProxiedPlayer.class, words[0], grants.getOrDefault(words[0], List.of()));
            // The receiver connection is null here, whereas BungeeCord passes the server the
            // player is connected to.
            ChatEvent event = manager.callEvent(new ChatEvent(player, null, words[1]));
            if (!event.isCancelled() && !(event.isCommand() && manager.dispatchCommand(player, words[1].substring(1)))) {
                System.out.println("[server] " + words[0] + ": " + words[1]);
            }
        }
        manager.getPlugins().forEach(Plugin::onDisable);
    }

    /** A player, or with no permission list the console, which holds every permission. */
    private static <T> T sender(Class<T> type, String name, List<String> permissions) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            if (method.getName().equals("sendMessage")) {
                System.out.println("[" + name + "] " + ((BaseComponent) args[0]).toPlainText());
            }
            return switch (method.getName()) {
                case "getName" -> name;
                case "hasPermission" -> permissions == null || permissions.contains(args[0]);
                default -> null;
            };
        }));
    }

    @Override public Logger getLogger() { return Logger.getLogger("StandInProxy"); }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public File getPluginsFolder() { return pluginsFolder; }
    @Override public Collection<String> getDisabledCommands() { return List.of(); }
    @Override
    public ProxyConfig getConfig() {
        // Every configuration method answers false here, unlike BungeeCord, which returns the
        // settings read from its configuration file.
        return (ProxyConfig) Proxy.newProxyInstance(ProxyConfig.class.getClassLoader(), new Class<?>[] {ProxyConfig.class},
                (self, method, args) -> false);
    }
    @Override public CommandSender getConsole() { return sender(CommandSender.class, "console", null); }
    /**
     * The key comes back unchanged here, unlike BungeeCord, which looks it up in its message
     * bundle and formats it with the arguments.
     */
    @Override public String getTranslation(String name, Object... args) { return name; }
    // The rest of the proxy is not stood in for.
    @Override public String getName() { return "StandInProxy"; }
    @Override public String getVersion() { return "stand-in"; }
    /**
     * The players that chat through main are never listed or found by name here, unlike
     * BungeeCord, which returns its connected players.
     */
    @Override public Collection<ProxiedPlayer> getPlayers() { return List.of(); }
    @Override public ProxiedPlayer getPlayer(String name) { return null; }
    @Override public ProxiedPlayer getPlayer(UUID uuid) { return null; }
    @Override public Map<String, ServerInfo> getServers() { return Map.of(); }
    @Override public ServerInfo getServerInfo(String name) { return null; }
    @Override public ConfigurationAdapter getConfigurationAdapter() { return null; }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { }
    @Override public ReconnectHandler getReconnectHandler() { return null; }
    @Override public void setReconnectHandler(ReconnectHandler handler) { }
    @Override public void stop() { }
    @Override public void stop(String reason) { }
    @Override public void registerChannel(String channel) { }
    @Override public void unregisterChannel(String channel) { }
    @Override public Collection<String> getChannels() { return List.of(); }
    @Override public String getGameVersion() { return null; }
    @Override public int getProtocolVersion() { return 0; }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return null; }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return null; }
    @Override public TaskScheduler getScheduler() { return null; }
    @Override public int getOnlineCount() { return 0; }
    @Override public void broadcast(String message) { }
    @Override public void broadcast(BaseComponent... message) { }
    @Override public void broadcast(BaseComponent message) { }
    @Override public Collection<ProxiedPlayer> matchPlayer(String match) { return List.of(); }
    @Override public Title createTitle() { return null; }
    @Override public Unsafe unsafe() { return null; }
}
