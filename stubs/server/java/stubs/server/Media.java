/*
 * Stand-in for the operator's OTT middleware: the media side of it, i.e. the stream servers
 * behind the live, time-shift, recording and VOD playout URLs, and the image servers behind logos
 * and posters. Nothing is downloaded or shipped: HLS media playlists are written here, their
 * MPEG-TS segments are built byte by byte (PAT, PMT and a 16x16 H.264 video stream made of I_PCM
 * frames, 5 frames a second), and images are solid-colour PNGs.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Media {

    /** Length of one segment in seconds. */
    static final int SEGMENT_SECONDS = 4;
    private static final int FPS = 5;
    private static final int PMT_PID = 0x1000;
    private static final int VIDEO_PID = 0x0100;

    private Media() {
    }

    /**
     * A live channel's multivariant playlist: its one variant (video.m3u8, the live playlist below)
     * and an English closed-caption rendition carried in the video stream (CEA-608, CC1).
     */
    static String liveMultivariant() {
        return "#EXTM3U\n#EXT-X-VERSION:3\n"
                + "#EXT-X-MEDIA:TYPE=CLOSED-CAPTIONS,GROUP-ID=\"cc\",NAME=\"English\",LANGUAGE=\"eng\",INSTREAM-ID=\"CC1\",AUTOSELECT=YES\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=800000,CODECS=\"avc1.42c00a\",RESOLUTION=16x16,CLOSED-CAPTIONS=\"cc\"\n"
                + "video.m3u8\n";
    }

    /**
     * A live sliding-window playlist: the three segments that end at the current time. Segment
     * numbers count SEGMENT_SECONDS slots since the epoch, so they advance with the clock.
     */
    static String livePlaylist(long nowSeconds) {
        long last = nowSeconds / SEGMENT_SECONDS - 1;
        long first = last - 2;
        StringBuilder sb = header(first);
        for (long n = first; n <= last; n++) {
            segment(sb, n, SEGMENT_SECONDS);
        }
        return sb.toString();
    }

    /**
     * A playlist for a fixed piece of media of durationSeconds. With availableSeconds shorter
     * than the duration (a programme still on air) it is an open EVENT playlist that only lists
     * what has been aired so far; otherwise it is a closed VOD playlist.
     */
    static String fixedPlaylist(long durationSeconds, long availableSeconds) {
        boolean open = availableSeconds < durationSeconds;
        long end = open ? Math.max(availableSeconds, SEGMENT_SECONDS) : durationSeconds;
        StringBuilder sb = header(0);
        if (open) {
            // Start-over: players begin at the programme's start, not at the live edge.
            sb.insert(sb.indexOf("#EXT-X-MEDIA-SEQUENCE"), "#EXT-X-PLAYLIST-TYPE:EVENT\n#EXT-X-START:TIME-OFFSET=0\n");
        } else {
            sb.insert(sb.indexOf("#EXT-X-MEDIA-SEQUENCE"), "#EXT-X-PLAYLIST-TYPE:VOD\n");
        }
        long n = 0;
        for (long t = 0; t + (open ? SEGMENT_SECONDS : 1) <= end; t += SEGMENT_SECONDS, n++) {
            segment(sb, n, Math.min(SEGMENT_SECONDS, end - t));
        }
        if (!open) {
            sb.append("#EXT-X-ENDLIST\n");
        }
        return sb.toString();
    }

    private static StringBuilder header(long sequence) {
        StringBuilder sb = new StringBuilder();
        sb.append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:").append(SEGMENT_SECONDS).append('\n');
        sb.append("#EXT-X-MEDIA-SEQUENCE:").append(sequence).append('\n');
        return sb;
    }

    private static void segment(StringBuilder sb, long n, long seconds) {
        sb.append("#EXTINF:").append(seconds).append(".0,\n");
        sb.append("seg").append(n).append('_').append(seconds).append(".ts\n");
    }

    /**
     * One MPEG-TS segment: number n of a stream, seconds long. Timestamps continue from segment to
     * segment, so a player can join them.
     */
    static byte[] tsSegment(long n, int seconds) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] cc = new int[1];
        int[] psiCc = new int[2];
        psi(out, 0, psiCc, 0, pat());
        psi(out, PMT_PID, psiCc, 1, pmt());
        int frames = Math.max(1, seconds * FPS);
        long base = 90000L + n * SEGMENT_SECONDS * 90000L;
        for (int k = 0; k < frames; k++) {
            long pts = (base + k * (90000L / FPS)) & 0x1FFFFFFFFL;
            byte[] pes = pes(pts, accessUnit(n * SEGMENT_SECONDS * FPS + k));
            packets(out, VIDEO_PID, cc, pes, (pts - 9000) & 0x1FFFFFFFFL);
        }
        return out.toByteArray();
    }

    private static byte[] pat() {
        return section(0x00, new byte[] {0x00, 0x01, (byte) 0xC1, 0x00, 0x00,
                0x00, 0x01, (byte) (0xE0 | (PMT_PID >> 8)), (byte) PMT_PID});
    }

    private static byte[] pmt() {
        return section(0x02, new byte[] {0x00, 0x01, (byte) 0xC1, 0x00, 0x00,
                (byte) (0xE0 | (VIDEO_PID >> 8)), (byte) VIDEO_PID, (byte) 0xF0, 0x00,
                0x1B, (byte) (0xE0 | (VIDEO_PID >> 8)), (byte) VIDEO_PID, (byte) 0xF0, 0x00});
    }

    /** table_id, section_length, the body and the MPEG-2 CRC-32. */
    private static byte[] section(int tableId, byte[] body) {
        int length = body.length + 4;
        byte[] s = new byte[3 + length];
        s[0] = (byte) tableId;
        s[1] = (byte) (0xB0 | (length >> 8));
        s[2] = (byte) length;
        System.arraycopy(body, 0, s, 3, body.length);
        int crc = 0xFFFFFFFF;
        for (int i = 0; i < 3 + body.length; i++) {
            crc ^= (s[i] & 0xFF) << 24;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
            }
        }
        s[s.length - 4] = (byte) (crc >>> 24);
        s[s.length - 3] = (byte) (crc >>> 16);
        s[s.length - 2] = (byte) (crc >>> 8);
        s[s.length - 1] = (byte) crc;
        return s;
    }

    private static void psi(ByteArrayOutputStream out, int pid, int[] cc, int i, byte[] section) {
        byte[] p = new byte[188];
        java.util.Arrays.fill(p, (byte) 0xFF);
        p[0] = 0x47;
        p[1] = (byte) (0x40 | (pid >> 8));
        p[2] = (byte) pid;
        p[3] = (byte) (0x10 | (cc[i]++ & 0x0F));
        p[4] = 0x00;
        System.arraycopy(section, 0, p, 5, section.length);
        out.write(p, 0, 188);
    }

    private static byte[] pes(long pts, byte[] es) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0);
        b.write(0);
        b.write(1);
        b.write(0xE0);
        int length = 3 + 5 + es.length;
        b.write(length > 0xFFFF ? 0 : length >> 8);
        b.write(length > 0xFFFF ? 0 : length & 0xFF);
        b.write(0x84);
        b.write(0x80);
        b.write(5);
        b.write((int) (0x21 | ((pts >> 29) & 0x0E)));
        b.write((int) (pts >> 22));
        b.write((int) (0x01 | ((pts >> 14) & 0xFE)));
        b.write((int) (pts >> 7));
        b.write((int) (0x01 | ((pts << 1) & 0xFE)));
        b.write(es, 0, es.length);
        return b.toByteArray();
    }

    /** Splits a PES into TS packets; the first carries the PCR and the random-access flag. */
    private static void packets(ByteArrayOutputStream out, int pid, int[] cc, byte[] pes, long pcr) {
        int pos = 0;
        boolean first = true;
        while (pos < pes.length) {
            int remaining = pes.length - pos;
            boolean af = first;
            int afLen = first ? 7 : 0;
            int avail = 184 - (af ? 1 + afLen : 0);
            if (remaining < avail) {
                int stuff = avail - remaining;
                if (af) {
                    afLen += stuff;
                } else {
                    af = true;
                    afLen = stuff - 1;
                }
                avail = remaining;
            }
            byte[] p = new byte[188];
            p[0] = 0x47;
            p[1] = (byte) ((first ? 0x40 : 0) | (pid >> 8));
            p[2] = (byte) pid;
            p[3] = (byte) ((af ? 0x30 : 0x10) | (cc[0]++ & 0x0F));
            int i = 4;
            if (af) {
                p[i++] = (byte) afLen;
                int afEnd = i + afLen;
                if (afLen > 0) {
                    p[i++] = (byte) (first ? 0x50 : 0x00);
                    if (first) {
                        p[i++] = (byte) (pcr >> 25);
                        p[i++] = (byte) (pcr >> 17);
                        p[i++] = (byte) (pcr >> 9);
                        p[i++] = (byte) (pcr >> 1);
                        p[i++] = (byte) (((pcr & 1) << 7) | 0x7E);
                        p[i++] = 0x00;
                    }
                    while (i < afEnd) {
                        p[i++] = (byte) 0xFF;
                    }
                }
            }
            System.arraycopy(pes, pos, p, i, avail);
            pos += avail;
            out.write(p, 0, 188);
            first = false;
        }
    }

    /** AUD, SPS, PPS and one IDR slice holding a single I_PCM macroblock (16x16 pixels). */
    private static byte[] accessUnit(long frame) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        nal(b, 0x09, new byte[] {0x10});
        Bits sps = new Bits();
        sps.u(66, 8).u(0xC0, 8).u(10, 8).ue(0).ue(0).ue(2).ue(1).u(0, 1).ue(0).ue(0).u(1, 1).u(1, 1).u(0, 1).u(0, 1).trailing();
        nal(b, 0x67, sps.bytes());
        Bits pps = new Bits();
        pps.ue(0).ue(0).u(0, 1).u(0, 1).ue(0).ue(0).ue(0).u(0, 1).u(0, 2).se(0).se(0).se(0).u(0, 1).u(0, 1).u(0, 1).trailing();
        nal(b, 0x68, pps.bytes());
        Bits slice = new Bits();
        slice.ue(0).ue(7).ue(0).u(0, 4).ue((int) (frame & 1)).u(0, 1).u(0, 1).se(0).ue(25).align();
        int luma = 40 + (int) ((frame * 9) % 170);
        for (int i = 0; i < 256; i++) {
            slice.u(luma, 8);
        }
        for (int i = 0; i < 128; i++) {
            slice.u(i < 64 ? 100 : 160, 8);
        }
        slice.trailing();
        nal(b, 0x65, slice.bytes());
        return b.toByteArray();
    }

    /** Start code, header byte and the payload with emulation-prevention bytes inserted. */
    private static void nal(ByteArrayOutputStream b, int header, byte[] rbsp) {
        b.write(0);
        b.write(0);
        b.write(0);
        b.write(1);
        b.write(header);
        int zeros = 0;
        for (byte x : rbsp) {
            if (zeros >= 2 && (x & 0xFF) <= 3) {
                b.write(3);
                zeros = 0;
            }
            b.write(x);
            zeros = x == 0 ? zeros + 1 : 0;
        }
    }

    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        Bits u(int value, int n) {
            for (int i = n - 1; i >= 0; i--) {
                current = (current << 1) | ((value >> i) & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
            return this;
        }

        Bits ue(int value) {
            int v = value + 1;
            int len = 32 - Integer.numberOfLeadingZeros(v);
            u(0, len - 1);
            return u(v, len);
        }

        Bits se(int value) {
            return ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        Bits align() {
            while (count != 0) {
                u(0, 1);
            }
            return this;
        }

        Bits trailing() {
            u(1, 1);
            return align();
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }

    /** A width x height PNG in one colour, with a darker band across the middle. */
    static byte[] png(int width, int height, int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            boolean band = y >= height * 2 / 5 && y < height * 3 / 5;
            int c = band ? (rgb >> 1) & 0x7F7F7F : rgb;
            for (int x = 0; x < width; x++) {
                raw.write(c >> 16);
                raw.write(c >> 8);
                raw.write(c);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(0x89);
        png.writeBytes("PNG\r\n\u001a\n".getBytes(StandardCharsets.ISO_8859_1));
        byte[] ihdr = new byte[] {(byte) (width >> 24), (byte) (width >> 16), (byte) (width >> 8), (byte) width,
                (byte) (height >> 24), (byte) (height >> 16), (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0};
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
        int n = data.length;
        png.writeBytes(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        png.writeBytes(t);
        png.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        png.writeBytes(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
