/*
 * Keeps the registration endpoint address in one public, reassignable static field.
 */
package com.privolin.web;

public class apis {

	public static String register_api = "http://www.sportsapp.example/api/register-android.php"; 
	
}
