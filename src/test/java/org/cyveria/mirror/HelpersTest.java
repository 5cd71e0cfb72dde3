/*
 * Checks helpers shared across the mirror code: H.264 NAL type detection in video frames, hex, MAC
 * and integer byte conversions, the int and float codecs of the frame protocol, and the message
 * centre that routes codes to registered handlers. Each test calls the static helpers directly.
 * Only the dispatch test needs the main looper idled, so that posted deliveries run before the
 * results are read.
 */
package org.cyveria.mirror;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.cyveria.android.projection.util.ByteConvert;

import org.cyveria.mirror.message.MsgBaseHandler;
import org.cyveria.mirror.message.MsgHandlerCenter;
import org.cyveria.mirror.sink.video.VideoFrame;
import org.cyveria.mirror.util.ByteTool;
import org.cyveria.mirror.util.DigitalTrans;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * Wraps raw bytes in a frame and leaves the other two constructor arguments at zero, since
     * these tests vary only the buffer.
     */
    private static VideoFrame frame(byte... bytes) {
        return new VideoFrame(0, 0, ByteBuffer.wrap(bytes));
    }

    @Test
    public void h264FrameTypesAreReadAfterEitherStartCode() {
        // The NAL type is the low five bits of the byte after the start code. So 0x67 after a
        // four-byte start code is SPS, 0x68 after a three-byte one is PPS, 0x65 is an IDR frame,
        // and 0x41 is none of the three.
        assertTrue(ByteTool.isH264SpsFrame(frame((byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 0x67, (byte) 0x42)));
        assertTrue(ByteTool.isH264PpsFrame(frame((byte) 0, (byte) 0, (byte) 1, (byte) 0x68, (byte) 0xCE)));
        assertTrue(ByteTool.isH264IFrame(frame((byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 0x65)));
        assertFalse(ByteTool.isH264SpsFrame(frame((byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 0x41)));
        // no start code: no type
        assertFalse(ByteTool.isH264SpsFrame(frame((byte) 0x67, (byte) 0, (byte) 0, (byte) 1)));
        // A two-byte buffer is too short for any start code, and the check must return false
        // instead of throwing.
        assertFalse(ByteTool.isH264IFrame(frame((byte) 0, (byte) 0)));
    }

    @Test
    public void h264CheckReadsAFilledBufferFromItsStart() {
        // After the put, the position is 6, so a check that read from the position would see only
        // the two trailing zero bytes. The asserts prove the helper reads from index 0 and leaves
        // the position where it was.
        ByteBuffer buf = ByteBuffer.allocate(8);
        buf.put(new byte[]{0, 0, 0, 1, 0x67, 0x42});
        assertTrue(ByteTool.isH264SpsFrame(new VideoFrame(0, 0, buf)));
        assertEquals(6, buf.position());
    }

    @Test
    public void hexAndMacConversions() {
        byte[] mac = {(byte) 0x0A, (byte) 0x1B, (byte) 0xFF, 0, 1, 2};
        assertEquals("0A 1B FF 00 01 02", ByteTool.ByteToString(mac));
        assertEquals("0A1BFF000102", ByteTool.ByteToContinusString(mac));
        assertEquals("0A:1B:FF:00:01:02", ByteTool.ByteToBTMacString(mac));
        assertArrayEquals(mac, ByteTool.hexString2ByteArray("0a:1b:ff:00:01:02"));
        assertArrayEquals(mac, ByteTool.hexString2ByteArray(ByteTool.ByteToContinusString(mac)));
        // long2Bytes gives eight big-endian bytes, so this 48-bit value gets two leading zero
        // bytes.
        assertArrayEquals(new byte[]{0, 0, 0x0A, 0x1B, (byte) 0xFF, 0, 1, 2}, ByteTool.long2Bytes(0x0A1BFF000102L));
        // With a length of 2, int2Bytes keeps the low two bytes in big-endian order: 0x12D01
        // becomes 0x2D, 0x01, and the high 0x1 is dropped.
        assertArrayEquals(new byte[]{0x2D, 0x01}, ByteTool.int2Bytes(0x12D01, 2));
        // Values narrower than the width are padded with leading zeros, so 0x5AC becomes 05AC. A
        // wider value such as 0x12D01 comes back with all five digits rather than cut to four.
        assertEquals("05AC", DigitalTrans.algorismToHEXString(0x5AC, 4));
        assertEquals("12D01", DigitalTrans.algorismToHEXString(0x12D01, 4));
    }

    @Test
    public void frameProtocolNumbersRoundTrip() {
        // intToBytes is big-endian: 258 is 0x102, giving 0, 0, 1, 2. The -2 round trip shows the
        // sign survives.
        assertArrayEquals(new byte[]{0, 0, 1, 2}, ByteConvert.intToBytes(258));
        assertEquals(-2, ByteConvert.bytesToInt(ByteConvert.intToBytes(-2)));
        byte[] packet = new byte[6];
        // The float is copied to offset 2 of a larger packet to prove byte2float honours its
        // offset. 123.5 is exact in binary, so a zero delta is enough.
        System.arraycopy(ByteConvert.float2byte(123.5f), 0, packet, 2, 4);
        assertEquals(123.5f, ByteConvert.byte2float(packet, 2), 0f);
    }

    @Test
    public void centreDispatchesOnlyTheCodesAHandlerAdded() {
        final List<Integer> got = new ArrayList<>();
        // A handler declares its codes in careAbout through addMsg. Only 1002 is added here, so
        // 1001 must never reach it.
        MsgBaseHandler handler = new MsgBaseHandler() {
            @Override
            public void careAbout() {
                addMsg(1002);
            }

            @Override
            public void handleMessage(Message msg) {
                got.add(msg.what);
            }
        };
        MsgHandlerCenter.registerMessageHandler(handler);
        MsgHandlerCenter.dispatchMessage(1001);
        MsgHandlerCenter.dispatchMessage(1002, "connected");
        // Idles the main looper so any delivery posted there runs while the handler is still
        // registered.
        ShadowLooper.idleMainLooper();
        MsgHandlerCenter.unRegisterMessageHandler(handler);
        // 1002 is dispatched again after unregistering. A final list holding a single 1002 shows
        // the removed handler heard nothing more.
        MsgHandlerCenter.dispatchMessage(1002);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(1002), got);
    }
}
