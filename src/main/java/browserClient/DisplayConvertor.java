package browserClient;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

//*******************************************************************
public class DisplayConvertor implements PICInterface, ExpressionInterface, ConstInterface
{
//*******************************************************************
	private Environment environment;
	private ClientManager clientManager;
	private GUIManager guiManager;

	private UtilStrByteMode utilStrByteMode;
	private UtilDateJpn utilDateJpn;

	// Date separator character taken from the environment
	private int DATECHAR;

//--------------------------------------------------
	protected DisplayConvertor(ClientManager clientManager)
//--------------------------------------------------
	{
		this.clientManager = clientManager;
		this.environment = this.clientManager.getEnvironment();
		this.guiManager = this.clientManager.getGUIManager();
		DATECHAR = environment.getDate();
		this.utilStrByteMode = this.clientManager.getUtilStrByteMode();
		this.utilDateJpn = this.clientManager.getUtilDateJpn();
	}
	/*****************************************************************
	*      Name:     disp2mg( String disp, String byteMode, PIC pic)
	*      Action:   <disp> uses the format <pic> to convert to the internal
	*                representation of the value, and returns that
	*                representation.
	*      Params:   IN  <disp>, the display representation
	*                IN  <byteMode>, the range string of the field
	*                IN  <pic>, the context-field description
	* Return Value:    The internal version of the value.
	*
	******************************************************************/
	public String disp2mg( String disp, String byteMode, PIC pic )
	{
		String values;
		values = "";

		switch( pic.getAttr() )
		{
			case STORAGE_ATTR_BOOLEAN:
			case STORAGE_ATTR_LOGICAL:
				values = toLogical( disp, pic, byteMode );
				break;
			case STORAGE_ATTR_NUMERIC:
				values = toNum( disp, pic, byteMode );
				break;

			case STORAGE_ATTR_ALPHA:
				values = toAlpha( disp, pic, byteMode );
				break;

			case STORAGE_ATTR_TIME:
				values = toTime( disp, pic, byteMode );
				break;

			case STORAGE_ATTR_DATE:
				values = toDate( disp, pic, byteMode );
				break;

			default:
				break;
		}

		return( values );
	} //disp2mg

	/*****************************************************************
	/	mg2disp converts an internal value to a
	/	a presentation value to be displayed.
	/	@param mg_src is the internal value to be converted.
	/	@param byteMode is the range string of the field
	/	@param pic is the PIC description of the mg_src
	/
	/	@return the presentation value 
	*******************************************************************/
	public String mg2disp(String mg_src,String byteMode, PIC pic )
	{
		return mg2disp(mg_src, byteMode, pic, false);
	}

	/*****************************************************************
	/	mg2disp converts an internal value to a
	/	a presentation value to be displayed.
	/	@param mg_src is the internal value to be converted.
	/	@param byteMode is the range string of the field
	/	@param pic is the PIC description of the mg_src
	/	@param item forces an alpha value to be filled from the
	/	field's range.
	/
	/	@return the presentation value 
	*******************************************************************/
	public String mg2disp(String mg_src, String byteMode, PIC pic, boolean item)
	{
		String values;
		String byteStr = ( byteMode == null ) ? "" : byteMode;
		values = "";

		switch( pic.getAttr() )
		{
			case STORAGE_ATTR_LOGICAL:
			case STORAGE_ATTR_BOOLEAN:
				values = fromLogical( mg_src, pic, byteStr );
				break;
			case STORAGE_ATTR_NUMERIC:
				values = fromNum( mg_src, byteStr, pic );
				break;

			case STORAGE_ATTR_ALPHA:
				values = fromAlpha( mg_src, pic, byteStr, item );
				break;

			case STORAGE_ATTR_DATE:
				values = fromDate( mg_src, pic, byteStr );
				break;

			case STORAGE_ATTR_TIME:
				values = fromTime( mg_src, pic, byteStr );
				break;

			case STORAGE_ATTR_BLOB:
				values = mg_src;
				break;	

			default:
				break;
		}

		return( values );
	} 

	/*****************************************************************
	/	fillAlphaByRange takes the toString() value of a java field value (ie the 
	/	value to be displayed) and completes/fills the value to a 
	/	range value if possible. Otherwise the value is returned
	/	as is.
	/
	/	This function does a case-sensitive first, case-insensitive second
	/	search of the discrete range values, and a continuous range check,
	/	then completes the value by prefix against the discrete values.
	/
	/	@param continuousRangeValues is all the continuous range values for the field
	/	@param discreteValues are all the discreteValues 
	/	@param fieldValue is the field's toString value
	/
	/	@return a matched range value or the toString
	/	value if there was no match
	******************************************************************/
	private String 
		fillAlphaByRange(Vector continuousRangeValues, Vector discreteValues, 
                                 String fieldValue)
	{
		String rval;
		rval = fillAlphaByDiscreteRangeValues( discreteValues, fieldValue );
		if( rval == null )
		{
			rval = fillAlphaByContinuousRangeValues( continuousRangeValues, fieldValue );
			if( rval == null )
			{
				if( discreteValues != null )
					rval = completeAlphaByRange( discreteValues, fieldValue );
				// finally leave it as is
				if( rval == null )
					rval = fieldValue;
			}
		}
		return( rval );
	}
	/*****************************************************************
	/	fillAlphaByDiscreteRangeValues looks up the toString() value of a
	/	java field value (ie the value to be displayed) in the discrete
	/	range values. This function does a case-sensitive search first,
	/	and a case-insensitive second.
	/	@param discreteValues are all the range values for a discrete range set
	/	@param fillValue is the field's toString value
	/
	/	@return a matched range value, or null if there was no match
	/	or the range values are null
	******************************************************************/
	protected 
		String 
		fillAlphaByDiscreteRangeValues(Vector discreteValues, String fillValue) 
	{
		String d = XMLparser.rtrim( fillValue );
		String nonCaseMatch = null;
		String rval = null;
		if( discreteValues != null )
		{
			int ndv = discreteValues.size();
			for( int i=0; i<ndv; i++)
			{
				String v = (String) discreteValues.elementAt( i );
				if( d.equals( v ) )
				{
					rval = v;
					break;
				}
				else if( d.equalsIgnoreCase( v ) )
					nonCaseMatch = v;
			}
			if( rval == null )
				rval = nonCaseMatch;
		}
		return( rval );
	}
	/*****************************************************************
	/	fillAlphaByContinuousRangeValues checks if the toString() value
	/	of a java field value lies within one of the continuous ranges.
	/
	/	@param continuousRangeValues is all the range values, as
	/	lower/upper pairs
	/	@param fillValue is the field's toString value
	/
	/	@return the trimmed value if it lies in a range, otherwise null
	******************************************************************/
	protected String fillAlphaByContinuousRangeValues(Vector continuousRangeValues, String fillValue)
	{
		String d = XMLparser.rtrim( fillValue );
		if( continuousRangeValues != null )
		{
			int i;
			for( i = 0; i < continuousRangeValues.size(); /* adv in loop */ )
			{
				String l = (String) continuousRangeValues.elementAt(i++);
				String u = (String) continuousRangeValues.elementAt(i++);
				if( d.compareTo( l ) >= 0 && d.compareTo( u ) <= 0 )
				{
					return( d );
				}
			}
		}
		return( null );
	}

