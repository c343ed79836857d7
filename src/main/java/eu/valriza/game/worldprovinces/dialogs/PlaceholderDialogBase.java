/*
 * Empty abstract base class that declares no members for subclasses.
 */
package eu.valriza.game.worldprovinces.dialogs;

public abstract class PlaceholderDialogBase
{
}
