// Stand-in for Minecraft: the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent EXPERIENCE_ORB_PICKUP =
            SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("minecraft", "entity.experience_orb.pickup"));

    private SoundEvents() {
    }
}
