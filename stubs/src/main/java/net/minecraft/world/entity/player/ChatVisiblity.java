// Stand-in for Minecraft: the chat visibility option's values (vanilla's spelling).
package net.minecraft.world.entity.player;

public enum ChatVisiblity {
    FULL,
    SYSTEM,
    HIDDEN
}
