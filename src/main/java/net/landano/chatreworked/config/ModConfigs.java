package net.landano.chatreworked.config;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.function.Supplier;

import blue.endless.jankson.Jankson;
import blue.endless.jankson.JsonElement;
import blue.endless.jankson.JsonObject;
import blue.endless.jankson.api.SyntaxError;

import net.landano.chatreworked.ChatReworked;

/**
 * The two JSON5 settings files in the config folder. Until init runs, get() returns defaults.
 */
public final class ModConfigs {
    /**
     * Shared for writing and for converting values. Reads build their own parser.
     */
    private static final Jankson jankson = Jankson.builder().build();

    /**
     * Both holders are created when the class loads and hold defaults until their init runs.
     */
    public static final Holder<CommonConfig> COMMON = new Holder<>("chatreworked-common.json5", CommonConfig::new, CommonConfig::validate);
    public static final Holder<ClientConfig> CLIENT = new Holder<>("chatreworked-client.json5", ClientConfig::new, ClientConfig::validate);

    private ModConfigs() {
    }

    public static void initCommon(Path configDir) {
        COMMON.init(configDir);
    }

    public static void initClient(Path configDir) {
        CLIENT.init(configDir);
    }

    /**
     * file stays null until init. Before that, reload gives validated defaults and save does
     * nothing.
     */
    public static final class Holder<T> {
        private final String fileName;
        private final Supplier<T> defaults;
        private final Consumer<T> validator;
        private Path file;
        private T current;

        private Holder(String fileName, Supplier<T> defaults, Consumer<T> validator) {
            this.fileName = fileName;
            this.defaults = defaults;
            this.validator = validator;
            // Set here so that get() works before init.
            this.current = defaults.get();
        }

        private void init(Path configDir) {
            file = configDir.resolve(fileName);
            reload();
        }

        public T get() {
            return current;
        }

        /**
         * Makes the file's values current; a missing file is first written with defaults.
         */
        public void reload() {
            // If writing the defaults fails, readFromDisk finds no file and returns defaults.
            if (file != null && !Files.exists(file)) {
                save(defaults.get());
            }

            // current is replaced with a new object, so a reference taken earlier keeps the old
            // values.
            current = readFromDisk();
        }

        /**
         * A fresh, validated copy of the file's values that is not made current. A file that does
         * not parse gives defaults and is left as it is for the player to fix.
         */
        public T readFromDisk() {
            // Starting from defaults means keys missing from the file keep their default values.
            T config = defaults.get();
            if (file != null && Files.exists(file)) {
                try {
                    // A parser that once failed keeps failing, so each read gets its own.
                    readInto(config, Jankson.builder().build().load(file.toFile()));
                } catch (IOException | SyntaxError e) {
                    ChatReworked.LOGGER.error("Could not read {}, using defaults", file, e);
                    config = defaults.get();
                }
            }

            // Runs on every path, defaults included. The Consumer can only change the object in
            // place.
            validator.accept(config);
            return config;
        }

        public void save() {
            save(current);
        }

        /**
         * Writes the given object without making it current; the common file is read again at the
         * next server start.
         */
        public void save(T config) {
            if (file == null) {
                return;
            }

            try {
                Files.createDirectories(file.getParent());
                // Jankson escapes all non-ASCII text; the section sign is written as itself, since
                // the format's comment tells players to type it.
                String json = jankson.toJson(config).toJson(true, true)
                        .replaceAll("(?<!\\\\)((?:\\\\\\\\)*)\\\\u00a7", "$1\u00A7");
                Files.writeString(file, json, StandardCharsets.UTF_8);
            } catch (IOException e) {
                // A failed write is only logged; the caller is not told.
                ChatReworked.LOGGER.error("Could not write {}", file, e);
            }
        }
    }

    /**
     * Reads field by field, so one broken value keeps its default instead of costing its
     * neighbours (Jankson's own fromJson drops a whole nested section on one bad field). Values
     * Jankson cannot convert come back null and keep their default.
     */
    private static void readInto(Object target, JsonObject json) {
        // getFields returns public fields, inherited ones included. Static fields are skipped
        // below.
        for (Field field : target.getClass().getFields()) {
            JsonElement element = json.get(field.getName());
            // Keys in the file that match no field are ignored.
            if (element == null || Modifier.isStatic(field.getModifiers())) {
                continue;
            }

            try {
                Object current = field.get(target);
                // A nested object is read into the instance that already exists, so its own
                // missing keys keep their defaults. If the field is null, the value is converted
                // whole instead.
                if (element instanceof JsonObject object && current != null) {
                    readInto(current, object);
                    continue;
                }

                Object value = jankson.getMarshaller().marshall(field.getType(), element);
                if (value != null) {
                    field.set(target, value);
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                ChatReworked.LOGGER.warn("Ignoring bad config value {}", field.getName(), e);
            }
        }
    }
}
