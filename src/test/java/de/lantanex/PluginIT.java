/*
 * Starts the BungeeCord class in a fresh process inside a temporary folder that holds the built
 * plugin jar under plugins. It feeds that process console lines and checks either the rows the
 * plugin leaves in the friends table or the player messages it prints. setUp drops the table so
 * each test starts empty and the plugin has to create it again on connect. The table is read and
 * written through a second connection of the test's own, keyed by the same offline-mode UUIDs the
 * proxy derives from player names.
 */
package de.lantanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ProcessBuilder.Redirect;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The packaged plugin on the stand-in proxy, driven through its console
public class PluginIT {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Connection db;

	@Before
	public void setUp() throws Exception {
		// Needs a MySQL-compatible server on localhost:3306 with a database and user both named
		// friends, password friends.
		db = DriverManager.getConnection("jdbc:mysql://localhost:3306/friends", "friends", "friends");
		db.createStatement().executeUpdate("DROP TABLE IF EXISTS friends");
		// The jar must already be built; the proxy runs with the temporary folder as its working
		// directory and looks for plugins relative to it.
		Files.copy(Paths.get("target/friends-1.0.jar"), folder.newFolder("plugins").toPath().resolve("friends-1.0.jar"));
	}

	private String proxy(String console) throws Exception {
		// The proxy jar comes first, followed by the dependency classpath listed in
		// target/classpath.txt.
		String classpath = new File("target/friends-1.0-proxy.jar").getAbsolutePath() + File.pathSeparator
				+ new String(Files.readAllBytes(Paths.get("target/classpath.txt")), StandardCharsets.UTF_8);
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8", "-Dstdout.encoding=UTF-8",
				"-cp", classpath, "net.md_5.bungee.BungeeCord").directory(folder.getRoot()).redirectError(Redirect.INHERIT).start();
		// Closing stdin ends the proxy's console loop, so its plugins are disabled and the process
		// exits; without that the read below would never finish.
		try (OutputStream in = process.getOutputStream()) {
			in.write(console.getBytes(StandardCharsets.UTF_8));
		}
		// Stderr is inherited, so only stdout is captured, and the console's logging goes to
		// stderr; what remains is the printed player messages, joined with newlines and without a
		// trailing one.
		return new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).lines().collect(Collectors.joining("\n"));
	}

	private static String uuid(String name) {
		// Same derivation as the proxy's players, so uuid("Alice") matches the row written when
		// "join Alice" runs.
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
	}

	/**
	 * Overwrites both columns, and changes nothing unless the player already has a row.
	 */
	private void set(String name, String friends, String settings) throws Exception {
		PreparedStatement st = db.prepareStatement("UPDATE friends SET FRIENDS=?, SETTINGS=? WHERE UUID=?");
		st.setString(1, friends);
		st.setString(2, settings);
		st.setString(3, uuid(name));
		st.executeUpdate();
	}

	@Test
	public void joinStoresThePlayer() throws Exception {
		proxy("join Alice\n");
		PreparedStatement st = db.prepareStatement("SELECT USERNAME FROM friends WHERE UUID=?");
		st.setString(1, uuid("Alice"));
		ResultSet rs = st.executeQuery();
		assertTrue(rs.next());
		assertEquals("Alice", rs.getString("USERNAME"));
	}

	@Test
	public void friendsAreToldOfJoinAndQuit() throws Exception {
		// This first run only creates the three rows, so its output is ignored.
		proxy("join Alice\njoin Bob\njoin Carol\n");
		// Carol has muted the notices; Alice's own UUID in her list must not notify her.
		set("Alice", uuid("Bob") + ";" + uuid("Carol") + ";" + uuid("Alice") + ";", "");
		set("Carol", uuid("Alice") + ";", "onlinemessages;");
		// In the second run Bob joins first and is in Alice's list, so he alone is told when she
		// joins and again when she quits.
		assertEquals("[Bob] §e§lAlice §7is now §aonline\n[Bob] §e§lAlice §7is now §coffline",
				proxy("join Bob\njoin Carol\njoin Alice\nquit Alice\n"));
	}

}
