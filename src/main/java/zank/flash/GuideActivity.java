/*
 * Shows the static guide screen from its layout, with no behaviour of its own.
 */
package zank.flash;

import android.app.Activity;
import android.os.Bundle;

public class GuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide);
    }
}
