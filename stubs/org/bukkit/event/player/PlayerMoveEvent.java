// Stand-in for the Bukkit API's PlayerMoveEvent, written from what Soundlooper calls; not Bukkit's code.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * This event cannot be cancelled and has no setTo, unlike Bukkit's.
 */
public record PlayerMoveEvent(Player player, Location from, Location to) {

    public Player getPlayer() {
        return player;
    }

    public Location getFrom() {
        return from;
    }

    public Location getTo() {
        return to;
    }
}
