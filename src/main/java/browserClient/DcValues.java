package browserClient;

import java.util.Vector;

/**
 * the class stores list of values for various Controls
 *
 * The list of values can have 2 arrays - dispVals and linkVals
 * if both of them exists: dispVals are visible values and linkVals=returned
 * values.
 * if only linkVals exists: the values are visible and returned from the client
 * the sql code
 * The counter increases if a control has it's own copy of valus list and
 * decreases when each of that controls changes a task
 *
 */
public class DcValues implements ConstInterface {
	private int             id       ;
	private String[]        dispVals ;             /*array of visible values*/
	private String[]        linkVals ;             /*array of returned values*/
	private NUM_TYPE[]      numVals  ; /*if linkVals is numeric*/
	private boolean[]        nullFlags    ;

	private int             refCount;
	private char            type     ; /*type is the type of linked data*/
	private boolean         isNumericType=false;
	private Integer         hashKey ;

	private boolean         valsExist= true;

	/* clients Refs */
	private final ClientManager clientManager         ;
	private final GUIManager    guiManager         ;
	private final XMLparser     xmlParser             ;

	protected int getId(){return id;}
	/**
	 * init dac values with arrays from Vector
	 */
	protected void initElements (Vector lstParms) {
		String                  parmName    ;
		String                  parmValue   ;

		int len = lstParms.size();
		for(int i = 0; i < len; i += 2){
			parmName = (String)lstParms.elementAt(i);
			parmValue = (String)lstParms.elementAt(i + 1);

			if (parmName.equals("id")) {
				id         = XMLparser.getInt(parmValue);
				hashKey    = computeHashKey(id);
			}
			else if (parmName.equals("type")) {
				type= parmValue.charAt(0);
				// 'M' is treated as 'A'
				if( type == DATA_TYPE_MEMO)
					type = DATA_TYPE_ALPHA;
				if(type == DATA_TYPE_NUMERIC || type == DATA_TYPE_DATE || type == DATA_TYPE_TIME)
					isNumericType = true;
			}
			else if (parmName.equals("disp")) {
				dispVals = linkVals = parseValues(xmlParser.ChangeSpecial(parmValue), DATA_TYPE_ALPHA);
			}
			else if (parmName.equals("linked")) {
				linkVals =  parseValues(xmlParser.ChangeSpecial(parmValue),type);
			}
			else if (parmName.equals("nullFlags")) {
				nullFlags = new boolean[parmValue.length()];
				for (int iii = 0; iii < parmValue.length() ; iii ++)
					nullFlags[iii] = (parmValue.charAt(iii) != '0' ? true:false);
			}else{
				clientManager.writeErrorToLog("in DcValues.initElements() unknown attribute: " + parmName);
			}
		}

		// valuesList (combo or radio) can have 2 arrays. dispVals is array of visible
		//values linkVals-the values to be linked to or be visible if dispVals is
		//not filled

		if(dispVals == null && linkVals == null){
			valsExist = false;
			return;
		}

		if(isNumericType){
			//fill numVals array
			numVals = new NUM_TYPE[linkVals.length];
			for(int ind = 0; ind < linkVals.length; ind++)
				numVals[ind] = new NUM_TYPE(linkVals[ind],clientManager);
		}
	}

	private String[] parseValues(String fld , char dataType){

		Vector  values = new Vector();
		String  field = null;
		int     fldLen=0;
		int     i = 0;

		switch(dataType){
		case DATA_TYPE_LOGICAL:
			fldLen = 1;
			break;
		case DATA_TYPE_NUMERIC:
		case DATA_TYPE_TIME:
		case DATA_TYPE_DATE:
			fldLen = 2 * clientManager.getEnvironment().getSignificantNumSize();
			break;
		default:
			break;
		}
		while(i < fld.length()){
			// alpha and blob values carry a 4-digit hex length prefix
			if(dataType  == DATA_TYPE_ALPHA || dataType == DATA_TYPE_BLOB){
				fldLen = Integer.parseInt(fld.substring(i, i + 4), 16);
				i += 4;
			}

			if(fldLen >= 32768){ //process spanned field
				StringBuffer sb = new StringBuffer();

				fldLen -= 32768;
				i += Record.getSpannedField(fld, fldLen,  i, dataType ,  sb);
				field = sb.toString();
			}else{
				field = fld.substring(i, i + fldLen);
				i += fldLen;
			}
			values.addElement(field);
		}//while

		String[] retVal = new String[values.size()];
		values.copyInto(retVal);
		return retVal;
	}


	protected String[] getDispVals() {
		return dispVals;
	}

	protected DcValues(ClientManager clientManager) {
		refCount=0;
		this.clientManager= clientManager;
		guiManager= this.clientManager.getGUIManager(); ;
		xmlParser=this.clientManager.getXMLParser();
	}

	protected boolean valsExist () {
		return valsExist;
	}

	protected static Integer computeHashKey (int idd) {
		return new Integer(idd);
	}

	protected void incRefCount() {
		refCount++;
	}

	protected Integer	getHashKey(){
		return hashKey;
	}

	protected int getIndexOf(String val, boolean nullsOnly){
		int retValue = -1;

		if(nullsOnly){
			for(int i = 0; i < nullFlags.length; i++)
				if(nullFlags[i]){
					retValue = i;
					break;
				}
		}else{
			String strVal=null;
			NUM_TYPE nTmp = null;

			int j = 0;
			if(isNumericType){
				try{
					nTmp = new NUM_TYPE(val,clientManager);
					strVal = val;
				}
				catch(IndexOutOfBoundsException e){
					return retValue;
				}
			}
			else{
				nTmp = null;
				strVal = XMLparser.rtrim(val);
			}
			if(linkVals != null){
				for(j = 0; j < linkVals.length; j++){
					if(isNumericType){
						if((NUM_TYPE.num_cmp(nTmp, numVals[j]) == 0) ||
								(val == linkVals[j]) ||
								val.equals(linkVals[j])){
							retValue = j;
							break;
						}
					}else if(val.length() > 0){
						if(linkVals[j].equals(val)){
							retValue = j;
							break;
						}else if(retValue == -1 && strVal.length() > 0 && linkVals[j].startsWith(strVal)){
							retValue = j;
						}
					}
				}//for
			}
		}//else
		return retValue;
	}

	protected void decRefCount(){
		refCount--;
		if(refCount < 0)
			throw new Error ("in dcVals.decrease() references count is less than zero");
	}

	protected String[] getLinkVals() {
		return linkVals;
	}

	protected NUM_TYPE[] getNumVals() {
		return numVals;
	}

	protected boolean isRefCountZero(){
		return refCount == 0 ? true : false;
	}
}//DcValues
