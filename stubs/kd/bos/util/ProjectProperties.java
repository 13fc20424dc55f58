// Stand-in support: reads one of the project's properties files from the classpath, or from src/main/resources
// when the classes run beside the source tree (empty when there is none).
package kd.bos.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public final class ProjectProperties {

    private ProjectProperties() {
    }

    public static Properties load(String file) {
        Properties props = new Properties();
        try (InputStream in = ProjectProperties.class.getClassLoader().getResourceAsStream(file)) {
            if (in != null) {
                props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } else {
                Path source = Paths.get("src", "main", "resources", file);
                if (Files.isRegularFile(source)) {
                    try (Reader r = Files.newBufferedReader(source, StandardCharsets.UTF_8)) {
                        props.load(r);
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
        return props;
    }
}
