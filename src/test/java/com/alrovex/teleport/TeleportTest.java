package com.alrovex.teleport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import console.ConsoleServer;

/** Starts the plug-in through the console server and plays it console lines. */
class TeleportTest {
    private static final Path FILE = Path.of(Teleport.storagefile);
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private ConsoleServer server;

    @BeforeEach
    void start() throws Exception {
        Files.deleteIfExists(FILE);
        System.setOut(new PrintStream(out, true));
        server = new ConsoleServer();
    }

    @AfterEach
    void end() throws Exception {
        System.setOut(stdout);
        Files.deleteIfExists(FILE);
    }

    /** Runs the lines as typed at the console and returns what they printed. */
    private String run(String... lines) {
        out.reset();
        for (String line : lines) {
            server.run(line);
        }
        return out.toString();
    }

    private String place(String player, int x, int y, int z, String material) {
        return run("player " + player + " place " + x + " " + y + " " + z + " " + material);
    }

    /** Builds the player's station at x,64,z, key block last. */
    private void station(String player, int x, int z, String key) {
        place(player, x, 63, z, "GLOWSTONE");
        place(player, x, 66, z, "OBSIDIAN");
        place(player, x, 67, z, key);
    }

    private String enter(String player) {
        run("player " + player + " move 9 64 3");
        return run("player " + player + " move 10 64 3");
    }

    @Test
    void disableSavesWhatTheNextEnableLoads() throws Exception {
        assertTrue(out.toString().contains("[INFO] Could not load existing teleports"));
        station("alice", 10, 3, "GOLD_BLOCK");
        run("player alice move 1 64 1");
        server.stop();
        assertEquals("alice,GOLD_BLOCK,world,10,64,3\n", Files.readString(FILE));
        assertEquals("", run("tick 1000"));
        out.reset();
        server = new ConsoleServer();
        assertTrue(out.toString().contains("[INFO] Loaded 1 teleport(s)"));
        assertTrue(run("teleportstations alice").contains("GOLD_BLOCK"));
    }

    @Test
    void cheatBuildsAndUncheatClearsTheStationWhereThePlayerStands() {
        run("player alice move 10 64 3", "player alice place 10 67 3 IRON_BLOCK");
        assertTrue(run("player alice /teleportstation cheat").contains("effect MOBSPAWNER_FLAMES at world 10,65,3"));
        assertEquals("OBSIDIAN\nGLOWSTONE\n", run("block 10 66 3", "block 10 63 3"));
        assertTrue(run("player alice /teleportstations").contains("IRON_BLOCK"));
        run("player alice /teleportstation uncheat");
        assertEquals("AIR\nSTONE\n", run("block 10 66 3", "block 10 63 3"));
        assertEquals("[alice] Usage: /teleportstation [cheat|uncheat]\n".repeat(2),
                run("player alice /teleportstation", "player alice /teleportstation warp"));
    }

    @Test
    void stationsAreListedSortedForOneOrEveryPlayer() {
        station("alice", 10, 3, "EMERALD_BLOCK");
        station("alice", 20, 3, "DIAMOND_BLOCK");
        station("bob", 30, 3, "GOLD_BLOCK");
        assertEquals("[alice] Teleport station materials for alice:\n  DIAMOND_BLOCK, EMERALD_BLOCK\n",
                run("player alice /teleportstations"));
        assertTrue(run("player alice /teleportstations bob").contains("for bob:\n  GOLD_BLOCK"));
        String all = run("teleportstations");
        assertTrue(all.contains("for alice:") && all.contains("for bob:"));
        assertEquals("Teleport station materials for carol:\n  None known\n", run("teleportstations carol"));
    }

    @Test
    void whicheverPartIsPlacedLastRegistersTheStation() {
        place("alice", 10, 67, 3, "GOLD_BLOCK");
        place("alice", 10, 63, 3, "GLOWSTONE");
        place("alice", 10, 66, 3, "OBSIDIAN");
        place("alice", 20, 66, 3, "OBSIDIAN");
        place("alice", 20, 67, 3, "DIAMOND_BLOCK");
        place("alice", 20, 63, 3, "GLOWSTONE");
        station("alice", 30, 3, "IRON_BLOCK");
        assertTrue(run("player alice /teleportstations").contains("DIAMOND_BLOCK, GOLD_BLOCK, IRON_BLOCK"));
    }

    @Test
    void aSecondStationOfTheSameKeyLosesItsKeyBlockOnTheNextTick() throws Exception {
        station("alice", 10, 3, "GOLD_BLOCK");
        station("alice", 20, 3, "GOLD_BLOCK");
        assertEquals("GOLD_BLOCK\n", run("block 20 67 3"));
        assertEquals("effect EXTINGUISH at world 20,64,3\n[alice] You already have a teleport station of type GOLD_BLOCK\n",
                run("tick"));
        assertEquals("AIR\n", run("block 20 67 3"));
        run("save-all");
        assertEquals("alice,GOLD_BLOCK,world,10,64,3\n", Files.readString(FILE));
    }

