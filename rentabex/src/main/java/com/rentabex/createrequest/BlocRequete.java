package com.rentabex.createrequest;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

import java.util.Vector;

/**
 * A BlocRequete is an Bloc joinned to one or more other Bloc by a predicate.
 */
public class BlocRequete {
	private Vector<String> bloc = new Vector<String>();
	private Resource firstPredicate = null;
	private Resource lastPredicate = null;
	private int blocType;	//=0=>bloc de tete = la query en elle meme
							//=1=>bloc vers une super classe
							//=2=>bloc vers une classe de meme niveau
	
	private int blocLevel;
	
	public static int FIRSTBLOC 	= 0;
	public static int NEWLEVELBLOC = 1;
	public static int SAMELEVELBLOC= 2;
	
	/**
	 * Both constructors assign bloc before reading predicates from it, so that order must stay.
	 * Each element is read as "subject predicate object" split on single spaces.
	 */
	public BlocRequete(Vector<String> bloc, int blocType){
		this.bloc = bloc;
		this.blocType = blocType;
        getPredicate(1);
        getPredicate(2);
	}
	
	public BlocRequete(Vector<String> bloc, int blocType, int blocLevel){
		this.bloc = bloc;
		this.blocLevel = blocLevel;
		this.blocType = blocType;
        getPredicate(1);
        getPredicate(2);
	}
	
	public void setBlocLevel(int blocLevel){
		this.blocLevel = blocLevel;
	}
	
	public int getBlocLevel(){
		return this.blocLevel;
	}
	
	public Resource getFirstPredicate(){
		return this.firstPredicate;
	}
	
	public Resource getLastPredicate(){
		return this.lastPredicate;
	}
	
	public void setBlocType(int blocType){
		this.blocType = blocType;
	}
	
	public int getBlocType(){
		return this.blocType;
	}
	
	public Vector<String> getBloc(){
		return this.bloc;
	}
	
	/**
	 * Reads the first (1) or last (2) predicate of the bloc from its space-separated triplets.
	 */
	private void getPredicate(int elementOfThePredicate){
		// An empty bloc leaves both predicates null.
		if(bloc.size()>0){
			if(elementOfThePredicate == 1){
				String element = bloc.elementAt(0);
				String[] triplet = element.split(" ");
				firstPredicate = new ResourceImpl(triplet[1]);
			}
			else if(elementOfThePredicate == 2){	
				// With three or more elements, the predicate comes from the second-to-last element
				// (size 3 reads index 1). Otherwise the last element's first token is used.
				if(bloc.size()>2){
					String element = bloc.elementAt(bloc.size()-2);
					String[] triplet = element.split(" ");
					lastPredicate = new ResourceImpl(triplet[1]);
				}
				else{
					String element = bloc.elementAt(bloc.size()-1);
					String[] triplet = element.split(" ");
					lastPredicate = new ResourceImpl(triplet[0]);
				}
			}
		}
	}

}
