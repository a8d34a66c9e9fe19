/*
 * Starts the plug-in on the test server from an empty temp folder and checks three things: what
 * enabling writes to disk, the usage reply to a bare command, and that stop removes live bubbles
 * and saves the toggles that a second start from the same folder reads back.
 */
package me.evrovia.chatbubbles;

import static me.evrovia.chatbubbles.TestServers.bubbles;
import static me.evrovia.chatbubbles.TestServers.lastMessage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChatBubblesPluginTest {

  @TempDir
  File folder;

  @Test
  void enableWritesConfigAndLanguagesAndTheCommandAnswers() throws Exception {
    Server server = TestServers.start(folder);
    for (String file : List.of("config.yml", "lang/it_IT.yml", "lang/en_US.yml", "lang/es_ES.yml", "lang/fr_FR.yml")) {
      assertTrue(new File(folder, "plugins/ChatBubbles/" + file).isFile(), file);
    }
    // A console line that starts with no server verb goes to the command as the console.
    server.console("chatbubbles");
    assertEquals("ChatBubbles » /chatbubbles toggle|test|reload|lang it/en/es/fr", lastMessage(server, "Console"));
  }

  @Test
  void stopRemovesBubblesAndSavesTogglesForTheNextStart() throws Exception {
    Server server = TestServers.start(folder);
    server.console("join Steve");
    server.console("join Alex");
    server.console("as Alex chatbubbles off");
    server.console("chat Steve hi");
    server.tick(1);
    assertEquals(List.of("Steve\nhi"), bubbles(server));
    File toggles = new File(folder, "plugins/ChatBubbles/toggles.yml");
    // Deleting the file written by the off command lets the later isFile check show that stop
    // wrote it again.
    assertTrue(toggles.delete());

    server.console("stop");
    assertEquals(List.of(), bubbles(server));
    assertTrue(toggles.isFile());

    // Same folder, so Alex's off choice must come back from toggles.yml: his chat shows no bubble,
    // and toggle turns bubbles on.
    server = TestServers.start(folder);
    server.console("join Alex");
    server.console("chat Alex hi");
    server.tick(1);
    assertEquals(List.of(), bubbles(server));
    server.console("as Alex chatbubbles toggle");
    assertEquals("ChatBubbles » Chat bubble attivate.", lastMessage(server, "Alex"));
  }
}
