// Stand-in for JSR-135's javax.microedition.media.protocol.ContentDescriptor, absent from
// MicroEmulator 2.0.4: ResourceSourceStream describes its content with it.
package javax.microedition.media.protocol;

public class ContentDescriptor {
    private final String type;

    public ContentDescriptor(String contentType) {
        type = contentType;
    }

    public String getContentType() {
        return type;
    }
}
