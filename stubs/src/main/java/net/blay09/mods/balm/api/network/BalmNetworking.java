// Stand-in for Balm: packet registration and delivery, each payload going through encode and decode.
package net.blay09.mods.balm.api.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Nothing goes over a network here: each packet is encoded and decoded in memory, then handed
 * straight to a handler or kept in a list, unlike Balm, which sends it through the player's
 * connection.
 */
public class BalmNetworking {
    // Vanilla's custom payload caps: 1 MiB to a client, 32767 bytes to the server.
    private static final int MAX_CLIENTBOUND_BYTES = 1048576;
    private static final int MAX_SERVERBOUND_BYTES = 32767;

    private final Map<String, Registration<?, Player>> clientbound = new HashMap<>();
    private final Map<String, Registration<?, ServerPlayer>> serverbound = new HashMap<>();
    private final Map<ServerPlayer, List<CustomPacketPayload>> sentToOthers = new HashMap<>();

    public <T extends CustomPacketPayload> void registerClientboundPacket(CustomPacketPayload.Type<T> type, Class<T> clazz,
            BiConsumer<FriendlyByteBuf, T> encode, Function<FriendlyByteBuf, T> decode, BiConsumer<Player, T> handler) {
        clientbound.put(type.id().toString(), new Registration<>(clazz, encode, decode, handler, MAX_CLIENTBOUND_BYTES));
    }

    public <T extends CustomPacketPayload> void registerServerboundPacket(CustomPacketPayload.Type<T> type, Class<T> clazz,
            BiConsumer<FriendlyByteBuf, T> encode, Function<FriendlyByteBuf, T> decode, BiConsumer<ServerPlayer, T> handler) {
        serverbound.put(type.id().toString(), new Registration<>(clazz, encode, decode, handler, MAX_SERVERBOUND_BYTES));
    }

    /** The local player's client handles it now; for any other player it is only recorded. */
    public void sendTo(Player player, CustomPacketPayload message) {
        ServerPlayer serverPlayer = (ServerPlayer) player;
        Registration<?, Player> registration = lookup(clientbound, message);
        // For the local player the client handler runs at once, on this thread, with the client's
        // player.
        if (serverPlayer == serverPlayer.server.getLocalPlayer()) {
            registration.deliver(Minecraft.getInstance().player, message);
        } else {
            // For any other player the client handler never runs; only the decoded payload is kept
            // for sentTo.
            sentToOthers.computeIfAbsent(serverPlayer, key -> new ArrayList<>()).add(registration.transfer(message));
        }
    }

    public void sendToAll(MinecraftServer server, CustomPacketPayload message) {
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            sendTo(player, message);
        }
    }

    public void sendToServer(CustomPacketPayload message) {
        MinecraftServer server = MinecraftServer.current();
        if (server == null || server.getLocalPlayer() == null) {
            throw new IllegalStateException("Not connected to a server");
        }
        handleServerbound(server.getLocalPlayer(), message);
    }

    /** Host: the server receives this payload from that player, as if their client had sent it. */
    public void handleServerbound(ServerPlayer sender, CustomPacketPayload message) {
        lookup(serverbound, message).deliver(sender, message);
    }

    /** Host: decoded payloads sent to a player who has no client here. */
    public List<CustomPacketPayload> sentTo(ServerPlayer player) {
        return List.copyOf(sentToOthers.getOrDefault(player, List.of()));
    }

    private static <P> Registration<?, P> lookup(Map<String, Registration<?, P>> registrations, CustomPacketPayload message) {
        Registration<?, P> registration = registrations.get(message.type().id().toString());
        if (registration == null) {
            throw new IllegalArgumentException("Unregistered packet type " + message.type().id());
        }
        return registration;
    }

    private record Registration<T extends CustomPacketPayload, P>(Class<T> clazz, BiConsumer<FriendlyByteBuf, T> encode,
            Function<FriendlyByteBuf, T> decode, BiConsumer<P, T> handler, int maxBytes) {

        /** Writes the payload and reads it back, as the other side of a connection would. */
        T transfer(CustomPacketPayload message) {
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            encode.accept(buf, clazz.cast(message));
            int size = buf.readableBytes();
            if (size > maxBytes) {
                throw new IllegalArgumentException("Payload " + message.type().id() + " is " + size + " bytes, over " + maxBytes);
            }
            T decoded = decode.apply(buf);
            if (buf.readableBytes() > 0) {
                throw new IllegalStateException("Payload " + message.type().id() + " left " + buf.readableBytes() + " bytes unread");
            }
            return decoded;
        }

        void deliver(P receiver, CustomPacketPayload message) {
            handler.accept(receiver, transfer(message));
        }
    }
}
