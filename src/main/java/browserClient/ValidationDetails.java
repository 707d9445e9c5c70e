/*
 * Carries one field's old and new values, picture and range, and evaluate passes the object to a
 * FieldValidator, which returns a ValidationDetails result. The public constructor derives
 * per-type data: numeric pictures get parallel real and enable masks built character by character,
 * and logical or boolean fields get a default range. Any non-null range string is split into
 * discrete values and continuous low/high pairs, where a comma or dash preceded by a backslash
 * stays literal text. The copy constructor gives the copy its own buffers and vectors but shares
 * the PIC and Control.
 */
package browserClient;

import java.util.Vector;

/**
 * Contains all details needed for validation
 *
 */

public class ValidationDetails implements PICInterface,ExpressionInterface,ConstInterface{
	
	private String oldvalue = null;
	private String value  = null;
	private String range = null;
	private Control control; // Control belonging to the field this vd belongs to
	private boolean validationFailed = false;
	/**
	 * Created only for numeric pictures, so getPictureReal and getPictureEnable throw
	 * NullPointerException for other types.
	 */
	private StringBuffer pictureReal = null;
	private StringBuffer pictureEnable = null;
	private PIC picData = null;
	private boolean isNull = false;
	
	/**
	 * Each stays null until fillRange adds a first item of its kind; ContinuousRangeValues grows
	 * in pairs, with low values at even indexes and high values at odd ones.
	 */
	private Vector DiscreteRangeValues = null;  // single range values
	private Vector ContinuousRangeValues = null;// => <FieldValue-FieldValue>
	
	private final ClientManager clientManager;
	private final FieldValidator fieldValidator;
	private final GUIManager guiManager;
	
	
	/**
	 * 
	 * @return zero fill char
	 */
	protected char getZeroFillChar(){
		return picData.getZeroPad();
	}
	
	/**
	 * sets RealPicture and EnablePicture masks 
	 * @param real Picture char to add
	 * @param enable Enable picture char to add
	 */
	private void setPictures(char real, char enable){
		// Both buffers grow by one together, so position k of the enable mask describes position k
		// of the real mask.
		pictureEnable.append(enable);
		pictureReal.append(real);
	}
	
	/**
	 * sets range
	 */
	protected void setRange(String range) {
		this.range = range;
	}
	
	/**
	 * returns object range
	 */
	protected String getRange(){
		return range;
	}
	
	/**
	 * returns Control
	 */
	protected Control getControl(){
		return control;
	}

	/**
	 * used by CheckField() to set isNull
	 * @param isNull
	 */
	protected void setNull(boolean isNull) {
		this.isNull = isNull;
	}
	
	/**
	 *  Processes range vector and sets Continuous/Discrete range Vectors
	 */
	private void fillRange(){
		// Splits on unescaped commas after converting range with SEQ_2_HTML, which also replaces
		// the stored range. For "1,5-9" the loop passes "1" as a discrete value, then finds no
		// further comma and stops, and the tail "5-9" becomes the pair "5","9". A trailing comma
		// or an empty range adds nothing.
		int startIdx = 0;
		int endIdx = 0;
		range = guiManager.makePrintableTokens(range,SEQ_2_HTML);
		boolean continue_ = true;
		while (continue_){
			startIdx = endIdx;
			endIdx = findDelimeter(endIdx,",",range);
			if ((endIdx != -1) && (startIdx<range.length()))
				rangeForms(range.substring(startIdx,endIdx));
			else
				break;
			// Steps past the comma so the next piece starts after it.
			endIdx++;
		}
		if(startIdx<range.length())
			rangeForms(range.substring(startIdx));
		if (DiscreteRangeValues != null) {
			guiManager.makePrintableTokens(DiscreteRangeValues,HTML_2_STR);				
			clientManager.writeDevToLog(DiscreteRangeValues.toString());
		}
		if (ContinuousRangeValues != null) {
			guiManager.makePrintableTokens(ContinuousRangeValues,HTML_2_STR);				
			clientManager.writeDevToLog(ContinuousRangeValues.toString());
		}
	}
	
	/**
	 * calls checkVal method from FieldValidator
	 */
	protected ValidationDetails evaluate(){
		return fieldValidator.checkVal(this);
	}
	
	protected String getPictureReal(){
		return pictureReal.toString();
	}
	
	protected boolean getIsZeroFill(){
		return picData.zeroFill();
	}
	
	protected char getPadFillChar(){
		return picData.getPad();
	}
	
