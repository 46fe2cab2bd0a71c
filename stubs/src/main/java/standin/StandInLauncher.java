// The stand-in host's launcher: does NeoForge's part of starting the mod, then drives the client from stdin.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

public final class StandInLauncher {
    /** The local player's UUID, made from the name as an offline-mode game does. */
    public static final UUID PLAYER_ID = UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8));

    private static ModContainer container;
    private static MinecraftServer server;

    private StandInLauncher() {
    }

    /** Loads the given mod classes on the client as NeoForge would, then joins a fresh integrated server; once per JVM. */
    public static synchronized void boot(Class<?>... modClasses) {
        if (server != null) {
            return;
        }
        // The bus logs through Log4j, which has no backend here; its simple logger needs no setup warning.
        System.getProperties().putIfAbsent("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        IEventBus modBus = BusBuilder.builder().build();
        container = new ModContainer("chatreworked");
        Map<Class<?>, Object> injectable = Map.of(IEventBus.class, modBus, ModContainer.class, container, Dist.class, Dist.CLIENT);
        for (Class<?> modClass : modClasses) {
            Mod mod = modClass.getAnnotation(Mod.class);
            if (mod != null && (mod.dist().length == 0 || List.of(mod.dist()).contains(Dist.CLIENT))) {
                construct(modClass, injectable);
            }
        }
        for (Class<?> modClass : modClasses) {
            EventBusSubscriber subscriber = modClass.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && List.of(subscriber.value()).contains(Dist.CLIENT)) {
                modBus.register(modClass);
            }
        }
        modBus.post(new FMLClientSetupEvent());
        MinecraftServer started = new MinecraftServer();
        started.start();
        started.login("Player", PLAYER_ID, true);
        server = started;
        Minecraft.getInstance().setScreen(new ChatScreen(""));
    }

    /** The loader calls a mod's one public constructor, handing each parameter the object of its type. */
    private static void construct(Class<?> modClass, Map<Class<?>, Object> injectable) {
        Constructor<?>[] constructors = modClass.getConstructors();
        if (constructors.length != 1) {
            throw new IllegalStateException(modClass + " needs exactly one public constructor");
        }
        Object[] args = Arrays.stream(constructors[0].getParameterTypes()).map(type -> {
            if (!injectable.containsKey(type)) {
                throw new IllegalStateException(modClass + " asks for " + type + ", which the loader does not inject");
            }
            return injectable.get(type);
        }).toArray();
        try {
            constructors[0].newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Constructing " + modClass + " failed", e.getCause() != null ? e.getCause() : e);
        }
    }

    public static MinecraftServer server() {
        return server;
    }

    public static ModContainer container() {
        return container;
    }

    /** Boots the named mod classes, then types each stdin line into the chat (or drops files, or clicks a text) and prints the next frame. */
    public static void main(String[] args) throws Exception {
        Class<?>[] modClasses = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            modClasses[i] = Class.forName(args[i]);
        }
        boot(modClasses);
        Minecraft minecraft = Minecraft.getInstance();
        printFrame("start", minecraft.renderFrame());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            // Nothing open: the chat is opened first, as T would.
            if (minecraft.screen == null) {
                minecraft.setScreen(new ChatScreen(""));
            }
            if (line.startsWith("drop ")) {
                minecraft.dropFiles(Arrays.stream(line.substring(5).trim().split("\\s+")).map(Path::of).toList());
            } else if (line.startsWith("click ")) {
                clickText(minecraft, line.substring(6));
            } else {
                if (!(minecraft.screen instanceof ChatScreen)) {
                    minecraft.setScreen(new ChatScreen(""));
                }
                minecraft.typeText(line);
                minecraft.pressKey(257); // Enter
            }
            for (int tick = 0; tick < 3; tick++) {
                minecraft.runTick();
            }
            printFrame(line, minecraft.renderFrame());
        }
        server.stop();
        System.exit(0);
    }

    /** Clicks the middle of the topmost drawn text that holds the target. */
    private static void clickText(Minecraft minecraft, String target) {
        minecraft.renderFrame();
        List<GuiGraphics.Text> texts = minecraft.lastFrame().texts();
        for (int i = texts.size() - 1; i >= 0; i--) {
            GuiGraphics.Text text = texts.get(i);
            int at = text.text().indexOf(target);
            if (at >= 0) {
                minecraft.click(text.x() + minecraft.font.width(text.text().substring(0, at)) + minecraft.font.width(target) / 2.0, text.y() + 4);
                return;
            }
        }
        System.out.println("(no drawn text holds \"" + target + "\")");
    }

    private static void printFrame(String after, List<String> lines) {
        System.out.println("--- " + after + " ---");
        lines.forEach(System.out::println);
        System.out.flush();
    }
}
