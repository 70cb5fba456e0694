/*
 * Checks the server-status commands against the heartbeats servers publish. /status reports this
 * server, and /statusall lists every server known from heartbeats, including two the test
 * publishes itself. A second test checks name history lookups, and joined players quit after each
 * test.
 */
package cc.solvomex.iutils.server;

import cc.solvomex.iutils.RunningPlugin;
import cc.solvomex.iutils.rank.RankSteps;
import cc.solvomex.iutils.utils.JsonBuilder;
import cc.solvomex.iutils.utils.Payload;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StatusTest {

    private final RunningPlugin running = RunningPlugin.get();

    @AfterEach
    void leave() {
        RankSteps.leave();
    }

    @Test
    void statusShowsThisServerAndStatusallEveryServerOfTheNetwork() {
        running.run("join Rstatus 10.7.5.1", "op Rstatus", "join Rnostatus 10.7.5.2");
        // This server's own heartbeat comes back through Redis every second.
        RunningPlugin.await(() -> running.plugin.getIServer().isOnline() && running.plugin.getIServer().getOnlinePlayers() > 0);
        // The op gets the status block of this server, named Test, while the non-op Rnostatus is
        // refused.
        running.run("cmd Rstatus status", "cmd Rnostatus status");
        running.awaitReceived("Rstatus", "Status Test");
        running.awaitReceived("Rstatus", " Status » Online");
        running.awaitReceived("Rstatus", " Motd » A Minecraft Server");
        running.awaitReceived("Rstatus", " Maximum Players » 20");
        running.awaitReceived("Rstatus", " Chat Slowed » false");
        running.awaitReceived("Rnostatus", "You don't have permissions to execute this command.");

        // Another server of the network publishes its heartbeat.
        running.publish(Payload.SERVER_UPDATE, new JsonBuilder().add("server", "RHub").add("motd", "Hub").add("onlinePlayers", 57)
                .add("maximumPlayers", 300).add("whitelisted", true).add("tps", 19.96).add("chatMuted", false)
                .add("chatMuteDuration", 0).add("chatSlowed", false).add("chatSlowDuration", 0).add("chatSlowDelay", 0).build());
        // A server name is text: a $ in it is shown as it is.
        running.publish(Payload.SERVER_UPDATE, new JsonBuilder().add("server", "RShop$").add("motd", "Shop").add("onlinePlayers", 3)
                .add("maximumPlayers", 50).add("whitelisted", false).add("tps", 20.0).add("chatMuted", false)
                .add("chatMuteDuration", 0).add("chatSlowed", false).add("chatSlowDuration", 0).add("chatSlowDelay", 0).build());
        // Published heartbeats are not applied at once. The wait makes sure both servers are
        // registered and RHub counts as online before statusall runs.
        RunningPlugin.await(() -> IServer.doesServerExist("RHub") && IServer.getByName("RHub").isOnline() && IServer.doesServerExist("RShop$"));
        running.run("cmd Rstatus statusall");
        // RHub published whitelisted true, so its status reads Whitelisted instead of Online. Its
        // published TPS of 19.96 is expected as 20.0.
        running.awaitReceived("Rstatus", "RHub: Players: 57/300 Status: Whitelisted TPS: 20.0");
        running.awaitReceived("Rstatus", "RShop$: Players: 3/50 Status: Online TPS: 20.0");
        // This server is listed too. Only the start of its line is matched, since its player count
        // depends on who has joined.
        running.awaitReceived("Rstatus", "Test: Players: ");

        // Without a heartbeat for five seconds a server counts as offline.
        RunningPlugin.await(() -> !IServer.getByName("RHub").isOnline());
        running.run("cmd Rstatus statusall");
        // An offline server stays in the list with its last values, and only its status changes.
        running.awaitReceived("Rstatus", "RHub: Players: 57/300 Status: Offline TPS: 20.0");
    }

    @Test
    void nameHistoryComesFromTheProfileService() {
        // namehist and namehistory both answer. A name with no player document gets the
        // not-registered reply.
        running.run("join Steve 10.7.5.3", "cmd Steve namehist Steve", "cmd Steve namehistory Rnobody");
        running.awaitReceived("Steve", "Name History Steve");
        running.awaitReceived("Steve", " » Steve");
        running.awaitReceived("Steve", "This player is not registered in our database.");
    }
}
