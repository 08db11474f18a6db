// Stand-in for the Bukkit API's FileConfiguration, written from what Soundlooper calls; not Bukkit's code.
// Values sit in nested maps under dotted paths; a Location is kept as a map of its world's name and coordinates.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.bukkit.Location;
import org.bukkit.World;

public abstract class FileConfiguration {
    protected Map<String, Object> root = new LinkedHashMap<>();

    protected abstract String saveToString();

    public void save(File file) throws IOException {
        Files.writeString(file.toPath(), saveToString());
    }

    /**
     * The deep flag is ignored, so only top-level keys are returned, unlike Bukkit, where deep
     * also lists nested paths.
     */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(root.keySet());
    }

    private Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            node = node instanceof Map<?, ?> map ? map.get(key) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> map = root;
        for (int i = 0; i < keys.length - 1; i++) {
            map = (Map<String, Object>) map.computeIfAbsent(keys[i], key -> new LinkedHashMap<String, Object>());
        }
        String last = keys[keys.length - 1];
        if (value == null) {
            map.remove(last);
        } else if (value instanceof Location location) {
            // Keeps only the world name and coordinates, unlike Bukkit, which serializes a
            // Location with a type tag, yaw and pitch as well.
            map.put(last, new TreeMap<>(Map.of("world", location.getWorld().getName(),
                    "x", location.getX(), "y", location.getY(), "z", location.getZ())));
        } else {
            map.put(last, value);
        }
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public List<String> getStringList(String path) {
        return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }

    public Location getLocation(String path) {
        if (!(get(path) instanceof Map<?, ?> map)) {
            return null;
        }
        return new Location(new World((String) map.get("world")), coordinate(map, "x"), coordinate(map, "y"), coordinate(map, "z"));
    }

    private static double coordinate(Map<?, ?> map, String axis) {
        return ((Number) map.get(axis)).doubleValue();
    }
}
