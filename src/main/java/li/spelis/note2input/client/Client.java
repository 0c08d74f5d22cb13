/*
 * Registers the mod's client-side chat commands during client initialization.
 */
package li.spelis.note2input.client;

import li.spelis.note2input.config.ConfigCommand;

import net.fabricmc.api.ClientModInitializer;

public class Client implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ConfigCommand.register();
    }
}
