/*
 * Empty abstract class that declares no fields, methods or constructors.
 */
package ir.obsanor.ui.customview;

public abstract class CustomViewBase {
}
