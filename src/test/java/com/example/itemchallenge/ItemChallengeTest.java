/*
 * Exercises the ItemChallenge plug-in end to end. Each server run starts a Server on a temporary
 * folder and feeds it console lines (join, op, pickup, time, tick, as, tab, stop), then checks the
 * printed text and the YAML files the plug-in writes. The output buffer is shared: start and run
 * clear it first, so each returned string holds only the lines of that call. restartWith stops the
 * server, edits one file under plugins/ItemChallenge and starts a new Server on the same folder,
 * which is how settings and saved data are changed between runs. A tick line advances world time
 * one step per tick and then prints every online player's boss bars, so bar checks always need a
 * tick.
 */
package com.example.itemchallenge;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plug-in through the stand-in server, line by line, as the console start does. */
class ItemChallengeTest {

    /**
     * JUnit gives each test a fresh folder, so world-time.txt, config.yml, messages.yml and
     * data.yml never carry over from one test to another.
     */
    @TempDir
    File folder;

    /**
     * The server's PrintStream writes here with autoflush on, so everything the server logs or
     * prints is readable right after each call.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    /**
     * Replaced on every start; the old instance is dropped after its stop line has saved.
     */
    private Server server;

    /** Starts the server; returns what the start printed. */
    private String start() throws Exception {
        // Cleared before construction, because the constructor already enables the plug-in and the
        // result should hold only the enable messages.
        output.reset();
        server = new Server(folder, new PrintStream(output, true, UTF_8));
        return output.toString(UTF_8);
    }

    /** Hands lines to the console; returns what they printed. */
    private String run(String... lines) {
        output.reset();
        // handle keeps accepting lines after "stop" returned false, so a batch can stop the server
        // and still tick it afterwards.
        for (String line : lines) server.handle(line);
        return output.toString(UTF_8);
    }

    private Path file(String name) {
        // The plug-in's data folder is plugins/<name> under the server folder, where the name
        // comes from plugin.yml.
        return folder.toPath().resolve("plugins/ItemChallenge/" + name);
    }

    /** Stops the server, replaces a text in one of the plug-in's files, and starts again. */
    private String restartWith(String name, String from, String to) throws Exception {
        // Stopping first lets onDisable write its files before the edit, so the edit is not
        // overwritten and the next start reads it.
        run("stop");
        // String.replace changes nothing when the search text is absent, so a mistyped "from"
        // leaves the file as it was, with no error.
        Files.writeString(file(name), Files.readString(file(name)).replace(from, to));
        return start();
    }

    private String data() throws IOException {
        return Files.readString(file("data.yml"));
    }

    @Test
    void enableWritesFilesAndDisableSavesAndHidesTheBar() throws Exception {
        assertTrue(start().contains("[ItemChallenge] ItemChallenge active!"));
        assertTrue(Files.exists(file("config.yml")) && Files.exists(file("messages.yml")));
        // The console has every permission, so it can start a challenge for 10 cookies over 3
        // days; alice's pickup of 4 counts toward it.
        run("join alice", "ch start COOKIE 10 3", "pickup alice COOKIE 4");

        // The tick after the stop shows that disabling took alice's bar away.
        String stop = run("stop", "tick 20");
        assertTrue(stop.contains("[ItemChallenge] ItemChallenge desactive. Progression sauvegardee."));
        assertTrue(stop.contains("[alice] no boss bar"));
        assertTrue(data().contains("collected: 4"));
        // The new Server reads the saved data.yml, so the 4 collected before the stop are reported
        // again.
        assertTrue(start().contains("[ItemChallenge] Challenge en cours : COOKIE | 4/10"));
    }

