package com.telletor.tydom.app.migration.parsing.json;

/**
 * Holds an id, the id of its moment, and its clock array. compare answers with one of the negative
 * constants below.
 */
public class RDV {
	
	/**
	 * Valeur de retour d'une comparaison si les deux objets sont les mêmes 
	 * ainsi que les horloges
	 */
	public static final long EQUAL = -1;
	
	/**
	 * Valeur de retour d'une comparaison si les deux objets sont différents
	 * ainsi que les horloges
	 */
	public static final long DIFFERENT = -3;
	
	/**
	 * Valeur de retour d'une comparaison si les deux objets sont différents,
	 * mais partagent les mêmes horloges
	 */
	public static final long DIFFERENT_WITH_SAME_MOMENT = -2;
	
	/**
	 * Valeur de retour si l'objet recherché n'est pas trouvé
	 */
	public static final long NOT_FOUND = -4;
	
	/**
	 * identifiant du moment de rendez-vous
	 */
	private long _id;
	
	/**
	 * Identifiant du moment auquel le rendez-vous fait partie
	 */
	private long _momId;
	
	/**
	 * Tableau contenant les horloges du rendez-vous
	 */
	private Integer[] _h;
	
	/**
	 * Constructeur par défaut
	 * @param id identifiant du rendez-vous
	 * @param momId identifiant du moment auquel le rendez-vous fait partie
	 * @param h tableau contenant les horloges de ce rendez-vous
	 */
	public RDV(long id, long momId, Integer[] h) {
		_id = id;
		_momId = momId;
		// Keeps the caller's array reference, so later changes to that array change this object.
		_h = h;
	}

	/**
	 * Permet de récupérer l'identifiant de ce rendez-vous
	 * @return l'identifiant du rendez-vous
	 */
	public long getId() {
		return _id;
	}
	
	/**
	 * Permet de récupérer l'identifiant du moment auquel le rendez-vous fait
	 * partie
	 * @return l'identifiant du moment du rendez-vous
	 */
	public long getMomId(){
		return _momId;
	}
	
	/**
	 * Permet de modifier l'identifiant du moment lié à ce rendez-vous
	 * @param momId identifiant du moment
	 */
	public void setMomId(long momId){
		_momId = momId;
	}
	
	/**
	 * Permet de récupérer les horloges de ce rendez-vous
	 * @return les horloges de ce rendez-vous
	 */
	public Integer[] getH(){
		// Returns the stored array itself, not a copy.
		return _h;
	}
	
	/**
	 * Permet de compare l'objet courrant par rapport à un autre
	 * @param momRdv moment à comparer
	 * @return valeur de la comparaison
	 */
	public long compare(RDV momRdv){
		// Checks run in this order. Different lengths or moment ids give DIFFERENT. The first
		// unequal clock, compared null-safely, gives DIFFERENT_WITH_SAME_MOMENT. Otherwise the
		// result is EQUAL. _id is never compared, and NOT_FOUND is never returned. Any exception,
		// such as a null argument or null array, yields DIFFERENT.
		try{
			Integer[] h = momRdv.getH();
			// On vérifie la taille des tableaux deux tableaux
			if (_h.length != h.length)
				return DIFFERENT;
			if (_momId != momRdv.getMomId())
				return DIFFERENT;
			// On vérifie les horloges 2 à 2
			for (int i=0;i<_h.length;i++){
				if (_h[i] == null ? h[i] != null : !_h[i].equals(h[i])) return DIFFERENT_WITH_SAME_MOMENT;
			}
			return EQUAL;
		}catch(Exception e){
		}
		return DIFFERENT;
	}
}
