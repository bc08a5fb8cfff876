package com.jc.activity;

/**
 * 隐私条款: the page of USERTKActivity, opened from the splash dialog and the login screen.
 */
public class PrivacyActivity extends USERTKActivity {

	/**
	 * Only closes the page, back to the screen that opened it (from the splash dialog the
	 * database is not open yet, so no LoginActivity is started here).
	 */
	@Override
	public void backtoLoginActivity() {
		// Overrides without calling super, so the inherited backtoLoginActivity behaviour never
		// runs for this page.
		finish();
	}
}
