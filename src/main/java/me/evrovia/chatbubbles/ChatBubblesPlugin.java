/*
 * Wires the chat-bubble feature together on enable: it writes the default config if absent, builds
 * settings and messages from it, loads the per-player toggle store, then creates one bubble
 * manager shared by the chat listener and the command. On disable it removes every live bubble
 * before saving the toggles. reloadPlugin rebuilds settings and messages and pushes the new
 * settings into the existing manager, so bubbles already spawned keep the settings snapshot they
 * were created with.
 */
package me.evrovia.chatbubbles;

import java.util.Objects;

import me.evrovia.chatbubbles.bubble.BubbleManager;
import me.evrovia.chatbubbles.command.ChatBubblesCommand;
import me.evrovia.chatbubbles.config.BubbleSettings;
import me.evrovia.chatbubbles.listener.ChatListener;
import me.evrovia.chatbubbles.storage.ToggleStore;
import me.evrovia.chatbubbles.util.Messages;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class ChatBubblesPlugin extends JavaPlugin {

    private BubbleSettings settings;
    private Messages messages;
    private ToggleStore toggleStore;
    private BubbleManager bubbleManager;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        this.settings = BubbleSettings.from(getConfig());
        this.messages = new Messages(this, getConfig());
        this.toggleStore = new ToggleStore(this);
        // Toggles are loaded before the manager and listener exist, so the first chat event
        // already sees each player's stored choice.
        this.toggleStore.load();
        this.bubbleManager = new BubbleManager(this, settings, toggleStore);

        getServer().getPluginManager().registerEvents(new ChatListener(this, bubbleManager, settings, toggleStore), this);

        ChatBubblesCommand command = new ChatBubblesCommand(this);
        // getCommand returns null when the command is not declared; requireNonNull turns that into
        // a failed enable with this message.
        PluginCommand pluginCommand = Objects.requireNonNull(getCommand("chatbubbles"), "chatbubbles command missing from plugin.yml");
        pluginCommand.setExecutor(command);
        pluginCommand.setTabCompleter(command);

        getLogger().info("ChatBubbles by ExampleAuthor enabled.");
    }

    @Override
    public void onDisable() {
        // Null checks cover an enable that threw before these fields were assigned.
        if (bubbleManager != null) {
            bubbleManager.clearAll();
        }
        if (toggleStore != null) {
            toggleStore.save();
        }
    }

    public void reloadPlugin() {
        reloadConfig();
        this.settings = BubbleSettings.from(getConfig());
        this.messages = new Messages(this, getConfig());
        if (bubbleManager != null) {
            bubbleManager.updateSettings(settings);
        }
    }

    public BubbleSettings settings() { return settings; }
    public Messages messages() { return messages; }
    public ToggleStore toggleStore() { return toggleStore; }
    public BubbleManager bubbleManager() { return bubbleManager; }
}
