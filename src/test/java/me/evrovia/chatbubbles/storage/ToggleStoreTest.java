/*
 * Loads the plug-in on a bare server and uses its ToggleStore. setDisabled reports whether the
 * state changed, and writes toggles.yml only when it did. toggle flips the state and returns
 * whether bubbles are now on. load skips list entries that are not UUIDs and keeps the rest.
 */
package me.evrovia.chatbubbles.storage;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import me.evrovia.chatbubbles.ChatBubblesPlugin;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToggleStoreTest {

  @TempDir
  File folder;

  @Test
  void savesOnlyChangesAndReportsThem() throws Exception {
    ChatBubblesPlugin plugin = (ChatBubblesPlugin) new Server(folder, System.out).load(getClass().getClassLoader());
    ToggleStore store = plugin.toggleStore();
    File file = new File(plugin.getDataFolder(), "toggles.yml");
    UUID id = UUID.randomUUID();

    // A player starts enabled, so enabling changes nothing, returns false and writes no file.
    assertFalse(store.setDisabled(id, false));
    assertFalse(file.exists());
    assertTrue(store.setDisabled(id, true));
    // The file is deleted so that the repeated, unchanged call below would show any write it made.
    assertTrue(file.delete());
    assertFalse(store.setDisabled(id, true));
    assertFalse(file.exists());

    // toggle returns true when bubbles are now enabled.
    assertTrue(store.toggle(id));
    assertFalse(store.isDisabled(id));
    assertFalse(store.toggle(id));
    assertTrue(store.isDisabled(id));
  }

  @Test
  void loadSkipsEntriesThatAreNotUuids() throws Exception {
    ChatBubblesPlugin plugin = (ChatBubblesPlugin) new Server(folder, System.out).load(getClass().getClassLoader());
    UUID id = UUID.randomUUID();
    // The first entry is no UUID; the valid one after it must still load.
    Files.writeString(new File(plugin.getDataFolder(), "toggles.yml").toPath(), "disabled: [not-a-uuid, " + id + "]\n");
    plugin.toggleStore().load();
    assertTrue(plugin.toggleStore().isDisabled(id));
  }
}