    @Test
    void helpShowsTheLinesEachSenderMayUse() throws Exception {
        start();
        String console = run("challenge");
        assertTrue(console.contains("[console] /challenge start <item> <objectif> <jours> - Demarre un challenge"));
        assertTrue(console.contains("[console] /challenge depot"));

        // bob uses the defi alias with the unknown subcommand "nope" and gets help without the
        // admin-only start line.
        String player = run("join bob", "as bob defi nope");
        assertFalse(player.contains("/challenge start"));
        assertTrue(player.contains("[bob] /challenge info - Progression detaillee"));
        assertTrue(player.contains("[bob] Alias : /ch  /defi"));
    }

    @Test
    void startSavesShowsTheBarAndBroadcasts() throws Exception {
        start();
        // alice is made op so she may start; the lower-case item name is accepted, and tick 1 is
        // needed before any bar is printed.
        String out = run("join alice", "op alice", "as alice challenge start cookie 1234567 10", "tick 1");
        // 1234567 is shown in full with spaces in the broadcast and in compact form, 1.23M, on the
        // bar.
        assertTrue(out.contains("[console] Nouveau challenge ! Collectez 1 234 567 item.minecraft.cookie "
                + "en 10 jours. (lance par alice)"));
        assertTrue(out.contains("[alice] bossbar [item.minecraft.cookie] Jour 1/10 | 0/1.23M (0.0%)"));
        assertTrue(data().contains("item: COOKIE") && data().contains("goal: 1234567"));
    }

    @Test
    void startRefusesBadRequests() throws Exception {
        start();
        // After bob's refused try, the console sends a short line, an unknown item, WATER (not an
        // item), a zero goal and a non-number day count; then the same valid start twice, so only
        // the second one meets a running challenge.
        String out = run("join bob", "as bob ch start COOKIE 10 3",
                "ch start COOKIE 10", "ch start pizza 10 3", "ch start water 10 3",
                "ch start COOKIE 0 3", "ch start COOKIE 10 abc", "ch start COOKIE 10 3", "ch start COOKIE 10 3");
        assertTrue(out.contains("[bob] Tu n'as pas la permission."));
        assertTrue(out.contains("[console] Usage: /challenge start <item> <objectif> <jours>"));
        assertTrue(out.contains("[console] Item inconnu : pizza"));
        assertTrue(out.contains("[console] Utilise le nom anglais"));
        assertTrue(out.contains("[console] water n'est pas un item collectable."));
        assertTrue(out.contains("[console] L'objectif doit etre un nombre positif."));
        assertTrue(out.contains("[console] Le nombre de jours doit etre un nombre positif."));
        assertTrue(out.contains("[console] Un challenge est deja en cours."));
    }

    @Test
    void stopIsForAdminsAndEndsTheChallenge() throws Exception {
        start();
        // The first stop finds nothing running; bob's stop is refused; the console's stop reaches
        // bob, and tick 20 shows his bar gone.
        String out = run("join bob", "ch stop", "ch start COOKIE 10 3", "as bob ch stop", "ch stop", "tick 20");
        assertTrue(out.contains("[console] Aucun challenge en cours."));
        assertTrue(out.contains("[bob] Tu n'as pas la permission."));
        assertTrue(out.contains("[bob] Le challenge a ete arrete par console."));
        assertTrue(out.contains("[bob] no boss bar"));
        assertTrue(data().contains("active: false"));
    }

    @Test
    void infoTellsWhatIsStillNeeded() throws Exception {
        start();
        String none = run("ch info");
        assertTrue(none.contains("Aucun challenge en cours.") && none.contains("Un admin peut en lancer un"));

        // 24000 ticks make one day, so day 2 of 4; the expected 33 is the 100 still needed over
        // days 2, 3 and 4, rounded down.
        String out = run("ch start COOKIE 100 4", "time add 24000", "ch info");
        assertTrue(out.contains("[console] Progression : 0/100 (0.00%)"));
        assertTrue(out.contains("[console] Jour : 2/4"));
        assertTrue(out.contains("[console] Encore 33 par jour pour reussir."));

        // Three more days bring the time past day 4; the pickup of 100 then meets the goal even
        // so.
        assertTrue(run("time add 72000", "ch info").contains("Le temps est ecoule."));
        assertTrue(run("join alice", "pickup alice COOKIE 100", "ch info").contains("Objectif atteint !"));
    }

