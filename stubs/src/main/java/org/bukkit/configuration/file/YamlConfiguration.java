// Stand-in for Bukkit's YamlConfiguration: a configuration read from a YAML file with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try (InputStream in = Files.newInputStream(file.toPath())) {
                Map<?, ?> values = new Yaml().load(in);
                if (values != null) {
                    config.root = values;
                }
            } catch (IOException e) {
                // Throws, where Bukkit's logs the error and returns an empty configuration.
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }
}
