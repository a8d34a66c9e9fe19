/*
 * Runs each /chatbubbles subcommand through the test server and reads the last plain-text message
 * each sender got. Messages come in Italian unless lang changes them. Bubbles are read after a
 * tick. The cases cover the player-only toggles, operator-only test and reload, language switching
 * with aliases and a custom set, the usage fallback, and prefix tab completion.
 */
package me.evrovia.chatbubbles.command;

import static me.evrovia.chatbubbles.TestServers.bubbles;
import static me.evrovia.chatbubbles.TestServers.lastMessage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import me.evrovia.chatbubbles.TestServers;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChatBubblesCommandTest {

  @TempDir
  File folder;

  @Test
  void toggleOnAndOffArePlayersOnly() throws Exception {
    Server server = TestServers.start(folder);
    server.console("join Steve");
    // The server's as handling strips a leading slash, so this takes the same path as the bare
    // form on the next toggle.
    server.console("as Steve /chatbubbles off");
    assertEquals("ChatBubbles » Chat bubble disattivate.", lastMessage(server, "Steve"));
    // Turning bubbles off is written to toggles.yml at once, keyed by the player's UUID.
    String toggles = Files.readString(new File(folder, "plugins/ChatBubbles/toggles.yml").toPath());
    assertTrue(toggles.contains(server.player("Steve").getUniqueId().toString()));
    server.console("as Steve chatbubbles toggle");
    assertEquals("ChatBubbles » Chat bubble attivate.", lastMessage(server, "Steve"));

    // The console has no UUID to toggle, so it gets the players-only reply.
    server.console("chatbubbles toggle");
    assertEquals("ChatBubbles » Solo i giocatori possono usare questo comando.", lastMessage(server, "Console"));
  }

  @Test
  void testShowsTheGivenOrBuiltInTextToOperators() throws Exception {
    Server server = TestServers.start(folder);
    server.console("join Steve");
    server.console("as Steve chatbubbles test");
    // Steve is not an operator yet, so he is refused; the next lines make him one.
    assertEquals("ChatBubbles » Non hai il permesso di farlo.", lastMessage(server, "Steve"));

    server.console("op Steve");
    server.console("as Steve chatbubbles test");
    server.tick(1);
    assertEquals(List.of("Steve\nQuesto è un test bubble figo."), bubbles(server));
    // The server splits on single spaces, so the double space gives an empty argument; the
    // expected bubble shows it folds into one space.
    server.console("as Steve chatbubbles test my  own text");
    server.tick(1);
    // Only the new bubble is listed, so it replaced the built-in test bubble.
    assertEquals(List.of("Steve\nmy own text"), bubbles(server));
  }

  @Test
  void reloadReadsTheChangedConfig() throws Exception {
    Server server = TestServers.start(folder);
    server.console("join Steve");
    server.console("as Steve chatbubbles reload");
    assertEquals("ChatBubbles » Non hai il permesso di farlo.", lastMessage(server, "Steve"));

    File file = new File(folder, "plugins/ChatBubbles/config.yml");
    YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
    // bubble.format drops the name line here, so the bubble below is just the message followed by
    // an exclamation mark.
    config.set("bubble.format", "<message>!");
    config.save(file);
    // The console may reload where Steve could not.
    server.console("chatbubbles reload");
    assertEquals("ChatBubbles » Configurazione ricaricata.", lastMessage(server, "Console"));
    server.console("chat Steve hi");
    server.tick(1);
    assertEquals(List.of("hi!"), bubbles(server));
  }

  @Test
  void langSavesTheLanguageAndLaterMessagesUseIt() throws Exception {
    Server server = TestServers.start(folder, "messages: {language-set: 'Custom set: <language>'}");
    // The English file's text wins over the config's messages.language-set; that config text shows
    // only for the custom language below.
    server.console("chatbubbles lang en");
    assertEquals("ChatBubbles » Language set to en_US.", lastMessage(server, "Console"));
    // esp is taken as an alias for es_ES, and the reply already comes in the new language.
    server.console("chatbubbles lang esp");
    assertEquals("ChatBubbles » Idioma establecido en es_ES.", lastMessage(server, "Console"));
    File file = new File(folder, "plugins/ChatBubbles/config.yml");
    // The choice is saved to settings.language in config.yml, not only kept in memory.
    assertEquals("es_ES", YamlConfiguration.loadConfiguration(file).getString("settings.language"));
    server.console("chatbubbles toggle");
    assertEquals("ChatBubbles » Solo los jugadores pueden usar este comando.", lastMessage(server, "Console"));

    server.console("chatbubbles lang custom");
    // custom reads messages from the config, with <language> replaced by the code typed.
    assertEquals("ChatBubbles » Custom set: custom", lastMessage(server, "Console"));
    server.console("chatbubbles lang xx");
    // Under custom, the keys that the config leaves out still give the English texts shown here.
    assertEquals("ChatBubbles » Invalid language. Use: it, en, es, fr.", lastMessage(server, "Console"));
    server.console("chatbubbles lang");
    // With no code given, the usage line also lists custom, unlike the general usage line.
    assertEquals("ChatBubbles » Use: /chatbubbles lang it/en/es/fr/custom", lastMessage(server, "Console"));
  }

  @Test
  void unknownSubcommandShowsUsage() throws Exception {
    Server server = TestServers.start(folder);
    server.console("chatbubbles nope");
    // An unknown subcommand gets the same usage reply as no subcommand.
    assertEquals("ChatBubbles » /chatbubbles toggle|test|reload|lang it/en/es/fr", lastMessage(server, "Console"));
  }

  @Test
  void completesSubcommandsAndLanguagesByPrefix() throws Exception {
    Server server = TestServers.start(folder);
    server.console("join Steve");
    PluginCommand command = server.getPluginCommand("chatbubbles");
    Player steve = server.player("Steve");
    // An empty first argument matches every subcommand, and they come in this fixed order.
    assertEquals(List.of("toggle", "on", "off", "reload", "test", "lang"), command.tabComplete(steve, "chatbubbles", new String[] {""}));
    // Both the subcommand and the prefix match without regard to case: LANG is accepted, and E
    // keeps the codes, aliases and full names that start with e.
    assertEquals(List.of("en", "eng", "en_US", "es", "esp", "es_ES"), command.tabComplete(steve, "chatbubbles", new String[] {"LANG", "E"}));
  }
}
