/*
 * Serves a bundled resource to the media API as a SourceStream by loading the whole resource into
 * memory in the constructor, then answering reads and seeks from that byte array. position is the
 * only cursor: read advances it and seek clamps it into the data.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Control;
import javax.microedition.media.protocol.ContentDescriptor;
import javax.microedition.media.protocol.SourceStream;

public final class ResourceSourceStream implements SourceStream {
	private ContentDescriptor descriptor;
	public long position = 0L;
	private long length = 0L;
	private byte[ ] data = null;
	
	/**
	 * If the resource is missing or a read fails, the exception is swallowed and data stays null
	 * with length zero, so every read returns -1.
	 */
	public ResourceSourceStream(String name, String contentType) {
		boolean guard = GameBootstrap.exceptionGuard;
		try {
			this.descriptor = new ContentDescriptor(contentType);
			InputStream resource = this.getClass().getResourceAsStream(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[ ] buffer = new byte[128];
			
			int count;
			// Copies in 128-byte chunks until read returns 0 or -1.
			while((count = resource.read(buffer)) > 0) {
				out.write(buffer, 0, count);
				if(guard)
					return;
			}
			resource.close();
			
			this.data = out.toByteArray(); 
			this.length = this.data.length;
			this.position = 0L;
		}
		catch(Exception ex) {
		}
	}
	
	public final ContentDescriptor getContentDescriptor() {
		return this.descriptor;
	}
	
	public final long getContentLength() {
		return this.length;
	}
	
	public final int read(byte[ ] buffer, int offset, int count) {
		if(buffer == null)
			throw new NullPointerException();
		
		if(offset < 0 || count < 0 || offset + count > buffer.length)
			throw new IndexOutOfBoundsException();
		
		if(count == 0)
			return 0;
		
		int copied = count;
		// Clamps the copy to the remaining bytes; at the end of data copied is zero and -1 is
		// returned.
		if(this.position + count > this.length) {
			// Example: length 10, position 8, count 5 gives copied 2 and leaves position at 10.
			copied = (int) (this.length - this.position);
			if(GameBootstrap.exceptionGuard) {
			}
		}
		
		if(copied > 0) {
			System.arraycopy(this.data, (int) this.position, buffer, offset, copied);
			this.position += copied;
			return copied;
		}
		
		return -1;
	}
	
	public final Control getControl(String controlType) {
		return null;
	}
	
	public final Control[ ] getControls() {
		return new Control[0];
	}
	
	public final int getTransferSize() {
		return -1;
	}
	
	public final long seek(long i) {
		// Clamps into 0 to length-1; with zero length, length-1 is -1, so the second clamp sets 0.
		if(i >= this.length)
			i = this.length - 1L;
		if(i < 0L)
			i = 0L;
		return this.position = i;
	}
	
	public final long tell() {
		return this.position;
	}
	
	public final int getSeekType() {
		return SourceStream.RANDOM_ACCESSIBLE;
	}
}
