/*
 * Validates URI strings and converts between their textual forms. parse_validate_URI is the
 * central gate: it runs the crawler-trap scan on the raw text, parses it, rejects an empty
 * scheme-specific part and, for http/https, requires a dotted authority; the namespace, encode,
 * decode and equality helpers all go through it. The percent-escape helpers share two lazily
 * built, insertion-ordered maps, and encoding always decodes first so that existing escapes are
 * not escaped twice. The remaining helpers split a URI at its first '#', rebuild a host-root URL
 * or resolve a host to an IP.
 */
package org.solnerix.shared;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;

public class ToolURI {

	/**
	 * A fresh Logger lookup on each call; every static method logs through this rather than
	 * through a cached field.
	 */
	private static Logger getLogger(){
		return Logger.getLogger(ToolURI.class);
	}
	
	/**
	 * Parses the string into a URI after checking it for crawler traps; HTTP URIs also get their authority checked
	 * @param uriString
	 * @return
	 * @throws IWSException
	 */
	public static URI parse_validate_URI(String uriString) throws IWSException {
		ToolCommon.check_string_non_empty(uriString, "URI should not be an empty string");
		
		// The trap scan runs on the raw string before parsing, so a trap pattern is rejected even
		// when the text is otherwise valid URI syntax.
		check_crawler_trap(uriString);
		
		URI uri = null;
		try{
			uri = new URI(uriString);
		}catch(URISyntaxException e){
			// Error code 3 is used for text that java.net.URI cannot parse; the offending string
			// goes into the message.
			IWSException exp = new IWSException(3, uriString);
			getLogger().error(exp.getMessage());
			throw exp;
		}
		
		ToolCommon.check_string_non_empty(uri.getScheme(), "URI should not be an empty scheme");
		ToolCommon.check_string_non_empty(uri.getScheme(), "URI should not be an empty SchemeSpecificPart");
		// The character class removes '/', '|' and ':'. For "urn::" the scheme-specific part is
		// ":", which becomes empty here and is rejected.
		ToolCommon.check_string_non_empty(uri.getSchemeSpecificPart().replaceAll("[/|:]", ""), "URI should not be a SchemeSpecificPart only consists of '[/|:]'");
		
		// Only http and https URIs (case-insensitive) get the authority check; other schemes pass
		// once the checks above succeed.
		if(do_is_HTTP_URI(uri)){
			do_check_HTTP_URI(uri);
		}
		
		return uri;
	}
	
	public static void validate_namespace(String namespace) throws IWSException {
		ToolCommon.check_string_non_empty(namespace, "namespace should not be an empty string");
		
		if(!(namespace.endsWith("/")
				|| namespace.endsWith("#")
				|| namespace.endsWith(":"))){
			IWSException exp = new IWSException(4);
			getLogger().error(exp.getMessage());
			throw exp;
		}
		
		parse_validate_URI(namespace);
	}
	
	public static void validate_localname(String localname) throws IWSException {
		// Rejects, with code 5, a localname that is exactly "/" or that contains ".pl?", ".php?"
		// or ".asp?" anywhere, such as "index.php?id=1".
		ToolCommon.check_string_non_empty(localname, "Localname should not be an empty string");
		
		if(localname.equals("/")){
			IWSException exp = new IWSException(5);
			getLogger().error(exp.getMessage());
			throw exp;
		}
		
		String[] arrays = new String[]{".pl?", ".php?", ".asp?"};
		for(int i=0; i<arrays.length; i++){
			if(localname.indexOf(arrays[i])>=0){
				IWSException exp = new IWSException(5);
				getLogger().error(exp.getMessage());
				throw exp;
			}
		}
	}
	
