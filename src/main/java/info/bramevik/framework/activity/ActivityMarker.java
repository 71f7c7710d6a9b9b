/*
 * Declares an abstract class with no members at all.
 */
package info.bramevik.framework.activity;

public abstract class ActivityMarker {
}
