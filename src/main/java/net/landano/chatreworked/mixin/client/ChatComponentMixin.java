/*
 * Replaces vanilla chat HUD rendering, scrolling and click lookup with a per-component
 * PixelChatRenderer, which is created when the ChatComponent is constructed and exposed through
 * ChatComponentRendererAccess. System messages added to the vanilla component are copied into
 * ClientUnifiedChatStore after addMessage finishes. Clearing the chat empties that store and
 * resets the renderer's scroll, as do rescaling and vanilla scroll resets. Any ChatFocusedScreen
 * makes the chat count as focused.
 */
package net.landano.chatreworked.mixin.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.landano.chatreworked.client.access.ChatComponentRendererAccess;
import net.landano.chatreworked.client.chat.ClientUnifiedChatStore;
import net.landano.chatreworked.client.render.PixelChatRenderer;
import net.landano.chatreworked.client.screen.ChatFocusedScreen;
import net.minecraft.client.GuiMessageTag;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.network.chat.Style;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ChatComponent.class)
public abstract class ChatComponentMixin implements ChatComponentRendererAccess {
    @Unique
    private PixelChatRenderer chatreworked$renderer;

    @Shadow
    @Final
    private Minecraft minecraft;

    @Override
    public PixelChatRenderer chatreworked$getRenderer() {
        return chatreworked$renderer;
    }

    /**
     * The renderer is created at the end of the constructor, so it exists before any other
     * injected method here dereferences it.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void chatreworked$init(Minecraft minecraft, CallbackInfo ci) {
        this.chatreworked$renderer = new PixelChatRenderer((ChatComponent) (Object) this);
    }

    /**
     * Cancelling at HEAD skips the whole vanilla render. The flush pushes out batched draws, and
     * the shader colour is reset to opaque white so that any tint the renderer left set does not
     * leak into later GUI drawing.
     */
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void chatreworked$render(GuiGraphics graphics, int currentTick, int mouseX, int mouseY, boolean focused, CallbackInfo ci) {
        this.chatreworked$renderer.render(graphics, currentTick, mouseX, mouseY);
        graphics.flush();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        ci.cancel();
    }

    /**
     * Runs after vanilla has stored the message and records it with the current GUI tick count.
     */
    @Inject(method = "addMessage(Lnet/minecraft/network/chat/Component;Lnet/minecraft/network/chat/MessageSignature;Lnet/minecraft/client/GuiMessageTag;)V", at = @At("TAIL"))
    private void chatreworked$addSystemMessage(Component component, @Nullable MessageSignature messageSignature, @Nullable GuiMessageTag guiMessageTag, CallbackInfo ci) {
        ClientUnifiedChatStore.addSystemMessage(component, guiMessageTag, this.minecraft.gui.getGuiTicks());
    }

    @Inject(method = "clearMessages", at = @At("TAIL"))
    private void chatreworked$clearMessages(boolean clearHistory, CallbackInfo ci) {
        // Both steps run whatever the value of clearHistory.
        ClientUnifiedChatStore.clear();
        this.chatreworked$renderer.resetScroll();
    }

    @Inject(method = "resetChatScroll", at = @At("HEAD"))
    private void chatreworked$resetScroll(CallbackInfo ci) {
        this.chatreworked$renderer.resetScroll();
    }

    @Inject(method = "rescaleChat", at = @At("TAIL"))
    private void chatreworked$rescaleChat(CallbackInfo ci) {
        this.chatreworked$renderer.resetScroll();
    }

    /**
     * Cancelling means vanilla's own scroll offset is not changed by this call, and the scroll
     * amount goes to the renderer instead.
     */
    @Inject(method = "scrollChat", at = @At("HEAD"), cancellable = true)
    private void chatreworked$scrollChat(int lines, CallbackInfo ci) {
        this.chatreworked$renderer.scrollLines(lines);
        ci.cancel();
    }

    /**
     * Only a click the renderer handles returns true early; otherwise vanilla's queue-click
     * handling continues.
     */
    @Inject(method = "handleChatQueueClicked", at = @At("HEAD"), cancellable = true)
    private void chatreworked$handleCustomClick(double mouseX, double mouseY, CallbackInfoReturnable<Boolean> cir) {
        if (this.chatreworked$renderer.clickCurrentMouse()) {
            cir.setReturnValue(true);
        }
    }

    /**
     * Always overrides vanilla with whatever the renderer returns, including null, so vanilla's
     * own hit test never runs.
     */
    @Inject(method = "getClickedComponentStyleAt", at = @At("HEAD"), cancellable = true)
    private void chatreworked$getClickedComponentStyleAt(double mouseX, double mouseY, CallbackInfoReturnable<Style> cir) {
        Style style = this.chatreworked$renderer.styleAt(mouseX, mouseY);
        cir.setReturnValue(style);
    }

    /**
     * Other screens fall through to vanilla's own focus check.
     */
    @Inject(method = "isChatFocused", at = @At("HEAD"), cancellable = true)
    private void chatreworked$setChatFocused(CallbackInfoReturnable<Boolean> cir) {
        if (this.minecraft.screen instanceof ChatFocusedScreen) {
            cir.setReturnValue(true);
        }
    }
}