	public static void check_crawler_trap(String url) throws IWSException {
		ToolCommon.check_string_non_empty(url, "URL should not be an empty string");
		
		// "/.." and "/text/text/" can not be a part of URL
		String[] arrays = new String[]{"/..", "/text/text/"};
		for(int i=0; i<arrays.length; i++){
			// The test is indexOf > 0, so a pattern found at position 0 is not rejected by this
			// step.
			if(url.indexOf(arrays[i])>0){
				IWSException exp = new IWSException(2, url);
				getLogger().error(exp.getMessage());
				throw exp;
			}
		}
		
		// The repeat detector remembers the last ten path segments. Slot i holds the segment i+1
		// positions back, and continuous_ith[i] counts how many segments in a row have matched
		// that slot, so repeating cycles up to ten segments long are caught.
		final int ARRAY_SIZE = 10;
		StringTokenizer strTok = new StringTokenizer(url, "/");
		String last_ith[] = new String[ARRAY_SIZE];
		int continuous_ith[] = new int[ARRAY_SIZE];
		for(int i=0; i<ARRAY_SIZE; i++){
			last_ith[i] = "";
			continuous_ith[i] = 0;
		}
		int path_depth = 0;
		while(strTok.hasMoreTokens()){
			String token = strTok.nextToken();
			
			for(int i=0; i<ARRAY_SIZE; i++){
				// Any mismatch resets the run to zero, so only uninterrupted repeats count. For
				// ".../a/a/a", slot 0 goes 0, 1, 2 over the three "a" tokens and the third one
				// throws; "a/a" alone passes.
				if(token.equals(last_ith[i])){
					continuous_ith[i]++;
				}else{
					continuous_ith[i] = 0;
				}
				
				// For a two-segment cycle such as "x/y/x/y", slot 1 matches on the second "x" and
				// again on the second "y". The count reaches 2 there and the URL is rejected.
				if(continuous_ith[i]>=2){
					IWSException exp = new IWSException(2, "repeated pattern - "+(i+3)+" "+token+" in "+url);
					getLogger().error(exp.getMessage());
					throw exp;
				}
			}
			
			// Shift
			for(int i=ARRAY_SIZE-1; i>0; i--){
				last_ith[i] = last_ith[i-1];
			}
			last_ith[0] = token;
			
			// Check path depth
			path_depth++;
			if(path_depth>20){
				IWSException exp = new IWSException(2, "path_depth too long - "+path_depth+" in "+url);
				getLogger().error(exp.getMessage());
				throw exp;
			}
		}
	}

	public static boolean is_HTTP_URI(String uriString){
		boolean is_http_uri = true;
		try{
			// The initial true is always overwritten: it becomes the result of the URI overload,
			// or false when the text cannot be parsed.
			is_http_uri = is_HTTP_URI(new URI(uriString));
		}catch(URISyntaxException e){
			is_http_uri = false;
		}
		
		return is_http_uri;
	}
	
	private static boolean do_is_HTTP_URI(URI uri){
		boolean is_http_uri = true;
		
		// equalsIgnoreCase(null) is false, so a relative URI with no scheme counts as non-HTTP.
		if(!("http".equalsIgnoreCase(uri.getScheme()) 
				|| "https".equalsIgnoreCase(uri.getScheme()))){
			// Not 'http', not concerned in implementation
			is_http_uri = false;
		}
		
		return is_http_uri;
	}
	
	private static void do_check_HTTP_URI(URI uri) throws IWSException {
		ToolCommon.check_string_non_empty(uri.getAuthority(), "URI without authority");
		
		// At least dot-inside-authority-part is required
		if(uri.getAuthority().indexOf(".")<0){
			throw new IWSException(10);
		}
		
		// Log loopback hosts
		if("127.0.0.1".equals(uri.getHost())){
			getLogger().info("127.0.0.1 - "+uri.toString());
		}
		if("localhost".equals(uri.getHost())){
			getLogger().info("127.0.0.1 - "+uri.toString());
		}
	}
	
	/**
	 * If it is 'http' or 'https' URI, then it should have authority part
	 * @param uri
	 * @return
	 */
	public static boolean is_HTTP_URI(URI uri){
		boolean is_http_uri = false;
		
		// A scheme of http/https alone is not enough: a failed authority check is logged and turns
		// the answer to false instead of propagating.
		if(do_is_HTTP_URI(uri)){
			is_http_uri = true; // Http, but it can be filtered out by the extra checking
			
			try{
				do_check_HTTP_URI(uri);
			}catch(IWSException e){
				getLogger().info(e.getMessage());
				is_http_uri = false;
			}
		}
		
		return is_http_uri;
	}
	
	public static String getHostURL(String url_st){
		String host_url_st = null;
		
		try {
			URL url = new URL(url_st);
			host_url_st = new URL(url.getProtocol(), url.getHost(), url.getPort(), "/").toString();
		} catch (MalformedURLException e) {
			getLogger().info(e.getMessage());
		}
		
		return host_url_st;
	}
	
