/*
 * A read-only view of a user's login name and first and last names, as the finders return it.
 */
package com.valdador.pwfl.administration.user;

public class User {

	private String userName;
	private String firstName;
	private String lastName;

	public String getUserName() {
		return userName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}
}
