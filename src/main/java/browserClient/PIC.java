/*
 * Parses a picture string into a mask array with one code per position, along with flags and
 * counts that the getters read back. The field attribute picks the parser: numeric, alpha,
 * logical, date or time. The constructor runs the same parser twice. First getMaskLen sets
 * needLength, so pik_drv_fill only adds lengths into maskLength; all parse state is then reset.
 * Then prs_all allocates msk_ with that length and parses again to fill it. Every parser shares
 * the cursor formatIdx_ over format_ and emits through pik_drv_fill, pik_mask and pik_count, and
 * date and time separators come from the client's Environment.
 */
package browserClient;

/*
 *	This file contains the PIC class for the server using web browser.
 */

public class PIC implements PICInterface, ExpressionInterface {

    /**
     * Flags set by picture directives during parsing and reported by the getters; getMaskLen
     * clears them all between the counting pass and the filling pass.
     */
    private boolean 	hebrew_ = false,
    			mixed_ = false,
    			embeded_ = false,
    			negative_ = false,
			coma_ = false,
			left_ = false,
			Pfill_ = false,
			    Zfill_ = false,
			    trim_ = false,
				Askip_ = false,
				decimal_ = false,
				term_flag_ = false;

    /**
     * pad_ is taken from the character after 'P' and zero_ from the character after 'Z'; the
     * numeric, date and time parsers first default them to a space.
     */
    private char	pad_ = '\0',
    			zero_ = '\0';

    /**
     * Counts literal positions added by pik_mask; alpha_prs subtracts it from size_ unless
     * embeded_ is set.
     */
    private int 	mask_chars_ = 0;
    /**
     * whole_ and dec_ count digit positions before and after '.'; mask_size_ is the number of
     * positions claimed so far and can exceed msk_len_; pref_len_ and suff_len_ hold the widest
     * sign prefix and suffix.
     */
    private int	whole_ = 0,
                                dec_ = 0,
                                size_ = 0,
                                mask_size_ = 0,
                                pref_len_ = 0,
                                suff_len_ = 0;

    private boolean 	dec_pnt_is_first_ = false;

    // prefix and suffix for positive and negative signed PIC
    private StringBuffer posPref_, posSuff_, negPref_, negSuff_;

    /**
     * Allocated only on the filling pass, with msk_len_ entries, the length that the counting pass
     * measured.
     */
    private char[]		msk_;
    private int			msk_len_ = 0;
    private char[]		format_;
    /**
     * Shared read position into format_; each parser and helper advances it past what it consumes.
     */
    private int			formatIdx_;
    private char		picAttr_;
    /**
     * While true, pik_drv_fill only sums into maskLength and never touches msk_, which is still
     * null at that point.
     */
    private boolean 	needLength = false; // the PIC class is used also to get a mask length without parsing a mask
    private int 		maskLength = 0;

	// connection data
    private ClientManager clientManager;
    private Environment environment;
    private UtilStrByteMode utilStrByteMode;

        protected PIC(String pic, char attr, ClientManager clientManager) {
	    this.clientManager 		= clientManager;
	    this.environment  		= this.clientManager.getEnvironment();
	    this.utilStrByteMode 	= this.clientManager.getUtilStrByteMode();
	    this.posPref_ 				= new StringBuffer();
	    this.posSuff_ 				= new StringBuffer();
	    this.negPref_ 				= new StringBuffer();
	    this.negSuff_ 				= new StringBuffer();
	    this.msk_len_ 				= 0;
	    this.whole_ 					= 0;  // Integer part.
            this.dec_ 					= 0;  // # after the dec. point.
            this.size_ 					= 0;
            this.mask_size_ 			= 0;
            this.pref_len_ 				= 0;
            this.suff_len_ 				= 0;
            this.dec_pnt_is_first_ 	= false;

	    // the picture of BLOB is always empty
	    this.picAttr_ = attr;
	    // For 'O' the constructor stops here, so format_ and msk_ are never assigned; a non-blank
	    // picture is only logged.
	    if (this.picAttr_ == STORAGE_ATTR_BLOB) 
		{
		if (pic.trim().length()!=0) 
			this.clientManager.writeQcToLog("PIC.PIC the picture of BLOB must be empty string");
		return;
		}
	
		
	    // getMaskLen must run before prs_all so that msk_len_ is known when msk_ is allocated; it
	    // leaves formatIdx_ at 0 and all state cleared for the second parse.
	    format_ = pic.toCharArray();
	    formatIdx_ = 0;
	    msk_len_ = getMaskLen();		
	    prs_all();
    }
    