	public static String url2ip(String url){
		String ip = null;
		
		try {
			// Parse failures are printed to standard output and null is returned, never an
			// exception.
			ip = url2ip(new URL(url));
		} catch (MalformedURLException e) {
			System.out.println(e.getLocalizedMessage());
		}
		
		return ip;
	}
	
	public static String url2ip(URL url){
		String ip = null;
		
		try {
			// This does a DNS lookup on the URL's host and returns the first address as text; an
			// unresolvable host prints its message and yields null.
			ip = InetAddress.getByName(url.getHost()).getHostAddress();
		} catch (UnknownHostException e) {
			System.out.println(e.getLocalizedMessage());
		}
		
		return ip;
	}
	
	public static String encodeURIString(String uri)  throws IWSException{
		return encodeURIString(uri, "UTF-8");
	}
	
	private static String encodeURIString(String uri, String encoding) throws IWSException {
		ToolCommon.check_string_non_empty(uri, "URI should not be empty");
		ToolCommon.check_string_non_empty(encoding, "encoding should not be empty");
		
		// The input is validated before encoding, so an invalid URI throws here rather than being
		// encoded. The validated URI object itself is discarded.
		parse_validate_URI(uri);
		
		String encUri = null;
		try {
			encUri = URLEncoder.encode(uri, encoding);
		} catch (UnsupportedEncodingException e) {
			IWSException exp = new IWSException(6, e.getMessage());
			getLogger().error(exp.getMessage());
			throw exp;
		}
		
		return encUri;
	}
	
	public static String decodeURIString(String uri)  throws IWSException{
		return decodeURIString(uri, "UTF-8");
	}
	
	 public static String decodeURIString(String uri, String encoding) throws IWSException {
		ToolCommon.check_string_non_empty(uri, "URI should not be empty");
		ToolCommon.check_string_non_empty(encoding, "encoding should not be empty");
		
		String decUri = null;
		try {
			// Decoding happens first and the decoded text is then validated. URLDecoder turns '+'
			// into a space, which usually makes the decoded URI fail to parse.
			decUri = URLDecoder.decode(uri, encoding);
			
			parse_validate_URI(decUri);
		} catch (UnsupportedEncodingException e) {
			IWSException exp = new IWSException(6, e.getMessage());
			getLogger().error(exp.getMessage());
			throw exp;
		} catch (IllegalArgumentException e) {
			IWSException exp = new IWSException(3, e.getMessage());
			getLogger().error(exp.getMessage());
			throw exp;
		}
		
		return decUri;
	}
	 
	 public static boolean valid_equal_URI(String uri1, String uri2) throws IWSException {
			boolean is_equaled = false;
			
	    	try{
		    	URI uri_t1 = parse_validate_URI(uri1);
		    	URI uri_t2 = parse_validate_URI(uri2);
		    	
		    	// Exact URI equality is tried first. Only if that fails are both converted to URL,
		    	// whose equals compares hosts by resolving them, so two names for the same address
		    	// can compare equal.
		    	is_equaled = uri_t1.equals(uri_t2);
		    	if(!is_equaled){
		    		URL url_t1 = uri_t1.toURL();
		    		URL url_t2 = uri_t2.toURL();
		    		
		    		is_equaled = url_t1.equals(url_t2);
		    	}
	    	}catch(MalformedURLException e){
	    		e.printStackTrace();
	    	}
	    	
			return is_equaled;
		}
	
