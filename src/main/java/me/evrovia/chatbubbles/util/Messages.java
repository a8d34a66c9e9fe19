/*
 * Loads the player-facing texts for one language and sends them as MiniMessage components behind a
 * shared prefix. The constructor first copies the bundled language files into the data folder. It
 * then picks a language from settings.language and reads that language's top-level message keys
 * into a map. Only after that does it build the prefix, because value() reads the map. Every send
 * looks up a key and falls back to a built-in English text when the key is missing or blank.
 * Configuration loading and command input share normalizeLanguage to turn names into codes.
 */
package me.evrovia.chatbubbles.util;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class Messages {

  /**
   * The language codes that have bundled files, and the codes a player may pick besides custom.
   */
  private static final Set<String> SUPPORTED_LANGUAGES = Set.of("it_IT", "en_US", "es_ES", "fr_FR");

  private final MiniMessage miniMessage = MiniMessage.miniMessage();
  private final Map<String, String> values;
  private final Component prefix;

  public Messages(JavaPlugin plugin, FileConfiguration config) {
    saveBundledLanguages(plugin);
    this.values = loadMessages(plugin, config);
    this.prefix = miniMessage.deserialize(value("prefix", "<aqua>ChatBubbles</aqua> <dark_gray>»</dark_gray> "));
  }

  public void noPermission(CommandSender sender) {
    send(sender, "no-permission", "<red>No permission.");
  }

  public void onlyPlayers(CommandSender sender) {
    send(sender, "only-players", "<red>Only players can use this command.");
  }

  public void enabled(CommandSender sender) {
    send(sender, "enabled", "<green>Enabled.");
  }

  public void disabled(CommandSender sender) {
    send(sender, "disabled", "<red>Disabled.");
  }

  public void reloaded(CommandSender sender) {
    send(sender, "reloaded", "<green>Reloaded.");
  }

  public void usage(CommandSender sender) {
    send(sender, "usage", "<gray>/chatbubbles toggle|test|reload|lang it/en/es/fr");
  }

  public void languageUsage(CommandSender sender) {
    send(sender, "language-usage", "<gray>Use: <white>/chatbubbles lang it/en/es/fr/custom</white>");
  }

  public void invalidLanguage(CommandSender sender) {
    send(sender, "invalid-language", "<red>Invalid language. Use: <white>it, en, es, fr</white>.");
  }

  public void languageSet(CommandSender sender, String language) {
    String template = value("language-set", "<green>Language set to <white><language></white>.");
    // The placeholder is filled by plain string replacement before sendRaw parses the result as
    // MiniMessage.
    sendRaw(sender, template.replace("<language>", language));
  }

  /**
   * Returns a supported code or "custom" for a player's input, or null when the input names no
   * known language. Blank input maps to it_IT through normalizeLanguage.
   */
  public String normalizeLanguageAlias(String raw) {
    String normalized = normalizeLanguage(raw);
    // Set.of rejects contains(null), so an unknown code is checked for before the lookup.
    if ("custom".equals(normalized) || normalized != null && SUPPORTED_LANGUAGES.contains(normalized)) {
      return normalized;
    }
    return null;
  }

  public void send(CommandSender sender, String key, String fallback) {
    sender.sendMessage(prefix.append(miniMessage.deserialize(value(key, fallback))));
  }

  public void sendRaw(CommandSender sender, String message) {
    sender.sendMessage(prefix.append(miniMessage.deserialize(message)));
  }

  private String value(String key, String fallback) {
    String value = values.get(key);
    return value == null || value.isBlank() ? fallback : value;
  }

  /**
   * An unrecognised setting and a missing language file both fall back to it_IT. The custom choice
   * reads messages straight from the main config instead of a language file.
   */
  private static Map<String, String> loadMessages(JavaPlugin plugin, FileConfiguration config) {
    String selected = normalizeLanguage(config.getString("settings.language", "it_IT"));
    if (selected == null) {
      selected = "it_IT";
    }

    if ("custom".equalsIgnoreCase(selected)) {
      return readSection(config.getConfigurationSection("messages"));
    }

    File languageFile = new File(plugin.getDataFolder(), "lang/" + selected + ".yml");
    if (!languageFile.exists()) {
      selected = "it_IT";
      languageFile = new File(plugin.getDataFolder(), "lang/it_IT.yml");
    }

    // If the it_IT file is absent as well, no messages section is found and readSection returns an
    // empty map, so every message uses its fallback.
    YamlConfiguration language = YamlConfiguration.loadConfiguration(languageFile);
    return readSection(language.getConfigurationSection("messages"));
  }

  private static String normalizeLanguage(String raw) {
    if (raw == null || raw.isBlank()) {
      return "it_IT";
    }

    String trimmed = raw.trim();
    if ("custom".equalsIgnoreCase(trimmed)) {
      return "custom";
    }

    // Lower-cases the name and turns dashes into underscores before matching aliases, so "EN-us"
    // becomes en_us and maps to en_US; an unknown name yields null.
    String lower = trimmed.toLowerCase(Locale.ROOT).replace('-', '_');
    return switch (lower) {
      case "it", "it_it", "ita", "italian", "italiano" -> "it_IT";
      case "en", "en_us", "eng", "english", "inglese" -> "en_US";
      case "es", "es_es", "spa", "esp", "spanish", "spagnolo", "español", "espanol" -> "es_ES";
      case "fr", "fr_fr", "fra", "french", "francese", "français", "francais" -> "fr_FR";
      default -> SUPPORTED_LANGUAGES.contains(trimmed) ? trimmed : null;
    };
  }

  private static Map<String, String> readSection(ConfigurationSection section) {
    Map<String, String> out = new HashMap<>();
    if (section == null) {
      return out;
    }

    // Only top-level keys are read. Keys for which getString returns null are skipped, so value()
    // uses the fallback for them.
    for (String key : section.getKeys(false)) {
      String value = section.getString(key);
      if (value != null) {
        out.put(key, value);
      }
    }
    return out;
  }

  private static void saveBundledLanguages(JavaPlugin plugin) {
    // Copies each bundled file only when no file of that name exists yet, so edited language files
    // in the data folder are kept. A file missing from the jar is logged and skipped.
    for (String language : SUPPORTED_LANGUAGES) {
      String resource = "lang/" + language + ".yml";
      File target = new File(plugin.getDataFolder(), resource);
      if (target.exists()) {
        continue;
      }
      try {
        plugin.saveResource(resource, false);
      } catch (IllegalArgumentException ex) {
        plugin.getLogger().log(Level.WARNING, "Missing bundled language file: " + resource, ex);
      }
    }
  }
}
