/*
 * Builds a Cloth Config screen with a client category and a server category. The client category
 * edits the live client config from ModConfigs.CLIENT. The server category edits a common config
 * freshly read from disk. Default-constructed config objects supply each entry's reset value. Each
 * entry's save consumer writes its value back into one of the two edited objects. The saving
 * runnable then validates and saves both. The player message format is shown with '&' in place of
 * the section sign and converted back on save.
 */
package net.landano.chatreworked.client.screen;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import me.shedaniel.clothconfig2.impl.builders.SubCategoryBuilder;

import net.landano.chatreworked.config.ClientConfig;
import net.landano.chatreworked.config.CommonConfig;
import net.landano.chatreworked.config.ModConfigs;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class ModClothConfigScreen {
    /**
     * parent is the screen the config screen returns to when it closes.
     */
    public static Screen create(Screen parent) {
        // Client edits go into the object returned by get(), which is later saved by the
        // no-argument save().
        ClientConfig clientConfig = ModConfigs.CLIENT.get();
        // Common edits go into this copy read from disk, which is then passed explicitly to save.
        CommonConfig commonConfig = ModConfigs.COMMON.readFromDisk();
        // These fresh instances are used only to read default values for the reset buttons.
        ClientConfig clientDefaults = new ClientConfig();
        CommonConfig commonDefaults = new CommonConfig();

        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(t("title"));
        ConfigEntryBuilder entries = builder.entryBuilder();

        ConfigCategory client = builder.getOrCreateCategory(t("category.client"));
        client.addEntry(entries.startBooleanToggle(t("client.play_mentioned_ping_sound.name"), clientConfig.playMentionedPingSound)
                .setDefaultValue(clientDefaults.playMentionedPingSound)
                .setTooltip(t("client.play_mentioned_ping_sound.description"))
                .setSaveConsumer(value -> clientConfig.playMentionedPingSound = value)
                .build());
        client.addEntry(entries.startBooleanToggle(t("client.show_image_upload_tutorial_hint.name"), clientConfig.showImageUploadTutorialHint)
                .setDefaultValue(clientDefaults.showImageUploadTutorialHint)
                .setTooltip(t("client.show_image_upload_tutorial_hint.description"))
                .setSaveConsumer(value -> clientConfig.showImageUploadTutorialHint = value)
                .build());
        client.addEntry(entries.startEnumSelector(t("client.images_download_location.name"), ClientConfig.ImagesDownloadLocation.class, clientConfig.imagesDownloadLocation)
                .setDefaultValue(clientDefaults.imagesDownloadLocation)
                .setTooltip(t("client.images_download_location.description"))
                .setSaveConsumer(value -> clientConfig.imagesDownloadLocation = value)
                .build());

        // Emoji entries are collected in a subcategory, which is added to the client category once
        // it is complete.
        SubCategoryBuilder emojis = entries.startSubCategory(t("client.emojis.name"));
        emojis.add(entries.startBooleanToggle(t("client.emojis.enable_emoji_picker.name"), clientConfig.emojis.enableEmojiPicker)
                .setDefaultValue(clientDefaults.emojis.enableEmojiPicker)
                .setTooltip(t("client.emojis.enable_emoji_picker.description"))
                .setSaveConsumer(value -> clientConfig.emojis.enableEmojiPicker = value)
                .build());
        emojis.add(entries.startBooleanToggle(t("client.emojis.show_unsupported_emojis_in_picker.name"), clientConfig.emojis.showUnsupportedEmojisInPicker)
                .setDefaultValue(clientDefaults.emojis.showUnsupportedEmojisInPicker)
                .setTooltip(t("client.emojis.show_unsupported_emojis_in_picker.description"))
                .setSaveConsumer(value -> clientConfig.emojis.showUnsupportedEmojisInPicker = value)
                .build());
        emojis.add(entries.startBooleanToggle(t("client.emojis.enable_emoji_shortcode_replacement.name"), clientConfig.emojis.enableEmojiShortcodeReplacement)
                .setDefaultValue(clientDefaults.emojis.enableEmojiShortcodeReplacement)
                .setTooltip(t("client.emojis.enable_emoji_shortcode_replacement.description"))
                .setSaveConsumer(value -> clientConfig.emojis.enableEmojiShortcodeReplacement = value)
                .build());
        emojis.add(entries.startBooleanToggle(t("client.emojis.override_supported_emoji_font.name"), clientConfig.emojis.overrideSupportedEmojiRenderFont)
                .setDefaultValue(clientDefaults.emojis.overrideSupportedEmojiRenderFont)
                .setTooltip(t("client.emojis.override_supported_emoji_font.description"))
                .setSaveConsumer(value -> clientConfig.emojis.overrideSupportedEmojiRenderFont = value)
                .build());
        client.addEntry(emojis.build());

        ConfigCategory server = builder.getOrCreateCategory(t("category.server"));
        // Text descriptions are read-only notes shown above the editable server fields.
        server.addEntry(entries.startTextDescription(t("server.restart_note").withStyle(ChatFormatting.BOLD)).build());
        server.addEntry(entries.startTextDescription(t("server.player_message_format.formatting_note").withStyle(ChatFormatting.GRAY)).build());
        // The stored format uses section-sign codes but is edited with '&'. Example: "§aHi" is
        // shown as "&aHi" and saved back as "§aHi".
        server.addEntry(entries.startStrField(t("server.player_message_format.name"), formattingToGui(commonConfig.playerMessageFormat))
                .setDefaultValue(formattingToGui(commonDefaults.playerMessageFormat))
                .setTooltip(t("server.player_message_format.description"))
                .setSaveConsumer(value -> commonConfig.playerMessageFormat = formattingFromGui(value))
                .build());
        server.addEntry(entries.startEnumSelector(t("server.at_everyone_permission.name"), CommonConfig.AtEveryonePermission.class, commonConfig.atEveryonePermission)
                .setDefaultValue(commonDefaults.atEveryonePermission)
                .setTooltip(t("server.at_everyone_permission.description"))
                .setSaveConsumer(value -> commonConfig.atEveryonePermission = value)
                .build());

        SubCategoryBuilder images = entries.startSubCategory(t("server.images.name"));
        images.add(entries.startBooleanToggle(t("server.images.allow_images.name"), commonConfig.images.allowImages)
                .setDefaultValue(commonDefaults.images.allowImages)
                .setTooltip(t("server.images.allow_images.description"))
                .setSaveConsumer(value -> commonConfig.images.allowImages = value)
                .build());
        // The editor limits the image count per message to 0 through 32.
        images.add(entries.startIntField(t("server.images.max_message_images.name"), commonConfig.images.maxMessageImages)
                .setDefaultValue(commonDefaults.images.maxMessageImages)
                .setMin(0)
                .setMax(32)
                .setTooltip(t("server.images.max_message_images.description"))
                .setSaveConsumer(value -> commonConfig.images.maxMessageImages = value)
                .build());
        images.add(entries.startBooleanToggle(t("server.images.delete_imgs_on_quit.name"), commonConfig.images.deletePlayerImagesOnQuitting)
                .setDefaultValue(commonDefaults.images.deletePlayerImagesOnQuitting)
                .setTooltip(t("server.images.delete_imgs_on_quit.description"))
                .setSaveConsumer(value -> commonConfig.images.deletePlayerImagesOnQuitting = value)
                .build());
        // The KiB size fields below have only a lower bound of 0 and no upper limit.
        images.add(entries.startIntField(t("server.images.max_image_size.name"), commonConfig.images.maxImageSizeKiB)
                .setDefaultValue(commonDefaults.images.maxImageSizeKiB)
                .setMin(0)
                .setTooltip(t("server.images.max_image_size.description"))
                .setSaveConsumer(value -> commonConfig.images.maxImageSizeKiB = value)
                .build());
        images.add(entries.startIntField(t("server.images.max_stored_per_player.name"), commonConfig.images.maxServerStoredPerPlayerImageDataKiB)
                .setDefaultValue(commonDefaults.images.maxServerStoredPerPlayerImageDataKiB)
                .setMin(0)
                .setTooltip(t("server.images.max_stored_per_player.description"))
                .setSaveConsumer(value -> commonConfig.images.maxServerStoredPerPlayerImageDataKiB = value)
                .build());
        images.add(entries.startIntField(t("server.images.compression_target.name"), commonConfig.images.imageCompressionTargetKiB)
                .setDefaultValue(commonDefaults.images.imageCompressionTargetKiB)
                .setMin(0)
                .setTooltip(t("server.images.compression_target.description"))
                .setSaveConsumer(value -> commonConfig.images.imageCompressionTargetKiB = value)
                .build());
        server.addEntry(images.build());

        // Runs when the user saves. Each config is validated immediately before it is written,
        // client first, then common.
        builder.setSavingRunnable(() -> {
            clientConfig.validate();
            ModConfigs.CLIENT.save();
            commonConfig.validate();
            ModConfigs.COMMON.save(commonConfig);
        });

        return builder.build();
    }

    /**
     * Every label and tooltip key shares the "gui.chatreworked.config." prefix.
     */
    private static MutableComponent t(String key) {
        return Component.translatable("gui.chatreworked.config." + key);
    }

    private static String formattingToGui(String value) {
        // Replaces every section sign, including one not followed by a formatting code.
        return value.replace('\u00A7', '&');
    }

    // Turns "&x" formatting codes typed in the GUI back into section-sign codes
    private static String formattingFromGui(String value) {
        StringBuilder result = new StringBuilder(value.length());

        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // An '&' in the last position has no following character and is kept as a literal.
            if (c == '&' && i + 1 < value.length()) {
                // Codes are lowercased, so "&A" becomes "§a".
                char code = Character.toLowerCase(value.charAt(i + 1));
                // Only digits, a to f, k to o and r count as codes. Example: "&zHi" stays
                // unchanged, while "&6Hi & you&" becomes "§6Hi & you&".
                if ("0123456789abcdefklmnor".indexOf(code) >= 0) {
                    result.append('\u00A7').append(code);
                    // Skips the code character, which has already been appended.
                    i++;
                    continue;
                }
            }

            result.append(c);
        }

        return result.toString();
    }
}
