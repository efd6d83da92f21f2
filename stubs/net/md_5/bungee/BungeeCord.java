/*
 * Each join replaces any player of the same name regardless of case, and each quit fires the
 * disconnect event before removing the player, so listeners can still find the player then. At end
 * of input every plugin's onDisable is called.
 */
package net.md_5.bungee;

// A stand-in for the BungeeCord proxy, which no registry serves; it is not the proxy. It loads the
// plugins in ./plugins through the API's own PluginManager and, in place of real logins, takes
// "join NAME" and "quit NAME" on its console. What is sent to a player is printed as "[NAME] message".

import java.io.*;
import java.lang.reflect.Proxy;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.logging.Logger;

import net.md_5.bungee.api.*;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.*;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.*;
import net.md_5.bungee.api.plugin.*;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeCord extends ProxyServer {

	private final Logger logger = Logger.getLogger("BungeeCord");
	private final PluginManager pluginManager = new PluginManager(this);
	private final Map<String, ProxiedPlayer> players = new HashMap<>();

	public static BungeeCord getInstance() {
		return (BungeeCord) ProxyServer.getInstance();
	}

	public static void main(String[] args) throws IOException {
		BungeeCord proxy = new BungeeCord();
		ProxyServer.setInstance(proxy);
		proxy.pluginManager.detectPlugins(proxy.getPluginsFolder());
		proxy.pluginManager.loadPlugins();
		proxy.pluginManager.enablePlugins();
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = console.readLine()) != null;) {
			String[] words = line.trim().split(" +");
			if (words.length == 2 && words[0].equals("join")) {
				ProxiedPlayer player = player(words[1]);
				proxy.players.put(words[1].toLowerCase(), player);
				proxy.pluginManager.callEvent(new PostLoginEvent(player, null, (event, error) -> { }));
			} else if (words.length == 2 && words[0].equals("quit") && proxy.getPlayer(words[1]) != null) {
				proxy.pluginManager.callEvent(new PlayerDisconnectEvent(proxy.getPlayer(words[1])));
				proxy.players.remove(words[1].toLowerCase());
			}
		}
		for (Plugin plugin : proxy.pluginManager.getPlugins()) {
			plugin.onDisable();
		}
	}

	// A player with the offline-mode UUID of its name
	private static ProxiedPlayer player(String name) {
		UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		return (ProxiedPlayer) Proxy.newProxyInstance(ProxiedPlayer.class.getClassLoader(), new Class<?>[] { ProxiedPlayer.class }, (self, method, args) -> {
			if (method.getName().equals("getName") || method.getName().equals("toString")) {
				return name;
			} else if (method.getName().equals("getUniqueId")) {
				return uuid;
			} else if (method.getName().equals("sendMessage") && args[0] instanceof String) {
				System.out.println("[" + name + "] " + args[0]);
			}
			return null;
		});
	}

	@Override
	public ProxiedPlayer getPlayer(String name) {
		return players.get(name.toLowerCase());
	}

	@Override
	public ProxiedPlayer getPlayer(UUID uuid) {
		return players.values().stream().filter(player -> player.getUniqueId().equals(uuid)).findFirst().orElse(null);
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public File getPluginsFolder() {
		return new File("plugins");
	}

	public String getName() { return null; }
	public String getVersion() { return null; }
	public String getTranslation(String name, Object... args) { return null; }
	/**
	 * Gives null in this stub, unlike BungeeCord, whose getPlayers returns the connected players.
	 */
	public Collection<ProxiedPlayer> getPlayers() { return null; }
	public Map<String, ServerInfo> getServers() { return null; }
	public ServerInfo getServerInfo(String name) { return null; }
	public ConfigurationAdapter getConfigurationAdapter() { return null; }
	public void setConfigurationAdapter(ConfigurationAdapter adapter) { }
	public ReconnectHandler getReconnectHandler() { return null; }
	public void setReconnectHandler(ReconnectHandler handler) { }
	public void stop() { }
	public void stop(String reason) { }
	public void registerChannel(String channel) { }
	public void unregisterChannel(String channel) { }
	public Collection<String> getChannels() { return null; }
	public String getGameVersion() { return null; }
	public int getProtocolVersion() { return 0; }
	public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return null; }
	public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return null; }
	public CommandSender getConsole() { return null; }
	public TaskScheduler getScheduler() { return null; }
	/**
	 * Always 0 here, even after joins, while BungeeCord counts the connected players.
	 */
	public int getOnlineCount() { return 0; }
	public void broadcast(String message) { }
	public void broadcast(BaseComponent... message) { }
	public void broadcast(BaseComponent message) { }
	public Collection<String> getDisabledCommands() { return null; }
	public ProxyConfig getConfig() { return null; }
	public Collection<ProxiedPlayer> matchPlayer(String name) { return null; }
	public Title createTitle() { return null; }
	public Unsafe unsafe() { return null; }

}
