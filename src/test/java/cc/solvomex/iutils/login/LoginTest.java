/*
 * Tests the PIN login that holds a staff player who joins from a new address.
 * LoginListener.loginPlayers holding a player's UUID marks them as held. The tests check the
 * reminders and that chat, other commands and movement are refused while held. They also check the
 * PIN error replies, and that the stored address becomes the hash of the new one once login
 * succeeds. pinRules covers PIN length and format, unknown players, leading zeros, a held player
 * with no PIN, and a player who is never held.
 */
package cc.solvomex.iutils.login;

import cc.solvomex.iutils.RunningPlugin;
import cc.solvomex.iutils.rank.RankSteps;
import cc.solvomex.iutils.listener.LoginListener;
import cc.solvomex.iutils.utils.mongodb.IMongo;

import com.mongodb.client.model.Filters;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

import org.bukkit.Location;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LoginTest {

    @AfterEach
    void leave() {
        RankSteps.leave();
    }

    private final RunningPlugin running = RunningPlugin.get();

    @Test
    void aStaffMemberOnANewAddressIsHeldUntilTheyGiveTheirPin() throws Exception {
        running.run("join Rpin 10.7.4.1", "op Rpin", "console setpin Rpin 1234", "quit Rpin", "join Rpin 10.7.4.2");
        running.awaitReceived("CONSOLE", "You set Rpin's pin to 1234.");
        UUID uuid = running.player("Rpin").getUniqueId();
        RunningPlugin.await(() -> LoginListener.loginPlayers.contains(uuid));

        // Reminded every second, and held: chat, other commands and steps are refused.
        RunningPlugin.await(() -> running.player("Rpin").getReceived().stream()
                .filter(line -> line.equals("You joined on a new ip. Please use /login to authorize your account.")).count() >= 2);
        // The position is noted before the move step so that the block X can be compared
        // afterwards.
        Location before = running.player("Rpin").getLocation();
        running.run("chat Rpin hello", "cmd Rpin rank list", "move Rpin");
        assertEquals(before.getBlockX(), running.player("Rpin").getLocation().getBlockX());
        assertFalse(running.server.getConsoleReceived().contains("Rpin: hello"));
        assertFalse(running.player("Rpin").getReceived().contains("Ranks"));

        // "12" is the wrong length, "9999" is the wrong PIN, the first "1234" logs in, and the
        // repeated "1234" is told it is already logged in.
        running.run("cmd Rpin login 12", "cmd Rpin login 9999", "cmd Rpin login 1234", "cmd Rpin login 1234");
        running.awaitReceived("Rpin", "The pin length is set to 4 characters.");
        running.awaitReceived("Rpin", "This pin is invalid.");
        running.awaitReceived("Rpin", "You have been logged in.");
        running.awaitReceived("Rpin", "You are already logged in.");
        assertFalse(LoginListener.loginPlayers.contains(uuid));
        // After the login, the stored address is expected to equal the SHA-256 form of the new
        // address.
        String address = hash("10.7.4.2");
        RunningPlugin.await(() -> address.equals(IMongo.getPlayers().find(Filters.eq("name", "Rpin")).first().getString("address")));

        // From the address they logged in from, they are let in.
        running.run("quit Rpin", "join Rpin 10.7.4.2");
        running.awaitReceived("Rpin", "You have been logged in.");
        assertFalse(LoginListener.loginPlayers.contains(uuid));
    }

    @Test
    void pinRules() {
        // 123 and 12345 have the wrong length, abcd gets the usage line, and Rnobody has no
        // record. 0042 is accepted. Rpinless is opped and rejoins from a new address with no PIN.
        // Rnopin is never opped.
        running.run("join Rpinset 10.7.4.3", "op Rpinset", "join Rpinless 10.7.4.4", "op Rpinless", "quit Rpinless",
                "join Rpinless 10.7.4.5", "join Rnopin 10.7.4.6",
                "console setpin Rpinset 123", "console setpin Rpinset 12345", "console setpin Rpinset abcd",
                "console setpin Rnobody 1234", "console setpin Rpinset 0042");
        running.awaitReceived("CONSOLE", "The pin length is set to 4 characters.");
        running.awaitReceived("CONSOLE", "Usage: /setpin <player> <pin>");
        running.awaitReceived("CONSOLE", "This player is not registered in our database.");
        running.awaitReceived("CONSOLE", "You set Rpinset's pin to 42.");
        // The PIN is stored as a number, so "0042" is kept as 42 and its leading zeros are lost.
        assertEquals(42L, IMongo.getPlayers().find(Filters.eq("name", "Rpinset")).first().getLong("pin"));

        // A player who must log in without a PIN is told so; one without iutils.login is let in.
        RunningPlugin.await(() -> LoginListener.loginPlayers.contains(running.player("Rpinless").getUniqueId()));
        // Rpinless is held but has no PIN to give. Rnopin is not held, so the command is judged by
        // plain permissions instead.
        running.run("cmd Rpinless login 1234", "cmd Rnopin rank list");
        running.awaitReceived("Rpinless", "You don't have a pin set, please contact an administrator.");
        assertFalse(LoginListener.loginPlayers.contains(running.player("Rnopin").getUniqueId()));
        running.awaitReceived("Rnopin", "You don't have permissions to execute this command.");
        assertTrue(running.player("Rnopin").getReceived().stream().noneMatch(line -> line.contains("/login")));
    }

    /**
     * SHA-256 of the address bytes, read as a positive BigInteger (signum 1) and written out in
     * decimal.
     */
    private static String hash(String ip) throws Exception {
        return new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(ip.getBytes())).toString();
    }
}
