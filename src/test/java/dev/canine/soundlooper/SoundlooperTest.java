/*
 * Runs the Soundlooper plug-in end to end through the Server harness. Each test builds a server
 * over a JUnit temporary folder and types player, console and tp lines into it. It then compares
 * only the lines printed since that call with the expected ones. The helpers share the server
 * field, so start must run before type, region or yaml. The file checks parse the plug-in's YAML
 * files under plugins/Soundlooper with SnakeYAML and compare whole maps and lists.
 */
package dev.canine.soundlooper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/** Each test runs Soundlooper on the stand-in server, as the README's start command does, in a fresh folder. */
class SoundlooperTest {
    /**
     * The sound plays at the middle of the box that region("cave", 0) marks: (0+10)/2, (64+70)/2,
     * (0+10)/2 gives 5, 67, 5.
     */
    private static final String CAVE_ENTERED = "[Steve hears] sound.cave at 5.0, 67.0, 5.0 in world";

    /**
     * JUnit gives each test its own empty directory, so no test sees another's plugins/Soundlooper
     * files.
     */
    @TempDir
    File folder;

    private Server server;

    /**
     * A second call builds a new server over the same folder and runs onEnable again, so it reads
     * back what the first one saved. The restart test relies on this.
     */
    private void start() throws ReflectiveOperationException {
        server = new Server(folder);
    }

    /** Types the lines at the server and gives back what they printed. */
    private List<String> type(String... lines) throws ReflectiveOperationException {
        // Remembering the size first makes the result hold only the lines these inputs printed.
        // The copy is needed because a subList view of output stops working once later lines are
        // added.
        int before = server.output.size();
        for (String line : lines) {
            server.type(line);
        }
        return new ArrayList<>(server.output.subList(before, server.output.size()));
    }

    /** Marks the box from (x, 64, 0) to (x + 10, 70, 10), saves it as a region and steps out of it. */
    private void region(String name, int x) throws ReflectiveOperationException {
        // Each tp fires a move event before the corner is taken. The last tp to (-50, 64, -50)
        // leaves Steve outside every box, so the test's next tp counts as an entry. For x = 20 the
        // box spans x 20 to 30.
        type("tp " + x + " 64 0", "/looper pos1", "tp " + (x + 10) + " 70 10", "/looper pos2",
                "/looper set " + name + " sound." + name + " Welcome to " + name, "tp -50 64 -50");
    }

    private File file(String name) {
        return new File(folder, "plugins/Soundlooper/" + name);
    }

    private Object yaml(String name) throws IOException {
        // Yields whatever SnakeYAML parses, a Map for mappings, so callers cast.
        return new Yaml().load(Files.readString(file(name).toPath()));
    }

    @Test
    void firstStartCreatesConfigAndRegionFiles() throws Exception {
        start();
        assertTrue(file("config.yml").isFile());
        assertTrue(file("regions.yml").isFile());
    }

    @Test
    void commandAnswersUsageConsoleAndUnknownSubcommand() throws Exception {
        start();
        assertEquals(List.of("[Steve] Usage:", "[Steve] /looper pos1 - Set the first corner of a region."),
                type("/looper").subList(0, 2));
        // A line without a leading slash comes from the console, which the plug-in turns away.
        assertEquals(List.of("[Console] Only players can use this command."), type("looper pos1"));
        assertEquals(List.of("[Steve] Unknown command. Type /looper for usage."), type("/looper dance"));
    }