    @Test
    void topListsTenContributorsMostFirst() throws Exception {
        start();
        assertTrue(run("ch top").contains("Aucun challenge en cours."));
        assertTrue(run("ch start COOKIE 1000 3", "ch top").contains("Aucune contribution pour l'instant."));
        // p0 to p10 pick up 1 to 11 cookies, so eleven contributors for ten lines.
        for (int i = 0; i <= 10; i++) run("join p" + i, "pickup p" + i + " COOKIE " + (i + 1));
        // The restart makes the list come from saved data, with only p10 joining the new server.
        run("stop");
        start();

        String top = run("join p10", "ch top");
        // Exactly ten ranked lines, so the smallest contributor, p0 with 1, is left out.
        assertEquals(10, top.lines().filter(l -> l.matches("\\[console] .+ - \\d+")).count());
        assertTrue(top.indexOf("[console] p10 - 11") < top.indexOf("... - 10"));
        // The newline after the 1 keeps this from matching the lines ending in 10 or 11.
        assertFalse(top.contains(" - 1\n"));
    }

    @Test
    void depotTakesEveryStackOfTheItem() throws Exception {
        start();
        // Pickups before the challenge land in the inventory as stacks of 5 cookies, 4 wheat and 6
        // cookies; depot takes both cookie stacks, 5 + 6 = 11 of 100, which is 11.00%, and leaves
        // the wheat.
        String out = run("join alice", "pickup alice COOKIE 5", "pickup alice WHEAT 4", "pickup alice COOKIE 6",
                "ch start COOKIE 100 3", "as alice ch depot", "as alice ch depot");
        assertTrue(out.contains("[alice] sound ENTITY_EXPERIENCE_ORB_PICKUP"));
        assertTrue(out.contains("[alice] Tu as depose 11 item.minecraft.cookie !"));
        assertTrue(out.contains("[alice] Total : 11/100 (11.00%)"));
        assertTrue(out.contains("[alice] Tu n'as aucun item.minecraft.cookie dans ton inventaire."));
    }

    @Test
    void depotIsRefusedToTheConsoleWithoutChallengeAndOnceOver() throws Exception {
        start();
        assertTrue(run("ch depot").contains("[console] Seul un joueur peut faire ca."));
        assertTrue(run("join alice", "as alice ch depot").contains("[alice] Aucun challenge en cours."));
        // The goal of 10 is met at once; the twenty ticks run before alice's depot, which must
        // then be refused.
        String over = run("ch start COOKIE 10 3", "pickup alice COOKIE 10", "tick 20", "as alice ch depot");
        assertTrue(over.contains("[alice] Le challenge est termine."));
        assertFalse(over.contains("Tu as depose"));
    }

    @Test
    void tabCompletesByPermissionAndArgument() throws Exception {
        start();
        // The trailing space makes an empty last argument, so every subcommand the sender may use
        // is offered.
        assertEquals("[start, stop, info, top, depot]\n", run("tab ch "));
        assertEquals("[info, top, depot]\n", run("join bob", "as bob tab ch "));
        // Prefixes match without regard to case and follow Material's declared order. "wa" gives
        // nothing, since WATER is not an item.
        assertEquals("[COOKIE, COBBLESTONE]\n", run("tab ch start co"));
        assertEquals("[]\n", run("tab ch start wa"));
        // Goal and day suggestions are kept only where they begin with the typed "1".
        assertEquals("[100, 1000, 10000, 100000, 1000000, 10000000]\n", run("tab ch start COOKIE 1"));
        assertEquals("[10, 100]\n", run("tab ch start COOKIE 100 1"));
    }

