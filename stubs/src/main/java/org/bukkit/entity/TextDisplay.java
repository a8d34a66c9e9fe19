// Stand-in for Paper's API (stubs/): a display that shows a text.
package org.bukkit.entity;

import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Server;

public class TextDisplay extends Display {

    /**
     * Only CENTER exists here; Paper also has LEFT and RIGHT.
     */
    public enum TextAlignment { CENTER }

    private Component text = Component.empty();
    private TextAlignment alignment = TextAlignment.CENTER;
    private int lineWidth = 200;
    private boolean shadowed;
    private boolean seeThrough;
    private boolean defaultBackground;
    private Color backgroundColor;

    public TextDisplay(Server server, Location location) {
        super(server, location);
    }

    public Component text() { return text; }
    public void text(Component text) { this.text = text; }
    public void setAlignment(TextAlignment alignment) { this.alignment = alignment; }
    public void setLineWidth(int width) { this.lineWidth = width; }
    public void setShadowed(boolean shadowed) { this.shadowed = shadowed; }
    public void setSeeThrough(boolean seeThrough) { this.seeThrough = seeThrough; }
    public void setDefaultBackground(boolean defaultBackground) { this.defaultBackground = defaultBackground; }
    public void setBackgroundColor(Color color) { this.backgroundColor = color; }

    /** Where it is and what it shows, line breaks as \n. */
    public String describe() {
        Location at = getLocation();
        return String.format(Locale.ROOT, "display %d in %s at %.2f %.2f %.2f: %s", getEntityId(), at.getWorld().getName(),
                at.getX(), at.getY(), at.getZ(), PlainTextComponentSerializer.plainText().serialize(text).replace("\n", "\\n"));
    }

    @Override
    public String toString() {
        return describe() + " | alignment=" + alignment + " line-width=" + lineWidth + " shadowed=" + shadowed
                + " see-through=" + seeThrough + " default-background=" + defaultBackground
                + " background=" + backgroundColor + " " + super.toString();
    }
}
