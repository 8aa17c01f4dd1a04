/*
 * Plain View subclass whose sole constructor only passes the context upward.
 */
package in.gov.velrozo;

import android.content.Context;
import android.view.View;

public class MyAnimationView extends View {

	public MyAnimationView(Context context) {
		super(context);
	}
}
