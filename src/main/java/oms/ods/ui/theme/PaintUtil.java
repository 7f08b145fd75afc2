/*
 * An empty class with no fields or methods.
 */
package oms.ods.ui.theme;

public class PaintUtil {

}
