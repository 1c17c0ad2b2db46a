/*
 * Holds a team's identifier and display label, both empty by default.
 */
package com.torberex.objet;

public class Team {
    public String ID = "";
    public String LIBELLE = "";
}
