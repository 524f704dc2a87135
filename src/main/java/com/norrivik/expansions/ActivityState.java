package com.norrivik.expansions;

/**
 * The activity's lifecycle states that ExpansionsManager passes on to the expansions.
 */
public enum ActivityState {
	CREATE, START, RESUME, PAUSE, STOP, DESTROY
}
