package browserClient;

import java.util.Locale;

public class UtilStrByteMode {

	private final boolean	bLocaleDefLangJPN ;
	private final boolean	bLocaleDefLangCHN ;
	private final boolean	bLocaleDefLangKOR ;
	
	/**
	 * 文字種判定処理
	 * @param compareStr 対象文字 1文字
	 * @return 結果
	 */
	protected boolean isHalfWidth(char compareStr){
		if(' ' <= compareStr && compareStr <= '~'){
			return true;
		}else{
			char[] cbuff = new char[1];
			cbuff[0] = compareStr;
			
			if( lenB( new String( cbuff ) ) == 1 ){
				return true;
			}else{
				return false;
			}
		}
	}
	/**
	 * Constructor
	 *
	 *   Judge if the default locale in this run-time environment is Japanese,
	 * Chinese or Korean.
	 */
	protected UtilStrByteMode() {
		Locale myLocale = Locale.getDefault() ;
		String myLanguage = myLocale.getLanguage() ;
		bLocaleDefLangJPN = myLanguage.equals(Locale.JAPANESE.getLanguage()) ;
		bLocaleDefLangCHN = 
			myLanguage.equals(Locale.TRADITIONAL_CHINESE.getLanguage()) ||
			myLanguage.equals(Locale.CHINESE.getLanguage())             ;
		bLocaleDefLangKOR = myLanguage.equals(Locale.KOREAN.getLanguage()) ;
	}

	/**
	 * check ASCII numeric digit or not
	 * @param compareStr	one character target
	 * @return	FALSE / TRUE
	 */
	protected boolean isDigit(char compareStr){
		
		if('0' <= compareStr && compareStr <= '9'){
			return true;
		}else{
			return false;
		}

	}
	
	/**
	 * checks locale language type
	 * @return true if default locale language is Japanese, Chinese or Korean 
	 */
	protected boolean isLocaleDefLangDBCS() {
		return ( bLocaleDefLangJPN || bLocaleDefLangCHN || bLocaleDefLangKOR ) ;
	}
	
	/**
	 * checks locale language type
	 */
	protected boolean isLocaleDefLangJPN() {
		return ( bLocaleDefLangJPN ) ;
	}
	

	/**
	 * check ASCII number char
	 * @param ch	compare value
	 * @return	FALSE / TRUE
	 */
	protected boolean asNumeric(char ch){

		switch(ch){
		case '*':	
		case '+':	
		case '-':	
		case ',':	
	    case '/': 	 
	    case '.':
			
			return true;

		default:
			return false;
		}

	}

	/**
	 * get byte-num
	 * @param str 
	 */
	protected int lenB(String str){
	
		return str.getBytes().length;
	}

	/**
	 * left---byte-string subStr
	 * @param str 
	 * @param strNum	retrieve MaxLength
	 */
	protected String leftB(String str, int strNum){

		return midB(str, 0, strNum);
	}
	
	/**
	 * right---byte-string subStr
	 * @param str 
	 * @param strNum	retrieve MaxLength
	 */
	protected String rightB(String str, int strNum){
		
		if(strNum < 0)
			strNum = 0;
		
		int startSP = lenB(str) - strNum;
		if(startSP < 0)
			startSP = 0;
		
		return midB(str, startSP, strNum);
	}
	
	/**
	 * mid---byte-string subStr
	 * @param str
	 * @param startSP
	 * @param strNum
	 */
	protected String midB(String str, int startSP, int strNum){
		
		String BLANK = "";
		String SPACE = " ";
		
		StringBuffer sb;
		
		int startSPchar = -1;
		int endSPchar = -1;
		
		int i =0;
		int oneCharLen = 0;
		
		boolean firstSpace = false;
		boolean endSpace = false;
		
		int byteTotalNum = 0;
		String oneChar = BLANK;
		
		if(strNum <= 0){
			return BLANK;
		}
		
		if(startSP <= 0){
			startSP = 0;
			startSPchar = 0;
			firstSpace = false;
		}
		
		int startSPnum = lenB(str);
		if( startSPnum < startSP){
			return BLANK;
		}
		
		startSPnum = startSPnum - startSP;
		if(startSPnum <  strNum){
			strNum = startSPnum;
		}
		
		int endSPbyte = startSP +  strNum ; 
		
     	for(i=0;i<str.length();i++){
		
		oneChar = str.substring(i,i+1);
		oneCharLen = oneChar.getBytes().length;
		byteTotalNum = byteTotalNum + oneCharLen;
		
		if( startSPchar == -1 ){
			
			 if(startSP == byteTotalNum){
			 	 startSPchar = i+1;
			 	 firstSpace = false;
			 	 
			 }else if( startSP < byteTotalNum ){
			 	
				 // character cut at the start is replaced by a space
				 startSPchar = i+1;
			 	 firstSpace = true;
			 }
		}
		
		if(endSPchar == -1){
				
			if(endSPbyte ==  byteTotalNum){
				
				 endSPchar = i;
				 endSpace = false;
				 break;
	
			}else if(endSPbyte < byteTotalNum){
				 // character cut at the end is replaced by a space
				 endSPchar = i-1;
				 endSpace = true;
				 break;
			}	
		}
		}// for end
		
		sb = new StringBuffer(strNum);
		
		if(firstSpace){
			sb.append(SPACE);
		}
		
		if(startSPchar <= endSPchar)
			sb.append( str.substring( startSPchar, (endSPchar + 1) ) );
		
		if(endSpace){
			sb.append(SPACE);
		}
		
		return sb.toString();
	}
	
