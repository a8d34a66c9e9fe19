/*
 * Turns each accepted chat message into a speech bubble above the sender. Each chat event is
 * checked against the current settings, the player's opt-out in ToggleStore, the use permission
 * and the world. It is then rate-limited per player, and its plain text is shortened and passed to
 * BubbleManager.show.
 */
package me.evrovia.chatbubbles.listener;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.evrovia.chatbubbles.ChatBubblesPlugin;
import me.evrovia.chatbubbles.bubble.BubbleManager;
import me.evrovia.chatbubbles.config.BubbleSettings;
import me.evrovia.chatbubbles.storage.ToggleStore;
import me.evrovia.chatbubbles.util.TextSanitizer;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public final class ChatListener implements Listener {

  private final ChatBubblesPlugin plugin;
  private final BubbleManager bubbleManager;
  private final ToggleStore toggleStore;
  /**
   * Time of the last bubble per player UUID. The map is concurrent because chat events can fire
   * off the main thread.
   */
  private final Map<UUID, Long> lastBubbleMillis = new ConcurrentHashMap<>();

  public ChatListener(ChatBubblesPlugin plugin, BubbleManager bubbleManager, BubbleSettings ignoredSettings, ToggleStore toggleStore) {
    this.plugin = plugin;
    this.bubbleManager = bubbleManager;
    this.toggleStore = toggleStore;
  }

  @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
  public void onAsyncChat(AsyncChatEvent event) {
    Player player = event.getPlayer();
    // Fetched on every event; the settings argument given to the constructor is not kept.
    BubbleSettings settings = plugin.settings();

    if (!settings.enabled()
        || toggleStore.isDisabled(player.getUniqueId())
        || !player.hasPermission(settings.usePermission())
        || settings.isWorldDisabled(player.getWorld().getName())) {
      return;
    }

    long now = System.currentTimeMillis();
    if (!player.hasPermission("chatbubbles.bypass-cooldown")) {
      long previous = lastBubbleMillis.getOrDefault(player.getUniqueId(), 0L);
      // The stamp moves only when a bubble is allowed. With a 600 ms cooldown and a bubble at
      // 1000, a message at 1500 is skipped and one at 1600 passes. A first message compares
      // against 0, so it passes unless the cooldown is longer than the current epoch time. Players
      // with the bypass permission are never recorded.
      if (now - previous < settings.cooldownMillis()) {
        return;
      }
      lastBubbleMillis.put(player.getUniqueId(), now);
    }

    String plain = PlainTextComponentSerializer.plainText().serialize(event.message());
    String compact = TextSanitizer.compact(plain, settings.maxMessageLength());
    bubbleManager.show(player, compact);
  }
}
