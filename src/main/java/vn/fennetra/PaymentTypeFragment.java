/*
 * Shows the payment-type layout with its card, money, cod and part rows, and loads its
 * PaymentTypeRetain from the arguments bundle. The four rows are only looked up here; no listener
 * is attached to them. Create instances through newInstance so that initDataRetain finds the
 * bundle.
 */
package vn.fennetra;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PaymentTypeFragment extends Fragment {
	private static final String TAG = PaymentTypeFragment.class.getSimpleName();
	private static final String ARGUMENTS = TAG + ":bundle_arguments";
	PaymentTypeRetain paymentTypeRetain;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.payment_type, container, false);

		root.findViewById(R.id.rl_payment_card);
		root.findViewById(R.id.rl_payment_money);
		root.findViewById(R.id.rl_payment_cod);
		root.findViewById(R.id.rl_payment_part);

		// Init data from the arguments bundle
		initDataRetain();

		return root;
	}

	/**
	 * Reads the retain only once. If the arguments were not set through newInstance, getArguments
	 * returns null and this call throws.
	 */
	private void initDataRetain() {
		if (paymentTypeRetain == null) {
			paymentTypeRetain = getArguments().getParcelable(ARGUMENTS);
		}
	}

	public static PaymentTypeFragment newInstance(PaymentTypeRetain retain) {
		PaymentTypeFragment paymentTypeFragment = new PaymentTypeFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(ARGUMENTS, retain);
		paymentTypeFragment.setArguments(bundle);
		return paymentTypeFragment;
	}
}
