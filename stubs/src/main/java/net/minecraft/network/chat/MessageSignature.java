// Stand-in for Minecraft: a chat message's signature bytes.
package net.minecraft.network.chat;

/**
 * No size check, unlike vanilla.
 */
public record MessageSignature(byte[] bytes) {
}
