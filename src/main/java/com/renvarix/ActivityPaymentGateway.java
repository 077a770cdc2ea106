package com.renvarix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import payment.PaymentGateway;

/**
 * Hands ContributeActivity's order to the payment gateway. A paid order is recorded against the case,
 * then FullAmountActivity follows when nothing remains, else PendingAmountActivity with what remains;
 * an unpaid one is reported and the user goes back.
 */
public class ActivityPaymentGateway extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent order = getIntent();
		double amount = order.getDoubleExtra("amount", 0);
		double remainingAmount = order.getDoubleExtra("remaining amount", 0);
		String caseId = order.getStringExtra("case ID");
		PaymentGateway.Receipt receipt = PaymentGateway.pay(order.getStringExtra("order_no"),
				order.getStringExtra("name"), order.getStringExtra("email"), order.getStringExtra("mobile"), amount);
		if (!receipt.paid) {
			Toast.makeText(getApplicationContext(), "Payment not completed, nothing was paid", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// The file token ContributeActivity passes on ends with a line break; only whole rupees are sent.
		String output = new WebserviceCall().TransactionOnResQ(order.getStringExtra("secure Token").trim(),
				Integer.parseInt(caseId), receipt.transactionId, (int) amount, receipt.bankName);
		if (output == null || !output.contains("success")) {
			Utils.showToast(getApplicationContext(), getString(R.string.str_errmsg), Toast.LENGTH_LONG);
			finish();
			return;
		}
		Intent next;
		if (remainingAmount <= 0) {
			next = new Intent(this, FullAmountActivity.class);
		} else {
			next = new Intent(this, PendingAmountActivity.class);
			next.putExtra("remaining amount", remainingAmount);
			next.putExtra("case ID", caseId);
		}
		startActivity(next);
		finish();
	}
}
