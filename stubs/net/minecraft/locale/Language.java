// Stand-in for Minecraft 1.21.1 net.minecraft.locale.Language (host program, not its code): the en_us texts of the class path.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/** Translations from every assets/&lt;namespace&gt;/lang/en_us.json on the class path. */
public final class Language {
    private static Language instance;
    private final Map<String, String> storage;

    private Language(Map<String, String> storage) { this.storage = storage; }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language(load());
        return instance;
    }

    public String getOrDefault(String key) { return getOrDefault(key, key); }
    public String getOrDefault(String key, String fallback) { return storage.getOrDefault(key, fallback); }

    private static Map<String, String> load() {
        Map<String, String> map = new HashMap<>();
        try {
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    try (Stream<Path> namespaces = Files.list(Path.of(root.toURI()))) {
                        for (Path ns : (Iterable<Path>) namespaces::iterator) {
                            Path lang = ns.resolve("lang/en_us.json");
                            if (Files.isRegularFile(lang)) read(Files.newInputStream(lang), map);
                        }
                    }
                } else if (root.openConnection() instanceof JarURLConnection jar) {
                    JarFile file = jar.getJarFile();
                    for (JarEntry e : (Iterable<JarEntry>) file.stream()::iterator) {
                        if (e.getName().matches("assets/[^/]+/lang/en_us\\.json")) read(file.getInputStream(e), map);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Couldn't read the language files", e);
        }
        return map;
    }

    private static void read(InputStream in, Map<String, String> into) throws java.io.IOException {
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            // Texts are stored as written, while Minecraft's loader rewrites number format
            // specifiers such as %d or %.1f into %s forms as it reads each file.
            Map<String, String> entries = new Gson().fromJson(r, new TypeToken<Map<String, String>>() {}.getType());
            if (entries != null) into.putAll(entries);
        }
    }
}
