// Stand-in for the UnionPay SDK (billing), written from the project's callers (not the real SDK).
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

/** The payment screen: it finishes at once with RESULT_OK and the extra "pay_result". */
public class PayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result",
				UPPayAssistEx.isPaid() ? "success" : "cancel"));
		finish();
	}
}
