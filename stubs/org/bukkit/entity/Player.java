// Stand-in for the Bukkit API's Player, written from what Soundlooper calls; not Bukkit's code.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    Location getLocation();

    UUID getUniqueId();

    void playSound(Location location, String sound, float volume, float pitch);

    void stopSound(String sound);
}