    @Test
    void setSavesTheRegionAndClearsTheCorners() throws Exception {
        start();
        String noCorners = "[Steve] You must set both positions with /looper pos1 and /looper pos2 first!";
        assertEquals(List.of(noCorners), type("/looper set cave sound.cave"));
        // Steve starts at (0, 64, 0), so pos1 lands there, matching the saved pos1 checked below.
        type("/looper pos1", "tp 10 70 10", "/looper pos2");
        assertEquals(List.of("[Steve] Usage: /looper set <name> <sound> [message]"), type("/looper set cave"));
        // The double space survives: splitting on " " gives "Mind", "", "the", "bats", and joining
        // with single spaces rebuilds "Mind  the bats".
        assertEquals(List.of("[Steve] Region 'cave' set with sound 'sound.cave' and message: 'Mind  the bats'."),
                type("/looper set cave sound.cave Mind  the bats"));
        // The successful set cleared both corners, so this attempt fails the same way the first
        // did.
        assertEquals(List.of(noCorners), type("/looper set lake sound.lake"));
        // Both corners sit at (10, 70, 10), which is enough to reach the duplicate-name check.
        type("/looper pos1", "/looper pos2");
        assertEquals(List.of("[Steve] A region with that name already exists. Use a different name."),
                type("/looper set cave sound.cave"));
        type("/looper set lake sound.lake");

        Map<?, ?> regions = (Map<?, ?>) yaml("regions.yml");
        // Map.equals compares by content, and the coordinates come back as Double, so the expected
        // values must be 0.0 and not 0.
        assertEquals(Map.of("sound", "sound.cave", "message", "Mind  the bats",
                "pos1", Map.of("world", "world", "x", 0.0, "y", 64.0, "z", 0.0),
                "pos2", Map.of("world", "world", "x", 10.0, "y", 70.0, "z", 10.0)), regions.get("cave"));
        assertEquals("&eYou entered a sound region.", ((Map<?, ?>) regions.get("lake")).get("message"));
    }

    @Test
    void playAndStopSwitchTheRegionAndItsFile() throws Exception {
        start();
        region("cave", 0);
        assertEquals(List.of("[Steve] No region found with the name 'lake'."), type("/looper play lake"));
        assertEquals(List.of("[Steve] Region 'cave' is not currently active."), type("/looper stop cave"));
        assertEquals(List.of("[Steve] Region 'cave' is now active."), type("/looper play cave"));
        assertEquals(Map.of("active_regions", List.of("cave")), yaml("active_regions.yml"));
        assertEquals(List.of("[Steve] Region 'cave' is now inactive."), type("/looper stop cave"));
        assertEquals(Map.of("active_regions", List.of()), yaml("active_regions.yml"));
    }

    @Test
    void walkingInAndOutPlaysAndStopsTheSound() throws Exception {
        start();
        region("cave", 0);
        region("lake", 20);
        region("attic", 40);
        type("/looper play cave", "/looper play lake");
        assertEquals(List.of(CAVE_ENTERED, "[Steve] Welcome to cave"), type("tp 5 65 5"));
        // Moving inside the same active region prints nothing, so the sound is not restarted.
        assertEquals(List.of(), type("tp 6 66 6"));
        // Going straight from cave into lake stops the old sound before the new one plays and the
        // welcome shows.
        assertEquals(List.of("[Steve stops hearing] sound.cave", "[Steve hears] sound.lake at 25.0, 67.0, 5.0 in world",
                "[Steve] Welcome to lake"), type("tp 25 65 5"));
        // Attic was never played, so entering it only stops lake.
        assertEquals(List.of("[Steve stops hearing] sound.lake"), type("tp 45 65 5"));
        // The same coordinates in another world do not count as cave, whose corners lie in
        // "world".
        assertEquals(List.of(), type("tp 5 65 5 nether"));
    }

    @Test
    void removeDropsTheRegionFromBothFiles() throws Exception {
        start();
        region("cave", 0);
        type("/looper play cave");
        assertEquals(List.of("[Steve] No region found with the name 'lake'."), type("/looper remove lake"));
        assertEquals(List.of("[Steve] Region 'cave' has been removed."), type("/looper remove cave"));
        assertEquals(Map.of(), yaml("regions.yml"));
        assertEquals(Map.of("active_regions", List.of()), yaml("active_regions.yml"));
        assertEquals(List.of(), type("tp 5 65 5"));
    }

    @Test
    void regionsOutliveARestartAndReloadReadsTheFiles() throws Exception {
        start();
        region("cave", 0);
        // "stop" runs onDisable before the next start builds a fresh server.
        type("/looper play cave", "stop");
        start();
        // Leaving to (50, 64, 50) also prints a stop line, so only the first two lines are
        // compared.
        assertEquals(List.of(CAVE_ENTERED, "[Steve] Welcome to cave"), type("tp 5 65 5", "tp 50 64 50").subList(0, 2));
        // Emptying the file and reloading leaves no region active, so re-entering cave plays
        // nothing.
        Files.writeString(file("active_regions.yml").toPath(), "");
        assertEquals(List.of("[Steve] Soundlooper configuration and regions reloaded."), type("/looper reload"));
        assertEquals(List.of(), type("tp 5 65 5"));
    }
}
