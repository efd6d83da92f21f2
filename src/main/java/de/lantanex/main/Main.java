/*
 * Reads the database settings from config.yml in the plugin's data folder, first copying the
 * bundled config.yml there if none exists. It then opens the connection and publishes it in the
 * public static mysql field, and only then registers JoinListener. onDisable closes whatever
 * connection was published, and the field stays null if connecting failed.
 */
package de.lantanex.main;

import de.lantanex.listener.JoinListener;
import de.lantanex.utils.MySQL;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.logging.Level;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * The plugin's start class: connects to the database named in config.yml and registers the
 * listeners.
 */
public class Main extends Plugin {

	public static MySQL mysql;

	@Override
	public void onEnable() {
		File file = new File(getDataFolder(), "config.yml");
		try {
			if (!file.exists()) {
				getDataFolder().mkdirs();
				try (InputStream in = getResourceAsStream("config.yml")) {
					Files.copy(in, file.toPath());
				}
			}
			Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
			MySQL db = new MySQL(config.getString("host"), config.getInt("port"), config.getString("database"), config.getString("user"), config.getString("password"));
			db.connect();
			// Assigned only after connect succeeds, so a failed connect leaves mysql null and
			// onDisable skips close.
			mysql = db;
		} catch (IOException | SQLException e) {
			getLogger().log(Level.SEVERE, "Could not connect to the database", e);
			// Returning here means the join listener is never registered without a working
			// database.
			return;
		}
		getProxy().getPluginManager().registerListener(this, new JoinListener());
	}

	@Override
	public void onDisable() {
		if (mysql != null) {
			mysql.close();
		}
	}

}
