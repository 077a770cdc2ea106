package com.renvarix;

/** Local sign-up from the login screen: the profile form without social extras. */
public class Registration extends ProfileCreation {
}
