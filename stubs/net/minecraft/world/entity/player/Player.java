// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.player.Player, written for this project; not the game's code.
package net.minecraft.world.entity.player;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** A player: a named living entity with hand and armour slots, abilities, and the hands' actions on entities. */
public abstract class Player extends LivingEntity {
    private final String name;
    private final Abilities abilities = new Abilities();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    public Player(Level level, BlockPos pos, float yRot, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        this.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED)
                .add(Attributes.ENTITY_INTERACTION_RANGE)
                .add(Attributes.BLOCK_INTERACTION_RANGE);
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /**
     * Vanilla takes this from the game mode; here it reads only the instabuild flag.
     */
    public boolean isCreative() {
        return abilities.instabuild;
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public String getScoreboardName() {
        return name;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    @Override
    public HumanoidArm getMainArm() {
        // Vanilla reads the player's chosen main hand; this is fixed to right.
        return HumanoidArm.RIGHT;
    }

    /**
     * Right-click on an entity: PlayerInteractEvent.EntityInteract first (a cancel ends it with the event's
     * result), then the entity's own interact (Mob: mobInteract), then the held item on a living target.
     */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        if (this.isSpectator()) {
            return InteractionResult.PASS;
        }
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, entity));
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        InteractionResult result = entity.interact(this, hand);
        if (result.consumesAction()) {
            return result;
        }
        ItemStack stack = this.getItemInHand(hand);
        if (!stack.isEmpty() && entity instanceof LivingEntity living) {
            // Vanilla then clears an emptied hand stack and, in creative, restores the used count;
            // neither happens here.
            return stack.interactLivingEntity(this, living, hand);
        }
        return InteractionResult.PASS;
    }

    /** Left-click on an entity: hits it for the player's ATTACK_DAMAGE (its held weapon's modifiers included). */
    public void attack(Entity target) {
        if (!target.isAttackable() || target == this) {
            return;
        }
        // Vanilla scales damage by attack cooldown and adds criticals, sweeps, enchantment bonuses
        // and knockback; here the raw attribute value is dealt.
        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);
        if (damage > 0.0F) {
            target.hurt(this.damageSources().playerAttack(this), damage);
            this.setLastHurtMob(target);
        }
    }

    public enum BedSleepingProblem {
        NOT_POSSIBLE_HERE,
        NOT_POSSIBLE_NOW,
        TOO_FAR_AWAY,
        OBSTRUCTED,
        OTHER_PROBLEM,
        NOT_SAFE
    }
}
