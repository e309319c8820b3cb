// Stand-in for the Facebook Android SDK: com.facebook.FacebookException.
package com.facebook;

public class FacebookException extends RuntimeException {
}