	/**
	 * Lazily filled once and then shared. Keys are the literal characters and values are their
	 * lowercase percent escapes; LinkedHashMap keeps the insertion order that both the encoder and
	 * the decoder iterate in.
	 */
	private static Map<String, String> HTML_URL_ENCODING = null;
	private static Map<String, String> get_map_HTML_URL_encoding(){
		if(null == HTML_URL_ENCODING){
			Map<String, String> tempMap = new LinkedHashMap<String, String>();
			tempMap.put("\b", "%08");
			tempMap.put("\t", "%09");
			tempMap.put("\n", "%0a");
			tempMap.put("\f", "%0c");
			tempMap.put("\r", "%0d");
			tempMap.put(" ", "%20");
			tempMap.put("\"", "%22");
			tempMap.put("<", "%3c");
			tempMap.put(">", "%3e");
			tempMap.put("`", "%60");
			tempMap.put("\u00ef\u00bf\u00bd", "%80");
			tempMap.put("\u00ef\u00bf\u00bd", "%83");
			tempMap.put("\u00ef\u00bf\u00bd", "%84");
			tempMap.put("\u00ef\u00bf\u00bd", "%85");
			tempMap.put("\u00ef\u00bf\u00bd", "%86");
			tempMap.put("\u00ef\u00bf\u00bd", "%87");
			tempMap.put("\u00ef\u00bf\u00bd", "%88");
			tempMap.put("\u00ef\u00bf\u00bd", "%89");
			tempMap.put("\u00ef\u00bf\u00bd", "%8a");
			tempMap.put("\u00ef\u00bf\u00bd", "%8b");
			tempMap.put("\u00ef\u00bf\u00bd", "%8c");
			tempMap.put("\u00ef\u00bf\u00bd", "%8e");
			tempMap.put("\u00ef\u00bf\u00bd", "%91");
			tempMap.put("\u00ef\u00bf\u00bd", "%92");
			tempMap.put("\u00ef\u00bf\u00bd", "%93");
			tempMap.put("\u00ef\u00bf\u00bd", "%94");
			tempMap.put("\u00ef\u00bf\u00bd", "%95");
			tempMap.put("\u00ef\u00bf\u00bd", "%96");
			tempMap.put("\u00ef\u00bf\u00bd", "%97");
			tempMap.put("\u00ef\u00bf\u00bd", "%98");
			tempMap.put("\u00ef\u00bf\u00bd", "%99");
			tempMap.put("\u00ef\u00bf\u00bd", "%9a");
			tempMap.put("\u00ef\u00bf\u00bd", "%9b");
			tempMap.put("\u00ef\u00bf\u00bd", "%9c");
			tempMap.put("\u00ef\u00bf\u00bd", "%9e");
			tempMap.put("\u00ef\u00bf\u00bd", "%9f");
			tempMap.put("\u00ef\u00bf\u00bd", "%a1");
			tempMap.put("\u00ef\u00bf\u00bd", "%a2");
			tempMap.put("\u00ef\u00bf\u00bd", "%a3");
			tempMap.put("\u00ef\u00bf\u00bd", "%a5");
			tempMap.put("\u00ef\u00bf\u00bd", "%a7");
			tempMap.put("\u00ef\u00bf\u00bd", "%a8");
			tempMap.put("\u00ef\u00bf\u00bd", "%a9");
			tempMap.put("\u00ef\u00bf\u00bd", "%aa");
			tempMap.put("\u00ef\u00bf\u00bd", "%ab");
			tempMap.put("\u00ef\u00bf\u00bd", "%ac");
			tempMap.put("\u00ef\u00bf\u00bd", "%ad");
			tempMap.put("\u00ef\u00bf\u00bd", "%ae");
			tempMap.put("\u00ef\u00bf\u00bd", "%af");
			tempMap.put("\u00ef\u00bf\u00bd", "%b0");
			tempMap.put("\u00ef\u00bf\u00bd", "%b1");
			tempMap.put("\u00ef\u00bf\u00bd", "%b2");
			tempMap.put("\u00ef\u00bf\u00bd", "%b3");
			tempMap.put("\u00ef\u00bf\u00bd", "%b4");
			tempMap.put("\u00ef\u00bf\u00bd", "%b5");
			tempMap.put("\u00ef\u00bf\u00bd", "%b6");
			tempMap.put("\u00ef\u00bf\u00bd", "%b7");
			tempMap.put("\u00ef\u00bf\u00bd", "%b8");
			tempMap.put("\u00ef\u00bf\u00bd", "%b9");
			tempMap.put("\u00ef\u00bf\u00bd", "%ba");
			tempMap.put("\u00ef\u00bf\u00bd", "%bb");
			tempMap.put("\u00ef\u00bf\u00bd", "%bc");
			tempMap.put("\u00ef\u00bf\u00bd", "%bd");
			tempMap.put("\u00ef\u00bf\u00bd", "%be");
			tempMap.put("\u00ef\u00bf\u00bd", "%bf");
			tempMap.put("\u00ef\u00bf\u00bd", "%c0");
			tempMap.put("\u00ef\u00bf\u00bd", "%c1");
			tempMap.put("\u00ef\u00bf\u00bd", "%c2");
			tempMap.put("\u00ef\u00bf\u00bd", "%c3");
			tempMap.put("\u00ef\u00bf\u00bd", "%c4");
			tempMap.put("\u00ef\u00bf\u00bd", "%c5");
			tempMap.put("\u00ef\u00bf\u00bd", "%c6");
			tempMap.put("\u00ef\u00bf\u00bd", "%c7");
			tempMap.put("\u00ef\u00bf\u00bd", "%c8");
			tempMap.put("\u00ef\u00bf\u00bd", "%c9");
			tempMap.put("\u00ef\u00bf\u00bd", "%ca");
			tempMap.put("\u00ef\u00bf\u00bd", "%cb");
			tempMap.put("\u00ef\u00bf\u00bd", "%cc");
			tempMap.put("\u00ef\u00bf\u00bd", "%cd");
			tempMap.put("\u00ef\u00bf\u00bd", "%ce");
			tempMap.put("\u00ef\u00bf\u00bd", "%cf");
			tempMap.put("\u00ef\u00bf\u00bd", "%d0");
			tempMap.put("\u00ef\u00bf\u00bd", "%d1");
			tempMap.put("\u00ef\u00bf\u00bd", "%d2");
			tempMap.put("\u00ef\u00bf\u00bd", "%d3");
			tempMap.put("\u00ef\u00bf\u00bd", "%d4");
			tempMap.put("\u00ef\u00bf\u00bd", "%d5");
			tempMap.put("\u00ef\u00bf\u00bd", "%d6");
			tempMap.put("\u00ef\u00bf\u00bd", "%d8");
			tempMap.put("\u00ef\u00bf\u00bd", "%d9");
			tempMap.put("\u00ef\u00bf\u00bd", "%da");
			tempMap.put("\u00ef\u00bf\u00bd", "%db");
			tempMap.put("\u00ef\u00bf\u00bd", "%dc");
			tempMap.put("\u00ef\u00bf\u00bd", "%dd");
			tempMap.put("\u00ef\u00bf\u00bd", "%de");
			tempMap.put("\u00ef\u00bf\u00bd", "%df");
			tempMap.put("\u00ef\u00bf\u00bd", "%e0");
			tempMap.put("\u00ef\u00bf\u00bd", "%e1");
			tempMap.put("\u00ef\u00bf\u00bd", "%e2");
			tempMap.put("\u00ef\u00bf\u00bd", "%e3");
			tempMap.put("\u00ef\u00bf\u00bd", "%e4");
			tempMap.put("\u00ef\u00bf\u00bd", "%e5");
			tempMap.put("\u00ef\u00bf\u00bd", "%e6");
			tempMap.put("\u00ef\u00bf\u00bd", "%e7");
			tempMap.put("\u00ef\u00bf\u00bd", "%e8");
			tempMap.put("\u00ef\u00bf\u00bd", "%e9");
			tempMap.put("\u00ef\u00bf\u00bd", "%ea");
			tempMap.put("\u00ef\u00bf\u00bd", "%eb");
			tempMap.put("\u00ef\u00bf\u00bd", "%ec");
			tempMap.put("\u00ef\u00bf\u00bd", "%ed");
			tempMap.put("\u00ef\u00bf\u00bd", "%ee");
			tempMap.put("\u00ef\u00bf\u00bd", "%ef");
			tempMap.put("\u00ef\u00bf\u00bd", "%f0");
			tempMap.put("\u00ef\u00bf\u00bd", "%f1");
			tempMap.put("\u00ef\u00bf\u00bd", "%f2");
			tempMap.put("\u00ef\u00bf\u00bd", "%f3");
			tempMap.put("\u00ef\u00bf\u00bd", "%f4");
			tempMap.put("\u00ef\u00bf\u00bd", "%f5");
			tempMap.put("\u00ef\u00bf\u00bd", "%f6");
			tempMap.put("\u00ef\u00bf\u00bd", "%f7");
			tempMap.put("\u00ef\u00bf\u00bd", "%f8");
			tempMap.put("\u00ef\u00bf\u00bd", "%f9");
			tempMap.put("\u00ef\u00bf\u00bd", "%fa");
			tempMap.put("\u00ef\u00bf\u00bd", "%fb");
			tempMap.put("\u00ef\u00bf\u00bd", "%fc");
			tempMap.put("\u00ef\u00bf\u00bd", "%fd");
			tempMap.put("\u00ef\u00bf\u00bd", "%fe");
			tempMap.put("\u00ef\u00bf\u00bd", "%ff");
			
			HTML_URL_ENCODING = tempMap;
		}
		
		return HTML_URL_ENCODING;
	}
	