	/*****************************************************************
	/	completeAlphaByRange finds the range value that shares the
	/	longest prefix with the value, case-sensitive first and
	/	case-insensitive second.
	/
	/	@param discreteValues are the range values
	/	@param fillValue is the field's toString value
	/
	/	@return the best matching range value or null
	******************************************************************/
	protected String completeAlphaByRange(Vector discreteValues, String fillValue)
	{
		int[] bestLen = new int[2];
		String[] best = new String[2];
		int caseSensitive = 0;
		int caseInsensitive = 1;

		for( int pass = caseSensitive; pass == caseSensitive || pass == caseInsensitive; pass++ )
		{
			String value = ( pass == caseSensitive ) ? fillValue : fillValue.toLowerCase();
			String d = XMLparser.rtrim( value );
			for( int i = 0; i < discreteValues.size(); i++ )
			{
				boolean mismatch = false;
				int matched = 0;
				String v;
				if( pass == caseSensitive )
					v = (String) discreteValues.elementAt( i );
				else
					v = ((String) discreteValues.elementAt( i )).toLowerCase();
				for( int k = 0; k < d.length() && k < v.length(); k++ )
				{
					if( d.charAt( k ) != v.charAt( k ) )
					{
						mismatch = true;
						break;
					}
					matched++;
				}
				if( matched > bestLen[pass] && !mismatch )
				{
					best[pass] = (String) discreteValues.elementAt( i );
					bestLen[pass] = matched;
				}
			}
		}
		if( best[caseSensitive] != null )
			return( best[caseSensitive] );
		if( best[caseInsensitive] != null )
			return( best[caseInsensitive] );
		return( null );
	}

	public static class IntRef
	{
		public int val;
		public IntRef( int value ) { val = value; }
	}

	private static class DateNameParams
	{
		public char [] out;
		public int outIdx;
		public int len;
		public DateNameParams(char [] out, int outIdx, int len)
		{
			this.out = out;
			this.outIdx = outIdx;
			this.len = len;
		}
	}
	public static class DateBreakParams
	{
		public int year  = 0;
		public int month = 0;
		public int day   = 0;
		public int doy   = 0;
		public int dow   = 0;
		public DateBreakParams() {}
		public DateBreakParams( int y, int m, int d, int doy, int dow )
		{
			this.year = y;
			this.month = m;
			this.day = d;
			this.doy = doy;
			this.dow = dow;
		}
	}
	protected DateBreakParams getNewDateBreakParams() { return new DateBreakParams(); }
	public static class TimeBreakParams
	{
		public int hour;
		public int minute;
		public int second;
		public TimeBreakParams() {}
		public TimeBreakParams( int h, int m, int s )
		{
			this.hour = h;
			this.minute = m;
			this.second = s;
		}
	}
	protected TimeBreakParams getNewTimeBreakParams() { return new TimeBreakParams(); }

	/* Fills the time <time> into the mask <my_dest> governed by <pic> */
	private String time_2_a_pic
	( 
		String my_dest,
		int    numBytes, 
		int    time,
		PIC    pic,
		boolean ignore
	)
	{
		int hours=0, min = 0, sec = 0			;
		char[] dest					;
		int             dest_pos, meridian		;

		dest = my_dest.toCharArray();

		TimeBreakParams tbp = new TimeBreakParams( hours, min, sec );
		time_break( tbp, time );
		hours	= tbp.hour	;
		min	= tbp.minute	;
		sec	= tbp.second	;

		if(pic.getMaskSize() > numBytes)
		{
			char_memset( dest, 0, '*', numBytes );
			return( String.valueOf(dest) );
		}

		if(pic.zeroFill() && time == 0)
		{
			if(ignore)
			{
				/* only the placeholder positions get the pad character */
				for(int i = 0; i < pic.getMaskSize(); i++)
				{
					if(dest[i] <= '\u001f')
						dest[i] = pic.getZeroPad();
				}
				return( String.valueOf(dest) );
			}
			char_memset(dest, 0, pic.getZeroPad(), pic.getMaskSize());
			return( String.valueOf(dest) );
		}

		meridian = 0;
		dest_pos = 0;
		int maskSize = pic.getMaskSize();

		int iHourPos = -1;
		while(dest_pos < maskSize)
		{
			switch(dest[dest_pos])
			{
				case PIC_HH: /* hours, written once am/pm is known */
					iHourPos = dest_pos;
					dest_pos += 2; /* skip over */
					break;

				case PIC_MMT: /* minutes */
					int_2_a(dest, dest_pos, 2, min, '0');
					dest_pos += 2; /* skip over */
					break;

				case PIC_SS: /* seconds */
					int_2_a(dest, dest_pos, 2, sec, '0');
					dest_pos += 2; /* skip over */
					break;

				case PIC_PM: /* am/pm */
					{
						meridian = 1;
						hours %= 24;
						if( hours >= 12  &&  hours != 0)
						{
							char_memcpy(dest, dest_pos, String.valueOf("pm").toCharArray(), 0, 2);
						}
						else
						{
							char_memcpy(dest, dest_pos, String.valueOf("am").toCharArray(), 0, 2);
						}
					}
					dest_pos += 2;
					break;

				default:
					++dest_pos;
					break;
			}
		}
		if( iHourPos >= 0 )
		{
			if(meridian != 0)
			{
				hours %= 24 ;
				if(hours == 0)
					hours = 12 ;
				else
				{
					hours %= 12 ;
					if(hours == 0) hours = 12 ;
				}
			}
			int_2_a(dest, iHourPos, 2, hours, meridian != 0 && hours < 10 ? ' ' : '0');
		}
		return( String.valueOf(dest) );
	}

	protected String time_2_a
	( 
		String dest,
		int numBytes, 
		int time,
		String byteMode
	)
	{
		String rval;
		
		PIC pic = new PIC( byteMode, STORAGE_ATTR_TIME, clientManager );
		String pattern = dest != null ? dest : pic.getMask();
		rval = time_2_a_pic
		( 
			pattern, numBytes, time,
			pic, false
		);
		return( rval );
	}

	/* Convert internal time value to a display string */
	private String fromTime( String source, PIC pic, String byteMode)
	{
		String values;
		values = "";

		NUM_TYPE num = new NUM_TYPE( source, clientManager );
		values = time_2_a_pic
		( 
			pic.getMask(), pic.getMaskSize(), num.NUM_2_ULONG(), 
			pic, false
		);

		return( values );
	}

	private void char_memset(char[] dest, int loc, char fill_char, int count)
	{
		if(count <= 0) return;
		for(int i = count -1; i>=0; i--)
			dest[loc + i] = fill_char;
	}
	private void char_memcpy(char[] dest, int loc, char[] src, int src_loc, int count)
	{
		if(count <= 0) return;

		for(int i = 0; i < count; i++)
			dest[loc + i] = src[src_loc + i];
	}
	private static void char_memmove(char[] dest, int dest_loc, char[] src, int src_loc, int count)
	{
		if(count <= 0) return;
		char[] data = new char[count];
		for(int i = 0; i < count; i++)
			data[i] = src[src_loc + i];
		for(int i = 0; i < count; i++)
			dest[dest_loc + i] = data[i];
	}
	private int lib_a_fill(char[] my_dest, int start, int len, int numByte, int fill_char)
	{
		if(fill_char == 0)
		{
			len -= numByte;
			if(len > 0 && numByte > 0)
			{
				char_memcpy(my_dest, start, my_dest, numByte, len);
				char_memset(my_dest, start + len, ' ', numByte);
			}
		}
		else
		{
			if(numByte > 0) char_memset(my_dest, start, (char) fill_char, numByte);
		}

		return(len);
	}
	protected static void time_break( TimeBreakParams tbp, int timval )
	{
			if( timval <= 0 )
			{
				tbp.second	= tbp.minute = tbp.hour = 0	;
				return						;
			}						

			tbp.hour	= (timval/3600)			;
			timval		-= (tbp.hour*3600)		;
			tbp.minute	= (timval/60)			;
			tbp.second	= timval-(tbp.minute*60)	;
	}
	/* Writes <value> right aligned into <len> characters of <my_dest> */
	private int int_2_a(char[] my_dest, int start, int len, int value, char fill_char)
	{
		int negative_value, digit, dest_pos;

		negative_value = (value < 0 ? 1 : 0);

		if(len <= 0) return( 0 );
		value = Math.abs(value) ;
		dest_pos = len ;
		do
		{
			digit  = value % 10	;
			value /= 10 		;
			my_dest[start + --dest_pos] = (char)('0' + digit);
		}
		while(dest_pos > 0 && value != 0);

		if(negative_value != 0  &&  dest_pos > 0)
			my_dest[start + --dest_pos] = '-'                    ;		

		return lib_a_fill(my_dest, start, len, dest_pos, fill_char);
	}

