/*
 * Runs a single-connection server loop: it accepts a stream connection from the CacheServer's
 * notifier, sends a four-byte greeting, then reads requests. For a request whose header packs to
 * 4, it queues a CacheEntry after dropping a queued entry whose normalized url matches. It checks
 * the server's running and stopped flags before each accept and after each blocking read, so a
 * shutdown ends the thread. After a request is handled or the connection fails, it closes the
 * connection, calls resetConnection and goes back to accepting.
 */
import java.io.DataInputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

final class ConnectionThread extends Thread {
	
	private final CacheServer server;
	
	ConnectionThread(CacheServer cs) {
		this.server = cs;
	}
	
	public final void run() {
		boolean guard = GameBootstrap.exceptionGuard;
		// Called once before the first accept and again after each connection is closed.
		this.server.resetConnection();
		
		while(true) {
			boolean active = this.server.running;
			acceptLoop:
			while(true) {
				if(active && !this.server.stopped) {
					StreamConnection sc = null;
					try {
						sc = CacheServer.notifier(this.server).acceptAndOpen();
					}
					catch(Exception ioe) {
						// While the server still runs, a failed accept only yields, then the outer
						// loop rereads running before accepting again; otherwise run returns.
						if(this.server.running && !this.server.stopped) {
							Thread.yield();
							if(!guard)
								break;
						}
						return;
					}
					if(this.server.running && !this.server.stopped) {
						this.server.beginRequest();
						
						try {
							DataInputStream is = sc.openDataInputStream();
							OutputStream os = sc.openOutputStream();
							
							// Sends the packed int 4 to the client before any request is read.
							os.write(GameBootstrap.intToBytes(4));
							os.flush();
							
							// each request: a 4 byte link id, the url length, the url and a type byte
							while(true) {
								byte[] header = new byte[4];
								// Reads the four-byte header whole (a closed connection ends the
								// request); the stop check after it lets a shutdown during the
								// blocking read end the thread.
								is.readFully(header);
								if(this.server.stopped || !this.server.running)
									return;
								
								int linkId = 0;
								// Only a header that packs to 4 marks the request for storing, so
								// every stored entry carries link id 4.
								boolean storeEntry = (linkId = GameBootstrap.packBytes(header[0], header[1], header[2], header[3])) == 4;
								// read returns one unsigned byte, so a url is at most 255 bytes; a
								// 0, or -1 at end of stream, skips the body and the next header
								// read starts.
								int urlLength = is.read();
								if(this.server.stopped || !this.server.running)
									return;
								
								if(urlLength > 0) {
									byte[] urlBytes = new byte[urlLength];
									is.readFully(urlBytes);
									String url = new String(urlBytes);
									byte[] typeByte = new byte[1];
									is.readFully(typeByte);
									byte version = typeByte[0];
									if(!guard) {
										// With exceptionGuard false, waits three seconds before
										// touching the queue.
										Thread.sleep(3000L);
										
										if(storeEntry) {
											String normalizedUrl = CacheServer.normalizeUrl(url);
											
											// drop an existing entry for the same url before adding the new one
											for(int i = 0; i < CacheServer.getQueue(this.server).size(); i++) {
												boolean sameUrl = normalizedUrl.equals((CacheServer.normalizeUrl(((CacheEntry) CacheServer.getQueue(this.server).elementAt(i)).url)));
												if(guard) {
													active = sameUrl;
													continue acceptLoop;
												}
												
												if(sameUrl) {
													CacheServer.getQueue(this.server).removeElementAt(i);
													if(!guard)
														break;
												}
												
												if(guard)
													break;
											}
											
											CacheServer.getQueue(this.server).addElement(new CacheEntry(this.server, url, linkId, version));
										}
										try {
											is.close();
										}
										catch(Exception ignored_) {}
										try {
											os.close();
										}
										catch(Exception ignored_) {}
										// Handles one request per connection: after the streams
										// are closed, the loop exits and the connection itself is
										// closed below.
										break;
									}
								}
								
								Thread.yield();
							}
						}
						catch(Exception ioe) {
						}
						try {
							sc.close();
						}
						catch(Exception ignored) {}
						this.server.resetConnection();
						continue;
					}
					Thread.yield();
					if(!guard)
						break;
				}
				return;
			}
		}
	}
}
