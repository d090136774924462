// Stand-in for Minecraft 1.21.1's net.minecraft.client.Minecraft, written for this project; not the game's code.
package net.minecraft.client;

import com.mojang.logging.LogUtils;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.slf4j.Logger;

/**
 * The integrated client, without window or GPU. Host side (for the launcher): {@link #setupClient},
 * {@link #setLevel}, {@link #setCameraEntity}, {@link #tick}, {@link #renderFrame}, {@link #clickButton}.
 */
public class Minecraft {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int GUI_WIDTH = 640;
    private static final int GUI_HEIGHT = 360;
    @Nullable
    private static Minecraft instance;
    public final Font font = new Font();
    public final ParticleEngine particleEngine = new ParticleEngine();
    @Nullable
    public ClientLevel level;
    @Nullable
    public Screen screen;
    private final SoundManager soundManager = new SoundManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer(itemRenderer);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final Camera camera = new Camera();
    @Nullable
    private Entity cameraEntity;
    private boolean pause;

    /**
     * The game's getInstance only returns the instance its own constructor stored; this stub
     * builds one lazily on the first call.
     */
    public static Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public void setScreen(@Nullable Screen guiScreen) {
        Screen old = this.screen;
        if (old != null && old != guiScreen) {
            old.removed();
            LOGGER.info("[client] screen closed: {}", old.getClass().getSimpleName());
        }
        this.screen = guiScreen;
        // A null screen stays null here, whereas the game opens the title screen when no level is
        // loaded.
        if (guiScreen != null) {
            guiScreen.added();
            // The GUI size is fixed at 640 by 360 here, whereas the game passes the window's
            // GUI-scaled size.
            guiScreen.init(this, GUI_WIDTH, GUI_HEIGHT);
            LOGGER.info("[client] screen opened: {} \"{}\" buttons {}", guiScreen.getClass().getSimpleName(),
                    guiScreen.getTitle().getString(), buttonLabels(guiScreen));
        }
        updatePause();
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    /** Single player: the game pauses while a pause screen is open. */
    public boolean isPaused() {
        return pause;
    }

    public void setCameraEntity(@Nullable Entity entity) {
        this.cameraEntity = entity;
    }

    private void updatePause() {
        // Here pause depends only on the open screen, whereas the game also requires a local
        // single-player server that is not opened to LAN.
        pause = screen != null && screen.isPauseScreen();
    }

    // ---- host side ----

    /**
     * Client loading, in the host's order: layer definitions, renderers (each built once; a missing model layer
     * fails here), added layers, particle providers. {@code postToModBuses} posts a mod-bus event to every mod.
     */
    public void setupClient(Consumer<Event> postToModBuses) {
        Map<ModelLayerLocation, Supplier<LayerDefinition>> suppliers = new LinkedHashMap<>();
        postToModBuses.accept(new EntityRenderersEvent.RegisterLayerDefinitions(suppliers));
        Map<ModelLayerLocation, LayerDefinition> definitions = new LinkedHashMap<>();
        suppliers.forEach((location, supplier) -> definitions.put(location, supplier.get()));
        entityModels.setRoots(definitions);
        postToModBuses.accept(new EntityRenderersEvent.RegisterRenderers());
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(entityRenderDispatcher, itemRenderer,
                itemInHandRenderer, entityModels, font);
        entityRenderDispatcher.createRenderers(context);
        blockEntityRenderDispatcher.createRenderers(new BlockEntityRendererProvider.Context(blockEntityRenderDispatcher,
                itemRenderer, entityRenderDispatcher, entityModels, font));
        postToModBuses.accept(new EntityRenderersEvent.AddLayers(entityRenderDispatcher.getRenderers(), context));
        postToModBuses.accept(new RegisterParticleProvidersEvent(particleEngine));
        LOGGER.info("[client] model layers {}, entity renderers {}", entityModels.size(), entityRenderDispatcher.getRenderers().size());
    }

    /** Joins (or, with null, leaves) a level; the client level is a view of the server's. */
    public void setLevel(@Nullable ClientLevel level) {
        this.level = level;
        particleEngine.setLevel(level);
        if (level == null) {
            soundManager.stop();
            setScreen(null);
            cameraEntity = null;
        }
    }

    /** One client tick: ClientTickEvent.Pre, screen, particles, blocks' display ticks, sounds, ClientTickEvent.Post. */
    public void tick() {
        // The game's tick also ticks the level, the player and the in-game GUI, which this stub
        // leaves out.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) {
            screen.tick();
        }
        if (!pause && level != null) {
            particleEngine.tick();
            if (cameraEntity != null) {
                level.animateTick(cameraEntity.getBlockX(), cameraEntity.getBlockY(), cameraEntity.getBlockZ());
            }
        }
        soundManager.tick(pause);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** One frame: the entities and block entities near the camera, then the open screen; all logged. */
    public void renderFrame(float partialTick, double entityRadius) {
        if (level != null && cameraEntity != null) {
            camera.setup(level, cameraEntity, false, false, partialTick);
            entityRenderDispatcher.prepare(level, camera, null);
            blockEntityRenderDispatcher.prepare(level, camera);
            int entities = entityRenderDispatcher.renderNearby(level.entitiesForRendering(), entityRadius, partialTick);
            int blockEntities = blockEntityRenderDispatcher.renderNearby(32, partialTick);
            LOGGER.info("[client] frame: {} entities, {} block entities drawn; particles alive {}", entities, blockEntities,
                    particleEngine.countParticles());
            particleEngine.logCounts();
        }
        if (screen != null) {
            GuiGraphics graphics = new GuiGraphics(this, new MultiBufferSource.BufferSource());
            screen.render(graphics, -1, -1, partialTick);
            LOGGER.info("[client] screen {} shows {}", screen.getClass().getSimpleName(), graphics.getDrawnText());
        }
    }

    /** Presses the button of the open screen whose label (or translation key) is {@code text}, by a click on it. */
    public boolean clickButton(String text) {
        if (screen == null) {
            LOGGER.info("[client] no screen open");
            return false;
        }
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractButton button && button.visible && matches(button, text)) {
                LOGGER.info("[client] click \"{}\" on {}", button.getMessage().getString(), screen.getClass().getSimpleName());
                button.mouseClicked(button.getX() + button.getWidth() / 2.0, button.getY() + button.getHeight() / 2.0, 0);
                return true;
            }
        }
        LOGGER.info("[client] no button \"{}\" on {}; buttons {}", text, screen.getClass().getSimpleName(), buttonLabels(screen));
        return false;
    }

    private static boolean matches(AbstractButton button, String text) {
        String label = button.getMessage().getString();
        return label.equalsIgnoreCase(text)
                || button.getMessage() instanceof MutableComponent component && text.equals(component.getKey());
    }

    private static java.util.List<String> buttonLabels(Screen screen) {
        return screen.children().stream().filter(AbstractButton.class::isInstance)
                .map(child -> ((AbstractButton) child).getMessage().getString()).toList();
    }
}