	protected int time_magic(  )
	{
		int t=0 ;
		int hrs;
		int minn;
		int secs;

		Calendar theCalendar = Calendar.getInstance();
		hrs  = theCalendar.get(Calendar.HOUR_OF_DAY);
		minn = theCalendar.get(Calendar.MINUTE);
		secs  = theCalendar.get(Calendar.SECOND);

		t += hrs * 3600;
		t += minn * 60;
		t += secs;
		return( t );
	}

	protected static boolean toBoolean( String in )
	{
		return in.equals( "1" );
	}
	protected static boolean toBoolean( char in )
	{
		if ( in != '1') return false;
		return true;
	}
	private String toTime (String src, PIC pic, String byteMode)
	{
		String rval = "";

		NUM_TYPE num = new NUM_TYPE(clientManager);
		int time = a_2_time(src.trim(), pic);
		num.NUM_4_LONG(time);
		rval = num.toXMLrecord();
		return( rval );
	}

	/*
	* Name:    a_2_time
	* Action:  Scans the display string <src> according to the mask of <pic>.
	* ReVal:   the time in seconds, or 0 on error.
	*/
	protected int a_2_time( String src, PIC pic )
	{
		char[] csrc;
		char[] mask;

		csrc = src.toCharArray();
		mask = pic.getMask().toCharArray();
		return a_2_time( csrc, csrc.length, mask, pic );
	}

	/**
	 * Scans the first <numBytes> characters of <source> according to <mask>
	 * and returns the time in seconds, or 0 if minutes or seconds are invalid.
	 */
	protected int a_2_time( char[] source, int numBytes, char[] mask, PIC pic )
	{
		NUM_TYPE num;
		int hours = 0;
		int mint = 0;
		int seconds = 0;
		int time = 0;
		boolean meridian = false;
		boolean pm = false;
		char [] csrc;
		char [] cmask;
		int j, i = 0;

		num = new NUM_TYPE(clientManager) ;
		csrc  = source;
		cmask = mask;

		j = cmask.length>numBytes ? numBytes : cmask.length;
		for( i = 0; i < j; )
		{
			switch( cmask[i] )
			{
				case PIC_HH: /* hours */
					hours = num.a_2_long( new String( csrc, i, 2 ) );
					i += 2;
					break;

				case PIC_MMT: /* minutes */
					mint = num.a_2_long( new String( csrc, i, 2 ) );
					i += 2;
					break;

				case PIC_SS: /* seconds */
					seconds = num.a_2_long( new String( csrc, i, 2 ) );
					i += 2;
					break;

				case PIC_PM: /* am/pm */
					meridian = false;
					/* Sometimes the letter cases of am/pm are mixed */
					char a, b;
					a = Character.toUpperCase( csrc[i++] );
					b = Character.toUpperCase( csrc[i++] );
					if( b == 'M' )
					{
						if( 'A' == a )
						{
							meridian = true;
							pm = false;
						}
						if( 'P' == a )
						{
							meridian = true;
							pm = true;
						}
					}
					break;

				default:
					++i;
					break;
			}
		}

		if ((seconds > 59) || (mint > 59)) return(0); /* invalid time */

		/* Only take account of AM/PM values if we actually have seen meridian */
		if(meridian)
		{
			if(pm == true)
			{
				if(hours < 12)
					hours += 12;
			}
			else if(hours == 12)
				hours = 0;
		}

		time = hours * 3600 + mint * 60 + seconds;

		return(time);
	}

	/*******************************************************************
	 *  Copies the characters of <dest> into the placeholder positions
	 *  of <cmask>; the other mask characters are kept.
	 */
	private String win_data_cpy(char[] cmask, int max, char[] dest )
	{
		int		cm, cd, sl;
		char[]	ms;
		String str;

		ms = new char[max];
		if( utilStrByteMode.isLocaleDefLangDBCS() )
		{
			sl = 0;
			for (cm = 0, cd = 0; cm < max  &&  sl < max; ++cm)
			{
				if (cmask[cm] > '\u001f')
				{
					ms[sl++] = cmask[cm];
				}
				else
				{
					if( cd < dest.length )
					{
						String oneChar = new String( dest, cd, 1 );
						/* a double-byte character takes two placeholder positions */
						if( utilStrByteMode.lenB( oneChar )==2 )
						{
							if( cm+1 < max )
							{
								if( cmask[cm+1] <= '\u001f' )
								{
									ms[sl++] = dest[cd++];
									++cm;
								}
								else
									ms[sl++] = ' ';
							}
							else
								ms[sl++] = ' ';
						}
						else
						{
							ms[sl++] = dest[cd++];
						}
					}
					else
						ms[sl++] = ' ';
				}
			}
			str = new String(ms);
			String rval = str.substring(0,sl);
			return( rval );
		}

		/* SBCS world */
		for (cm = 0, cd = 0; cm < max; ++cm)
		{
			if (cmask[cm] > '\u001f')
			{
				ms[cm] = cmask[cm];
			}
			else
			{
				if( cd < dest.length )
					ms[cm] = dest[cd++];
				else
					ms[cm] = ' ';
			}
		}
		String rval = String.valueOf(ms);
		return( rval );
	}



	private String fromDate( String source, PIC pic, String byteMode)
	{
		int lval;
		NUM_TYPE num = new NUM_TYPE( source, clientManager );

		lval = num.NUM_2_ULONG();
		String dest = to_a_pic_datemode( pic.getMask(), pic.getMaskSize(), lval, pic, false, false);
		return (dest);	
	}

	protected int date_4_calender(int year, int month, int day, int doy, boolean dateMode) 
	{
		boolean xyear;

		if(year % 4 == 0  &&  (year % 100 != 0  ||  year % 400 == 0))
		{
			xyear = true;
		}
		else
		{
			xyear = false;
		}

		if(dateMode) // DOY_MODE
		{
			if(doy == 0) return 0;
			if((doy > 366  ||  (!xyear  &&  doy > DAYSINYEAR)))
				return 1000000000;
		}
		else
		{
			if((day == 0 &&  month == 0 &&  year == 0))
				return 0;
			if((day == 0 ||  month == 0 ||  year == 0 ||  (month > 12)))
				return 1000000000;
		}
		--year; /* count only the completed years */

		int d400 = year / 400;
		year -= d400 * 400;
		int d100 = year / 100  ;
		year -= d100 * 100;
		int d4 = year / 4;
		year -= d4 * 4;

		if( ! dateMode ) // DOY_MODE
		{
			int tm;
			int tmn;

			/* Calculate day's position in year */
			tm = PICInterface.date_day_tab[month -1];
			tmn = PICInterface.date_day_tab[month];
			if(xyear && month > 1  )
			{
				++tmn;
				/* january has no leap day */
				if(month > 2)
				{
					++tm;
					/* february has no leap day */
				}
			}

			if(day > tmn - tm)
				return( 1000000000 );

			doy = tm + day;
		}

		return( d400 * DAYSINFOURCENT + d100 * DAYSINCENTURY + d4 * DAYSINFOURYEAR + year * DAYSINYEAR + doy);
	}


