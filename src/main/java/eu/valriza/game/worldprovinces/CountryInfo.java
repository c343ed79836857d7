package eu.valriza.game.worldprovinces;

/**
 * Declares no members, so it can only serve as a base type.
 */
public abstract class CountryInfo
{
}
