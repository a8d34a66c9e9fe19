/*
 * Keeps the set of player UUIDs who turned their bubbles off and mirrors it to toggles.yml as a
 * list of UUID strings under "disabled". load() replaces the in-memory set from disk. Every change
 * made through setDisabled or toggle rewrites the whole file immediately on the calling thread.
 */
package me.evrovia.chatbubbles.storage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class ToggleStore {

  private final JavaPlugin plugin;
  private final File file;
  private final Set<UUID> disabledPlayers = ConcurrentHashMap.newKeySet();

  public ToggleStore(JavaPlugin plugin) {
    this.plugin = plugin;
    this.file = new File(plugin.getDataFolder(), "toggles.yml");
  }

  public void load() {
    // Cleared first, so loading when no file exists leaves nobody opted out.
    disabledPlayers.clear();

    if (!file.exists()) {
      return;
    }

    YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
    for (String raw : yaml.getStringList("disabled")) {
      try {
        disabledPlayers.add(UUID.fromString(raw));
      } catch (IllegalArgumentException ignored) {
        // Skip entries that are not valid UUIDs.
      }
    }
  }

  public void save() {
    YamlConfiguration yaml = new YamlConfiguration();
    List<String> ids = new ArrayList<>();
    for (UUID uuid : disabledPlayers) {
      ids.add(uuid.toString());
    }
    yaml.set("disabled", ids);

    try {
      // A failed mkdirs is only logged and the save is still attempted. Any IOException is logged
      // rather than thrown, so callers never see a save failure.
      if (!plugin.getDataFolder().exists() && !plugin.getDataFolder().mkdirs()) {
        plugin.getLogger().warning("Could not create plugin data folder.");
      }
      yaml.save(file);
    } catch (IOException ex) {
      plugin.getLogger().log(Level.WARNING, "Could not save toggles.yml", ex);
    }
  }

  public boolean isDisabled(UUID uuid) {
    return disabledPlayers.contains(uuid);
  }

  public boolean setDisabled(UUID uuid, boolean disabled) {
    // add and remove report whether the set changed, so the file is written only on an actual
    // change.
    boolean changed = disabled ? disabledPlayers.add(uuid) : disabledPlayers.remove(uuid);
    if (changed) {
      save();
    }
    return changed;
  }

  /**
   * Returns the new enabled state: true when the player was disabled and is now enabled, false
   * when bubbles were just turned off.
   */
  public boolean toggle(UUID uuid) {
    if (disabledPlayers.contains(uuid)) {
      setDisabled(uuid, false);
      return true;
    }
    setDisabled(uuid, true);
    return false;
  }
}
