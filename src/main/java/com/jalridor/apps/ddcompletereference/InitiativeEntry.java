package com.jalridor.apps.ddcompletereference;

/**
 * One combatant in the initiative tracker. Gson stores the list under "initiativelist", so the
 * field names are the JSON keys.
 */
public class InitiativeEntry
{
    public String name;
    public int initiative;
    public int modifier;
    public int hp;

    public InitiativeEntry(String name, int initiative, int hp, int modifier)
    {
        this.name = name;
        this.initiative = initiative;
        this.hp = hp;
        this.modifier = modifier;
    }
}
