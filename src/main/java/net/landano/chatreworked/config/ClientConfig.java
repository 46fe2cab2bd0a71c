/*
 * Client-only preferences that Jankson loads from the config file: mention ping sound,
 * image-upload hint, download folder, and a nested Emojis group. Each @Comment text is written
 * beside its field in the file, and validate repairs the one field that can end up invalid after
 * loading.
 */
package net.landano.chatreworked.config;

import blue.endless.jankson.Comment;

public class ClientConfig {
    @Comment("""
            
            Default: true
            Whether to play a ping sound when you get mentioned in chat.
            """)
    public boolean playMentionedPingSound = true;

    @Comment("""
            
            Default: true
            Whether to display a hint on how to upload images in the chat screen until you upload one.
            """)
    public boolean showImageUploadTutorialHint = true;

    @Comment("""
            
            Default: USER_DOWNLOADS
            
            Available choices:
            USER_DOWNLOADS - Your Downloads folder
            MODPACK_DIR - <minecraft instance>/chatreworked/
            
            Where downloaded image attachments should be saved to.
            """)
    public ImagesDownloadLocation imagesDownloadLocation = ImagesDownloadLocation.USER_DOWNLOADS;

    /**
     * USER_DOWNLOADS is both the field default and the value that validate restores.
     */
    public enum ImagesDownloadLocation {
        USER_DOWNLOADS, MODPACK_DIR
    }

    /**
     * Held as a nested object, so the emoji settings sit in their own group in the file.
     */
    public Emojis emojis = new Emojis();

    public static class Emojis {
        @Comment("""
                
                Default: true
                When this is disabled, the button to open the emoji picker in the chat screen as well as the Ctrl+E shortcut are removed.
                """)
        public boolean enableEmojiPicker = true;

        @Comment("""
                
                Default: true
                Whether to show emojis that are not supported by Chat Reworked (emojis that are not retextured by the mod) in the emoji picker widget.
                """)
        public boolean showUnsupportedEmojisInPicker = true;

        @Comment("""
                
                Default: true
                Whether emoji shortcodes, such as ":fire:" or ":sob:", should be replaced with their corresponding emojis when typed into a text area.
                """)
        public boolean enableEmojiShortcodeReplacement = true;

        @Comment("""
                
                Default: true
                Whether Chat Reworked's supported emoji textures should override fonts provided by other resource packs.
                Disable this if you have another resource pack installed that retextures emojis.
                """)
        public boolean overrideSupportedEmojiRenderFont = true;
    }

    /**
     * Only the download location is checked, because a boolean primitive can never be null. A null
     * location is reset to USER_DOWNLOADS so that readers of the field never see null.
     */
    public void validate() {
        if (imagesDownloadLocation == null) {
            imagesDownloadLocation = ImagesDownloadLocation.USER_DOWNLOADS;
        }
    }
}
