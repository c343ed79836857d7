/*
 * An abstract type that declares no fields, methods or behavior.
 */
package eu.valriza.game.worldprovinces.dialogs;

public abstract class DialogListener {

}
