// Stand-in for Minecraft: the en_us translations of Minecraft and of every mod on the class path.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * Loads en_us once, on first use, from the class path for Minecraft and each listed mod, and never
 * reloads it; Minecraft instead installs the language chosen in its options, built from resource
 * packs.
 */
public class Language {
    /**
     * A line match stands in for a TOML parser: only a double-quoted modId at the start of a line
     * under a [[mods]] header is taken.
     */
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"");
    private static Language instance;

    private final Map<String, String> translations;

    private Language(Map<String, String> translations) {
        this.translations = translations;
    }

    /** Loaded on first use: Minecraft's own file, then each mod's (as listed under [[mods]] in its neoforge.mods.toml). */
    public static Language getInstance() {
        if (instance == null) {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = Language.class.getClassLoader();
            }
            Map<String, String> translations = new HashMap<>();
            try {
                List<String> modIds = new ArrayList<>(List.of("minecraft"));
                for (URL toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                    modIds.addAll(modIds(toml));
                }
                for (String modId : modIds) {
                    for (URL lang : Collections.list(loader.getResources("assets/" + modId + "/lang/en_us.json"))) {
                        try (Reader reader = new InputStreamReader(lang.openStream(), StandardCharsets.UTF_8)) {
                            for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                                translations.put(entry.getKey(), entry.getValue().getAsString());
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            instance = new Language(translations);
        }
        return instance;
    }

    private static List<String> modIds(URL toml) throws IOException {
        List<String> ids = new ArrayList<>();
        boolean inMods = false;
        String text;
        try (InputStream in = toml.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String line : text.split("\n")) {
            if (line.trim().startsWith("[")) {
                inMods = line.trim().equals("[[mods]]");
            }
            Matcher matcher = MOD_ID.matcher(line);
            if (inMods && matcher.find()) {
                ids.add(matcher.group(1));
            }
        }
        return ids;
    }

    /** The translation, or the key itself when there is none, as vanilla shows unknown keys. */
    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return translations.getOrDefault(key, fallback);
    }

    /** Left to right only: the text's code points in order, each with its resolved style. */
    public FormattedCharSequence getVisualOrder(FormattedText text) {
        List<Integer> codePoints = new ArrayList<>();
        List<Style> styles = new ArrayList<>();
        text.visit((style, piece) -> {
            piece.codePoints().forEach(codePoint -> {
                codePoints.add(codePoint);
                styles.add(style);
            });
            return Optional.empty();
        }, Style.EMPTY);
        return FormattedCharSequence.of(codePoints.stream().mapToInt(Integer::intValue).toArray(), styles.toArray(new Style[0]));
    }
}
