/*
 * Client-only NeoForge setup. The constructor registers a config screen factory that delegates to
 * NeoForgeConfigScreens with the parent screen. The client setup event, received through the
 * class-level subscription, attaches the chat heads bridge when that mod is present and then
 * starts the client side with the game's config directory.
 */
package net.landano.chatreworked.neoforge.client;

import net.blay09.mods.balm.api.Balm;
import net.landano.chatreworked.client.ChatReworkedClient;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod(value = "chatreworked", dist = Dist.CLIENT)
@EventBusSubscriber(modid = "chatreworked", value = Dist.CLIENT)
public final class ChatReworkedNeoForgeClient {
    public ChatReworkedNeoForgeClient(ModContainer container) {
        container.registerExtensionPoint(
                IConfigScreenFactory.class,
                (modContainer, parent) -> NeoForgeConfigScreens.create(parent)
        );
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        Balm.initializeIfLoaded(
                "chat_heads",
                "net.landano.chatreworked.client.compat.chatheads.neoforge.NeoForgeChatHeadsBridge"
        );
        ChatReworkedClient.initClient(FMLPaths.CONFIGDIR.get());
    }
}
