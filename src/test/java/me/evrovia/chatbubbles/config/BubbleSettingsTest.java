/*
 * Builds BubbleSettings straight from in-memory YamlConfiguration objects, with no server. The
 * cases check that numbers below their floors are raised, that alpha is clamped to 0..255, that
 * blank world names are dropped while the others are lower-cased, and that turning the background
 * off leaves no colour.
 */
package me.evrovia.chatbubbles.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class BubbleSettingsTest {

  @Test
  void floorsAndClampsNumbers() {
    YamlConfiguration config = new YamlConfiguration();
    config.set("settings.cooldown-millis", -5);
    config.set("bubble.duration-ticks", 3);
    config.set("bubble.follow-period-ticks", 0);
    config.set("bubble.view-range", 0.2);
    config.set("bubble.max-message-length", 2);
    config.set("bubble.line-width", 10);
    config.set("bubble.background.alpha", 300);
    BubbleSettings settings = BubbleSettings.from(config);
    // Worked floors: cooldown -5 becomes 0, duration 3 becomes 20, follow period 0 becomes 1,
    // range 0.2 becomes 1.0, max length 2 becomes 8 and line width 10 becomes 30.
    assertEquals(0L, settings.cooldownMillis());
    assertEquals(20L, settings.durationTicks());
    assertEquals(1L, settings.followPeriodTicks());
    assertEquals(1.0F, settings.viewRange());
    assertEquals(8, settings.maxMessageLength());
    assertEquals(30, settings.lineWidth());
    // Alpha 300 is clamped to 255; with no colour keys set, red, green and blue come out 0, so the
    // result is 0xFF000000.
    assertEquals(0xFF000000, settings.backgroundColor().asARGB());

    config.set("bubble.background.alpha", -5);
    // Alpha -5 is clamped to 0, and with zero colour parts the whole ARGB value is 0.
    assertEquals(0, BubbleSettings.from(config).backgroundColor().asARGB());
  }

  @Test
  void worldsAreLowerCasedAndBackgroundCanBeOff() {
    YamlConfiguration config = new YamlConfiguration();
    config.set("settings.disabled-worlds", List.of("Nether", " ", "END"));
    config.set("bubble.background.enabled", false);
    BubbleSettings settings = BubbleSettings.from(config);
    // The blank entry is dropped, and the rest are lower-cased so that the NETHER check below
    // matches.
    assertEquals(Set.of("nether", "end"), settings.disabledWorlds());
    assertTrue(settings.isWorldDisabled("NETHER"));
    assertFalse(settings.isWorldDisabled("world"));
    // A null world name gives false rather than an exception.
    assertFalse(settings.isWorldDisabled(null));
    assertNull(settings.backgroundColor());
  }
}
