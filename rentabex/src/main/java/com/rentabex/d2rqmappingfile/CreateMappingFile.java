package com.rentabex.d2rqmappingfile;

import com.hp.hpl.jena.rdf.model.Model;

import de.fuberlin.wiwiss.d2rq.mapgen.MappingGenerator;

import java.io.File;

/**
 * Creates the D2RQ mapping file of a database, with the heritage relationships of its tables.
 */
public class CreateMappingFile {

	public CreateMappingFile(D2rqParamaters param){
		try{
			Model model = new MappingGenerator(param.jdbcURL, param.driverClass, param.user, param.password).mappingModel(param.baseURI);
			new AddHeritageRelationships(model);
			new Writter(model, new File(param.outFile));
		}
		catch(Exception e){
			System.out.println(""+e.getMessage());
		}
	}
}
