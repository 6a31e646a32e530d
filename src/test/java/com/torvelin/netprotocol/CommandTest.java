/*
 * Builds frames with Command.Create, feeds them to Command.Resolve in awkward splits and mixes,
 * and checks what the listener set up before each test receives, as text in frames and as raw
 * bodies in bodies.
 */
package com.torvelin.netprotocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Command 的成帧规则：半帧、一次读到两帧、帧前杂字节、校验和错误后重新同步、二进制数据原样、每个发送者一个缓冲区。
 */
public class CommandTest {

    /**
     * JUnit 4 makes a fresh test instance per method, so both lists start empty in each test.
     */
    private final List<String> frames = new ArrayList<String>();
    private final List<byte[]> bodies = new ArrayList<byte[]>();
    private Command command;

    @Before
    public void setUp() {
        command = new Command();
        command.setResolveCommandListener(new ResolveCommandListener() {
            @Override
            public void ResolveCommandHandle(Object sender, byte cmd0, byte cmd1, byte cmd2, byte[] json) {
                // Type bytes print as signed decimals and the body as UTF-8, so an empty body
                // leaves a trailing space.
                frames.add(sender + " " + cmd0 + "/" + cmd1 + "/" + cmd2 + " " + new String(json, StandardCharsets.UTF_8));
                bodies.add(json);
            }
        });
    }

    @Test
    public void envelopeIsMagicLengthTypesPayloadSum() {
        byte[] frame = Command.Create((byte) 0x10, (byte) 0, (byte) 0, "{\"id\":1}");
        // Magic 5A A5, big-endian length 11 (three type bytes plus 8 body bytes), types, body,
        // then 0x84: 0x10 plus the body bytes sum to 644, whose low byte is 0x84.
        byte[] expected = {0x5A, (byte) 0xA5, 0, 0, 0, 0x0B, 0x10, 0, 0, 0x7B, 0x22, 0x69, 0x64, 0x22, 0x3A, 0x31, 0x7D, (byte) 0x84};
        assertArrayEquals(expected, frame);
    }

    @Test
    public void splitFrameIsJoinedAndTwoFramesInOneReadAreBothDelivered() {
        byte[] a = Command.Create((byte) 0x40, (byte) 1, (byte) 0, "{\"result\":true}");
        byte[] b = Command.Create((byte) 0x20, (byte) 0, (byte) 0, "");
        // The 25-byte frame arrives as 4 bytes, then 8, ending inside the body, so nothing may be
        // delivered until the rest comes.
        command.Resolve("tcp", Arrays.copyOfRange(a, 0, 4));
        command.Resolve("tcp", Arrays.copyOfRange(a, 4, 12));
        assertEquals(0, frames.size());
        byte[] rest = concat(Arrays.copyOfRange(a, 12, a.length), b);
        command.Resolve("tcp", rest);
        assertEquals(Arrays.asList("tcp 64/1/0 {\"result\":true}", "tcp 32/0/0 "), frames);
    }

    @Test
    public void bytesBeforeTheMagicAndABadSumAreSkipped() {
        byte[] good = Command.Create((byte) 0x40, (byte) 3, (byte) 1, "{\"table\":\"Room\"}");
        byte[] bad = Command.Create((byte) 0x40, (byte) 4, (byte) 1, "{\"table\":\"Device\"}");
        bad[bad.length - 1]++;
        // 0x5A followed by 3 is not the magic and must be skipped, and the bad frame is dropped
        // without swallowing the good one right behind it.
        command.Resolve("tcp", concat(new byte[]{1, 2, 0x5A, 3}, bad, good));
        assertEquals(Arrays.asList("tcp 64/3/1 {\"table\":\"Room\"}"), frames);
    }

    @Test
    public void binaryPayloadPassesUnchangedAndEachSenderHasItsOwnBuffer() {
        byte[] chunk = new byte[300];
        for (int i = 0; i < chunk.length; i++) {
            chunk[i] = (byte) (i * 7);// contains 5A A5 pairs and signed bytes
        }
        chunk[0] = (byte) -3;
        byte[] frame = Command.Create((byte) 0x40, (byte) 2, (byte) 2, chunk);
        byte[] other = Command.Create((byte) 0x60, (byte) 1, (byte) 1, "{}");
        // The udp frame completes between the two tcp halves, so it is delivered first and the tcp
        // body lands at index 1.
        command.Resolve("tcp", Arrays.copyOfRange(frame, 0, 100));
        command.Resolve("udp", other);// another sender in between
        command.Resolve("tcp", Arrays.copyOfRange(frame, 100, frame.length));
        assertEquals(2, frames.size());
        assertEquals("udp 96/1/1 {}", frames.get(0));
        assertArrayEquals(chunk, bodies.get(1));
    }

    private static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) n += p.length;
        byte[] out = new byte[n];
        int pos = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, pos, p.length);
            pos += p.length;
        }
        return out;
    }
}
