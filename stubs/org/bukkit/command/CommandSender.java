// Stand-in for the Bukkit API's CommandSender, written from what Soundlooper calls; not Bukkit's code.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
