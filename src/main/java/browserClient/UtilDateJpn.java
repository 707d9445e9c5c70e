/*
 * Converts calendar dates to and from Japanese era notation for date picture masks. The era for a
 * year and day of year is found by scanning StartDayOfGengo from the latest row down.
 * date_jpn_yr_2_a turns that row into an era letter or kanji name, and date_jpn_year_ofs turns it
 * into a year within the era. Other helpers map weekday numbers and month names to Japanese
 * literals and locate era names in values and masks, using the UtilStrByteMode taken from the
 * ClientManager for byte lengths.
 */
package browserClient;

public class UtilDateJpn implements PICInterface {

	// Japanese Date Literal
	 private static final String[] JweekStr =	{ "   ", 
									"\u65e5\u66dc\u65e5",
									"\u6708\u66dc\u65e5",
									"\u706b\u66dc\u65e5",
									"\u6c34\u66dc\u65e5",
									"\u6728\u66dc\u65e5",
									"\u91d1\u66dc\u65e5",
									"\u571f\u66dc\u65e5"};

	// Japanese Month Literal
	private static final String[] JmonthStr =	{ "",
													" 1\u6708",
													" 2\u6708",
													" 3\u6708",
													" 4\u6708",
													" 5\u6708",
													" 6\u6708",
													" 7\u6708",
													" 8\u6708",
													" 9\u6708",
													"10\u6708",
													"11\u6708",
													"12\u6708"
													};
	
	private UtilStrByteMode utilStrByteMode;
	
	/**
	 * Era scans start at MAX_GENGO - 1, the last real era row; row 0 catches invalid input and
	 * dates before the first era.
	 */
	private static final int MAX_GENGO = 6;
	private static final int IDX_UPPERCASE_ALPHA = 0;
	private static final int IDX_LOWERCASE_ALPHA = 1;
	private static final int IDX_KANJI           = 2;
	
	// Japanese Era Name
	private static final String[][] GengoStr = {	{ "?", "?", "????" },
													{ "M", "m", "\u660e\u6cbb" },  // Meiji
													{ "T", "t", "\u5927\u6b63" },  // Taishou
													{ "S", "s", "\u662d\u548c" },  // Shouwa
													{ "H", "h", "\u5e73\u6210" },  // Heisei
													{ "R", "r", "\u4ee4\u548c" },  // Reiwa
													{ "?", "?", "????" }};
	
	private static final int   IDX_YEAR       = 0;
	private static final int   IDX_MONTH      = 1;
	private static final int   IDX_DAY        = 2;
	private static final int   IDX_DOY        = 3;          // day of year
	/**
	 * The fourth column is the start day's day of year and must agree with the month and day, e.g.
	 * 1 May 2019 is 31+28+31+30+1 = 121.
	 */
	private static final int[][] StartDayOfGengo = {
		{1, 1, 1, 1},
		{1868, 9,  8, 252},  // Meiji
		{1912, 6, 30, 212},  // Taishou
		{1926, 12,25, 359},  // Shouwa
		{1989, 1,  8,   8},  // Heisei
		{2019, 5,  1, 121},  // Reiwa
		{0, 0, 0, 0}
	};

	// era name of the date (kanji or uppercase letter)
	protected String date_jpn_yr_2_a(int year, int dayOfYear, boolean isKanji) {
		int  gengoIdx;
    	if (year < 1 || dayOfYear < 1) {
    		gengoIdx = 0;
    	} else {
    		// Stops at the latest era whose start year is not after year, e.g. 1989 stops at row
    		// 4; a year before 1868 leaves the index at 0.
    		for (gengoIdx = MAX_GENGO - 1; gengoIdx > 0; gengoIdx--) {
    			if (year >= StartDayOfGengo[gengoIdx][IDX_YEAR]) {
				    break;
    			}
    		}
    		// In an era's first year, days before its start day belong to the previous era: 1989
    		// with day of year 7 is below 8, so row 3 is used.
    		if (year == StartDayOfGengo[gengoIdx][IDX_YEAR] && dayOfYear < StartDayOfGengo[gengoIdx][IDX_DOY]) {
    			gengoIdx -= 1;
    		}
    	}
    	String result;
    	if (isKanji) {
    		result = GengoStr[gengoIdx][IDX_KANJI];
    	} else {
    		result = GengoStr[gengoIdx][IDX_UPPERCASE_ALPHA];
    	}
		return result;
	}
	
	protected String getStrDow(int dow) {
		// Numbers outside 0 to 7 fall back to entry 0, the blank literal.
		if ((dow < 0) || (7 < dow)){
			dow = 0;
		}
		return (JweekStr[dow]);
	}

	protected String convertStrMonth(String mon) {
		String Jmon;
		int i = 0;
		mon = mon.trim();
		Jmon = JmonthStr[0];

		// Compares against entries 1 to 12 of date_month_str, each trimmed; with no match the
		// empty entry 0 is returned.
		do {
			if (mon.equals(PICInterface.date_month_str[i + 1].trim())) {
				Jmon = JmonthStr[i + 1];
				break;
			}
		} while (++i < 12);

		return Jmon;
	}