    @Test
    void theItemInHandPicksTheStationToTravelTo() {
        station("alice", 10, 3, "GOLD_BLOCK");
        station("alice", 100, -40, "DIAMOND_BLOCK");
        run("player alice hold DIAMOND_BLOCK", "player alice move 9 64 3");
        assertEquals(String.join("\n", "alice gets BLINDNESS for 30 ticks", "chunk 6,-3 of world loaded",
                "alice teleported to world 100.5,64.0,-39.5 yaw 90.0 pitch 10.0",
                "effect MOBSPAWNER_FLAMES at world 100,64,-40", "effect MOBSPAWNER_FLAMES at world 100,65,-40",
                "effect GHAST_SHOOT at world 100,65,-40", ""), run("player alice move 10.3 64 3.2 90 10"));
        assertEquals("", run("player alice move 100.8 64 -39.1"));
        run("player alice hold GOLD_BLOCK", "player alice move 101 64 -40");
        assertTrue(run("player alice move 100.5 64 -39.5").contains("alice teleported to world 10.5,64.0,3.5"));
    }

    @Test
    void othersFollowThroughTheDepartureBlockUntil20SmokeRunsPass() {
        station("alice", 10, 3, "GOLD_BLOCK");
        station("alice", 100, -40, "DIAMOND_BLOCK");
        run("player alice hold DIAMOND_BLOCK");
        enter("alice");
        run("tick 230");
        assertTrue(enter("bob").contains("bob teleported to world 100.5,64.0,-39.5"));
        run("tick 190");
        assertTrue(enter("carol").contains("carol teleported"));
        run("tick 200");
        assertEquals("", enter("dave"));
    }

    @Test
    void breakingAnotherPlayersKeyedStationIsCancelledAndHurts() {
        station("alice", 10, 3, "GOLD_BLOCK");
        station("bob", 20, 3, "GOLD_BLOCK");
        String[] parts = {"63", "66", "67"};
        for (int i = 0; i < parts.length; i++) {
            assertEquals("lightning at world 10,64,3\nbob took 6.0 damage, health " + (14.0 - 6 * i) + "\n",
                    run("player bob break 10 " + parts[i] + " 3"));
        }
        assertEquals("GLOWSTONE\nOBSIDIAN\nGOLD_BLOCK\n", run("block 10 63 3", "block 10 66 3", "block 10 67 3"));
        // The MONITOR handler saw the cancel, so it did not remove bob's own GOLD_BLOCK station.
        assertTrue(run("player bob /teleportstations").contains("GOLD_BLOCK"));
        place("alice", 30, 63, 3, "GLOWSTONE");
        place("alice", 30, 66, 3, "OBSIDIAN");
        assertEquals("", run("player bob break 30 63 3"));
        assertEquals("AIR\n", run("block 30 63 3"));
    }

    @Test
    void breakingAPartOfOnesOwnStationRemovesIt() {
        station("alice", 10, 3, "GOLD_BLOCK");
        station("alice", 20, 3, "IRON_BLOCK");
        station("alice", 30, 3, "DIAMOND_BLOCK");
        assertEquals("effect EXTINGUISH at world 10,64,3\n", run("player alice break 10 63 3"));
        assertEquals("effect EXTINGUISH at world 20,64,3\n", run("player alice break 20 66 3"));
        assertEquals("effect EXTINGUISH at world 30,64,3\n", run("player alice break 30 67 3"));
        assertEquals("[alice] Teleport station materials for alice:\n  None known\n", run("player alice /teleportstations"));
    }

    @Test
    void stationsOfPlayersWhoMovedSmokeUntilTheyQuit() {
        station("alice", 10, 3, "GOLD_BLOCK");
        station("bob", 20, 3, "GOLD_BLOCK");
        run("player alice move 1 64 1");
        assertEquals("", run("tick 49"));
        String smoke = run("tick 1000");
        assertTrue(smoke.contains("effect SMOKE at world 10,64,3\neffect SMOKE at world 10,65,3\n"));
        assertFalse(smoke.contains("20,64,3"));
        run("player alice quit");
        assertFalse(run("tick 1000").contains("SMOKE"));
    }

    @Test
    void changedStationsAreSavedOnAWorldSaveAndEvery6000Ticks() throws Exception {
        station("a,b", 10, 3, "GOLD_BLOCK");
        assertTrue(run("save-all").contains("Caught world save event"));
        assertEquals("a\u0007b,GOLD_BLOCK,world,10,64,3\n", Files.readString(FILE));
        Files.delete(FILE);
        run("save-all", "tick 6000");
        assertFalse(Files.exists(FILE));
        station("a,b", 20, 3, "IRON_BLOCK");
        run("tick 5999");
        assertFalse(Files.exists(FILE));
        run("tick");
        server.stop();
        server = new ConsoleServer();
        assertTrue(run("teleportstations a,b").contains("GOLD_BLOCK, IRON_BLOCK"));
    }
}
