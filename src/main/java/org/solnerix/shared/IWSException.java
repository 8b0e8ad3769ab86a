package org.solnerix.shared;

/**
 * The library's checked exception. It carries a numeric code; the message gives the code, what
 * it means, then the detail when one is given.
 */
public class IWSException extends Exception {

	private static final long serialVersionUID = 1L;

	public IWSException(int code){
		this(code, null);
	}

	public IWSException(int code, String detail){
		super("IWSException "+code+": "+get_meaning(code)+(null == detail ? "" : " - "+detail));
	}

	private static String get_meaning(int code){
		switch(code){
			case 1: return "empty value";
			case 2: return "crawler trap";
			case 3: return "URI syntax error";
			case 4: return "namespace should end in '/', '#' or ':'";
			case 5: return "bad local name";
			case 6: return "unsupported encoding";
			case 7: return "file cannot be opened";
			case 8: return "RDF graph failed to load or came back empty";
			case 10: return "http(s) authority without a dot";
			case 11: return "URI resource came out anonymous";
			default: return "unknown error";
		}
	}
}