	protected PIC getPIC(){
		return picData;
	}
	protected char getType(){
		return picData.getAttr();
	}
	/**
	 * Eliminates character str from text
	 * @param str
	 * @param text
	 * @return text without str
	 */
	private String deleteChar(String str,String text){
		// The index is not advanced after a removal because the following text shifts into place,
		// so consecutive occurrences are all removed.
		int endIdx = 0;
		while ((endIdx = text.indexOf(str,endIdx)) != -1)
			text = text.substring(0,endIdx)+text.substring(endIdx+str.length());
		return text;
	}
	
	protected boolean getIsNegative(){
		return picData.isNegative();
	}
	
	protected void setValue(String val){
		value = val;
	}
	
	protected void setOldValue(String val){
		oldvalue = val;
	}
	
	protected void setValidationFailed(boolean vf){
		validationFailed = vf; 
	}
	
	/**
	 * Trims value from right
	 */
	protected String getDispValue(){
		// Stores the rtrim result back into value unless it is empty; in that case the original
		// value is returned unchanged.
		if (XMLparser.rtrim(value).length() != 0)
			value = XMLparser.rtrim(value);
		return value;
	}
	
	protected String getOldValue(){
		return oldvalue;
	}
	
	/**
	 * Constructor
	 * sets controls` information
	 */
	public ValidationDetails (String oldvalue, String value,String range, PIC picture,
							  Control control, ClientManager clientManager) {
		// Must run first to set the final clientManager, fieldValidator and guiManager fields,
		// which fillRange needs through guiManager.
		this(clientManager);
		this.picData = picture;
		this.oldvalue = oldvalue;
		this.value = value;
		this.range = range;
		this.control = control;
		switch(picData.getAttr()){
			case STORAGE_ATTR_ALPHA:
			case STORAGE_ATTR_DATE:
			case STORAGE_ATTR_BLOB:
			case STORAGE_ATTR_TIME:
				break;
			case STORAGE_ATTR_BOOLEAN:
			case STORAGE_ATTR_LOGICAL:
				// default range for logical values
				if (this.range == null) {
					// fillRange splits this default into two discrete entries.
					this.range = "True,False";
				}
				break;
			case STORAGE_ATTR_NUMERIC:
				pictureReal =  new StringBuffer(this.picData.getMaskSize());
				pictureEnable = new StringBuffer(this.picData.getMaskSize());
				getRealNumericPicture();
				break;
			default:
				clientManager.writeErrorToLog("ValidationDetails.ValidationDetails: There is no type "+this.picData.getAttr());
				break;
		}
		if(this.range != null)
			fillRange();
	}
	
	public ValidationDetails (String range, ClientManager clientManager) {
		this(clientManager);
		this.range = range;
		if(this.range != null)
			fillRange();
	}
	
	/**
	 * Resets validationFailed and does not reparse the range. It copies the StringBuffers so later
	 * appends do not reach the source. The vector clones are shallow, so the elements are shared,
	 * while picData and control are the same objects.
	 */
	protected ValidationDetails(ValidationDetails vd, ClientManager clientManager) {
		this (clientManager);
		this.oldvalue = vd.getOldValue();
		this.value = vd.value;
		this.range = vd.getRange();
		this.control = vd.getControl();
		this.validationFailed = false;
		if(vd.pictureReal != null)
			this.pictureReal = new StringBuffer(vd.pictureReal.toString());
		if(vd.pictureEnable != null)
			this.pictureEnable = new StringBuffer(vd.pictureEnable.toString());
		if (vd.getDiscreteRangeValues() != null)
			this.DiscreteRangeValues = (Vector) vd.getDiscreteRangeValues().clone();
		if (vd.getContinuousRangeValues() != null)
			this.ContinuousRangeValues = (Vector) vd.getContinuousRangeValues().clone();
		this.picData = vd.getPIC();
		this.isNull = vd.getIsNull();
	}
	
	private ValidationDetails(ClientManager clientManager){
		this.clientManager = clientManager;
		fieldValidator = new FieldValidator(this.clientManager);
		guiManager = this.clientManager.getGUIManager();
	}
	
	protected String getNegativeSignPref() {
		return picData.getNegPref_();
	}
	
	protected boolean validationFailed(){
		return validationFailed;
	}