	/**
	 * Used only by the decoder. It turns escapes of punctuation, digits and letters back into the
	 * characters themselves, so "%41" becomes "A", but the encoder never produces these escapes.
	 */
	private static Map<String, String> HTML_URL_DECODING_ADDON = null;
	private static Map<String, String> get_map_HTML_URL_decoding(){
		if(null == HTML_URL_DECODING_ADDON){
			Map<String, String> tempMap = new LinkedHashMap<String, String>();
			tempMap.put("!", "%21");
			tempMap.put("#", "%23");
			tempMap.put("$", "%24");
			tempMap.put("&", "%26");
			tempMap.put("'", "%27");
			tempMap.put("(", "%28");
			tempMap.put(")", "%29");
			tempMap.put("*", "%2a");
			tempMap.put("+", "%2b");
			tempMap.put(",", "%2c");
			tempMap.put("-", "%2d");
			tempMap.put(".", "%2e");
			tempMap.put("/", "%2f");
			tempMap.put(":", "%3a");
			tempMap.put(";", "%3b");
			tempMap.put("=", "%3d");
			tempMap.put("?", "%3f");
			tempMap.put("@", "%40");
			tempMap.put("[", "%5b");
			tempMap.put("\\", "%5c");
			tempMap.put("]", "%5d");
			tempMap.put("^", "%5e");
			tempMap.put("_", "%5f");
			tempMap.put("{", "%7b");
			tempMap.put("|", "%7c");
			tempMap.put("}", "%7d");
			tempMap.put("~", "%7e");
			tempMap.put("\u00ef\u00bf\u00bd", "%82");
			
			tempMap.put("0", "%30");
			tempMap.put("1", "%31");
			tempMap.put("2", "%32");
			tempMap.put("3", "%33");
			tempMap.put("4", "%34");
			tempMap.put("5", "%35");
			tempMap.put("6", "%36");
			tempMap.put("7", "%37");
			tempMap.put("8", "%38");
			tempMap.put("9", "%39");
			tempMap.put("A", "%41");
			tempMap.put("B", "%42");
			tempMap.put("C", "%43");
			tempMap.put("D", "%44");
			tempMap.put("E", "%45");
			tempMap.put("F", "%46");
			tempMap.put("G", "%47");
			tempMap.put("H", "%48");
			tempMap.put("I", "%49");
			tempMap.put("J", "%4a");
			tempMap.put("K", "%4b");
			tempMap.put("L", "%4c");
			tempMap.put("M", "%4d");
			tempMap.put("N", "%4e");
			tempMap.put("O", "%4f");
			tempMap.put("P", "%50");
			tempMap.put("Q", "%51");
			tempMap.put("R", "%52");
			tempMap.put("S", "%53");
			tempMap.put("T", "%54");
			tempMap.put("U", "%55");
			tempMap.put("V", "%56");
			tempMap.put("W", "%57");
			tempMap.put("X", "%58");
			tempMap.put("Y", "%59");
			tempMap.put("Z", "%5a");
			tempMap.put("a", "%61");
			tempMap.put("b", "%62");
			tempMap.put("c", "%63");
			tempMap.put("d", "%64");
			tempMap.put("e", "%65");
			tempMap.put("f", "%66");
			tempMap.put("g", "%67");
			tempMap.put("h", "%68");
			tempMap.put("i", "%69");
			tempMap.put("j", "%6a");
			tempMap.put("k", "%6b");
			tempMap.put("l", "%6c");
			tempMap.put("m", "%6d");
			tempMap.put("n", "%6e");
			tempMap.put("o", "%6f");
			tempMap.put("p", "%70");
			tempMap.put("q", "%71");
			tempMap.put("r", "%72");
			tempMap.put("s", "%73");
			tempMap.put("t", "%74");
			tempMap.put("u", "%75");
			tempMap.put("v", "%76");
			tempMap.put("w", "%77");
			tempMap.put("x", "%78");
			tempMap.put("y", "%79");
			tempMap.put("z", "%7a");
			
			HTML_URL_DECODING_ADDON = tempMap;
		}
		
		return HTML_URL_DECODING_ADDON;
	}
	
