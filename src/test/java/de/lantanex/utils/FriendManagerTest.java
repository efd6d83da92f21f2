/*
 * Runs FriendManager's static methods against a live database. Before each test it empties the
 * friends table and creates rows for Alice and Bob under placeholder UUIDs. C is never given a
 * row, so it serves both as a friend id and as an unknown player. The tests cover a rename, friend
 * and request lists, settings, and what lookups return for a player without a row.
 */
package de.lantanex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.lantanex.main.Main;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

// FriendManager as other plugins call it, against the MariaDB that config.yml names
public class FriendManagerTest {

	private static final String A = "uuid-a";
	private static final String B = "uuid-b";
	private static final String C = "uuid-c";

	@Before
	public void connect() throws Exception {
		// Main.mysql is static, so the connection opened for the first test is kept for the rest
		// of the run.
		if (Main.mysql == null) {
			Main.mysql = new MySQL("localhost", 3306, "friends", "friends", "friends");
			Main.mysql.connect();
		}
		// Deletes rows instead of dropping the table, which connect created only once.
		Main.mysql.update("DELETE FROM friends");
		FriendManager.createPlayer(A, "Alice");
		FriendManager.createPlayer(B, "Bob");
	}

	@Test
	public void knownPlayerUnderNewNameIsRenamed() {
		// Creating a known UUID again under a new name renames it, so the old name disappears. The
		// quote and backslash check that the name is stored and found unchanged.
		FriendManager.createPlayer(A, "O'Neil\\");
		assertEquals("O'Neil\\", FriendManager.getName(A));
		assertEquals(A, FriendManager.getUUID("O'Neil\\"));
		assertTrue(FriendManager.nameExists("O'Neil\\"));
		assertFalse(FriendManager.nameExists("Alice"));
	}

	@Test
	public void friends() {
		FriendManager.addFriend(A, B);
		FriendManager.addFriend(A, C);
		// Friends come back in the order they were added.
		assertEquals(Arrays.asList(B, C), FriendManager.getFriendsList(A));
		assertEquals(2, (int) FriendManager.countFriends(A));
		assertTrue(FriendManager.isFriend(A, C));
		FriendManager.delFriend(A, B);
		assertFalse(FriendManager.isFriend(A, B));
	}

	@Test
	public void requests() {
		FriendManager.addRequest(B, A);
		assertTrue(FriendManager.hasRequest(B, A));
		assertEquals(Collections.singletonList(A), FriendManager.getRequestsList(B));
		assertEquals(1, (int) FriendManager.countRequests(B));
		FriendManager.delRequest(B, A);
		assertFalse(FriendManager.hasRequest(B, A));
	}

	@Test
	public void settings() {
		FriendManager.addSetting(A, "onlinemessages");
		assertTrue(FriendManager.hasSetting(A, "onlinemessages"));
		assertFalse(FriendManager.hasSetting(B, "onlinemessages"));
		FriendManager.delSetting(A, "onlinemessages");
		// Removing the only setting leaves an empty string, whereas a player with no row gives
		// null, as getRAWFriends shows below.
		assertEquals("", FriendManager.getRAWSettings(A));
	}

	@Test
	public void unknownPlayer() {
		assertFalse(FriendManager.playerExists(C));
		assertNull(FriendManager.getName(C));
		assertNull(FriendManager.getUUID("Carol"));
		assertNull(FriendManager.getRAWFriends(C));
		// Even though A's list may hold C, C has no row, so C is nobody's friend.
		assertFalse(FriendManager.isFriend(C, A));
		assertFalse(FriendManager.hasRequest(C, A));
		assertFalse(FriendManager.hasSetting(C, "onlinemessages"));
	}

}
