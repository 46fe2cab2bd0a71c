// Stand-in for Balm: what a NeoForge mod hands Balm when it initializes.
package net.blay09.mods.balm.neoforge;

import net.neoforged.bus.api.IEventBus;

public record NeoForgeLoadContext(IEventBus modEventBus) {
}