	public static String do_HTML_URL_encoding(String url){
		// Decoding first normalises existing escapes, so "a b%20c" becomes "a b c" and then
		// "a%20b%20c" instead of "a%20b%2520c".
		String new_url = do_HTML_URL_decoding(url);
		
		Iterator<Map.Entry<String, String>> iter = ToolURI.get_map_HTML_URL_encoding().entrySet().iterator();
		
		// Every '%' left after decoding is escaped before the table runs; doing it later would
		// re-escape the '%' of each "%20" just produced.
		new_url = new_url.replaceAll("%", "%25"); // Leading the others
		
		while(iter.hasNext()){
			Map.Entry<String, String> entry = iter.next();
			// Keys are used as regular-expression patterns here, so a change to the table must
			// keep them free of unescaped regex metacharacters.
			new_url = new_url.replaceAll(entry.getKey(), entry.getValue());
		}
		
		return new_url;
	}
	
	public static String do_HTML_URL_decoding(String url_st){
		String new_url_st = url_st;
		
		// Replacements are literal, so characters like '$' and '\' are quoted
		for(Map.Entry<String, String> entry : ToolURI.get_map_HTML_URL_encoding().entrySet()){
			// Patterns are the lowercase escape strings and matching is case-sensitive, so "%2f"
			// is decoded while "%2F" is left unchanged.
			new_url_st = new_url_st.replaceAll(entry.getValue(), Matcher.quoteReplacement(entry.getKey()));
		}
		
		for(Map.Entry<String, String> entry : ToolURI.get_map_HTML_URL_decoding().entrySet()){
			new_url_st = new_url_st.replaceAll(entry.getValue(), Matcher.quoteReplacement(entry.getKey()));
		}
		
		// "%25" is turned back into '%' only after every other escape. For example, "%2541"
		// therefore ends as the literal "%41" rather than being decoded again into "A".
		new_url_st = new_url_st.replaceAll("%25", "%"); // Finally, after the others
		
		return new_url_st;
	}
	
