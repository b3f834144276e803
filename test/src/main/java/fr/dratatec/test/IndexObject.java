/*
 * Holds one index entry, namely the mapping's vocab URL and the prefix, namespace and local name
 * of an external term, and writes it as a tab-separated line that Index.readIndex splits back in
 * the same field order.
 */
package fr.dratatec.test;

public class IndexObject {

	private String RDFViewURL = "";
	private String prefix = "";
	private String namespace = "";
	private String concept = "";

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setRDFViewURL(String RDFViewURL) {
		this.RDFViewURL = RDFViewURL;
	}

	public String getRDFViewURL() {
		return RDFViewURL;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setConcept(String concept) {
		this.concept = concept;
	}

	public String getConcept() {
		return concept;
	}

	/**
	 * Package-private, so entries are created by classes in this package such as Index; the
	 * argument order matches the toString field order.
	 */
	IndexObject(String RDFViewURL, String prefix, String namespace,
			String concept) {

		this.prefix = prefix;
		this.RDFViewURL = RDFViewURL;
		this.namespace = namespace;
		this.concept = concept;
	}

	@Override
	public String toString() {
		return RDFViewURL + "\t" + prefix + "\t" + namespace + "\t" + concept;
	}

}
