// Stand-in for the Bukkit API's Command, written from what Soundlooper calls; not Bukkit's code.
package org.bukkit.command;

public record Command(String name) {

    public String getName() {
        return name;
    }
}
