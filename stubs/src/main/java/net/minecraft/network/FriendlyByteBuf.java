// Stand-in for FriendlyByteBuf (net.minecraft.network): a growable big-endian byte buffer with a read and a write index.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class FriendlyByteBuf {
    private byte[] data = new byte[64];
    private int writeIndex, readIndex;

    private void put(long v, int n) {
        if (writeIndex + n > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writeIndex + n));
        for (int i = n - 1; i >= 0; i--) data[writeIndex++] = (byte) (v >>> (i * 8));
    }

    private long get(int n) {
        if (readIndex + n > writeIndex) throw new IndexOutOfBoundsException("Reading " + n + " bytes at " + readIndex + " of " + writeIndex);
        long v = 0;
        for (int i = 0; i < n; i++) v = v << 8 | (data[readIndex++] & 0xFF);
        return v;
    }

    public boolean isReadable() { return readIndex < writeIndex; }

    public void writeByte(int v) { put(v, 1); }
    public void writeShort(int v) { put(v, 2); }
    public void writeInt(int v) { put(v, 4); }
    public void writeFloat(float v) { put(Float.floatToIntBits(v), 4); }
    public void writeDouble(double v) { put(Double.doubleToLongBits(v), 8); }
    public void writeBoolean(boolean v) { put(v ? 1 : 0, 1); }
    public void writeUUID(UUID v) { put(v.getMostSignificantBits(), 8); put(v.getLeastSignificantBits(), 8); }

    public byte readByte() { return (byte) get(1); }
    public short readShort() { return (short) get(2); }
    public int readInt() { return (int) get(4); }
    public float readFloat() { return Float.intBitsToFloat(readInt()); }
    public double readDouble() { return Double.longBitsToDouble(get(8)); }
    public boolean readBoolean() { return get(1) != 0; }
    public UUID readUUID() { return new UUID(get(8), get(8)); }

    /** Length-prefixed UTF-8; at most {@code maxLength} characters. */
    public void writeUtf(String s, int maxLength) {
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        // A fixed 4-byte length prefix; Minecraft writes the length as a VarInt.
        writeInt(b.length);
        for (byte x : b) put(x, 1);
    }

    public String readUtf(int maxLength) {
        int n = readInt();
        // Bad lengths throw IllegalStateException here; Minecraft's throws Netty's
        // DecoderException.
        if (n < 0 || n > maxLength * 3 || readIndex + n > writeIndex) throw new IllegalStateException("Bad string length " + n + " (max " + maxLength + " characters)");
        String s = new String(data, readIndex, n, StandardCharsets.UTF_8);
        readIndex += n;
        if (s.length() > maxLength) throw new IllegalStateException("String too long (" + s.length() + " characters, max " + maxLength + ")");
        return s;
    }
}
