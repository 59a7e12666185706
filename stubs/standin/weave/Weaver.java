// Stand-in for the mod loader's class transformation (host program, not its code): weaves the mixins into the compiled classes.
package standin.weave;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * Build step: {@code Weaver <classes dir> <mixin config>...} applies the configs' mixins (client
 * ones too) to every class in the folder and writes the woven classes back. A class already
 * woven (it carries {@code @MixinMerged}) and the mixin packages themselves are left alone.
 */
public final class Weaver {

    private static final String MERGED = "Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;";

    public static void main(String[] args) throws Throwable {
        // Mixin finds its service through ServiceLoader: register ours in a folder beside the
        // classes and run the weaving in a class loader that sees it.
        Path services = Path.of(args[0]).toAbsolutePath().resolveSibling("weave-services");
        Files.createDirectories(services.resolve("META-INF/services"));
        Files.writeString(services.resolve("META-INF/services/org.spongepowered.asm.service.IMixinService"),
                WeaveService.class.getName());
        Files.writeString(services.resolve("META-INF/services/org.spongepowered.asm.service.IGlobalPropertyService"),
                WeaveProperties.class.getName());
        List<URL> urls = new ArrayList<>();
        urls.add(services.toUri().toURL());
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(Path.of(entry).toUri().toURL());
        }
        try (URLClassLoader loader = new URLClassLoader(urls.toArray(URL[]::new), ClassLoader.getPlatformClassLoader())) {
            Class.forName(Weaver.class.getName(), true, loader).getMethod("weave", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    public static void weave(String[] args) throws IOException {
        Path classes = Path.of(args[0]);
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (int i = 1; i < args.length; i++) {
            Mixins.addConfiguration(args[i]);
        }
        WeaveService service = (WeaveService) MixinService.getService();
        service.gotoDefaultPhase();
        IMixinTransformer transformer = service.transformer();

        List<String> skip = new ArrayList<>(List.of("standin/weave/"));
        for (Config config : Mixins.getConfigs()) {
            skip.add(config.getConfig().getMixinPackage().replace('.', '/'));
        }
        List<Path> files;
        try (Stream<Path> walk = Files.walk(classes)) {
            files = walk.filter(p -> p.toString().endsWith(".class")).toList();
        }
        int woven = 0;
        for (Path file : files) {
            String path = classes.relativize(file).toString().replace(File.separatorChar, '/');
            if (skip.stream().anyMatch(path::startsWith)) {
                continue;
            }
            byte[] bytes = Files.readAllBytes(file);
            if (new String(bytes, StandardCharsets.ISO_8859_1).contains(MERGED)) {
                continue;
            }
            String name = path.substring(0, path.length() - ".class".length()).replace('/', '.');
            byte[] out = transformer.transformClassBytes(name, name, bytes);
            if (out != bytes) {
                Files.write(file, out);
                woven++;
            }
        }
        if (woven > 0) {
            System.out.println("[weaver] wove mixins into " + woven + " classes in " + classes);
        }
    }
}
