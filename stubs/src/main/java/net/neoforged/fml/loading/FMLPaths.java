// Stand-in for NeoForge: the game and config folders, taken from system properties (default under ./run).
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR("chatreworked.gameDir", "run"),
    CONFIGDIR("chatreworked.configDir", "run/config");

    private final String property;
    private final String fallback;

    FMLPaths(String property, String fallback) {
        this.property = property;
        this.fallback = fallback;
    }

    /** The folder, created if missing, as the loader has it ready before any mod runs. */
    public Path get() {
        Path path = Path.of(System.getProperty(property, fallback)).toAbsolutePath();
        try {
            return Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
