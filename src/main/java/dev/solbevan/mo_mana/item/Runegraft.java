package dev.solbevan.mo_mana.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** One runegraft cut into a staff: a school and a tier. */
public record Runegraft(SpellSchool school, RunegraftTier tier) {
    /** Saved by name, e.g. {"school": "ignite", "tier": "greater"}. */
    public static final Codec<Runegraft> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.xmap(s -> SpellSchool.valueOf(s.toUpperCase(Locale.ROOT)), SpellSchool::path)
                    .fieldOf("school").forGetter(Runegraft::school),
            Codec.STRING.xmap(s -> RunegraftTier.valueOf(s.toUpperCase(Locale.ROOT)),
                            t -> t.name().toLowerCase(Locale.ROOT))
                    .fieldOf("tier").forGetter(Runegraft::tier))
            .apply(i, Runegraft::new));

    /** Sent as the two ordinals. */
    public static final StreamCodec<ByteBuf, Runegraft> PACKET_CODEC = StreamCodec.composite(
            ByteBufCodecs.idMapper(i -> SpellSchool.values()[i], SpellSchool::ordinal), Runegraft::school,
            ByteBufCodecs.idMapper(i -> RunegraftTier.values()[i], RunegraftTier::ordinal), Runegraft::tier,
            Runegraft::new);

    /** The name of the runegraft item it came from. */
    public Component displayName() {
        return Component.translatable("item.mo_mana." + tier.itemId(school));
    }
}