	/**
	 * instr---byte-string subStr
	 * @param targetStr
	 * @param compareStr
	 */
	protected int instrB(String targetStr, String compareStr){
		
		if (compareStr.length() == 0) {
			return 0;
		}
		
		int preposition;
		
		preposition = targetStr.indexOf(compareStr);
		if( preposition < 0 ){
			return 0;
		}
	
		return lenB( targetStr.substring(0, preposition) ) + 1 ;
	}
	
	/**
	 * rep---byte-string subStr
	 * @param orgStr
	 * @param repStr
	 * @param repStart
	 * @param RepLen
	 */
	protected String repB(String orgStr, String repStr, int repStart, int RepLen){
		
		StringBuffer sb; 
		String SPACE = " ";
		sb = new StringBuffer();
		int spaceNum = 0;
		int rightNum = 0;
		
		if(repStart < 0){
			repStart = 0;
		}else if(repStart >= 1){
			repStart--;
		}
		
		if(RepLen < 0){
			RepLen = 0;
		}
							
		sb.append(leftB(orgStr, repStart));
		spaceNum = repStart - lenB(orgStr);
		
		while(spaceNum >0 ){
			
			sb.append(SPACE);
			spaceNum--;
		}
		
		sb.append(leftB(repStr, RepLen));
		
		// space
		spaceNum = RepLen - lenB(repStr);
		
		while(spaceNum > 0 ){
			
			sb.append(SPACE);
			spaceNum--;
		}

		rightNum = lenB(orgStr) - (repStart + RepLen);
		
		if(rightNum > 0){
		sb.append(rightB(orgStr, rightNum));
		}
		
		return sb.toString();
	}

	/**
	 * rep---char-string subStr
	 * @param orgStr
	 * @param cRep		replacement string
	 * @param repStart
	 * @param RepLen
	 */
	protected String repC(String orgStr, String cRep, int repStart, int RepLen){
		
		StringBuffer sb; 
		
		sb = new StringBuffer(); 
		
		String SPACE = " ";
		 
		int spaceNum = 0;
		
		if(repStart < 0){
			repStart = 0;
			
		}else if(repStart >= 1){
			repStart--;
		}
		
		if(RepLen < 0){
			RepLen = 0;
		} 
		
		sb.append( orgStr.substring( 0, Math.min( repStart, orgStr.length() ) ) );
		
		spaceNum = repStart - orgStr.length();
		
		while(spaceNum > 0) {
			sb.append(SPACE);
			spaceNum--;
		}

		sb.append( cRep.substring( 0, Math.min( RepLen, cRep.length() ) ) );
    
		spaceNum =  RepLen - cRep.length() ;
		
		while(spaceNum > 0) {
			sb.append(SPACE);
			spaceNum--;
		}

		if( ( orgStr.length() - ( repStart + RepLen ) ) > 0) {
			sb.append( orgStr.substring( ( repStart + RepLen ) ) );
		}
		
		return sb.toString();
	}

	/**
	 * del---byte-string subStr
	 * @param orgStr
	 * @param delStart
	 * @param delLen
	 */
	protected String delB(String orgStr, int delStart, int delLen){
		
		StringBuffer sb = null ;
		
		int rightNum = 0;
		
		if(delStart < 0){
			delStart = 0;
		} else if(delStart >= 1) {
			delStart--;
		}
		
		int orgLen =  lenB( orgStr ) ;
		
		if( (delStart + delLen) > orgLen ) {
			delLen = orgLen - delStart; 
		}
		
		if(delLen <= 0) {
			return orgStr ;
		} else { 		
			rightNum = orgLen -  delStart - delLen ;
			
			if(rightNum < 0) {
				return orgStr ;
			} else {
			
			sb = new StringBuffer(delStart + rightNum) ; 
			sb.append( leftB( orgStr, delStart ) );
			sb.append( rightB( orgStr, rightNum) );
			
			return sb.toString() ;
			}
		}
		
	}

	/**
	 * insert---byte-string subStr
	 * @param orgStr
	 * @param repStr
	 * @param insStart
	 * @param insLen
	 */
	protected String insB(String orgStr, String repStr, int insStart, int insLen){
		
		StringBuffer sb = null;
		
		String SPACE = " ";
			
		int rightNum =0;
		int lenFix = 0;
		
		int left_len_orgStr = 0;
		int left_len_repStr = 0;
		
		if(insStart < 0){
			insStart = 0;
		}else if(insStart >= 1){
			insStart--;
		}
		
		if(insLen < 0){
			insLen = 0;
		}
		
		left_len_orgStr = lenB(orgStr);
		left_len_repStr = lenB(repStr);
		rightNum = left_len_orgStr - insStart;
		sb = new StringBuffer(insStart + insLen);
		
		sb.append( leftB( orgStr, insStart ) );
		
		lenFix = insStart - left_len_orgStr;
		
		while(lenFix > 0){
			sb.append(SPACE);
			lenFix--;
		}
		
		sb.append( leftB( repStr, insLen ) );
		
		lenFix = insLen - left_len_repStr;
		
		while(lenFix > 0){
			sb.append(SPACE);
			lenFix--;
		}
		
		sb.append( rightB( orgStr, rightNum ) );

		return sb.toString();
	}
	
	
}
