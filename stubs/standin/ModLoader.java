// Launcher of the stand-in host (FML's part), written for this project; not FML's code.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLEnvironment;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the mod on the class path as FML does: reads the class files' annotations without loading them, constructs
 * the {@code @Mod} class with the mod bus and its container, and registers the {@code @EventBusSubscriber} classes of
 * the current dist on the game or mod bus.
 */
public final class ModLoader {
    static final Logger LOG = LoggerFactory.getLogger("host");
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";

    public final IEventBus modBus = BusBuilder.builder().markerType(net.neoforged.fml.event.IModBusEvent.class).build();
    public ModContainer container;
    public Object mod;

    /** What one class file says of itself. */
    static final class Scanned {
        String className;
        String modId;
        boolean subscriber;
        String bus = "GAME";
        final List<String> dists = new ArrayList<>();
    }

    public void load(Dist dist) throws Exception {
        FMLEnvironment.dist = dist;
        List<Scanned> scanned = scan();
        // Only the first class found with an @Mod value is constructed and given a container, and
        // every matching subscriber below goes on this one mod bus. FML constructs each @Mod class
        // on the class path with its own container and bus, so a second mod here is scanned but
        // never built.
        Scanned modClass = scanned.stream().filter(s -> s.modId != null).findFirst()
                .orElseThrow(() -> new IllegalStateException("no @Mod class on the class path"));
        container = new ModContainer(modClass.modId, modBus);
        Class<?> type = Class.forName(modClass.className, true, ModLoader.class.getClassLoader());
        mod = construct(type);
        LOG.info("Constructed mod {} ({})", modClass.modId, type.getName());
        for (Scanned s : scanned) {
            if (!s.subscriber || !(s.dists.isEmpty() || s.dists.contains(dist.name()))) {
                continue;
            }
            Class<?> subscriber = Class.forName(s.className, true, ModLoader.class.getClassLoader());
            ("MOD".equals(s.bus) ? modBus : net.neoforged.neoforge.common.NeoForge.EVENT_BUS).register(subscriber);
            LOG.info("Registered {} on the {} bus", s.className, s.bus.toLowerCase());
        }
    }

    private Object construct(Class<?> type) throws ReflectiveOperationException {
        for (Constructor<?> constructor : type.getConstructors()) {
            Object[] args = new Object[constructor.getParameterCount()];
            Class<?>[] params = constructor.getParameterTypes();
            for (int i = 0; i < args.length; i++) {
                if (params[i] == IEventBus.class) args[i] = modBus;
                else if (params[i] == ModContainer.class) args[i] = container;
                else if (params[i] == Dist.class) args[i] = FMLEnvironment.dist;
                else throw new IllegalStateException("unsupported @Mod constructor parameter " + params[i]);
            }
            return constructor.newInstance(args);
        }
        throw new IllegalStateException("no public constructor on " + type);
    }

    /** Every class file of each mod on the class path: the directories and jars that hold a META-INF/neoforge.mods.toml. */
    private static List<Scanned> scan() throws IOException {
        List<Scanned> found = new ArrayList<>();
        for (java.net.URL url : java.util.Collections.list(ModLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
            if ("file".equals(url.getProtocol())) {
                Path root = Paths.get(java.net.URI.create(url.toString())).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                        try (InputStream in = Files.newInputStream(file)) {
                            read(in, found);
                        }
                    }
                }
            } else if ("jar".equals(url.getProtocol())) {
                String path = url.getPath();
                try (java.util.jar.JarFile jar = new java.util.jar.JarFile(Paths.get(java.net.URI.create(path.substring(0, path.indexOf("!/")))).toFile())) {
                    for (var e : (Iterable<java.util.jar.JarEntry>) jar.stream()::iterator) {
                        if (e.getName().endsWith(".class")) {
                            try (InputStream in = jar.getInputStream(e)) {
                                read(in, found);
                            }
                        }
                    }
                }
            }
        }
        return found;
    }

    private static void read(InputStream in, List<Scanned> found) throws IOException {
        Scanned s = new Scanned();
        new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public void visit(int version, int access, String name, String sig, String superName, String[] interfaces) {
                s.className = name.replace('/', '.');
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (MOD.equals(descriptor)) {
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            // Only the value attribute of @Mod is read, so a dist attribute on the
                            // annotation is ignored here. In NeoForge, a @Mod class whose dist
                            // list leaves out the running side is not constructed.
                            if ("value".equals(name)) s.modId = (String) value;
                        }
                    };
                }
                if (!SUBSCRIBER.equals(descriptor)) return null;
                s.subscriber = true;
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visitEnum(String name, String desc, String value) {
                        if ("bus".equals(name)) s.bus = value;
                    }

                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visitEnum(String n, String desc, String value) {
                                s.dists.add(value);
                            }
                        };
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
        if (s.modId != null || s.subscriber) found.add(s);
    }
}
