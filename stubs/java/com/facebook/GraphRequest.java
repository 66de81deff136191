// Stand-in for the social-graph profile request: executing it does nothing.
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest();
	}

	public void setParameters(Bundle parameters) {
	}

	public void executeAsync() {
	}
}
