// Stand-in for Minecraft: the UUID command argument.
package net.minecraft.commands.arguments;

import java.util.UUID;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;

/**
 * Parses a whole token with UUID.fromString, while Minecraft's reads from a StringReader and gives
 * a translated error.
 */
public class UuidArgument implements ArgumentType<UUID> {
    public static UuidArgument uuid() {
        return new UuidArgument();
    }

    public static UUID getUuid(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, UUID.class);
    }

    @Override
    public UUID parse(String token) throws CommandSyntaxException {
        try {
            return UUID.fromString(token);
        } catch (IllegalArgumentException e) {
            throw new CommandSyntaxException("Invalid UUID");
        }
    }
}
