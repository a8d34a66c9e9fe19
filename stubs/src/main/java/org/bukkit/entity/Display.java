// Stand-in for Paper's API (stubs/): an entity that only shows something.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Server;

public class Display extends Entity {

    /**
     * Only two of Paper's four billboard modes; VERTICAL and HORIZONTAL are left out.
     */
    public enum Billboard { FIXED, CENTER }

    private Billboard billboard = Billboard.FIXED;
    private float viewRange = 1.0F;
    private int teleportDuration;
    private int interpolationDuration;

    protected Display(Server server, Location location) {
        super(server, location);
    }

    public void setBillboard(Billboard billboard) { this.billboard = billboard; }
    public void setViewRange(float viewRange) { this.viewRange = viewRange; }
    public void setTeleportDuration(int ticks) { this.teleportDuration = ticks; }
    public void setInterpolationDuration(int ticks) { this.interpolationDuration = ticks; }

    @Override
    public String toString() {
        return "billboard=" + billboard + " view-range=" + viewRange + " teleport-duration=" + teleportDuration
                + " interpolation-duration=" + interpolationDuration + " " + super.toString();
    }
}
