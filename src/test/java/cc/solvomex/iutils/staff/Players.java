package cc.solvomex.iutils.staff;

import cc.solvomex.iutils.RunningPlugin;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.user.rank.Rank;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;

/**
 * Players for the staff and chat tests, joined into the one running plug-in.
 */
public final class Players {

    public static final RunningPlugin RUNNING = RunningPlugin.get();
    /**
     * The stand-in server takes 20 players, so each test's players leave after it.
     */
    private static final Set<String> JOINED = new LinkedHashSet<>();

    private Players() {
    }

    public static CraftPlayer join(String name) {
        JOINED.add(name);
        RUNNING.run("join " + name);
        return RUNNING.player(name);
    }

    /**
     * An op: every permission, iutils.staff included, but the default rank's weight.
     */
    public static CraftPlayer staff(String name) {
        CraftPlayer player = join(name);
        RUNNING.run("op " + name);
        return player;
    }

    /**
     * An op with the rank SMod, which outweighs the default rank.
     */
    public static CraftPlayer moderator(String name) {
        retry("rank create SMod", () -> Rank.doesRankExist("SMod"));
        retry("rank setweight SMod 60", () -> Rank.getByName("SMod").getWeight() == 60);
        CraftPlayer player = staff(name);
        User user = User.getByPlayer(player);
        retry("grant " + name + " SMod perm test", () -> user.hasRank(Rank.getByName("SMod")));
        RunningPlugin.await(() -> user.getRank().getName().equals("SMod"));
        return player;
    }

    /**
     * Runs a console command until check holds: rank commands answer "This rank does not exist."
     * while the rank cache reloads after an earlier change.
     */
    public static void retry(String command, BooleanSupplier check) {
        RunningPlugin.await(() -> {
            if (!check.getAsBoolean()) {
                RUNNING.run("console " + command);
            }
            return check.getAsBoolean();
        });
    }

    /**
     * Gives a non-op player one permission through /user addperm, and waits until it applies.
     */
    public static void allow(CraftPlayer player, String permission) {
        RUNNING.run("console user addperm " + player.getName() + " " + permission);
        RunningPlugin.await(() -> player.hasPermission(permission));
    }

    public static void leaveAll() {
        for (String name : JOINED) {
            if (RUNNING.player(name) != null) {
                RUNNING.run("quit " + name);
            }
        }
        JOINED.clear();
    }

    /**
     * How many received lines contain text, for a player or "CONSOLE".
     */
    public static long count(String name, String text) {
        List<String> lines = name.equals("CONSOLE") ? RUNNING.server.getConsoleReceived() : RUNNING.player(name).getReceived();
        synchronized (lines) {
            return lines.stream().filter(line -> line.contains(text)).count();
        }
    }
}
