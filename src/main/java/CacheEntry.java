/**
 * A join request the host received: the joining phone's call-back url, its link id and type byte
 * (its version).
 */
final class CacheEntry {
	final CacheServer owner;
	public String url;
	public int linkId;
	public byte type;

	/**
	 * type is copied into DebugLog.counter before the channel is made.
	 */
	CacheEntry(CacheServer owner, String url, int linkId, byte type) {
		this.owner = owner;
		this.url = url;
		this.linkId = linkId;
		this.type = type;
	}
}
