package browserClient;

import java.util.Vector;

/**
 * This class checks the new value types according to type and pictures.<br>
 * The class was designed to work in conjunction with the GUI. It only writes to the status bar.
 */

public class FieldValidator implements PICInterface,
  ExpressionInterface,
  ConstInterface,
  PropInterface,
  ErrorMsgInterface
{
  /** The new value from the screen. */
  private String newvalue  = null;

  /** The old value of the field (for rollback or filling up of blanks where needed). */
  private String oldvalue  = null;

  // numeric picture and its enable mask, used while checking a numeric field
  private String pictureReal          = null;
  private String pictureEnable        = null;

  private ValidationDetails valDet    = null;

  private final ClientManager     clientManager;
  private final DisplayConvertor  displayConvertor;
  private final Environment       environment;
  private final GUIManager        guiManager;
  private final UtilStrByteMode   utilStrByteMode;
  private boolean     isPM = false;       // in time
  private final UtilDateJpn utilDateJpn;


  private String picture;
  private String decimal_;

  /**
   * Check alpha field , when newvalue & record are not same character after character.
   */
  private String checkAlphaField() throws WrongFormatException {
    if (newvalue.length() == 0 && valDet.getContinuousRangeValues() == null  &&
      valDet.getDiscreteRangeValues() == null)
    {
      // nothing to calculate and no range - leave the field as is, nothing to change
      setValidationFailed(false);
      return (newvalue);
    }

    int    rec_i;
    int    newi;
    String w_sub;

    if (utilStrByteMode.isLocaleDefLangDBCS()) {
      // DBCS, 1 newvalue_char on screen can be 2 byte. So length = byte count
      int picBytes = utilStrByteMode.lenB(picture);
      int newvalueBytes = utilStrByteMode.lenB(newvalue);
      if (newvalueBytes > picBytes) {
        newvalue = utilStrByteMode.leftB(newvalue, picBytes);
      }
    }
    else {
      if (newvalue.length() > picture.length()) {  // too long
        newvalue = newvalue.substring(0, picture.length());
      }
    }


    StringBuffer buffer = new StringBuffer();
    for (newi = 0, rec_i = 0;
         newi < newvalue.length() && rec_i < picture.length();
         )
    {
      if (!isAlphaPositionalDirective(picture.charAt(rec_i)) &&
        newvalue.charAt(newi) == picture.charAt(rec_i))
      {
        buffer.append(picture.charAt(rec_i));
        newi++;
        rec_i++;
        continue;
      }

      if (!isAlphaPositionalDirective(picture.charAt(rec_i)) &&
        newvalue.charAt(newi) != picture.charAt(rec_i))
      {
        // not an alphanumeric positional directive, but also not character after Character
        // add the offending '-' in the record to the buffer and proceed.
        buffer.append(picture.charAt(rec_i));
        rec_i ++;
        continue;
      }

      if (isAlphaPositionalDirective(picture.charAt(rec_i)) &&
        isPossibleAlphaLetter(newi, rec_i))
      {
        if (utilStrByteMode.isLocaleDefLangDBCS()) {
          w_sub = newvalue.substring(newi, newi + 1);
          if (utilStrByteMode.lenB(w_sub) == 2) {
            // in case that this is a DBCS character, and the next position is also an
            // alpha positional directive, we'll keep the value,
            // otherwise, we will write a space in this position.
            if (rec_i + 1 < picture.length()) {
              if (isAlphaPositionalDirective(picture.charAt(rec_i + 1)) &&
                isPossibleAlphaLetter(newi, rec_i + 1))
              {
                buffer.append(newvalue.charAt(newi));
                newi += 1;
                rec_i += 2;
              }
              else {
                buffer.append(' ');
                rec_i += 1;
              }
            }
            else { // eol
              buffer.append(' ');
              rec_i += 1;
            }
          }
          else {// SBCS
            buffer.append(newvalue.charAt(newi));
            newi += 1;
            rec_i += 1;
          }
          w_sub = null;
        }
        else {// SBCS
          buffer.append(newvalue.charAt(newi));
          newi += 1;
          rec_i += 1;
        }
      }
      else {
        buffer.append(' ');
        rec_i += 1;
        if (valDet.getControl() != null)
        {
          Control control = valDet.getControl();
          if (control.getType() != CTRL_TYPE_BUTTON) {  // no msg for buttons
            printMessage(STR_ERR_NUM, false); // display status invalid field, no fail event
          }
        }
      }
    }
    newvalue = buffer.toString();

    // pad a value that is too short
    if (rec_i < picture.length()) {
      newvalue = fillAllAlpha();
    }

    if (valDet.getContinuousRangeValues() != null || valDet.getDiscreteRangeValues() != null) {
      newvalue = fillAlphaByRange(valDet.getContinuousRangeValues(), valDet.getDiscreteRangeValues());
    }

    return newvalue;
  }


  /**
   * Return true if the char directive is an alpha positional directive.
   */
  protected static boolean isAlphaPositionalDirective(char c) {
    switch (c) {
      case PIC_X:
      case PIC_U:
      case PIC_L:
      case PIC_N:
        return true;
      default:
        return false;
    }
  }

  /**
   * Completes the new value by the discrete range values.
   */
  private String ComplieteAlphaByRange(Vector discreteRanges)
  {

    String strCompl = displayConvertor.completeAlphaByRange(discreteRanges, newvalue);
    if ( strCompl != null)
      return strCompl;

    printMessage(STR_RNG_TXT, true);  // range invalid, fail
    return oldvalue;
  }


  /**
   * check the numeric value,only allow the value in the continuousRanges and discreteRanges.
   *
   */
  private String fillNumericByRange(Vector continuousRanges, Vector discreteRanges)
    throws WrongFormatException
  {

    setValidationFailed(false);   // no validation failed yet

    String pic_out = setNumericValueWithoutPicture(newvalue);

    if(pic_out.length() !=0)
    {
      double doubValue = Double.valueOf(pic_out).doubleValue();
      if(discreteRanges != null)
        for(int i=0;i<discreteRanges.size();i++)
        {
          try{
            if(doubValue == Double.valueOf((String)discreteRanges.elementAt(i)).doubleValue())
             return newvalue;
          }
          catch(NumberFormatException e)
          {
            // skip a malformed range value
          }
        }
      if(continuousRanges != null)
      {
        for(int i=0;i<continuousRanges.size();i++)
        {
          String from = (String)continuousRanges.elementAt(i++);
          String to = (String)continuousRanges.elementAt(i);
          try{
              double doubFrom = Double.valueOf(from).doubleValue();
              double doubTo = Double.valueOf(to).doubleValue();
              if(doubValue >= doubFrom && doubValue <=doubTo)
                 return newvalue;
          }
          catch(NumberFormatException e)
          {
            // skip a malformed range value
          }
        }
      }

      throw new WrongFormatException();
    }
    else
    {
      printMessage(STR_RNG_TXT, true);  // range invalid, fail
      return oldvalue;
    }
  }

  /**
   * check the time value,only allow the value in the continuousRanges and discreteRanges.
   *
   */
  private StringBuffer fillTimeByRange(Vector continuousRanges, Vector discreteRanges, String newval)
    throws WrongFormatException
  {
    PIC pic = valDet.getPIC();
    int nTmTime = displayConvertor.a_2_time(newval, pic);

    setValidationFailed(false);   // no validation failed yet

    if(continuousRanges != null)
    {
      for(int i=0;i<continuousRanges.size()-1;i++)
      {

        // get plain minute time in continuousRange[i] (from)
        int nMinTime = displayConvertor.a_2_time((String) continuousRanges.elementAt(i), pic);
        // get plain minute time in continuousRange[i+1] (to)
        int nMaxTime = displayConvertor.a_2_time((String) continuousRanges.elementAt(++i), pic);

        if(nTmTime >= nMinTime && nTmTime <= nMaxTime)
          return new StringBuffer(newval);
      }
    }
    if (discreteRanges != null)
    {
      for(int i=0;i<discreteRanges.size();i++)
      {
        // get plain minute time in discreteRange[i]
        int nMinTime = displayConvertor.a_2_time((String) discreteRanges.elementAt(i), pic);

        if(nTmTime == nMinTime)
          return new StringBuffer(newval);
      }
    }
    throw new WrongFormatException();
  }

  /**
   * Change the DOW (Day Of Week) directives with the new DOW
   * since the user has changed the day component of the date.
   */
  private String changeDow(String value, int dow) {
    boolean finish = false;

    String _dow = "" + dow;
    int det_dif = 0;
        // counter to detect the difference between
        // picture size and new value size, for PC/DBCS languages
    for (int picI = 0; picI + det_dif < picture.length() && !finish; picI++) {
      if (isDataPositionalDirective(picture.charAt(picI + det_dif))) {
        switch (picture.charAt(picI + det_dif)) {
          case PIC_W : {
            String bef = value.substring(0, picI);
            String aft = value.substring(picI + 1);
            value = bef + _dow + aft;
            finish = true;
          }
          break;
          case PIC_WWW : {
            int dow_len = getSizeOfBlock(picI + det_dif, PIC_WWW);
            String bef = value.substring(0, picI);
            String aft = value.substring(picI + dow_len);
            _dow = date_dow_str[dow];
            if (_dow.length() > dow_len) {
              _dow = _dow.substring(0, dow_len);
            }
            else if (_dow.length() < dow_len) {
              for (; _dow.length() < dow_len; ) {
                _dow = _dow + " ";
              }
            }
            value = bef + _dow + aft;
            finish = true;
          }
          break;
          case '\u001b' : {
            int dbcs_len = getSizeOfBlock(picI + det_dif, 27);
            String bef = value.substring(0, picI);
            String aft = value.substring(picI + dbcs_len / 2);
            _dow = utilDateJpn.getStrDow(dow);
            if (utilStrByteMode.lenB(_dow) > dbcs_len) {
              _dow = utilStrByteMode.leftB(_dow, dbcs_len);
            }
            else if (utilStrByteMode.lenB(_dow) < dbcs_len) {
              for (; utilStrByteMode.lenB(_dow) < dbcs_len; ) {
                _dow = _dow + " ";
              }
            }
            value = bef + _dow + aft;
            finish = true;
          }
          break;
          default :
            if (utilStrByteMode.isLocaleDefLangDBCS()) {
              if (picI < value.length() &&
                !utilStrByteMode.isHalfWidth(value.charAt(picI)) &&
                utilStrByteMode.isHalfWidth(picture.charAt(picI + det_dif)))
                det_dif++;
            }
          break;
        }
      }
    }
    return value;
  }

  /**
   * @rgs  message number into catalog to display, whether to set that validation has failed.
   */
  private void printMessage(int messageId, boolean failValidation) {
    StringBuffer buffer = new StringBuffer("");
    if (messageId == EDT_ERR_STR_1) {
      PIC pic = valDet.getPIC();
      String token = "%d";
      String messPre = "";
      String message = clientManager.getXMLParser().
        replaceStringTokens(clientManager.getMessageString(messageId),
          token, 1, String.valueOf(pic.getWholes()));
      buffer.append(clientManager.getXMLParser().
        replaceStringTokens(message, token, 1, String.valueOf(pic.getDec())));
    } else {
      buffer.append(clientManager.getMessageString(messageId));
      if (messageId == STR_RNG_TXT && valDet.getRange() != null) {
        buffer.append(guiManager.makePrintableTokens(valDet.getRange(), HTML_2_STR));
      }
    }
    if (valDet.getControl() != null) {
      char type = valDet.getControl().getType();
      if (type != CTRL_TYPE_BUTTON && type != CTRL_TYPE_CHECKBOX &&
        type != CTRL_TYPE_RADIO && type != CTRL_TYPE_SELECT)
      {
        guiManager.writeToStatus(guiManager.makePrintable(buffer.toString()));
      }
    }
    if (failValidation)
      setValidationFailed(true);
  }


  /**
   * Special procedure to return the month, DOW or era name from the screen field.<br>
   * @rgs   field size, character type.
   */
  private int addM2Date(int startPtr, int var_size, StringBuffer buffer,
                        int var_type) {
    String[] strDate;
    switch (var_type) {
      case PIC_MMM :
      case PIC_MMD :
        strDate = date_month_str;
        break;
      case PIC_WWW :
      case PIC_W :
        strDate = date_dow_str;
        break;
      case 27 :
        strDate = utilDateJpn.getArrayDow();
        break;
      case PIC_JY1 :
      case PIC_JY2 :
      case PIC_JY4 : {
        // era name is copied as typed, blank where the value ends before it
        String era = newvalue.substring(Math.min(startPtr, newvalue.length()),
          Math.min(startPtr + var_size, newvalue.length()));
        buffer.append(era);
        for (int spaces = era.length(); spaces < var_size; spaces++) {
          buffer.append(' ');
        }
        return startPtr + era.length();
      }
      default:
        return startPtr + var_size;
    }
    if (newvalue.length() < startPtr) {
      startPtr = newvalue.length();
    }
    int mon = getMonthOrWeek(newvalue.substring(startPtr), var_size, var_type);
    if (strDate[mon].trim().length() < var_size) {
      buffer.append(strDate[mon].trim());
      int spaces = var_size - strDate[mon].trim().length();
      while (spaces > 0) {
        buffer.append(' ');
        spaces--;
      }
    }
    else {
      buffer.append(strDate[mon].trim().substring(0,var_size));
    }
    return (startPtr + var_size);
  }

    /**
     * Check if the date mask contain the year part of date.
     * @rgs      none.
     *
     * @rns true if there is a year part to this date mask.
     */

  private boolean isYearPartOfDate() {

    for(int i = picture.length() - 1; i >= 0; i--) {
      char c = picture.charAt(i);
      switch (c) {
        case PIC_YY:
        case PIC_YYYY:
        case PIC_HYYYYY:
           return true;
      }
    }
    return false;
  }

  /**
   * Check that the era name and era year were entered correctly
   * and replace them by the ones matching the date.
   *
   * @rgs the date value.
   */

  private StringBuffer checkJpnEraYear(String value)
       throws WrongFormatException {

    // break the date down to its components

    DisplayConvertor.DateBreakParams dbp =
                                      displayConvertor.getNewDateBreakParams();

    int mgDate = displayConvertor.a_2_date(value, picture);
    displayConvertor.date_break_datemode(dbp, mgDate, true);
    int yn = dbp.year;
    int md = dbp.doy;

    // date mask era name components
    String maskEraName = utilDateJpn.date_jpn_yr_2_a(yn , md , false);
    String maskEraName2 = utilDateJpn.date_jpn_yr_2_a(yn , md , true);

    StringBuffer temp_str = new StringBuffer();
    int value_temp = 0;
    int det_dif = 0;

    value_temp = utilDateJpn.date_jpn_year_ofs(yn, md);
    // Check if year input is valid.
    if ( value_temp  <= 0) {
      throw new WrongFormatException(STR_ERR_DATE);
    }
    if (value_temp <= 9) temp_str.append("0");
    temp_str.append(String.valueOf(value_temp));

    for (int picI = 0; picI + det_dif < picture.length(); picI++) {

      switch (picture.charAt(picI + det_dif)) {

         case PIC_JY1: {
           value = utilStrByteMode.repC(value, maskEraName, picI + 1, 1);
         }

         break;

         case PIC_JY2: {
           value = utilStrByteMode.repC(value, maskEraName2, picI + 1, 1);
           det_dif += 1;
         }

         break;

         case PIC_JY4: {
           value = utilStrByteMode.repC(value, maskEraName2, picI + 1, 2);
           picI++;
           det_dif += 2;
         }

         break;

         case PIC_YJ: {
           value = utilStrByteMode.repC(value, temp_str.toString(), picI + 1, 2);
           picI++;
         }

         break;

        default: {
          if (picI < value.length() &&
             !utilStrByteMode.isHalfWidth(value.charAt(picI)) &&
              utilStrByteMode.isHalfWidth(picture.charAt(picI + det_dif)))
            det_dif++;
        }
      }
    }

    return(new StringBuffer(value));
  }
  /**
   * Fills the input from the user compared to the ranges
   *
   */
  private String fillAlphaByRange(Vector continuousRanges, Vector discreteRanges)
  {
    String strCompl = displayConvertor.fillAlphaByDiscreteRangeValues( discreteRanges, newvalue);
    if ( strCompl != null)
      return strCompl;

    strCompl = displayConvertor.fillAlphaByContinuousRangeValues( continuousRanges, newvalue);
    if ( strCompl != null)
      return strCompl;

    if(discreteRanges != null)
      return ComplieteAlphaByRange(discreteRanges);

    printMessage(STR_RNG_TXT, true);  // range invalid, fail
    return oldvalue;
  }


  /**
   * Return the Month according to the day
   * The method has the correction for the leap years
   *@rgs Year, day
   *
   *@rns Month
   */
  private int getMonthByDay(int y,int dayN) {

    boolean isLeap = ((((y % 4) == 0) && ((y % 100) != 0)) || ((y % 400) == 0));

    int month;
    for (month = 0; month < date_day_tab.length; month++) {
       if(isLeap) {
        if(month < 2) {
          if(date_day_tab[month] >= dayN) {
            return month;
          }
        }
        else {
          if (date_day_tab[month] + 1 >= dayN)
            return month;
        }
      }
      else {
        if(date_day_tab[month] >= dayN)
          return month;
      }
    }
    return month;
  }


  /**
   * The function gets the size of the block of the same directive in the PIC.
   * @rgs  Start position in PIC, char type.
   */
  private int getSizeOfBlock(int startPtr, int var_type) {
    int size = startPtr + 1;
    while (size < picture.length() && picture.charAt(size) == var_type) {
      size++;
    }
    return (size - startPtr);
  }


  /**
   * check if the new value is all number 0.
   * @rgs  .
   */
  private boolean isAllNumbers0()  {
    for (int recI = 0; recI < newvalue.length(); recI++) {
      char c = newvalue.charAt(recI) ;
      if (utilStrByteMode.isDigit(c)) {
        if (c != '0') return false;
      }
    }
    return true;
  }


  /**
   * Special procedure to return the date string from the screen field (new value) and
   * put it on the StringBuffer.<br>
   * @rgs  Pointer to the beginning of date in the record, StringBuffer,  var_Type.
   */
  private int add2Date(int startPtr, StringBuffer buffer, int var_type)
    throws WrongFormatException
  {
    int size = startPtr;

    StringBuffer temp_num = new StringBuffer(newvalue.length());
    int max_size = 0;

   switch (var_type) {
      case PIC_YY :
      case PIC_MMD :
      case PIC_DD :
      case PIC_DDDD :
        max_size = 2 ;
        break;

      case PIC_YYYY :
        max_size = 4;
        break;

      case PIC_DDD :
        max_size = 3;
        break;

      case PIC_W :
        max_size = 1;
        break;

      case PIC_YJ :
        // era year is checked like a two digit year
        max_size = 2;
        var_type = PIC_YY;
        break;
    }

    // move to the next digit to get the date field
    while (size < newvalue.length() && !utilStrByteMode.isDigit(newvalue.charAt(size)))
      size++;

    if(size == newvalue.length() && (newvalue.length() == 0 ||
                                     newvalue.equals("0")))
    { // set to zero string if no digit was detected in the new value or empty string.
      for (int i = 0; i < max_size; i++)
      {
        buffer.append('0');
      }
      return startPtr;       // stay where you are
    }

    if(size == newvalue.length()) // no digit left
      newvalue+= "0";

    int end;
    for (end = size; end < size + max_size && end < newvalue.length() &&
         utilStrByteMode.isDigit(newvalue.charAt(end)); end++) {
      temp_num.append(newvalue.charAt(end));  // temp_num get the actual date
    }

    if (temp_num.length() == 0)
        temp_num.append('0');

    int max_num = Integer.parseInt(temp_num.toString()) ;
    if ((max_num < 1 && (var_type != PIC_YYYY && var_type != PIC_YY))    ||
        (max_num > 31 && (var_type == PIC_DD || var_type == PIC_DDDD))    ||
        (max_num > 366 && var_type == PIC_DDD)  ||
        (max_num > 12 && var_type == PIC_MMD) ||
        (max_num > 7 && var_type == PIC_W))
      throw new WrongFormatException(STR_ERR_DATE);

   if (var_type == PIC_YYYY) {
       boolean chk_999 = (environment.getCentury() > 999);

       if (chk_999 && temp_num.length() < 3) {
         // complete a short year with the century
         temp_num = checkCentury(max_num);
       }
     }

    // Add zeros to the beginning of the date if needed.
    for (int i = 0; i < max_size - temp_num.length(); i++)
    {
      buffer.append('0');
    }
    buffer.append(temp_num.toString());

    return end;
  }

  /**
   * replace the decimal point of the numeric picture by the environment decimal character
   *
   */
  private void checkNumericPicture()
  {
    String tmpDecimal = ".";
    PIC pic = valDet.getPIC();
    if ((pictureReal == null) ||
        (pictureEnable == null) ||
        pic.getAttr() != STORAGE_ATTR_NUMERIC ||
        !pic.withDecimal())
      return;

    int decIdx = pictureReal.lastIndexOf(tmpDecimal);
    int picEnable = pictureEnable.length();


    // look for a '.' of the real picture at an enabled position
    // and replace it by the environment decimal character
 for(int decIdx2=0;decIdx2<decIdx;)
    {
      int enIdx = pictureEnable.indexOf("1",decIdx2);
      if(enIdx==-1)
        break;
      if(enIdx == pictureReal.indexOf(tmpDecimal,decIdx2))
      {
        String leftHalf = "", rightHalf = "";

        if (enIdx == 0)  { // the decimal point was the first symbol
          if (enIdx + 1 < picEnable) {
            rightHalf = pictureReal.substring(enIdx + 1);
          }
        }
        else {
          if(enIdx == picEnable) {
            leftHalf = pictureReal.substring(0, enIdx);
          }
          else {
            leftHalf = pictureReal.substring(0, enIdx);
            rightHalf = pictureReal.substring(enIdx + 1);
          }
        }

        pictureReal = leftHalf + decimal_ + rightHalf;
        return;
      }
      else{
        decIdx2=enIdx+1;
      }
    }

  }

  /**
   * Special procedure to return the logical data (true or false), from the screen field (new value) and
   * put it on the StringBuffer.<br>
   * @rgs  StringBuffer, & length
   */
  private String checkLogicalField() throws WrongFormatException {

    if (newvalue.length() == 0 && valDet.getContinuousRangeValues() == null &&
      valDet.getDiscreteRangeValues() == null)
    {
      throw new WrongFormatException(STR_RNG_TXT);
    }

    setValidationFailed(false); // no validation failed yet

    int recI;
    int newi;
    for (newi = 0, recI = 0; newi < newvalue.length(); newi++, recI++) {
      if (!isLogicPositionalDirective(picture.charAt(newi))) {
        if (newvalue.charAt(newi) != picture.charAt(newi)) {
          printMessage(STR_RNG_TXT, true);
          // range invalid, fail
          return oldvalue;
        }
      }
      else if (!isLogicPositionalDirective(picture.charAt(recI))) {
        printMessage(STR_RNG_TXT, true);
        // range invalid, fail
        return oldvalue;
      }
    }
    if ( recI < picture.length() && indexOfPositionalNonDirective(picture.substring(recI)) != -1) {
      newvalue = fillAllAlpha();
    }
    if(valDet.getContinuousRangeValues() != null || valDet.getDiscreteRangeValues() != null)
      newvalue = fillAlphaByRange(valDet.getContinuousRangeValues(), valDet.getDiscreteRangeValues());

    if (newvalue.length() > picture.length())
      newvalue = newvalue.substring(0, picture.length());
    return (newvalue);
  }


  /**
   * check the left side of the numeric value.
   * @rgs  .
   */
  private String checkNumericLeft(int decIdx, int comma) {
    StringBuffer returnVal = new StringBuffer();
    int val_i=comma-1;
    int rec_i;
    for(rec_i = decIdx-1 ; rec_i >= 0 && val_i >= 0 ; rec_i--) {
      if(pictureEnable.charAt(rec_i) == '1')  {
        int save_val = val_i;
        boolean stopFill = false;
        for(;val_i >= 0;val_i--) {
          if(pictureReal.charAt(rec_i) == newvalue.charAt(val_i))  {
            stopFill = true;
            val_i--;
            break;
          }
        }
        if(!stopFill) val_i = save_val;
          returnVal.append(pictureReal.charAt(rec_i));
      }
      else  {
        for(;val_i >= 0;val_i--) {
          if(utilStrByteMode.isDigit(newvalue.charAt(val_i))) {
            returnVal.append(newvalue.charAt(val_i));
            val_i--;
            break;
          }
        }
      }
    }

    if (val_i < 0) {
      while (rec_i >= 0) {
        if(pictureEnable.charAt(rec_i) == '1')  {
            returnVal.append(pictureReal.charAt(rec_i));
          }
        else  {
          if (valDet.getIsPadFill() && pictureReal.charAt(rec_i) != '-') {
            returnVal.append(valDet.getPadFillChar());
          }
        }
        rec_i--;
      }
    }
    // reverse the returnVal string because the left side was done in inverse direction
    return returnVal.reverse().toString();
  }

  /**
   * check the right side of the numeric value.
   * @rgs  .
   */
  private String checkNumericRight(int decIdx, int comma) {
    StringBuffer returnVal = new StringBuffer();
    int val_i;
    int rec_i;
    for(rec_i = decIdx+1, val_i = comma+1 ; rec_i < pictureEnable.length() && val_i < newvalue.length();
      rec_i++) {
      if(pictureEnable.charAt(rec_i) == '1') {
        int save_val = val_i;
        boolean stopFill = false;
        for(;val_i < newvalue.length();val_i++) {
          if(pictureReal.charAt(rec_i) == newvalue.charAt(val_i))  {
            stopFill = true;
            val_i++;
            break;
          }
        }
        if(!stopFill)  val_i = save_val;
        returnVal.append(pictureReal.charAt(rec_i));
      }
      else  {
         for(;val_i < newvalue.length(); val_i++) {
          if(utilStrByteMode.isDigit(newvalue.charAt(val_i)))  {
            returnVal.append(newvalue.charAt(val_i));
            val_i++;
            break;
          }
        }
      }
    }
    if (val_i >= newvalue.length() && rec_i < pictureReal.length()) {
      while (rec_i < pictureReal.length()) {
        if(pictureEnable.charAt(rec_i) == '1')  {
            returnVal.append(pictureReal.charAt(rec_i));
        }
        rec_i++;
      }
    }
    return returnVal.toString();
  }
  /**
   * validation of one char for Alpha.
   * @rgs  Pointer to the new value, pointer to the record.
   *
   * @rns  true, if possible, else false.
   */
  private boolean isPossibleAlphaLetter(int newi, int rec_i) {
    char c = picture.charAt(rec_i);
    char letter;
    switch (c) {
      case PIC_X:
        return true;
      case PIC_U:
        if ((letter = Character.toUpperCase(newvalue.charAt(newi))) !=
          newvalue.charAt(newi))
        {
          changeStringInside(""+letter, newi);
        }
        return true;
      case PIC_L:
        if ((letter = Character.toLowerCase(newvalue.charAt(newi))) !=
          newvalue.charAt(newi))
        {
          changeStringInside(""+letter, newi);
        }
        return true;
      case PIC_N:
        letter = newvalue.charAt(newi);
        if (utilStrByteMode.isDigit(letter) || Character.isSpaceChar(letter) ||
          Character.isWhitespace(letter) || utilStrByteMode.asNumeric(letter))
        {
          return true;
        }
        clientManager.writeErrorToLog(
          "Bad Alpha value. Should be number only on place Num. " + newi);
        return false;

      default:
        clientManager.writeErrorToLog(
          "FieldValidator.isPossibleAlphaLetter: illegal Char Directive: " +
          picture.indexOf(rec_i) + " for " + newvalue.charAt(newi));
          return false;
    }
  }

  /**
   * Returns the position of the next digit in the value.
   * @rgs  Position in value.
   */
  private int getEndOfNumericBlock(int startPtr) {
    int size = startPtr;
    for(; size < newvalue.length();size++)
      if(utilStrByteMode.isDigit(newvalue.charAt(size)))
        break;

    return size;
  }

  /**
   * Expands a short year to a full year using the century of the environment.
   *
   * @rgs new value (typically two digit) year value.
   *
   *@rns augmented String as a StringBuffer.
   */
  private StringBuffer checkCentury(int value) {
    int current = environment.getCentury();

    Integer temp;
    int hundred = current / 100;
    if (value >= current % 100 && value != 0) {
      temp = new Integer((hundred * 100) + value);
    }
    else {
      temp = new Integer(++hundred * 100 + value);
    }
    return new StringBuffer(temp.toString());
  }

 /**
   * Return true if the char directive is a numeric positional directive.
   *
   */
  private boolean isNumericPositionalDirective(char c) {

    switch (c) {
      case PIC_N:
        return true;

      default:
        return false;
    }
  }
  /**
   * check the  numeric value.
   * @rgs  .
   */
  private String checkNumericField() throws WrongFormatException {

    if (newvalue.length() == 0) {
      newvalue = "0"; // for negative sign support
    }

    int comma = newvalue.indexOf(decimal_);
    int decIdx = pictureReal.indexOf(decimal_);
    String decimal = "";
    String leftBorder = "";
    String checkRightRes = "";

    setValidationFailed(false); // no validation failed yet
    if (decIdx == -1 || comma == -1) {
      if (decIdx != -1 && comma == -1) {
        leftBorder = checkNumericLeft((decIdx), Math.min(decIdx, newvalue.length()));
        decimal = checkNumericRight(decIdx, decIdx - 1);
        checkRightRes = leftBorder + decimal_ + decimal;
      }
      else if (decIdx == -1 && comma == -1) {
        checkRightRes = checkNumericRight(-1, -1);
        leftBorder = checkRightRes;
      }
      else { // decIdx == -1 && comma != -1
        if (comma > 0) {
          newvalue = newvalue.substring(0, comma);
        }
        else {
          newvalue = "0";
        }
        checkRightRes = checkNumericRight(-1, -1);
        leftBorder = checkRightRes;
      }
    }
    else {
      leftBorder = checkNumericLeft(decIdx, comma);
      decimal    = checkNumericRight(decIdx, comma);
      checkRightRes = leftBorder + decimal_ + decimal;
    }

    if (((decimal.length() == 0) && (leftBorder.length() == 0)) ||
        (checkRightRes.length() == 0 && newvalue.length() > 0))
    {
      throw new WrongFormatException(STR_ERR_NUM);
    }

    if (leftBorder.length() > valDet.getPIC().getWholes()) {
      throw new WrongFormatException(EDT_ERR_STR_1);
    }

    if(valDet.getIsNegative() &&
        (newvalue.trim().startsWith("-") ||
        (valDet.getNegativeSignPref().length() != 0 &&
        newvalue.trim().startsWith(valDet.getNegativeSignPref()))))
    {
      checkRightRes = "-" + checkRightRes;
    }
    if(valDet.getContinuousRangeValues() != null || valDet.getDiscreteRangeValues() != null)
    {
      newvalue = checkRightRes;
      checkRightRes = fillNumericByRange(valDet.getContinuousRangeValues(),
                    valDet.getDiscreteRangeValues());
    }

    String newvalue_val = displayConvertor.disp2mg(checkRightRes, "" , valDet.getPIC());
    return displayConvertor.mg2disp(newvalue_val, "" , valDet.getPIC());
  }


  /**
   * Special procedure to return the time from the screen field (new value) and
   * put it on the StringBuffer.<br>
   *
   * @rgs  StringBuffer, & length
   */
  private String checkTimeField()
    throws WrongFormatException
  {
    int size2 = 0;   // pointer to the beginning of time field, value
    int size1 = 0;   // pointer to the beginning of time field, picture
    int hh = 0, mi = 0, ss = 0;
    StringBuffer num = new StringBuffer();


    for (; size1 < picture.length(); size1++) {
      if (!isTimePositionalDirective(picture.charAt(size1))) {
        num.append(picture.charAt(size1));
        if(newvalue.indexOf(picture.charAt(size1) + "", size2) != -1)
          size2 = newvalue.indexOf(picture.charAt(size1) + "", size2) + 1;

      }
      else {
        switch (picture.charAt(size1)) {
          case PIC_HH : {
            size2 = add2Time(size2, num, PIC_HH);
            int pastAddition = Integer.parseInt(num.toString().
              substring(num.length() - 2));
            hh = pastAddition;
          }
          break;
          case PIC_MMT : {
            size2 = add2Time(size2, num, PIC_MMT);
            int pastAddition = Integer.parseInt(num.toString().
              substring(num.length() - 2));
            mi = pastAddition;
          }
          break;
          case PIC_SS : {
            size2 = add2Time(size2, num, PIC_SS);
            int pastAddition = Integer.parseInt(num.toString().
              substring(num.length() - 2));
            ss = pastAddition;
          }
          break;
          case PIC_PM : {
            size2 = addPM2Time(size2, num);
            String past = num.toString().substring(num.length() - 2);
            if (past.equalsIgnoreCase("pm")) {
              hh += 12 ;
            }
          }
          break;
        }
        size1++;
      }
    }

    // if there is range - call the function that checks the range values
    if (valDet.getContinuousRangeValues() != null || valDet.getDiscreteRangeValues() != null)
      num = fillTimeByRange(valDet.getContinuousRangeValues(), valDet.getDiscreteRangeValues(),num.toString());


    return num.toString();
  }

  /**
   * Return true if the char directive is a time positional directive.
   *
   */
  private boolean isTimePositionalDirective(char c) {

    switch (c) {
      case PIC_HH:
      case PIC_MMT:
      case PIC_SS:
      case PIC_PM:
        return true;

      default:
        return false;
    }
  }
  /**
   * Return true if the char directive is a date positional directive.
   *
   */
  private boolean isDataPositionalDirective(char c)
  {
    switch (c) {
      case PIC_YY:
      case PIC_YYYY:
      case PIC_MMD:
      case PIC_MMM:
      case PIC_DD:
      case PIC_DDD:
      case PIC_DDDD:
      case PIC_W:
      case PIC_WWW:
      case PIC_HYYYYY:
      case PIC_HL:
      case PIC_HDD:
      case PIC_YJ:
      case PIC_JY1:
      case PIC_JY2:
      case PIC_JY4:
      case '\u001b':
        return true;

      default:
        return false;
    }
  }
  /**
   * Look for the Positional Non Directive (this is among the many
   * other positional directives.
   */
  private int indexOfPositionalNonDirective(String mask)  {
     char c;
     for(int i = 0; i < mask.length(); i++)  {
      c = mask.charAt(i);
      if(!isAlphaPositionalDirective(c) &&
         !isDataPositionalDirective(c) &&
         !isNumericPositionalDirective(c) &&
         !isLogicPositionalDirective(c) &&
         !isTimePositionalDirective(c)) {

        return i;
      }
    }
    return -1;
  }
  /**
   *Return true if the char directive is a logical positional directive.
   *
   */
  private boolean isLogicPositionalDirective(char c) {

    switch (c) {
      case PIC_X:
        return true;

      default:
        return false;
    }
  }
  /** Sets the value of the failed validation of the validation details.
   * @param sts true if the value was faulty and requires reset, otherwise false.
   */
  private void setValidationFailed(boolean sts) {
    if (valDet.validationFailed()) {
      // do not remove once you have set this to true.
      // you might cause overwrite of fail by an empty field (default initialization).
      return;
    }
    valDet.setValidationFailed(sts);
  }

  /**
   * Initializes the checking according to validation details
   */
  protected ValidationDetails checkVal(ValidationDetails validationDetails) {
    // null out all vars used in previous processes
    pictureEnable = null;
    pictureReal = null;
    oldvalue = null;
    newvalue = null;
    // init MUST be called in order to setup all the global variables.
    init(validationDetails);

    validationDetails.setValidationFailed(false);

    Control control = validationDetails.getControl();
    char ctrlType = control.getType();

    if (control.getTask().getMode() == TASK_MODE_QUERY
      || !control.isParkable()
      || ctrlType == CTRL_TYPE_HYPERTEXT
      ) {
      validationDetails.setValue(oldvalue);
      return validationDetails;
    }

    if (ctrlType != CTRL_TYPE_RADIO && ctrlType != CTRL_TYPE_CHECKBOX && ctrlType != CTRL_TYPE_SELECT)
    {
      if (newvalue.trim().length() == 0 &&
        control.getDataType() != DATA_TYPE_ALPHA && control.getDataType() != DATA_TYPE_BLOB)
      {
        Field field = control.getField();
        String defVal = field.getDefaultValue();
        String displ = null;
        if (field.isNullDefault()) {
          validationDetails.setNull(true);
          displ = field.getNullDisplay();
        }
        if (displ == null)
          displ = displayConvertor.mg2disp(defVal, validationDetails.getRange(),
            validationDetails.getPIC());

        validationDetails.setValue(displ);
        return validationDetails;
      }
      if (!XMLparser.rtrim(newvalue).equals(
        XMLparser.rtrim(oldvalue)) ||
        control.modifiedByUser())
      {
        try {
          switch (validationDetails.getType()) {
            case STORAGE_ATTR_ALPHA:
              validationDetails.setValue(checkAlphaField());
              break;
            case STORAGE_ATTR_DATE:
              validationDetails.setValue(checkDateField());
              break;
            case STORAGE_ATTR_NUMERIC:
              pictureReal = validationDetails.getPictureReal();
              pictureEnable = validationDetails.getPictureEnable();
              checkNumericPicture();
              validationDetails.setValue(checkNumericField());
              break;
            case STORAGE_ATTR_LOGICAL:   // fallthrough
            case STORAGE_ATTR_BOOLEAN:
              validationDetails.setValue(checkLogicalField());
              break;
            case STORAGE_ATTR_TIME:
              validationDetails.setValue(checkTimeField());
              break;
            case STORAGE_ATTR_BLOB:
              validationDetails.setValue(newvalue);
              break;
            default:
              clientManager.writeErrorToLog("FieldValidator.checkVal: Type of the field " +
                validationDetails.getType());
          } // endOf switch data type
        }
        catch (WrongFormatException e) {
          validationDetails.setValue(oldvalue);
          setValidationFailed(true);
          int type = e.getType();
          if (type != STR_RNG_TXT)
          {
            printMessage(type, false);
            setValidationFailed(true);
          }
          else {
            printMessage(STR_RNG_TXT, true);
          }
        }
      }
      return validationDetails;
    }
    else {
      validationDetails.setValue(newvalue);
      return validationDetails;
    }
  }

  /**
   * Return the maximum day number according to the month
   * The method has the correction for the leap years
   * @rgs year, month
   */
  private int getMaxDayInMonth(int y,int m) {

    final int[] mTab = {0,31,28,31,30,31,30,31,31,30,31,30,31};
    boolean leap = ((((y % 4) == 0) && ((y % 100) != 0)) || ((y % 400) == 0));
    return leap && m == 2 ? mTab[m] + 1 : mTab[m];
  }

  /**
   * Creates validator. Initate variable decimal_.
   */
  protected FieldValidator(ClientManager clientManager) {
    this.clientManager = clientManager;
    displayConvertor = this.clientManager.getDisplayConvertor();
    environment = this.clientManager.getEnvironment();
    guiManager = this.clientManager.getGUIManager();
    decimal_ = environment.getDecimal() + "";
    utilStrByteMode = this.clientManager.getUtilStrByteMode();
    utilDateJpn = this.clientManager.getUtilDateJpn();
  }


  /**
   * This method extracts the relevant portion of a date containing year, month, day or day of week
   * @param value - new value
   * @param returnYear - set to true if the year will be returned (otherwise set to false)
   * @param returnMonth - set to true if the month will be returned (otherwise set to false)
   * @param returnDay - set to true if the day will be returned (otherwise set to false)
   * @param returnDow - set to true if the dow will be returned (otherwise set to false)
   * @return - the requested element, 1 if it is not found
   */
  private int getDateElement(String value, boolean returnYear, boolean
    returnMonth, boolean returnDay, boolean returnDow)
  {
    String returnValue = null;
    int size = 0;
    int det_dif = 0;
    boolean finish = false;
    int dowType = PIC_WWW;

    for (int picI = 0; picI + det_dif < picture.length() && !finish; picI++) {
      if (isDataPositionalDirective(picture.charAt(picI + det_dif))) {
        switch (picture.charAt(picI + det_dif)) {
          case PIC_YY: {
            if (returnYear) {
              returnValue = value.substring(picI, picI + 2);
              finish = true;
            }
            picI++;
          }
          break;
          case PIC_YYYY: {
            if (returnYear) {
              returnValue = value.substring(picI, picI + 4);
              finish = true;
            }
            picI += 3;
          }
          break;
          case PIC_MMD: {
            if (returnMonth) {
              returnValue = value.substring(picI, picI + 2);
              finish = true;
            }
            picI++;
          }
          break;
          case PIC_MMM: {
            size = getSizeOfBlock(picI + det_dif, PIC_MMM);
            if (returnMonth) {
              returnValue = value.substring(picI, picI + size);
              finish = true;
              break;
            }
            picI += size - 1;
            size = 0;
          }
          break;
          case PIC_DD: {
            if (returnDay) {
              returnValue = value.substring(picI, picI + 2);
              finish = true;
              break;
            }
            picI++;
          }
          break;
          case PIC_DDD: {
            if (returnDay) {
              returnValue = value.substring(picI, picI + 3);
              finish = true;
              break;
            }
            picI += 2;
          }
          break;
          case PIC_DDDD: {
            if (returnDay) {
              returnValue = value.substring(picI, picI + 2);
              finish = true;
            }
            picI += 3;
          }
          break;
          case PIC_W: {
            if (returnDow) {
              returnValue = value.substring(picI, picI + 1);
              finish = true;
            }
          }
          break;
          case PIC_WWW: {
            size = getSizeOfBlock(picI + det_dif, PIC_WWW);
            if (returnDow) {
              returnValue = value.substring(picI, picI + size);
              finish = true;
              break;
            }
            picI += size - 1;
            size = 0;
          }
          break;
          case PIC_JY2: {
            det_dif++;
          }
          break;
          case PIC_JY4: {
            det_dif += 2;
            picI++;
          }
          break;
          case PIC_YJ: {
            if (returnYear) {
              returnValue = value.substring(picI, picI + 2);
              finish = true;
            }
            picI++;
          }
          break;
          case '\u001b': {
            size = getSizeOfBlock(picI + det_dif, 27);
            if (picI + size / 2 < value.length()) {
              // 2 bytes per character
              returnValue = value.substring(picI, picI + size / 2);
              det_dif += size - returnValue.length();
            }
            if (returnDow) {
              finish = true;
              dowType = 27;
            }
            else {
              returnValue = null;
            }
            picI += size - 1;
            if (!returnDow) size = 0;
          }
          break;

          default:
            // do nothing
            break;
        }
      }
    }

    if (returnValue == null) {
      return 1;              //default value for day or month is 1
    }
    returnValue = returnValue.trim();
    if (size <= 0) {
      while ( returnValue.startsWith("0") || returnValue.startsWith(" ")) {
        returnValue = returnValue.substring(1);
      }
      if (returnValue.length() == 0) {
        return 0;
      }
      return Integer.parseInt(returnValue);
    }
    // month or day of week given by name
    if (returnMonth) {
      size = getMonthOrWeek(returnValue, size, PIC_MMM);
    }
    else if (returnDow) {
      size = getMonthOrWeek(returnValue, size, dowType);
    }
    return size;
  }

  /**
   * Returns the index of the maximal value in the array
   * @param - an array of int values
   * @return - index
   */
  private int findMax(int[] rec) {
    int max = rec[0];
    int index = 0;
    for (int i = 1; i < rec.length; i++) {
      if (rec[i] > max) {
        max = rec[i];
        index = i;
      }
    }
    return index;
  }

  /**
   * Returns the English ordinal suffix of a day number.
   * @param - the number
   * @return - the suffix for the number
   */
  private String addDateSuffix(String val)  {
    StringBuffer buffer = new StringBuffer();
    int number = Integer.parseInt(val);
    if(number == 1 || number == 21 || number == 31)
      buffer.append("st");
    else if (number == 2 || number == 22)
      buffer.append("nd");
    else if (number == 3 || number == 23)
      buffer.append("rd");
    else
      buffer.append("th");
    return buffer.toString();
  }

  /**
   * Pads the value with the rest of the picture: positional directives become spaces.
   */
  private String fillAllAlpha() {
    StringBuffer buffer = new StringBuffer(picture.length());
    buffer.append(newvalue);
    if (utilStrByteMode.isLocaleDefLangDBCS()) {
      int lenB = utilStrByteMode.lenB(newvalue);
      for (int picI = utilStrByteMode.leftB(picture, lenB).length(); picI < picture.length(); picI++) {
        if (isAlphaPositionalDirective(picture.charAt(picI))) {
          buffer.append(' ');
        }
        else {
          buffer.append(picture.charAt(picI));
        }
      }
    }
    else {
      for (int picI = newvalue.length(); picI < picture.length(); picI++) {
        if (isAlphaPositionalDirective(picture.charAt(picI))) {
          buffer.append(' ');
        }
        else {
          buffer.append(picture.charAt(picI));
        }
      }
    }
    return buffer.toString();
  }

  /**
   * Checks that the day exists in the month (or, for day of year, that it is in the month the picture has).
   */
  private StringBuffer checkDay(String value, boolean dayOfYear) throws WrongFormatException {
    int day = getDateElement(value, false, false, true, false);
    if (day < 29 && !dayOfYear) {
      return new StringBuffer(value);
    }
    int year = getDateElement(value, true, false, false, false);
    int month = getDateElement(value, false, true, false, false);
    if (!dayOfYear) {
      if (day > getMaxDayInMonth(year, month)) {
        throw new WrongFormatException(STR_ERR_DATE);
      }
    }
    else if ((picture.indexOf(PIC_MMD) != -1 || picture.indexOf(PIC_MMM) != -1) &&
             getMonthByDay(year, day) != month) {
      throw new WrongFormatException(STR_ERR_DATE);
    }
    return new StringBuffer(value);
  }

  /**
   * Initializes the checking according to field actual attributes
   */
  private void init(ValidationDetails vf) {

    valDet = vf;
    valDet.setNull(false);
    isPM = false;
    PIC pic = valDet.getPIC();
    oldvalue = valDet.getOldValue();
    newvalue = valDet.getDispValue();

    if (newvalue == null) newvalue = "";
    if (oldvalue == null) oldvalue = "";

    if(pic == null || pic.getAttr() == STORAGE_ATTR_BLOB) {
      return;
    }

    picture = pic.getMask();
    // verify that the mask is not longer than the defined size
    picture = picture.substring(0, pic.getMaskSize());

    if(valDet.getType() == STORAGE_ATTR_LOGICAL) {
      if (newvalue.length() > picture.length()) {
        newvalue = newvalue.substring(0,picture.length());
      }
    }
  }

  /**
   * Return the DOW or MONTH index on the date_dow_str or date_month_str
   * (or the DBCS day of week names). A number may be given instead of a name.
   * If the name does not match, the closest one is used.<br>
   *
   * @rgs The first string character (assuming truncated string),
   *          size of string list in PIC,
   *          type of title.
   *
   * @rns Index on the month array/
   */
  private int getMonthOrWeek(String value, int vr_size, int modus) {
    String[] strDate;
    if (modus == PIC_MMM || modus == PIC_MMD) {
      strDate = date_month_str;
    }
    else if (modus == PIC_WWW || modus == PIC_W) {
      strDate = date_dow_str;
    }
    else if (modus == 27) {
      strDate = utilDateJpn.getArrayDow();
    }
    else {
      return 1;
    }

    if (vr_size > value.length()) {
      vr_size = value.length();
    }

    try {
      // check if a numeric was entered instead!
      String means = value.substring(0, vr_size).trim();
      StringBuffer temp_num = new StringBuffer(means.length());

      for (int i = 0;
        i < means.length() && utilStrByteMode.isDigit(means.charAt(i));
        i++) {
        temp_num.append(means.charAt(i));
      }

      if (temp_num.length() <= 0 ) {
              new NumberFormatException();
      }
      int result = Integer.parseInt(temp_num.toString());
      if(result < 1)
        return 1; //default value

      if(modus == PIC_MMM || modus == PIC_MMD) {
        if (result > 12) {
          return 12; //default value for month
        }
      }
      else if ((modus == PIC_WWW || modus == PIC_W || modus == 27) && result > 7) {
        return 7; //default value for day of the week
      }
      return result;
    }
    catch (NumberFormatException ex){
      int [] result = new int [strDate.length];
      int maxPos = -1;
      for (int i = 1; i < strDate.length; i++) {
        result[i] = 0;
        int j = 0;
        while (j < strDate[i].length() && j < value.length() && j < vr_size)
        {
          char ch1 = strDate[i].toLowerCase().charAt(j);
          char ch2 = value.toLowerCase().charAt(j);
          if(ch1 == ch2)
            result[i]++;
          else
            break;
          j++;
        }
        if(j == vr_size || j == strDate[i].length()) {
          maxPos = i;
          break;
        }
      }

      if (maxPos == -1) {
        maxPos = findMax(result);
      }
      return maxPos;
    }
  }

  /**
   * Sets the day of week of the value to the one matching the date.
   */
  private StringBuffer checkWeek(String value) {
    int dowEntered = getDateElement(value, false, false, false, true);
    DisplayConvertor.DateBreakParams dbp =
                                      displayConvertor.getNewDateBreakParams();
    int mgDate = displayConvertor.a_2_date(value, picture);
    displayConvertor.date_break_datemode(dbp, mgDate, true);
    int dow = dbp.dow;
    if (dow != dowEntered) {
      value = changeDow(value, dow);
    }
    return new StringBuffer(value);
  }

  /**
   * replace characters in the new value
   * @rgs new characters to replace, position in the new value.
   */
  private void changeStringInside(String replacement, int i)
  {
    newvalue = newvalue.substring(0, i) + replacement + newvalue.substring(i + replacement.length());
    return ;
  }
  /**
   * Strips the picture from the numeric value, keeping digits, the decimal point and the sign.
   */
  private String setNumericValueWithoutPicture(String pic_in)  {
    int     rec_i;
    int     v_i;
    char   v_c;
    StringBuffer pic_out = new StringBuffer(pic_in.length());
    boolean dec = false;

    for (rec_i = 0, v_i = 0;
      rec_i < pictureReal.length() && v_i < pic_in.length(); rec_i++, v_i++)
    {
      v_c = pic_in.charAt(v_i);
      if (utilStrByteMode.isDigit(v_c))
      {
        pic_out.append(v_c);
      }
      else if (v_c ==  environment.getDecimal() && !dec)
      {
        dec = true;
        pic_out.append('.');
      }
      else if (v_c == '-' && valDet.getIsNegative()) {
        pic_out.append('-');
      }
    } // endOf for
    if (pic_out.toString().length() == 0 ) {
      printMessage(STR_ERR_NUM, false); // display status invalid field
      setValidationFailed(true);
      // user should put a value even if 0.
    }
    return pic_out.toString();
  }

  /**
   * Special procedure to return the AM or PM from the screen field (new value) and
   * put it on the StringBuffer.<br>
   * @rgs  Pointer to the beginning of the period in the value, StringBuffer.
   */
  private int addPM2Time(int start_pos, StringBuffer num) {
    int temp = 0;
    if ((temp = newvalue.toUpperCase().indexOf("AM" , start_pos)) != -1) {
      num.append("am");
      start_pos = temp + 2;
    }
    else if ((temp = newvalue.toUpperCase().indexOf("PM" , start_pos)) != -1) {
      num.append("pm");
      start_pos = temp + 2;
    }
    else {
      if (isPM) {
        // the hours were given in 24 hour form and are in the afternoon
        num.append("pm");
      }
      else  {
        num.append("am");
      }
    }
    return start_pos;
  } 

  /**
   * Special procedure to return the hours, minutes or seconds from the screen field
   * (new value) and put them on the StringBuffer.
   *
   */
  private int add2Time(int start_pos, StringBuffer num, int var_type)
    throws WrongFormatException
  {
    int size = start_pos;
    StringBuffer temp_num = new StringBuffer();
    String default_value = "00" ;
    int max_num = 0;

    while(size < newvalue.length() && !utilStrByteMode.isDigit(newvalue.charAt(size)))
    {
      size++;
      guiManager.writeToStatus(clientManager.getMessageString(STR_ERR_TIME));
      setValidationFailed(true);
    }

    if(size == newvalue.length()) {
      num.append(default_value);
      return start_pos;
    }

  int newsize = size;

    for (; newsize < size + 2 ; newsize++) {
      if (newsize < newvalue.length()) {
        if (utilStrByteMode.isDigit(newvalue.charAt(newsize))) {
          temp_num.append(newvalue.charAt(newsize)) ;
        }
        else {
          temp_num.insert(0, '0');
          break;
        }
      }
      else
        break;
    }

    if(newsize == newvalue.length() &&
        newsize == size + 1) {
      temp_num.insert(0, '0');
    }
    else if(newsize == newvalue.length() &&
      newsize == size)
      temp_num.append(default_value);

    max_num = Integer.parseInt(temp_num.toString());
    if ((max_num < 0 ) ||
      ((max_num > 59) && var_type == PIC_MMT) ||
      ((max_num > 59) && var_type == PIC_SS))
    {
      throw new WrongFormatException(STR_ERR_TIME);
    }

    if (var_type == PIC_HH) {
      boolean pm = getIsPM();
      String str = null;
      if (((max_num < 12) && max_num != 0) || !pm) {
        if (max_num > 99 && !pm) {
          str = "99";
        }
      }
      else {
        max_num =  max_num % 24;
        isPM = (max_num >= 12 && max_num < 24);
              max_num -= (max_num > 12) ? 12 : (max_num == 0) ? -12: 0;
        str = (max_num > 9) ? "" : "0";
        str += max_num ;
      }

      if (str != null) {
        temp_num.setLength(0);
        temp_num.append(str);
      }
    }
    num.append(temp_num.toString());
    return newsize;
  }  // end of add2time

  /**
   * Returns true if the picture of the field contains an AM/PM directive.
   */
  private boolean getIsPM() {
    for(int i = 0; i < picture.length(); i++) {
      if(picture.charAt(i) == PIC_PM) {
        return true;
      }
    }
    return false;
  }

  /**
   * Checks the date according to the ranges
   * @param - the date value to be checked
   * @return - true if the date is in the ranges
   */
  private boolean isDateLegal4Range(Vector continuousRanges, Vector discreteRanges,
      int newval) throws WrongFormatException
  {
    PIC pic = valDet.getPIC();
    if(continuousRanges != null)
      for(int i=0;i<continuousRanges.size()-1;i++)
      {

        int nMinTime = displayConvertor.a_2_date_pic((String) continuousRanges.elementAt(i),pic, pic.getMask());
        int nMaxTime = displayConvertor.a_2_date_pic((String) continuousRanges.elementAt(++i), pic, pic.getMask());

        if(newval >= nMinTime && newval <= nMaxTime)
          return true;

      }
    if (discreteRanges != null)
      for(int i=0;i<discreteRanges.size();i++)
      {
        int nMinTime = displayConvertor.a_2_date_pic((String) discreteRanges.elementAt(i),pic, pic.getMask());
        if(newval == nMinTime)
          return true;
      }
    throw new WrongFormatException();
  }

  /**
   * Checks the date value against the ranges.
   *
   */
  private StringBuffer fillDateByRange(Vector continuousRanges, Vector discreteRanges,
      String newval) throws WrongFormatException
  {
    PIC pic = valDet.getPIC();
    int nTmTime = displayConvertor.a_2_date_pic(newval,pic, pic.getMask());

    setValidationFailed(false);   // no validation failed yet

    if(continuousRanges != null)
    {
      for(int i=0;i<continuousRanges.size()-1;i++)
      {

        // get the date in continuousRange[i] (from)
        int nMinTime = displayConvertor.a_2_date_pic((String) continuousRanges.elementAt(i),pic, pic.getMask());
        // get the date in continuousRange[i+1] (to)
        int nMaxTime = displayConvertor.a_2_date_pic((String) continuousRanges.elementAt(++i), pic, pic.getMask());

        if(nTmTime >= nMinTime && nTmTime <= nMaxTime)
          return new StringBuffer(newval);

      }
    }
    if (discreteRanges != null)
    {
      for(int i=0;i<discreteRanges.size();i++)
      {
        // get the date in discreteRange[i]
        int nMinTime = displayConvertor.a_2_date_pic((String) discreteRanges.elementAt(i),pic, pic.getMask());

        if(nTmTime == nMinTime)
          return new StringBuffer(newval);
      }
    }
    throw new WrongFormatException();
  }

  /**
   * Special procedure to return the date mask from the screen field ( new value)
   * and put it on the StringBuffer.<br>
   * @rgs  StringBuffer, & length
   */
  private String checkDateField()
    throws WrongFormatException
  {
    StringBuffer num = new StringBuffer(picture.length());
    int size2 = 0;              // pointer to the current character in the date (value)
    boolean is_day = false;     // is there a day directive
    boolean is_dow = false;     // is there a Day Of Week directive
    boolean day_flag = false;   // the day is a day of year
    boolean is_era = false;     // is there a Japanese era directive

    setValidationFailed(false);     // no validation failed yet
    int firstDigit;
    for (firstDigit = 0; firstDigit < newvalue.length() &&
      !utilStrByteMode.isDigit(newvalue.charAt(firstDigit)); firstDigit++);

    if (newvalue.trim().length() == 0 &&
      valDet.getIsZeroFill())
    {
      // empty value with zero fill - use the default value of the field
      Field field = valDet.getControl().getField();
      newvalue = field.getDefaultValue();
      if (newvalue == null) {
        throw new WrongFormatException(STR_ERR_DATE);
      }
    }
    else {
      if (firstDigit == newvalue.length()) {
        // no digit in the value
        throw new WrongFormatException(STR_ERR_DATE);
      }
    }
    if (isAllNumbers0() && isYearPartOfDate() &&
      (((valDet.getContinuousRangeValues() != null || valDet.getDiscreteRangeValues() != null) &&
        isDateLegal4Range(valDet.getContinuousRangeValues(),
          valDet.getDiscreteRangeValues(), 0))  || (valDet.getContinuousRangeValues() == null &&
          valDet.getDiscreteRangeValues() == null)) &&
      (valDet.getIsZeroFill() || isAllNumbers0())
    )
    {
      char pad = '0';
      if (valDet.getIsZeroFill()) {
        pad = valDet.getZeroFillChar();
      }
      num.setLength(0);
      for (int i = 0; i < picture.length(); i++) {
        num.append(pad);
      }
      return num.toString();
    }

    for (int size1 = 0; size1 < picture.length(); size1++) {
      if(!isDataPositionalDirective(picture.charAt(size1))) {
        num.append(picture.charAt(size1));
        if(newvalue.indexOf(picture.charAt(size1) + "", size2) != -1)
          size2 = newvalue.indexOf(picture.charAt(size1) + "", size2) + 1;

      }
      else {
        switch (picture.charAt(size1))
        {
          case PIC_YY:
            size2 = add2Date(size2, num, PIC_YY);
            size1++;
            break;
          case PIC_YYYY:
            size2 = add2Date(size2, num, PIC_YYYY);
            size1 += 3;
            break;
          case PIC_MMD:
            size2 = add2Date(size2, num, PIC_MMD);
            size1++;
            break;
          case PIC_MMM: {
            int blockSize = getSizeOfBlock(size1, PIC_MMM);
            size2 = addM2Date(size2, blockSize, num, PIC_MMM);
            size1 += blockSize - 1;
            break;
          }
          case PIC_DD:
            size2 = add2Date(getEndOfNumericBlock(size2), num, PIC_DD);
            is_day = true;
            size1++;
            break;
          case PIC_DDD:
            size2 = add2Date(getEndOfNumericBlock(size2), num, PIC_DDD);
            is_day = true;
            day_flag = true;
            size1 += 2;
            break;
          case PIC_DDDD: {
            int start = getEndOfNumericBlock(size2);
            StringBuffer sb = new StringBuffer();
            size2 = add2Date(start, sb, PIC_DDDD);
            sb.append(addDateSuffix(sb.toString()));
            int spaces = 4 - sb.length();
            while (--spaces > 0) {
              num.append(' ');
            }
            num.append(sb.toString());
            is_day = true;
            size1 += 3;
            break;
          }
          case PIC_W:
            size2 = add2Date(size2, num, PIC_W);
            is_dow = true;
            break;
          case PIC_WWW: {
            int var_size = getSizeOfBlock(size1, PIC_WWW);
            size2 = addM2Date(size2, var_size, num, PIC_WWW);
            is_dow = true;
            size1 += var_size - 1;
            break;
          }
          case PIC_JY1:
            size2 = addM2Date(size2, 1, num, PIC_JY1);
            is_era = true;
            break;
          case PIC_JY2:
            size2 = addM2Date(size2, 1, num, PIC_JY2);
            is_era = true;
            size1++;
            break;
          case PIC_JY4:
            size2 = addM2Date(size2, 2, num, PIC_JY4);
            is_era = true;
            size1 += 3;
            break;
          case PIC_YJ:
            size2 = add2Date(size2, num, PIC_YJ);
            is_era = true;
            size1++;
            break;
          case '\u001b': {
            int dowSize = getSizeOfBlock(size1, 27);
            size2 = addM2Date(size2, dowSize / 2, num, picture.charAt(size1));
            is_dow = true;
            size1 += dowSize - 1;
            break;
          }
          default:
            break;
        }
      }
    }

    // here for the processing of the possible CONTINUOUS or DISCRETE range
    if(valDet.getContinuousRangeValues() != null || valDet.getDiscreteRangeValues() != null)
      num = fillDateByRange(valDet.getContinuousRangeValues(), valDet.getDiscreteRangeValues(), num.toString());

    if (is_era) {// this is the Japanese check
      num = checkJpnEraYear(num.toString());
    }
    if (is_day) {
      num = checkDay(num.toString(), day_flag);
    }

    if (is_dow) {
      num = checkWeek(num.toString());
    }

    String pic_out = num.toString();

    PIC pic = valDet.getPIC();

    if (displayConvertor.a_2_date_pic_datemode(
              pic_out.toCharArray(), pic_out.length(), pic,
              pic.getMask().toCharArray(), false) == 1000000000)
    {
       // the value is not a legal date
      throw new WrongFormatException(STR_ERR_DATE);
    }

    return pic_out;
  }

}
