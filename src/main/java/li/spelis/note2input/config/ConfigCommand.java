/*
 * Registers the client-side /note2input command tree. Each settings subcommand parses a typed
 * argument, writes it into the shared Config object, saves at once, and echoes the new value.
 * Other branches list audio devices, map a note to a key name, or reload the configuration. An
 * executor returns 1 on success and 0 when a note name is rejected. Out-of-range numbers are
 * rejected by Brigadier during parsing, before any executor runs.
 */
package li.spelis.note2input.config;

import static net.fabricmc.fabric.api.client.command.v2.ClientCommands.argument;
import static net.fabricmc.fabric.api.client.command.v2.ClientCommands.literal;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import li.spelis.note2input.io.AudioInput;
import li.spelis.note2input.io.AudioOutput;
import li.spelis.note2input.util.Note;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.network.chat.Component;

public class ConfigCommand {
    public static void register() {
        // The tree is registered again each time the callback event fires, with the dispatcher
        // that event supplies.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            register(dispatcher);
        });
    }

    private static void register(
            CommandDispatcher<FabricClientCommandSource> dispatcher
    ) {
        dispatcher.register(
            literal("note2input")

                .then(literal("enable")
                    .then(argument("value", BoolArgumentType.bool())
                        .executes(ctx -> {
                            Config config = ConfigManager.get();
                            // KeyMapper checks this flag every tick, so setting it false releases
                            // any held key on the next tick.
                            config.enable = BoolArgumentType.getBool(ctx, "value");
                            ConfigManager.save();
                            reply(ctx.getSource(), "Enabled: " + config.enable);
                            return 1;
                        })
                    )
                )

                .then(literal("gain")
                    .then(argument("value", FloatArgumentType.floatArg(0.1f, 10f))
                        .executes(ctx -> {
                            Config config = ConfigManager.get();
                            config.gain = FloatArgumentType.getFloat(ctx, "value");
                            ConfigManager.save();
                            reply(ctx.getSource(), "Gain: " + config.gain);
                            return 1;
                        })
                    )
                )

                .then(literal("threshold")
                    .then(argument("value", DoubleArgumentType.doubleArg(0.0, 1.0))
                        .executes(ctx -> {
                            Config config = ConfigManager.get();
                            config.loudnessThreshold = DoubleArgumentType.getDouble(ctx, "value");
                            ConfigManager.save();
                            reply(ctx.getSource(), "Input threshold: " + config.loudnessThreshold);
                            return 1;
                        })
                    )
                )

                .then(literal("feedback")
                    .then(argument("value", DoubleArgumentType.doubleArg(0.0, 1.0))
                        .executes(ctx -> {
                            Config config = ConfigManager.get();
                            config.feedbackThreshold = DoubleArgumentType.getDouble(ctx, "value");
                            ConfigManager.save();
                            reply(ctx.getSource(), "Feedback threshold: " + config.feedbackThreshold);
                            return 1;
                        })
                    )
                )

                .then(literal("devices")
                    .executes(ctx -> {
                        // Both device lists are joined with commas; an empty list prints nothing
                        // after the label.
                        reply(ctx.getSource(), "Inputs: " + String.join(", ", AudioInput.getInputDeviceNames()));
                        reply(ctx.getSource(), "Outputs: " + String.join(", ", AudioOutput.getOutputDeviceNames()));
                        return 1;
                    })
                )

                .then(literal("key")
                    .then(argument("note", StringArgumentType.word())
                        .then(argument("key", StringArgumentType.word())
                            .executes(ctx -> {
                                String note = StringArgumentType.getString(ctx, "note");
                                String key = StringArgumentType.getString(ctx, "key");
                                // Only the note is checked against the supported list. The key
                                // name is stored exactly as typed.
                                if(!Note.getSupportedNotes().contains(note)) {
                                    reply(ctx.getSource(), "Unknown note: " + note);
                                    return 0;
                                }

                                Config config = ConfigManager.get();
                                // put replaces any earlier mapping for the same note.
                                config.noteToKeyName.put(note, key);

                                ConfigManager.save();
                                reply(ctx.getSource(), note + " -> " + key);
                                return 1;
                            })
                        )
                    )
                )

                .then(literal("reload")
                    .executes(ctx -> {
                        // Reloading leaves the current input and output devices running; Main's
                        // tick handler restarts a device only if its reloaded selection differs
                        // from the active name.
                        ConfigManager.load();
                        reply(ctx.getSource(), "Configuration reloaded.");
                        return 1;
                    })
                )
        );
    }

    /**
     * All feedback goes to the local client only and carries the same prefix.
     */
    private static void reply(FabricClientCommandSource source, String text) {
        source.sendFeedback(Component.literal("[Note2Input] " + text));
    }
}
