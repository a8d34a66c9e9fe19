// Stand-in for Paper's API (stubs/): a plug-in, as the scheduler and players are handed it.
package org.bukkit.plugin;

public interface Plugin {
}
