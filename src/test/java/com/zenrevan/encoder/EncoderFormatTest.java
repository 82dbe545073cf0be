package com.zenrevan.encoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zenrevan.call.FreshPrefs;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

/** The file formats the encoders write: WAV header and data, AMR frames per mode, ADTS and MP3 headers. */
@RunWith(RobolectricTestRunner.class)
public class EncoderFormatTest {
    @Rule
    public final FreshPrefs freshPrefs = new FreshPrefs();

    static byte[] pcm(int samples) {
        ByteBuffer b = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(i / 7.0) * 12000 + i % 13));
        }
        return b.array();
    }

    /** Feeds pcm in pieces of the given size, as CallRecorder does, and collects what comes out. */
    static byte[] run(Encoder encoder, ByteArrayOutputStream file, byte[] pcm, int piece) throws Exception {
        encoder.init();
        for (int off = 0; off < pcm.length; off += piece) {
            byte[] in = new byte[piece];
            System.arraycopy(pcm, off, in, 0, Math.min(piece, pcm.length - off));
            byte[] out = new byte[Math.min(piece, pcm.length - off)];
            file.write(out, 0, encoder.encode(in, out));
        }
        byte[] rest = new byte[8192];
        file.write(rest, 0, encoder.flush(rest));
        encoder.release();
        return file.toByteArray();
    }

    @Test
    public void wavKeepsThePcmAndItsRewrittenHeaderGivesTheSizes() throws Exception {
        File file = File.createTempFile("rec", ".wav");
        byte[] pcm = pcm(3000);
        FileOutputStream stream = new FileOutputStream(file);
        WavEncoder wav = new WavEncoder(stream, file);
        byte[] data = run(wav, new ByteArrayOutputStream(), pcm, 1000);
        assertArrayEquals(pcm, data);
        stream.write(data);
        byte[] header = new byte[1024];
        int size = wav.getHeader(header);
        stream.getChannel().position(wav.getHeaderPosition()).write(ByteBuffer.wrap(header, 0, size));
        stream.close();

        ByteBuffer f = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44 + pcm.length, f.limit());
        assertEquals("RIFF", new String(f.array(), 0, 4, "US-ASCII"));
        assertEquals(36 + pcm.length, f.getInt(4));
        assertEquals("WAVEfmt ", new String(f.array(), 8, 8, "US-ASCII"));
        assertEquals(16, f.getInt(16));
        assertEquals(1, f.getShort(20));
        assertEquals(1, f.getShort(22));
        assertEquals(8000, f.getInt(24));
        assertEquals(16000, f.getInt(28));
        assertEquals(2, f.getShort(32));
        assertEquals(16, f.getShort(34));
        assertEquals("data", new String(f.array(), 36, 4, "US-ASCII"));
        assertEquals(pcm.length, f.getInt(40));
        assertArrayEquals(pcm, Arrays.copyOfRange(f.array(), 44, f.limit()));
    }

    @Test
    public void amrFramesHaveTheSizeAndTableOfContentsOfTheirMode() throws Exception {
        int[] sizes = {13, 14, 16, 18, 20, 21, 27, 32};
        for (AMREncoder.Mode mode : AMREncoder.Mode.values()) {
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            AMREncoder amr = new AMREncoder(file);
            amr.setMode(mode.ordinal());
            // 10 frames and 10 samples: the last frame is filled up with silence
            byte[] out = run(amr, file, pcm(1610), 500);
            assertEquals("#!AMR\n", new String(out, 0, 6, "US-ASCII"));
            assertEquals(mode.name(), 6 + 11 * sizes[mode.ordinal()], out.length);
            for (int frame = 0; frame < 11; frame++) {
                assertEquals((mode.ordinal() << 3) | 0x04, out[6 + frame * sizes[mode.ordinal()]]);
            }
        }
    }

    @Test
    public void frameOutputDoesNotDependOnHowThePcmIsCut() throws Exception {
        byte[] pcm = pcm(2500);
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        ByteArrayOutputStream pieces = new ByteArrayOutputStream();
        assertArrayEquals(run(new AMREncoder(whole), whole, pcm, 4096), run(new AMREncoder(pieces), pieces, pcm, 2));
        // an ADTS frame is larger than a small piece of PCM: the rest waits for the next call
        assertArrayEquals(run(new AACEncoder(), new ByteArrayOutputStream(), pcm, 4096),
                run(new AACEncoder(), new ByteArrayOutputStream(), pcm, 6));
    }

    @Test
    public void adtsHeadersCarryProfileRateChannelsAndFrameLength() throws Exception {
        int[][] rates = {{128000, 7 + 768}, {16000, 7 + 256}};
        for (int[] rate : rates) {
            AACEncoder aac = new AACEncoder();
            aac.setMode(2);
            aac.setBitRate(rate[0]);
            aac.setChannelCount(1);
            byte[] out = run(aac, new ByteArrayOutputStream(), pcm(2048), 4096);
            assertEquals(2 * rate[1], out.length);
            for (int off = 0; off < out.length; off += rate[1]) {
                int b1 = out[off + 1] & 0xff, b2 = out[off + 2] & 0xff, b3 = out[off + 3] & 0xff;
                assertEquals(0xfff, ((out[off] & 0xff) << 4) | (b1 >> 4));
                assertEquals(0x1, b1 & 0x0f);           // MPEG-4, layer 0, no CRC
                assertEquals(1, b2 >> 6);               // AAC LC
                assertEquals(11, (b2 >> 2) & 0x0f);     // 8000 Hz
                assertEquals(1, ((b2 & 1) << 2) | (b3 >> 6));
                assertEquals(rate[1], ((b3 & 3) << 11) | ((out[off + 4] & 0xff) << 3) | ((out[off + 5] & 0xff) >> 5));
                assertEquals(0x7ff, ((out[off + 5] & 0x1f) << 6) | ((out[off + 6] & 0xff) >> 2));
                assertEquals(0, out[off + 6] & 3);
            }
        }
        AACEncoder bad = new AACEncoder();
        bad.setMode(0);
        try {
            bad.init();
            fail("object type 0 accepted");
        } catch (Exception expected) {
        }
    }

    @Test
    public void mp3StartsWithAMonoEightKilohertzFrameHeader() throws Exception {
        LameEncoder lame = new LameEncoder();
        lame.setBitRate(128);
        byte[] out = run(lame, new ByteArrayOutputStream(), pcm(8000), 3200);
        // sync, MPEG 2.5, layer III
        assertEquals(0xff, out[0] & 0xff);
        assertEquals(0xe2, out[1] & 0xfe);
        assertEquals(2, (out[2] >> 2) & 3);     // 8000 Hz in MPEG 2.5
        assertEquals(3, (out[3] >> 6) & 3);     // mono
        // 64 kbit/s, the most MPEG 2.5 carries: 576-byte frames, each starting with the sync
        int frame = 72 * 64000 / 8000;
        for (int off = 0; off + 4 < out.length; off += frame + ((out[off + 2] >> 1) & 1)) {
            assertEquals(0xff, out[off] & 0xff);
        }
    }
}
