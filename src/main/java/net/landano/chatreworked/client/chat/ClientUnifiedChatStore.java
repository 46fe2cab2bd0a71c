/*
 * Keeps the client's chat history as one ordered list of system and player entries, oldest first,
 * capped at 500. New entries are appended at the end, then trimming removes entries from the
 * front. Removing a player entry, whether by delete or by trimming, also frees its data in the
 * image store and the full-image receiver. Player entries are found by message id with a linear
 * scan that returns the first match. clear wipes the history and both image caches together.
 */
package net.landano.chatreworked.client.chat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.landano.chatreworked.client.chat.image.ClientChatImageStore;
import net.landano.chatreworked.client.chat.image.ClientFullImageReceiver;
import net.landano.chatreworked.common.chat.CustomPlayerChatMessage;
import net.minecraft.client.GuiMessageTag;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public final class ClientUnifiedChatStore {
    private static final List<ChatEntry> entries = new ArrayList<>();
    /**
     * The set is keyed by player message id; freeMessageData removes one id at a time, and clear
     * empties it.
     */
    public static final Set<UUID> quittingDeletedImages = new HashSet<>();

    private ClientUnifiedChatStore() {
    }

    public static void addSystemMessage(Component message, @Nullable GuiMessageTag tag, int ageTicks) {
        entries.add(new SystemChatEntry(ageTicks, message, tag));
        trim();
    }

    public static void addPlayerMessage(CustomPlayerChatMessage message, int ageTicks) {
        PlayerChatEntry entry = new PlayerChatEntry(ageTicks, message);
        entries.add(entry);
        // The new entry is appended and receive runs before trim, so when the list already holds
        // 500 entries, the oldest one is dropped afterwards rather than the new one.
        entry.receive();
        trim();
    }

    /**
     * Deleting an unknown id does nothing. As in trim(), the message's image data is freed with it.
     */
    public static void deletePlayerMessage(UUID id) {
        findPlayerEntry(id).ifPresent(entry -> {
            entries.remove(entry);
            freeMessageData(entry.message().id());
        });
    }

    public static void editPlayerMessage(CustomPlayerChatMessage playerMessage) {
        // An edit for an unknown id is ignored; the entry keeps its position and age, and only its
        // message is swapped.
        findPlayerEntry(playerMessage.id()).ifPresent(playerChatEntry -> playerChatEntry.setMessage(playerMessage));
    }

    public static List<ChatEntry> orderedEntries() {
        // Returns a snapshot, so later adds or deletes do not change the returned list.
        return List.copyOf(entries);
    }

    public static Optional<CustomPlayerChatMessage> findPlayerMessage(UUID id) {
        return findPlayerEntry(id).map(PlayerChatEntry::message);
    }

    public static Optional<PlayerChatEntry> findPlayerEntry(UUID id) {
        // The scan runs from the oldest entry, so if two entries share an id, the older one wins.
        return entries.stream()
                .filter(entry -> entry instanceof PlayerChatEntry)
                .map(entry -> (PlayerChatEntry) entry)
                .filter(message -> message.message().id().equals(id))
                .findFirst();
    }

    public static void clear() {
        entries.clear();
        quittingDeletedImages.clear();
        ClientChatImageStore.clear();
        ClientFullImageReceiver.clear();
    }

    private static void trim() {
        // For example, after the 501st add, one removal from index 0 brings the size back to 500.
        while (entries.size() > 500) {
            ChatEntry removed = entries.remove(0);
            if (removed instanceof PlayerChatEntry playerEntry) {
                freeMessageData(playerEntry.message().id());
            }
        }
    }

    /**
     * Drops what a removed player message leaves behind: its deleted-images mark and its cached and
     * partly received images.
     */
    private static void freeMessageData(UUID messageId) {
        quittingDeletedImages.remove(messageId);
        ClientChatImageStore.removeMessage(messageId);
        ClientFullImageReceiver.removeMessage(messageId);
    }
}
