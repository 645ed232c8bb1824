/*
 * An empty final class that declares no fields or methods.
 */
package hu.hd.jalterix.view.fab;

public final class FabMarkerB {

}
