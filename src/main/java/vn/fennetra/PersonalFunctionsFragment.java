/*
 * Inflates the personal functions panel and, when its view is created, loads the
 * PersonalFunctionsRetain that newInstance stored in its arguments.
 */
package vn.fennetra;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PersonalFunctionsFragment extends Fragment {

	private static final String TAG = PaymentTypeFragment.class
			.getSimpleName();
	/**
	 * This key is used by both newInstance and initDataRetain. It is built from
	 * PaymentTypeFragment's simple name, so renaming that class changes the key for both.
	 */
	private static final String ARGUMENTS = TAG + ":bundle_arguments";

	PersonalFunctionsRetain retainFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.personal_functions,
				container, false);

		root.findViewById(R.id.rl_change_personal_information);

		initDataRetain();

		return root;
	}

	/**
	 * init data from retain fragment bundle of PersonalFunctionsRetain
	 */
	private void initDataRetain() {
		if (retainFragment == null) {
			// If the arguments were parceled and read back, this object comes from
			// PersonalFunctionsRetain's CREATOR, which reads nothing, so its title view and
			// listener are null.
			retainFragment = (PersonalFunctionsRetain) getArguments().get(
					ARGUMENTS);
		}
	}

	/**
	 * creates the fragment with the retain data stored in its arguments
	 * 
	 * @return PersonalFunctionsFragment Object
	 */
	public static PersonalFunctionsFragment newInstance(PersonalFunctionsRetain retainFragment) {
		PersonalFunctionsFragment fragment = new PersonalFunctionsFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(ARGUMENTS, retainFragment);
		fragment.setArguments(bundle);
		return fragment;
	}

}
