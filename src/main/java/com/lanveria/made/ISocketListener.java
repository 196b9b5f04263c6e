package com.lanveria.made;

import com.lanveria.net.Client;

/**
 * What a Client reports: opened, could not open (error and its text), closed after an open.
 */
public interface ISocketListener {
	void onClientOpen(Client client);

	void onClientOpenError(Client client, int err, String errString);

	void onClientClosed(Client client);
}
