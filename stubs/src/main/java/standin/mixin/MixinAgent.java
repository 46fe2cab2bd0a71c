// The stand-in host's Mixin launcher: a java agent that weaves chatreworked.mixins.json into classes as they load.
package standin.mixin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.regex.Pattern;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinAgent {
    /** Classes Mixin must not (or need not) see: the JDK, Mixin and its libraries, this agent, test and build tools. */
    private static final Pattern SKIP = Pattern.compile(
            "(java|javax|jdk|sun|com/sun|org/spongepowered|org/objectweb/asm|com/google|standin/mixin|org/junit|org/apache/maven)/");

    public static void premain(String args, Instrumentation instrumentation) {
        MixinBootstrap.init();
        Mixins.addConfiguration("chatreworked.mixins.json");
        StandInMixinService service = (StandInMixinService) MixinService.getService();
        service.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
        // Only after DEFAULT: the config's client list is applied on the client side alone.
        MixinEnvironment.getCurrentEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        IMixinTransformer transformer = service.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader == null || redefined != null || name == null || SKIP.matcher(name).lookingAt()) {
                    return null;
                }
                try {
                    byte[] woven = transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
                    return woven == bytes ? null : woven;
                } catch (Throwable failure) {
                    // The JVM would swallow this and load the class unwoven; a broken mixin must fail the run instead.
                    System.err.println("Mixin failed to apply to " + name);
                    failure.printStackTrace();
                    Runtime.getRuntime().halt(1);
                    return null;
                }
            }
        });
    }
}