    protected static String getDefaultDateMask(char dateMode) {
    String retV = null;
	switch (dateMode) 
		{
		// Modes 'J' and 'S' put the four-digit year first, matching the group order date_prs
		// assigns for those modes.
		case 'J': case 'S': retV = "####/##/##"; break;
		default: retV = "##/##/####"; break;
		}
	return retV;
    }

    protected boolean isTrimed() {
		return trim_;
    } //end isTrimed
    
    protected boolean isHebrew() {
		return hebrew_;
    } //end isHebrew
    
    protected String getFormat() {
		return new String(format_);
    } //end getFormat

    // Time.
    private void time_prs() {

	char field;
	zero_ = ' ';		
	
	// An empty picture becomes "HH:MM:SS" cut to a known msk_len_, e.g. msk_len_ 5 gives "HH:MM";
	// the counting pass (msk_len_ still 0) keeps it whole, and format_ keeps it for the later pass.
	if (format_.length == 0 || format_[0] == '\0') {
	    String ts = "HH:MM:SS";
	    if (msk_len_ > 0 && msk_len_ < 8)
		ts = ts.substring(0,msk_len_);
	    format_ = ts.toCharArray();
	}

	while(formatIdx_ < format_.length) {
	    field = format_[formatIdx_];
	    switch(field) {
		
	    case 'A' :		
		formatIdx_++;
		Askip_ = true;
		break;
		
	    case 'Z' :	
		formatIdx_++;
		Zfill_ = true;
		if (formatIdx_ < format_.length)
		    zero_ = format_[formatIdx_++];
		break;
		
	    case 'H' :	
	    case 'M' :	
	    case 'S' :	
	    
		// Only a doubled letter such as "HH" consumes two characters and fills two positions with
		// its field code; a single letter goes to pik_mask as a literal with an optional count.
		if (formatIdx_ + 1 < format_.length && format_[formatIdx_] == format_[formatIdx_+1])
		{
		    int ff;
		    switch(field){
		    case 'H' :	
			ff = PIC_HH;
			break;
		    case 'M' :	
		        ff = PIC_MMT;
			break;
		    case 'S' :	
		        ff = PIC_SS;
			break;
		    default :
		        ff = -1;	
		    }
		    formatIdx_+=2;
		    pik_drv_fill(ff, 2);
		}
                else
			pik_mask();
		
		break;

	    case 'P' :
		if (formatIdx_ + 1 < format_.length && format_[formatIdx_+1] == 'M') {
		    formatIdx_+=2;
		    pik_drv_fill(PIC_PM, 2);
		}
		else pik_mask();
		break;
		
	    case ':' :
		formatIdx_++;
		// A ':' in the picture becomes the time separator character supplied by the environment.
		pik_drv_fill(environment.getTime(), 1);
		break;

	    default:
	    	pik_mask();
		break;
	    } //end switch
	} // end while
    }	  //end time_prs

    // Logical.
    private void bool_prs() {

	while(formatIdx_ < format_.length) {
	    switch(format_[formatIdx_]) {
	    case 'A' :			//Autoskip
		formatIdx_++;
		Askip_ = true;
		break;
		
	    case 'X' :			//Any char 
		formatIdx_++;
		// 'X' or a bare count fills that many positions with code 1, e.g. "X5" or "5" gives five.
		pik_drv_fill(PIC_X, pik_count());
		break;
		
	    case 'H' :
		formatIdx_++;
		break;
		
	    default :
		if (utilStrByteMode.isDigit(format_[formatIdx_])) 
			pik_drv_fill(PIC_X, pik_count());
		else 
			pik_mask();
		break;		
	    } //end switch
	} //end while
	
	// A picture that produced no positions gets code 1 across the whole mask length.
	if (mask_size_ == 0) pik_drv_fill(PIC_X, msk_len_);
	    
    } // end bool_prs. 	    
    