    @Test
    void pickupCountsOnlyTheTargetWhileTheChallengeRuns() throws Exception {
        start();
        // The 3 cookies picked up before the start and the wheat are not counted.
        run("join alice", "pickup alice COOKIE 3", "ch start COOKIE 10 3", "pickup alice WHEAT 2");
        // The 5 picked up during the challenge are counted and never reach the inventory, so depot
        // only hands in the earlier 3, giving alice 5 + 3 = 8.
        String depot = run("pickup alice COOKIE 5", "as alice ch depot", "ch top");
        assertTrue(depot.contains("[alice] Tu as depose 3 item.minecraft.cookie !"));
        assertTrue(depot.contains("[console] alice - 8"));
        // 2 more reach 10/10; the 7 picked up after the win are not counted and stay in the
        // inventory.
        String over = run("pickup alice COOKIE 2", "tick 20", "pickup alice COOKIE 7", "ch info");
        assertTrue(over.contains("[console] Progression : 10/10 (100.00%)"));
        // A new challenge lets alice hand in those 7 kept cookies.
        String kept = run("ch stop", "ch start COOKIE 100 3", "as alice ch depot");
        assertTrue(kept.contains("[alice] Tu as depose 7 item.minecraft.cookie !"));
    }

    @Test
    void joiningPlayerSeesTheBarOfARunningChallenge() throws Exception {
        start();
        assertTrue(run("join bob", "tick 1").contains("[bob] no boss bar"));
        assertTrue(run("ch start COOKIE 10 3", "join alice", "tick 1").contains("[alice] bossbar"));
    }

    @Test
    void barShowsDayProgressAndCompactNumbersEverySecond() throws Exception {
        start();
        // 1500 of 2000000 is 1.5K of 2.00M; the fraction 0.00075 prints as 7.5E-4, and 0.075%
        // rounds to 0.1%.
        String out = run("join alice", "ch start COOKIE 2000000 4", "pickup alice COOKIE 1500", "tick 20");
        assertTrue(out.contains("[alice] bossbar [item.minecraft.cookie] Jour 1/4 | 1.5K/2.00M (0.1%) | 7.5E-4 GREEN"));
    }

    @Test
    void barColourFollowsElapsedDays() throws Exception {
        start();
        run("join alice", "ch start COOKIE 10 4");
        // Over 4 days the bar is green on day 2, yellow on day 3 and red on day 4.
        assertTrue(run("time add 24000", "tick 20").contains("Jour 2/4 | 0/10 (0.0%) | 0.0 GREEN"));
        assertTrue(run("time add 24000", "tick 20").contains("Jour 3/4 | 0/10 (0.0%) | 0.0 YELLOW"));
        assertTrue(run("time add 24000", "tick 20").contains("Jour 4/4 | 0/10 (0.0%) | 0.0 RED"));
    }

    @Test
    void compactAndFullFormatAtThousandBoundaries() {
        // Below 1000 the number is shown as it is; K takes one decimal, M and G take two; full
        // groups every three digits with a space.
        assertEquals("999", BossBarManager.compact(999));
        assertEquals("1.0K", BossBarManager.compact(1_000));
        assertEquals("1.00M", BossBarManager.compact(1_000_000));
        assertEquals("1.00G", BossBarManager.compact(1_000_000_000));
        assertEquals("999", BossBarManager.full(999));
        assertEquals("1 000", BossBarManager.full(1_000));
        assertEquals("12 345 678", BossBarManager.full(12_345_678));
    }

    @Test
    void winFreezesThePurpleBarAndRunsTheWinCommands() throws Exception {
        start();
        // on-win is off in the written config, so it is switched on before the challenge.
        restartWith("config.yml", "on-win:\n  enabled: false", "on-win:\n  enabled: true");
        String out = run("join alice", "ch start COOKIE 10 3", "pickup alice COOKIE 12", "tick 20", "tick 20");
        assertTrue(out.contains("[console] CHALLENGE REUSSI ! 12/10 item.minecraft.cookie au jour 1/3 !"));
        // The win command "say" is no command of this server, so the unknown-command line shows
        // the plug-in dispatched it with values filled in.
        assertTrue(out.contains("Unknown command: say Challenge reussi : 12/10 en 1/3 jours !"));
        // Both ticks print the same purple bar at 1.0 although 12 exceeds 10, so the bar is capped
        // and stays frozen after the win.
        assertEquals(2, out.lines().filter(l -> l.startsWith("[alice] bossbar CHALLENGE REUSSI!")
                && l.endsWith("| 1.0 PURPLE NOTCHED_20")).count());
        assertTrue(data().contains("challenge-over: true"));
    }

