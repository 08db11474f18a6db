/*
 * A Bukkit plugin that lets players mark a box with two corners, save it as a named region with a
 * sound and an entry message, and switch regions on or off with /looper; on each move it plays an
 * active region's sound and sends its message when the player enters, and stops the sound when
 * they leave. Region definitions go to regions.yml and the set of active names goes to
 * active_regions.yml; both are loaded on enable, rewritten after each change that touches them,
 * and saved again on disable. The corner fields are shared by every player using the command, and
 * both must be set before "set" will create a region.
 */
package dev.canine.soundlooper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class Soundlooper extends JavaPlugin implements Listener {

    /**
     * Pending corners from the last pos1/pos2 commands by any player; both are reset to null after
     * a region is saved.
     */
    private Location pos1 = null;
    private Location pos2 = null;
    /**
     * Region definitions keyed by the case-sensitive name given on the command line.
     */
    private final HashMap<String, SoundRegion> regions = new HashMap<>();
    /**
     * Names switched on by "play"; names loaded from file are not checked against regions, so the
     * move handler skips any name with no matching region.
     */
    private final Set<String> activeRegions = new HashSet<>();
    /**
     * The region whose sound each player last started; a missing entry means the player is in no
     * active region.
     */
    private final HashMap<UUID, String> playerRegions = new HashMap<>(); // Tracks player sound playback by region

    /**
     * Always assigned by loadRegions, but regionConfig stays null if the file could not be
     * created, and saveRegions then refuses to write.
     */
    private File regionFile;
    private FileConfiguration regionConfig;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Regions are loaded before the listener is registered, so the first move events already
        // see them.
        loadRegions();
        loadActiveRegions(); // Load which regions are active
        getServer().getPluginManager().registerEvents(this, this);
        getLogger().info("Soundlooper has been enabled!");
    }

    @Override
    public void onDisable() {
        saveRegions();
        saveActiveRegions();
        getLogger().info("Soundlooper has been disabled!");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }

        // Returning false makes Bukkit show the command's usage text.
        if (!command.getName().equalsIgnoreCase("looper")) {
            return false;
        }

        if (args.length < 1) {
            player.sendMessage("Usage:");
            player.sendMessage("/looper pos1 - Set the first corner of a region.");
            player.sendMessage("/looper pos2 - Set the second corner of a region.");
            player.sendMessage("/looper set <name> <sound> [message] - Save a region with a name, sound, and optional message.");
            player.sendMessage("/looper play <name> - Start sound playback for a region.");
            player.sendMessage("/looper stop <name> - Stop sound playback for a region.");
            player.sendMessage("/looper remove <name> - Remove a region by its name.");
            player.sendMessage("/looper reload - Reloads configuration and regions.");
            return true;
        }

        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "pos1" -> {
                pos1 = player.getLocation();
                player.sendMessage("First position set to: " + formatLocation(pos1));
            }

            case "pos2" -> {
                pos2 = player.getLocation();
                player.sendMessage("Second position set to: " + formatLocation(pos2));
            }

            case "set" -> {
                if (args.length < 3) {
                    player.sendMessage("Usage: /looper set <name> <sound> [message]");
                    return true;
                }

                if (pos1 == null || pos2 == null) {
                    player.sendMessage("You must set both positions with /looper pos1 and /looper pos2 first!");
                    return true;
                }

                String name = args[1];
                String sound = args[2];
                // The message is everything after the third word, taken from the joined text by
                // skipping the three words and their three spaces; for "set cave ambient &aHello
                // there", 3+4+7+3 = 17 characters are dropped, leaving "&aHello there".
                String message = args.length > 3
                        ? String.join(" ", args).substring(args[0].length() + args[1].length() + args[2].length() + 3)
                        : "&eYou entered a sound region.";

                // Existing names are never overwritten; a region must be removed before its name
                // can be reused.
                if (regions.containsKey(name)) {
                    player.sendMessage("A region with that name already exists. Use a different name.");
                    return true;
                }

                SoundRegion region = new SoundRegion(pos1, pos2, sound, message);
                regions.put(name, region);
                saveRegions();

                player.sendMessage("Region '" + name + "' set with sound '" + sound + "' and message: '" + message + "'.");
                // Clearing the corners forces fresh pos1 and pos2 before the next region.
                pos1 = null;
                pos2 = null;
            }

            case "play" -> {
                if (args.length < 2) {
                    player.sendMessage("Usage: /looper play <name>");
                    return true;
                }

                String name = args[1];
                SoundRegion region = regions.get(name);
                if (region == null) {
                    player.sendMessage("No region found with the name '" + name + "'.");
                    return true;
                }

                // Adding a name that is already active changes nothing in the set, but the file is
                // still rewritten and the success message sent.
                activeRegions.add(name); // Enable this region for all players
                saveActiveRegions();
                player.sendMessage("Region '" + name + "' is now active.");
            }

            case "stop" -> {
                if (args.length < 2) {
                    player.sendMessage("Usage: /looper stop <name>");
                    return true;
                }

                String name = args[1];
                if (!activeRegions.contains(name)) {
                    player.sendMessage("Region '" + name + "' is not currently active.");
                    return true;
                }

                // Players already inside keep playerRegions unchanged here; on their next move the
                // loop no longer finds this region, so the leave branch stops the sound and clears
                // their entry.
                activeRegions.remove(name); // Disable this region for all players
                saveActiveRegions();
                player.sendMessage("Region '" + name + "' is now inactive.");
            }

            case "remove" -> {
                if (args.length < 2) {
                    player.sendMessage("Usage: /looper remove <name>");
                    return true;
                }

                String name = args[1];
                if (!regions.containsKey(name)) {
                    player.sendMessage("No region found with the name '" + name + "'.");
                    return true;
                }

                regions.remove(name);
                activeRegions.remove(name);
                saveRegions();
                saveActiveRegions();
                player.sendMessage("Region '" + name + "' has been removed.");
            }

            case "reload" -> {
                // regions is cleared first because loadRegions only adds entries; activeRegions is
                // replaced only if active_regions.yml exists, and playerRegions is left as it is.
                reloadConfig();
                regions.clear();
                loadRegions();
                loadActiveRegions();
                player.sendMessage("Soundlooper configuration and regions reloaded.");
            }

            default -> player.sendMessage("Unknown command. Type /looper for usage.");
        }

        return true;
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();

        Location to = event.getTo();
        Location from = event.getFrom();

        // Bukkit's Location equality also compares yaw and pitch, so turning the head without
        // moving still reaches the region check.
        if (to == null || from == null || to.equals(from)) {
            return;
        }

        UUID playerUUID = player.getUniqueId();
        String currentRegion = playerRegions.get(playerUUID);

        boolean isInRegion = false;
        // Only the first active region containing the destination is used; with overlapping
        // regions, which one wins depends on HashSet iteration order.
        for (String name : activeRegions) {
            SoundRegion region = regions.get(name);
            if (region != null && region.contains(to)) {
                isInRegion = true;
                // Sound and message are triggered only on a change of region, so moving within the
                // same region does nothing further.
                if (!name.equals(currentRegion)) {
                    // Stop sound from the previous region
                    if (currentRegion != null) {
                        SoundRegion previousRegion = regions.get(currentRegion);
                        if (previousRegion != null) {
                            player.stopSound(previousRegion.getSound());
                        }
                    }

                    // Start sound from the current region
                    player.playSound(region.getCenter(), region.getSound(), 1.0f, 1.0f);
                    player.sendMessage(region.getMessage());
                    playerRegions.put(playerUUID, name);
                }
                break;
            }
        }
        // If no region contains the player, and they were previously in a region, stop the sound
        if (!isInRegion && currentRegion != null) {
            SoundRegion previousRegion = regions.get(currentRegion);
            if (previousRegion != null) {
                player.stopSound(previousRegion.getSound());
            }
            playerRegions.remove(playerUUID);
        }
    }


    /**
     * Creates an empty regions.yml if none exists, then builds one region per top-level key. An
     * entry missing its sound or either corner is skipped silently, and a missing message falls
     * back to the default text.
     */
    private void loadRegions() {
        regionFile = new File(getDataFolder(), "regions.yml");
        if (!regionFile.exists()) {
            try {
                getDataFolder().mkdirs();
                regionFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                getLogger().severe("Could not create regions.yml file!");
                return;
            }
        }
        regionConfig = YamlConfiguration.loadConfiguration(regionFile);

        for (String name : regionConfig.getKeys(false)) {
            String sound = regionConfig.getString(name + ".sound");
            Location pos1 = regionConfig.getLocation(name + ".pos1");
            Location pos2 = regionConfig.getLocation(name + ".pos2");
            String message = regionConfig.getString(name + ".message", "&eYou entered a sound region.");

            if (sound != null && pos1 != null && pos2 != null) {
                regions.put(name, new SoundRegion(pos1, pos2, sound, message));
            }
        }
    }

    /**
     * Every top-level key is cleared before writing, so regions removed from the map also
     * disappear from the file; each region is then stored as name.sound, name.pos1, name.pos2 and
     * name.message.
     */
    private void saveRegions() {
        if (regionConfig == null || regionFile == null) {
            getLogger().severe("Could not save regions.yml because the configuration or file is null!");
            return;
        }
        try {
            for (String key : regionConfig.getKeys(false)) {
                regionConfig.set(key, null);
            }

            for (String name : regions.keySet()) {
                SoundRegion region = regions.get(name);
                regionConfig.set(name + ".sound", region.getSound());
                regionConfig.set(name + ".pos1", region.getPos1());
                regionConfig.set(name + ".pos2", region.getPos2());
                regionConfig.set(name + ".message", region.getMessage());
            }
            regionConfig.save(regionFile);
        } catch (IOException e) {
            e.printStackTrace();
            getLogger().severe("Could not save regions.yml!");
        }
    }

    /**
     * With no file, activeRegions is left untouched: empty at startup, unchanged on reload.
     */
    private void loadActiveRegions() {
        File activeFile = new File(getDataFolder(), "active_regions.yml");
        if (!activeFile.exists()) {
            return;
        }
        FileConfiguration activeConfig = YamlConfiguration.loadConfiguration(activeFile);
        activeRegions.clear();
        activeRegions.addAll(activeConfig.getStringList("active_regions"));
    }

    /**
     * Loads the existing file so that any other keys in it are kept, then replaces only the
     * active_regions list, whose order follows the HashSet.
     */
    private void saveActiveRegions() {
        File activeFile = new File(getDataFolder(), "active_regions.yml");
        FileConfiguration activeConfig = YamlConfiguration.loadConfiguration(activeFile);
        activeConfig.set("active_regions", new ArrayList<>(activeRegions));
        try {
            activeConfig.save(activeFile);
        } catch (IOException e) {
            e.printStackTrace();
            getLogger().severe("Could not save active_regions.yml!");
        }
    }

    /**
     * Shows block coordinates, which are the floored values, so x = -0.5 prints as -1.
     */
    private String formatLocation(Location location) {
        return String.format("(%d, %d, %d) in world '%s'",
                location.getBlockX(),
                location.getBlockY(),
                location.getBlockZ(),
                location.getWorld().getName());
    }

    /**
     * An immutable box defined by two corners given in any order, plus the sound name and entry
     * message.
     */
    private static class SoundRegion {
        private final Location pos1;
        private final Location pos2;
        private final String sound;
        private final String message;

        public SoundRegion(Location pos1, Location pos2, String sound, String message) {
            this.pos1 = pos1;
            this.pos2 = pos2;
            this.sound = sound;
            this.message = message;
        }

        /**
         * Bounds are inclusive and compared on block coordinates; with corners at x = 10 and x =
         * 4, any x from 4.0 up to 10.99 is inside. Only pos1's world is compared.
         */
        public boolean contains(Location location) {
            return location.getWorld().equals(pos1.getWorld()) &&
                    isBetween(location.getBlockX(), pos1.getBlockX(), pos2.getBlockX()) &&
                    isBetween(location.getBlockY(), pos1.getBlockY(), pos2.getBlockY()) &&
                    isBetween(location.getBlockZ(), pos1.getBlockZ(), pos2.getBlockZ());
        }

        public Location getCenter() {
            // Uses the exact corner coordinates rather than block values; corners (0, 64, 0) and
            // (10, 70, 20) give a center of (5, 67, 10).
            double centerX = (pos1.getX() + pos2.getX()) / 2;
            double centerY = (pos1.getY() + pos2.getY()) / 2;
            double centerZ = (pos1.getZ() + pos2.getZ()) / 2;
            return new Location(pos1.getWorld(), centerX, centerY, centerZ);
        }

        public Location getPos1() {
            return pos1;
        }

        public Location getPos2() {
            return pos2;
        }

        public String getSound() {
            return sound;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Taking min and max lets the corners come in either order; for example, a value of 7 lies
         * between 10 and 4.
         */
        private boolean isBetween(int value, int min, int max) {
            return value >= Math.min(min, max) && value <= Math.max(min, max);
        }
    }
}
