/*
 * Immutable snapshot of the bubble settings, built once from a Bukkit FileConfiguration by from().
 * Missing keys fall back to built-in defaults and numbers below a floor are raised to it, so
 * callers can use each component without further checks. World exclusion ignores case because
 * names are stored lower-cased and isWorldDisabled lowers the queried name the same way.
 */
package me.evrovia.chatbubbles.config;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Color;
import org.bukkit.configuration.file.FileConfiguration;

public record BubbleSettings(
    boolean enabled,
    String usePermission,
    Set<String> disabledWorlds,
    long cooldownMillis,
    long durationTicks,
    long followPeriodTicks,
    double verticalOffset,
    float viewRange,
    int maxMessageLength,
    int lineWidth,
    boolean showOwnBubble,
    boolean shadowed,
    boolean seeThrough,
    boolean defaultBackground,
    Color backgroundColor,
    String format
) {

  /**
   * Blank or null world entries are dropped. The numeric floors are: cooldown at least 0 ms,
   * duration at least 20 ticks, follow period at least 1 tick, view range at least 1.0, message
   * length at least 8 and line width at least 30. For example, a configured line width of 10
   * becomes 30.
   */
  public static BubbleSettings from(FileConfiguration config) {
    Set<String> worlds = new HashSet<>();
    List<String> rawWorlds = config.getStringList("settings.disabled-worlds");
    for (String world : rawWorlds) {
      if (world != null && !world.isBlank()) {
        worlds.add(world.toLowerCase(Locale.ROOT));
      }
    }

    // Stays null when the background is switched off. Otherwise the color is black with the
    // configured alpha, so an alpha of 300 is clamped to 255 and -5 to 0.
    Color backgroundColor = null;
    if (config.getBoolean("bubble.background.enabled", true)) {
      int alpha = clampColor(config.getInt("bubble.background.alpha", 0));
      backgroundColor = Color.fromARGB(alpha, 0, 0, 0);
    }

    return new BubbleSettings(
        config.getBoolean("settings.enabled", true),
        config.getString("settings.use-permission", "chatbubbles.use"),
        worlds,
        Math.max(0L, config.getLong("settings.cooldown-millis", 600L)),
        Math.max(20L, config.getLong("bubble.duration-ticks", 100L)),
        Math.max(1L, config.getLong("bubble.follow-period-ticks", 1L)),
        config.getDouble("bubble.vertical-offset", 0.55D),
        (float) Math.max(1.0D, config.getDouble("bubble.view-range", 32.0D)),
        Math.max(8, config.getInt("bubble.max-message-length", 96)),
        Math.max(30, config.getInt("bubble.line-width", 180)),
        config.getBoolean("bubble.show-own-bubble", true),
        config.getBoolean("bubble.shadowed", true),
        config.getBoolean("bubble.see-through", false),
        config.getBoolean("bubble.default-background", false),
        backgroundColor,
        config.getString("bubble.format", "<gray><player></gray><newline><white><message></white>")
    );
  }


  public boolean isWorldDisabled(String worldName) {
    return worldName != null && disabledWorlds.contains(worldName.toLowerCase(Locale.ROOT));
  }

  private static int clampColor(int value) {
    return Math.max(0, Math.min(255, value));
  }
}
