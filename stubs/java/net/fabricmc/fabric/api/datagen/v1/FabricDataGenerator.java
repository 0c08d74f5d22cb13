package net.fabricmc.fabric.api.datagen.v1;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Stand-in for Fabric's data generator: a pack is the output folder, where its providers (none here) would write. */
public final class FabricDataGenerator {
    private final Path outputDir;

    public FabricDataGenerator(Path outputDir) {
        this.outputDir = outputDir;
    }

    public Pack createPack() {
        try {
            return new Pack(Files.createDirectories(outputDir));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public record Pack(Path outputDir) {
    }
}