    /**
     * On the filling pass this writes ch into n slots starting at mask_size_ and advances
     * mask_size_ by the full n, but it clips the writes to the room left. For example, msk_len_ 5,
     * mask_size_ 4 and n 3 write one slot and leave mask_size_ at 7.
     */
    private void pik_drv_fill(int ch, int n) {

	if(needLength)
		{
		maskLength += n;
		return;
		}
    int idx = mask_size_;	

    mask_size_ += n;	//adjust computed length to accepted final length

		if(n + idx > msk_len_)
			{
			n = msk_len_ - idx;
		}		
		
	    if (n > 0) {
		for (int i = 0; i < n; i++) msk_[idx + i] = (char)ch;
	    }
		
    } // end pik_drv_fill.
    
    protected String getPosSuff_() {
	return posSuff_.toString();
    }  //end getPosSuff_

    protected char getPad() {
	return pad_;
    } //end getPad
    
    protected String getNegPref_() {
	return negPref_.toString();
    } //end getNegPref_
    
    protected int getMaskLength() {
    	return maskLength;
    } //end getMaskLength
    
    // ALPHA.
    private void alpha_prs() {

        // Each letter takes an optional count, e.g. "U3" fills three positions with code 2, and a
        // bare letter means one.
        while (formatIdx_ < format_.length) {
            switch(format_[formatIdx_]) {

            case 'X' :			//Any char 
                formatIdx_++;
                pik_drv_fill(PIC_X, pik_count());
                break;

            case '#' :			//Numeric char
                formatIdx_++;
                pik_drv_fill(PIC_N, pik_count());
                break;

            case 'U' :			//Upper case
                formatIdx_++;
                pik_drv_fill(PIC_U, pik_count());
                break;
                
            case 'L' :		
                formatIdx_++;
                pik_drv_fill(PIC_L, pik_count());
                break;
                
            case 'A' :		
                Askip_ = true;
                formatIdx_++;
                break;

            case 'H' :			//Hebrew language
                formatIdx_++;
                hebrew_ = true;
                break;

            default :			//Digits: count of any chars
                if (utilStrByteMode.isDigit(format_[formatIdx_]))
                    pik_drv_fill(PIC_X, pik_count());
                else
                    pik_mask();
                break;

            } //end switch
        } // end while

        if (mask_size_ == 0) pik_drv_fill(PIC_X, msk_len_);
        size_ = mask_size_;

        // The positions written by pik_mask are excluded from size_ unless embeded_ is set.
        if (! embeded_) size_ -= mask_chars_;
	    
    } // end alpha_prs. 	
    
    
    /**
     * Reads a run of decimal digits at the cursor (48 is '0'); a missing or zero count yields 1,
     * so "X", "X0" and "X1" all mean one.
     */
    private int pik_count() {

	int n = 0;
	while(formatIdx_<format_.length && utilStrByteMode.isDigit(format_[formatIdx_])) {
	    n = n*10 + (format_[formatIdx_] - 48);
	    formatIdx_++;
	}
	if (n <= 0)
	    n = 1;
	
	return n;
    }

    protected boolean isNegative() {
	return negative_;
    }

    protected boolean withComa() {
	return coma_;
    }

    protected boolean padFill() {
	return Pfill_;
    }

    protected boolean zeroFill() {
	return Zfill_;
    }

    protected int getWholes() {
	return whole_;
    }

    protected boolean isLeft() {
	return left_;
    }

    protected int getSize() {
	return size_;
    }

// parses a sign prefix/suffix: ',' switches from prefix to suffix, ';' ends it
    private void pik_sign() {

	// A '+' spec appends to posPref_, while a '-' spec first clears negPref_, dropping the default
	// '-' that num_prs put there. A ',' moves output to the suffix buffer, and a ';' or the end of
	// the picture stops; e.g. "-(,);" gives the negative prefix "(" and suffix ")".
	boolean pos = (format_[formatIdx_] == '+');
	formatIdx_++;
	StringBuffer add;
	
	if (pos) add = posPref_;
	else 	{
		negPref_.setLength(0);
		add = negPref_;
	}

	while (formatIdx_ < format_.length)
	    switch(format_[formatIdx_]) {
	    case ',' :
		formatIdx_++;
		if (pos) add = posSuff_;
		else     add = negSuff_;
		break;
	    case ';' :
		formatIdx_++;
		return;
	    case '\\' :		//Character escape sign
		// A backslash falls through to the default case, so the escaped character is appended
		// literally, even ',' or ';'.
		formatIdx_++;
		if (formatIdx_ >= format_.length) return;
	    default :
		add.append(format_[formatIdx_]);
		formatIdx_++;
	    } //end switch
    } // end pik_sign.



