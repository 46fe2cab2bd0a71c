package net.landano.chatreworked.client.chat.emoji;

import java.util.List;

/**
 * One catalog emoji; supported means the mod draws it itself and gives it shortcodes.
 */
public record EmojiEntry(String value, String name, List<String> aliases, List<String> keywords, boolean supported) {
}
