/*
 * Gives every test class one call that readies the vendor server; it is synchronized so two first
 * calls in one sandbox cannot start two servers.
 */
package lorrevel.musictrans;

import com.sun.net.httpserver.HttpServer;

import lorrevel.vendorstub.VendorServer;

/**
 * Starts the vendor server stand-in once on a free loopback port and points the app's
 * lorrevel.api.url and lorrevel.store.url settings at it.
 */
public class StubServers {
	private static HttpServer vendor;

	public static synchronized int pointAtVendorStub() throws Exception {
		// Each Robolectric sandbox has its own copy of this class, and so its own server.
		if (vendor == null) vendor = VendorServer.start(0);
		// Port 0 let the system choose a free port; the real one is read back here.
		int port = vendor.getAddress().getPort();
		System.setProperty("lorrevel.api.url", "http://127.0.0.1:" + port + "/");
		System.setProperty("lorrevel.store.url", "http://127.0.0.1:" + port);
		return port;
	}
}