	/**
	* @param dest the mask to fill, or null for the mask of <pattern>
	* @param numBytes the size of the destination
	* @param date the date value
	* @param pattern the date picture
	*/
	protected String to_a( String dest, int numBytes, int date, String pattern )
	{
		return( to_a_datemode( dest, numBytes, date, pattern, false ) );
	}

	/**
	* @param dest the mask to fill, or null for the mask of <pattern>
	* @param numBytes the size of the destination
	* @param date the date value
	* @param pattern the date picture
	* @param isDateModeDOY_MODE passed on to the date breaking
	*/
	private String to_a_datemode ( String dest, int numBytes, int date, String pattern, boolean isDateModeDOY_MODE )
	{
		PIC pic = new PIC( pattern, STORAGE_ATTR_DATE, clientManager );
		String mask = ( dest != null ) ? dest : pic.getMask();
		return( to_a_pic_datemode( mask, numBytes, date, pic, false, isDateModeDOY_MODE ) );
	}

	/**
	* Returns the date value read from <csrc> according to <mask>.
	*
	* @param csrc the display characters
	* @param src_size the number of characters in <csrc>
	* @param pic the date picture
	* @param mask the mask characters
	* @param isTrims not used
	* @return the date value
	*/
	protected int a_2_date_pic_datemode( char[] csrc,int src_size,PIC pic,char[] mask,boolean isTrims )
	{
		int src_pos = 0, mask_pos = 0;
		int year = 0, month = 1, day = 1, doy = 1;
		int incDate = 0;  /* increment date by */
		int traznul = 0;
		int buhuLen;
		boolean hasYear = false, in_mask = false, doy_flag = false;
		IntRef dataPos = new IntRef( 0 );

		int maxSize = Math.min( src_size, pic.getMaskSize() );

		for( buhuLen = 0; buhuLen < src_size; ++buhuLen )
			if( csrc[buhuLen] != '0' && csrc[buhuLen] != ' ' ) break;

		if ( buhuLen == src_size ) return 0; 	/* all zeros or blanks */

		while( src_pos + mask_pos < maxSize )
		{
			switch( mask[src_pos + mask_pos] )
			{
				case PIC_YY: /* 2-digit year */
				{
					hasYear = true;
					in_mask = true;
					int y2 = date_a_2_i( csrc, 2, src_pos );
					src_pos += 2;
					if( y2 == 0 ) traznul = 1;
					int cent = environment.getCentury() % 100;
					if( y2 < cent ) y2 += 100;
					year = y2 + ( environment.getCentury() - cent );
					if( environment.getDateMode() == 'B' )
						year -= DATE_BUDDHIST_GAP;
					break;
				}

				case PIC_YYYY: /* 4-digit year */
				{
					hasYear = true;
					in_mask = true;
					int dif = 0;
					while( src_pos + dif < maxSize && csrc[src_pos + dif] != DATECHAR && dif < 4 ) ++dif;
					int countDigit = 0;
					while( src_pos + countDigit < maxSize 
						&&  utilStrByteMode.isDigit( csrc[src_pos + countDigit] ) 
						&&  countDigit < 4 ) ++countDigit;

					if( dif < 4 && maxSize < mask.length )
					{
						/* pad a short year with leading zeros */
						move_date( csrc, src_pos, 4 - dif, maxSize );
						maxSize += 4 - dif;
					}

					year = date_a_2_i( csrc, 4, src_pos );
					src_pos += 4;

					if( year == 0 ) traznul = 1;

					/* Century needs to be inserted */
					if( countDigit <= 2 )
					{
						int cent = environment.getCentury() % 100;
						if( year < cent ) year += 100 ;
						year += environment.getCentury() - cent;
					}
					if( environment.getDateMode() == 'B' )
						year -= DATE_BUDDHIST_GAP;
					break;
				}

				case PIC_MMD: /* month */
					in_mask = true;
					if( csrc[src_pos + 1] == DATECHAR && maxSize < mask.length )
					{
						/* Put a zero in front of a one-digit month */
						move_date( csrc, src_pos, 1, maxSize );
						++maxSize;
					}
					month = date_a_2_i( csrc, 2, src_pos );
					src_pos += 2;
					break;

				case PIC_MMM: /* month name */
					in_mask = true;
					dataPos.val = src_pos;
					month = date_MMM_2_m( csrc, mask, dataPos, maxSize );
					src_pos = dataPos.val;
					break;

				case PIC_DD: /* day */
					in_mask = true;
					if( csrc[src_pos + 1] == DATECHAR && maxSize < mask.length )
					{
						/* Put a zero in front of a one-digit day */
						move_date( csrc, src_pos, 1, maxSize );
						++maxSize;
					}
					day = date_a_2_i( csrc, 2, src_pos );
					src_pos += 2;
					break;

				case PIC_DDD: /* day of year */
					in_mask = true;
					doy_flag = true;
					doy = date_a_2_i( csrc, 3, src_pos );
					src_pos += 3;
					break;

				case PIC_DDDD: /* day with ordinal suffix */
					in_mask = true;
					day = date_a_2_i( csrc, 2, src_pos );
					src_pos += 4;
					break;

				case PIC_HYYYYY:
				case PIC_HL:
				case PIC_HDD:
					++src_pos;
					break;

				case PIC_YJ:  /* JPN Year - 2 digits */
					{
						hasYear = true;
						in_mask = true ;
						int y2 = date_a_2_i( csrc, 2, src_pos ) ;
						src_pos += 2  ; 
						String eraName = utilDateJpn.getEraNameStrInDate( new String(csrc), pic.getMask(), 0 );
						if( eraName == null ) return( 0 );
						int eraLen = utilDateJpn.getEraNameLenInPicture( pic.getMask(), 0 );
						if( eraLen == 0 ) return( 0 );
						int jy = utilDateJpn.date_jpn_yr_4_a( eraName, eraLen );
						if( jy == 0 ) return( 0 );

						year =  jy + y2 - 1;

						if(year == 0) traznul = 1 ;
						break;
					}

				default:
					if( utilStrByteMode.isLocaleDefLangDBCS()
						&&  !utilStrByteMode.isHalfWidth( csrc[src_pos] ) 
						&&  utilStrByteMode.isHalfWidth( mask[src_pos + mask_pos] ))
					{
						/* A single-byte from mask maps to a double-byte in value */
						++mask_pos;
					}
					++src_pos;
					break;
			}
		}

		if(day == 0 && month == 0 && traznul != 0)
			return( 0 );

		if(!in_mask) return( 0 );

		if(incDate > 0) year += incDate;

		if(year == 0  &&  !hasYear)
		{
			year = date_sys().year;
		}

		return date_4_calender( year, month, day, doy, doy_flag);
	}

