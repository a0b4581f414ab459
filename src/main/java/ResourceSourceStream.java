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
	 * Loads the whole resource into memory; position and length describe that byte array.
	 */
	public ResourceSourceStream(String name, String contentType) {
		boolean guard = GameBootstrap.exceptionGuard;
		try {
			this.descriptor = new ContentDescriptor(contentType);
			InputStream resource = this.getClass().getResourceAsStream(name);
			ByteArrayOutputStream byte_array_ostm = new ByteArrayOutputStream();
			byte[ ] buffer = new byte[128];
			if(resource == null)
				new StringBuffer().append("!!! not found: ").append(name).toString();
			
			int count;
			// A missing resource makes this read throw, which the catch swallows, leaving data
			// null and length zero.
			while((count = resource.read(buffer)) > 0) {
				byte_array_ostm.write(buffer, 0, count);
				if(guard)
					return;
			}
			resource.close();
			
			this.data = byte_array_ostm.toByteArray(); 
			this.length = (long) this.data.length;
			this.position = 0L;
			new StringBuffer().append("stream created. size = ").append(this.length).toString();
		}
		catch(Exception ex) {
			new StringBuffer().append("MS in const ").append(ex).toString();
		}
	}
	
	public final ContentDescriptor getContentDescriptor() {
		return this.descriptor;
	}
	
	public final long getContentLength() {
		return this.length;
	}
	
	/**
	 * The second argument is the offset into arr and the third the number of bytes requested.
	 */
	public final int read(byte[ ] arr, int len, int void_len) {
		if(arr == null)
			throw new NullPointerException();
		
		if(len < 0 || void_len < 0 || len + void_len > arr.length)
			throw new IndexOutOfBoundsException();
		
		if(void_len == 0)
			return 0;
		
		int return_len = void_len;
		// Clamps the copy to the remaining bytes; at the end of data return_len is zero and -1 is
		// returned.
		if(this.position + (long) void_len > this.length) {
			return_len = (int) (this.length - this.position);
			if(GameBootstrap.exceptionGuard) {
			}
		}
		
		if(return_len > 0) {
			int src_pos = (int) this.position;
			System.arraycopy(this.data, src_pos, arr, len, return_len);
			this.position += (long) return_len;
			return return_len;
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
	
	/**
	 * Clamps into 0..length-1; for a 10-byte stream, seek(15) gives 9 and seek(-3) gives 0.
	 */
	public final long seek(long i) {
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
		// Reports that the stream supports random access, matching the seek above.
		return 2;
	}
}
