// Stand-in for Balm: command registrations, applied when the server builds its dispatcher.
package net.blay09.mods.balm.api.command;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;

public class BalmCommands {
    private final List<Consumer<CommandDispatcher<CommandSourceStack>>> registrations = new ArrayList<>();

    public void register(Consumer<CommandDispatcher<CommandSourceStack>> initializer) {
        registrations.add(initializer);
    }

    /** Host: called by each server start with its fresh dispatcher. */
    public void registerAll(CommandDispatcher<CommandSourceStack> dispatcher) {
        registrations.forEach(registration -> registration.accept(dispatcher));
    }
}
