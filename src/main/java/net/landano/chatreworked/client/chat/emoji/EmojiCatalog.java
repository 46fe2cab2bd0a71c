/*
 * Loads a JSON emoji list from the mod's resources once and answers lookups against it. Each entry
 * records its emoji string, name, aliases, keywords and whether it belongs to a fixed set of
 * supported emojis. A shortcode map is built lazily from the entries and maps the normalized names
 * and aliases of supported emojis to their emoji strings. Unsupported entries stay in the list but
 * cannot be found by shortcode. A separate set of code points, filled from the supported set at
 * class load, answers per-character checks without touching the JSON.
 */
package net.landano.chatreworked.client.chat.emoji;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class EmojiCatalog {
    private static final String CATALOG_PATH = "/assets/chatreworked/emojis/emoji_catalog.json";
    /**
     * Membership in this set decides each entry's supported flag and seeds the code point set.
     */
    private static final Set<String> SUPPORTED_EMOJIS = Set.of(
            "\uD83D\uDE00", // grinning
            "\u263A", // smiling
            "\uD83D\uDE02", // joy
            "\uD83D\uDE0E", // sunglasses
            "\uD83D\uDE0D", // love
            "\uD83D\uDC4D", // thumbs up
            "\uD83D\uDE2D", // cry
            "\uD83D\uDD25", // fire
            "\uD83D\uDE14", // sad
            "\uD83D\uDE26", // frown, open mouth
            "\uD83D\uDE41", // frown
            "\u2639", // white frown
            "\uD83D\uDE0A", // warm smile
            "\uD83D\uDE10", // neutral
            "\uD83E\uDD13", // nerd
            "\uD83E\uDD28", // raised eyebrow
            "\uD83D\uDE20", // angry
            "\uD83D\uDE21", // rage
            "\uD83D\uDC80", // skull
            "\uD83D\uDE16", // confounded
            "\u2764", // heart
            "\uD83D\uDC4E", // thumbs down
            "\uD83D\uDE28", // fearful
            "\uD83D\uDE42", // slight smile
            "\uD83D\uDC46", // pointing up
            "\uD83D\uDC40", // eyes
            "\uD83D\uDE4F", // pray
            "\uD83E\uDD40", // wilted flower
            "\uD83D\uDC94", // broken heart
            "\uD83D\uDE32", // gasp
            "\uD83E\uDD2E", // vomit
            "\uD83E\uDD21", // clown
            "\uD83D\uDE43", // upside down
            "\uD83D\uDCA9", // poop
            "\uD83C\uDF89" // party
    );

    private static List<EmojiEntry> cachedEntries;
    private static Map<String, String> cachedShortcodes;
    /**
     * The set holds only the first code point of each supported string, so a check by one code
     * point matches any emoji that begins with it.
     */
    private static final IntSet SUPPORTED_CODE_POINTS = new IntOpenHashSet();

    static {
        for (String emoji : SUPPORTED_EMOJIS) {
            SUPPORTED_CODE_POINTS.add(emoji.codePointAt(0));
        }
    }

    private EmojiCatalog() {
    }

    public static List<EmojiEntry> getEntries() {
        // The catalog loads on first use; if loading throws, the cache stays null, so the next
        // call tries again.
        if (cachedEntries == null) {
            cachedEntries = loadEntries();
        }
        return cachedEntries;
    }

    public static Optional<String> findSupportedEmoji(String shortcode) {
        // Building the map calls getEntries, so a shortcode lookup can trigger the JSON load.
        if (cachedShortcodes == null) {
            cachedShortcodes = buildShortcodeMap();
        }
        // The argument is normalized the same way as the keys, so " Thumbs Up " finds "thumbs_up".
        return Optional.ofNullable(cachedShortcodes.get(normalizeShortcode(shortcode)));
    }

    public static boolean isSupportedCodePoint(int codePoint) {
        return SUPPORTED_CODE_POINTS.contains(codePoint);
    }

    private static Map<String, String> buildShortcodeMap() {
        Map<String, String> shortcodes = new HashMap<>();
        for (EmojiEntry entry : getEntries()) {
            if (!entry.supported()) {
                continue;
            }
            // putIfAbsent keeps the first value for a key, so when two emojis share a name or
            // alias, the one earlier in the JSON wins. Names and aliases share one key space.
            shortcodes.putIfAbsent(normalizeShortcode(entry.name()), entry.value());
            for (String alias : entry.aliases()) {
                shortcodes.putIfAbsent(normalizeShortcode(alias), entry.value());
            }
        }
        // Map.copyOf makes the result unmodifiable.
        return Map.copyOf(shortcodes);
    }

    private static String normalizeShortcode(String shortcode) {
        // The shortcode is trimmed, lowercased with the root locale so results do not vary by
        // system language, and has spaces turned into underscores; inner tabs and other whitespace
        // are kept.
        return shortcode.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
    }

    private static List<EmojiEntry> loadEntries() {
        InputStream stream = EmojiCatalog.class.getResourceAsStream(CATALOG_PATH);
        // A missing resource fails at once, with the path in the message.
        if (stream == null) {
            throw new IllegalStateException("Missing emoji catalog: " + CATALOG_PATH);
        }
        // The resource is decoded as UTF-8, and try-with-resources closes the reader and the
        // stream beneath it.
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            // The root must be a JSON array of objects. Each object needs string fields emoji and
            // name, while aliases and keywords are optional arrays of strings.
            JsonArray root = JsonParser.parseReader(reader).getAsJsonArray();
            List<EmojiEntry> entries = new ArrayList<>(root.size());
            for (JsonElement element : root) {
                JsonObject object = element.getAsJsonObject();
                String value = object.get("emoji").getAsString();
                String name = object.get("name").getAsString();
                List<String> aliases = new ArrayList<>();
                if (object.has("aliases")) {
                    for (JsonElement alias : object.getAsJsonArray("aliases")) {
                        aliases.add(alias.getAsString());
                    }
                }
                List<String> keywords = new ArrayList<>();
                if (object.has("keywords")) {
                    for (JsonElement keyword : object.getAsJsonArray("keywords")) {
                        keywords.add(keyword.getAsString());
                    }
                }
                // The supported flag comes from an exact string match against the fixed set, so a
                // variant with extra characters counts as unsupported.
                entries.add(new EmojiEntry(value, name, List.copyOf(aliases), List.copyOf(keywords), SUPPORTED_EMOJIS.contains(value)));
            }
            return List.copyOf(entries);
        } catch (Exception exception) {
            // Any parsing or shape error, including a missing emoji or name field, is wrapped in
            // IllegalStateException.
            throw new IllegalStateException("Failed to load emoji catalog", exception);
        }
    }
}
