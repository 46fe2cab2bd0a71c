/*
 * NeoForge entry point for the shared mod. It hands the mod event bus to Balm and runs the common
 * config and networking setup inside Balm's initializer, then attaches chat routing bridges only
 * for chat mods that are present.
 */
package net.landano.chatreworked.neoforge;

import net.blay09.mods.balm.api.Balm;
import net.blay09.mods.balm.neoforge.NeoForgeLoadContext;
import net.landano.chatreworked.ChatReworked;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;

@Mod("chatreworked")
public final class ChatReworkedNeoForge {
    public ChatReworkedNeoForge(IEventBus modEventBus) {
        Balm.initializeMod("chatreworked", new NeoForgeLoadContext(modEventBus), registrars -> {
            ChatReworked.init(FMLPaths.CONFIGDIR.get());
            ChatReworked.initNetworking();
        });

        // The bridge is given as a class name string, so it is referenced only when a mod with
        // that id is loaded.
        Balm.initializeIfLoaded(
                "localizedchat",
                "net.landano.chatreworked.server.compat.chat.forge.NeoForgeLocalizedChatRoutingBridge"
        );

        Balm.initializeIfLoaded(
                "proximitychat",
                "net.landano.chatreworked.server.compat.chat.forge.NeoForgeProximityChatRoutingBridge"
        );
    }
}
