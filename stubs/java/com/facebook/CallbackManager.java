// Stand-in for the social-login callback manager: activity results are ignored.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}
}