	private int date_MMM_2_m(char[] dat, char[] mask, IntRef dataPos, int max)
	{
		int i, incMask, startPos;
		String block;
		int buuhLen;

		incMask = date_msk_cnt( mask, dataPos.val, max - dataPos.val);
		startPos = dataPos.val;
		dataPos.val += incMask;

		buuhLen = mem_trim( dat, startPos, incMask );

		if( buuhLen == 0 ) return 0 ;	

		block = new String( dat, startPos, buuhLen );

		for( i=1; i<PICInterface.date_month_str.length; i++)
		{
			if( PICInterface.date_month_str[i].substring(0,buuhLen).equalsIgnoreCase( block ))
			{
				return( i );
			}
		}

		return( 0 );
	}

	private int mem_trim( char[] m, int posn, int len)
	{
		char[] my_m = m;
		int i=posn+len-1;

		while( len > 0 && len < m.length && ( my_m[i] == ' ' || my_m[i] == '\0'))
		{
			--len ;
			--i;
		}

		return( len );
	}
	private int date_a_2_i(char[] src, int len, int src_pos)
	{
		int ival;
		char[] ssrc = new char[len];
		NUM_TYPE num = new NUM_TYPE(clientManager);

		for( int i=0; i < len; i++)
			ssrc[i] = src[src_pos + i];

		String st = String.valueOf(ssrc);
		ival = num.a_2_long( st );
		return( ival );
	}
	private int date_a_2_i(String src, int len, int src_pos)
	{
		NUM_TYPE num = new NUM_TYPE(clientManager);
		String st;
		try
		{
			st = src.substring( src_pos, src_pos + len );
		}
		catch ( StringIndexOutOfBoundsException sie )
		{
			/* take what is left of a short value */
			if( src_pos < src.length() )
				st = src.substring( src_pos );
			else
				st = "0";
		}
		return( num.a_2_long( st ) );
	}

	/* Breaks the date value <date> into year, month, day, day of year
	 * and day of week.
	 */
	protected void date_break_datemode(DateBreakParams dbp, int date, boolean dateMode )
	{
		boolean x;
		int m, tm;

		int d4, d100, d400;

		int year  = dbp.year;
		int month = dbp.month;
		int day   = dbp.day;
		int doy   = dbp.doy;
		int dow   = dbp.dow;

		if(date <= 0)
		{
			dbp.day = dbp.doy = dbp.dow = dbp.year = dbp.month = 0	;
			return							;
		}

		dow = date % 7 + 1;
		--date;

		d400  = (date / DAYSINFOURCENT)		;
		date -= d400 * DAYSINFOURCENT		;

		/* The 4 centuries are not identical, but close */
		d100 = (date / DAYSINCENTURY )				;
		if(d100 > 3) d100 = 3				;
		date -= d100 * DAYSINCENTURY				;

		d4 = (date / DAYSINFOURYEAR)		; /* a leap-year period */
		date -= d4 * DAYSINFOURYEAR         ;

		year = (date / DAYSINYEAR)		  ;
		if(year > 3) year = 3     ;
		date -= year * DAYSINYEAR        ;

		year += (d400 * 400) + (d100 * 100) + (d4 * 4) + 1;	

		/* Determine if this is a leap year, which needs to be known */
		x = (year % 4 == 0  &&  (year % 100 != 0  ||  year %400 == 0));

		if( environment.getDateMode() == 'B' 
			&& dateMode != true )
		{
			/* Buddhist era year */ 
			year += DATE_BUDDHIST_GAP ;
		}
		/* Calculate the month from the day in the year */
		m = (date / DAYSINMONTH)+1;  /* initial guess */

		tm = PICInterface.date_day_tab[m];
		if(x  &&  m > 1)
			++tm;

		if(date >= tm)
		{
			++m;
		}
		else
		{
			tm = PICInterface.date_day_tab[m -1];	    
			if(x  &&  m > 2)
			{
				++tm ;
			}
		}

		day = (date - tm +1);
		month = m;
		doy   = date+1;		/* position in year */

		dbp.year  = year;
		dbp.month = month;
		dbp.day   = day;
		dbp.doy   = doy;
		dbp.dow   = dow;
	}

	private long date_i_2_nm(DateNameParams dnp, char[] what, boolean isTrims)
	{
		int incDate;
		int strLen;

		incDate  = date_msk_cnt( dnp.out, dnp.outIdx, dnp.len );

		strLen = isTrims ? what.length : incDate;
		char_memcpy( dnp.out, dnp.outIdx , what, 0, strLen );

		dnp.outIdx += strLen	;
		dnp.len -= incDate		;
		strLen = incDate-strLen  ;

		if(strLen != 0)
		{
			char_memcpy( dnp.out, dnp.outIdx , dnp.out,  dnp.outIdx + strLen, dnp.len );
		}
		return( strLen );
	}
	private String date_i_2_nm_bytemode(String dat, DateNameParams dnp, String what, int dateModeStr_fldToWrite_szLen)
	{
		int incDate;
		int strLenB;

		incDate  = date_msk_cnt( dnp.out, dnp.outIdx, dnp.len);
		String head = new String( dnp.out ).substring( 0, dnp.outIdx );
		strLenB =  utilStrByteMode.lenB( head );

		/* the name is cut to the byte length of its mask section */
		dat = utilStrByteMode.leftB( what, incDate );
		String out = utilStrByteMode.repB( new String( dnp.out ), dat, strLenB+1, incDate );

		dnp.outIdx += dat.length();
		dnp.len -= incDate;
		int remaining = dateModeStr_fldToWrite_szLen - incDate;
		return out;
	}

	protected int date_magic(  )
	{
		int rval;
		int year, month, day;

		Calendar theCalendar = Calendar.getInstance();

		year  = theCalendar.get(Calendar.YEAR);
		month = theCalendar.get(Calendar.MONTH) +1;
		day   = theCalendar.get(Calendar.DAY_OF_MONTH);

		rval = date_4_calender( year, month, day, 1, false);

		return( rval );
	}

	protected DateBreakParams date_sys( )
	{
		DateBreakParams dbp = new DateBreakParams() ;
		Calendar theCalendar = new GregorianCalendar();

		dbp.year  = theCalendar.get(Calendar.YEAR);
		dbp.month = theCalendar.get(Calendar.MONTH);
		dbp.day   = theCalendar.get(Calendar.DAY_OF_MONTH);
		return( dbp );
	}

	private String move_date(String dest, int posn, int m, int pos_max)
	{
		String  rval ;
		rval = memmove(dest,posn + m,dest,posn,pos_max - posn)	;
		rval = ExpressionEvaluator.memset(rval, posn, '0', m) ;
		return( rval );
	}

	private String memmove(String dest, int destPos, String src, int srcPos, int n )
	{
		String rval;
		StringBuffer sbuf = new StringBuffer( dest.length() + n );

		sbuf.append( dest.substring( 0, destPos ));
		sbuf.append( src.substring( srcPos, srcPos + n ));
		try { sbuf.append( dest.substring( sbuf.length()));}
		catch ( StringIndexOutOfBoundsException sie ) {}

		rval = sbuf.toString();
		return( rval );
	}

	private int date_msk_cnt(char[] mask, int mask_pos, long max)
	{
		int count;
		char chk;

		chk = mask[mask_pos++];
		count=1;
		while( count<max && mask[mask_pos] == chk )
		{
			++mask_pos;
			++count;
		}
		return( count );
	}

	private void move_date(char[] dest, int posn, int m, int pos_max)
	{
		char_memmove(dest, posn + m, dest, posn, pos_max - posn);
		char_memset(dest, posn, '0', m);
		return;
	}
	private int a_2_date_datemode( String src, String byteMode, boolean isDateModeDOY_MODE)
	{
		PIC pic = new PIC( byteMode, STORAGE_ATTR_DATE, clientManager );
		String mask = pic.getMask();
		return a_2_date_pic_datemode( src, pic, mask, isDateModeDOY_MODE ) ;
	}

