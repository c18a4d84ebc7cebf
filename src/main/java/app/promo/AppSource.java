/*
 * Declares a single looping walk over promoted apps, which restarts after each null.
 */
package app.promo;

/**
 * A source of promoted apps, walked one app at a time. nextApp() returns null at the end of a walk;
 * the next call starts again from the first app.
 */
public interface AppSource {
	AppItem nextApp();
}
