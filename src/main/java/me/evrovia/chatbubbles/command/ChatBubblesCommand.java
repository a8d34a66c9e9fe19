/*
 * Handles the chatbubbles command and its tab completion. The first argument picks a subcommand
 * case-insensitively: toggle, on and off change the sender's disabled flag in the toggle store,
 * reload and lang rebuild plugin state through reloadPlugin, and test shows a bubble built from
 * the remaining arguments. Each branch checks its own permission, and the player-only branches
 * reject other senders. Replies go through the plugin's current Messages. Every path returns true,
 * so the server never falls back to printing the plugin.yml usage.
 */
package me.evrovia.chatbubbles.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.evrovia.chatbubbles.ChatBubblesPlugin;
import me.evrovia.chatbubbles.util.TextSanitizer;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChatBubblesCommand implements CommandExecutor, TabCompleter {

    /**
     * Only these words are suggested; "language" is accepted by onCommand but not offered.
     */
    private static final List<String> ROOT = List.of("toggle", "on", "off", "reload", "test", "lang");
    /**
     * Suggestions only; normalizeLanguageAlias decides which values are accepted.
     */
    private static final List<String> LANG_ALIASES = List.of("it", "ita", "it_IT", "en", "eng", "en_US", "es", "esp", "spa", "es_ES", "fr", "fra", "fr_FR", "custom");

    private final ChatBubblesPlugin plugin;

    public ChatBubblesCommand(ChatBubblesPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (args.length == 0) {
            plugin.messages().usage(sender);
            return true;
        }

        String sub = args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "toggle" -> toggle(sender);
            // The store keeps a disabled flag, so "on" clears it and "off" sets it.
            case "on" -> set(sender, false);
            case "off" -> set(sender, true);
            case "reload" -> reload(sender);
            case "test" -> test(sender, args);
            case "lang", "language" -> language(sender, args);
            default -> plugin.messages().usage(sender);
        }
        return true;
    }

    private void toggle(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            plugin.messages().onlyPlayers(sender);
            return;
        }

        if (!player.hasPermission("chatbubbles.toggle")) {
            plugin.messages().noPermission(sender);
            return;
        }

        // A true result is treated as bubbles now being enabled for the player.
        boolean enabledNow = plugin.toggleStore().toggle(player.getUniqueId());
        if (enabledNow) {
            plugin.messages().enabled(sender);
        } else {
            plugin.messages().disabled(sender);
        }
    }

    private void set(CommandSender sender, boolean disabled) {
        if (!(sender instanceof Player player)) {
            plugin.messages().onlyPlayers(sender);
            return;
        }

        if (!player.hasPermission("chatbubbles.toggle")) {
            plugin.messages().noPermission(sender);
            return;
        }

        plugin.toggleStore().setDisabled(player.getUniqueId(), disabled);
        if (disabled) {
            plugin.messages().disabled(sender);
        } else {
            plugin.messages().enabled(sender);
        }
    }

    private void reload(CommandSender sender) {
        if (!sender.hasPermission("chatbubbles.reload")) {
            plugin.messages().noPermission(sender);
            return;
        }

        plugin.reloadPlugin();
        plugin.messages().reloaded(sender);
    }

    private void test(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.messages().onlyPlayers(sender);
            return;
        }

        if (!player.hasPermission("chatbubbles.test")) {
            plugin.messages().noPermission(sender);
            return;
        }

        // Joins the words after the subcommand with single spaces, e.g. "test hi there" gives "hi
        // there"; without words a fixed sample text is used.
        String message = args.length > 1
                ? String.join(" ", List.of(args).subList(1, args.length))
                : "Questo è un test bubble figo.";

        // show still applies its eligibility checks, so a player who turned bubbles off or lacks
        // the use permission sees nothing and gets no reply.
        plugin.bubbleManager().show(player, TextSanitizer.compact(message, plugin.settings().maxMessageLength()));
    }

    private void language(CommandSender sender, String[] args) {
        if (!sender.hasPermission("chatbubbles.lang")) {
            plugin.messages().noPermission(sender);
            return;
        }

        if (args.length < 2) {
            plugin.messages().languageUsage(sender);
            return;
        }

        String normalized = plugin.messages().normalizeLanguageAlias(args[1]);
        // A null result means the alias was not recognised, and the config is left unchanged.
        if (normalized == null) {
            plugin.messages().invalidLanguage(sender);
            return;
        }

        // The code is saved to disk before reloading, and the reply is sent afterwards, so it
        // comes from the Messages built for the new language.
        plugin.getConfig().set("settings.language", normalized);
        plugin.saveConfig();
        plugin.reloadPlugin();
        plugin.messages().languageSet(sender, normalized);
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (args.length == 1) {
            return filter(ROOT, args[0]);
        }

        if (args.length == 2 && (args[0].equalsIgnoreCase("lang") || args[0].equalsIgnoreCase("language"))) {
            return filter(LANG_ALIASES, args[1]);
        }

        return List.of();
    }

    /**
     * Case-insensitive prefix match that keeps the original casing, e.g. "EN" matches "en", "eng"
     * and "en_US"; an empty prefix returns every option.
     */
    private static List<String> filter(List<String> options, String rawPrefix) {
        String prefix = rawPrefix.toLowerCase(Locale.ROOT);
        ArrayList<String> out = new ArrayList<>();
        for (String option : options) {
            if (option.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                out.add(option);
            }
        }
        return out;
    }
}