	/**
	* Returns the date computed given the source and pattern
	* 
	* @param source The source string
	* @param fmt The date picture
	* @return The date
	*/
	protected int a_2_date( String source, String fmt )
	{
		return( a_2_date_datemode( source, fmt, false ));
	}

	/**
	* Returns the date computed given the source and pattern
	* 
	* @param csrc The source string
	* @param pic The date picture
	* @param mask The mask that describes the source
	* @return The date
	*/
	protected int a_2_date_pic( String csrc, PIC pic, String mask )
	{
		int date;
		date = a_2_date_pic_datemode( csrc, pic, mask, false );
		return date;
	}

	/**
	* Returns the date computed given the source and pattern
	* 
	* @param csrc The source string
	* @param pic The date picture
	* @param mask The mask that describes the source
	* @param isDateModeDOY_MODE not used
	* @return The date
	*/
	private int a_2_date_pic_datemode( String csrc, PIC pic, String mask, boolean isDateModeDOY_MODE )
	{
		int traznul = 0, incDate = 0;
		int src_pos = 0, mask_pos = 0;
		int year = 0, month = 1, day = 1, doy = 1;
		boolean hasYear = false, in_mask = false, doy_flag = false;
		int lena;

		if( csrc == null ) csrc = "";
		int maxSize = Math.min( csrc.length(), pic.getMaskSize() );

		for( lena = 0; lena < csrc.length(); ++lena )
			if( csrc.charAt(lena) != '0'  &&  csrc.charAt(lena) != ' ' ) break;

		/* all zeros or blanks */
		if ( lena == csrc.length() ) return 0;

		while( src_pos + mask_pos < maxSize )
		{
			switch( mask.charAt(src_pos + mask_pos ))
			{
				case PIC_YY: /* 2-digit year */
				{
					hasYear = true;
					in_mask = true;
					int y2 = date_a_2_i( csrc, 2, src_pos );
					src_pos += 2;
					if( y2 == 0 ) traznul = 1;
					int cent = environment.getCentury() % 100;
					if( y2 < cent ) y2 += 100;
					year = y2 + ( environment.getCentury() - cent );
					if( environment.getDateMode() == 'B' )
						year -= DATE_BUDDHIST_GAP;
					break;
				}

				case PIC_YYYY: /* 4-digit year */
				{
					hasYear = true;
					in_mask = true;
					int dif = 0;
					while( src_pos + dif < maxSize && dif < 4 && csrc.charAt(src_pos + dif) != DATECHAR ) ++dif;

					/* Works with or without separator between fields */
					int countDigit = 0;
					while( countDigit < 4 && src_pos + countDigit < maxSize &&  utilStrByteMode.isDigit( csrc.charAt(src_pos+ countDigit) ) ) ++countDigit;
					if( dif < 4 && maxSize < mask.length() )
					{
						csrc = move_date( csrc, src_pos, 4 - dif, maxSize );
						maxSize += 4 - dif;
					}
					year = date_a_2_i( csrc, 4, src_pos );
					src_pos += 4;
					if( year == 0 )traznul = 1;

					if( countDigit <= 2 )
					{
						int cent = environment.getCentury() % 100;
						if( year < cent ) year += 100;
						year += environment.getCentury() - cent;
					}
					if( environment.getDateMode() == 'B' )
						year -= DATE_BUDDHIST_GAP;
					break;
				}

				case PIC_MMD: /* month */
					in_mask = true;
					if( src_pos + 1 < maxSize  &&  csrc.charAt(src_pos + 1) == DATECHAR  &&  maxSize < mask.length() )
					{
						/* Put a zero in front of a one-digit month */
						csrc = move_date( csrc, src_pos, 1, maxSize );
						++maxSize;
					}
					month = date_a_2_i( csrc, 2, src_pos );
					src_pos += 2;
					break;

				case PIC_MMM: /* month name */
					in_mask = true;
					if( !pic.isHebrew() )
					{
						IntRef dataPos = new IntRef( src_pos );
						month = date_MMM_2_m( csrc.toCharArray(), mask.toCharArray(), dataPos, maxSize );
						src_pos = dataPos.val;
					}
					break;

				case PIC_DD: /* day */
					in_mask = true ;
					if( src_pos + 1 < maxSize && csrc.charAt( src_pos + 1 ) == DATECHAR &&  maxSize < mask.length() )
					{
						csrc = move_date( csrc, src_pos, 1, maxSize );
						++maxSize;
					}
					day = date_a_2_i( csrc, 2, src_pos );
					src_pos += 2;
					break;

				case PIC_DDD: /* day of year */
					in_mask = true;
					doy_flag = true;
					doy = date_a_2_i( csrc, 3, src_pos );
					src_pos += 3;
					break;

				case PIC_DDDD: /* day with ordinal suffix */
					in_mask = true;
					day = date_a_2_i( csrc, 2, src_pos );
					src_pos += 2;
					break;

				case PIC_HYYYYY:
				case PIC_HL:
				case PIC_HDD:
				case PIC_YJ:  /* JPN Year - 2 digits */
				{
					hasYear = true;
					in_mask = true ;
					int y2 = date_a_2_i( csrc, 2, src_pos );
					src_pos += 2;
					String eraName = utilDateJpn.getEraNameStrInDate( csrc, mask, 0 );
					if( eraName == null ) return( 0 );
					int eraLen = utilDateJpn.getEraNameLenInPicture( mask, 0 );
					if( eraLen == 0 ) return( 0 );
					int jy = utilDateJpn.date_jpn_yr_4_a( eraName, eraLen );
					if( jy == 0 ) return( 0 );
					year =  jy + y2 - 1;
					if(year == 0) traznul = 1 ;
					break;
				}

				default:
					if( utilStrByteMode.isLocaleDefLangDBCS()
						&&  src_pos < csrc.length()
						&&  !utilStrByteMode.isHalfWidth( csrc.charAt(src_pos) )
						&&  utilStrByteMode.isHalfWidth( mask.charAt(src_pos + mask_pos) ))
					{
						/* A single-byte from mask maps to a double-byte in value */
						++mask_pos;
					}
					++src_pos;
					break;
			}
		}
		if(day == 0 && month == 0 && traznul != 0)
		{
			return( 0 );
		}

		/* All we found was separator */
		if(!in_mask) return( 0 );


		if(incDate != 0) year += incDate;

		if(year == 0 && !hasYear)
		{
			year = date_sys().year;
		}

		return date_4_calender( year, month, day, doy, doy_flag );
	}

