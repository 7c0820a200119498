/*
 * Checks how LicenseManager chooses between a licence cached in its shared preferences and the
 * vendor, which for this whole class gives no licence and offers no update. Each cache is seeded
 * by writing the licence fields straight into those preferences, with "valid" holding an absolute
 * expiry time in milliseconds, and then a new manager is built. A cache that is still valid is
 * returned as stored. An expired cache is expected to be served only while every request fails
 * through a local proxy answering 503.
 */
package lorrevel.musictrans.licensing;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorrevel.musictrans.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LicenseManagerTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Set once for the class, before any manager is built, so every test sees the same vendor.
	 */
	@BeforeClass
	public static void vendor() throws Exception {
		StubServers.pointAtVendorStub();
	}

	@Test
	public void vendorGivesNoLicence() {
		// With nothing from the vendor, getLicense returns null and no "valid" expiry is written,
		// so a failed fetch leaves no cache behind.
		assertNull(new LicenseManager(context, "seed").getLicense());
		assertFalse(context.getSharedPreferences("lorrevel.musictrans.licensing", Context.MODE_PRIVATE).contains("valid"));
	}

	@Test
	public void vendorOffersNoUpdate() throws Exception {
		assertFalse(LicenseManager.checkUpdate(context));
	}

	@Test
	public void stillValidCacheIsReturned() {
		// 60000 ms puts the expiry one minute after now, so the stored fields checked below come
		// back unchanged.
		LicenseResponse licence = cacheLicence(60000).getLicense();
		assertEquals("dev1", licence.getDeviceCode());
		assertEquals("tok", licence.getToken());
		assertEquals(7, licence.getMask());
		assertTrue(licence.isTrial());
		assertEquals(5, licence.getHoursLeft());
	}

	@Test
	public void expiredCacheServesOnlyWhileVendorUnreachable() throws Exception {
		// -1000 puts the expiry one second in the past.
		LicenseManager manager = cacheLicence(-1000);
		// every request goes through a gateway answering 503: the vendor cannot be reached
		HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gateway.createContext("/", exchange -> {
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		gateway.start();
		// Saved so the finally block can restore the JVM-wide default; otherwise the other tests
		// would keep going through the stopped gateway.
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// Every URI, whatever its scheme or host, is routed to the gateway as an HTTP
				// proxy.
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, gateway.getAddress()));
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			// With the vendor unreachable the expired token is still served; once clearCache has
			// emptied the preferences, nothing is left to fall back on, so the result is null.
			assertEquals("tok", manager.getLicense().getToken());
			LicenseManager.clearCache(context);
			assertNull(manager.getLicense());
		} finally {
			ProxySelector.setDefault(direct);
			gateway.stop(0);
		}
		// reachable vendor refusing: the expired licence is not used
		assertNull(cacheLicence(-1000).getLicense());
	}

	/**
	 * Commits synchronously, so the manager built on the next line reads the fields. validForMs is
	 * added to the current time, so 60000 gives an expiry one minute ahead.
	 */
	private LicenseManager cacheLicence(long validForMs) {
		context.getSharedPreferences("lorrevel.musictrans.licensing", Context.MODE_PRIVATE).edit()
				.putString("deviceCode", "dev1").putLong("mask", 7).putString("token", "tok")
				.putBoolean("isTrial", true).putInt("hoursLeft", 5)
				.putLong("valid", System.currentTimeMillis() + validForMs).commit();
		return new LicenseManager(context, "seed");
	}
}
