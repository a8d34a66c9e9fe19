/*
 * Spawns a text display above a player for a chat message and keeps at most one per player in a
 * concurrent map keyed by UUID. show checks eligibility on the caller's thread, then schedules the
 * spawn on the player's own scheduler, where eligibility is checked again. The spawn replaces any
 * previous bubble and starts a fixed-rate task that follows the player and removes the display
 * after its lifetime or once the player stops qualifying. Settings are a volatile snapshot read
 * once per bubble, so updateSettings affects only later bubbles.
 */
package me.evrovia.chatbubbles.bubble;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.evrovia.chatbubbles.config.BubbleSettings;
import me.evrovia.chatbubbles.storage.ToggleStore;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.Location;
import org.bukkit.entity.Display;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.plugin.java.JavaPlugin;

public final class BubbleManager {

    private final JavaPlugin plugin;
    private final ToggleStore toggleStore;
    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    /**
     * Concurrent because show, the follow tasks and clearAll may reach it from different scheduler
     * threads.
     */
    private final Map<UUID, ActiveBubble> active = new ConcurrentHashMap<>();

    private volatile BubbleSettings settings;

    public BubbleManager(JavaPlugin plugin, BubbleSettings settings, ToggleStore toggleStore) {
        this.plugin = plugin;
        this.settings = settings;
        this.toggleStore = toggleStore;
    }

    public void updateSettings(BubbleSettings settings) {
        this.settings = settings;
    }

    public void show(Player player, String plainMessage) {
        // Read the volatile field once so both eligibility checks and the spawned bubble use the
        // same snapshot even if updateSettings runs meanwhile.
        BubbleSettings current = settings;
        if (!canShow(player, current)) {
            return;
        }

        player.getScheduler().run(plugin, scheduledTask -> spawnOnEntityThread(player, plainMessage, current), null);
    }

    public void clearAll() {
        for (UUID uuid : active.keySet()) {
            remove(uuid);
        }
        active.clear();
    }

    private boolean canShow(Player player, BubbleSettings current) {
        return current.enabled()
                && player.isOnline()
                && !toggleStore.isDisabled(player.getUniqueId())
                && player.hasPermission(current.usePermission())
                && !current.isWorldDisabled(player.getWorld().getName());
    }

    private void spawnOnEntityThread(Player player, String plainMessage, BubbleSettings current) {
        // The state may have changed between show and this task running, so eligibility is checked
        // again; null or blank messages spawn nothing.
        if (!canShow(player, current) || plainMessage == null || plainMessage.isBlank()) {
            return;
        }

        // One active bubble per player. New message replaces the old one.
        remove(player.getUniqueId());

        Location spawnLocation = bubbleLocation(player, current);
        // Unparsed placeholders insert the name and message as literal text, so tags typed in chat
        // are not interpreted.
        Component text = miniMessage.deserialize(current.format(),
                Placeholder.unparsed("player", player.getName()),
                Placeholder.unparsed("message", plainMessage));

        // configure runs in the spawn consumer, before the entity is added to the world, so no
        // viewer sees an unconfigured display.
        TextDisplay display = player.getWorld().spawn(spawnLocation, TextDisplay.class, entity -> configure(entity, text, current));
        ActiveBubble bubble = new ActiveBubble(display);
        active.put(player.getUniqueId(), bubble);

        if (!current.showOwnBubble()) {
            // Hides the display from the speaker only; other players still see it.
            player.hideEntity(plugin, display);
        }

        // A one-element array lets the lambda accumulate elapsed ticks: with a period of 2 and a
        // duration of 100, the bubble is removed on the 50th run.
        long[] lived = {0L};
        ScheduledTask task = player.getScheduler().runAtFixedRate(plugin, scheduled -> {
            ActiveBubble stillActive = active.get(player.getUniqueId());
            // An identity mismatch means a newer bubble replaced this one and remove already
            // cleaned it up, so the task just stops.
            if (stillActive != bubble || !player.isOnline() || !display.isValid() || display.isDead()) {
                scheduled.cancel();
                return;
            }

            lived[0] += current.followPeriodTicks();
            if (lived[0] >= current.durationTicks() || !canShow(player, current)) {
                active.remove(player.getUniqueId(), bubble);
                safeRemove(display);
                scheduled.cancel();
                return;
            }

            Location target = bubbleLocation(player, current);
            // After a world change the display is left where it is instead of being teleported
            // across worlds.
            if (target.getWorld() == display.getWorld()) {
                display.teleport(target);
            }
        }, () -> {
            active.remove(player.getUniqueId(), bubble);
            display.getScheduler().execute(plugin, () -> safeRemove(display), null, 1L);
        }, 1L, current.followPeriodTicks());

        bubble.task(task);
    }

    private void configure(TextDisplay display, Component text, BubbleSettings current) {
        display.text(text);
        display.setBillboard(Display.Billboard.CENTER);
        display.setAlignment(TextDisplay.TextAlignment.CENTER);
        display.setShadowed(current.shadowed());
        display.setSeeThrough(current.seeThrough());
        display.setDefaultBackground(current.defaultBackground());
        display.setLineWidth(current.lineWidth());
        display.setViewRange(current.viewRange());
        // Clamps smoothing to 0..3 ticks: a period of 2 gives 2, a period of 10 gives 3, a
        // negative period gives 0.
        display.setTeleportDuration((int) Math.min(3L, Math.max(0L, current.followPeriodTicks())));
        display.setInterpolationDuration((int) Math.min(3L, Math.max(0L, current.followPeriodTicks())));
        display.setGravity(false);
        display.setPersistent(false);
        display.setInvulnerable(true);
        display.setSilent(true);
        display.addScoreboardTag("chatbubbles:display");

        if (current.backgroundColor() != null) {
            display.setBackgroundColor(current.backgroundColor());
        }
    }

    private Location bubbleLocation(Player player, BubbleSettings current) {
        Location location = player.getLocation();
        // getLocation returns a new Location, so add changes only this copy; height 1.8 with
        // offset 0.3 puts the bubble 2.1 blocks above the feet.
        return location.add(0.0, player.getHeight() + current.verticalOffset(), 0.0);
    }

    private void remove(UUID uuid) {
        ActiveBubble previous = active.remove(uuid);
        if (previous == null) {
            return;
        }

        ScheduledTask task = previous.task();
        if (task != null) {
            task.cancel();
        }

        safeRemove(previous.display());
    }

    private void safeRemove(TextDisplay display) {
        // The validity check lets the expiry, retire and replace paths all call this without
        // removing a display twice.
        if (display != null && display.isValid()) {
            display.remove();
        }
    }
}
