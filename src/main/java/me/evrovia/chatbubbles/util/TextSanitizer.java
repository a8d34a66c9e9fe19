package me.evrovia.chatbubbles.util;

/**
 * Turns chat text into a single line that fits a bubble.
 */
public final class TextSanitizer {

  private TextSanitizer() {
  }

  /**
   * Each run of whitespace or control characters (line breaks, tabs) becomes one space, the ends
   * are trimmed, and a longer result is cut to its first maxLength characters.
   */
  public static String compact(String text, int maxLength) {
    String compact = text.replaceAll("[\\s\\p{Cntrl}]+", " ").trim();
    return compact.length() > maxLength ? compact.substring(0, maxLength) : compact;
  }
}