	/**
	 * Forms mask and enable mask from Numeric picture 
	 */
	private void getRealNumericPicture(){
		// Each PIC_N position adds '#' while whole digits (Nw) remain, then '.' once in a decimal
		// picture, then '#' while decimals (Nd) remain; other mask characters are copied with
		// enable '1'. With Nw 2, Nd 1, a decimal point and four PIC_N positions, the masks are
		// "##.#" and "0010". A negative picture adds a leading '-' with enable '0', so the buffers
		// can be longer than the mask, and positions past Nw and Nd add nothing.
		String iPic = picData.getMask();
		int Nd = picData.getDec();
		int Nw = picData.getWholes();
		boolean point = picData.withDecimal();
		boolean fDeci = picData.decInFirstPos();
		boolean negative = picData.isNegative();
		boolean zer = true;
		boolean dp = false;
			for (int k = 0; k < picData.getMaskSize(); k++) {
				char chr = iPic.charAt(k);
					switch (chr) {
					case PIC_N: /* For numeric value */
							if (zer) { /* First character */
									if (negative) { /* Negative number */
											setPictures('-', '0');
									}
									if (fDeci) {/* Decimal point in first position */
											setPictures('.', '1');
											dp = true;
									} else if (Nw > 0) {
											Nw--;
											setPictures('#', '0');
									}
								zer = false;
							} else { /* Other characters */
									if (point) { /* Picture with decimal point */
											if (Nw > 0) {
													Nw--;
													setPictures('#', '0');
											} else if (Nw == 0 && dp == false) {
													setPictures('.', '1');
													dp = true;
												} else {
													if (Nd > 0) {
														Nd--;
														setPictures('#', '0');
													}
												}
									} else /* Picture without decimal point */
										if (Nw > 0) {
												Nw--;
												setPictures('#', '0');
										}
							}
						break;
					default:
						setPictures(chr, '1');
					}
			}
		clientManager.writeDevToLog(pictureReal.toString());
		clientManager.writeDevToLog(pictureEnable.toString());
	}

	protected String getPictureEnable(){
		return pictureEnable.toString();
	}
	
	protected Vector getDiscreteRangeValues() {
		return DiscreteRangeValues;
	}
	
	protected Vector getContinuousRangeValues() {
		return ContinuousRangeValues;
	}

	/**
	 * Fills DiscreteRangeValues, ContinuousRangeValues Vectors
	 * discrete string will be fit <Value,Value:..>, continuous - <Value-Value:..>
	 * @param rangeItem
	 */
	private void rangeForms(String rangeItem){
		int startIdx = 0;
		int endIdx = 0;
		
		String value;
		// Without an unescaped dash the item is discrete: each backslash is removed and the index
		// skips the character it escaped, so a doubled backslash leaves one. Otherwise the text
		// before the first unescaped dash is the low value and the rest is the high value, e.g.
		// "1-2-3" gives "1" and "2-3", and "-5" gives "" and "5".
		if ((endIdx = findDelimeter(0,"-",rangeItem)) == -1) {
			//discrete
			int i = 0;
			while((i<rangeItem.length())&& ((i = findDelimeter(i,"\\",rangeItem)) != -1)){
				rangeItem = rangeItem.substring(0,i)+rangeItem.substring(i+1);
				i += 1;
			}
			if (DiscreteRangeValues == null)
				DiscreteRangeValues = new Vector();
			DiscreteRangeValues.addElement(rangeItem);
		} else {
			//continuous
			for(int i = 0;i<2;i++){
				if(i==0)
					value = rangeItem.substring(startIdx,endIdx);
				else
					value = rangeItem.substring(endIdx+i);
				value = deleteChar("\\",value);
				if(ContinuousRangeValues == null)
					ContinuousRangeValues = new Vector();
				ContinuousRangeValues.addElement(value);
			}
		}

	}
	
	/**
	 * Find delimeter in String text starting from startIdx
	 * @param startIdx
	 * @param delimiter
	 * @param text
	 * @return index of found delimeter or -1
	 */
	private int findDelimeter(int startIdx,String delimiter, String text){
		// Skips occurrences preceded by a backslash and returns -1 when none remain; a match at
		// index 0 is never treated as escaped.
		startIdx = text.indexOf(delimiter,startIdx);
		while ((startIdx<text.length())&&(startIdx >0)&& (text.charAt(startIdx-1)=='\\'))
			startIdx = text.indexOf(delimiter,startIdx + 1);
		return startIdx;		
	}

	protected boolean getIsPadFill(){
		return picData.padFill();
	}
	 
	 protected boolean getIsNull(){
		return isNull;
	 }


}
