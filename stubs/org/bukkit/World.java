// Stand-in for the Bukkit API's World: a world is known by its name, so one read back from a file equals the original.
package org.bukkit;

public record World(String name) {

    public String getName() {
        return name;
    }
}
