/*
 * Declares an interface with no methods; implementing it requires no code.
 */
package io.carty.bidad.sdk.internal.adverts.ui.widgets;

public interface EmptyListener {

}
