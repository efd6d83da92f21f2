/*
 * Tells a player's online friends when that player joins or leaves the proxy, using
 * FriendManager's static database helpers for friend lists and settings.
 */
package de.lantanex.listener;

import de.lantanex.utils.FriendManager;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class JoinListener implements Listener {

	@EventHandler
	public void onFinalJoin(PostLoginEvent e) {
		ProxiedPlayer p = e.getPlayer();
		// This runs before the friend lookup, so a first-time player already has a row with an
		// empty FRIENDS value and gets an empty list; it also refreshes the stored name and
		// LASTLOGIN.
		FriendManager.createPlayer(p.getUniqueId().toString(), p.getName());
		for (String UUID : FriendManager.getFriendsList(p.getUniqueId().toString())) {
			ProxiedPlayer target = BungeeCord.getInstance().getPlayer(java.util.UUID.fromString(UUID));
			if (target != null) {
				if (!target.getUniqueId().toString().equals(p.getUniqueId().toString())) {
					// The check reads the friend's settings, not the joining player's, so a friend
					// whose SETTINGS string contains onlinemessages gets no notice.
					if (!FriendManager.getRAWSettings(UUID).contains("onlinemessages")) {
						target.sendMessage("§e§l" + p.getName() + " §7is now §aonline");
					}
				}
			}
		}
	}

	@EventHandler
	public void onQuit(PlayerDisconnectEvent e) {
		ProxiedPlayer p = e.getPlayer();
		// Unlike onFinalJoin, nothing creates the row here; it relies on the row made at login.
		for (String UUID : FriendManager.getFriendsList(p.getUniqueId().toString())) {
			ProxiedPlayer target = BungeeCord.getInstance().getPlayer(java.util.UUID.fromString(UUID));
			if (target != null) {
				if (!target.getUniqueId().toString().equals(p.getUniqueId().toString())) {
					if (!FriendManager.getRAWSettings(UUID).contains("onlinemessages")) {
						target.sendMessage("§e§l" + p.getName() + " §7is now §coffline");
					}
				}
			}
		}
	}

}
