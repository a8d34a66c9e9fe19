// Stand-in for Paper's API (stubs/): an entity of the stand-in server, with its own scheduler.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;

public class Entity {

    private static final AtomicInteger LAST_ID = new AtomicInteger();

    protected final Server server;
    private final int id = LAST_ID.incrementAndGet();
    private final EntityScheduler scheduler = new EntityScheduler();
    private final Set<String> scoreboardTags = new TreeSet<>();
    private Location location;
    private boolean valid = true;
    private boolean gravity = true;
    private boolean persistent = true;
    private boolean invulnerable;
    private boolean silent;

    protected Entity(Server server, Location location) {
        this.server = server;
        this.location = location;
    }

    public int getEntityId() { return id; }
    public EntityScheduler getScheduler() { return scheduler; }

    /** A copy: changing it does not move the entity. */
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }

    public boolean teleport(Location target) {
        // Always returns true here, while Paper's teleport returns false for a removed entity or
        // one with passengers.
        this.location = target.clone();
        return true;
    }

    public boolean isValid() { return valid; }
    public boolean isDead() { return !valid; }

    /** Takes the entity out of the server; its scheduler's tasks retire. */
    public void remove() {
        if (valid) {
            valid = false;
            server.remove(this);
            scheduler.retire();
        }
    }

    public void setGravity(boolean gravity) { this.gravity = gravity; }
    public void setPersistent(boolean persistent) { this.persistent = persistent; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public void setSilent(boolean silent) { this.silent = silent; }
    public boolean addScoreboardTag(String tag) { return scoreboardTags.add(tag); }

    @Override
    public String toString() {
        return "gravity=" + gravity + " persistent=" + persistent + " invulnerable=" + invulnerable
                + " silent=" + silent + " tags=" + scoreboardTags;
    }
}
