/**
 * Drains the CacheServer's queue on its own thread, passing each head entry to server.process.
 * Once isDelayed is set, which this loop does after its first check, it sleeps five seconds before
 * each entry. A failed entry goes to the tail while the shared retry count is at most 3; otherwise
 * it is dropped and the count is reset. It returns on server.stopped, and on an empty queue it
 * sets state 4 and reports onStatus(1, true).
 */
final class QueueWorker extends Thread {

	private final CacheServer server;

	QueueWorker(CacheServer server) {
		this.server = server;
	}

	public final void run() {
		boolean guard = GameBootstrap.exceptionGuard;
		do {
			if (CacheServer.getQueue(server).size() <= 0) {
				break;
			}
			if (guard) {
				server.listener.onStatus(1, true);
				return;
			}
			if (CacheServer.isDelayed(server)) {
				try {
					sleep(5000L);
				} catch (Exception ex) {
				}
			}
			if (server.stopped) {
				return;
			}
			CacheServer.setDelayed(server, true);
			CacheEntry entry = (CacheEntry) CacheServer.getQueue(server).elementAt(0);
			CacheServer.getQueue(server).removeElementAt(0);
			requeue: {
				if (!server.process(entry)) {
					if (server.stopped) {
						return;
					}
					CacheServer.incrementRetries(server);
					if (CacheServer.getRetries(server) <= 3) {
						CacheServer.getQueue(server).insertElementAt(entry, CacheServer.getQueue(server).size());
						if (!guard) {
							break requeue;
						}
					}
					CacheServer.setRetries(server, 0);
					if (guard) {
						CacheServer.setRetries(server, 0);
					}
				} else {
					CacheServer.setRetries(server, 0);
				}
			}
			Thread.yield();
		} while (!guard);
		server.state = 4;
		server.listener.onStatus(1, true);
	}
}
