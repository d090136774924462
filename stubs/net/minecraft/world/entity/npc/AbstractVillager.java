// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.npc.AbstractVillager, written for this project; not the game's code.
package net.minecraft.world.entity.npc;

import javax.annotation.Nullable;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

/** A trader: it holds offers and trades with one player at a time (the stand-in has no trading screen). */
public abstract class AbstractVillager extends AgeableMob implements Npc {
    @Nullable
    private Player tradingPlayer;
    @Nullable
    protected MerchantOffers offers;

    public AbstractVillager(EntityType<? extends AbstractVillager> entityType, Level level) {
        super(entityType, level);
    }

    public void setTradingPlayer(@Nullable Player player) {
        this.tradingPlayer = player;
    }

    public boolean isTrading() {
        return tradingPlayer != null;
    }

    public MerchantOffers getOffers() {
        if (offers == null) {
            offers = new MerchantOffers();
            updateTrades();
        }
        return offers;
    }

    protected abstract void updateTrades();

    /** Trading ends when the trader's customer goes away. */
    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (tradingPlayer != null && (!tradingPlayer.isAlive() || tradingPlayer.distanceToSqr(this) > 64.0)) {
            tradingPlayer = null;
        }
    }
}
