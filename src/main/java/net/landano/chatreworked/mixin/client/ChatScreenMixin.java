package net.landano.chatreworked.mixin.client;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.landano.chatreworked.client.access.AttachmentChipWidgetsAccess;
import net.landano.chatreworked.client.access.ChatScreenFocusingAccess;
import net.landano.chatreworked.client.chat.ClientChatComposerState;
import net.landano.chatreworked.client.chat.emoji.EmojiCatalog;
import net.landano.chatreworked.client.chat.image.ChatImageDropHandler;
import net.landano.chatreworked.client.chat.image.ClientChatImageMessageSender;
import net.landano.chatreworked.client.chat.tutorial.ClientChatTutorialHandler;
import net.landano.chatreworked.client.screen.ImageAttachmentChipOverlayWidget;
import net.landano.chatreworked.common.network.ModNetworking;
import net.landano.chatreworked.common.network.packets.EditMessageC2SPacket;
import net.landano.chatreworked.config.ModConfigs;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Joins the composer to the chat screen: image chips above the input, files dropped on the
 * screen, the upload hint, emoji shortcodes, and sending every non-command line as the mod's own
 * message or edit.
 */
@Mixin(ChatScreen.class)
public abstract class ChatScreenMixin extends Screen implements AttachmentChipWidgetsAccess, ChatScreenFocusingAccess {
    /**
     * Word characters, + and - between colons: ":smile:" captures "smile" and ":+1:" captures
     * "+1". Matches do not overlap, so in ":a:b:" only "a" is tried.
     */
    @Unique
    private static final Pattern chatreworked$shortcode = Pattern.compile(":([\\w+-]+):");

    @Shadow
    protected EditBox input;
    /**
     * The text that vanilla's init puts into the new input box.
     */
    @Shadow
    private String initial;

    protected ChatScreenMixin(Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("HEAD"))
    private void chatreworked$keepDraft(CallbackInfo ci) {
        // A dialog over the chat returns to this screen, which is initialised again; the input it
        // makes then starts from what was typed.
        if (this.input != null) {
            // input is null on the first init. After that, the old box still holds the draft.
            this.initial = this.input.getValue();
        }
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void chatreworked$init(CallbackInfo ci) {
        // Attachments outlive the screen, so the chips are rebuilt whenever the chat is opened.
        this.chatreworked$rebuildChipWidgets();
    }

    @Override
    public void chatreworked$rebuildChipWidgets() {
        // Iterates over a copy because removeWidget changes children() during the loop.
        for (GuiEventListener child : List.copyOf(this.children())) {
            if (child instanceof ImageAttachmentChipOverlayWidget) {
                this.removeWidget(child);
            }
        }
        // Chip 0 (12 px high) ends 2 px above the input's background, which starts 14 px above the
        // bottom; the widget stacks the later ones upward by index.
        for (int i = 0; i < ClientChatComposerState.imageAttachmentCount(); i++) {
            // With a height of 240, chip 0 spans y 212 to 224, and the input background starts at
            // 226.
            this.addRenderableWidget(new ImageAttachmentChipOverlayWidget(2, this.height - 28, 160, 12, i));
        }
    }

    @Override
    public void chatreworked$focusChatInput() {
        // Used to hand the focus back after a chip took it.
        this.setFocused(this.input);
    }

    @Override
    public void onFilesDrop(List<Path> paths) {
        // Screen's hook for files dropped onto the window.
        ChatImageDropHandler.handle(this, paths);
    }

    @Inject(method = "mouseClicked", at = @At("RETURN"))
    private void chatreworked$rebuildAfterChipCancel(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        // A cancelled chip only removes its own image, so the rest are rebuilt to keep their
        // indexes in step with the attachment list; the clicked chip took the focus, so the input
        // gets it back.
        if (this.children().stream().anyMatch(child -> child instanceof ImageAttachmentChipOverlayWidget chip && chip.removed)) {
            this.chatreworked$rebuildChipWidgets();
            this.chatreworked$focusChatInput();
        }
    }

    @Inject(method = "handleChatInput", at = @At("HEAD"), cancellable = true)
    private void chatreworked$sendMessage(String message, boolean addToRecentChat, CallbackInfo ci) {
        // The trimmed text is what gets sent and stored, so "  /tp" also counts as a command.
        String text = message.trim();
        // Commands keep vanilla's path so the server's command system still receives them. The
        // input is emptied first: a screen the command opens returns to this chat, whose draft
        // would otherwise bring the sent line back.
        if (text.startsWith("/")) {
            this.input.setValue("");
            return;
        }
        // From here on, vanilla's own sending never runs for this line.
        ci.cancel();
        // An image-only message is allowed; a blank line without images sends nothing, as in
        // vanilla.
        if (text.isEmpty() && ClientChatComposerState.imageAttachmentCount() == 0) {
            return;
        }
        // Image-only messages are not added to the recent history.
        if (addToRecentChat && !text.isEmpty()) {
            this.minecraft.gui.getChat().addRecentChat(text);
        }
        // While an edit is active, only the text is sent; the reply target and attachments are
        // not.
        ClientChatComposerState.editing().ifPresentOrElse(
                id -> ModNetworking.sendToServer(new EditMessageC2SPacket(id, text)),
                () -> ClientChatImageMessageSender.sendMessageWithImages(text, ClientChatComposerState.replyingTo(), ClientChatComposerState.imageAttachments()));
        // A refusal opens a dialog over the chat and sends nothing, so the draft stays for another
        // try.
        if (this.minecraft.screen == this) {
            ClientChatComposerState.clear();
        }
    }

    @Inject(method = "onEdited", at = @At("TAIL"))
    private void chatreworked$replaceShortcodes(String value, CallbackInfo ci) {
        // setValue reports the replaced text back here, where no known shortcode is left.
        if (ModConfigs.CLIENT.get().emojis.enableEmojiShortcodeReplacement) {
            // quoteReplacement keeps a $ or \ in the emoji literal. An unknown shortcode is
            // replaced by itself, so ":nope:" stays as typed.
            String replaced = chatreworked$shortcode.matcher(value).replaceAll(match ->
                    Matcher.quoteReplacement(EmojiCatalog.findSupportedEmoji(match.group(1)).orElse(match.group())));
            if (!replaced.equals(value)) {
                this.input.setValue(replaced);
            }
        }
    }

    /**
     * Fires just before the setScreen call that vanilla makes inside keyPressed.
     */
    @Inject(method = "keyPressed", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Minecraft;setScreen(Lnet/minecraft/client/gui/screens/Screen;)V"), cancellable = true)
    private void chatreworked$keepOpenedDialog(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
        // Sending may open an error dialog over the chat; vanilla's close after Enter would
        // dismiss it at once.
        if (this.minecraft.screen != this) {
            // Returning true reports the key as handled and skips that setScreen call.
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "render", at = @At("TAIL"))
    private void chatreworked$renderUploadHint(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // Shown where the first chip would be; it disappears for good once an image was attached.
        if (ModConfigs.CLIENT.get().showImageUploadTutorialHint && ClientChatComposerState.imagesAllowed
                && !ClientChatTutorialHandler.getHasAttachedImage()) {
            // y = height - 26 is chip 0's top (height - 28) plus 2. 0xFFAAAAAA is opaque grey in
            // ARGB.
            graphics.drawString(this.font, Component.translatable("gui.chatreworked.image_upload_hint"), 4, this.height - 26, 0xFFAAAAAA);
        }
    }
}
