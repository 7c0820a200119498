/*
 * Calls StoreApi's static methods against the local vendor server and checks either their results
 * or what the server prints. The server runs in the same JVM, so vendorLog reads its output by
 * capturing System.out while an action runs.
 */
package lorrevel.musictrans.billing;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorrevel.musictrans.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class StoreApiTest {
	/**
	 * One user for all tests; the expected log lines contain it.
	 */
	private static final String EMAIL = "ann@example.org";

	@BeforeClass
	public static void vendor() throws Exception {
		StubServers.pointAtVendorStub();
	}

	@Test
	public void pingReachesVendor() {
		assertTrue(StoreApi.pingServer());
	}

	@Test
	public void userCodeFollowsEmail() throws Exception {
		// The code depends only on the email: the same email gives the same code, and another
		// email gives a different one.
		String code = StoreApi.fetchUserCode(EMAIL);
		assertEquals(code, StoreApi.fetchUserCode(EMAIL));
		assertNotEquals(code, StoreApi.fetchUserCode("bob@example.org"));
	}

	@Test
	public void purchaseAndCancelAreRegistered() throws Exception {
		String cancelled = "purchase cancel registered: sku=full_version email=" + EMAIL;
		String log = vendorLog(() -> {
			StoreApi.registerPurchase(EMAIL, "code", new PurchaseRecord(StoreApi.SKU_FULL_VERSION, "code", "tx1"));
			StoreApi.cancelPurchase(EMAIL, "code");
			return null;
		}, cancelled);
		assertTrue(log, log.contains("purchase registered, not paid: sku=full_version email=" + EMAIL + " tx=tx1"));
		assertTrue(log, log.contains(cancelled));
	}

	@Test
	public void errorReportReachesVendor() throws Exception {
		String report = "error report from " + EMAIL + ":\nException:java.lang.IllegalStateException: disk full";
		String log = vendorLog(() -> {
			StoreApi.reportError(new IllegalStateException("disk full"), EMAIL);
			return null;
		}, report);
		assertTrue(log, log.contains(report));
	}

	@Test
	public void verifyPurchaseChecksSkuAndPayload() throws Exception {
		String code = StoreApi.fetchUserCode(EMAIL);
		StoreApi.verifyPurchase(EMAIL, code, new PurchaseRecord(StoreApi.SKU_FULL_VERSION, code, "tx1"));
		for (PurchaseRecord wrong : new PurchaseRecord[] {new PurchaseRecord(StoreApi.SKU_TEST_PURCHASED, code, "tx1"),
				new PurchaseRecord(StoreApi.SKU_FULL_VERSION, code + "x", "tx1")}) {
			// fail throws an AssertionError, which is not an Exception, so the catch below only
			// swallows a rejection from verifyPurchase.
			try {
				StoreApi.verifyPurchase(EMAIL, code, wrong);
				fail("accepted " + wrong.getSku() + " " + wrong.getPayload());
			} catch (Exception e) {
				// rejected
			}
		}
	}

	// what the vendor stand-in prints after action, until it prints expected (at most 5 s)
	private static String vendorLog(Callable<Void> action, String expected) throws Exception {
		// Polls every 10 ms and returns what was printed even if expected never came, so a failing
		// assert shows the log; System.out is restored in finally even when the action throws.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true, "UTF-8"));
		try {
			action.call();
			for (int i = 0; i < 500 && !log.toString("UTF-8").contains(expected); i++) {
				Thread.sleep(10);
			}
		} finally {
			System.setOut(out);
		}
		return log.toString("UTF-8");
	}
}
