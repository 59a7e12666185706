/*
 * Holds armor and toughness amounts with the id of their donor, and provides two codecs for the
 * record: one for saved data and one for network packets.
 */
package dev.solbevan.mo_mana.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/** Woven armor and toughness values, with the donor's id. */
public record WovenArmor(double armor, double toughness, ResourceLocation donor) {
  /**
   * Stored under the keys armor, toughness and donor; all three fields are required.
   */
  public static final Codec<WovenArmor> CODEC = RecordCodecBuilder.create(i -> i.group(
      Codec.DOUBLE.fieldOf("armor").forGetter(WovenArmor::armor),
      Codec.DOUBLE.fieldOf("toughness").forGetter(WovenArmor::toughness),
      ResourceLocation.CODEC.fieldOf("donor").forGetter(WovenArmor::donor))
      .apply(i, WovenArmor::new));

  /**
   * Writes the two doubles and then the id, in that order, and rebuilds the record through its
   * constructor.
   */
  public static final StreamCodec<RegistryFriendlyByteBuf, WovenArmor> PACKET_CODEC = StreamCodec.composite(
      ByteBufCodecs.DOUBLE, WovenArmor::armor,
      ByteBufCodecs.DOUBLE, WovenArmor::toughness,
      ResourceLocation.STREAM_CODEC, WovenArmor::donor,
      WovenArmor::new);
}