    // compute the length of the mask
    private int getMaskLen()
        {
		// Counting pass: the parser runs with msk_ unallocated and only sums lengths.
		needLength = true;
		maskLength = 0;
		formatIdx_ = 0;
		prs_all();
		if(picAttr_ == STORAGE_ATTR_NUMERIC && (pref_len_ > 0 || suff_len_ > 0))
			{
			// num_prs adds sign prefix and suffix widths only when msk_ exists, so the counting
			// pass adds them here.
			maskLength += pref_len_ + suff_len_;
			}
		needLength = false;
		
		//reset all default values and buffer
		suff_len_ = 0;
		pref_len_ = 0;
		mask_size_ = 0;
		size_ = 0;
		dec_ = 0;
		whole_ = 0;
		mask_chars_ = 0;
		formatIdx_ = 0;
		zero_ = '\0'; pad_ = '\0';
		dec_pnt_is_first_ = false;
		term_flag_ = false;
		decimal_ = false;
		Askip_ = false;
		trim_ = false;
		Zfill_ = false;
		Pfill_ = false;
		left_ = false;
		coma_ = false;
		negative_ = false;
		embeded_ = false;
		mixed_ = false;
		hebrew_ = false;
		posPref_.setLength(0);
		posSuff_.setLength(0);
		negPref_.setLength(0); 
		negSuff_.setLength(0);
		
		return maskLength;
	}      
    
    private void prs_all() {
        // Attributes outside this switch leave msk_ as an array of zero characters.
        if(!needLength) msk_ = new char[msk_len_];	// creare l'array msk_ solo se serve effettivamente

	switch(picAttr_) {
	case STORAGE_ATTR_NUMERIC:
	    num_prs();
	    break;
	case STORAGE_ATTR_ALPHA:
	    alpha_prs();
	    break;
	case STORAGE_ATTR_BOOLEAN:
	case STORAGE_ATTR_LOGICAL:
	    bool_prs();
	    break;
	case STORAGE_ATTR_DATE:
	    date_prs();
	    break;
	case STORAGE_ATTR_TIME:
	    time_prs();
	    break;
	}
    }

    protected boolean isMixed() {
	return mixed_;
    } //end isMixed

    protected char getZeroPad() {
	return zero_;
    } //end getZeroPad

    // just add a digit or character to the mask.
    private void pik_mask() {

	// A backslash makes the next picture character literal, and an optional count repeats it, e.g.
	// "\X2" writes 'X' twice and adds 2 to mask_chars_.
	char c = format_[formatIdx_];
	if (c == '\\')
	    c = format_[++formatIdx_];
	formatIdx_++;
	int n = pik_count();
	pik_drv_fill(c, n);
	mask_chars_ += n;
    }
    

    protected int getMaskSize() {
	return mask_size_;
    }

    protected String getNegSuff_() {
	return negSuff_.toString();
    }

    protected int getDec() {
	return dec_;
    }

    protected int getMaskChars() {
	return mask_chars_;
    } //end getMaskChars

    protected boolean decInFirstPos() {
	return dec_pnt_is_first_;
    } //end decInFirstPos

    protected char getAttr() {
	return picAttr_;
    } //end getAttr

    protected boolean withTerm() {
	return term_flag_;
    } //end withTerm

    protected String getPosPref_() {
	return posPref_.toString();
    } //end getPosPref_

    /**
     * Measures the run of identical characters starting at the cursor without moving it, e.g.
     * "MMM/" gives 3.
     */
    private int pik_dup() { 
    
	int t, ret;
	t = formatIdx_;
	ret = 1;
	
	char c = format_[t++];

	while(t<format_.length && c == format_[t++]) ret++;
	
	return ret;
    } // end pik_dup. 	

    protected boolean autoSkip() {
		return Askip_;
    } //end autoSkip

    protected boolean embededChars() {
		return embeded_;
    } //end embededChars
    
    protected String getMask()  {

		return new String(msk_);
    }
    
