/*
 * Shows a settings screen for one ward banner position, opened from a clientbound payload that
 * carries the position and its three flags. The screen keeps its own copy of the flags. Each
 * toggle button flips its copy, relabels itself from it and sends the new value to the server with
 * the stored position, so the server gets an absolute setting rather than a request to flip. The
 * remove-mobs button first opens a confirmation screen, sends only on confirm, and then returns to
 * this same screen.
 */
package com.renratec.villagerpatrols.client.screen;

import com.renratec.villagerpatrols.network.ClientboundOpenWardScreenPayload;
import com.renratec.villagerpatrols.network.ServerboundWardSettingsActionPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public final class WardBannerScreen extends Screen {
    /**
     * Block position sent back in every settings payload; it is fixed for the screen's lifetime.
     */
    private final BlockPos pos;
    /**
     * Local copies of the banner flags, seeded from the payload and changed only by the toggle
     * methods; every button label is derived from them.
     */
    private boolean muted;
    private boolean showCrystal;
    private boolean showParticles;
    private Button soundButton;
    private Button crystalButton;
    private Button particlesButton;

    public WardBannerScreen(BlockPos pos, boolean muted, boolean showCrystal, boolean showParticles) {
        super(Component.translatable("gui.villagerpatrols.ward.title"));
        this.pos = pos;
        this.muted = muted;
        this.showCrystal = showCrystal;
        this.showParticles = showParticles;
    }

    public static void open(final ClientboundOpenWardScreenPayload payload) {
        Minecraft.getInstance().setScreen(new WardBannerScreen(
                payload.pos(),
                payload.muted(),
                payload.showCrystal(),
                payload.showParticles()));
    }

    @Override
    protected void init() {
        super.init();
        final int buttonWidth = 150;
        final int left = this.width / 2 - buttonWidth / 2;
        // Buttons are 150 wide and centred, the first row sits 54 above the vertical centre and
        // rows step by 24, while Done sits 32 below the last row to leave a gap. With height 240,
        // top is 66, so the rows land at 66, 90, 114 and 138 and Done at 170.
        final int top = this.height / 2 - 54;

        // Button references are kept so the toggles can replace their labels; labels are built
        // from the current flags, so a re-initialised screen shows the latest state.
        this.soundButton = this.addRenderableWidget(Button.builder(this.soundLabel(), button -> this.toggleSound())
                .bounds(left, top, buttonWidth, 20)
                .build());
        this.crystalButton = this.addRenderableWidget(Button.builder(this.crystalLabel(), button -> this.toggleCrystal())
                .bounds(left, top + 24, buttonWidth, 20)
                .build());
        this.particlesButton = this.addRenderableWidget(Button.builder(this.particlesLabel(), button -> this.toggleParticles())
                .bounds(left, top + 48, buttonWidth, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.translatable("gui.villagerpatrols.ward.remove_mobs"), button -> this.openRemoveMobsConfirm())
                .bounds(left, top + 72, buttonWidth, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.translatable("gui.villagerpatrols.ward.done"), button -> this.onClose())
                .bounds(left, top + 104, buttonWidth, 20)
                .build());
    }

    @Override
    public void render(final GuiGraphics guiGraphics, final int mouseX, final int mouseY, final float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // Drawn after super.render so it sits over the widgets, 72 above centre, which is 18 above
        // the first button row.
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, this.height / 2 - 72, 0xFFFFFF);
    }

    private void toggleSound() {
        // Flip first, then relabel and send, so the label and the payload both carry the new
        // value.
        this.muted = !this.muted;
        this.soundButton.setMessage(this.soundLabel());
        PacketDistributor.sendToServer(new ServerboundWardSettingsActionPayload(
                this.pos,
                ServerboundWardSettingsActionPayload.Action.SET_MUTED,
                this.muted));
    }

    private void toggleCrystal() {
        this.showCrystal = !this.showCrystal;
        this.crystalButton.setMessage(this.crystalLabel());
        PacketDistributor.sendToServer(new ServerboundWardSettingsActionPayload(
                this.pos,
                ServerboundWardSettingsActionPayload.Action.SET_SHOW_CRYSTAL,
                this.showCrystal));
    }

    private void toggleParticles() {
        this.showParticles = !this.showParticles;
        this.particlesButton.setMessage(this.particlesLabel());
        PacketDistributor.sendToServer(new ServerboundWardSettingsActionPayload(
                this.pos,
                ServerboundWardSettingsActionPayload.Action.SET_SHOW_PARTICLES,
                this.showParticles));
    }

    private void openRemoveMobsConfirm() {
        final Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(new ConfirmScreen(
                confirmed -> {
                    if (confirmed) {
                        PacketDistributor.sendToServer(new ServerboundWardSettingsActionPayload(
                                this.pos,
                                ServerboundWardSettingsActionPayload.Action.REMOVE_MOBS,
                                true));
                    }
                    // Returns to this same instance on both answers, so the flag fields survive;
                    // when the screen is set again, init rebuilds the buttons from them.
                    minecraft.setScreen(this);
                },
                Component.translatable("gui.villagerpatrols.ward.remove_mobs_confirm.title"),
                Component.translatable("gui.villagerpatrols.ward.remove_mobs_confirm.message"),
                Component.translatable("gui.villagerpatrols.ward.remove_mobs_confirm.confirm"),
                Component.translatable("gui.villagerpatrols.ward.remove_mobs_confirm.cancel")));
    }

    private Component soundLabel() {
        // The sense is inverted compared with the other labels: muted true shows the sound-off
        // text.
        return Component.translatable(this.muted
                ? "gui.villagerpatrols.ward.sound_off"
                : "gui.villagerpatrols.ward.sound_on");
    }

    private Component crystalLabel() {
        return Component.translatable(this.showCrystal
                ? "gui.villagerpatrols.ward.crystal_on"
                : "gui.villagerpatrols.ward.crystal_off");
    }

    private Component particlesLabel() {
        return Component.translatable(this.showParticles
                ? "gui.villagerpatrols.ward.particles_on"
                : "gui.villagerpatrols.ward.particles_off");
    }
}
