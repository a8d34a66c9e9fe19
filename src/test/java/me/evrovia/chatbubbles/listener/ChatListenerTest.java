/*
 * Drives chat through the test server and checks the bubble each message makes. The bubble carries
 * the name, a line break and the compacted text, and sits above the player. It follows moves and
 * expires after its lifetime. The cases also cover the cooldown, which operators skip, replacement
 * of a player's old bubble, disabled worlds, players who turned bubbles off, hiding a bubble from
 * its speaker, and removal on quit.
 */
package me.evrovia.chatbubbles.listener;

import static me.evrovia.chatbubbles.TestServers.bubbles;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import me.evrovia.chatbubbles.TestServers;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.TextDisplay;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChatListenerTest {

  @TempDir
  File folder;

  @Test
  void chatShowsABubbleThatFollowsThePlayerAndExpires() throws Exception {
    Server server = TestServers.start(folder);
    server.console("join Steve");
    server.console("chat Steve hello  \n there");
    server.tick(1);
    // The double space and the line break fold into one space.
    assertEquals(List.of("Steve\nhello there"), bubbles(server));
    TextDisplay display = server.displays().get(0);
    // Join places players at y 64, so the bubble spawns at 64 + 1.8 + 0.55 = 66.35.
    assertEquals(64 + 1.8 + 0.55, display.getLocation().getY(), 1e-9);

    server.console("move Steve 10 70 -3");
    server.tick(1);
    Location at = display.getLocation();
    // After one tick the bubble has followed to the new spot, at the same 2.35 height: y 72.35.
    assertEquals(List.of(10.0, 70 + (1.8 + 0.55), -3.0), List.of(at.getX(), at.getY(), at.getZ()));

    // Spawned on tick 1, followed from tick 2 on, removed when it has lived 100 ticks.
    server.tick(98);
    // After 1 + 1 + 98 = 100 ticks, the bubble spawned on tick 1 has lived 99 and is still there.
    assertEquals(1, bubbles(server).size());
    server.tick(1);
    assertEquals(List.of(), bubbles(server));
  }

  @Test
  void cooldownHoldsChatBackUnlessOperatorAndANewBubbleReplacesTheOld() throws Exception {
    // 600000 ms is ten minutes, so the second chat falls inside the cooldown.
    Server server = TestServers.start(folder, "settings: {cooldown-millis: 600000}");
    server.console("join Steve");
    server.console("chat Steve one");
    server.console("chat Steve two");
    server.tick(1);
    // "two" shows no bubble, so the cooldown dropped it.
    assertEquals(List.of("Steve\none"), bubbles(server));

    server.console("op Steve");
    server.console("chat Steve three");
    server.tick(1);
    // An operator skips the cooldown, and only "three" is listed, so the old bubble was removed.
    assertEquals(List.of("Steve\nthree"), bubbles(server));
  }

  @Test
  void noBubbleInADisabledWorldOrForAPlayerWhoTurnedThemOff() throws Exception {
    // The world is named Nether here but created below as nether, so the match ignores case.
    Server server = TestServers.start(folder, "settings: {disabled-worlds: [Nether]}");
    server.console("join Steve");
    server.console("move Steve 0 64 0 nether");
    server.console("chat Steve hi");
    server.console("join Alex");
    server.console("as Alex chatbubbles off");
    server.console("chat Alex hi");
    server.tick(1);
    // Neither Steve in the disabled world nor Alex with bubbles off gets a bubble.
    assertEquals(List.of(), bubbles(server));
  }

  @Test
  void ownBubbleCanBeHiddenAndQuittingRemovesIt() throws Exception {
    Server server = TestServers.start(folder, "bubble: {show-own-bubble: false}");
    server.console("join Steve");
    server.console("join Alex");
    server.console("chat Steve hi");
    server.tick(1);
    TextDisplay display = server.displays().get(0);
    // With show-own-bubble off, only the speaker is hidden from his bubble.
    assertFalse(server.player("Steve").canSee(display));
    assertTrue(server.player("Alex").canSee(display));

    server.console("quit Steve");
    server.tick(1);
    // After the quit, the bubble is gone once a tick has passed.
    assertEquals(List.of(), bubbles(server));
  }
}
