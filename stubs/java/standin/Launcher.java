/*
 * The mod's entrypoints run in the loader's order, then the launcher loops: one tick, one HUD
 * frame, console output of any change in HUD text or key state, and up to 50 ms waiting for a
 * console line. That wait comes on top of each tick's own work, so ticks run at most twenty a
 * second, not exactly twenty as in the game.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;

/**
 * Stand-in for the game and Fabric Loader: loads the mod, puts a player in a world, ticks twenty times a second,
 * draws the HUD and prints what changes on it and each key going down or up. Standard input: /commands, F2 for a
 * screenshot, a key mapping's name to press or release it; its end ends the game. -Dfabric-api.datagen: datagen only.
 */
public final class Launcher {
    public static final CommandDispatcher<FabricClientCommandSource> DISPATCHER = new CommandDispatcher<>();
    private static final DeltaTracker DELTA_TRACKER = new DeltaTracker() {};
    private static final String END = new String("end of input"); // its own instance: no line read is it

    public static void main(String[] args) throws Exception {
        if (System.getProperty("fabric-api.datagen") != null) {
            System.out.println("Data generated in " + runDataGenerators());
            return;
        }
        start();
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) input.add(line.trim());
            } catch (IOException ignored) {
            }
            input.add(END);
        }, "Console");
        reader.setDaemon(true);
        reader.start();

        Minecraft client = Minecraft.getInstance();
        Map<KeyMapping, Boolean> wasDown = new HashMap<>();
        List<String> shownText = List.of();
        while (true) {
            GuiGraphicsExtractor frame = tick();
            if (!frame.getTexts().equals(shownText)) {
                shownText = frame.getTexts();
                System.out.println("HUD: " + String.join(" | ", shownText));
            }
            for (KeyMapping mapping : client.options.keyMappings) {
                if (mapping.isDown() != wasDown.getOrDefault(mapping, false)) {
                    wasDown.put(mapping, mapping.isDown());
                    System.out.printf("%s %s (yaw %.1f, pitch %.1f)%n", mapping.getName(), mapping.isDown() ? "down" : "up",
                            client.player.getYRot(), client.player.getXRot());
                }
            }
            String line = input.poll(50, TimeUnit.MILLISECONDS);
            if (line == END) return;
            if (line != null) handle(line, frame);
        }
    }

    /** Loads the mod as Fabric Loader and the game do: main, then client entrypoints, commands, a player in the world. */
    public static void start() {
        FabricLoader loader = FabricLoader.getInstance();
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        ClientCommandRegistrationCallback.EVENT.invoker().register(DISPATCHER, new CommandBuildContext() {});
        Minecraft.getInstance().player = new LocalPlayer();
    }

    /** One game tick, and the frame drawn after it. */
    public static GuiGraphicsExtractor tick() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(Minecraft.getInstance());
        GuiGraphicsExtractor frame = new GuiGraphicsExtractor(320, 240);
        HudElementRegistry.render(frame, DELTA_TRACKER);
        return frame;
    }

    /** Runs the fabric-datagen entrypoints; returns the folder their packs go to. */
    public static Path runDataGenerators() {
        Path output = FabricLoader.getInstance().getGameDir().resolve("generated");
        FabricDataGenerator generator = new FabricDataGenerator(output);
        FabricLoader.getInstance().getEntrypoints("fabric-datagen", DataGeneratorEntrypoint.class)
                .forEach(entrypoint -> entrypoint.onInitializeDataGenerator(generator));
        return output;
    }

    private static void handle(String line, GuiGraphicsExtractor frame) throws IOException {
        if (line.startsWith("/")) {
            try {
                DISPATCHER.execute(line.substring(1), message -> System.out.println(message.getString()));
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        } else if (line.equals("F2")) {
            Path file = FabricLoader.getInstance().getGameDir().resolve("screenshots")
                    .resolve(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss")) + ".png");
            Files.createDirectories(file.getParent());
            ImageIO.write(frame.getImage(), "png", file.toFile());
            System.out.println("Saved screenshot as " + file);
        } else {
            for (KeyMapping mapping : Minecraft.getInstance().options.keyMappings) {
                if (mapping.getName().equals(line)) mapping.setDown(!mapping.isDown());
            }
        }
    }
}
