// Stand-in for the social-login access token: carries nothing.
package com.facebook;

public class AccessToken {
}
