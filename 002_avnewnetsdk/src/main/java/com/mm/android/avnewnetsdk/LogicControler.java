package com.mm.android.avnewnetsdk;

/**
 * Background logic control; its identifier decides how LoginManager filters devices.
 */
public class LogicControler {
	public String identifier;
}
