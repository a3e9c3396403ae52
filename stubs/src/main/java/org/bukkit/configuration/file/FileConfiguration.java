// Stand-in for Bukkit's FileConfiguration: reads values by dotted paths into nested sections.
package org.bukkit.configuration.file;

import java.util.Collections;
import java.util.Map;

public abstract class FileConfiguration {
    protected Map<?, ?> root = Collections.emptyMap();

    /**
     * Missing keys give null, 0 or false; Bukkit's sections would first try their defaults.
     */
    private Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public double getDouble(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }
}
