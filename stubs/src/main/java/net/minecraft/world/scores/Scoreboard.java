// Stand-in for Minecraft: the scoreboard's teams and who is on which.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class Scoreboard {
    private final Map<String, PlayerTeam> teamsByName = new HashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    @Nullable
    public PlayerTeam getPlayersTeam(String playerName) {
        return teamsByPlayer.get(playerName);
    }

    /** An existing team of that name is returned as it is, as vanilla does. */
    public PlayerTeam addPlayerTeam(String name) {
        return teamsByName.computeIfAbsent(name, PlayerTeam::new);
    }

    /** A player is on one team at most; joining another leaves the old one. */
    public boolean addPlayerToTeam(String playerName, PlayerTeam team) {
        return teamsByPlayer.put(playerName, team) != team;
    }
}
