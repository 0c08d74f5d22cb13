package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.network.chat.Component;

/** Stand-in for the source of a client command: where its feedback goes. */
public interface FabricClientCommandSource {
    void sendFeedback(Component message);
}
