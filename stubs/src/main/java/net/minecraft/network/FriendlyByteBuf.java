// Stand-in for Minecraft's FriendlyByteBuf: wraps a netty buffer, adding var ints, strings, ids and UUIDs.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf {
    private final ByteBuf buffer;

    public FriendlyByteBuf(ByteBuf buffer) { this.buffer = buffer; }
    public void writeLong(long value) { buffer.writeLong(value); }
    public long readLong() { return buffer.readLong(); }
    public void writeInt(int value) { buffer.writeInt(value); }
    public int readInt() { return buffer.readInt(); }
    public void writeBoolean(boolean value) { buffer.writeBoolean(value); }
    public boolean readBoolean() { return buffer.readBoolean(); }
    /** 7 bits a byte, low bits first; the high bit says that another byte follows. */
    public void writeVarInt(int value) {
        for (; (value & ~0x7F) != 0; value >>>= 7) buffer.writeByte(value & 0x7F | 0x80);
        buffer.writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        // There is no five-byte limit; Minecraft throws on a longer var int, while this loop keeps
        // reading bytes.
        for (int shift = 0; ; shift += 7) {
            byte b = buffer.readByte();
            value |= (b & 0x7F) << shift;
            if (b >= 0) return value;
        }
    }

    /** The UTF-8 bytes after their length. */
    public void writeUtf(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        buffer.writeBytes(bytes);
    }

    /**
     * Any length is read; Minecraft throws when the length is over its maximum of 32767.
     */
    public String readUtf() { return buffer.readCharSequence(readVarInt(), StandardCharsets.UTF_8).toString(); }
    public void writeResourceLocation(ResourceLocation id) { writeUtf(id.toString()); }
    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf()); }

    public void writeUUID(UUID id) {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
    }

    public UUID readUUID() { return new UUID(readLong(), readLong()); }
    public int writerIndex() { return buffer.writerIndex(); }
    public int readableBytes() { return buffer.readableBytes(); }
    public boolean isReadable() { return buffer.isReadable(); }
    public boolean release() { return buffer.release(); }
}
