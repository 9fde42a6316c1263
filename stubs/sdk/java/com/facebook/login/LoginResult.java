// Stand-in for LoginResult of the Facebook SDK (facebook-login, not served): no login succeeds here, so none is made.
package com.facebook.login;

public class LoginResult {
}
