/**
 * A join request the host received: the joining phone's call-back url, its link id and version.
 */
final class CacheEntry {
	final CacheServer owner;
	public String url;
	public int linkId;
	public byte version;

	CacheEntry(CacheServer owner, String url, int linkId, byte version) {
		this.owner = owner;
		this.url = url;
		this.linkId = linkId;
		this.version = version;
	}
}
