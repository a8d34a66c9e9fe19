/*
 * Pairs a spawned text display with the repeating task that moves it, so BubbleManager can cancel
 * both together; the task is attached after spawning.
 */
package me.evrovia.chatbubbles.bubble;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import org.bukkit.entity.TextDisplay;

final class ActiveBubble {

    private final TextDisplay display;
    private ScheduledTask task;

    ActiveBubble(TextDisplay display) {
        this.display = display;
    }

    TextDisplay display() {
        return display;
    }

    ScheduledTask task() {
        return task;
    }

    void task(ScheduledTask task) {
        this.task = task;
    }
}