	// start year of the era named at the beginning of val
	protected int date_jpn_yr_4_a(String val, int type_charset)
	{
		int yr = 0;
		int gengoIdx = 0;
		
		// A type_charset of 1 matches the whole of val against an era letter in either case; above
		// 1, the first type_charset bytes of val are compared with the same byte prefix of each
		// kanji name; 0 or less skips matching.
		if (type_charset > 0) {
			if (type_charset > 1)
				val = utilStrByteMode.leftB(val, type_charset);
			String checkJpStr = val;
			for (gengoIdx = MAX_GENGO - 1; gengoIdx > 0; gengoIdx--) {
				boolean bFound = false;
				if (type_charset == 1) {
					if (checkJpStr.equals(GengoStr[gengoIdx][IDX_UPPERCASE_ALPHA]) || checkJpStr.equals(GengoStr[gengoIdx][IDX_LOWERCASE_ALPHA]))
						bFound = true;
				} else {
					if (type_charset > 1) {
						if (checkJpStr.equals(utilStrByteMode.leftB(GengoStr[gengoIdx][IDX_KANJI], type_charset)))
							bFound = true;
					}
				}
				if (bFound)
					break;
			}
		}
		// Index 0 means no era matched; a value starting with a blank or '?' then yields year 1
		// and anything else 0, so val needs at least one character here.
		if (gengoIdx > 0)
		    yr = StartDayOfGengo[gengoIdx][IDX_YEAR];
		else {
			String firstChar = val.substring(0, 1);
			if (yr == 0 && ((firstChar.equals(" ") || firstChar.equals("?")))) {
				yr = 1;
			}
		}
		return (yr);
	}

	protected UtilDateJpn(ClientManager _cm){
		utilStrByteMode = _cm.getUtilStrByteMode();
	}
	
    protected String[] getArrayDow(){
    	return JweekStr;
    }
    
    protected String getEraNameStrInDate(String fval, String mask, int maskIdx) {
    	String  eraNameStr = null;
    	int  maskIdx1 = 0;
    	int  maskIdx2 = 0;
    	int  eraNameLen;
    	
    	maskIdx1 = maskIdx;
    	maskIdx2 = 0;
    	while ((maskIdx2 + maskIdx1) < mask.length()) {
    		if (mask.charAt(maskIdx2 + maskIdx1) == PIC_JY1)
    			eraNameLen = 1;
    		else if (mask.charAt(maskIdx2 + maskIdx1) == PIC_JY2)
    			eraNameLen = 1;
    		else if (mask.charAt(maskIdx2 + maskIdx1) == PIC_JY4)
    			eraNameLen = 2;
    		else {
    			// When a full-width value character lines up with a half-width mask character, the
    			// mask index moves one extra position; JY1 and JY2 then take one value character
    			// and JY4 two. The result is null if no era code follows maskIdx.
    			if ((maskIdx1 < fval.length())
    					&& (!utilStrByteMode.isHalfWidth(fval.charAt(maskIdx1)))
    					&& (utilStrByteMode.isHalfWidth(mask.charAt(maskIdx2 + maskIdx1)))) {
    				maskIdx2++;
    			}
    			maskIdx1++;
    			continue;
			}
			eraNameStr = fval.substring(maskIdx1, maskIdx1 + eraNameLen);
    		break;
    	}
    	return eraNameStr;
    }
    
    protected int date_jpn_year_ofs(int year, int  dayOfYear)
	{
    	int  gengoIdx;
    	if (year < 1 || dayOfYear < 1) {
    		return ( 0 );
    	} else {
			for (gengoIdx = MAX_GENGO - 1; gengoIdx > 0; gengoIdx--) {
				if (year >= StartDayOfGengo[gengoIdx][IDX_YEAR]) {
				    break;
				}
			}
    		if (year == StartDayOfGengo[gengoIdx][IDX_YEAR] && dayOfYear < StartDayOfGengo[gengoIdx][IDX_DOY]) {
    			gengoIdx -= 1;
    		}
    	}
    	// Year within the era, counting its first year as 1, e.g. 2020 gives 2020 - 2019 + 1 = 2;
    	// years before 1868 come back unchanged through row 0.
    	return (year - StartDayOfGengo[gengoIdx][IDX_YEAR] + 1);

	}
    
    protected int getEraNameLenInPicture(String mask, int maskIdx) {
    	int  eraNameLen = 0;
    	int n = maskIdx;
    	
    	// Returns 1, 2 or 4 for the first era code at or after maskIdx, or 0 when none follows.
    	while (n < mask.length()) {
    		if (mask.charAt(n) == PIC_JY1) {
    			eraNameLen = 1;
    		} else if (mask.charAt(n) == PIC_JY2) {
    			eraNameLen = 2;
    		} else if (mask.charAt(n) == PIC_JY4) {
    			eraNameLen = 4;
    		}
    		if (eraNameLen > 0)
    			break;
    		n++;
    	}
    	return eraNameLen;
    }
}
