package pl.calsator.frenchconversation;

import android.os.Bundle;

/**
 * Screen that only shows the about layout; it inherits the shared constants from FrenchActivity.
 */
public class AboutActivity extends FrenchActivity {
	
	/** Called when the activity is first created. */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about);
	}
}
