// Stand-in for Minecraft: the client's world, here only its scoreboard.
package net.minecraft.client.multiplayer;

import net.minecraft.world.scores.Scoreboard;

public class ClientLevel {
    private final Scoreboard scoreboard = new Scoreboard();

    public Scoreboard getScoreboard() {
        return scoreboard;
    }
}