    // Numeric.
    private void num_prs() {
	char ch; // current PIC char
	int n, dup = 0, adjst;
	boolean first = true;

	// negPref_ defaults to "-" unless a '-' sign spec replaces it.
	zero_ = ' ';
	pad_ = ' ';
	negPref_.append('-');
	
	// check for a comma
	for (int i=0;i<format_.length;i++) 
		{
		if ( format_[i] == '+' || format_[i] == '-' ) break;
		// Skips the character after a backslash or 'P' so an escaped or pad 'C' is not read as the
		// comma flag; the scan stops at the first sign spec.
		if (format_[i] == '\\' || format_[i]=='P' ) i++;
		else
		if (format_[i]=='C') coma_=true;		
		}

	while(formatIdx_ < format_.length) {
	    ch = format_[formatIdx_];
	    switch(ch) {

	    case '.' :	
		formatIdx_++;	
		if(needLength) maskLength++; //assumo che il decimal-point con i-space abbia lunghezza = 1
		decimal_ = true;
		// The decimal point writes code '\004' directly rather than through pik_drv_fill, so the
		// counting pass adds it to maskLength by hand.
		if (mask_size_ < msk_len_) msk_[mask_size_] = PIC_N;
		if (mask_size_ == 0) 
				dec_pnt_is_first_ = true;					
		mask_size_++;
		break;

	    case 'A' :
		formatIdx_++;
		Askip_ = true;
		break;

	    case 'C' :
		formatIdx_++;
		coma_ = true;
		break;

	    case 'L' :
		formatIdx_++;
		left_ = true;
		break;

	    case 'N' :
		formatIdx_++;
		negative_ = true;
		break;

	    case 'P' :
		formatIdx_++;
		Pfill_ = true;
		if (formatIdx_ < format_.length)
		    pad_ = format_[formatIdx_++];
		break;

	    case 'Z' :
		formatIdx_++;
		Zfill_ = true;
		if (formatIdx_ < format_.length)
		    zero_ = format_[formatIdx_++];

		break;

	    case '+' :
	    case '-' :
		pik_sign();
		break;

	    default : 
		if (!utilStrByteMode.isDigit(ch) && ch != '#') {
		    pik_mask();
		    break;
		}

			int p = formatIdx_;
	    	if(ch == '#') formatIdx_++;
		n = pik_count();

		pik_drv_fill(PIC_N, n);
		
		// For a lone '#', pik_dup measures the whole '#' run, and only the first digit group adds
		// comma positions, (dup-1)/3. For example, "#######" visits seven single '#' entries and
		// adds 2 comma positions on the first one.
		if (format_[p] == '#') {
					
		    if (n == 1)
			{
			int idx = formatIdx_;
			formatIdx_ = p;
			dup = pik_dup();
			formatIdx_ = idx;
			}
                
		    if (first && (dup>0 || n>1)){
			
			if (n > 1) dup = n;
			if (coma_ && !decimal_) pik_drv_fill(PIC_N, (dup-1)/3);
			first = false;
		    }
		}
		else {
		    // A plain count also adds comma positions, e.g. "7" gives (7-1)/3 = 2.
		    if (coma_ && !decimal_) pik_drv_fill(PIC_N, (n-1)/3);
		}
		if (decimal_) dec_ += n;
		else whole_ += n;
		break;
	    } //end switch
	} // end while



	    // The sign area is as wide as the positive strings, or the negative ones when 'N' is set
	    // and those are longer.
	    pref_len_ = posPref_.length();
	    suff_len_ = posSuff_.length();

	    if (negative_) {
		if (negPref_.length() > pref_len_)
		    pref_len_ = negPref_.length();
		if (negSuff_.length() > suff_len_)
		    suff_len_ = negSuff_.length();
	    }
	    

	    adjst = msk_len_ - pref_len_ - suff_len_; 

	    // With no digit spec, the remaining room becomes whole digits, reduced by a quarter for
	    // commas. For example, msk_len_ 12 with a one-character prefix gives adjst 11, then whole_
	    // 11 - 2 = 9, and the 2 commas below bring it back to 11.
	    if (whole_ == 0 && dec_ == 0) {
		if (mask_size_ < adjst) {
		    whole_ = adjst - mask_size_;
		    if (coma_) whole_ -= whole_ / 4;
		    pik_drv_fill(PIC_N, whole_);
		}
	    }


// add any commas to the mask.
	    if (coma_) {
		// Fills (whole_-1)/3 comma slots after the current end, then rolls mask_size_ back so
		// those slots are not counted again.
		n = (whole_-1)/3;
		pik_drv_fill(PIC_N, n);
		mask_size_ -= n;
	    }

// set all fill chars. (prefix, suffix, middle)
	    adjst = pref_len_;
	    if (pref_len_ > 0 && msk_ != null) {
		// The prefix is made by shifting the mask right by pref_len_ and filling the front with
		// code '\004'; the shift runs only when it fits, but mask_size_ grows either way.
		if (mask_size_+ adjst <= msk_len_)
			{
			for(int i=mask_size_-1; i >= 0; i--) 
				msk_[i+adjst] = msk_[i]; 
	    		for (int i = 0; i < adjst ; i++)
				if(msk_!=null && i<msk_.length) msk_[i] = PIC_N; 
			}
	    mask_size_ += adjst;
	}

	adjst = suff_len_;	
	if (adjst > 0 && msk_ != null) {
	    // The suffix slots are appended after the current end under the same fit check.
	    if (mask_size_+ suff_len_ <= msk_len_)
	    for (int i = 0; i < suff_len_; i++) {
		msk_[mask_size_+ i] = PIC_N; }
	    mask_size_ += adjst;
	}
    }
    
