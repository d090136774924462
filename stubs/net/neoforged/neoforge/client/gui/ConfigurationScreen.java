// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.gui.ConfigurationScreen, written for this project; not NeoForge's code.
package net.neoforged.neoforge.client.gui;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The generic config screen of a mod: one button per top-level section of each of its ModConfigSpec configs;
 * a section screen lists its entries with their values, and a boolean entry's button flips and saves it.
 */
public class ConfigurationScreen extends Screen {
    protected final ModContainer mod;
    @Nullable
    protected final Screen parent;

    public ConfigurationScreen(ModContainer mod, @Nullable Screen parent) {
        super(Component.literal(mod.getModId() + " configuration"));
        this.mod = mod;
        this.parent = parent;
    }

    @Override
    protected void init() {
        int y = 40;
        for (ModConfig config : mod.getConfigs()) {
            if (!(config.getSpec() instanceof ModConfigSpec spec)) {
                continue;
            }
            for (Map.Entry<String, Object> entry : spec.getValues().valueMap().entrySet()) {
                // Only top-level sections get a button, so values sitting at a config's top level
                // are never shown; NeoForge's screen lists those too.
                if (entry.getValue() instanceof UnmodifiableConfig section) {
                    List<String> path = List.of(entry.getKey());
                    String key = spec.getLevelTranslationKey(path);
                    Component label = key == null ? Component.literal(entry.getKey()) : Component.translatable(key);
                    addRenderableWidget(Button.builder(label, button -> minecraft.setScreen(
                            new ConfigurationSectionScreen(this, label, spec, section))).bounds(width / 2 - 100, y, 200, 20).build());
                    y += 24;
                }
            }
        }
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(width / 2 - 100, height - 28, 200, 20).build());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(font, title, width / 2, 15, 0xFFFFFF);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    public static class ConfigurationSectionScreen extends Screen {
        private final Screen parent;
        private final ModConfigSpec spec;
        private final UnmodifiableConfig section;
        private final List<String> lines = new ArrayList<>();

        public ConfigurationSectionScreen(Screen parent, Component title, ModConfigSpec spec, UnmodifiableConfig section) {
            super(title);
            this.parent = parent;
            this.spec = spec;
            this.section = section;
        }

        @Override
        protected void init() {
            lines.clear();
            int y = 30;
            for (Object value : section.valueMap().values()) {
                if (!(value instanceof ModConfigSpec.ConfigValue<?> configValue)) {
                    continue;
                }
                String name = configValue.getPath().get(configValue.getPath().size() - 1);
                lines.add(name + " = " + configValue.get());
                // Only boolean entries get a button; other entries appear as read-only text, while
                // NeoForge's section screen gives editors for numbers, strings, enums and lists.
                if (configValue instanceof ModConfigSpec.BooleanValue booleanValue) {
                    addRenderableWidget(Button.builder(Component.literal(name + ": " + booleanValue.get()), button -> {
                        booleanValue.set(!booleanValue.get());
                        booleanValue.save();
                        button.setMessage(Component.literal(name + ": " + booleanValue.get()));
                    }).bounds(width / 2 - 155, y, 310, 20).build());
                    y += 22;
                }
            }
            addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                    .bounds(width / 2 - 100, height - 28, 200, 20).build());
        }

        @Override
        public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            super.render(guiGraphics, mouseX, mouseY, partialTick);
            guiGraphics.drawCenteredString(font, title, width / 2, 15, 0xFFFFFF);
            int y = 30;
            for (String line : lines) {
                guiGraphics.drawString(font, line, 10, y, 0xFFFFFF);
                y += font.lineHeight;
            }
        }

        @Override
        public void onClose() {
            minecraft.setScreen(parent);
        }
    }
}
