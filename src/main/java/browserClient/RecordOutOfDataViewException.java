package browserClient;

/**
 * The class represents an exception in case that a record is out of the data view.
 * It holds a character on the type of the end (top, bottom, or record suffix). 
 */
public class RecordOutOfDataViewException extends Exception {

	/** char for top return */
	public static final char TOP = 'T';
	/** char for bottom return */
	public static final char BOTTOM = 'B';
	/** char for record suffix failed */
	public static final char REC_SUFFIX_FAILED = 'S';
	/** end char type (one of TOP/BOTTOM/REC_SUFFIX_FAILED) */
	private char type = ' ';
	
	/**
	 * Get the type of end
	 * @return the type type
	 */
	public char getEnd()
	{
		return type;
	}
	
	/**
	 * Construct a new class.
	 * @param theType the type of end (TOP/BOTTOM/REC_SUFFIX_FAILED) 
	 */
	public RecordOutOfDataViewException(char theType)
	{
		super(theType == REC_SUFFIX_FAILED? "Record Suffix Failed" : new StringBuffer()
        		.append("Record out of the ").append(theType == TOP ? "top" : "bottom").append(" bound of the Data View").toString());
		type = theType;  
	}

}
