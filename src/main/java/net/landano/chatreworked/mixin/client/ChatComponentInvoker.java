package net.landano.chatreworked.mixin.client;

import net.minecraft.client.gui.components.ChatComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes vanilla's private focus check, which ChatComponentMixin widens to ChatFocusedScreens.
 */
@Mixin(ChatComponent.class)
public interface ChatComponentInvoker {
    /**
     * Calls the private method by its name, so renaming it in the target class breaks this invoker
     * when the mixin is applied.
     */
    @Invoker("isChatFocused")
    boolean chatreworked$getChatFocused();
}
