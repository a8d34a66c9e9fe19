// Stand-in for Paper's API (stubs/): a player of the stand-in server, joined from its console.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public class Player extends Entity implements CommandSender {

    private final String name;
    private final UUID uniqueId;
    private final Set<Entity> hidden = new HashSet<>();
    private boolean op;

    public Player(Server server, String name, Location location) {
        super(server, location);
        this.name = name;
        // As on an offline-mode server, so a name keeps its UUID across restarts.
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() { return name; }
    public UUID getUniqueId() { return uniqueId; }
    public boolean isOnline() { return isValid(); }
    /**
     * A fixed 1.8, while Paper reports the current bounding box, which shrinks when sneaking.
     */
    public double getHeight() { return 1.8; }

    public void setOp(boolean op) { this.op = op; }

    @Override
    public boolean hasPermission(String node) {
        return server.hasPermission(node, op);
    }

    @Override
    public void sendMessage(Component message) {
        server.deliver(name, message);
    }

    public void hideEntity(Plugin plugin, Entity entity) {
        // The plugin is ignored, while Paper keeps hides per plugin.
        hidden.add(entity);
    }

    public boolean canSee(Entity entity) {
        return !hidden.contains(entity);
    }
}
