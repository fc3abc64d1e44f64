package tv.buka.sdk.entity.secret;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * One signalling packet: [1 byte type][4 byte big-endian content length][content, UTF-8].
 * The same bytes frame the TCP stream.
 */
public class PackageBean {
    private final char type;
    private final String content;
    private final byte[] buf;

    /** Parses the bytes of one whole packet. */
    public PackageBean(byte[] tlv) {
        ByteBuffer b = ByteBuffer.wrap(tlv);
        type = (char) (b.get() & 0xff);
        int length = b.getInt();
        content = new String(tlv, 5, length, StandardCharsets.UTF_8);
        buf = tlv;
    }

    public PackageBean(char type, String content) {
        this.type = type;
        this.content = content;
        byte[] body = content.getBytes(StandardCharsets.UTF_8);
        buf = ByteBuffer.allocate(5 + body.length).put((byte) type).putInt(body.length).put(body).array();
    }

    public char getType() {
        return type;
    }

    public int getLength() {
        return buf.length - 5;
    }

    public String getContent() {
        return content;
    }

    public byte[] getBuf() {
        return buf;
    }
}
