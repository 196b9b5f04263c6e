package com.lanveria.made;

import com.lanveria.net.Client;
import com.lanveria.net.Server;

/**
 * What a Server reports: its error or close, each client it accepts, and (as an ISocketListener)
 * the events of the clients that report to it.
 */
public interface IServerListener extends ISocketListener {
	void onServerError(Server server, int err);

	void onServerClosed(Server server);

	void onClientConnected(Client client);
}
