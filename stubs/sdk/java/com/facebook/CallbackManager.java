// Stand-in for CallbackManager of the Facebook SDK (facebook-core, not served): no Facebook screen is ever started
// here, so no activity result is the SDK's.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return (requestCode, resultCode, data) -> false;
		}
	}
}
