// Stand-in for Minecraft 1.21.1's net.minecraft.client.particle.ParticleEngine, written for this project; not the game's code.
package net.minecraft.client.particle;

import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.annotation.Nullable;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import org.slf4j.Logger;

/** Makes particles through the registered providers and ticks them until they die. */
public class ParticleEngine {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Pattern TEXTURES = Pattern.compile("\"textures\"\\s*:\\s*\\[([^\\]]*)\\]");
    private static final Pattern STRING = Pattern.compile("\"([^\"]+)\"");
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new LinkedHashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final Map<ResourceLocation, Integer> created = new LinkedHashMap<>();
    @Nullable
    private ClientLevel level;

    public void setLevel(@Nullable ClientLevel level) {
        this.level = level;
        particles.clear();
    }

    /** The sprite set is read from assets/NS/particles/NAME.json on the class path, which must exist; a missing sprite is logged. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        if (id == null) {
            throw new IllegalStateException("Particle type is not registered: " + type);
        }
        // The sprite list is read from JSON on the class path at registration time, matched by
        // regex. The game loads particle descriptions during resource reload instead.
        providers.put(type, registration.create(new MutableSpriteSet(loadTextureList(id))));
    }

    private static List<TextureAtlasSprite> loadTextureList(ResourceLocation id) {
        String path = "assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
        try (InputStream in = ParticleEngine.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("Missing texture list for particle " + id + " (" + path + ")");
            }
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            List<TextureAtlasSprite> sprites = new ArrayList<>();
            Matcher list = TEXTURES.matcher(json);
            if (list.find()) {
                Matcher entry = STRING.matcher(list.group(1));
                while (entry.find()) {
                    ResourceLocation texture = ResourceLocation.parse(entry.group(1));
                    String file = "textures/particle/" + texture.getPath() + ".png";
                    if (ParticleEngine.class.getClassLoader().getResource("assets/" + texture.getNamespace() + "/" + file) == null) {
                        LOGGER.warn("[client] missing texture {}:{}", texture.getNamespace(), file);
                    }
                    sprites.add(new TextureAtlasSprite(ResourceLocation.fromNamespaceAndPath(texture.getNamespace(), "particle/" + texture.getPath())));
                }
            }
            if (sprites.isEmpty()) {
                throw new IllegalStateException("Empty texture list for particle " + id);
            }
            return sprites;
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot read " + path, exception);
        }
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
        if (level == null) {
            return null;
        }
        created.merge(BuiltInRegistries.PARTICLE_TYPE.getKey(options.getType()), 1, Integer::sum); // the game's own types have no provider here
        Particle particle = provider == null ? null : provider.createParticle(options, level, x, y, z, xSpeed, ySpeed, zSpeed);
        if (particle != null) {
            add(particle);
        }
        return particle;
    }

    public void add(Particle particle) {
        particles.add(particle);
    }

    /**
     * There is a single list with no limit. The game queues new particles and keeps at most 16384
     * per render type, dropping the oldest.
     */
    public void tick() {
        for (Particle particle : new ArrayList<>(particles)) {
            particle.tick();
        }
        particles.removeIf(particle -> !particle.isAlive());
    }

    /** Host side: particles alive now. */
    public int countParticles() {
        return particles.size();
    }

    /** Host side: particles created so far, by particle type. */
    public Map<ResourceLocation, Integer> createdCounts() {
        return created;
    }

    public void logCounts() {
        LOGGER.info("[client] particles alive={} created={}", particles.size(), created);
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    static class MutableSpriteSet implements SpriteSet {
        private final List<TextureAtlasSprite> sprites;

        MutableSpriteSet(List<TextureAtlasSprite> sprites) {
            this.sprites = sprites;
        }

        @Override
        public TextureAtlasSprite get(int particleAge, int particleMaxAge) {
            int last = sprites.size() - 1;
            // This clamps where the game does not. For example, with 3 sprites, age 8 and max 4,
            // 8·2/4 = 4 is clamped to index 2, where the game's index would be out of range. A max
            // age of zero or less gives index 0 instead of dividing.
            return sprites.get(particleMaxAge <= 0 ? 0 : Math.min(last, particleAge * last / particleMaxAge));
        }

        @Override
        public TextureAtlasSprite get(RandomSource random) {
            return sprites.get(random.nextInt(sprites.size()));
        }
    }
}
