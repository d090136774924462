// Stand-in for Minecraft 1.21.1's net.minecraft.client.sounds.SoundManager, written for this project; not the game's code.
package net.minecraft.client.sounds;

import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import org.slf4j.Logger;

/**
 * No audio device: a played sound is logged and kept "playing" while ticking; tickable sounds tick each
 * client tick. A non-looping sound ends after the length of its .ogg (found through assets/NS/sounds.json)
 * when that file is on the class path; otherwise it plays until stopped. A sound event with no sounds.json entry is
 * logged once as unknown and not played (the game's own minecraft sounds are not part of this stand-in).
 */
public class SoundManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Map<ResourceLocation, Boolean> KNOWN = new ConcurrentHashMap<>();
    private final Map<SoundInstance, Integer> playing = new LinkedHashMap<>();
    private final Map<ResourceLocation, Integer> lengths = new LinkedHashMap<>();

    public void play(SoundInstance sound) {
        if (!sound.canPlaySound() || !isKnown(sound.getLocation())) {
            return;
        }
        playing.put(sound, 0);
        LOGGER.info("[client] sound play {} ({}) at {} {} {} volume {} pitch {}", sound.getLocation(), sound.getSource(),
                fmt(sound.getX()), fmt(sound.getY()), fmt(sound.getZ()), sound.getVolume(), sound.getPitch());
    }

    public void stop(SoundInstance sound) {
        if (playing.remove(sound) != null) {
            LOGGER.info("[client] sound stop {}", sound.getLocation());
        }
    }

    public void stop() {
        new ArrayList<>(playing.keySet()).forEach(this::stop);
    }

    public boolean isActive(SoundInstance sound) {
        return playing.containsKey(sound);
    }

    public void tick(boolean paused) {
        if (paused) {
            return;
        }
        List<SoundInstance> ended = new ArrayList<>();
        for (Map.Entry<SoundInstance, Integer> entry : playing.entrySet()) {
            SoundInstance sound = entry.getKey();
            int age = entry.getValue() + 1;
            entry.setValue(age);
            if (sound instanceof TickableSoundInstance tickable) {
                tickable.tick();
                if (tickable.isStopped()) {
                    ended.add(sound);
                    continue;
                }
            }
            int length = lengthInTicks(sound.getLocation());
            if (!sound.isLooping() && length > 0 && age >= length + sound.getDelay()) {
                ended.add(sound);
            }
        }
        ended.forEach(this::stop);
    }

    /** Host side: the sounds playing now. */
    public List<SoundInstance> getPlaying() {
        return List.copyOf(playing.keySet());
    }

    /** Host side: whether the event has an entry in its namespace's sounds.json; an unknown one is logged once. */
    public static boolean isKnown(ResourceLocation event) {
        return "minecraft".equals(event.getNamespace()) || KNOWN.computeIfAbsent(event, key -> {
            String json = read("assets/" + key.getNamespace() + "/sounds.json");
            boolean known = json != null && Pattern.compile("\"" + Pattern.quote(key.getPath()) + "\"\\s*:").matcher(json).find();
            if (!known) {
                LOGGER.warn("[client] unknown sound {}", key);
            }
            return known;
        });
    }

    private int lengthInTicks(ResourceLocation event) {
        return lengths.computeIfAbsent(event, SoundManager::readLength);
    }

    private static int readLength(ResourceLocation event) {
        String json = read("assets/" + event.getNamespace() + "/sounds.json");
        if (json == null) {
            return 0;
        }
        Matcher entry = Pattern.compile("\"" + Pattern.quote(event.getPath()) + "\"\\s*:\\s*\\{[^\\[]*\\[\\s*(?:\\{[^}]*?\"name\"\\s*:\\s*)?\"([^\"]+)\"").matcher(json);
        if (!entry.find()) {
            return 0;
        }
        ResourceLocation file = ResourceLocation.parse(entry.group(1));
        try (InputStream in = SoundManager.class.getClassLoader()
                .getResourceAsStream("assets/" + file.getNamespace() + "/sounds/" + file.getPath() + ".ogg")) {
            return in == null ? 0 : oggLengthInTicks(in.readAllBytes());
        } catch (IOException exception) {
            return 0;
        }
    }

    /** Length of an Ogg Vorbis stream: last page's granule position over the sample rate of the id header. */
    private static int oggLengthInTicks(byte[] data) {
        int header = indexOf(data, "vorbis".getBytes(StandardCharsets.US_ASCII), 0);
        if (header < 1 || header + 15 > data.length) {
            return 0;
        }
        long rate = le(data, header + 11, 4);
        int lastPage = -1;
        for (int at = indexOf(data, "OggS".getBytes(StandardCharsets.US_ASCII), 0); at >= 0;
             at = indexOf(data, "OggS".getBytes(StandardCharsets.US_ASCII), at + 4)) {
            lastPage = at;
        }
        if (rate <= 0 || lastPage < 0 || lastPage + 14 > data.length) {
            return 0;
        }
        long samples = le(data, lastPage + 6, 8);
        return (int) Math.ceil(samples * 20.0 / rate);
    }

    private static long le(byte[] data, int offset, int count) {
        long value = 0;
        for (int i = count - 1; i >= 0; i--) {
            value = value << 8 | (data[offset + i] & 0xFF);
        }
        return value;
    }

    private static int indexOf(byte[] data, byte[] needle, int from) {
        outer:
        for (int i = from; i <= data.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (data[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String read(String path) {
        try (InputStream in = SoundManager.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            return null;
        }
    }

    private static String fmt(double value) {
        return String.format(java.util.Locale.ROOT, "%.1f", value);
    }
}
