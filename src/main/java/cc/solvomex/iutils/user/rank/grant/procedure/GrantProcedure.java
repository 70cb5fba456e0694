/*
 * Tracks one player's grant or grant-removal in progress: who started it, the target user, the
 * chosen rank, duration and reason, the resulting grant, the current stage and whether it adds or
 * removes. Each new instance registers itself in a static map keyed by the starting player's UUID,
 * which is how other code finds the procedure for a given player. Rank, reason, duration and grant
 * stay null until their setters are called.
 */
package cc.solvomex.iutils.user.rank.grant.procedure;

import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.user.rank.Rank;
import cc.solvomex.iutils.user.rank.grant.Grant;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public class GrantProcedure {

    /**
     * Shared by all instances. Because the key is the player's UUID, the map holds at most one
     * procedure per player.
     */
    private static Map<UUID, GrantProcedure> procedures = new HashMap<>();

    private Player player;
    private User target;

    private Rank rank;
    private String reason;
    /**
     * Boxed Long, so it stays null until setDuration is called.
     */
    private Long duration;

    private Grant grant;

    private GrantProcedureStage stage;
    private GrantProcedureType type;

    public GrantProcedure(Player player, User target, GrantProcedureStage stage, GrantProcedureType type) {
        this.player = player;
        this.target = target;
        this.stage = stage;
        this.type = type;

        // Registering here means that constructing a procedure alone replaces any earlier
        // procedure stored for the same player.
        procedures.put(player.getUniqueId(), this);
    }

    public Player getPlayer() {
        return player;
    }

    public User getTarget() {
        return target;
    }

    public Rank getRank() {
        return rank;
    }

    public void setRank(Rank rank) {
        this.rank = rank;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public GrantProcedureStage getStage() {
        return stage;
    }

    public void setStage(GrantProcedureStage stage) {
        this.stage = stage;
    }

    public GrantProcedureType getType() {
        return type;
    }

    public Grant getGrant() {
        return grant;
    }

    public void setGrant(Grant grant) {
        this.grant = grant;
    }

    /**
     * Returns the live map rather than a copy, so removals made by callers change the shared
     * registry.
     */
    public static Map<UUID, GrantProcedure> getProcedures() {
        return procedures;
    }

}