	/**
	* Fills the date <value> into the mask <dest> governed by <pic>.
	*
	* @param dest the mask to fill
	* @param numBytes the size of the destination
	* @param value the date value
	* @param pic the date picture
	* @param sel_check pads only the date fields of a zero date
	* @param isDateModeDOY_MODE passed on to the date breaking
	* @return the display string
	*/
	protected String to_a_pic_datemode( String dest, int numBytes, int value, PIC pic, boolean sel_check, boolean isDateModeDOY_MODE )
	{
		int  year=0, month = 0, day = 0, doy = 0, dow = 0;
		int i;
		char[] udest;

		udest = dest.toCharArray();

		if(pic.getMaskSize() > numBytes)
		{
			for( i = 0; i < numBytes; ++i ) udest[i] = '*';
			return( String.valueOf(udest) );
		}

		int octaves;
		int nMaskSize = octaves = pic.getMaskSize();
		if( pic.zeroFill() && value == 0 && !sel_check )
		{
			for( i = 0; i <nMaskSize; ++i ) 
				udest[i] = pic.getZeroPad();
			return( String.valueOf(udest) );
		}

		if(pic.isHebrew() && (value == 0 || value == 1000000000L ))
		{
			for( i = 0; i < nMaskSize; ++i ) 
				udest[i] = ' ' ;
			return( String.valueOf(udest) );
		}

		DateBreakParams dbp = new DateBreakParams( year, month, day, doy, dow );
		date_break_datemode( dbp, value, isDateModeDOY_MODE );

		year  = dbp.year;
		month = dbp.month;
		day   = dbp.day;
		doy   = dbp.doy;
		dow   = dbp.dow;

		int buuh_pos = 0;

		while( octaves > 0 )
		{
			switch( udest[buuh_pos] )
			{
				case PIC_YY: /* 2-digit year */
					if( pic.zeroFill() && value == 0 && sel_check )
						char_memset(udest, buuh_pos, pic.getZeroPad(), 2);
					else
						int_2_a(udest, buuh_pos, 2, year, '0');
					buuh_pos += 2;
					octaves -= 2;
					break;

				case PIC_YYYY: /* 4-digit year */
					if( pic.zeroFill() && value == 0 && sel_check )
						char_memset(udest, buuh_pos, pic.getZeroPad(), 4);
					else
						int_2_a(udest, buuh_pos, 4, year, '0');
					buuh_pos += 4;
					octaves -= 4;
					break;

				case PIC_MMD: /* month */
					if( pic.zeroFill() && value == 0 &&  sel_check )
						char_memset(udest, buuh_pos, pic.getZeroPad(), 2);
					else
						int_2_a( udest, buuh_pos, 2, month, '0');
					buuh_pos += 2;
					octaves -= 2;
					break;

				case PIC_MMM: /* month name */
				{
					DateNameParams dnp = new DateNameParams(udest, buuh_pos, octaves);
					nMaskSize = (int)(nMaskSize - date_i_2_nm( dnp, PICInterface.date_month_str[month].toCharArray(), pic.isTrimed() ));
					buuh_pos = dnp.outIdx;
					octaves = dnp.len;
					break;
				}

				case PIC_DD: /* day */
					if( pic.zeroFill() && value == 0 && sel_check )
						char_memset(udest, buuh_pos, pic.getZeroPad(), 2);
					else
						int_2_a(udest, buuh_pos, 2, day, '0');
					buuh_pos += 2;
					octaves -= 2;
					break;

				case PIC_DDD: /* day of year */
					if( pic.zeroFill() && value == 0 && sel_check )
						char_memset(udest, buuh_pos, pic.getZeroPad(), 3);
					else
						int_2_a(udest, buuh_pos, 3, doy, '0');
					octaves -= 3;
					buuh_pos += 3;
					break;

				case PIC_DDDD: /* day with ordinal suffix */
				{
					int consumed = date_2_DDDD( day, udest, buuh_pos, octaves, pic.isTrimed() );
					buuh_pos += consumed;
					nMaskSize += consumed-4;
					octaves -= 4;
					break;
				}

				case PIC_W: /* day of week */
					if( pic.zeroFill() && value == 0 && sel_check )
						char_memset(udest, buuh_pos, pic.getZeroPad(), 1);
					else
						int_2_a(udest, buuh_pos, 1, dow, '0');
					--octaves;
					++buuh_pos;
					break;

				case PIC_WWW: /* weekday name */
				{
					DateNameParams dnp = new DateNameParams(udest, buuh_pos, octaves);
					nMaskSize = (int)(nMaskSize - date_i_2_nm( dnp, PICInterface.date_dow_str[dow].toCharArray(), pic.isTrimed() ));
					buuh_pos = dnp.outIdx;
					octaves = dnp.len;
					break;
				}

				case PIC_JY1:
				case PIC_JY2:
				case PIC_JY4: /* Japanese era name */
				{
					String eraStr = utilDateJpn.date_jpn_yr_2_a( year, doy, udest[buuh_pos] != PIC_JY1 );
					DateNameParams dnp = new DateNameParams( udest, buuh_pos, octaves );
					String tmpStr = date_i_2_nm_bytemode( null, dnp, eraStr, nMaskSize );
					udest = new char[tmpStr.length()];
					tmpStr.getChars( 0, tmpStr.length(), udest, 0 );
					buuh_pos = dnp.outIdx;
					octaves = dnp.len;
					break;
				}

				case PIC_YJ: /* Japanese era year */
					if( pic.zeroFill() && value == 0 && sel_check )
						char_memset(udest, buuh_pos, pic.getZeroPad(), 2);
					else
						int_2_a(udest, buuh_pos, 2, utilDateJpn.date_jpn_year_ofs( year, doy ), '0' );
					buuh_pos += 2;
					octaves -= 2;
					break;

				case '\u001b': /* Japanese weekday name */
				{
					String dowStr = utilDateJpn.getStrDow( dow );
					DateNameParams dnp = new DateNameParams( udest, buuh_pos, octaves );
					String tmpStr = date_i_2_nm_bytemode( null, dnp, dowStr, nMaskSize );
					udest = new char[tmpStr.length()];
					tmpStr.getChars( 0, tmpStr.length(), udest, 0 );
					buuh_pos = dnp.outIdx;
					octaves = dnp.len;
					break;
				}

				default:
					++buuh_pos;
					--octaves;
					break;
			}
		}
		return( String.valueOf(udest) );
	}
	private int date_2_DDDD(int day, char[] buffer, int ofs, int count, boolean isTrimed )
	{
		char[] suffix;
		int     rval = 4;

		if(day > 9)
		{
			int_2_a( buffer, ofs, 2, day, '\0');
			ofs += 2 ;
		}
		else
		{
			if ( isTrimed )	
			{
				char_memcpy( buffer, ofs, buffer, (ofs+1), count-1  );
				--rval;
			}
			else
			{
				buffer[ofs++] = ' ' ;
			}
			int_2_a(buffer, ofs, 1, day, '\0');
			++ofs;
		}

		switch(day)
		{
			case 1:
			case 21:
			case 31:
				suffix = String.valueOf("st").toCharArray();
				break;
			case 2:
			case 22:
				suffix = String.valueOf("nd").toCharArray();
				break;
			case 3:
			case 23:
				suffix = String.valueOf("rd").toCharArray();
				break;

			default:
				suffix = String.valueOf("th").toCharArray();
				break;
		}

		buffer[ofs++] = suffix[0] ;
		buffer[ofs  ] = suffix[1] ;

		return( rval );				

	}

	/**
	* @param disp the display string
	* @param pic the date picture
	* @param byteMode not used
	* @return the internal date value
	*/
	private String toDate(String disp, PIC pic, String byteMode)
	{
		NUM_TYPE numType = new NUM_TYPE( clientManager );
		disp = disp.trim();
		String mask = pic.getMask();
		/* room behind the value for the zeros that pad its short fields */
		char[] csrc = new char[disp.length() + mask.length()];
		disp.getChars( 0, disp.length(), csrc, 0 );
		int rval = a_2_date_pic_datemode( csrc, disp.length(), pic, mask.toCharArray(), false );
		numType.NUM_4_LONG( rval );
		String rval2 = numType.toXMLrecord();
		return( rval2 );
	}

