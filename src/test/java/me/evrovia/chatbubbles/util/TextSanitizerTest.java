package me.evrovia.chatbubbles.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TextSanitizerTest {

  @Test
  void foldsWhitespaceTrimsEndsAndCuts() {
    assertEquals("a b c", TextSanitizer.compact("  a\n\tb \r\n c\u0007 ", 96));
    assertEquals("hello", TextSanitizer.compact(" hello   world", 5));
  }
}
