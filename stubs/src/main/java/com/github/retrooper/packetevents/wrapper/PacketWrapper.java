// Stand-in for PacketEvents' PacketWrapper: reads and writes the Minecraft protocol's field types.
package com.github.retrooper.packetevents.wrapper;

import com.github.retrooper.packetevents.event.PacketReceiveEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public abstract class PacketWrapper {

    protected static DataInputStream input(PacketReceiveEvent event) {
        return new DataInputStream(new ByteArrayInputStream(event.getData()));
    }

    public static int readVarInt(DataInputStream in) throws IOException {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = in.readByte();
            value |= (b & 0x7F) << shift;
            if (b >= 0) return value;
        }
        throw new IOException("VarInt too long");
    }

    // A VarInt length, then that many bytes; read in chunks, so a false length cannot exhaust memory.
    public static byte[] readBytes(DataInputStream in) throws IOException {
        int length = readVarInt(in);
        if (length < 0) throw new IOException("Negative length");
        byte[] bytes = in.readNBytes(length);
        if (bytes.length < length) throw new EOFException("Truncated");
        return bytes;
    }

    public static String readString(DataInputStream in) throws IOException {
        // No length cap here, unlike PacketEvents, whose readString rejects strings over 32767
        // characters.
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    /**
     * Integer: VarInt; Short: unsigned short; Long: long; UUID: two longs; String and byte[]: a
     * VarInt length and the bytes; null: nothing.
     */
    public static byte[] encode(Object... fields) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (Object field : fields) {
                if (field instanceof Integer value) {
                    int v = value;
                    while ((v & ~0x7F) != 0) {
                        out.writeByte((v & 0x7F) | 0x80);
                        v >>>= 7;
                    }
                    out.writeByte(v);
                } else if (field instanceof Short value) {
                    out.writeShort(value);
                } else if (field instanceof Long value) {
                    out.writeLong(value);
                } else if (field instanceof UUID value) {
                    out.writeLong(value.getMostSignificantBits());
                    out.writeLong(value.getLeastSignificantBits());
                } else if (field instanceof String value) {
                    out.write(encode((Object) value.getBytes(StandardCharsets.UTF_8)));
                } else if (field instanceof byte[] value) {
                    out.write(encode(value.length));
                    out.write(value);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