    protected boolean withDecimal() {
		return decimal_;
    } //end withDecimal

    // Date. 
    private void date_prs() {

	char field;
	int d, p, lt = 0;
	boolean japanese = false;
	zero_ = ' ';
	// Counts the "##" and "####" groups seen so far; the ordinal together with the date mode
	// decides which field each group is.
	int time_stmp = 0;	// number of '#' fields seen so far
	hebrew_ = false; 

	if (format_.length == 0 || format_[0] == '\0') {
	    String ds = getDefaultDateMask( environment.getDateMode() );
	    format_ = ds.toCharArray();
	}

	while(formatIdx_ < format_.length) {
	    field = format_[formatIdx_];
	    switch(field) {

	    // For example, mode 'A' with "##/##/####" gives codes 7 and 9 for the two-digit groups and
	    // 6 for the four-digit third group. Mode 'J' with "####/##/##" gives 6, 7 and 9. Runs of
	    // other lengths are consumed without filling anything.
	    case '#' :
		d = pik_dup();
		if (d == 2) {
		    lt = 0;
		    time_stmp++;
		    if (!hebrew_) {
			switch(environment.getDateMode()) {
			case 'A' :
			    if (time_stmp == 1) lt = PIC_MMD;
			    else if (time_stmp == 2) lt = PIC_DD;
			    else if (time_stmp == 3) lt = PIC_YY;
			    break;
			case 'B' : case 'E' :
			    if (time_stmp == 1) lt = PIC_DD;
			    else if (time_stmp == 2) lt = PIC_MMD;
			    else if (time_stmp == 3) lt = PIC_YY;
			    break;
			case 'J' : case 'S' :
			    if (time_stmp == 1) lt = PIC_YY;
			    else if (time_stmp == 2) lt = PIC_MMD;
			    else if (time_stmp == 3) lt = PIC_DD;
			    break;
			}
		    }
		    if (lt != 0) pik_drv_fill(lt, 2);
		}
		else if (d == 4) {
		    lt = 0;
		    time_stmp++;
		    if (!hebrew_) {
			switch(environment.getDateMode()) {
			case 'A' : case 'B' : case 'E' :
			    if (time_stmp == 3) lt = PIC_YYYY;
			    break;
			case 'J' : case 'S' :
			    if (time_stmp == 1) lt = PIC_YYYY;
			    break;
			}
		    }
		    if (lt != 0) pik_drv_fill(lt, 4);
		}
		formatIdx_ += d;
		break;
		
	    // Runs of 2 or 4 characters (5 or 6 when hebrew_ is set) become a year field; any other
	    // length sends only the first 'Y' to pik_mask.
	    case 'Y' :	
		d = pik_dup();
		lt = 0;
		switch(d) {
		case 2 :
		    if (! hebrew_) lt = PIC_YY;
		    break;
		case 4 :
		    if(!hebrew_) lt = PIC_YYYY;
		    else lt = PIC_HYYYYY;
		    break;
		case 5 : case 6 :	
		    if (hebrew_)
			lt = PIC_HYYYYY;
		    break;
		}
		if (lt != 0) {
		    formatIdx_ += d;
		    pik_drv_fill(lt, d);
		}
		else {
		    pik_mask();
		}
		break;
		
	    case 'M' :
		d = pik_dup();
		lt = 0;
		// "MM" gives code 7, a run of 3 to 10 gives code 8 over its whole length, and a single or
		// longer run is literal.
		if (d == 2) lt = PIC_MMD; 
		else if (d > 2) {
		    lt = PIC_MMM;
		    if (d > 10) lt = 0;
		}
		if (lt != 0) {
		    formatIdx_ += d;
		    pik_drv_fill(lt, d);
		}
		else {
		    pik_mask();
		}
		break;
		
	    case 'W' :
		d = pik_dup();
		p = d;
		// A single 'W' fills one position; an unsupported run length sets p to 0, so the run is
		// consumed and nothing is filled.
		if (d == 1)
		    lt = PIC_W;
		else {
		    if (hebrew_) {
			if (d == 5) lt = PIC_WWW;
			else p = 0;
		    }
		    else {
			if (d > 2 &&
			    d <= 10) lt = PIC_WWW;
			else p = 0;
		    }
		}
		formatIdx_ += d;
		pik_drv_fill(lt, p);
		break;

	    case 'D' :	
		d = pik_dup();
		lt = 0; 
		switch(d) {
		case 4 :
		    if (!hebrew_) lt = PIC_DDDD;
		    else pik_mask();
		    break;
		case 3 :
		    if (! hebrew_) lt = PIC_DDD;
		    else if (hebrew_) lt = PIC_HDD;
		    break;
		case 2 :
		    if (! hebrew_) lt = PIC_DD;
		    else lt = PIC_HDD;
		    break;
		case 1:
		default:
		    pik_mask();
		    break;
		}
		if (lt != 0) {
		    pik_drv_fill(lt, d);
		    formatIdx_ += d;
		}
		break;

	    // A '/' becomes the date separator character supplied by the environment.
	    case '/' :		//Date separator
		formatIdx_++;
		pik_drv_fill(environment.getDate(), 1);
		break;
		
	    case 'A' :		//Autoskip
		formatIdx_++;
		Askip_ = true;
		break;

	    case 'H' :		//Hebrew language
		formatIdx_++;
		break;

	    case 'L' :		
		if (hebrew_) {
		    formatIdx_++;
		    pik_drv_fill(PIC_HL, 1);
		}
		else {
		    pik_mask();
		    break;
		}
		break;
		
	    case 'T' :		//Trim initial and trailing blanks
		formatIdx_++;
		trim_ = true;
		break;
		
	    case 'J' :
		// Only with the Japanese default locale do runs of 1, 2 or 4 'J' get their own codes and
		// mark the mask as Japanese; other run lengths are consumed and fill nothing.
		if(utilStrByteMode.isLocaleDefLangJPN()) {
	    		d = pik_dup(); p = d;
	    		japanese = true;
			switch(d) {
	    			case 4: lt = PIC_JY4; break;
	    			case 2: lt = PIC_JY2; break;
	    			case 1: lt = PIC_JY1; break;
	    			default: p = 0; japanese = false; break;
			}
		formatIdx_ += d;	
		pik_drv_fill(lt, p);
		}
		else pik_mask();
		break;
			
	    case 'S' : 	
		if(utilStrByteMode.isLocaleDefLangJPN()) {
	    		d = pik_dup(); p = d;
			// Runs of 2, 4 or 6 'S' fill code 27; other run lengths are consumed with p set to 0.
			if (d != 2 && d != 4 && d != 6 ) p = 0;	
			lt = 27;	
			formatIdx_ +=d;
			pik_drv_fill(lt, p);
		}	
		else pik_mask();
		break;		

	    case 'Z' :
		formatIdx_++;
		Zfill_ = true;
		if (formatIdx_ < format_.length)
		    zero_ = format_[formatIdx_++];
		break;
			
	    default :
		pik_mask();
	    } //end switch
	} //end while

	// This runs only on the filling pass, since msk_ is null while counting; the codes replaced
	// are the ones the 'Y' case writes for two- and four-digit years.
	if (!needLength && japanese)
		{
		// with a Japanese era in the mask, the year placeholders get their era forms
	    	for(int i=0;i < msk_.length; i++) 
			if (msk_[i] == PIC_YY) msk_[i] = PIC_YJ;	
			else if (msk_[i] == PIC_YYYY) msk_[i] = 'Y';
		}

    } // end date_prs. 
    
} //end PIC
