// Stand-in for Paper's API (stubs/): a world of the stand-in server, which holds no blocks.
package org.bukkit;

import java.util.function.Consumer;

import org.bukkit.entity.Entity;
import org.bukkit.entity.TextDisplay;

public class World {

    private final Server server;
    private final String name;

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() { return name; }

    /** Spawns text displays only; the function runs before the entity is added. */
    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function) {
        T entity = type.cast(new TextDisplay(server, new Location(this, location.getX(), location.getY(), location.getZ())));
        function.accept(entity);
        server.add(entity);
        return entity;
    }
}
