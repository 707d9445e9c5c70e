/*
 * Reads the client's environment settings from the single self-closing env tag in the parser's XML
 * and exposes them through getters. fillData finds the tag's closing "/>", passes the tag's
 * attribute tokens to initElements, then moves the parser past the tag. Any attribute the tag
 * omits keeps its field's initializer default. The parser comes from the ClientManager in the
 * constructor, so fillData must run only when that parser is positioned at the env tag.
 */
package browserClient;

import java.util.Vector;

public class Environment implements ConstInterface {
	private char   dateMode   =  'E';
	private char   thousands  =  ',';
	private char   decimal    =  '.';
	private char   date       =  '/';
	private char   time       =  ':';
	private int    century    = 1920;
	private int    idleTime   = 1;
	private String owner      = "";

	private boolean updateInQueryMode   =false;
	private boolean createInModifyMode  =true;
	/**
	 * Number of significant digits; DcValues uses twice this value as the character width of each
	 * numeric, date or time entry in a value list, so with the default 10 each entry takes 20
	 * characters.
	 */
	private int     significantNumSize  =10;
	private int     debugMode           =0;

	private String  charset  = null;
	private String  system = null;
	private ClientManager clientManager;
	private XMLparser xmlParser             ;

	protected String getOwner(){
		return owner;
	}

	private void initElements(Vector tags)  {
		String parmName;
		String parmValue;
		String parmValChanged;

		// Expects attribute names at even positions and their values at the following odd
		// positions, so the vector must hold complete pairs for elementAt(i + 1) to succeed.
		for(int i = 0; i < tags.size(); i+= 2) { //even - attribute, odd - value
			parmName       = (String)tags.elementAt(i);
			parmValue      = (String)tags.elementAt(i + 1);
			parmValChanged = xmlParser.ChangeSpecial(parmValue);

			if (parmName.equals("datemode")) {
				dateMode = parmValChanged.charAt(0);
			}
			else if (parmName.equals("thousands")) {
				thousands = parmValChanged.charAt(0);
			}
			else if (parmName.equals("decimal")) {
				decimal = parmValChanged.charAt(0);
			}
			else if (parmName.equals("date")) {
				date = parmValChanged.charAt(0);
			}
			else if (parmName.equals("time")) {
				time = parmValChanged.charAt(0);
			}
			else if (parmName.equals("century")) {
				century = XMLparser.getInt(parmValChanged);
			}
			else if (parmName.equals("owner")) {
				owner = parmValChanged;
			}
			else if (parmName.equals("idletime")) {
				idleTime =  XMLparser.getInt(parmValChanged);
				//to avoid devision by zero
				if(idleTime == 0)
					idleTime = 1; //1s-default for idle time
			}
			else if (parmName.equals("updateInQuery")) {
				updateInQueryMode =  XMLparser.getBoolean(parmValChanged);
			}
			else if (parmName.equals("createInModify")){
				createInModifyMode =  XMLparser.getBoolean(parmValChanged);
			}
			else if(parmName.equals("significant_num_size")){
				significantNumSize = XMLparser.getInt(parmValChanged);
			}
			else if(parmName.equals("debug")){
				debugMode = XMLparser.getInt(parmValChanged);
				// The debug level is also sent at once to the GUI as a JavaScript command, for
				// example "setDebugMode(2)" for a debug value of 2.
				clientManager.getGUIManager().addJSCommand("setDebugMode("+debugMode+")");
			}
			else if(parmName.equals("encoding")){
				// A single-space encoding leaves charset null, the same result as when no encoding
				// attribute is sent.
				if(!parmValChanged.equals(" "))
					charset = parmValChanged;
			}
			else if(parmName.equals("system")){
				system = parmValChanged;
			}
			else {
				clientManager.writeErrorToLog("in Environment.initElements(): unknown attribute: " + parmName);
			}
		}
	}
	/*constructor*/
	protected Environment(ClientManager clnt){
		clientManager = clnt;
		xmlParser = clientManager.getXMLParser();
	}

	protected char getDate(){
		return date;
	}

	protected String getCharset(){
		return charset;
	}

	protected String getSystem(){
		return system;
	}

	protected char getTime(){
		return time;
	}

	protected char getThousands(){
		return thousands;
	}

	protected char getDecimal(){
		return decimal;
	}

	protected char getDateMode(){
		return dateMode;
	}

	protected int getCentury(){
		return century;
	}

	protected boolean allowUpdateInQueryMode(){
		return updateInQueryMode;
	}

	protected boolean allowCreateInModifyMode(){
		return createInModifyMode;
	}

	protected int getIdleTime(){
		return idleTime;
	}

	protected void fillData(){

		int endOfEnvTagIndex = xmlParser.getXMLdata().indexOf("/>",
				xmlParser.getCurrIndex());
		// When no "/>" follows the current index, the error is logged, every setting keeps its
		// default and the parser index is left where it was.
		if(endOfEnvTagIndex == -1 || endOfEnvTagIndex >= xmlParser.getXMLdata().length()){
			clientManager.writeErrorToLog("in Environment.FillData() out of string bounds");
			return;
		}
		String envTag = xmlParser.getXMLsubstring(endOfEnvTagIndex);
		// Moves the parser index past the "env" tag name within the tag text before the attributes
		// are read.
		xmlParser.add2CurrIndex(envTag.indexOf("env") + "env".length());
		//process tag values
		initElements(XMLparser.getTokens(xmlParser.getXMLsubstring(endOfEnvTagIndex), "\""));
		// Leaves the parser just after "/>" so the next read starts at whatever follows the env
		// tag.
		xmlParser.setCurrIndex(endOfEnvTagIndex + "/>".length());
	}//fillData

	protected int getSignificantNumSize(){
		return significantNumSize;
	}
}
