/*
 * Builds and parses framed commands. Create wraps three command bytes and a body between a magic,
 * big-endian length header and a trailing checksum. Resolve does the reverse on bytes that arrive
 * in arbitrary pieces: it appends each chunk to that sender's buffer and pulls out every complete,
 * valid frame. It passes each frame to the listener set by setResolveCommandListener and keeps the
 * unparsed tail for the next call. Resolve is synchronized, so calls for different senders are
 * serialized over the one shared map.
 */
package com.torvelin.netprotocol;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.IdentityHashMap;

/**
 * 命令帧的组包与解析。
 * <p>
 * 帧格式：5A A5 | 长度 L (4 字节，大端，= 3 + 数据长度) | T | S | H | 数据 | 校验和 (T..数据 各字节之和的低 8 位)。
 * 数据按原样传递（JSON 文本为 UTF-8，数据同步块为二进制）。
 * <p>
 * Resolve 为每个发送者（按对象标识）保留一个缓冲区，处理半帧、粘包以及帧前的杂字节；
 * 魔数、长度或校验和不对时丢弃一个字节后重新查找帧头。
 * 不依赖 Android 类：网关模拟程序 (stubs/gateway) 也用它组包和解析。
 */
public class Command {

    private static final byte MAGIC_0 = 0x5A;
    private static final byte MAGIC_1 = (byte) 0xA5;
    /** 帧头：魔数 2 字节 + 长度 4 字节 */
    private static final int HEAD = 6;
    /** 长度上限（覆盖 T、S、H 和数据） */
    private static final int MAX_LENGTH = 16 * 1024 * 1024;

    private ResolveCommandListener resolveCommandListener;
    /**
     * Keyed by identity, so two connection objects that are equals() still get separate buffers.
     * An entry is removed once its buffer empties, so idle senders leave nothing behind.
     */
    private final IdentityHashMap<Object, ByteArrayOutputStream> buffers = new IdentityHashMap<Object, ByteArrayOutputStream>();

    public Command() {
    }

    public void setResolveCommandListener(ResolveCommandListener listener) {
        this.resolveCommandListener = listener;
    }

    /**
     * 组包，json 按 UTF-8 编码。
     */
    public static byte[] Create(byte cmd0, byte cmd1, byte cmd2, String json) {
        return Create(cmd0, cmd1, cmd2, json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 组包，数据按原样放入（二进制数据块、GBK 文本等）。
     */
    public static byte[] Create(byte cmd0, byte cmd1, byte cmd2, byte[] body) {
        // Worked example: a 2-byte body gives length 5 and a 12-byte frame (6 header bytes, 5
        // counted bytes, 1 checksum byte).
        int length = 3 + body.length;
        byte[] frame = new byte[HEAD + length + 1];
        frame[0] = MAGIC_0;
        frame[1] = MAGIC_1;
        frame[2] = (byte) (length >>> 24);
        frame[3] = (byte) (length >>> 16);
        frame[4] = (byte) (length >>> 8);
        frame[5] = (byte) length;
        frame[6] = cmd0;
        frame[7] = cmd1;
        frame[8] = cmd2;
        System.arraycopy(body, 0, frame, 9, body.length);
        // The checksum covers only T, S, H and the body, that is bytes 6 through frame.length-2,
        // not the magic or the length field.
        frame[frame.length - 1] = checksum(frame, HEAD, length);
        return frame;
    }

    /**
     * Sums the bytes as unsigned values and keeps the low 8 bits, e.g. 0xF0 + 0x20 = 0x110 gives
     * 0x10.
     */
    private static byte checksum(byte[] data, int offset, int count) {
        int sum = 0;
        for (int i = offset; i < offset + count; i++) {
            sum += data[i] & 0xFF;
        }
        return (byte) sum;
    }

    /**
     * 解析收到的数据，每得到一个完整帧就调用 ResolveCommandHandle(sender, T, S, H, 数据)。
     * 未成帧的剩余字节留在该发送者的缓冲区里，等下一次调用。
     *
     * @param sender 发送者（连接对象），每个发送者一个缓冲区
     * @param data   收到的字节
     */
    public synchronized void Resolve(Object sender, byte[] data) {
        ByteArrayOutputStream buffer = buffers.get(sender);
        if (buffer == null) {
            buffer = new ByteArrayOutputStream();
            buffers.put(sender, buffer);
        }
        buffer.write(data, 0, data.length);
        // Works on a snapshot of everything buffered so far; pos marks the first byte not yet
        // consumed, and bytes before it are dropped at the end.
        byte[] buf = buffer.toByteArray();
        int pos = 0;
        while (true) {
            // 查找魔数，丢弃之前的字节
            while (pos + 1 < buf.length && !(buf[pos] == MAGIC_0 && buf[pos + 1] == MAGIC_1)) {
                pos++;
            }
            // The scan found no complete magic pair, so every byte before pos is discarded as
            // noise.
            if (pos + 1 >= buf.length) {
                // 只剩最后一个字节：若是魔数的第一个字节则保留
                if (pos < buf.length && buf[pos] != MAGIC_0) {
                    pos++;
                }
                break;
            }
            // The magic is present but the 4-byte length is still incomplete; wait for more data
            // without moving pos.
            if (buf.length - pos < HEAD) {
                break;
            }
            // Read as an unsigned long so a set high bit cannot turn negative and slip past the
            // range check.
            long length = ((buf[pos + 2] & 0xFFL) << 24) | ((buf[pos + 3] & 0xFFL) << 16)
                    | ((buf[pos + 4] & 0xFFL) << 8) | (buf[pos + 5] & 0xFFL);
            // A length below 3 cannot hold T, S and H, and one above MAX_LENGTH is taken as a
            // false magic. Skipping one byte resumes the search just after it.
            if (length < 3 || length > MAX_LENGTH) {
                pos++;
                continue;
            }
            int frameLength = HEAD + (int) length + 1;
            // The frame is still partial; keep it from pos on for the next call.
            if (buf.length - pos < frameLength) {
                break;
            }
            // On a mismatch only one byte is skipped, so a real frame that starts inside this
            // bogus one can still be found.
            if (checksum(buf, pos + HEAD, (int) length) != buf[pos + frameLength - 1]) {
                pos++;
                continue;
            }
            byte cmd0 = buf[pos + 6];
            byte cmd1 = buf[pos + 7];
            byte cmd2 = buf[pos + 8];
            byte[] body = new byte[(int) length - 3];
            System.arraycopy(buf, pos + 9, body, 0, body.length);
            pos += frameLength;
            if (resolveCommandListener != null) {
                // An exception from the listener is printed and swallowed, so the loop continues
                // with the remaining frames in this chunk.
                try {
                    resolveCommandListener.ResolveCommandHandle(sender, cmd0, cmd1, cmd2, body);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Keep only the unconsumed tail; an empty tail drops the sender's entry entirely.
        buffer.reset();
        buffer.write(buf, pos, buf.length - pos);
        if (buffer.size() == 0) {
            buffers.remove(sender);
        }
    }
}