	/* Keeps the characters of <disp> that stand at alpha positions of the mask */
	private String toAlpha(String disp, PIC pic, String byteMode)
	{
		String mask = pic.getMask();
		StringBuffer sb = new StringBuffer( pic.getMaskSize() );
		int mask_idx = 0;
		for( int idx = 0; idx < disp.length() && mask_idx < mask.length(); idx++, mask_idx++ )
		{
			if( FieldValidator.isAlphaPositionalDirective( mask.charAt( mask_idx ) ) )
			{
				sb.append( disp.charAt( idx ) );
				if( utilStrByteMode.isLocaleDefLangDBCS() )
				{
					String oneChar = disp.substring( idx, idx + 1 );
					/* a double-byte character takes two mask positions */
					if( utilStrByteMode.lenB( oneChar ) == 2 )
						mask_idx++;
				}
			}
		}
		return( sb.toString() );
	}

	private String toNum(String disp, PIC pic, String byteMode)
	{
		return new NUM_TYPE( disp, pic, clientManager ).toXMLrecord();
	}

	private String fromNum(String source, String byteMode, PIC pic)
	{
		return new NUM_TYPE( source, clientManager ).toDisplayValue( pic );
	}

	private String fromAlpha(String source, PIC pic, String byteMode, boolean item)
	{
		int maskSize = pic.getMaskSize();
		int len = maskSize;
		String values;

		if( pic.getMaskChars() > 0 )
		{
			values = win_data_cpy( pic.getMask().toCharArray(), maskSize, source.toCharArray() );
		}
		else if( utilStrByteMode.isLocaleDefLangDBCS() )
		{
			int lenB = utilStrByteMode.lenB( source );
			if( len > lenB ) len = lenB;
			values = utilStrByteMode.leftB( source, len );
		}
		else
		{
			if( len > source.length() ) len = source.length();
			values = source.substring( 0, len );
		}

		/* fill a value from the field's range */
		if( item || byteMode != null && byteMode.length() > 0 && values.length() < maskSize )
		{
			ValidationDetails details = new ValidationDetails( byteMode, clientManager );
			Vector continuousRangeValues = details.getContinuousRangeValues();
			Vector discreteRangeValues = details.getDiscreteRangeValues();
			if( continuousRangeValues != null || discreteRangeValues != null )
				values = fillAlphaByRange( continuousRangeValues, discreteRangeValues, values );
		}
		return( values );
	}

	/*****************************************************************
	/	toLogical converts the display logical/boolean language value 
	/	to an internal boolean value.  
	/
	/	@param source is the logical language value to be converted
	/	@param pic is the formating mask
	/	@param byteMode is the true/false range of the field
	/
	/	@return is a one-character string indicating boolean true or 
	/	false.  
	*******************************************************************/
	private String toLogical(String source, PIC pic, String byteMode)
	{
		String rval = null;
		source = source.trim();
		if( source == null || source.length() == 0 ) source = "False";
		rval = disp_2_logical( source, pic.getMask(), byteMode, pic.isHebrew() );
		return( rval );
	}

	/*****************************************************************
	/	disp_2_logical compares the characters of <source> at the
	/	field positions of the mask with the true value of the range.
	/
	/	@param source is the logical language value to be converted
	/	@param mask is the formating mask
	/	@param byteMode is the true/false range of the field
	/	@param isHebrew is passed on to win_rng_bool
	/
	/	@return is a one-character string indicating boolean true or 
	/	false.
	*******************************************************************/
	private String disp_2_logical(String source, String mask, String byteMode, boolean isHebrew )
	{
		String displayedListOfTrueFalseValues;
		StringBuffer sb = new StringBuffer( source.length() );

		displayedListOfTrueFalseValues = win_rng_bool( byteMode, isHebrew );
		String dp1 = guiManager.makePrintableTokens( displayedListOfTrueFalseValues, SEQ_2_HTML );
		int firstComma = dp1.indexOf( ',' );
		dp1 = dp1.substring( 0, firstComma );
		dp1 = guiManager.makePrintableTokens( dp1, HTML_2_STR );
		int maskLength = mask.length();
		for( int idx=0, mask_idx=0; idx<source.length() && mask_idx<maskLength; mask_idx++, idx++ )
		{
			if( mask.charAt( mask_idx ) == PIC_X )	
				sb.append( source.charAt( idx ));
		}
		String result = sb.toString();
		int dp1Length = dp1.length();
		if( dp1Length < result.length() )
			result = result.substring( 0, dp1Length );
		else if( result.length() < dp1Length )
			dp1 = dp1.substring( 0, result.length() );

		if( result.equalsIgnoreCase( dp1 )) return( "1" );
		else return( "0" );
	}

	/*****************************************************************
	/	String win_rng_bool returns the true/false range, or the
	/	default "True, False" when none is given
	/
	/	@param byteMode is the true/false range of the field
	/	@param isHebrew which is ignored in this function
	/
	/	@return the True/False strings
	*******************************************************************/
	private String win_rng_bool( String byteMode, boolean isHebrew )
	{
		String  boolRng = byteMode;
		if(boolRng==null || boolRng.length() == 0 ) boolRng = "True, False";
		return( boolRng );
	}

	/**
	 *	Converts a logical value ('1' or '0') to its display text.
	 */
	private String fromLogical(String source, PIC pic, String byteMode)
	{
		char[] dest;
		char[] msk;
		msk = pic.getMask().toCharArray();
		if(pic.getMaskSize() > msk.length)
		{
			char_memset( msk,0,'*',msk.length );
			return( String.valueOf(msk) );
		}
		dest = new char[50];
		win_rng_bool_sub
		( 
			dest, dest.length, 
			( source.charAt(0) == '1' ), 
			byteMode, pic.isHebrew() 
		);
		String rval = win_data_cpy(msk,pic.getMaskSize(),dest);
		return( rval );
	}

	/* Copies the true (first) or false (second) range item into <dest>, blank padded */
	private void win_rng_bool_sub(char[] dest, int len, boolean isTrue, String byteMode, boolean isHebrew)
	{
		char[] range = new char[257];
		char[] rngchar = new char[257];
		int start;
		int end;

		win_rng_crk( range, rngchar, win_rng_bool( byteMode, isHebrew ), false );

		if( !isTrue )
		{
			int pos = 0;
			while( range[pos] != '\0' )
				++pos;
			start = pos + 1;
		}
		else
			start = 0;

		for( end = start; range[end] != '\0'; end++ ) {}
		int itemLen = end - start;
		char_memcpy( dest, 0, range, start, Math.min( itemLen, len ) );
		if( itemLen < len )
			char_memset( dest, itemLen, ' ', len - itemLen );
	}

	/* Splits <rangeName> into NUL separated items in <range>, and the
	 * separators found into <rngchar>.
	 */
	private void win_rng_crk(char[] range, char[] rngchar, String rangeName, boolean isHebrew) 
	{
		char[] pad;
		int             val_pos, range_pos;
		int             posn;
		int             max;

		pad = rangeName.toCharArray();

		val_pos = 0			;
		range_pos = 0			;
		posn = 0			;

		for( max = rangeName.length(); val_pos < max;  )
		{
			if( pad[val_pos] == ',' || pad[val_pos] == '-' )
			{
				rngchar[posn++] = pad[val_pos++] ;
				range[range_pos++] = '\0' ;
				while( pad[val_pos] == ' ')
				{
					++val_pos ;
				}
				continue ;
			}

			if( pad[val_pos] == '\\')
				++val_pos ;

			range[range_pos++] = pad[val_pos++] ;
		}
		rngchar[posn] = '\0' ;
		range[range_pos++] = '\0' ;
		range[range_pos] = '\0' ;
		return ;
	}
//*******************************************************************
}
//*******************************************************************
