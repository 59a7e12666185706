// Stand-in for Minecraft 1.21.1 net.minecraft.core.component.DataComponentType (host program, not its code): only the members mo_mana calls.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.jetbrains.annotations.Nullable;

/** The key of one kind of item data, with how it is saved and sent. */
public interface DataComponentType<T> {
    static <T> Builder<T> builder() { return new Builder<>(); }

    class Builder<T> {
        @Nullable private Codec<T> codec;
        @Nullable private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        /** Encoded values are not cached in the stand-in. */
        public Builder<T> cacheEncoding() { return this; }

        public DataComponentType<T> build() {
            return new DataComponentType<>() {
                @Override public String toString() { return "DataComponentType" + BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this); }
            };
        }
    }
}