    @Test
    void failTurnsTheBarRedAndRunsTheFailCommands() throws Exception {
        start();
        restartWith("config.yml", "on-fail:\n  enabled: false", "on-fail:\n  enabled: true");
        // 47970 plus 20 ticks is 47990, still short of the 48000 that ends day 2, so the challenge
        // has not yet failed.
        String out = run("join alice", "ch start COOKIE 10 2", "pickup alice COOKIE 4", "time add 47970", "tick 20");
        assertFalse(out.contains("ECHOUE"));
        out = run("time add 24000", "tick 20");
        // 4 of 10 is reported as 40.0% and the bar progress as 0.4.
        assertTrue(out.contains("[console] CHALLENGE ECHOUE... 4/10 item.minecraft.cookie (40.0%) apres 2 jours."));
        assertTrue(out.contains("Unknown command: say Challenge echoue : 4/10 apres 2 jours."));
        assertTrue(out.contains("[alice] bossbar CHALLENGE ECHOUE! 4/10 (40.0%) | 0.4 RED"));
    }

    @Test
    void progressSurvivesARestart() throws Exception {
        start();
        // 600 ticks are thirty seconds; data.yml already holds the 5, so progress is saved while
        // running and not only at stop.
        run("join alice", "ch start COOKIE 100 3", "pickup alice COOKIE 5", "tick 600");
        assertTrue(data().contains("collected: 5"));
        // The day change and the extra 2 cookies (7 in all) are saved by the stop; the world time
        // comes back from world-time.txt.
        run("time add 24000", "pickup alice COOKIE 2", "stop");

        assertTrue(start().contains("Challenge en cours : COOKIE | 7/100"));
        String out = run("join alice", "ch top", "ch info");
        assertTrue(out.contains("[console] alice - 7"));
        assertTrue(out.contains("[console] Jour : 2/3"));
    }

    @Test
    void unknownItemInDataResetsTheChallenge() throws Exception {
        start();
        run("ch start COOKIE 100 3");
        // PIZZA is no Material, so loading warns and clears the challenge.
        String out = restartWith("data.yml", "item: COOKIE", "item: PIZZA");
        assertTrue(out.contains("[ItemChallenge] WARNING: Item invalide dans data.yml : PIZZA. Challenge reinitialise."));
        assertTrue(run("ch info").contains("Aucun challenge en cours."));
    }

    @Test
    void settingsChooseWorldBarAndTexts() throws Exception {
        start();
        // Each restart changes one setting, and the last one changes a message text.
        restartWith("config.yml", "world: \"\"", "world: nether");
        restartWith("config.yml", "boss-bar-color: GREEN", "boss-bar-color: BLUE");
        restartWith("config.yml", "boss-bar-style: SEGMENTED_20", "boss-bar-style: SOLID");
        restartWith("messages.yml", "Aucun challenge en cours.", "Pas de defi.");
        assertTrue(run("ch top").contains("[console] Pas de defi."));
        run("ch start COOKIE 10 3", "stop");
        start();
        // Right after the join the bar has the waiting title in BLUE; SOLID prints as Adventure's
        // PROGRESS overlay.
        assertTrue(run("join alice", "tick 1").contains("[alice] bossbar Challenge en attente... | 0.0 BLUE PROGRESS"));
        // Nineteen more ticks bring the twentieth, and with it the item bar.
        assertTrue(run("tick 19").contains("[alice] bossbar [item.minecraft.cookie] Jour 1/3"));
    }
}
