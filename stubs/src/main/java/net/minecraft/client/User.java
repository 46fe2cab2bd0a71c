// Stand-in for Minecraft: the signed-in account.
package net.minecraft.client;

import java.util.UUID;

public class User {
    private final String name;
    /**
     * Nothing returns this UUID, unlike vanilla's getProfileId.
     */
    private final UUID uuid;

    public User(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }
}
