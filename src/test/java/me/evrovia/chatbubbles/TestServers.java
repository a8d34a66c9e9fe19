package me.evrovia.chatbubbles;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Server;

/**
 * Starts the stand-in server with this plug-in, as it loads it from plugins/.
 */
public final class TestServers {

  private TestServers() {
  }

  /**
   * Config lines, if given, are written first; the keys they leave out take the code's defaults.
   */
  public static Server start(File folder, String... configLines) throws Exception {
    if (configLines.length > 0) {
      File config = new File(folder, "plugins/ChatBubbles/config.yml");
      Files.createDirectories(config.getParentFile().toPath());
      Files.write(config.toPath(), List.of(configLines));
    }
    Server server = new Server(folder, System.out);
    server.load(TestServers.class.getClassLoader());
    return server;
  }

  public static List<String> bubbles(Server server) {
    return server.displays().stream().map(display -> PlainTextComponentSerializer.plainText().serialize(display.text())).toList();
  }

  public static String lastMessage(Server server, String name) {
    List<String> received = server.received(name);
    return received.isEmpty() ? null : received.get(received.size() - 1);
  }
}
