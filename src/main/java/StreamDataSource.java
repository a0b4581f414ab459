/*
 * Presents one ResourceSourceStream, built from the locator and content type, as a Mobile Media
 * API DataSource. connect, disconnect, start and stop do nothing, and no controls are offered.
 */
import javax.microedition.media.Control;
import javax.microedition.media.protocol.DataSource;
import javax.microedition.media.protocol.SourceStream;

public final class StreamDataSource extends DataSource {
   private ResourceSourceStream[] streams;
   private String contentType;
   private String locator;
   public int allDevices;
   public int priority;

   public StreamDataSource(String locator, String contentType) {
      super(locator);
      this.locator = locator;
      this.contentType = contentType;
      this.streams = new ResourceSourceStream[1];
      this.streams[0] = new ResourceSourceStream(this.locator, this.contentType);
   }

   public final void connect() {
   }

   public final void disconnect() {
   }

   public final void start() {
   }

   public final void stop() {
   }

   public final Control getControl(String controlType) {
      return null;
   }

   public final Control[] getControls() {
      return new Control[0];
   }

   public final SourceStream[] getStreams() {
      return this.streams;
   }

   public final String getContentType() {
      return this.contentType;
   }

   public final void rewind() {
      // Resetting the single stream's position to 0 lets the same source be read again from the
      // start.
      this.streams[0].position = 0L;
   }
}
