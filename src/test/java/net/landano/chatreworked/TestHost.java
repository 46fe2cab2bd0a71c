package net.landano.chatreworked;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.landano.chatreworked.neoforge.ChatReworkedNeoForge;
import net.landano.chatreworked.neoforge.client.ChatReworkedNeoForgeClient;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.FMLPaths;

import standin.StandInLauncher;

/**
 * Boots the mod once per test JVM through its entry points on the stand-in host, as start.sh does,
 * from an empty game folder so the first boot writes fresh config files.
 */
public final class TestHost {
    private TestHost() {
    }

    public static Minecraft boot() {
        // No server means the host has not booted in this JVM yet. Booting only once lets all test
        // classes share one game.
        if (StandInLauncher.server() == null) {
            deleteTree(FMLPaths.GAMEDIR.get());
            StandInLauncher.boot(ChatReworkedNeoForge.class, ChatReworkedNeoForgeClient.class);
        }
        return Minecraft.getInstance();
    }

    public static MinecraftServer server() {
        boot();
        return StandInLauncher.server();
    }

    public static void deleteTree(Path root) {
        if (!Files.exists(root)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(root)) {
            // Reverse order deletes children before their folders. A delete that fails is not
            // reported.
            paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