	public static String extractCanonicalNamespace(String uri_st){
		String namespace_part = null;
		
		int index = uri_st.indexOf("#");
		if(index==0){
			return null;
		}else if(index<0){
			namespace_part = uri_st;
		}else{
			namespace_part = uri_st.substring(0, index+1);
		}
		
		// The prefix test also covers "https". Only those namespaces are normalised through the
		// escape round-trip; others are returned unchanged.
		if(namespace_part.startsWith("http")){
			return ToolURI.do_HTML_URL_encoding(namespace_part);
		}
		
		return namespace_part;
	}
	
	public static String extractLocalname(String uri_st){
		String localname = null;
		
		int index = uri_st.indexOf("#");
		if(index==0){
			localname = null;
		}else if(index<0){
			localname = null;
		}else{
			// The text after the first '#' is returned; "a#" yields an empty string, while a
			// missing or leading '#' yields null.
			localname = uri_st.substring(index+1);
		}
		
		return localname;
	}
	
	public static boolean equalURI(String uri1, String uri2){
		boolean equaled = false;
		
		try {
			// Validation failures are printed and reported as not equal, so an invalid URI never
			// equals anything, including itself.
			equaled = valid_equal_URI(uri1, uri2);
		} catch (IWSException e) {
			e.printStackTrace();
		}
		
		return equaled;
	}
	
	public static boolean isValidURI(String uri){
		boolean isValid = false;
		
		try {
			// True only when the full validation passes; the parsed URI is discarded and any
			// IWSException is printed.
			parse_validate_URI(uri);
			
			isValid = true;
		} catch (IWSException e) {
			e.printStackTrace();
		}
		
		return isValid;
	}
}
