// Stand-in for the Bukkit API's Location, written from what Soundlooper calls; not Bukkit's code.
package org.bukkit;

/**
 * This has no yaw or pitch, unlike Bukkit's Location.
 */
public record Location(World world, double x, double y, double z) {

    public World getWorld() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }
}
