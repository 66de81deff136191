// Stand-in for the social-graph response: carries nothing.
package com.facebook;

public class GraphResponse {
}
