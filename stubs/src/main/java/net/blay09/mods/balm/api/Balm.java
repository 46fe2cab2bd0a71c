// Stand-in for Balm: the entry point to its events, networking and commands.
package net.blay09.mods.balm.api;

import java.util.Set;
import java.util.function.Consumer;

import net.blay09.mods.balm.api.command.BalmCommands;
import net.blay09.mods.balm.api.event.BalmEvents;
import net.blay09.mods.balm.api.network.BalmNetworking;
import net.blay09.mods.balm.neoforge.NeoForgeLoadContext;

public final class Balm {
    // The only mods present in the stand-in host.
    private static final Set<String> LOADED_MODS = Set.of("minecraft", "neoforge", "balm", "cloth_config", "chatreworked");
    private static final BalmEvents EVENTS = new BalmEvents();
    private static final BalmNetworking NETWORKING = new BalmNetworking();
    private static final BalmCommands COMMANDS = new BalmCommands();

    private Balm() {
    }

    /** Runs the initializer now; the mod uses none of Balm's registrars, so it receives the load context. */
    public static void initializeMod(String modId, NeoForgeLoadContext context, Consumer<Object> initializer) {
        initializer.accept(context);
    }

    /** Instantiates the class only when its mod is loaded, so a class for an absent mod is never loaded. */
    public static void initializeIfLoaded(String modId, String className) {
        if (!isModLoaded(modId)) {
            return;
        }
        try {
            Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not initialize " + className, e);
        }
    }

    public static boolean isModLoaded(String modId) {
        // The mod list is fixed here, unlike Balm, which asks the mod loader which mods are
        // present.
        return LOADED_MODS.contains(modId);
    }

    public static BalmEvents getEvents() {
        return EVENTS;
    }

    public static BalmNetworking getNetworking() {
        return NETWORKING;
    }

    public static BalmCommands getCommands() {
        return COMMANDS;
    }
}
