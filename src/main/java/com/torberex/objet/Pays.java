package com.torberex.objet;

public class Pays {
	/**
	 * Both fields default to empty strings, so calling equals() on an unset field does not throw.
	 */
	public String CODE = "";
	public String LIBELLE = "";
	/*{A:[
		{CODE:FR,LIBELLE:France},
		],B:[...]
	}*/
}
