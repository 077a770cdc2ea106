/*
 * Tests of contributing money to a case, covering the contribute screen, full and part payments
 * through the payment gateway screen, and the checks on the amount typed. PaymentGateway.processor
 * is a static hook that the gateway screen charges through. Tests that need a payment to go
 * through set it to PAID, and the @After method puts back the processor captured when the test
 * object was built. What has been paid is read back from the server by searching for the case id
 * and reading Amount from the result row.
 */
package com.renvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import payment.PaymentGateway;

public class ContributeTest extends AppTest {

	/** A gateway that takes every payment, for the tests alone. */
	private static final PaymentGateway.Processor PAID = new PaymentGateway.Processor() {
		// Every charge succeeds, with a transaction id made by putting "TXN" before the order
		// number.
		public PaymentGateway.Receipt charge(String orderNo, double amount) {
			return new PaymentGateway.Receipt(true, "TXN" + orderNo, "Test Bank");
		}
	};

	/**
	 * Captured when the test object is constructed, before any test body sets PAID, so the restore
	 * also undoes the swap when an assertion fails partway through.
	 */
	private final PaymentGateway.Processor unpaid = PaymentGateway.processor;

	@After
	public void gatewayAnswersUnpaidAgain() {
		PaymentGateway.processor = unpaid;
	}

	/** Taps Contribute on a case's feed row and waits for my profile to load. */
	private static ContributeActivity contribute(MainActivity main, int caseId) throws Exception {
		CasesTest.caseRow(main, caseId).findViewById(R.id.contribute).performClick();
		// open checks that ContributeActivity was started, and loaded waits until the user's
		// profile has arrived.
		return loaded(open(ContributeActivity.class));
	}

	private static ContributeActivity loaded(final ContributeActivity screen) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// strName stays null until the profile is loaded, so it serves as the signal that
				// the screen is ready.
				return screen.strName != null;
			}
		});
		return screen;
	}

	private static void payPart(ContributeActivity screen, String amount) {
		((EditText) screen.findViewById(R.id.et_amount)).setText(amount);
		screen.findViewById(R.id.btn_pay).performClick();
	}

	/** What has been paid for a case, as the server tells the feed. */
	private static double paid(Activity screen, int caseId) throws Exception {
		// Assumes the case is the first row the search for its id returns; the amount counts as 0
		// when the row has no Amount.
		return searchRow(screen, String.valueOf(caseId)).optDouble("Amount", 0);
	}

	@Test
	public void anUnpaidOrderRecordsNothing() throws Exception {
		MainActivity main = FeedTest.openFeed("priya@example.org", "priya123");
		ContributeActivity screen = contribute(main, 16);
		// Case 16 still needs 2000 in full, and the button's text keeps spaces at both ends.
		assertEquals("   Pay Rs. 2000.0 and ResQ   ", ((android.widget.Button) screen.findViewById(R.id.btn_full_amount)).getText().toString());
		screen.findViewById(R.id.btn_full_amount).performClick();
		// With the processor left unchanged, the gateway screen finishes straight away with a
		// toast, and the server records no payment.
		assertTrue(open(ActivityPaymentGateway.class).isFinishing());
		assertEquals("Payment not completed, nothing was paid", ShadowToast.getTextOfLatestToast());
		assertEquals(0, paid(main, 16), 0);
	}

	@Test
	public void paidFullAndPartAmountsAreRecorded() throws Exception {
		PaymentGateway.processor = PAID;
		MainActivity main = FeedTest.openFeed("ravi@example.org", "ravi123");
		contribute(main, 15).findViewById(R.id.btn_full_amount).performClick();
		open(ActivityPaymentGateway.class);
		open(FullAmountActivity.class);
		assertCrashesReachThePlatform();
		// The full 2000 for case 15 goes through and ends on FullAmountActivity, and the server
		// then reports 2000 paid.
		assertEquals(2000, paid(main, 15), 0);

		payPart(contribute(main, 17), "300");
		open(ActivityPaymentGateway.class);
		PendingAmountActivity pending = open(PendingAmountActivity.class);
		assertCrashesReachThePlatform();
		assertTrue(FeedTest.text(pending.getWindow().getDecorView(), R.id.txt_pending).startsWith("Rs. 1200.0 Rupees required"));
		// After 300 more on case 17 the server reports 800 paid and the screen 1200 required, so
		// 500 had been paid before and the case needs 2000 in all: 800 + 1200 = 2000.
		assertEquals(800, paid(main, 17), 0);
		// Tapping the remaining amount reopens the contribute screen, whose full-amount button now
		// asks only for the 1200 left.
		pending.findViewById(R.id.txt_remaining_amount).performClick();
		ContributeActivity rest = loaded(open(ContributeActivity.class));
		assertCrashesReachThePlatform();
		assertEquals("   Pay Rs. 1200.0 and ResQ   ", ((android.widget.Button) rest.findViewById(R.id.btn_full_amount)).getText().toString());
	}

	@Test
	public void anEmptyOrTooLargeAmountIsRefused() throws Exception {
		MainActivity main = FeedTest.openFeed("priya@example.org", "priya123");
		ContributeActivity screen = contribute(main, 14);
		payPart(screen, "");
		assertEquals("Please Enter Amount", ShadowToast.getTextOfLatestToast());
		// A lone "." is treated like an empty field rather than as an amount.
		payPart(screen, ".");
		assertEquals("Please Enter Amount", ShadowToast.getTextOfLatestToast());
		payPart(screen, "2500");
		assertEquals("Amount exceeding the limit", ShadowToast.getTextOfLatestToast());
		// Neither refusal starts the gateway screen.
		assertTrue(shadowOf(screen).getNextStartedActivity() == null);
	}
}
