/*
 * Keeps each player's friends, pending friend requests and settings in one row of the friends
 * table keyed by UUID, building SQL strings from escaped values and sending them through
 * Main.mysql. FRIENDS, REQUESTS and SETTINGS each hold entries that end in a semicolon: adding
 * appends text, removing deletes the matching text, and lists come from splitting on semicolons.
 * Read helpers call playerExists and then query the row again, and add helpers read the current
 * string twice, so one call can issue several queries. An SQLException during a lookup becomes
 * false or null instead of being thrown.
 */
package de.lantanex.utils;

import de.lantanex.main.Main;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FriendManager {
	
	// Escapes a value for use inside a single-quoted SQL string literal
	private static String escape(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * The UUID counts as known when the first matching row has a non-null UUID column; no row or
	 * an SQLException both give false.
	 */
	public static boolean playerExists(String UUID) {
		try {
			ResultSet rs = Main.mysql.query("SELECT * FROM friends WHERE UUID='" + escape(UUID) + "'");
			if (rs.next()) {
				return rs.getString("UUID") != null;
			}

			return false;
		} catch (SQLException e) {
			return false;
		}
	}
	
	/**
	 * A new row gets empty FRIENDS, REQUESTS and SETTINGS and the current time in milliseconds for
	 * both LASTLOGIN and FIRSTLOGIN; an existing row only gets its name and LASTLOGIN refreshed.
	 */
	public static void createPlayer(String UUID, String Name) {
		if(!playerExists(UUID)) {
			Main.mysql.update("INSERT INTO friends(UUID, USERNAME, FRIENDS, REQUESTS, SETTINGS, LASTLOGIN, FIRSTLOGIN) VALUES ('" + escape(UUID) + "', '" + escape(Name) + "', '', '', '', '" + System.currentTimeMillis() + "', '" + System.currentTimeMillis() + "')");
		}else {
			updatePlayer(UUID, Name);
		}
	}
	
	public static boolean nameExists(String Name) {
		try {
			ResultSet rs = Main.mysql.query("SELECT * FROM friends WHERE USERNAME='" + escape(Name) + "'");
			if (rs.next()) {
				return rs.getString("USERNAME") != null;
			}

			return false;
		} catch (SQLException e) {
			return false;
		}
	}
	
	/**
	 * Returns the UUID of the first row whose USERNAME matches, or null when none matches or the
	 * query fails.
	 */
	public static String getUUID(String Name) {
		try {
			ResultSet rs = Main.mysql.query("SELECT * FROM friends WHERE USERNAME='" + escape(Name) + "'");
			if (rs.next()) {
				return rs.getString("UUID");
			}

			return null;
		} catch (SQLException e) {
			return null;
		}
	}
	
	public static String getName(String UUID) {
		try {
			ResultSet rs = Main.mysql.query("SELECT * FROM friends WHERE UUID='" + escape(UUID) + "'");
			if (rs.next()) {
				return rs.getString("USERNAME");
			}

			return null;
		} catch (SQLException e) {
			return null;
		}
	}
	
	/**
	 * Does nothing for an unknown UUID, so a new player has to be added through createPlayer.
	 */
	public static void updatePlayer(String UUID, String newName) {
		if(playerExists(UUID)) {
		Main.mysql.update("UPDATE friends SET USERNAME='" + escape(newName) + "', LASTLOGIN='" + System.currentTimeMillis() + "' WHERE UUID='" + escape(UUID) + "'");
		}
	}
	
	/**
	 * Replaces the whole FRIENDS value, so callers pass the complete semicolon list, not a single
	 * entry.
	 */
	public static void updateFriendString(String UUID, String newString) {
		if(playerExists(UUID)) {
		Main.mysql.update("UPDATE friends SET FRIENDS='" + escape(newString) + "' WHERE UUID='" + escape(UUID) + "'");
		}
	}
	
	/**
	 * Gives null when the row is missing or the query fails, and an empty string for a player
	 * created without friends.
	 */
	public static String getRAWFriends(String UUID) {
		if(playerExists(UUID)) {
			try {
				ResultSet rs = Main.mysql.query("SELECT * FROM friends WHERE UUID='" + escape(UUID) + "'");
				if (rs.next()) {
					return rs.getString("FRIENDS");
				}
				
				return null;
			} catch (SQLException e) {
				return null;
			}
		}else {
			return null;
		}
	}
	
	/**
	 * Appends one entry, e.g. FRIENDS "a;" plus b becomes "a;b;"; an entry already present is
	 * appended again. A null read writes "b;" alone, which updateFriendString skips for unknown
	 * UUIDs.
	 */
	public static void addFriend(String UUID, String FriendUUID) {
		if(getRAWFriends(UUID) != null) {
		String newString = getRAWFriends(UUID) + FriendUUID + ";";
		updateFriendString(UUID, newString);
		}else {
			updateFriendString(UUID, FriendUUID + ";");
		}
	}
	
	/**
	 * Removes every occurrence of the entry plus its semicolon, e.g. "a;b;" minus b gives "a;";
	 * the raw string is used without a null check, so the row must exist.
	 */
	public static void delFriend(String UUID, String FriendUUID) {
		String newString = getRAWFriends(UUID).replace(FriendUUID + ";", "");
		updateFriendString(UUID, newString);
	}
	
	public static void updateRequestString(String UUID, String newString) {
		if(playerExists(UUID)) {
		Main.mysql.update("UPDATE friends SET REQUESTS='" + escape(newString) + "' WHERE UUID='" + escape(UUID) + "'");
		}
	}
	
	public static String getRAWRequests(String UUID) {
		if(playerExists(UUID)) {
			try {
				ResultSet rs = Main.mysql.query("SELECT * FROM friends WHERE UUID='" + escape(UUID) + "'");
				if (rs.next()) {
					return rs.getString("REQUESTS");
				}
				
				return null;
			} catch (SQLException e) {
				return null;
			}
		}else {
			return null;
		}
	}
	
	/**
	 * Same append rule as addFriend, applied to REQUESTS.
	 */
	public static void addRequest(String UUID, String FriendUUID) {
		if(getRAWRequests(UUID) != null) {
		String newString = getRAWRequests(UUID) + FriendUUID + ";";
		updateRequestString(UUID, newString);
		}else {
			updateRequestString(UUID, FriendUUID + ";");
		}
	}
	
	public static void delRequest(String UUID, String FriendUUID) {
		String newString = getRAWRequests(UUID).replace(FriendUUID + ";", "");
		updateRequestString(UUID, newString);
	}
	
	/**
	 * A plain substring test on the raw REQUESTS string, so true means the text appears anywhere
	 * in it; a missing row gives false.
	 */
	public static boolean hasRequest(String UUID, String FriendUUID) {
		if(getRAWRequests(UUID) != null) {
			if(getRAWRequests(UUID).contains(FriendUUID)) {
				return true;
			}else {
				return false;
			}
		}else {
			return false;
		}
	}
	
	/**
	 * Same substring test as hasRequest, on FRIENDS.
	 */
	public static boolean isFriend(String UUID, String FriendUUID) {
		if(getRAWFriends(UUID) != null) {
			if(getRAWFriends(UUID).contains(FriendUUID)) {
				return true;
			}else {
				return false;
			}
		}else {
			return false;
		}
	}
	
	public static void updateSettingsString(String UUID, String newString) {
		if(playerExists(UUID)) {
		Main.mysql.update("UPDATE friends SET SETTINGS='" + escape(newString) + "' WHERE UUID='" + escape(UUID) + "'");
		}
	}
	
	public static String getRAWSettings(String UUID) {
		if(playerExists(UUID)) {
			try {
				ResultSet rs = Main.mysql.query("SELECT * FROM friends WHERE UUID='" + escape(UUID) + "'");
				if (rs.next()) {
					return rs.getString("SETTINGS");
				}
				
				return null;
			} catch (SQLException e) {
				return null;
			}
		}else {
			return null;
		}
	}
	
	/**
	 * Setting names are stored the same way, e.g. adding onlinemessages to an empty SETTINGS gives
	 * "onlinemessages;".
	 */
	public static void addSetting(String UUID, String Setting) {
		if(getRAWSettings(UUID) != null) {
		String newString = getRAWSettings(UUID) + Setting + ";";
		updateSettingsString(UUID, newString);
		}else {
			updateSettingsString(UUID, Setting + ";");
		}
	}
	
	public static void delSetting(String UUID, String Setting) {
		String newString = getRAWSettings(UUID).replace(Setting + ";", "");
		updateSettingsString(UUID, newString);
	}
	
	/**
	 * Substring test, the same kind JoinListener applies to onlinemessages.
	 */
	public static boolean hasSetting(String UUID, String Setting) {
		if(getRAWSettings(UUID) != null) {
			if(getRAWSettings(UUID).contains(Setting)) {
				return true;
			}else {
				return false;
			}
		}else {
			return false;
		}
	}
	
	/**
	 * Returns early for an empty FRIENDS value, because splitting "" yields one empty entry.
	 * Otherwise "a;b;" splits into a and b, since split drops trailing empty strings. A missing
	 * row makes the raw value null, so the row must exist.
	 */
	public static List<String> getFriendsList(String UUID) {
		List<String> friendlist = new ArrayList<>();
		if(getRAWFriends(UUID).isEmpty()) {
			return friendlist;
		}else {
			String[] friends = getRAWFriends(UUID).split(";");
			for(int i = 0; i < friends.length; i++) {
				friendlist.add(friends[i]);
			}
			return friendlist;
		}
	}
	
	/**
	 * Same splitting and early return as getFriendsList, applied to REQUESTS.
	 */
	public static List<String> getRequestsList(String UUID) {
		List<String> reqlist = new ArrayList<>();
		if(getRAWRequests(UUID).isEmpty()) {
			return reqlist;
		}else {
			String[] reqs = getRAWRequests(UUID).split(";");
			for(int i = 0; i < reqs.length; i++) {
				reqlist.add(reqs[i]);
			}
			return reqlist;
		}
	}
	
	/**
	 * Counts through getFriendsList, so it has the same preconditions, and an empty FRIENDS gives
	 * 0.
	 */
	public static Integer countFriends(String UUID) {
		return getFriendsList(UUID).size();
	}
	
	public static Integer countRequests(String UUID) {
		return getRequestsList(UUID).size();
	}

}
