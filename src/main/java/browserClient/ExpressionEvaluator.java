/*
 * Evaluates compiled expressions for a task, where each expression is a byte array in prefix
 * order. eval binds a fresh evaluator to the task and walks the bytes with ExpStrTracker.
 * execExpression reads an opcode and pushes a basic item straight onto the operand stack; for an
 * operator it first evaluates the operands recursively, then execOperation pops them and pushes
 * one ExpVal result. AND, OR and IF push nothing themselves but queue DynamicOperation steps that
 * make execExpression evaluate or skip the operands that follow. Null inputs give typed null
 * results through setNull, and comparisons report nulls by throwing NullValueException.
 */
package browserClient;

import java.util.Stack;
import java.util.Vector;

/**
 * Most field, task and control lookups go through expTask_. The other collaborators are fetched
 * once from the client manager in the constructor, and the Japanese helper is created only when
 * the default locale language is Japanese.
 */
public class ExpressionEvaluator implements ExpressionInterface, ConstInterface, InternalInterface {

    /**
     * Per-type prefixes that attributes2ReqArgs writes in front of program argument values.
     */
    private static final String REQ_ARG_ALPHA                    = ""; //allways empty
    private static final String REQ_ARG_NUMERIC                  = ""; //allways empty 
    private static final String REQ_ARG_FLOAT		          = ""; //allways empty
    private static final String REQ_ARG_DOUBLE		          = ""; //allways empty
    private static final String REQ_ARG_LOGICAL                   = ""; //allways empty
    private static final String REQ_ARG_NULL                      = ""; //allways empty
    /**
     * Pieces of the program URL built by attributes2ReqArgs: the server URL, REQ_ARG_START and
     * REQ_APP_NAME with the first argument, REQ_ARG_SEPARATOR and REQ_PRG_NAME with the second,
     * REQ_ARG_SEPARATOR and REQ_ARGS before the fourth, and REQ_ARG_COMMA before each later one.
     */
    private static final String REQ_ARG_SEPARATOR                 = "&";
    private static final String REQ_ARG_START                     = "?";
    private static final String REQ_ARG_COMMA                     = ",";
    private static final String REQ_APP_NAME                      = "appname=";
    private static final String REQ_PRG_NAME                      = "prgname=";
    private static final String REQ_ARGS                          = "arguments=";

    /**
     * Task the expression runs for. eval assigns it right after construction, and getField_,
     * getTaskGeneration_, exp_is_null and most operators dereference it, so an evaluator must not
     * be used before it is set.
     */
    private Task    expTask_;

    /**
     * Source of the display convertor, GUI manager and byte-mode utility in the constructor, and
     * of the environment, events manager, server and error log during evaluation.
     */
    private final ClientManager      clientManager;
    private final DisplayConvertor   displayConvertor;
    private final GUIManager         guiManager;
    private final UtilStrByteMode    utilStrByteMode;
    /**
     * Null unless the default locale language is Japanese; the Japanese-only operators check it
     * and return a null string, or their input unchanged, when it is missing.
     */
    private final ExpressionLocalJpn expressionLocalJpn;

    /**
     * Sentinel task or item number. getField_ maps it to the events manager's current field and
     * getTaskGeneration_ to its current task (falling back to expTask_). eval_op_this returns it,
     * so THIS can be passed wherever a task number is expected.
     */
    private static final int TRIGGER_TASK = 500000;

    // internal markers for the wildcards of a like() pattern
    private static char ASTERISK_CHR = (char)1;
    /**
     * These control characters replace unescaped wildcards in the converted like() pattern, so an
     * escaped '*' or '?' stays an ordinary character that only matches itself.
     */
    private static char QUESTION_CHR = (char)2;
    
    /**
     * Builds dest with a slice of src written over it at pos_dest: dest's first pos_dest
     * characters, then the slice, then whatever of dest lies past pos_dest + len. For example
     * memcpy("abcdef", 2, "XY", 0, 2) gives "ab" + "XY" + "ef" = "abXYef".
     */
    private String memcpy(String dest, int pos_dest, String src, int pos_src, int len) {
        StringBuffer sb;
        sb = new StringBuffer(dest.substring(0, pos_dest));
        if (pos_src + len < src.length())
            sb.append(src.substring(pos_src,len));
        else
            sb.append(src.substring(pos_src));			
        // dest's tail is appended only when it extends past pos_dest + len; otherwise the result
        // ends with the copied slice.
        if (dest.length() - pos_dest - len > 0)
            sb.append(dest.substring(pos_dest + len));			

        return sb.toString();
    }

    /**
     * Copies up to len characters front to back, stopping early at the end of either array.
     * Because the copy runs forward, lib_a_fill can call it on a single array to shift the
     * contents toward index 0.
     */
    private void memcpy(char[] dest, int pos_dest, char[] src, int pos_src, int len) {
        while ((len > 0)&&(pos_dest < dest.length)&&(pos_src < src.length)) {
            dest[pos_dest++] = src[pos_src++];
            len--;
        }
    }

    /**
     * Adds hours, minutes and seconds to a time counted in seconds. For example, time 3600 plus 1
     * h, 30 min and 15 s gives 3600 + 3600 + 1800 + 15 = 9015. Any null argument yields a null
     * numeric.
     */
    private void eval_op_addtime(ExpVal result, ExpVal time, ExpVal hours, ExpVal minutes, ExpVal seconds) {
        if (hours.mgNumVal_ == null || minutes.mgNumVal_ == null 
                || seconds.mgNumVal_ == null || time.mgNumVal_ == null) {
            setNull(result, STORAGE_ATTR_NUMERIC);
            return;
        }

        // The time is read unsigned while the offsets are read signed, so negative offsets
        // subtract. The sum is stored as it is, without wrapping at a day boundary.
        beginMagicNum(result, time.mgNumVal_.NUM_2_ULONG() + hours.mgNumVal_.NUM_2_LONG() * 3600 + minutes.mgNumVal_.NUM_2_LONG() * 60 + seconds.mgNumVal_.NUM_2_LONG());
    }

    /**
     * Returns true when the field's value in its task's current record differs from the value in
     * the original record, comparing by field id.
     */
    private void eval_op_varmod(ExpVal result, ExpVal ctrl_no) {
        Field f;
        int field_id;
        DataView dv;
        boolean modified;

        if (ctrl_no.mgNumVal_ == null) {
            setNull(result, STORAGE_ATTR_BOOLEAN);
            return;
        }

        // ctrl_no is a 1-based item number; getField_ also accepts TRIGGER_TASK for the field the
        // events manager is on.
        f = getField_(ctrl_no.mgNumVal_.NUM_2_LONG());
        result.setAttr(STORAGE_ATTR_BOOLEAN);
        field_id = f.getId();
        dv = f.getTask().getDataView();
        modified = !dv.getCurrRec().fldValsEqual(dv.getOriginalRec(), field_id);
        result.boolVal_ = modified;
    }

    /**
     * Maps the cursor code to a browser cursor name and a code for the JavaScript command: 1 gives
     * auto/0, 2 and 4 give wait/1, 3 gives hand/2. Any other code returns false and sends nothing
     * to the GUI.
     */
    private void eval_op_setcrsr(ExpVal result, ExpVal cursorType) {
        boolean valid = false;
        String cs = "auto";
        String value = "0";

        if (cursorType.mgNumVal_ == null) {
            setNull(result, STORAGE_ATTR_BOOLEAN);
            return;
        }

        switch(cursorType.mgNumVal_.NUM_2_LONG()) {
        case 1: 	// default cursor
            cs = "auto"; valid = true; value = "0"; break;
        case 2: 	// wait cursor
        case 4:
            cs = "wait"; valid = true; value = "1"; break;
        case 3: 	// hand
            cs = "hand"; valid = true; value = "2"; break;
        }
        if (valid) {
            // Sets the mouse cursor through the GUI manager and queues JavaScript command 15 with
            // the value code, e.g. "15;1;" for the wait cursor.
            guiManager.gui_win_mouse_set(cs);
            guiManager.addJSCommand("15;" + value + ";", true);
        }					
        result.boolVal_ = valid;
        result.setAttr(STORAGE_ATTR_BOOLEAN);
    }

    /**
     * Returns the name of the control that the last runtime event belongs to, or an empty string
     * when that event has no control.
     */
    private void eval_op_hand_ctrl_name(ExpVal result)
    {
        RunTimeEvent rtEvent = clientManager.getEventsManager().getLastRtEvent();
        Control      ctrl    = rtEvent.getCtrl();
        String       name    = "";

        // Internal record-suffix events are excluded, and record-prefix codes are excluded
        // whatever the event type, so during those steps the name stays empty.
        if (ctrl != null &&
                ((rtEvent.getType() != EVENT_TYPE_INTERNAL) ||
                        (rtEvent.getInternalCode() != MG_ACT_REC_SUFFIX)) &&
                        rtEvent.getInternalCode() != MG_ACT_REC_PREFIX)
            name = ctrl.getControlName();

        result.strVal_ = name;
        result.setAttr(STORAGE_ATTR_ALPHA);
    }

    /**
     * Adds years, months and days to a date. The date is broken into parts and the years and
     * months are added. A day that the calendar rejects is stepped back, and then the day offset
     * is added to the resulting date number.
     */
    private void eval_op_adddate(ExpVal result, ExpVal date, ExpVal years, ExpVal months, ExpVal days) {
        int year, month, day, doy, dow;

        if (date.mgNumVal_ == null || days.mgNumVal_ == null
                || months.mgNumVal_ == null || years.mgNumVal_ == null) {
            setNull(result, STORAGE_ATTR_NUMERIC);
            return;
        }		

        int value = date.mgNumVal_.NUM_2_LONG();
        DisplayConvertor.DateBreakParams dateBreakParams = displayConvertor.getNewDateBreakParams();
        displayConvertor.date_break_datemode(dateBreakParams, value, false);
        year = dateBreakParams.year; 
        month = dateBreakParams.month; 
        day = dateBreakParams.day; 
        doy = dateBreakParams.doy; 
        dow = dateBreakParams.dow;
        // In date mode 'B' the broken-down year includes the Buddhist gap, which is removed (never
        // going below 0) before the calendar arithmetic.
        if (clientManager.getEnvironment().getDateMode()=='B') {
            year -= PICInterface.DATE_BUDDHIST_GAP;
            year = Math.max(year, 0);
        }
        year += years.mgNumVal_.NUM_2_LONG();
        month += months.mgNumVal_.NUM_2_LONG();	
        int expDays = days.mgNumVal_.NUM_2_LONG();
        int DAYS_BUG;
        // When the day is 0 and year, month and day offset are all non-zero, day 1 is used to
        // build the date and one day fewer is added afterwards, so the net offset stays expDays.
        DAYS_BUG = (day == 0 && year != 0 && month != 0 && expDays != 0) ? 1 : 0;
        // Working in total months lets month overflow carry into the year. November 2020 plus 3
        // months gives month 14 and a total of 2020*12 + 14 = 24254, so try_year = 24253 / 12 =
        // 2021 and try_month = 24253 % 12 + 1 = 2.
        int total_months = year * 12 + month;
        int try_year = (total_months - 1) / 12;
        int try_month = (total_months - 1) % 12 + 1;

        value = -1;
        int try_day = day;
        // Up to four attempts step the day back while date_4_calender returns 1000000000 or more.
        // For example, 31 January plus one month tries February 31, 30, 29 and then 28.
        for (int i = 0; i < 4; i++) {
            value = clientManager.getDisplayConvertor().date_4_calender(try_year, try_month, try_day + DAYS_BUG, 0, false);
            if (value < 1000000000) break;
            try_day--;//if date is not valid, try to subtract one day
        }
        // A value of exactly 1000000000 after the attempts becomes 0. Otherwise the day offset,
        // less the adjustment, is added and the result is clamped at 0.
        if (value == 1000000000) {
            value = 0;// date is not valid
        } else {
            value = Math.max(value + (expDays - DAYS_BUG), 0);			
        }
        beginMagicNum(result, value);
    }

    /**
     * Matches source against a pattern in which unescaped '*' matches any run and '?' matches one
     * character; null inputs give a null boolean. The pattern is first converted to marker
     * characters. Then the part before the first '*' must match at the start, each middle part is
     * searched forward, and the part after the last '*' must end the string.
     */
    private void eval_op_like(ExpVal source, ExpVal pattern, ExpVal result) {
        String string = source.strVal_;
        String asterisks = pattern.strVal_;
        boolean ok = true;
        if (string == null || asterisks == null) {
            setNull(result, STORAGE_ATTR_BOOLEAN);
            return;
        }

        int no_ast = 0;
        int str_len = string.length();
        int asterisk_len = asterisks.length();
        char[] pat_buf = new char[asterisk_len];
        char asteriskChar;
        boolean prevIsSlash = false;
        int j = 0;
        // unescaped '*' and '?' are replaced by internal markers, '\' escapes the next char
        for (int i = 0; i < asterisk_len; i++) {
            asteriskChar = asterisks.charAt(i);
            // A backslash makes a following '*' or '?' literal, a doubled backslash yields one
            // literal backslash, and a backslash before any other character is dropped. Because
            // escaping backslashes are not copied, j ends at or below the pattern length.
            switch (asteriskChar) {
            case '\\':
                if (prevIsSlash) {
                    pat_buf[j++] = asteriskChar;
                }
                if (prevIsSlash) 
                    prevIsSlash = false;
                else
                    prevIsSlash = true;
                break;
            case '?':
                if (prevIsSlash)
                    pat_buf[j++] = asteriskChar;
                else
                    pat_buf[j++] = QUESTION_CHR; // single char search
                prevIsSlash = false;
                break;
            case '*': // multi-char search
                if (prevIsSlash) {
                    pat_buf[j++] = asteriskChar;
                } else {
                    pat_buf[j++] = ASTERISK_CHR; 
                    // no_ast counts the wildcard markers; the middle-part loop below runs until
                    // only one of them is left.
                    no_ast++;
                }
                prevIsSlash = false;
                break;
            default:
                pat_buf[j++] = asteriskChar;
                prevIsSlash = false;
            }

        }
        // asterisk_len now counts the converted characters, and pat_buf is trimmed to exactly
        // those.
        asterisk_len = j;
        pat_buf = arrToStr(pat_buf, 0, asterisk_len).toCharArray();
        // end of making buffer 
        String pat_str = arrToStr(pat_buf, 0, pat_buf.length);
        // lastAst is the index of the last '*' marker in the converted pattern. A value of -1
        // means only an exact-length match is needed; otherwise it also bounds the scan for middle
        // parts.
        int lastAst = pat_str.lastIndexOf(ASTERISK_CHR+"");
        if (lastAst == -1) { // no multi-char search
            ok = op_like_cmp(string, pat_str);				
        } else  {
            // testing parts until the first multi-char search
            int pos = 0;
            // Walks the fixed prefix before the first marker one position at a time; a string that
            // runs out before the marker makes the match fail.
            while (pat_buf[pos] != ASTERISK_CHR && ok) {// go on testing until the
                // first multi-char is encountered
                if (str_len == 0)
                    ok = false;
                else
                    ok = (pat_buf[pos] == QUESTION_CHR) || 
                        (pat_buf[pos] == string.charAt(pos)); // test the char for '?' or equality					
                pos++;
                asterisk_len--;
                str_len--;
            }
            // string_map holds the text not yet matched; Math.min keeps substring in range when
            // the string is shorter than the prefix.
            String string_map = string.substring(Math.min(pos, string.length()));
            // abds is the pattern from the first marker on, so abds[0] is a marker at the start of
            // every pass below.
            char[] abds = cutArray(pat_buf, pos);

            // Each pass handles the part between the current marker and the next one. The loop
            // stops when only the last marker remains, because its part must be matched at the end
            // of the string.
            while (ok && no_ast != 1) {
                // find the part up to the next multi-char marker
                int abds_pos = 1;
                int str_offs = 0;
                // abds_pos + pos is the index in the full pattern, so the scan also stops on
                // reaching lastAst.
                while (((abds_pos + pos) != lastAst) && (abds[abds_pos] != ASTERISK_CHR)) {
                    abds_pos++;
                    str_offs++;
                }
                no_ast--;
                int str_lenm = string_map.length();
                // A zero-length part means two markers in a row, which needs no search.
                if (str_offs != 0) {
                    if (str_lenm > 0) {
                        StringBuffer sbStr = new StringBuffer();
                        sbStr.append(string_map);
                        // The part may occur anywhere in string_map. On success op_like_map leaves
                        // only the text after the match, so the next part is searched further to
                        // the right.
                        ok = op_like_map(sbStr, arrToStr(abds, 1, str_offs+1), false);
                        string_map = sbStr.toString();
                        if (ok) str_lenm = string_map.length();
                    } else {
                        ok = false; // no characters in "string" anymore
                    }
                }
                // pos tracks where abds starts inside the full pattern, which keeps the comparison
                // with lastAst valid after each cut.
                pos += abds_pos;
                abds = cutArray(abds, abds_pos);
            }
            // Drops the last marker so that abds holds only the trailing part; a pattern ending in
            // '*' leaves it empty, and no end check is needed. For example, "abcdef" like "ab*ef"
            // matches the prefix "ab", leaves "cdef", and then finds "ef" at the end.
            if (abds[0] == ASTERISK_CHR) abds = cutArray(abds, 1);
            // last call (last part of search must be found at end of the string)
            if (ok && abds.length > 0) {
                StringBuffer sbStr = new StringBuffer();
                sbStr.append(string_map);
                // forced_end true makes op_like_map accept the trailing part only where it runs
                // exactly to the end of string_map.
                ok = op_like_map(sbStr, arrToStr(abds), true); 
                string_map = sbStr.toString();
            }
        }
        result.setAttr(STORAGE_ATTR_BOOLEAN);
        result.boolVal_ = ok;
    }

    /**
     * Returns pos moved back over the spaces just before it; for example "ab  " with pos 4 gives
     * 2.
     */
    private int mem_trim(String string, int pos) {
        // start at the end of the string
        // go toward the beginning
        while (pos > 0 && string.charAt(pos-1) == ' ') {
            pos--;
        }
        return pos;
    }

    /**
     * Writes value into the field selected by item number name and refreshes its display. The
     * result is true in every path except an unsupported field type, which gives a null boolean. A
     * null item number returns true without writing anything.
     */
    private void eval_op_varset(ExpVal result, ExpVal value, ExpVal name) {
        Field f;
        String  data = null;

        result.boolVal_ = true;
        result.setAttr(STORAGE_ATTR_BOOLEAN);

        if (name.mgNumVal_ == null) return;

        f = getField_(name.mgNumVal_.NUM_2_LONG());

        // A value of a compatible type is converted to the field's storage string: booleans become
        // "1" or "0", and numbers, dates and times go through toXMLrecord. An incompatible value
        // stores the field's default instead.
        if(isTheSameType(f.getType(), value.Attr_)) {

            switch (f.getType()) {
            case STORAGE_ATTR_ALPHA:
                data = value.strVal_;
                break;
            case STORAGE_ATTR_BOOLEAN:
            case STORAGE_ATTR_LOGICAL:
                data = value.boolVal_ ? "1" : "0";
                break;
            case STORAGE_ATTR_NUMERIC:
            case STORAGE_ATTR_DATE:
            case STORAGE_ATTR_TIME:
                data = value.mgNumVal_.toXMLrecord();
                break;
            default:
                setNull(result, STORAGE_ATTR_BOOLEAN);
                return;
            }
        } else {
            data = f.getDefaultValue();
        }

        // A null value overrides both branches with the field's null value, or with its magic
        // default when the field has no null value.
        if (value.isNull_) {
            data = f.getNullValue();
            if (data == null)
                data = f.getMagicDefaultValue();
        }			

        f.setValueAndStartRcmp(data, value.isNull_, true, true);
        f.updateDisplay(); 
    }

    /**
     * Returns the field's name for a 1-based item number, or "??" when no field is found.
     */
    private void eval_op_varname(ExpVal result,ExpVal ctrl_no) {
        Field f;
        String name;
        if (ctrl_no.mgNumVal_ == null) {
            setNull(result, STORAGE_ATTR_ALPHA);
            return;
        }
        
        f = getField_(ctrl_no.mgNumVal_.NUM_2_LONG());
        if(f != null)
            name = f.getName();
        else
            name = "??";
        result.strVal_=name;
        result.setAttr(STORAGE_ATTR_ALPHA);	
    }

    /**
     * Reads a field's value by item number. With eval_orig set, the field's task is switched to
     * old values for the read and switched back afterwards, so the previous value is returned.
     */
    private void exp_get_var(ExpVal result,ExpVal ctrl_no, boolean eval_orig) {
        Field f;
        if (ctrl_no.mgNumVal_ == null) {
            setNull(result, STORAGE_ATTR_NONE);
            return;
        }


        f = getField_(ctrl_no.mgNumVal_.NUM_2_LONG());
        if (eval_orig == true)
            f.getTask().setEvalOldValues(true);
        // A null original value gives a null result with no type. The old-value mode is still on
        // when isOriginalValueNull is checked.
        if (f.isOriginalValueNull()) {
            setNull(result,STORAGE_ATTR_NONE);
        } else {
            set_var(result, f.getType(), f.getValue(true),null);
        }
        if (eval_orig == true)
            f.getTask().setEvalOldValues(false);
    }	

    /**
     * Tells whether the field for a 1-based parameter number holds a null value; an unknown number
     * gives false rather than null.
     */
    private void exp_is_null(ExpVal result,ExpVal par_no) {
        if (par_no.mgNumVal_ == null) {
            setNull(result, STORAGE_ATTR_BOOLEAN);
            return;
        }

        result.setAttr(STORAGE_ATTR_BOOLEAN);
        result.boolVal_ = false;
        int par_num = par_no.mgNumVal_.NUM_2_LONG();
        Field fld = expTask_.ctl_itm_2_parent_vee(par_num-1);
        if (fld == null) return;

        if (fld.isNull()) {
            result.boolVal_ = true;
        }
    }


    /**
     * Reads a field of expTask_ by name. An unknown name gives a null result with no type;
     * otherwise the result takes the field's type and null flag.
     */
    private void exp_get_var(ExpVal name, ExpVal result) {
        String ll_src_val;
        Field fld;

        ll_src_val = name.strVal_;
        fld = expTask_.getFieldByName(ll_src_val);
        if (fld == null) {
            setNull(result, STORAGE_ATTR_NONE);
            return;
        }

        ll_src_val = fld.getValue(true);
        result.isNull_ = fld.isNull();

        set_var(result, fld.getType(), ll_src_val, null);
    }

    /**
     * Marks val as a null of type attr and clears only the slot that type uses. The other slots
     * keep their old contents, so readers must go by attr and isNull_.
     */
    protected void setNull(ExpVal val, char attr) {
        val.isNull_ = true;
        val.setAttr(attr);

        switch (attr) {
        case STORAGE_ATTR_ALPHA:
            val.strVal_ = null;
            break;
        case STORAGE_ATTR_BOOLEAN:
        case STORAGE_ATTR_LOGICAL:
            val.boolVal_ = false;
            break;
        case STORAGE_ATTR_NUMERIC:
        case STORAGE_ATTR_DATE:
        case STORAGE_ATTR_TIME:
            val.mgNumVal_ = null;
            break;
        default:
            break;
        }

    }
    /**
     * Formats the date as a weekday name with a ten-character W picture through eval_op_date_str.
     */
    private void eval_op_cdow(ExpVal result, NUM_TYPE num_type,DisplayConvertor displayConvertor) {
        eval_op_date_str(result, num_type, "WWWWWWWWWW",displayConvertor);
    }


    /**
     * Returns target * mul + add, skipping a step whose factor is 0; a null target gives null. For
     * example mul_add(2, 31, -30) computes 62 - 30 = 32.
     */
    protected NUM_TYPE mul_add(NUM_TYPE target, int mul, int add) {
        NUM_TYPE magic = new NUM_TYPE(clientManager);
        if (target == null) return null;

        if (mul != 0) {
            magic.NUM_4_LONG(mul);
            target = NUM_TYPE.mul(target, magic);
        }
        if (add != 0) {
            magic.NUM_4_LONG(add);
            target = NUM_TYPE.add(target, magic);
        }
        return target;
    }

    /**
     * Returns 31 December of the date's year as a date number. A zero date stays zero and a null
     * date gives a null numeric.
     */
    private void eval_op_eoy(ExpVal end_of_year, ExpVal date) {
        int year, month, day, doy, dow;
        if (date.mgNumVal_ == null) {
            setNull(end_of_year, STORAGE_ATTR_NUMERIC);
            return;
        }

        int value = date.mgNumVal_.NUM_2_ULONG();
        if (value != 0) {
            DisplayConvertor.DateBreakParams dateBreakParams = displayConvertor.getNewDateBreakParams();
            displayConvertor.date_break_datemode(dateBreakParams, value, false);
            year = dateBreakParams.year; 
            doy = dateBreakParams.doy; 
            dow = dateBreakParams.dow;

            month = 12;
            day = 31;
            // change year in Thai date mode
            if (clientManager.getEnvironment().getDateMode()=='B') {
                year -= PICInterface.DATE_BUDDHIST_GAP;
                year = Math.max(year, 0);
            }
            value = clientManager.getDisplayConvertor().date_4_calender(year, month, day, 0, false);
        }	

        beginMagicNum(end_of_year, value);	
    }		

    /**
     * Builds a four-character sound code. The first character is kept, upper-cased. Later letters
     * are mapped through the 26-entry digit table indexed by letter minus 'A', and any other
     * character counts as '0'.
     */
    private void eval_op_soundx(ExpVal result, ExpVal string) {
        char ch;		
        char[] uchar = "01230120022455012623010202".toCharArray();
        int i = 0;		
        char code, prev; 
        if (string.strVal_ == null) {
            setNull(result,STORAGE_ATTR_ALPHA);
            return;
        }
        result.setAttr(STORAGE_ATTR_ALPHA);
        // The code starts as "0000", so a short word leaves trailing '0's; setAt fills positions
        // from the left.
        result.strVal_ = "0000";
        prev = ' ';
        for (int j = 0; j<string.strVal_.length(); j++) {
            ch = Character.toUpperCase(string.strVal_.charAt(j));
            if (Character.isUpperCase(ch)) 
                code = uchar[ch-65];
            else
                code = '0';
            if (j == 0) {
                result.strVal_ = setAt(result.strVal_, i++, ch);
            } else {
                // A '0' code is never written, and a code equal to the previous character's code
                // is skipped. Because prev is updated for every character, a '0' in between lets
                // the same code appear again.
                if (code > '0')
                    if (code != prev) {
                        result.strVal_ = setAt(result.strVal_, i++, code);										
                        // Stops as soon as four positions are filled.
                        if (i > 3) return;																		
                    }											
            }
            prev = code;
        }
    }

    /**
     * Pushes the index that expTask_ reports for the field name as a numeric.
     */
    private void exp_get_indx(ExpVal name,ExpVal result) {
        beginMagicNum(result, expTask_.getIndexOfFieldByName(name.strVal_));
    }


    private boolean isTypeNumeric(char type) {
        if (type != STORAGE_ATTR_DATE && type != STORAGE_ATTR_TIME && type != STORAGE_ATTR_NUMERIC) return false;

        return true;
    }
    /**
     * Returns the break level of the task at generation t_num, or of the current task for
     * TRIGGER_TASK. Numbers outside 0 to depth-1 give an empty string.
     */
    private void eval_op_level(ExpVal result,ExpVal task_no) {
        Task gen;
        String level = "";
        if (task_no.mgNumVal_ == null) {
            setNull(result,STORAGE_ATTR_ALPHA);
            return;
        }

        int t_num =  task_no.mgNumVal_.NUM_2_LONG();

        if ((t_num >= 0 && t_num < expTask_.getTaskDepth(false)) ||
                t_num == TRIGGER_TASK) {
            gen = getTaskGeneration_(t_num);
            level = gen.getBrkLevel();
        }

        result.strVal_=level;
        result.setAttr(STORAGE_ATTR_ALPHA);	
    }


    /**
     * Breaks a date number into parts and returns the part chosen by what: 0 day, 1 month, 2 year,
     * 3 day of week, 4 the date_jpn_year_ofs value for the year and day of year, and anything else
     * 0.
     */
    protected void eval_op_date_brk(ExpVal result, NUM_TYPE num_type, int what) {
        int year,month,day,doy,dow;

        int value;
        if (num_type == null) {
            setNull(result, STORAGE_ATTR_NUMERIC);
            return;
        }

        value = num_type.NUM_2_LONG();

        DisplayConvertor.DateBreakParams dateBreakParams = displayConvertor.getNewDateBreakParams();
        displayConvertor.date_break_datemode(dateBreakParams, value, false);
        year = dateBreakParams.year; 
        month = dateBreakParams.month; 
        day = dateBreakParams.day; 
        doy = dateBreakParams.doy; 
        dow = dateBreakParams.dow;

        switch (what)  {
        case 0:  
            value = day; 
            break;
        case 1: 
            value = month; 
            break;
        case 2: 
            value = year; 
            break;
        case 3: 
            value = dow; 
            break;
        case 4:
            value = clientManager.getUtilDateJpn().date_jpn_year_ofs(year, doy);
            break;
        default:	value = 0; break;
        }

        beginMagicNum(result, value);				
    }

    private void eval_op_year(ExpVal result, ExpVal date) {
        eval_op_date_brk(result, date.mgNumVal_, 2);
    }

    /**
     * Formats a date with the given picture through the convertor's to_a with length 10; a null
     * date gives a null string.
     */
    protected void eval_op_date_str(ExpVal result, NUM_TYPE num_type, 
            String pic,DisplayConvertor conv) {
        int date;
        result.setAttr(STORAGE_ATTR_ALPHA);

        if (num_type == null) {
            setNull(result, STORAGE_ATTR_ALPHA);
            return;
        }
        date = num_type.NUM_2_ULONG();	
        result.strVal_ = conv.to_a(result.strVal_, 10, date, pic);
    }

    private String arrToStr(char[] chars) {
        return arrToStr(chars, 0, chars.length);
    }
    /**
     * Packs two bytes into a short, with left as the high byte: MK_SHRT(0, 0x12) is 0x12.
     */
    private short MK_SHRT(short left,short right) {
        return (short)(left<<8 | right);
    }
    /**
     * Returns a copy without the first bit elements; for example, cutting 1 from a marker followed
     * by "ef" leaves "ef".
     */
    private char[] cutArray(char[] chars, int bit) {
        char[] ch = new char[chars.length-bit];
        for (int i = 0; i < ch.length; i++) {			
            ch[i] = chars[bit+i];
        }
        return ch;
    }

    /**
     * Joins chars from StartIndex up to, but not including, index count.
     */
    private String arrToStr(char[] chars, int StartIndex, int count) {
        StringBuffer str = new StringBuffer(count - StartIndex);

        for (int i = StartIndex; i < count; i++) {			
            str.append(chars[i]);		
        }

        return str.toString();
    }


    /**
     * Returns a picture for item number start. With a non-zero vee_idx it returns the control's
     * PIC format when the field has a control; otherwise it returns the field's picture, or an
     * empty string for blobs.
     */
    private void eval_op_varpic(ExpVal result, ExpVal start, ExpVal vee_idx) {
        Field f = null; 
        Control c = null;

        if (vee_idx.mgNumVal_ == null) {
            setNull(result,STORAGE_ATTR_ALPHA);
            return;
        }

        if (start.mgNumVal_ == null) {
            setNull(result,STORAGE_ATTR_ALPHA);
            return;	
        }

        int vee_ext_idx = vee_idx.mgNumVal_.NUM_2_LONG();
        int ctl_n = start.mgNumVal_.NUM_2_LONG();	
        result.setAttr(STORAGE_ATTR_ALPHA);

        // A failing lookup is treated like a missing field: it is logged and the result is an
        // empty string rather than null.
        try {
            f = getField_(ctl_n);
        } catch (Exception ex) {
            f = null;
        }	
        if (f == null) {
            clientManager.writeErrorToLog("ExpressionEvaluator.eval_op_varpic there is no control number "+ctl_n);
            result.strVal_ = "";
            return;
        }

        if (vee_ext_idx != 0) {
            c = f.getCtrl();
            if (c != null) {			
                PIC pic_obj = c.getPIC();				
                result.strVal_ = pic_obj.getFormat();				
                return;
            }	
        }

        if (f.getType()!=DATA_TYPE_BLOB) {
            result.strVal_ = f.getPicture();		
        } else 
            result.strVal_ = "";
    }	

    /**
     * Returns the task path of the last runtime event's task, or of expTask_ when there is no
     * event or the current record is being computed.
     */
    private void eval_op_prog(ExpVal result) {
        result.setAttr(STORAGE_ATTR_ALPHA);

        RunTimeEvent rtevent =  clientManager.getEventsManager().getLastRtEvent();
        Task task;
        if (rtevent != null&&!expTask_.getDataView().getCurrRec().inCompute()) {
            task = rtevent.getTask();	
        } else {
            task = expTask_; 
        }
        result.strVal_ = task.queryTaskPath().toString();			
    }

    /**
     * Trims spaces according to way: 'L' trims the start only, 'R' the end only, and anything else
     * both ends. For example "  ab " with 'L' gives "ab ". Null and empty input are returned as
     * they are.
     */
    private String trimStr(String string, char way) {
        if (string==null||string.length() == 0) {return string;}
        int begin = 0;
        int end = string.length() - 1;
        // trim the beginning
        if (way != 'R') {
            while (begin < string.length() && string.charAt(begin) == ' ')
                begin++;
        }
        // trim the end
        if (way != 'L') {
            while (end >= begin && string.charAt(end) == ' ')
                end--;
        }
        // end becomes exclusive; an all-space string leaves end at begin, which gives an empty
        // string.
        end++;
        if (end > begin)
            return string.substring(begin, end);
        else
            return "";
    }

    /**
     * Moves focus to the named control of the task at generation taskno. For a positive rec on a
     * repeatable control, a record-prefix event to row rec-1 is queued and pending events run
     * first. Then the control is invoked and its outcome becomes the result.
     */
    private void eval_op_gotoCtrl(ExpVal ctrlname, ExpVal reclev, ExpVal taskno, ExpVal result) {
        Task dest_task = getTaskGeneration_(taskno.mgNumVal_.NUM_2_LONG());
        int rec = reclev.mgNumVal_.NUM_2_LONG();
        String ctrl = ctrlname.strVal_;
        result.setAttr(STORAGE_ATTR_BOOLEAN);
        result.boolVal_ = false;
        boolean suc = false; 

        Control c = dest_task.getForm().getCtrl(ctrl);
        if (c == null) return;					

        if (rec > 0) {	// repeating task
            // rec is 1-based and must not lie past the form's last valid row; non-repeatable
            // controls keep their position.
            if (dest_task.getForm().getLastValidRow()>=rec-1
                    && c.isRepeatable()) { // not resetting position of non-repeating ctrl										
                // set repeating task to specified line
                if (rec-1 != c.getLine()) { // avoiding redundant event
                    RunTimeEvent internal_rt_event = new RunTimeEvent(c, rec-1, clientManager);		
                    internal_rt_event.setInternal(MG_ACT_REC_PREFIX);
                    clientManager.getEventsManager().addToTail(internal_rt_event);			
                }
                // Events are handled even when no event was queued. If they stop execution, the
                // result stays false and the control is not invoked.
                clientManager.getEventsManager().handleEvents();
                if (clientManager.getEventsManager().stopExecution()) {
                    return;
                }
            } 
        }

        suc = c.invoke();		
        result.boolVal_ = suc;
    }


    /**
     * Formats month number n through eval_op_cmonth after turning it into 31 * n - 30; for example
     * 2 becomes 32. The popped operand's number is replaced in place.
     */
    private void eval_op_nmonth(ExpVal result, ExpVal date, DisplayConvertor displayConvertor) {
        if (date.mgNumVal_ == null) {
            setNull(result, STORAGE_ATTR_NUMERIC);
            return;
        }

        date.mgNumVal_ = mul_add(date.mgNumVal_, 31, -30);	
        eval_op_cmonth(result, date.mgNumVal_,displayConvertor);
    }


    /**
     * Returns 1 January of the date's year. A zero date stays zero and a null date gives a null
     * numeric.
     */
    private void eval_op_boy(ExpVal result, ExpVal date) {
        int year, month, day, doy, dow;

        int value;
        if (date.mgNumVal_ == null) {
            setNull(result, STORAGE_ATTR_NUMERIC);
            return;
        }

        value = date.mgNumVal_.NUM_2_ULONG();
        if (value != 0) {
            DisplayConvertor.DateBreakParams dateBreakParams = displayConvertor.getNewDateBreakParams();
            displayConvertor.date_break_datemode(dateBreakParams, value, false);
            year = dateBreakParams.year; 
            doy = dateBreakParams.doy; 
            dow = dateBreakParams.dow;

            day = 1;
            month = 1;
            // change year in Thai date mode
            if (clientManager.getEnvironment().getDateMode()=='B') {									
                year -= PICInterface.DATE_BUDDHIST_GAP;
                year = Math.max(year, 0);
            }
            value = clientManager.getDisplayConvertor().date_4_calender(year, month, day, 0, false);
        }	
        beginMagicNum(result, value);	
    }		

    /**
     * Returns the name of the control last clicked in expTask_, or an empty string when there is
     * none or it has no name.
     */
    private void eval_op_ctrl_name(ExpVal result) {
        Control ctrl = expTask_.getLastClickedControl();
        String name;

        if (ctrl == null)
            name = "";
        else
            name = ctrl.getControlName();

        if (name != null && name.length() > 0) {
            result.strVal_ = name;
        } else
            result.strVal_ = "";

        result.setAttr(STORAGE_ATTR_ALPHA);
    }

    /**
     * Builds a program URL from the arguments and opens it in the window named by the third
     * argument; at least three arguments are needed.
     */
    private void eval_op_callUrlProg(ExpVal[] argument) {
        ExpVal[] url = new ExpVal[argument.length];

        for (int i = 0; i < argument.length; i++) {
            url[i] = argument[i];
        }
        String urlArgs = attributes2ReqArgs(url);
        String winID = url[2].strVal_;

        eval_op_callUrl(urlArgs,winID);			

    }

    /**
     * Takes the first len characters of src without trailing spaces; for example "ab  cd" with len
     * 4 gives "ab".
     */
    private String zstring_make(String src, int len) {
        len = mem_trim(src, len);
        return src.substring(0, len);
    }


    /**
     * Sets logical to true when range_low <= key <= range_high. A null operand gives a null result
     * typed from the exception.
     */
    private void eval_op_range(ExpVal key, ExpVal range_low, ExpVal range_high, ExpVal logical) {
        logical.boolVal_ = false;
        logical.setAttr(STORAGE_ATTR_BOOLEAN);

        try {			
            // A key below the low bound returns false at once, without comparing it against the
            // high bound.
            if (val_cmp_any(key, range_low, true, clientManager) < 0) return;
            if (val_cmp_any(key, range_high, true, clientManager) <= 0) {
                logical.boolVal_ = true;
            }
        } catch (NullValueException nullEx) {
            setNull(logical, nullEx.getAttr());
        }
    }

    private void eval_op_second(ExpVal result, ExpVal time) {
        eval_op_time_brk(result, time.mgNumVal_, 2);
    }

    /**
     * Reverses the string, e.g. "abc" gives "cba"; null gives a null string.
     */
    private void eval_op_flip(ExpVal result, ExpVal expVal) {
        result.setAttr(STORAGE_ATTR_ALPHA);
        if (expVal.strVal_ == null) {
            setNull(result, STORAGE_ATTR_ALPHA);
            return;
        }
        StringBuffer sbBuffer = new StringBuffer(expVal.strVal_);
        
        result.strVal_ = sbBuffer.reverse().toString();
    }

    private void eval_op_month(ExpVal result, ExpVal date) {
        eval_op_date_brk(result,date.mgNumVal_,1);
    }

    /**
     * Returns the current control's edit value. The GUI text is validated against the control's
     * stored value, converted to the internal form and typed by the control's data type. With no
     * current control the result is null with no type.
     */
    private void eval_op_editget(ExpVal result) {
        String ctrl_val, value;
        Control c = getCurrCtrl();

        if (c == null) {
            setNull(result, STORAGE_ATTR_NONE);
            return;
        }
        ctrl_val = guiManager.getCtrlVal(c);
        value = c.getValue();
        value = getValidatedValue(c, value, ctrl_val);
        value = c.getMgValue(value);
        set_var(result, c.getDataType(), value,null);			
    }

    /**
     * Writes a value into the current control's edit text. The value is rendered as text (numbers,
     * dates and times through the control's PIC, booleans as "true" or "false"), validated and
     * sent to the GUI. The result is false when there is no control or the type is unknown.
     */
    private void eval_op_editset(ExpVal strExp, ExpVal result) {
        String defVal;
        String value = null;

        result.setAttr(STORAGE_ATTR_BOOLEAN);
        Control c = getCurrCtrl();

        if (c == null) {
            result.boolVal_ = false;
            return;
        }

        switch (strExp.attr()) {
        case STORAGE_ATTR_ALPHA:
            value = strExp.strVal_;
            break;
        case STORAGE_ATTR_BOOLEAN:
        case STORAGE_ATTR_LOGICAL:
            value = "" + strExp.boolVal_;
            break;	
        case STORAGE_ATTR_NUMERIC:			
        case STORAGE_ATTR_DATE:
        case STORAGE_ATTR_TIME:
            value = strExp.mgNumVal_.toDisplayValue(c.getPIC());
            break;			
        default:
            clientManager.writeErrorToLog("ExpressionEvaluator.eval_op_editset() there is no such type of variable");
            result.boolVal_ = false;
            return;
        }

        defVal = c.getValue();
        value = getValidatedValue(c, defVal, value);
        guiManager.setCtrlVal(c, value);
        result.boolVal_ = true;
    }

    /**
     * Item numbers are 1-based, so item n maps to index n-1 of ctl_itm_2_parent_vee; TRIGGER_TASK
     * selects the events manager's current field instead.
     */
    private Field getField_(int item_exp) {
        Field f;
        if (item_exp != TRIGGER_TASK)
            f = expTask_.ctl_itm_2_parent_vee(item_exp - 1);
        else
            f = clientManager.getEventsManager().getCurrField();
        return f;
    }

    /**
     * Keeps the low 8 bits; for example 0x1234 gives 0x34.
     */
    private short LO_CHAR(short a) { return (short)(a & (short)255);}

    /**
     * Writes src in hexadecimal into anchor from start to start + dst_len, last digit rightmost,
     * stopping when the space is full or src reaches 0. For example 26 with dst_len 2 gives "1A".
     * lib_a_fill then adjusts the unused positions.
     */
    private int int_2_hex(char[] anchor, int start, int dst_len, int src, int adjust) {
        int dst_pos = dst_len;

        do {
            int tmp = src % 16;
            if (tmp < 10) 
                anchor[--dst_pos + start] = (char)('0' + tmp);
            else 
                anchor[--dst_pos + start] = (char)('A' + tmp - 10);
            src/=16;
        } while (dst_pos > 0 && src != 0);
        // lib_a_fill works from index 0 of anchor and receives dst_pos + start as the number of
        // unfilled positions.
        dst_pos = lib_a_fill(anchor, dst_len, dst_pos+start,adjust);
        return dst_pos;
    }

    private void eval_op_hour(ExpVal result, ExpVal time) {		
        eval_op_time_brk(result, time.mgNumVal_, 0);			
    }

    /**
     * Pops the operands one operator needs, computes its result and, unless the operator schedules
     * further evaluation, pushes one ExpVal. Operands come off in reverse order, so for a binary
     * operator buf1 is the right operand and the left operand is popped second.
     */
    private void execOperation(int oper, ExpStrTracker ect, Stack operand_stack,Vector vGoto,char mode) {
        int i = 0;
        ExpVal buf1;
        ExpVal buf2;
        ExpVal buf3;
        ExpVal buf4;
        ExpVal buf = new ExpVal();
        DynamicOperation dynop;
        PIC pic;
        Task task;
        int pos;
        int len;
        int taskNum;

        String tmpStr = null;
        boolean hasResult = true;

        // The operator's description supplies its argument counts and is indexed directly by the
        // opcode.
        ExpressionDict.ExpDesc exp = ExpressionDict.expDesc[oper];

        // these operators evaluate their own arguments and get the argument count on the stack
        if ((oper == EXP_OP_MIN || oper == EXP_OP_MAX || oper == EXP_OP_CASE || oper == EXP_OP_CALLJS || oper == EXP_OP_CALLOBJ || oper == EXP_OP_CALLPROGURL)
                && ((exp.ArgCount_ > 0) || isVarArgList(exp))) {
            // For a variable argument list the count is read from the next byte of the expression;
            // otherwise ArgEvalCount_ operands are evaluated here.
            int vararg_count;

            if (isVarArgList(exp)) {
                vararg_count = ect.get1ByteNumber(true);
            } else {
                vararg_count = exp.ArgEvalCount_;
            }
            try {
                for (i = 0; i < vararg_count; i++) execExpression(ect, operand_stack, mode);
            } catch (Exception ex) { 
                // stop at the first argument that could not be evaluated and pass its error on
                throw ex;
            }

            // The count is pushed above the arguments, so the matching case below pops it first
            // and then exactly that many values.
            if (isVarArgList(exp) && i == vararg_count) {
                operand_stack.push(new Integer(vararg_count));
            } else {
                clientManager.writeErrorToLog("ExpressionEvaluator.execOperation() there is problem with arguments of "+oper+"(see ExpressionDict for name)");
            }
        }

        switch (oper) {				
        case EXP_OP_M: 
            buf.setAttr(STORAGE_ATTR_ALPHA);
            buf.strVal_ = ect.getString(ect.get1ByteNumber(true), true);
            break;

        // A null sum from NUM_TYPE.add marks the result null. SUB, MUL, DIV and MOD follow the
        // same pattern.
        case EXP_OP_ADD: 			
            buf1 = (ExpVal) operand_stack.pop();			

            buf.mgNumVal_ = NUM_TYPE.add(((ExpVal) operand_stack.pop()).mgNumVal_, buf1.mgNumVal_);
            buf.setAttr(STORAGE_ATTR_NUMERIC);				
            buf.isNull_ = (buf.mgNumVal_ == null);			
            break;

        // Left minus right: for a - b, b is popped into buf1 and a is popped second.
        case EXP_OP_SUB:

            buf1 = (ExpVal) operand_stack.pop(); 
            buf.mgNumVal_ = NUM_TYPE.sub(((ExpVal) operand_stack.pop()).mgNumVal_, buf1.mgNumVal_);
            buf.setAttr(STORAGE_ATTR_NUMERIC);
            buf.isNull_ = buf.mgNumVal_ == null;

            break;

        case EXP_OP_MUL: 

            buf1 = (ExpVal) operand_stack.pop(); 
            buf.mgNumVal_ = NUM_TYPE.mul(((ExpVal) operand_stack.pop()).mgNumVal_, buf1.mgNumVal_);
            buf.setAttr(STORAGE_ATTR_NUMERIC);
            buf.isNull_ = buf.mgNumVal_ == null;
            break;

        case EXP_OP_DIV: 

            buf1 = (ExpVal) operand_stack.pop(); 
            buf.mgNumVal_ = NUM_TYPE.div(((ExpVal) operand_stack.pop()).mgNumVal_, buf1.mgNumVal_);
            buf.setAttr(STORAGE_ATTR_NUMERIC);
            buf.isNull_ = buf.mgNumVal_ == null;
            break;

        case EXP_OP_MOD:  

            buf1 = (ExpVal) operand_stack.pop(); 
            buf.mgNumVal_ = NUM_TYPE.mod(((ExpVal) operand_stack.pop()).mgNumVal_, buf1.mgNumVal_);
            buf.setAttr(STORAGE_ATTR_NUMERIC);
            buf.isNull_ = buf.mgNumVal_ == null;
            break;

        // Negates the operand's number in place and then stores a copy; a null operand gives a
        // null numeric.
        case EXP_OP_NEG:  

            buf1 = (ExpVal) operand_stack.pop(); 
            buf.setAttr(STORAGE_ATTR_NUMERIC);
            if (buf1.mgNumVal_ == null) {
                setNull(buf, STORAGE_ATTR_NUMERIC);
                break;
            }
            buf1.mgNumVal_.num_neg();
            buf.mgNumVal_= new NUM_TYPE(buf1.mgNumVal_,clientManager);

            break;

        // Pops the third argument (buf1), the second (buf2) and the value (buf3). A copy of the
        // value gets num_fix with the second argument and then num_trunc (FIX) or round (ROUND)
        // with the third, so the operand itself is not changed.
        case EXP_OP_FIX: 
        case EXP_OP_ROUND: 
            buf1 = (ExpVal) operand_stack.pop(); 
            buf2 = (ExpVal) operand_stack.pop(); 
            buf3 = (ExpVal) operand_stack.pop(); 						
            buf.setAttr(STORAGE_ATTR_NUMERIC);
            if (buf3.mgNumVal_ == null || buf2.mgNumVal_ == null || buf1.mgNumVal_ == null) {
                setNull(buf, STORAGE_ATTR_NUMERIC);
                break;
            }
            //create new
            buf.mgNumVal_ = new NUM_TYPE(buf3.mgNumVal_, clientManager);
            i = buf2.mgNumVal_.NUM_2_LONG();
            buf.mgNumVal_.num_fix(i);   	        	
            i = buf1.mgNumVal_.NUM_2_LONG();
            if (oper == EXP_OP_FIX) {
                buf.mgNumVal_.num_trunc(i);
            } else
                buf.mgNumVal_.round(i);

            break;

        // Equality uses val_cmp_any. Operands of different non-numeric types compare as 1, so EQ
        // is false and NE is true for them. A null operand gives a null boolean.
        case EXP_OP_EQ:

            buf1 = (ExpVal) operand_stack.pop();
            buf2 = (ExpVal) operand_stack.pop();
            buf.setAttr(STORAGE_ATTR_BOOLEAN);
            try {
                buf.boolVal_ = val_cmp_any(buf2, buf1, false, clientManager) == 0;
            } catch(NullValueException nullEx) {
                setNull(buf, STORAGE_ATTR_BOOLEAN);
            }
            break;

        case EXP_OP_NE:

            buf1 = (ExpVal) operand_stack.pop();
            buf2 = (ExpVal) operand_stack.pop();
            buf.setAttr(STORAGE_ATTR_BOOLEAN);
            try {
                buf.boolVal_ = val_cmp_any(buf2, buf1, false, clientManager) != 0;
            } catch(NullValueException nullEx) {
                setNull(buf, STORAGE_ATTR_BOOLEAN);
            }
            break;

        // The ordering tests use the same comparison. Alpha values are compared after trimming
        // trailing spaces, so "ab " <= "ab" is true.
        case EXP_OP_LE: 		  

            buf1 = (ExpVal) operand_stack.pop();
            buf2 = (ExpVal) operand_stack.pop();
            buf.setAttr(STORAGE_ATTR_BOOLEAN);
            try {
                buf.boolVal_ = (val_cmp_any(buf2, buf1, true, clientManager) <= 0);
            } catch(NullValueException nullEx) {
                setNull(buf, STORAGE_ATTR_BOOLEAN);
            }
            break;

        case EXP_OP_LT: 

            buf1 = (ExpVal) operand_stack.pop();
            buf2 = (ExpVal) operand_stack.pop();
            buf.setAttr(STORAGE_ATTR_BOOLEAN);
            try {
                buf.boolVal_ = (val_cmp_any(buf2, buf1, true, clientManager) < 0);
            } catch(NullValueException nullEx) {
                setNull(buf, STORAGE_ATTR_BOOLEAN);
            }
            break;

        case EXP_OP_GE: 

            buf1 = (ExpVal) operand_stack.pop();
            buf2 = (ExpVal) operand_stack.pop();
            buf.setAttr(STORAGE_ATTR_BOOLEAN);
            try {
                buf.boolVal_ = (val_cmp_any(buf2, buf1, true, clientManager) >= 0);
            } catch(NullValueException nullEx) {
                setNull(buf, STORAGE_ATTR_BOOLEAN);
            }
            break;

        case EXP_OP_GT: 

            buf1 = (ExpVal) operand_stack.pop();
            buf2 = (ExpVal) operand_stack.pop();								
            buf.setAttr(STORAGE_ATTR_BOOLEAN);
            try {
                buf.boolVal_ = (val_cmp_any(buf2, buf1, true, clientManager) > 0);
            } catch(NullValueException nullEx) {
                setNull(buf, STORAGE_ATTR_BOOLEAN);
            }
            break;

        // Flips the popped value in place and pushes the same object, so a null operand keeps its
        // null flag.
        case EXP_OP_NOT: 

            buf = (ExpVal) operand_stack.pop();		
            buf.boolVal_ = (!buf.boolVal_);
            break;

        // When the left side is already true, the right operand is skipped and the true value is
        // pushed as the result. Otherwise nothing is pushed here, and the right operand's value,
        // evaluated next, becomes the result.
        case EXP_OP_OR: 
            // 171 evaluates the next operand, 172 skips operands (see execExpression)
            buf = (ExpVal) operand_stack.pop();
            dynop = new DynamicOperation();
            dynop.argCount_ = 1;
            if (buf.boolVal_) {								
                dynop.opCode_ = EXP_OP_IGNORE;
                dynop.argCount_ = 1;
                vGoto.addElement(dynop);
            } else {				
                dynop.opCode_ = EXP_OP_EVALX;
                dynop.argCount_ = 0;
                vGoto.addElement(dynop);
                hasResult = false;
            }
            break;

        // Mirror of OR: a false left side skips the right operand and stays the result, while a
        // true left side lets the right operand's value become the result.
        case EXP_OP_AND:
            buf = (ExpVal) operand_stack.pop();
            dynop = new DynamicOperation();					
            if (!buf.boolVal_) {				
                dynop.opCode_ = EXP_OP_IGNORE;
                dynop.argCount_ = 1;
                vGoto.addElement(dynop);
            } else {				
                dynop.opCode_ = EXP_OP_EVALX;
                dynop.argCount_ = 0;
                vGoto.addElement(dynop);
                hasResult = false;
            }
            break;

        // The condition is popped and two steps are queued in order. For true, the then-operand is
        // evaluated and the else-operand skipped; for false it is the reverse. Either way the
        // chosen branch pushes the result.
        case EXP_OP_IF:

            if (((ExpVal) operand_stack.pop()).boolVal_) {
                dynop = new DynamicOperation();
                dynop.opCode_ = EXP_OP_EVALX;
                dynop.argCount_ = 0;
                vGoto.addElement(dynop);
                dynop = new DynamicOperation();
                dynop.opCode_ = EXP_OP_IGNORE;
                dynop.argCount_ = 1;
                vGoto.addElement(dynop);
            } else {
                dynop = new DynamicOperation();
                dynop.opCode_ = EXP_OP_IGNORE;
                dynop.argCount_ = 1;
                vGoto.addElement(dynop);
                dynop = new DynamicOperation();
                dynop.opCode_ = EXP_OP_EVALX;
                dynop.argCount_ = 0;
                vGoto.addElement(dynop);
            }					
            hasResult = false;
            break;

        // Under a double-byte default locale the length comes from utilStrByteMode.lenB instead of
        // the character count.
        case EXP_OP_LEN: 
            buf1 = (ExpVal) operand_stack.pop(); 
            buf.setAttr(STORAGE_ATTR_NUMERIC);
            if (buf1.strVal_ == null) {
                setNull(buf, STORAGE_ATTR_NUMERIC);
                break;
            }
            buf.mgNumVal_ = new NUM_TYPE(clientManager);
            if (utilStrByteMode.isLocaleDefLangDBCS())
                buf.mgNumVal_.NUM_4_LONG(utilStrByteMode.lenB(buf1.strVal_));
            else
                buf.mgNumVal_.NUM_4_LONG(buf1.strVal_.length());
            break;

        // Only an alpha operand with a null string makes the result null; any other operand
        // without a string contributes an empty string.
        case EXP_OP_CON:

            buf1 = (ExpVal) operand_stack.pop();
            buf2 = (ExpVal) operand_stack.pop();
            buf.setAttr(STORAGE_ATTR_ALPHA);
            if ((buf2.attr() == STORAGE_ATTR_ALPHA && buf2.strVal_ == null) || (buf1.attr() == STORAGE_ATTR_ALPHA && buf1.strVal_ == null)) {
                setNull(buf, STORAGE_ATTR_ALPHA);
                break;
            }
            buf.strVal_ = (buf2.strVal_ == null ? "" : buf2.strVal_) +
            (buf1.strVal_ == null ? "" : buf1.strVal_);				
            break;

        // Pops the length (buf1), the start (buf4) and the string (buf3). The start is 1-based,
        // and values up to 1 mean the first character.
        case EXP_OP_MID: 
            buf1 = (ExpVal) operand_stack.pop(); 				
            buf4 = (ExpVal) operand_stack.pop();	
            buf3 = (ExpVal) operand_stack.pop();
            buf.setAttr(STORAGE_ATTR_ALPHA);
            if (buf4.mgNumVal_ == null || buf1.mgNumVal_ == null || buf3.strVal_ == null) {
                setNull(buf, STORAGE_ATTR_ALPHA);
                break;
            }				
            pos = buf4.mgNumVal_.NUM_2_LONG();
            if (pos > 1) pos--; else pos = 0;
            len = buf1.mgNumVal_.NUM_2_LONG();

            if (utilStrByteMode.isLocaleDefLangDBCS())
                buf.strVal_ = utilStrByteMode.midB(buf3.strVal_, pos, len);
            else {
                // The length is clamped to what remains after pos and never goes below 0. For
                // example MID("abcdef", 3, 10) gives pos 2 and len 4, so the result is "cdef".
                int maxlen = buf3.strVal_.length() - pos;// calculating maximum length
                if (maxlen < len) len = maxlen;//maximum length is smaller than length 
                if (len < 0) {
                    len = 0;
                }
                try {
                    buf.strVal_ = buf3.strVal_.substring(pos, pos + len);
                } catch (StringIndexOutOfBoundsException strEx) {
                    // A start past the end still makes substring(pos, pos) throw, e.g. MID("abc",
                    // 5, 2) with pos 4, and the catch turns that into an empty string.
                    if (pos > buf3.strVal_.length()) {
                        buf.strVal_ = "";
                    } else if (pos + len > buf3.strVal_.length()) {
                        buf.strVal_ = buf3.strVal_.substring(pos);
                    }
                }
            }
            if (buf.strVal_ == null) {
                buf.strVal_ = "";
            }			
            break;

        // Outside double-byte mode, LEFT and RIGHT clamp the count to 0 through the string length.
        // So LEFT("abc", 5) is "abc" and RIGHT("abc", -1) is empty.
        case EXP_OP_LEFT: 
            buf1 = (ExpVal) operand_stack.pop(); 
            buf2 = (ExpVal) operand_stack.pop();
            buf.setAttr(STORAGE_ATTR_ALPHA);
            if (buf1.mgNumVal_ == null || buf2.strVal_ == null) {
                setNull(buf, STORAGE_ATTR_ALPHA);
                break;
            }
            len = buf1.mgNumVal_.NUM_2_LONG();

            if (utilStrByteMode.isLocaleDefLangDBCS()) {

                buf.strVal_ = utilStrByteMode.leftB(buf2.strVal_, len);
                if (buf.strVal_ == null) {
                    buf.strVal_ = "";
                }
            } else {
                if (len > buf2.strVal_.length()) len = buf2.strVal_.length();
                if (len < 0) {
                    len = 0;
                }
                try {
                    buf.strVal_ = buf2.strVal_.substring(0, len);
                } catch (StringIndexOutOfBoundsException strEx) {
                    buf.strVal_ = "";
                }
            }
            break;

        case EXP_OP_RIGHT: 
            buf1 = (ExpVal) operand_stack.pop(); 
            buf2 = (ExpVal) operand_stack.pop();
            buf.setAttr(STORAGE_ATTR_ALPHA);
            if (buf1.mgNumVal_ == null || buf2.strVal_ == null) {
                setNull(buf, STORAGE_ATTR_ALPHA);
                break;
            }
            len = buf1.mgNumVal_.NUM_2_LONG();
            if (utilStrByteMode.isLocaleDefLangDBCS()) {
                buf.strVal_ = utilStrByteMode.rightB(buf2.strVal_, len);
                if (buf.strVal_ == null) {
                    buf.strVal_ = "";
                }
            } else {
                if (len > buf2.strVal_.length()) len = buf2.strVal_.length();
                if (len < 0) {
                    len = 0;
                }
                // RIGHT takes the last len characters: RIGHT("abcdef", 2) starts at 6 - 2 = 4 and
                // gives "ef".
                pos = buf2.strVal_.length() - len;
                try {
                    buf.strVal_ = buf2.strVal_.substring(pos);
                } catch (StringIndexOutOfBoundsException strEx) {
                    buf.strVal_ = "";
                }
            }
            break;

        // Repeats the string n times, with a negative n counting as 0. The total is capped at
        // 32767 characters, rounded down to whole copies; for example a 10-character string with n
        // 5000 gives 32760 characters, which is 3276 copies.
        case EXP_OP_FILL: {
            buf1 = (ExpVal) operand_stack.pop(); 
            buf2 = (ExpVal) operand_stack.pop();	
            buf.setAttr(STORAGE_ATTR_ALPHA);
            if (buf1.mgNumVal_ == null || buf2.strVal_ == null) {
                setNull(buf, STORAGE_ATTR_ALPHA);
                break;
            }

            int l = buf2.strVal_.length();//string length of expression
            int n = buf1.mgNumVal_.NUM_2_LONG();//repeat count
            if (n<0) n = 0;
            len = l * n;        
            if (len>32767)//if len > 32767 reduce output string to the nearest number of lenexpr
                len = 32767/l*l;
            if (len>0) {
                if (l<=0)
                    buf.strVal_ = "";
                else if (len != 1) {    			
                    StringBuffer resS = new StringBuffer(len);
                    while (len > 0) {
                        resS.append(buf2.strVal_);
                        len -= l;
                    }
                    buf.strVal_ = resS.toString();
                } else
                    buf.strVal_ = buf2.strVal_;
            }
            // A zero total leaves strVal_ null, and it becomes an empty string rather than a null
            // result.
            if (buf.strVal_ == null) {
                buf.strVal_ = "";
            }
            break;
        }

        // Pops the substring first, then the string to search. The result is 1-based, with 0 for
        // not found or an empty substring; for example INSTR("hello", "l") gives 3.
        case EXP_OP_INSTR: {
            ExpVal str = (ExpVal) operand_stack.pop(); 
            buf1 = (ExpVal) operand_stack.pop(); 
            int position = 0;
            buf.setAttr(STORAGE_ATTR_NUMERIC);
            if (buf1.strVal_ == null|| str.strVal_ == null) {
                setNull(buf, STORAGE_ATTR_NUMERIC);
                break;
            }

            buf.mgNumVal_ = new NUM_TYPE(clientManager);
            if (utilStrByteMode.isLocaleDefLangDBCS()) {
                position = utilStrByteMode.instrB(buf1.strVal_, str.strVal_);
            } else {				
                int length = str.strVal_.length();			
                if (length == 0) { // empty string
                    buf.mgNumVal_.NUM_4_LONG(position);
                    break;
                }
                position = buf1.strVal_.indexOf(str.strVal_);
                if (position < 0) {
                    position = 0;
                } else {
                    position++; // returned position must be 1-based
                }
            }			
            buf.mgNumVal_.NUM_4_LONG(position);

            break;
        }
        // The operand's string is trimmed in place and then copied to the result.
        case EXP_OP_TRIM:
        case EXP_OP_LTRIM:
        case EXP_OP_RTRIM:			
            buf1 = (ExpVal) operand_stack.pop();
            buf.setAttr(STORAGE_ATTR_ALPHA);
            if (buf1.strVal_ == null) {
                setNull(buf, STORAGE_ATTR_ALPHA);
                break;
            }
            switch (oper) {
            case EXP_OP_TRIM:
                buf1.strVal_ = trimStr(buf1.strVal_, 'B');
                break;
            case EXP_OP_LTRIM:
                buf1.strVal_ = trimStr(buf1.strVal_, 'L'); // trim from left
                break;
            case EXP_OP_RTRIM:
                buf1.strVal_ = trimStr(buf1.strVal_, 'R'); // trim from right
                break;
            }
            buf.strVal_ = buf1.strVal_;
            break;

        // Pops the picture, then the number. set_a_pic cuts the picture to 99 characters and drops
        // trailing spaces before formatting.
        case EXP_OP_STR:
            buf1 = (ExpVal) operand_stack.pop();
            buf2 = (ExpVal) operand_stack.pop();
            buf.setAttr(STORAGE_ATTR_ALPHA);
            if (buf1.strVal_ == null || buf2.mgNumVal_ == null) {
                setNull(buf, STORAGE_ATTR_ALPHA);
                break;
            }

            pic = new PIC(set_a_pic(buf1.strVal_), STORAGE_ATTR_NUMERIC,clientManager);			
            buf.strVal_ = buf2.mgNumVal_.to_a(pic);
            break;

        // Pops the picture, then the string, and parses the string into a number with that
        // picture.
        case EXP_OP_VAL:

            buf1 = (ExpVal) operand_stack.pop();
            buf2 = (ExpVal) operand_stack.pop();										
            buf.setAttr(STORAGE_ATTR_NUMERIC);
            if (buf1.strVal_ == null || buf2.strVal_ == null) {
                setNull(buf, STORAGE_ATTR_NUMERIC);
                break;
            }
            pic = new PIC(set_a_pic(buf1.strVal_), STORAGE_ATTR_NUMERIC,clientManager);
            buf.mgNumVal_ = new NUM_TYPE(buf2.strVal_, pic,clientManager);
            break;

        // STAT gets the modes string (buf1) and the task number (buf2).
        case EXP_OP_STAT:

            buf1 = (ExpVal) operand_stack.pop(); 
            buf2 = (ExpVal) operand_stack.pop();

            eval_op_stat(buf, buf2, buf1);
            break;

        case EXP_OP_LEVEL:

            buf1 = (ExpVal) operand_stack.pop();
            eval_op_level(buf, buf1);
            break;

        // VARPREV reads the field's previous value and VARCURR its current value, both by item
        // number.
        case EXP_OP_VARPREV:
            exp_get_var(buf, (ExpVal)operand_stack.pop(), true);
            break;
        case EXP_OP_VARCURR:
            exp_get_var(buf, (ExpVal)operand_stack.pop(), false);
            break;
        case EXP_OP_VARMOD:
            eval_op_varmod(buf, (ExpVal) operand_stack.pop());	
            break;
        case EXP_OP_VARINP:
            eval_op_varinp(buf, (ExpVal) operand_stack.pop());
            break;
        case EXP_OP_VARNAME:
            eval_op_varname(buf, (ExpVal) operand_stack.pop());
            break;
        case EXP_OP_VIEWMOD: 
            eval_op_viewmod(buf, (ExpVal) operand_stack.pop());
            break;
        // DATE and TIME read the current date and time numbers from the display convertor.
        case EXP_OP_DATE:  // current date
            buf.mgNumVal_ = new NUM_TYPE(clientManager);
            buf.mgNumVal_.NUM_4_LONG( clientManager.getDisplayConvertor().date_magic() );
            buf.setAttr(STORAGE_ATTR_NUMERIC);
            break;
        case EXP_OP_TIME:  // current time
            buf.mgNumVal_ = new NUM_TYPE(clientManager);
            buf.mgNumVal_.NUM_4_LONG( clientManager.getDisplayConvertor().time_magic() );
            buf.setAttr(STORAGE_ATTR_NUMERIC);
            break;


        case EXP_OP_PROG: 
            eval_op_prog(buf);
            break;

        case EXP_OP_PWR: 
            buf1 = (ExpVal) operand_stack.pop();
            buf2 = (ExpVal) operand_stack.pop();

            buf.mgNumVal_ = new NUM_TYPE(clientManager);
            buf.mgNumVal_ = NUM_TYPE.eval_op_pwr(buf2.mgNumVal_, buf1.mgNumVal_);
            buf.isNull_ = (buf.mgNumVal_ == null);
            buf.setAttr(STORAGE_ATTR_NUMERIC);		
            break;

        // The math functions pass the operand to NUM_TYPE and mark the result null whenever
        // NUM_TYPE returns null.
        case EXP_OP_LOG:  
            buf1 = (ExpVal) operand_stack.pop();
            buf.mgNumVal_ = NUM_TYPE.eval_op_log(buf1.mgNumVal_);
            buf.isNull_ = (buf.mgNumVal_ == null);
            buf.setAttr(STORAGE_ATTR_NUMERIC);		
            break;

        case EXP_OP_EXP:  
            buf1 = (ExpVal) operand_stack.pop();
            buf.mgNumVal_ = NUM_TYPE.eval_op_exp(buf1.mgNumVal_);
            buf.isNull_ = (buf.mgNumVal_ == null);
            buf.setAttr(STORAGE_ATTR_NUMERIC);		
            break;

        case EXP_OP_ABS: 
            buf1 = (ExpVal) operand_stack.pop();
            buf.mgNumVal_ = NUM_TYPE.eval_op_abs(buf1.mgNumVal_);
            buf.isNull_ = (buf.mgNumVal_ == null);
            buf.setAttr(STORAGE_ATTR_NUMERIC);		
            break;

        case EXP_OP_SIN:
            buf1 = (ExpVal) operand_stack.pop();
            buf.mgNumVal_ = NUM_TYPE.eval_op_sin(buf1.mgNumVal_);
            buf.isNull_ = (buf.mgNumVal_ == null);
            buf.setAttr(STORAGE_ATTR_NUMERIC);		
            break;

        case EXP_OP_COS:
            buf1 = (ExpVal) operand_stack.pop();			
            buf.mgNumVal_ = NUM_TYPE.eval_op_cos(buf1.mgNumVal_);			
            buf.isNull_ = (buf.mgNumVal_ == null);
            buf.setAttr(STORAGE_ATTR_NUMERIC);		
            break;

        case EXP_OP_TAN:
            buf1 = (ExpVal) operand_stack.pop();
            buf.mgNumVal_ = NUM_TYPE.eval_op_tan(buf1.mgNumVal_);
            buf.isNull_ = (buf.mgNumVal_ == null);
            buf.setAttr(STORAGE_ATTR_NUMERIC);		
            break;

        case EXP_OP_ASIN:
            buf1 = (ExpVal) operand_stack.pop();
            buf.mgNumVal_ = NUM_TYPE.eval_op_asin(buf1.mgNumVal_);
            buf.isNull_ = (buf.mgNumVal_ == null);
            buf.setAttr(STORAGE_ATTR_NUMERIC);		
            break;

        case EXP_OP_ACOS:
            buf1 = (ExpVal) operand_stack.pop();
            buf.mgNumVal_ = NUM_TYPE.eval_op_acos(buf1.mgNumVal_);
            buf.isNull_ = (buf.mgNumVal_ == null);
            buf.setAttr(STORAGE_ATTR_NUMERIC);		
            break;

        case EXP_OP_ATAN: 
            buf1 = (ExpVal) operand_stack.pop();
            buf.mgNumVal_ = NUM_TYPE.eval_op_atan(buf1.mgNumVal_);
            buf.isNull_ = (buf.mgNumVal_ == null);
            buf.setAttr(STORAGE_ATTR_NUMERIC);		
            break;

        case EXP_OP_RAND:
            buf1 = (ExpVal) operand_stack.pop();
            buf.mgNumVal_ = NUM_TYPE.eval_op_rand(buf1.mgNumVal_);
            buf.isNull_ = (buf.mgNumVal_ == null);
            buf.setAttr(STORAGE_ATTR_NUMERIC);		
            break;

        // The most recently popped argument, the last one written, seeds the result. Each earlier
        // argument replaces it when strictly smaller (MIN) or strictly larger (MAX).
        case EXP_OP_MIN:
        case EXP_OP_MAX: {
            i = ((Integer)operand_stack.pop()).intValue(); //get count of arguments
            val_cpy((ExpVal) operand_stack.pop(), buf); // buf contains result
            int n = 1;
            try {
                for (; n < i; n++) {
                    buf1 =  (ExpVal) operand_stack.pop();
                    if ((oper == EXP_OP_MIN)?
                            (val_cmp_any(buf1, buf, true, clientManager) < 0):
                                (val_cmp_any(buf1, buf, true, clientManager) > 0)) 
                        val_cpy(buf1, buf);
                }
            } catch (NullValueException ex) { // one of parameteres are null
                // stack clean up of the arguments not popped yet
                for (n++; n < i; n++) operand_stack.pop();
                // After a null argument the loop above pops the arguments not yet read, keeping
                // the stack balanced. The result is a null typed from that argument.
                buf.isNull_ = true;
                buf.setAttr(ex.getAttr());
            }
            break;		
        }

        // The arguments are key, low bound and high bound, popped in reverse order.
        case EXP_OP_RANGE:
            buf1 = (ExpVal) operand_stack.pop();								
            buf2 = (ExpVal) operand_stack.pop();								
            buf3 = (ExpVal) operand_stack.pop();						
            eval_op_range(buf3, buf2, buf1, buf);
            break;

        // Pops count, start, source and target. The double-byte path works through repB, the other
        // path through eval_op_rep_1.
        case EXP_OP_REP:
            buf1 = (ExpVal) operand_stack.pop();								
            buf2 = (ExpVal) operand_stack.pop();								
            buf3 = (ExpVal) operand_stack.pop();
            buf4 = (ExpVal) operand_stack.pop();
            if (utilStrByteMode.isLocaleDefLangDBCS()) {
                i = buf2.mgNumVal_.NUM_2_LONG();           
                buf.strVal_ = utilStrByteMode.repB(buf4.strVal_,buf3.strVal_,i,buf1.mgNumVal_.NUM_2_LONG());
                buf.setAttr(STORAGE_ATTR_ALPHA);
            } else {
                eval_op_rep_1(buf, buf4, buf3, buf2, buf1, true);
            }      
            break;

        // INS and DEL follow the same order: operands are popped last-first and passed on in
        // written order.
        case EXP_OP_INS:
            buf1 = (ExpVal) operand_stack.pop(); 
            buf2 = (ExpVal) operand_stack.pop(); 
            buf3 = (ExpVal) operand_stack.pop(); 
            buf4 = (ExpVal) operand_stack.pop(); 
            if (utilStrByteMode.isLocaleDefLangDBCS()) {
                buf.strVal_ = utilStrByteMode.insB(buf4.strVal_,buf3.strVal_,buf2.mgNumVal_.NUM_2_LONG(),buf1.mgNumVal_.NUM_2_LONG());
                buf.setAttr(STORAGE_ATTR_ALPHA);
            } else {
                eval_op_ins(buf, buf4, buf3, buf2, buf1);				
            }
            break;

        case EXP_OP_DEL:
            buf1 = (ExpVal) operand_stack.pop();
            buf2 = (ExpVal) operand_stack.pop();
            buf3 = (ExpVal) operand_stack.pop();
            if (utilStrByteMode.isLocaleDefLangDBCS()) {			    
                buf.strVal_ = utilStrByteMode.delB(buf3.strVal_,buf2.mgNumVal_.NUM_2_LONG(),buf1.mgNumVal_.NUM_2_LONG());
                buf.setAttr(STORAGE_ATTR_ALPHA);
            } else {
                eval_op_del(buf, buf3, buf2, buf1);
            }
            break;

        case EXP_OP_FLIP:
            buf1 = (ExpVal) operand_stack.pop(); 
            eval_op_flip(buf, buf1);
            break;

        case EXP_OP_UPPER:
            buf1 = (ExpVal) operand_stack.pop(); 
            eval_op_upper(buf, buf1);		
            break;

        case EXP_OP_LOWER:
            buf1 = (ExpVal) operand_stack.pop(); 
            eval_op_lower(buf, buf1);			    
            break;

        // CRC and CHKDGT pass the string and the mode on in written order.
        case EXP_OP_CRC:
            buf1 = (ExpVal) operand_stack.pop(); 
            buf2 = (ExpVal) operand_stack.pop(); 
            eval_op_crc(buf, buf2, buf1);			    
            break;

        case EXP_OP_CHKDGT:
            buf1 = (ExpVal) operand_stack.pop(); 
            buf2 = (ExpVal) operand_stack.pop(); 
            eval_op_chkdgt (buf, buf2, buf1);			
            break;

        case EXP_OP_SOUNDX:
            buf1 = (ExpVal) operand_stack.pop(); 
            eval_op_soundx(buf, buf1);
            break;

        case EXP_OP_HSTR: //	hex string from number expression
            buf1 = (ExpVal) operand_stack.pop();
            eval_op_hstr(buf, buf1);			
            break;

        case EXP_OP_HVAL: //	number value from hex string expression
            buf1 = (ExpVal) operand_stack.pop();
            eval_op_hval(buf, buf1);			
            break;

        case EXP_OP_CHR:
            buf1 = (ExpVal) operand_stack.pop();
            eval_op_chr(buf, buf1);					
            break;

        case EXP_OP_ASC:
            buf1 = (ExpVal) operand_stack.pop();
            eval_op_asc(buf,buf1);		
            break;

        case EXP_OP_MSTR:
            buf1 = (ExpVal) operand_stack.pop();
            buf2 = (ExpVal) operand_stack.pop();
            eval_op_mstr(buf, buf2, buf1);
            break;

        case EXP_OP_MVAL:
            buf1 = (ExpVal) operand_stack.pop();
            eval_op_mval(buf, buf1);			
            break;

        case EXP_OP_DSTR: //	string from date value expression
            buf1 = (ExpVal) operand_stack.pop();
            buf2 = (ExpVal) operand_stack.pop();
            eval_op_dstr(buf, buf2, buf1, clientManager.getDisplayConvertor());						
            break;

        case EXP_OP_DVAL: //	date value from string expression
            buf1 = (ExpVal) operand_stack.pop();
            buf2 = (ExpVal) operand_stack.pop();
            eval_op_dval(buf, buf2, buf1, clientManager.getDisplayConvertor());								
            break;

        case EXP_OP_TSTR: //	string from time value expression
            buf1 = (ExpVal) operand_stack.pop();
            buf2 = (ExpVal) operand_stack.pop();
            eval_op_tstr(buf, buf2, buf1, clientManager.getDisplayConvertor());
            break;

        case EXP_OP_TVAL: //	time value from string expression
            buf1 = (ExpVal) operand_stack.pop();
            buf2 = (ExpVal) operand_stack.pop();
            eval_op_tval(buf, buf2, buf1, clientManager.getDisplayConvertor());
            break;

        case EXP_OP_DAY: //	day-in-month from date
            buf1 = (ExpVal) operand_stack.pop();							
            eval_op_day(buf, buf1);		
            break;

        case EXP_OP_MONTH: //	month from date
            buf1 = (ExpVal) operand_stack.pop();														
            eval_op_month(buf, buf1);		    						
            break;

        case EXP_OP_YEAR: //	year from date
            buf1 = (ExpVal) operand_stack.pop();
            eval_op_year(buf, buf1);	
            break;

        case EXP_OP_DOW: //	day-in-week from date
            buf1 = (ExpVal) operand_stack.pop();							
            eval_op_dow(buf, buf1);						
            break;

        case EXP_OP_CDOW: //	weekday-name from date
            buf1 = (ExpVal) operand_stack.pop();							
            eval_op_cdow(buf, buf1.mgNumVal_,clientManager.getDisplayConvertor());
            break;

        case EXP_OP_CMONTH: //	month-name from date
            buf1 = (ExpVal) operand_stack.pop();							
            eval_op_cmonth(buf, buf1.mgNumVal_,clientManager.getDisplayConvertor());						
            break;

        case EXP_OP_NDOW:
            buf1 = (ExpVal) operand_stack.pop();														
            eval_op_ndow(buf, buf1,clientManager.getDisplayConvertor());	
            break;

        case EXP_OP_NMONTH:
            buf1 = (ExpVal) operand_stack.pop();														
            eval_op_nmonth(buf, buf1,clientManager.getDisplayConvertor());		    						
            break;

        case EXP_OP_SECOND:
            buf1 = (ExpVal) operand_stack.pop();
            eval_op_second(buf, buf1);
            break;

        case EXP_OP_MINUTE:
            buf1 = (ExpVal) operand_stack.pop();
            eval_op_minute(buf, buf1);
            break;

        case EXP_OP_HOUR:
            buf1 = (ExpVal) operand_stack.pop();
            eval_op_hour(buf, buf1);
            break;

        case EXP_OP_DELAY:
            buf1 = (ExpVal) operand_stack.pop();	
            eval_op_delay(buf1);
            buf.setAttr(STORAGE_ATTR_BOOLEAN);
            buf.boolVal_ = true;
            break;

        case EXP_OP_IDLE:
            eval_op_idle(buf);
            break;				

        // FLOW tests expTask_'s flow mode against the first character of the string only; a null
        // string gives a null boolean.
        case EXP_OP_FLOW:
            buf1 = (ExpVal) operand_stack.pop();
            if (buf1.strVal_ == null) {
                setNull(buf, STORAGE_ATTR_BOOLEAN);
                break;
            }
            buf.setAttr(STORAGE_ATTR_BOOLEAN);
            buf.boolVal_ = expTask_.checkFlowMode(buf1.strVal_.charAt(0));									
            break;

        // ADDDATE and ADDTIME pop four operands and pass them in written order: the base value,
        // then the three offsets from the largest unit to the smallest.
        case EXP_OP_ADDDATE: //	Date addition
            buf1 = (ExpVal) operand_stack.pop();
            buf2 = (ExpVal) operand_stack.pop();
            buf3 = (ExpVal) operand_stack.pop();
            buf4 = (ExpVal) operand_stack.pop();	
            eval_op_adddate(buf, buf4, buf3, buf2, buf1);
            break;

        case EXP_OP_ADDTIME: //	Time addition
            buf1 = (ExpVal) operand_stack.pop();
            buf2 = (ExpVal) operand_stack.pop();
            buf3 = (ExpVal) operand_stack.pop();
            buf4 = (ExpVal) operand_stack.pop();	
            eval_op_addtime(buf, buf4, buf3, buf2, buf1);
            break;

        case EXP_OP_OWNER:
            buf.setAttr(STORAGE_ATTR_ALPHA);
            buf.strVal_ = clientManager.getEnvironment().getOwner();
            break;

        case EXP_OP_VARATTR:
            buf1 = (ExpVal) operand_stack.pop();							
            eval_op_varattr(buf, buf1);
            break;

        case EXP_OP_BOM:
            buf1 = (ExpVal) operand_stack.pop();
            eval_op_bom(buf, buf1);
            break;

        case EXP_OP_BOY:
            buf1 = (ExpVal) operand_stack.pop();
            eval_op_boy(buf, buf1);
            break;

        case EXP_OP_EOM: // - end of month from date 	
            buf1 = (ExpVal) operand_stack.pop();
            eval_op_eom(buf, buf1);			
            break;

        case EXP_OP_EOY: // - end of year from date 	
            buf1 = (ExpVal) operand_stack.pop();
            eval_op_eoy(buf, buf1);			
            break;

        // Java evaluates arguments left to right, so the first pop becomes the value parameter and
        // the second becomes the item number.
        case EXP_OP_VARSET:
            eval_op_varset(buf, (ExpVal) operand_stack.pop(), (ExpVal) operand_stack.pop());
            break;

        // All null constants go through exp_null_val_get. The untyped NULL takes its type from
        // mode, the type of the expression.
        case EXP_OP_NULL:
        case EXP_OP_NULL_A:
        case EXP_OP_NULL_N:
        case EXP_OP_NULL_B:
        case EXP_OP_NULL_D:
        case EXP_OP_NULL_T:
            exp_null_val_get(mode, oper, buf);
            break;

        // ISNULL tests the operand's null flag, whatever the operand's type.
        case EXP_OP_ISNULL:
            buf.boolVal_ = ((ExpVal) operand_stack.pop()).isNull_;
            buf.setAttr(STORAGE_ATTR_BOOLEAN);
            break;

        // Pushes getTaskDepth(false) - 1 of the events manager's current task, or of expTask_ when
        // there is no current task.
        case EXP_OP_TDEPTH:
            task = clientManager.getEventsManager().getCurrTask();
            if (task == null) 
                task = expTask_;

            beginMagicNum(buf,  task.getTaskDepth(false) - 1);
            break;

        case EXP_OP_CLICKWX:
        case EXP_OP_CLICKWY:
        case EXP_OP_CLICKCX:
        case EXP_OP_CLICKCY:
            eval_op_lastclick(buf, oper);
            break;

        // MINMAGIC, MAXMAGIC and RESMAGIC pass the main window size codes 3, 2 and 1, and always
        // return true.
        case EXP_OP_MINMAGIC:
        case EXP_OP_MAXMAGIC:
        case EXP_OP_RESMAGIC:
            if (oper == EXP_OP_MINMAGIC)
                guiManager.main_set_mdi_size(3);
            else if (oper == EXP_OP_MAXMAGIC)
                guiManager.main_set_mdi_size(2);
            else
                guiManager.main_set_mdi_size(1);
            buf.setAttr(STORAGE_ATTR_BOOLEAN);
            buf.boolVal_ = true;
            break;

        // Both operands are discarded and an empty string is returned.
        case EXP_OP_FILEDLG:
            operand_stack.pop();
            operand_stack.pop();
            buf.setAttr(STORAGE_ATTR_ALPHA);		
            buf.strVal_ = "";
            break;

        case EXP_OP_CTRL_NAME:
            eval_op_ctrl_name(buf);
            break;

        // WIN_BOX pops the property letter, then the task number.
        case EXP_OP_WIN_BOX:
            buf1 = (ExpVal) operand_stack.pop();
            buf2 = (ExpVal) operand_stack.pop();
            eval_op_win_box(buf, buf2, buf1);
            break;

        case EXP_OP_ISDEFAULT:
            exp_is_default(buf, (ExpVal)operand_stack.pop());
            break;

        case EXP_OP_STRTOKEN:
            buf1 = (ExpVal) operand_stack.pop();
            buf2 = (ExpVal) operand_stack.pop();
            buf3 = (ExpVal) operand_stack.pop();
            eval_op_strtok(buf, buf3, buf2, buf1);
            break;

        // The result starts at 0 and receives the GUI value only when the task number resolves to
        // a task.
        case EXP_OP_CTRL_LEFT:
        case EXP_OP_CTRL_TOP:
        case EXP_OP_CTRL_WIDTH:
        case EXP_OP_CTRL_HEIGHT:
            // buf1 == which task this should be done for 
            // buf2 == ctrl name to be evaluated
            buf1 = (ExpVal) operand_stack.pop();
            buf2 = (ExpVal) operand_stack.pop();
            if (buf1.mgNumVal_ == null) {
                setNull(buf,STORAGE_ATTR_NUMERIC);
                break;
            } 
            taskNum = buf1.mgNumVal_.NUM_2_LONG();
            beginMagicNum(buf, 0);				
            task = getTaskGeneration_(taskNum);
            if (task != null) {
                int res = guiManager.win_ctrl_get_focused_data(task, oper, buf2.strVal_);
                buf.mgNumVal_.NUM_4_LONG(res);
            }
            break;

        case EXP_OP_SETCRSR: 
            buf1 = (ExpVal) operand_stack.pop();
            eval_op_setcrsr(buf, buf1);
            break;					

        // A number at or beyond the task depth gives an empty string. The exception is
        // TRIGGER_TASK, which reads generation 0's last parked control when the current task
        // resolves.
        case EXP_OP_LAST_CTRL_PARK:
            buf1 = (ExpVal) operand_stack.pop();
            buf.setAttr(STORAGE_ATTR_ALPHA);
            buf.strVal_ = "";
            taskNum = buf1.mgNumVal_.NUM_2_LONG();
            if (taskNum >= expTask_.getTaskDepth(false) && taskNum != TRIGGER_TASK)
                break;
            if (taskNum != TRIGGER_TASK)
                tmpStr = expTask_.getLastParkedCtrlName(taskNum);
            else if (getTaskGeneration_(taskNum) != null)
                tmpStr = expTask_.getLastParkedCtrlName(0);
            if (tmpStr != null && tmpStr.length() > 0)
                buf.strVal_ = tmpStr;
            break;

        // Wraps the string in '%' signs; for example "abc" gives "%abc%".
        case EXP_OP_WEB_REFERENCE:
            buf1 = (ExpVal) operand_stack.pop();
            buf.setAttr(STORAGE_ATTR_ALPHA);
            buf.strVal_ = "" + '%' + buf1.strVal_ + '%';
            break;

        case EXP_OP_CURRROW: // - row number
            buf1 = (ExpVal) operand_stack.pop();
            eval_op_curr_row(buf, buf1);			
            break;

        // The arguments are put back in written order: caseArgs[0] is the selector, followed by
        // (value, result) pairs, and a final default when the count is even. The result starts as
        // the selector, so CASE(x, 1, 'a', 2, 'b') with no match returns x, while CASE(x, 1, 'a',
        // 2, 'b', 'z') returns 'z'.
        case EXP_OP_CASE: {
            int argCount = ((Integer)operand_stack.pop()).intValue(); //get count of arguments
            ExpVal[] caseArgs = new ExpVal[argCount];
            for (int k = 0; k < argCount; k++)
                caseArgs[argCount - 1 - k] = (ExpVal) operand_stack.pop();
            val_cpy(caseArgs[0], buf);
            try {
                // pairs of (value, result), optionally followed by a default result
                for (int idx = 1; idx < argCount; idx += 2) {
                    if (val_cmp_any(caseArgs[idx], buf, true, clientManager) == 0) {
                        val_cpy(caseArgs[idx + 1], buf);
                        break;
                    }
                    // idx reaches argCount - 3 only when a default follows the last pair, so an
                    // unmatched last pair copies the default.
                    if (idx == argCount - 3) {
                        val_cpy(caseArgs[idx + 2], buf);
                        break;
                    }
                }
            } catch (NullValueException nullEx) {
                setNull(buf, nullEx.getAttr());
            }
            break;
        }

        // The pattern is popped first, then the source.
        case EXP_OP_LIKE:
            buf1 = (ExpVal) operand_stack.pop();
            eval_op_like((ExpVal) operand_stack.pop(), buf1, buf);
            break;

        // The first argument names the JavaScript function or object and the rest are its
        // arguments, passed on through val_call_js_obj.
        case EXP_OP_CALLJS:
        case EXP_OP_CALLOBJ: {
            int argCount = ((Integer)operand_stack.pop()).intValue(); //get count of arguments
            ExpVal[] jsArgs = new ExpVal[argCount];
            for (int k = 0; k < argCount; k++)
                jsArgs[argCount - 1 - k] = (ExpVal) operand_stack.pop();
            val_call_js_obj(jsArgs, buf, oper);
            break;
        }

        case EXP_OP_THIS:
            eval_op_this(buf);
            break;

        case EXP_OP_EDITGET:
            eval_op_editget(buf);
            break;

        case EXP_OP_EDITSET:
            eval_op_editset((ExpVal) operand_stack.pop(), buf);
            break;

        case EXP_OP_VARPIC:
            buf1 = (ExpVal) operand_stack.pop();
            eval_op_varpic(buf, (ExpVal) operand_stack.pop(), buf1);
            break;

        case EXP_OP_VARCURRN:
            exp_get_var((ExpVal) operand_stack.pop(), buf);
            break;

        case EXP_OP_VARINDEX:
            exp_get_indx((ExpVal) operand_stack.pop(), buf);
            break;

        case EXP_OP_HAND_CTRL:
            eval_op_hand_ctrl_name(buf);
            break;

        // The Japanese date operators return a null string when the Japanese helper is absent.
        case EXP_OP_JCDOW:
            if (expressionLocalJpn == null) {
                setNull(buf, STORAGE_ATTR_ALPHA);
                break;
            }
            buf1 = (ExpVal) operand_stack.pop();
            expressionLocalJpn.eval_op_jcdow(buf, buf1.mgNumVal_, clientManager.getDisplayConvertor());
            break;

        case EXP_OP_JMONTH:
            if (expressionLocalJpn == null) {
                setNull(buf, STORAGE_ATTR_ALPHA);
                break;
            }
            buf1 = (ExpVal) operand_stack.pop();
            expressionLocalJpn.eval_op_jmonth(buf, buf1, clientManager.getDisplayConvertor());
            break;

        case EXP_OP_JNDOW:
            if (expressionLocalJpn == null) {
                setNull(buf, STORAGE_ATTR_ALPHA);
                break;
            }
            buf1 = (ExpVal) operand_stack.pop();
            expressionLocalJpn.eval_op_jndow(buf, buf1, clientManager.getDisplayConvertor());
            break;

        case EXP_OP_JYEAR:
            if (expressionLocalJpn == null) {
                setNull(buf, STORAGE_ATTR_ALPHA);
                break;
            }
            buf1 = (ExpVal) operand_stack.pop();
            expressionLocalJpn.eval_op_jyear(buf, buf1);
            break;

        case EXP_OP_JGENGO:
            if (expressionLocalJpn == null) {
                setNull(buf, STORAGE_ATTR_ALPHA);
                break;
            }
            buf1 = (ExpVal) operand_stack.pop();
            buf2 = (ExpVal) operand_stack.pop();
            expressionLocalJpn.eval_op_jgengo(buf, buf2.mgNumVal_, buf1.mgNumVal_, clientManager.getDisplayConvertor());
            break;

        // Without the Japanese helper, HAN, ZEN, ZENS and ZKANA return the string operand
        // unchanged.
        case EXP_OP_HAN:
            buf1 = (ExpVal) operand_stack.pop();
            buf.setAttr(STORAGE_ATTR_ALPHA);
            if (expressionLocalJpn == null)
            {
                buf.strVal_ = buf1.strVal_;
                break;
            }
            if (buf1.strVal_ == null) {
                setNull(buf, STORAGE_ATTR_ALPHA);
                break;
            }
            buf.strVal_ = expressionLocalJpn.eval_op_han(buf1.strVal_); 
            if (buf.strVal_ == null) {
                buf.strVal_ = "";
            }
            break;

        case EXP_OP_ZEN:
            buf1 = (ExpVal) operand_stack.pop();
            buf.setAttr(STORAGE_ATTR_ALPHA);
            if (expressionLocalJpn == null)
            {
                buf.strVal_ = buf1.strVal_;
                break;
            }
            if (buf1.strVal_ == null) {
                setNull(buf, STORAGE_ATTR_ALPHA);
                break;
            }
            buf.strVal_ = expressionLocalJpn.eval_op_zens(buf1.strVal_, 0); 
            if (buf.strVal_ == null) {
                buf.strVal_ = "";
            }
            break;

        case EXP_OP_ZENS:
            buf1 = (ExpVal) operand_stack.pop();
            buf2 = (ExpVal) operand_stack.pop();
            buf.setAttr(STORAGE_ATTR_ALPHA);
            if (expressionLocalJpn == null)
            {
                buf.strVal_ = buf2.strVal_;
                break;
            }
            if (buf1.mgNumVal_ == null || buf2.strVal_ == null) {
                setNull(buf, STORAGE_ATTR_ALPHA);
                break;
            }
            buf.strVal_ = expressionLocalJpn.eval_op_zens(buf2.strVal_, buf1.mgNumVal_.NUM_2_LONG()); 
            if (buf.strVal_ == null) {
                buf.strVal_ = "";
            }
            break;

        case EXP_OP_ZKANA:
            buf1 = (ExpVal) operand_stack.pop();
            buf2 = (ExpVal) operand_stack.pop();
            buf.setAttr(STORAGE_ATTR_ALPHA);
            if (expressionLocalJpn == null)
            {
                buf.strVal_ = buf2.strVal_;
                break;
            }
            if (buf1.mgNumVal_ == null || buf2.strVal_ == null) {
                setNull(buf, STORAGE_ATTR_ALPHA);
                break;
            }
            buf.strVal_ = expressionLocalJpn.eval_op_zkana(buf2.strVal_, buf1.mgNumVal_.NUM_2_LONG()); 
            if (buf.strVal_ == null) {
                buf.strVal_ = "";
            }
            break;

        // GOTO_CTRL pops the task number, the row and the control name, the reverse of their
        // written order.
        case EXP_OP_GOTO_CTRL:
            buf1 = (ExpVal) operand_stack.pop();
            buf2 = (ExpVal) operand_stack.pop();
            eval_op_gotoCtrl((ExpVal) operand_stack.pop(), buf2, buf1, buf);
            break;

        // CALLURL pops the window name, then the URL; the result is always true.
        case EXP_OP_CALLURL:
            buf1 = (ExpVal) operand_stack.pop();
            eval_op_callUrl(((ExpVal) operand_stack.pop()).strVal_, buf1.strVal_);
            buf.setAttr(STORAGE_ATTR_BOOLEAN);
            buf.boolVal_ = true;
            break;

        case EXP_OP_CALLPROGURL: {
            int argCount = ((Integer)operand_stack.pop()).intValue(); //get count of arguments
            ExpVal[] urlArgs = new ExpVal[argCount];
            for (int k = 0; k < argCount; k++)
                urlArgs[argCount - 1 - k] = (ExpVal) operand_stack.pop();
            eval_op_callUrlProg(urlArgs);
            buf.setAttr(STORAGE_ATTR_BOOLEAN);
            buf.boolVal_ = true;
            break;
        }

        // An operator without a case here pushes nothing.
        default: 
            return;
        }

        // hasResult is false for IF and for the AND/OR branch that evaluates the right operand,
        // because the queued evaluation pushes the value instead.
        if (hasResult) operand_stack.push(buf);
    }

    /**
     * Returns the field's type as a one-character string, with logical fields shown as 'L' and
     * blobs as 'B'. A missing field is logged and gives an empty string.
     */
    private void eval_op_varattr(ExpVal result, ExpVal vee_idx) {
        Field f;
        result.setAttr(STORAGE_ATTR_ALPHA);
        if (vee_idx.mgNumVal_ == null) {
            setNull(result, STORAGE_ATTR_ALPHA);
            return;
        }

        int ctl_n = vee_idx.mgNumVal_.NUM_2_LONG();
        try {
            f = getField_(ctl_n);
        } catch (Exception ex) {
            f = null;
        }
        if (f == null) {
            clientManager.writeErrorToLog("ExpressionEvaluator.eval_op_varattr there is no control number "+ctl_n);
            result.strVal_ = "";
            return;
        }

        char type = f.getType();
        if (type == DATA_TYPE_LOGICAL)
            type = 'L';
        if (type == DATA_TYPE_BLOB)
            type = 'B';
        result.strVal_ = "" + type;
    }

    /**
     * Calls a JavaScript function (CALLJS, string result) or object (CALLOBJ, boolean result)
     * named by subExp[0]. With more arguments, the rest are joined into a JavaScript argument
     * list; a single argument is passed alone as the whole call text.
     */
    private void val_call_js_obj(ExpVal[] subExp, ExpVal result, int oper) {
        boolean singleArg = subExp.length == 1;
        String args;

        // The GUI manager's JavaScript timestamp and immediate display are updated before any call
        // is made.
        guiManager.setChangeJSTimestamp();
        guiManager.dipslayImmidiate();
        if (!singleArg) {
            ExpVal[] params = new ExpVal[subExp.length - 1];
            for (int i = 1; i < subExp.length; i++) {
                params[i - 1] = subExp[i];
            }
            args = attributes2String(params);
        } else {
            args = subExp[0].strVal_;
        }

        // An empty, null or null-flagged name gives false as a boolean, even for CALLJS.
        if (!subExp[0].isNull_ && subExp[0].strVal_ != null && subExp[0].strVal_.length() > 0) {
            switch (oper) {
            case EXP_OP_CALLJS:
                result.setAttr(STORAGE_ATTR_ALPHA);
                if (!singleArg)
                    result.strVal_ = guiManager.evalUserFunc(subExp[0].strVal_, args, expTask_.getContextTask());
                else
                    result.strVal_ = guiManager.evalUserFunc(args, expTask_.getContextTask());
                break;
            case EXP_OP_CALLOBJ:
                result.setAttr(STORAGE_ATTR_BOOLEAN);
                if (!singleArg)
                    result.boolVal_ = guiManager.evalUserObj(subExp[0].strVal_, args, expTask_.getContextTask());
                else
                    result.boolVal_ = guiManager.evalUserObj(args, expTask_.getContextTask());
                break;
            }
        } else {
            result.setAttr(STORAGE_ATTR_BOOLEAN);
            result.boolVal_ = false;
        }
    }

    /**
     * Exact-length match in which QUESTION_CHR in the pattern matches any one character; strings
     * of different lengths never match.
     */
    private boolean op_like_cmp(String st1, String st2) {
        boolean ok = true;
        String pat = st2;
        int len1 = st1.length();
        int len2 = st2.length();

        if (len1 < len2)
            ok = false;
        else if (len1 > len2)
            ok = false;

        for (int i = 0; i < len1 && ok; i++) {
            // '?' matches any char
            ok = (pat.charAt(i) == QUESTION_CHR) || (pat.charAt(i) == st1.charAt(i));
        }
        return ok;
    }

    /**
     * Adds 6 to the number and formats it as a weekday name through eval_op_cdow, so 1 becomes 7.
     * The popped operand's number is replaced in place.
     */
    private void eval_op_ndow(ExpVal result, ExpVal date, DisplayConvertor displayConvertor) {
        if (date.mgNumVal_ == null) {
            setNull(result, STORAGE_ATTR_NUMERIC);
            return;
        }

        date.mgNumVal_ = mul_add(date.mgNumVal_, 0, 6);
        eval_op_cdow(result, date.mgNumVal_, displayConvertor);
    }

    /**
     * Evaluates the whole expression for task in the given mode and returns the value on top of
     * the stack, or null for a null or empty expression. A fresh evaluator is built on every call,
     * so no evaluator state carries over between evaluations.
     */
    public static ExpVal eval(byte[] exp, char mode, Task task) {
        ExpVal result = null;
        Stack operand_stack = new Stack();

        if (exp != null && exp.length > 0) {
            ClientManager client = task.getClientManager();
            ExpressionEvaluator evaluator = new ExpressionEvaluator(client);
            ExpStrTracker ect = new ExpStrTracker(exp, client);
            evaluator.expTask_ = task;
            evaluator.execExpression(ect, operand_stack, mode);
            result = (ExpVal) operand_stack.pop();
        }
        return result;
    }

    /**
     * Reads at most the first 20 bytes of the string, in the platform's default charset, as the
     * stored bytes of a number.
     */
    private void eval_op_mval(ExpVal result, ExpVal string) {
        result.setAttr(STORAGE_ATTR_NUMERIC);
        if (string.strVal_ == null) {
            setNull(result, STORAGE_ATTR_NUMERIC);
            return;
        }
        result.mgNumVal_ = new NUM_TYPE(clientManager);
        result.mgNumVal_.NUM_SET_ZERO();
        int len = Math.min(string.strVal_.length(), 20);
        result.mgNumVal_ = new NUM_TYPE(string.strVal_.getBytes(), 0, len, clientManager);
    }

    /**
     * Parses a time string with a picture. A parse result of 1000000000 or more becomes 0, and a
     * null string or picture gives a null numeric.
     */
    private void eval_op_tval(ExpVal result, ExpVal time_str, ExpVal pic, DisplayConvertor conv) {
        if (time_str.strVal_ != null && pic.strVal_ != null) {
            PIC pic_obj = new PIC(pic.strVal_, STORAGE_ATTR_TIME, clientManager);
            int t = conv.a_2_time(time_str.strVal_, pic_obj);
            if (t >= 1000000000) t = 0;
            beginMagicNum(result, t);
        } else {
            setNull(result, STORAGE_ATTR_NUMERIC);
        }
    }

    /**
     * Returns a 16-bit checksum as two characters, low byte first. Only mode 0 computes one; every
     * other mode returns two zero characters.
     */
    private void eval_op_crc(ExpVal result, ExpVal source, ExpVal arg) {
        result.setAttr(STORAGE_ATTR_ALPHA);
        if (source.strVal_ != null && arg.mgNumVal_ != null) {
            int mode = arg.mgNumVal_.NUM_2_LONG();
            short crc = 0;
            switch (mode) {
            case 0:
                crc = eval_crc_16(source.strVal_);
                break;
            }
            char lo = (char)(crc & 0xFF);
            char hi = (char)((crc >> 8) & 0xFF);
            result.strVal_ = "" + lo + hi;
        } else {
            setNull(result, STORAGE_ATTR_ALPHA);
        }
    }

    /**
     * True when the 1-based parameter's field value equals its default, either as the same
     * reference or after trimming trailing spaces. An unknown parameter gives false.
     */
    private void exp_is_default(ExpVal result, ExpVal par_no) {
        result.setAttr(STORAGE_ATTR_BOOLEAN);
        result.boolVal_ = false;
        int par_num = par_no.mgNumVal_.NUM_2_LONG();
        Field fld = expTask_.ctl_itm_2_parent_vee(par_num - 1);
        if (fld == null) return;

        String value = fld.getValue(false);
        String defValue = fld.getDefaultValue();
        if (value == defValue || XMLparser.rtrim(value).equals(XMLparser.rtrim(defValue))) {
            result.boolVal_ = true;
        }
    }

    private void eval_op_upper(ExpVal result, ExpVal source) {
        result.setAttr(STORAGE_ATTR_ALPHA);
        if (source.strVal_ == null) {
            setNull(result, STORAGE_ATTR_ALPHA);
            return;
        }

        result.strVal_ = source.strVal_.toUpperCase();
    }

    private void eval_op_day(ExpVal result, ExpVal date) {
        eval_op_date_brk(result, date.mgNumVal_, 0);
    }

    /**
     * Replaces characters of target, starting at 1-based start, with at most count characters of
     * source. Count is clamped to source's length and to what fits before target's end, and a
     * start below 1 counts as 1. REP("abcdef", "XY", 3, 2) gives "abXYef"; a non-positive count
     * returns target unchanged.
     */
    private void eval_op_rep_1(ExpVal result, ExpVal target, ExpVal source, ExpVal start, ExpVal count, boolean rep2) {
        if (target.strVal_ != null && source.strVal_ != null && start.mgNumVal_ != null && count.mgNumVal_ != null) {
            val_s_cpy(target, result);
            int pos = start.mgNumVal_.NUM_2_LONG();
            if (pos < 1) pos = 1;
            int len = count.mgNumVal_.NUM_2_LONG();
            if (len > source.strVal_.length()) len = source.strVal_.length();
            if (pos + len - 1 > result.strVal_.length()) len = result.strVal_.length() - pos + 1;
            if (len <= 0) return;

            // tail keeps target's text after the replaced range, and it is written back after the
            // copied source.
            String tail = memcpy("", 0, result.strVal_, pos + len - 1, result.strVal_.length() - pos - len + 1);
            result.strVal_ = memcpy(result.strVal_, pos - 1, source.strVal_, 0, len);
            result.strVal_ = memcpy(result.strVal_, pos - 1 + len, tail, 0, result.strVal_.length() - pos - len + 1);
            if (len - source.strVal_.length() > 0) {
                result.strVal_ = memset(result.strVal_, pos + source.strVal_.length() - 1, ' ', len - source.strVal_.length());
            }
            return;
        }
        setNull(result, STORAGE_ATTR_ALPHA);
    }

    /**
     * Returns the last day of the date's month: day 31 is tried first and stepped back up to three
     * times, down to 28, until the calendar accepts it.
     */
    private void eval_op_eom(ExpVal result, ExpVal date) {
        int year, month, day, doy, dow;
        if (date.mgNumVal_ == null) {
            setNull(result, STORAGE_ATTR_NUMERIC);
            return;
        }

        int value = date.mgNumVal_.NUM_2_ULONG();
        if (value != 0) {
            DisplayConvertor.DateBreakParams dateBreakParams = displayConvertor.getNewDateBreakParams();
            displayConvertor.date_break_datemode(dateBreakParams, value, false);
            year = dateBreakParams.year;
            month = dateBreakParams.month;
            doy = dateBreakParams.doy;
            dow = dateBreakParams.dow;

            day = 31;
            // change year in Thai date mode
            if (clientManager.getEnvironment().getDateMode()=='B') {
                year -= PICInterface.DATE_BUDDHIST_GAP;
                year = Math.max(year, 0);
            }
            int c = 0;
            do { // step back until a valid last day of the month is found
                value = clientManager.getDisplayConvertor().date_4_calender(year, month, day, 0, false);
                if (value < 1000000000) break;
                day--;
            } while (++c < 4);
        }

        beginMagicNum(result, value);
    }

    /**
     * Returns the current form row plus 1 for the ancestor at generation t_num. The main program,
     * a missing ancestor or a number beyond the depth gives 0.
     */
    private void eval_op_curr_row(ExpVal result, ExpVal task_no) {
        int row = 0;
        if (task_no.mgNumVal_ == null) {
            setNull(result, STORAGE_ATTR_NUMERIC);
            return;
        }

        int t_num = task_no.mgNumVal_.NUM_2_LONG();
        if (t_num <= expTask_.getTaskDepth(false)) {
            Task ancestor = expTask_.getTaskAncestor(t_num);
            if (ancestor != null && !ancestor.isMainProg())
                row = ancestor.getForm().getCurrRow() + 1;
            if (row < 0)
                row = 1;
        }
        beginMagicNum(result, row);
    }

    /**
     * Builds the program URL from the arguments. A null-flagged argument writes "null" in place of
     * its part, the third argument is left out, and from the fourth on typed values are written
     * after their prefixes. A null array returns "null".
     */
    private String attributes2ReqArgs(ExpVal[] argument) {
        String NULL = "null";
        StringBuffer str = new StringBuffer();
        StringBuffer serverUrl = new StringBuffer();

        serverUrl.append(clientManager.getServer().getServerURL());
        if (argument == null) {
            return NULL;
        }

        for (int i = 0; i < argument.length; i++) {
            if (argument[i].isNull_) {
                str.append(NULL);
            } else if (i == 0) {
                str.append(serverUrl.toString() + REQ_ARG_START + REQ_APP_NAME);
                if (argument[i].strVal_ != null && argument[i].strVal_.length() > 0)
                    str.append(argument[i].strVal_);
            } else if (i == 1) {
                str.append(REQ_ARG_SEPARATOR + REQ_PRG_NAME);
                if (argument[i].strVal_ != null && argument[i].strVal_.length() > 0)
                    str.append(argument[i].strVal_);
            } else if (i != 2) { // the third argument is the window id
                // The fourth argument opens the arguments= part, and each later argument is
                // preceded by a comma.
                if (i == 3)
                    str.append(REQ_ARG_SEPARATOR + REQ_ARGS);
                else if (i > 3)
                    str.append(REQ_ARG_COMMA);

                switch (argument[i].attr()) {
                case STORAGE_ATTR_ALPHA:
                    if (argument[i].strVal_ != null && argument[i].strVal_.length() > 0)
                        str.append(REQ_ARG_ALPHA + argument[i].strVal_);
                    break;
                case STORAGE_ATTR_BOOLEAN:
                case STORAGE_ATTR_LOGICAL:
                    str.append(REQ_ARG_LOGICAL + (argument[i].boolVal_ ? "" : ""));
                    break;
                case STORAGE_ATTR_DATE:
                case STORAGE_ATTR_TIME:
                    // Dates, times and numbers are written as their integer value.
                    str.append("" + argument[i].mgNumVal_.NUM_2_LONG());
                    break;
                case STORAGE_ATTR_NUMERIC:
                    str.append(REQ_ARG_NUMERIC + argument[i].mgNumVal_.NUM_2_LONG());
                    break;
                default:
                    str.append(NULL);
                    clientManager.writeErrorToLog("ExpressionEvaluator.attributes2ReqArgs() there is no such type of Expression");
                    break;
                }
            }
        }
        return str.toString();
    }

    /**
     * Returns str from the first occurrence of sub onward, or null when sub does not occur; for
     * example strstr("a,b", ",") gives ",b".
     */
    private String strstr(String str, String sub) {
        int idx = str.indexOf(sub);
        if (idx < 0) return null;
        return str.substring(idx);
    }

    /**
     * Returns the number's internal bytes as a string of len bytes, never fewer than 2. A
     * long-form number is first converted with num_4_std_long.
     */
    private void eval_op_mstr(ExpVal result, ExpVal num, ExpVal len) {
        result.setAttr(STORAGE_ATTR_ALPHA);
        if (num.mgNumVal_ == null || len.mgNumVal_ == null) {
            setNull(result, STORAGE_ATTR_ALPHA);
            return;
        }
        NUM_TYPE n = new NUM_TYPE(num.mgNumVal_, clientManager);
        if (n.NUM_IS_LONG())
            n.num_4_std_long();
        int size = Math.max(len.mgNumVal_.NUM_2_LONG(), 2);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = n.data_[i];
        }
        result.strVal_ = new String(bytes);
    }

    /**
     * Breaks a time of day into parts: what 0 gives the hour, 1 the minute, 2 the second, and
     * anything else 0.
     */
    private void eval_op_time_brk(ExpVal result, NUM_TYPE in_time, int what) {
        if (in_time == null) {
            setNull(result, STORAGE_ATTR_NUMERIC);
            return;
        }

        int value = in_time.NUM_2_ULONG();
        DisplayConvertor.TimeBreakParams timeBreakParams = displayConvertor.getNewTimeBreakParams();
        DisplayConvertor.time_break(timeBreakParams, value);
        int hour = timeBreakParams.hour;
        int minute = timeBreakParams.minute;
        int second = timeBreakParams.second;

        switch (what) {
        case 0:
            value = hour;
            break;
        case 1:
            value = minute;
            break;
        case 2:
            value = second;
            break;
        default:
            value = 0;
            break;
        }
        beginMagicNum(result, value);
    }

    /**
     * Types match when they are equal, when both are numeric, date or time, or when both are
     * boolean or logical. So DATE against NUMERIC counts as the same type.
     */
    private boolean isTheSameType(char type1, char type2) {
        if (type1 != type2 && (!isTypeNumeric(type1) || !isTypeNumeric(type2))
                && (!isTypeLogical(type1) || !isTypeLogical(type2)))
            return false;

        return true;
    }

    /**
     * Returns the code of the first character, e.g. "A" gives 65, and 0 for an empty string.
     */
    private void eval_op_asc(ExpVal result, ExpVal character) {
        if (character.strVal_ == null) {
            setNull(result, STORAGE_ATTR_NUMERIC);
            return;
        }
        beginMagicNum(result, character.strVal_.length() != 0 ? (int) character.strVal_.charAt(0) : 0);
    }

    /**
     * Decodes a basic item from the expression bytes. V reads a field's current value typed by the
     * field, VAR gives an item number, A and H a length-prefixed string, N, D and T a
     * length-prefixed number typed numeric, and L a boolean byte that is true only when it is 1.
     */
    private ExpVal getExpBasicValue(ExpStrTracker ect, int oper) {
        ExpVal buf = new ExpVal();

        switch (oper) {
        case EXP_OP_V: {
            // Both indices are stored high byte first; varIdx is 1-based, hence varIdx - 1.
            int parentIdx = ect.getVarParentIdx(true);
            int varIdx = ect.getVarIdx(true);
            Field fld = expTask_.getField(parentIdx, varIdx - 1, true);
            buf.setAttr(fld.getType());
            buf.isNull_ = fld.isNull();
            String value = fld.getValue(true);
            switch (buf.attr()) {
            case STORAGE_ATTR_ALPHA:
            case STORAGE_ATTR_BLOB:
                buf.strVal_ = value;
                break;
            case STORAGE_ATTR_BOOLEAN:
            case STORAGE_ATTR_LOGICAL:
                if (value != null)
                    buf.boolVal_ = DisplayConvertor.toBoolean(value);
                break;
            case STORAGE_ATTR_DATE:
            case STORAGE_ATTR_NUMERIC:
            case STORAGE_ATTR_TIME:
                if (value != null)
                    buf.mgNumVal_ = new NUM_TYPE(value, clientManager);
                else
                    buf.mgNumVal_ = null;
                break;
            }
            break;
        }
        case EXP_OP_VAR: {
            int parentIdx = ect.getVarParentIdx(true);
            int varIdx = ect.getVarIdx(true);
            beginMagicNum(buf, expTask_.ctl_itm_4_parent_vee(parentIdx, varIdx));
            break;
        }
        case EXP_OP_A:
        case EXP_OP_H:
            buf.setAttr(STORAGE_ATTR_ALPHA);
            buf.strVal_ = ect.getString(ect.get1ByteNumber(true), true);
            break;
        case EXP_OP_N:
        case EXP_OP_D:
        case EXP_OP_T:
            buf.setAttr(STORAGE_ATTR_NUMERIC);
            buf.mgNumVal_ = ect.getMagicNumber(ect.get1ByteNumber(true), true);
            break;
        case EXP_OP_L:
            buf.setAttr(STORAGE_ATTR_BOOLEAN);
            buf.boolVal_ = ect.get1ByteNumber(true) == 1;
            break;
        }
        return buf;
    }

    /**
     * Computes a check digit for the string. Mode 0 weights digits 2, 1, 2, 1 from the right and
     * works modulo 10. Mode 1 weights characters 2 to 11 cyclically from the right and works
     * modulo 11. Other modes give 0, and null inputs give a null numeric.
     */
    private void eval_op_chkdgt(ExpVal result, ExpVal source, ExpVal mode) {
        char[] weights = {2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        if (source.strVal_ != null && mode.mgNumVal_ != null) {
            int method = mode.mgNumVal_.NUM_2_LONG();
            int sum = 0;
            switch (method) {
            case 0: {
                int factor = 2;
                for (int pos = source.strVal_.length(); pos >= 1; pos--) {
                    int d = a_2_long(source.strVal_.substring(pos - 1), 1) * factor;
                    // A product above 9 adds 1, which has the same remainder modulo 10 as adding
                    // its digits (d - 9). For "12": 2*2 + 1*1 = 5, so the check digit is 10 - 5 =
                    // 5.
                    sum += d + (d > 9 ? 1 : 0);
                    factor = 3 - factor;
                }
                sum %= 10;
                if (sum != 0)
                    sum = 10 - sum;
                break;
            }
            case 1:
                for (int pos = source.strVal_.length(); pos >= 1; pos--) {
                    char weight = weights[(source.strVal_.length() - pos) % 10];
                    char ch = Character.toUpperCase(source.strVal_.charAt(pos - 1));
                    String rest = source.strVal_.substring(pos - 1);
                    int d;
                    // Digits count by their value, upper-case letters by position with 'A' as 1,
                    // and anything else as 0. For "12": 2*2 + 1*3 = 7, so the result is 11 - 7 =
                    // 4; results range from 0 to 10.
                    if (utilStrByteMode.isDigit(ch))
                        d = a_2_long(rest, 1) * weight;
                    else if (Character.isUpperCase(rest.charAt(0)))
                        d = (rest.charAt(0) - 'A' + 1) * weight;
                    else
                        d = 0;
                    sum += d;
                }
                sum %= 11;
                if (sum != 0)
                    sum = 11 - sum;
                break;
            }
            beginMagicNum(result, sum);
            return;
        }
        setNull(result, STORAGE_ATTR_NUMERIC);
    }

    private void eval_op_minute(ExpVal result, ExpVal time) {
        eval_op_time_brk(result, time.mgNumVal_, 1);
    }

    /**
     * Validates newValue against the control's picture, starting from oldValue. On failure it
     * returns the default of expTask_'s current field; otherwise it returns the display value
     * produced by the validation.
     */
    private String getValidatedValue(Control ctrl, String oldValue, String newValue) {
        ValidationDetails details = ctrl.buildCopyPicture(oldValue, newValue);
        details.evaluate();
        String value;
        if (details.validationFailed())
            value = expTask_.getCurrField().getDefaultValue();
        else
            value = details.getDispValue();
        return value;
    }

    /**
     * Computes a 16-bit checksum one character at a time. The low byte of each character is XORed
     * with the low byte of crc, and crc is shifted down by one byte. Then, for each set bit of the
     * mixed byte from the highest down, the matching table entry is XORed in.
     */
    private short eval_crc_16(String str) {
        short[] table = {(short) 0xA001, (short) 0xF001, (short) 0xD801, (short) 0xCC01,
                         (short) 0xC601, (short) 0xC301, (short) 0xC181, (short) 0xC0C1};
        int idx = 0;
        int len = str.length();
        short crc = 0;

        for (; len > 0; len--) {
            byte b = (byte) ((short) (byte) str.charAt(idx++) ^ LO_CHAR(crc));
            crc = LO_CHAR(MK_SHRT((short) 0, HI_CHAR(crc)));
            int bit = 0;
            byte mask = (byte) LO_CHAR((short) 128);
            while (bit < 8) {
                if ((byte) LO_CHAR((short) (b & (byte) LO_CHAR((short) mask))) != 0)
                    crc ^= table[bit];
                bit++;
                mask = (byte) (LO_CHAR((short) mask) >> 1);
            }
        }
        return crc;
    }

    /**
     * Formats the date as a month name with a ten-character M picture through eval_op_date_str.
     */
    protected void eval_op_cmonth(ExpVal result, NUM_TYPE expr_date, DisplayConvertor convertor) {
        eval_op_date_str(result, expr_date, "MMMMMMMMMM", convertor);
    }

    /**
     * Formats a time with the given picture through time_2_a with length 100; a null time or
     * picture gives a null string.
     */
    private void eval_op_tstr(ExpVal result, ExpVal time_val, ExpVal pic, DisplayConvertor conv) {
        result.setAttr(STORAGE_ATTR_ALPHA);
        if (time_val.mgNumVal_ != null && pic.strVal_ != null) {
            result.strVal_ = conv.time_2_a(result.strVal_, 100,
                    time_val.mgNumVal_.NUM_2_ULONG(), pic.strVal_);
        } else {
            setNull(result, STORAGE_ATTR_ALPHA);
        }
    }

    /**
     * A negative ArgCount_ marks an operator whose argument count is stored in the expression
     * bytes.
     */
    private boolean isVarArgList(ExpressionDict.ExpDesc exp) {
        if (exp.ArgCount_ < 0) return true;

        return false;
    }

    /**
     * True when the current record of the task at generation t_num is modified. The main program
     * and out-of-range numbers give false.
     */
    private void eval_op_viewmod(ExpVal result, ExpVal task_no) {
        if (task_no.mgNumVal_ == null) {
            setNull(result, STORAGE_ATTR_BOOLEAN);
            return;
        }

        int t_num = task_no.mgNumVal_.NUM_2_LONG();
        if ((t_num >= 0 && t_num < expTask_.getTaskDepth(false)) || t_num == TRIGGER_TASK) {
            Task gen = getTaskGeneration_(t_num);
            if (!gen.isMainProg())
                result.boolVal_ = gen.getDataView().getCurrRec().modified();
            else
                result.boolVal_ = false;
        } else {
            result.boolVal_ = false;
        }
        result.setAttr(STORAGE_ATTR_BOOLEAN);
    }

    /**
     * Returns the first day of the date's month by subtracting day - 1 from the date number, so
     * the 15th moves back 14 days; a zero date stays zero.
     */
    private void eval_op_bom(ExpVal result, ExpVal date) {
        int year, month, day, doy, dow;
        if (date.mgNumVal_ == null) {
            setNull(result, STORAGE_ATTR_NUMERIC);
            return;
        }

        int value = date.mgNumVal_.NUM_2_ULONG();
        if (value != 0) {
            DisplayConvertor.DateBreakParams dateBreakParams = displayConvertor.getNewDateBreakParams();
            displayConvertor.date_break_datemode(dateBreakParams, value, false);
            year = dateBreakParams.year;
            month = dateBreakParams.month;
            day = dateBreakParams.day;
            doy = dateBreakParams.doy;
            dow = dateBreakParams.dow;
            value -= day - 1;
        }
        beginMagicNum(result, value);
    }

    /**
     * Inserts up to count characters of source into target before 1-based start. Start is clamped
     * to 1 through length + 1 and count to 0 through the source length. INS("abcdef", "XY", 3, 2)
     * gives "abXYcdef".
     */
    private void eval_op_ins(ExpVal result, ExpVal target, ExpVal source, ExpVal start, ExpVal count) {
        result.setAttr(STORAGE_ATTR_ALPHA);
        if (target.strVal_ != null && source.strVal_ != null && start.mgNumVal_ != null && count.mgNumVal_ != null) {
            int len = target.strVal_.length();
            int pos = Math.min(Math.max(start.mgNumVal_.NUM_2_LONG() - 1, 0), len);
            int insLen = Math.min(Math.max(count.mgNumVal_.NUM_2_LONG(), 0), source.strVal_.length());
            result.strVal_ = memcpy("", 0, target.strVal_, 0, pos);
            result.strVal_ = memcpy(result.strVal_, pos, source.strVal_, 0, insLen);
            result.strVal_ = memcpy(result.strVal_, pos + insLen, target.strVal_, pos, len - pos);
            return;
        }
        setNull(result, STORAGE_ATTR_ALPHA);
    }

    /**
     * Overwrites count characters of str from pos with ch, keeping str's length when the run ends
     * inside it: memset("abcdef", 1, 'x', 2) gives "axxdef". A run past the end lengthens the
     * string.
     */
    protected static String memset(String str, int pos, char ch, int count) {
        StringBuffer sb = new StringBuffer(str.substring(0, pos));
        for (; count > 0; count--) {
            sb.append(ch);
        }
        if (sb.length() < str.length())
            sb.append(str.substring(sb.length()));
        return sb.toString();
    }

    /**
     * Fills count positions starting at pos, stopping at the end of the array.
     */
    private void memset(char[] dest, int pos, char ch, int count) {
        for (; count > 0 && pos < dest.length; count--) {
            dest[pos++] = ch;
        }
    }

    /**
     * Builds a null constant of the operator's type, always flagged null. The untyped NULL first
     * maps mode to a typed null operator. Date and time nulls carry the PICInterface default date
     * and time as their number, and numeric nulls carry a zeroed 20-byte number.
     */
    private void exp_null_val_get(char mode, int oper, ExpVal result) {
        String str = "";
        int num = 0;
        result.isNull_ = true;

        // the generic null takes the type of the expression
        if (oper == EXP_OP_NULL) {
            result.setAttr(mode);
            if (mode == DATA_TYPE_ALPHA)
                str = "";
            switch (mode) {
            case DATA_TYPE_ALPHA:
            case DATA_TYPE_MEMO:
            case DATA_TYPE_BLOB:
                oper = EXP_OP_NULL_A;
                break;
            case DATA_TYPE_LOGICAL:
                oper = EXP_OP_NULL_B;
                break;
            case DATA_TYPE_DATE:
                oper = EXP_OP_NULL_D;
                break;
            case DATA_TYPE_NUMERIC:
                oper = EXP_OP_NULL_N;
                break;
            case DATA_TYPE_TIME:
                oper = EXP_OP_NULL_T;
                break;
            }
        }

        switch (oper) {
        case EXP_OP_NULL:
        case EXP_OP_NULL_A:
            // A null in blob mode keeps the blob type set from mode; every other alpha null
            // becomes alpha.
            if (mode != DATA_TYPE_BLOB)
                result.setAttr(STORAGE_ATTR_ALPHA);
            str = "";
            break;
        case EXP_OP_NULL_N:
            result.setAttr(STORAGE_ATTR_NUMERIC);
            break;
        case EXP_OP_NULL_B:
            result.setAttr(STORAGE_ATTR_BOOLEAN);
            num = 0;
            break;
        case EXP_OP_NULL_D:
            result.setAttr(STORAGE_ATTR_NUMERIC);
            num = Integer.parseInt(PICInterface.DEFAULT_DATE);
            break;
        case EXP_OP_NULL_T:
            result.setAttr(STORAGE_ATTR_NUMERIC);
            num = Integer.parseInt(PICInterface.DEFAULT_TIME);
            break;
        }

        switch (result.attr()) {
        case STORAGE_ATTR_ALPHA:
        case STORAGE_ATTR_BLOB:
            result.strVal_ = str;
            break;
        case STORAGE_ATTR_BOOLEAN:
            result.boolVal_ = false;
            break;
        case STORAGE_ATTR_NUMERIC:
            if (oper == EXP_OP_NULL_N) {
                byte[] bytes = new byte[20];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = 0;
                }
                result.mgNumVal_ = new NUM_TYPE(bytes, clientManager);
                break;
            }
            beginMagicNum(result, num);
            break;
        }
    }

    /**
     * Copies the string and the null flag and forces the alpha type; dest shares src's string
     * reference.
     */
    private void val_s_cpy(ExpVal src, ExpVal dest) {
        dest.setAttr(STORAGE_ATTR_ALPHA);
        dest.strVal_ = src.strVal_;
        dest.isNull_ = src.isNull_;
    }

    /**
     * Opens the URL in a browser window for the context task's data. The URL and window are turned
     * into JavaScript string literals, an empty or single-space window becomes an empty literal,
     * and an empty URL opens nothing.
     */
    private void eval_op_callUrl(String strURL, String winID) {
        String url = "";
        String win;

        if (strURL != null && !strURL.equals(""))
            url = toJSStringLiteral(strURL);
        if (winID != null && !winID.equals("") && !winID.equals(" "))
            win = toJSStringLiteral(winID);
        else
            win = "\"" + "" + "\"";

        if (!url.equals(""))
            guiManager.openNewBrowserWindowURL(url, win, expTask_.getContextTask().getMGData().getId());
    }

    // idle time in tenths of a second, in whole units of the environment idle time
    private void eval_op_idle(ExpVal result) {
        // The elapsed seconds since the last action are divided by the idle time and then scaled
        // back. With idle time 5 and 12.3 s elapsed: 12300 / 1000 = 12, 12 / 5 = 2, and the result
        // is 2 * 5 * 10 = 100. A non-positive idle time gives 0.
        int idle = 0;
        int idleTime = clientManager.getEnvironment().getIdleTime();

        if (idleTime > 0)
            idle = (int) (System.currentTimeMillis() - clientManager.getLastActionTime()) / 1000 / idleTime;
        result.mgNumVal_ = new NUM_TYPE(clientManager);
        result.setAttr(STORAGE_ATTR_NUMERIC);
        result.mgNumVal_.NUM_4_LONG(idle * idleTime * 10);
    }

    /**
     * With adjust 0, the len - pos characters from pos are moved to the front and the last pos
     * positions are filled with spaces. Otherwise the first pos positions are filled with the
     * adjust character. Returns len, reduced by pos in the first case.
     */
    private int lib_a_fill(char[] anchor, int len, int pos, int adjust) {
        if (adjust == 0) {
            len -= pos;
            if (len > 0 && pos > 0) {
                memcpy(anchor, 0, anchor, pos, len);
                memset(anchor, len, ' ', pos);
            }
        } else if (pos > 0) {
            memset(anchor, 0, (char) adjust, pos);
        }
        return len;
    }

    /**
     * Types a storage string into result. Alpha and blob keep the string, booleans go through
     * DisplayConvertor.toBoolean, and numbers, dates and times are parsed, with pic when one is
     * given. An unknown type gives a null and is logged.
     */
    private void set_var(ExpVal result, char type, String value, PIC pic) {
        switch (type) {
        case STORAGE_ATTR_ALPHA:
        case STORAGE_ATTR_BLOB:
            result.setAttr(type);
            result.strVal_ = value;
            break;
        case STORAGE_ATTR_BOOLEAN:
        case STORAGE_ATTR_LOGICAL:
            result.setAttr(STORAGE_ATTR_BOOLEAN);
            result.boolVal_ = DisplayConvertor.toBoolean(value);
            break;
        case STORAGE_ATTR_DATE:
        case STORAGE_ATTR_NUMERIC:
        case STORAGE_ATTR_TIME:
            result.setAttr(type);
            if (value == null)
                result.mgNumVal_ = null;
            else if (pic == null)
                result.mgNumVal_ = new NUM_TYPE(value, clientManager);
            else
                result.mgNumVal_ = new NUM_TYPE(value, pic, clientManager);
            break;
        default:
            setNull(result, type);
            clientManager.writeErrorToLog("ExpressionEvaluator.set_var() there is no such type : " + type);
            break;
        }
    }

    /**
     * Evaluates one sub-expression starting at the tracker's position and leaves its value on the
     * stack. Operators are stored before their operands, so the ArgEvalCount_ operands are
     * evaluated first and execOperation then consumes them.
     */
    private void execExpression(ExpStrTracker ect, Stack operand_stack, char mode) {
        Vector vGoto = new Vector();
        int oper = ect.getOpCode(true);

        if (isBasicItem(oper)) {
            operand_stack.push(getExpBasicValue(ect, oper));
            return;
        }

        ExpressionDict.ExpDesc exp = ExpressionDict.expDesc[oper];
        if (exp.ArgEvalCount_ > 0) {
            for (int i = 0; i < exp.ArgEvalCount_; i++)
                execExpression(ect, operand_stack, mode);
        }

        execOperation(oper, ect, operand_stack, vGoto, mode);

        // run the operations scheduled by the conditional operators
        int size = vGoto.size();
        // Queued steps run in the order the operator added them. Each EVALX reads the next
        // sub-expression and each IGNORE skips argCount_ of them with skipOperator, so the byte
        // stream stays aligned either way.
        for (int i = 0; i < size; i++) {
            DynamicOperation dynop = (DynamicOperation) vGoto.firstElement();
            vGoto.removeElementAt(0);
            switch (dynop.opCode_) {
            case EXP_OP_EVALX:
                execExpression(ect, operand_stack, mode);
                break;
            case EXP_OP_IGNORE:
                for (int j = 0; j < dynop.argCount_; j++)
                    ect.skipOperator();
                break;
            }
        }
    }


    private void eval_op_dow(ExpVal result, ExpVal date) {
        eval_op_date_brk(result,date.mgNumVal_,3);
    }

    /**
     * True when the task at generation t_num runs in one of the modes listed in the string, one
     * mode per character; 'Q' stands for TASK_MODE_QUERY. Out-of-range numbers give false.
     */
    private void eval_op_stat(ExpVal result, ExpVal task_no, ExpVal modes) {
        Task wantedTask;
        char taskType, modeChar;
        boolean found = false;

        int t_num = task_no.mgNumVal_.NUM_2_LONG();

        if ((t_num >= 0 && t_num < expTask_.getTaskDepth(false)) ||
                t_num == TRIGGER_TASK) {
            wantedTask = getTaskGeneration_(t_num);

            if (wantedTask != null) {
                taskType = wantedTask.getMode();

                for (int i = 0; i < modes.strVal_.length(); i++) {
                    modeChar = modes.strVal_.charAt(i);
                    if (modeChar == 'Q') 
                        modeChar = TASK_MODE_QUERY;
                    if (modeChar == taskType) {
                        found = true;
                        break;
                    } 
                }
            }
        }
        result.setAttr(STORAGE_ATTR_BOOLEAN);
        result.boolVal_ = found;
    }

    /**
     * Deletes up to numCharsToDelete characters from 1-based startPos, clamping the start into the
     * string and the count to what remains. DEL("abcdef", 2, 3) gives "aef"; a non-positive count
     * leaves the copy unchanged.
     */
    private void eval_op_del(ExpVal destString, ExpVal item, ExpVal startPos, ExpVal numCharsToDelete) {
        int offset;
        int numChsToDel;
        if (item.strVal_ != null && numCharsToDelete.mgNumVal_ != null 
                && startPos.mgNumVal_ != null) {			
            val_s_cpy(item, destString);
            offset = startPos.mgNumVal_.NUM_2_LONG() - 1;	
            if (offset < 0) offset = 0;
            if (offset > destString.strVal_.length()) offset = destString.strVal_.length();

            numChsToDel = numCharsToDelete.mgNumVal_.NUM_2_LONG();
            if (offset + numChsToDel > destString.strVal_.length()) {
                numChsToDel = destString.strVal_.length() - offset;
            }
            if (numChsToDel <= 0) return;
            destString.strVal_ = memcpy(destString.strVal_, offset,  destString.strVal_, offset + numChsToDel,
                    (destString.strVal_.length() - offset));
        } else {
            setNull(destString, STORAGE_ATTR_ALPHA);
        }
    }

    /**
     * Reads st_len characters as decimal digits, skipping non-digits; for example a_2_long("1a2",
     * 3) gives 12.
     */
    private int a_2_long(String string, int st_len) {
        int result = 0;
        for (int i = 0; i < st_len; i++) {
            if (utilStrByteMode.isDigit(string.charAt(i)))
                result = result*10+(string.charAt(i)-'0');
        }
        return result;
    }

    /**
     * Collaborators are taken from the client; expTask_ stays unset until eval assigns it.
     */
    protected ExpressionEvaluator(ClientManager client) {
        this.clientManager = client;
        this.displayConvertor = clientManager.getDisplayConvertor();
        this.guiManager = clientManager.getGUIManager();
        this.utilStrByteMode = clientManager.getUtilStrByteMode();
        if (utilStrByteMode.isLocaleDefLangJPN()) {
            this.expressionLocalJpn = new ExpressionLocalJpn(this, clientManager);
        } else {
            this.expressionLocalJpn = null;
        }
    }

    /**
     * Parses a hex string one character at a time. Each character that converts to a non-zero
     * digit, or is '0', multiplies the total by 16 and adds the digit; other characters are passed
     * over. A '-' before the first digit makes the result negative, so "-1F" gives -(1*16 + 15) =
     * -31.
     */
    private void eval_op_hval(ExpVal result, ExpVal string) {
        // scan the expression string
        int i;
        NUM_TYPE base = new NUM_TYPE(clientManager);
        NUM_TYPE d = new NUM_TYPE(clientManager);
        boolean found = false;
        boolean isNeg = false;

        if (string.strVal_ == null) {
            setNull(result, STORAGE_ATTR_NUMERIC);
            return;
        }

        base.num_4_a_std("16");
        result.mgNumVal_ = new NUM_TYPE(clientManager);
        result.mgNumVal_.NUM_ZERO();

        for (i = 0; i  < string.strVal_.length(); i++) {
            char ch = string.strVal_.charAt(i);

            if (ch == '-' && !found) {
                //found sign, need to keep track and multipl by -1 later on
                isNeg = true;
            } 

            int val = hex_2_long(string.strVal_, i, 1);
            if (val != 0 || ch == '0') {
                // never reset this one
                found = true;

                result.mgNumVal_ = NUM_TYPE.mul(result.mgNumVal_, base);
                d.NUM_4_LONG(val);
                result.mgNumVal_ = NUM_TYPE.add(result.mgNumVal_, d);
            }
        }
        if (isNeg) // keep the sign if any
            result.mgNumVal_.num_neg();
        result.setAttr(STORAGE_ATTR_NUMERIC);
    }

    /**
     * Reads st_len characters from offs as hex digits; letters are upper-cased and counted from
     * 'A' as 10.
     */
    private int hex_2_long(String string, int offs, int st_len) {
        int result = 0;
        char ch;
        for (int i = offs; i  < offs+st_len; i++) {
            ch = Character.toUpperCase(string.charAt(i));
            if (utilStrByteMode.isDigit(ch))
                result = result * 16 + (string.charAt(i) - '0');
            else
                if (Character.isLetter(ch))
                    result = result*16 + (ch-'A' + 0xa);
        }
        return result;
    }

    /**
     * Parses a date string with a picture. An a_2_date result of 1000000000 or more becomes 0, and
     * a null string or picture gives a null numeric.
     */
    private void eval_op_dval(ExpVal result, ExpVal date_str,ExpVal pic, DisplayConvertor conv) {
        if (date_str.strVal_ != null && pic.strVal_ != null) {
            if (date_str.attr() == STORAGE_ATTR_ALPHA) {
                if (date_str.strVal_.length() + 2 > 20) {
                    char[] src = date_str.strVal_.toCharArray();
                    char[] dest = new char[date_str.strVal_.length() + 2];
                    memcpy(dest, 0, src, 0, date_str.strVal_.length());					
                }
            }			
            int d = conv.a_2_date(date_str.strVal_, pic.strVal_);	
            if (d >= 1000000000) d = 0;
            beginMagicNum(result, d);			
        } else {
            setNull(result, STORAGE_ATTR_NUMERIC);
        }
    }

    /**
     * Sets val to a non-null numeric holding i.
     */
    private void beginMagicNum(ExpVal val, int i) {
        val.mgNumVal_ = new NUM_TYPE(clientManager);
        val.mgNumVal_.NUM_4_LONG(i);
        val.setAttr(STORAGE_ATTR_NUMERIC);
    }

    /**
     * Resolves a generation number to a task. Numbers below the depth give that ancestor of
     * expTask_, TRIGGER_TASK gives the events manager's current task or expTask_, and anything
     * else gives null.
     */
    private Task getTaskGeneration_(int gen) {
        Task gen_tsk = null;
        if (gen != TRIGGER_TASK && gen < expTask_.getTaskDepth(false))
            gen_tsk = expTask_.getTaskAncestor(gen);
        else if (gen == TRIGGER_TASK) {
            gen_tsk = clientManager.getEventsManager().getCurrTask();
            if (gen_tsk == null) gen_tsk = expTask_;
        }
        return gen_tsk;
    }

    /**
     * Returns the high byte; for example 0x1234 gives 0x12.
     */
    private short HI_CHAR(short a) { 
        return (short)((a & (short)65280) >> 8);
    }

    /**
     * Returns one of the client manager's four click properties: CLICKWX uses index 0, CLICKWY 1,
     * CLICKCX 2 and CLICKCY 3.
     */
    private void eval_op_lastclick(ExpVal result, int oper) {
        result.setAttr(STORAGE_ATTR_NUMERIC);
        result.mgNumVal_ = new NUM_TYPE(clientManager);

        switch (oper) {
        case EXP_OP_CLICKWX: 
            result.mgNumVal_.NUM_4_LONG(clientManager.getClickProp(0));
            break;
        case EXP_OP_CLICKWY: 
            result.mgNumVal_.NUM_4_LONG(clientManager.getClickProp(1));
            break;
        case EXP_OP_CLICKCX: 
            result.mgNumVal_.NUM_4_LONG(clientManager.getClickProp(2));
            break;
        case EXP_OP_CLICKCY:
            result.mgNumVal_.NUM_4_LONG(clientManager.getClickProp(3));
            break;
        }
    }

    /**
     * Replaces the character at position, or appends ch at the end when position lies past it.
     */
    private String setAt(String str, int position, char ch) {
        StringBuffer sb = new StringBuffer(str);

        try {
            sb.setCharAt(position, ch);
        } catch (StringIndexOutOfBoundsException ex) {
            sb.append(ch);
        }

        return sb.toString();
    }

    /**
     * Returns the item number that ctl_itm_4_parent_vee gives for parent 0 and the ancestor's
     * current field index plus 1. Task numbers out of range give 0.
     */
    private void eval_op_varinp(ExpVal result, ExpVal ftask_num) {
        int task_num, field_id;		
        if (ftask_num.mgNumVal_ == null) {
            setNull(result, STORAGE_ATTR_NUMERIC);
            return;
        }
        task_num = ftask_num.mgNumVal_.NUM_2_LONG();
        field_id = 0;
        if (task_num>=0 && task_num < expTask_.getTaskDepth(false)) {
            Task taskAncestor = expTask_.getTaskAncestor(task_num);
            field_id = taskAncestor.ctl_itm_4_parent_vee
            (0,taskAncestor.getCurrFieldIdx()+1);
        }

        beginMagicNum(result, field_id);	
    }	

    /**
     * Opcodes up to EXP_OP_L are basic items read straight from the expression bytes rather than
     * operators.
     */
    public static boolean isBasicItem(int oper) {
        if (oper > EXP_OP_L) return false;
        return true;
    }

    private boolean isTypeLogical(char type) {
        if (type != STORAGE_ATTR_BOOLEAN && type != STORAGE_ATTR_LOGICAL) return false;

        return true;
    }
    /**
     * Renders the arguments as a JavaScript argument list joined by commas. Strings become quoted
     * literals; empty or null strings and null-flagged values become null. Numbers, dates and
     * times are written as integers, and booleans as true or false. For "a", 5 and true it gives
     * the quoted a, then 5, then true.
     */
    private String attributes2String(ExpVal[] argument){
        String NULL = "null";
        StringBuffer str = new StringBuffer();

        if ( argument == null ) {
            return NULL;
        }      

        for(int i = 0; i < argument.length; i++) {

            if ( argument[i].isNull_ )
                str.append(NULL);
            else {
                switch ( argument[i].attr() ) {

                case STORAGE_ATTR_ALPHA:
                    if ( argument[i].strVal_ != null && argument[i].strVal_.length()>0) {
                        str.append(toJSStringLiteral(argument[i].strVal_));
                    }
                    else {
                        str.append(NULL);
                    }
                    break;

                case STORAGE_ATTR_NUMERIC:
                case STORAGE_ATTR_DATE:
                case STORAGE_ATTR_TIME:
                    str.append(argument[i].mgNumVal_.NUM_2_LONG());
                    break;

                case STORAGE_ATTR_BOOLEAN:
                case STORAGE_ATTR_LOGICAL:
                    str.append( argument[i].boolVal_?"true":"false" );
                    break;

                default:
                    str.append(NULL);
                    clientManager.writeErrorToLog("ExpressionEvaluator.val_call_js_obj() there is no such type of Expression");
                }
            }

            if ( i != argument.length-1 ){
                str.append(',');
            }
        }
        return str.toString();
    }

    /**
     * Wraps value in double quotes and escapes backslash, both kinds of quote, newline, carriage
     * return and tab. Other control characters, '<', '>', U+2028 and U+2029 become a backslash, u
     * and four lower-case hex digits, so '<' becomes backslash-u-003c.
     */
    private static String toJSStringLiteral(String value) {
        StringBuffer sb = new StringBuffer(value.length() + 2);
        sb.append('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '\\': sb.append("\\\\"); break;
            case '"':  sb.append("\\\""); break;
            case '\'': sb.append("\\'"); break;
            case '\n': sb.append("\\n"); break;
            case '\r': sb.append("\\r"); break;
            case '\t': sb.append("\\t"); break;
            default:
                if (c < 0x20 || c == '<' || c == '>' || c == (char) 0x2028 || c == (char) 0x2029) {
                    String hex = Integer.toHexString(c);
                    sb.append("\\u");
                    for (int k = hex.length(); k < 4; k++)
                        sb.append('0');
                    sb.append(hex);
                } else {
                    sb.append(c);
                }
            }
        }
        sb.append('"');
        return sb.toString();
    }

    private void eval_op_lower(ExpVal result, ExpVal source) {
        result.setAttr(STORAGE_ATTR_ALPHA);
        if (source.strVal_ == null) {
            setNull(result, STORAGE_ATTR_ALPHA);
            return;
        }

        result.strVal_ = source.strVal_.toLowerCase();
    }

    /**
     * Returns the control of expTask_'s current field, or null when there is no current field or
     * no control.
     */
    private Control getCurrCtrl() {
        Control ctrl = null;
        try {
            ctrl = expTask_.getCurrField().getCtrl();
        } catch (NullPointerException npEx) {
            ctrl = null;
        }
        return ctrl;
    }

    /**
     * Returns the idx-th token of source split by delim, counting from 1. The delimiter is
     * trimmed, a delimiter of only spaces makes the whole string token 1, and indices below 1 give
     * an empty string. STRTOKEN("a,b,c", 2, ",") gives "b", index 3 gives "c" and index 4 gives an
     * empty string.
     */
    private void eval_op_strtok(ExpVal result, ExpVal source, ExpVal index, ExpVal delim) {
        String token = "";
        int idx = 0;
        if (source.strVal_ == null || index.mgNumVal_ == null || delim.strVal_ == null) {
            setNull(result,STORAGE_ATTR_ALPHA);
            return;
        }
        if (source.strVal_.length() > 0 && delim.strVal_.length() > 0) {
            StringBuffer sbuff = new StringBuffer(source.strVal_.length() + 2);
            idx = index.mgNumVal_.NUM_2_LONG();
            if (idx > 0) {
                String delimiter = delim.strVal_.trim();

                sbuff.append(source.strVal_);
                if (delimiter.length() != 0) {
                    // do string tokenizing
                    String str = sbuff.toString();
                    // Each pass cuts the next token off the front of str. When no delimiter
                    // remains, the rest of str is the token only if this pass is the requested
                    // index.
                    for (int i = 0; i < idx; i++) {
                        token = strstr(str, delimiter);
                        if (token == null) { 
                            // end of tokenization
                            if (i == idx - 1)
                                token = str;
                            break;
                        }
                        token = str.substring(0, str.length() - token.length());
                        str = str.substring(token.length() + delimiter.length());
                    }
                } else {  // no delimeter
                    // the whole string is the only token
                    if (idx == 1) {
                        token = sbuff.toString();
                    }
                }
            }
        }

        if (token!=null) {
            result.setAttr(STORAGE_ATTR_ALPHA);
            result.strVal_=token;
        } else {
            result.setAttr(STORAGE_ATTR_ALPHA);
            result.strVal_="";
        }
        // An empty delimiter with index 1 returns the whole source.
        idx = index.mgNumVal_.NUM_2_LONG();
        if (source.strVal_.length() > 0 && delim.strVal_.length() == 0 && idx == 1) {
            result.setAttr(STORAGE_ATTR_ALPHA);
            result.strVal_=source.strVal_;
        }
    }

    /**
     * Compares two values, returning a positive, zero or negative result for greater, equal or
     * less. Different types compare as 1 unless both are numeric, date or time. A null-flagged
     * operand or a missing value throws NullValueException typed from the first operand. Alpha
     * values ignore trailing spaces, and true compares greater than false.
     */
    private static int val_cmp_any(ExpVal exp1, ExpVal exp2, boolean equalCmpTest, ClientManager client) throws NullValueException {
        int result = 0;
        char attr1 = exp1.attr();
        char attr2 = exp2.attr();

        if (attr1 != attr2) {
            if (!((attr1==STORAGE_ATTR_NUMERIC||attr1==STORAGE_ATTR_DATE||attr1==STORAGE_ATTR_TIME)&&(attr2==STORAGE_ATTR_NUMERIC||attr2==STORAGE_ATTR_DATE||attr2==STORAGE_ATTR_TIME)))
                return 1; //diferent types => not equal
        }

        //check for null
        if (exp1.isNull_ || exp2.isNull_) {
            throw new NullValueException(attr1);
        }

        switch (attr1) {
        case STORAGE_ATTR_ALPHA:
            if(exp1.strVal_ != null && exp2.strVal_      != null) {
                result = XMLparser.rtrim(exp1.strVal_).compareTo(XMLparser.rtrim(exp2.strVal_));
            } else {
                throw new NullValueException(STORAGE_ATTR_ALPHA);
            }
            break;
        case STORAGE_ATTR_BOOLEAN:
            result = exp1.boolVal_ ? 1 : 0;
            result -= exp2.boolVal_ ? 1 : 0;
            break;
        case STORAGE_ATTR_NUMERIC:			
        case STORAGE_ATTR_DATE:
        case STORAGE_ATTR_TIME:
            if (exp1.mgNumVal_ != null && exp2.mgNumVal_ != null) {
                result = NUM_TYPE.num_cmp(exp1.mgNumVal_,exp2.mgNumVal_);
            } else {
                throw new NullValueException(attr1);
            }
            break;
        }

        return result;
    }

    /**
     * Writes the number in hexadecimal. Digits come from repeated mod and truncated division by 16
     * of the absolute value and are placed from the end of a 30-character buffer, with '-' in
     * front for negatives. 255 gives "FF", and 0 gives "0" because the loop runs at least once.
     */
    private void eval_op_hstr(ExpVal result, ExpVal num) {
        NUM_TYPE base = new NUM_TYPE(clientManager);
        char[] hex_buf = new char[30];
        StringBuffer res_buf = new StringBuffer(hex_buf.length);
        int len = 0;
        boolean isNeg = false;

        result.setAttr(STORAGE_ATTR_ALPHA);
        if (num.mgNumVal_ == null) {
            setNull(result, STORAGE_ATTR_ALPHA);
            return;
        }	
        base.num_4_a_std("16");
        // number extracting...
        NUM_TYPE n = new NUM_TYPE(num.mgNumVal_, clientManager);
        if (n.num_is_neg()) {
            isNeg = true;
            n.num_abs(); //do not consider sign for number remains!
        }
        NUM_TYPE d;
        do {
            d = NUM_TYPE.mod(n,base);
            n = NUM_TYPE.div(n,base);
            int digit;
            n.num_trunc(0);
            digit = d.NUM_2_LONG();
            len++;
            int_2_hex(hex_buf, hex_buf.length - len, 1, digit, 0);
        } while (!n.num_is_zero());

        // put the minus sign if necessary
        if (isNeg) {
            len++;
            hex_buf[hex_buf.length - len] = '-';
        }
        // copy "clear" hex_buf into buffer
        for (int i = hex_buf.length - len; i < hex_buf.length; i++)
            res_buf.append(hex_buf[i]);

        result.strVal_=res_buf.toString();		
    }

    /**
     * Formats a date with the given picture through to_a with length 100; a null date or picture
     * gives a null string.
     */
    private void eval_op_dstr(ExpVal result, ExpVal date_val, ExpVal pic, 
            DisplayConvertor conv) {
        result.setAttr(STORAGE_ATTR_ALPHA);
        if (date_val.mgNumVal_ != null && pic.strVal_ != null) {
            result.strVal_ = conv.to_a(result.strVal_, 100, 
                    date_val.mgNumVal_.NUM_2_ULONG(), pic.strVal_);		
        } else {
            setNull(result, STORAGE_ATTR_ALPHA);
        }
    }

    /**
     * Limits a picture to 99 characters and drops trailing spaces.
     */
    private String set_a_pic(String pic) {
        int len = pic.length();
        len = Math.min(len, 99); 
        return zstring_make(pic, len);
    }
    /**
     * THIS yields TRIGGER_TASK, which task-number operators map to the current task, or 0 when no
     * task is set.
     */
    private void eval_op_this(ExpVal val) {
        int intSerial = 0;
        if ( expTask_ != null ) {
            intSerial = TRIGGER_TASK;
        } 

        beginMagicNum(val, intSerial);
    }

    private void eval_op_delay(ExpVal time) {
        int delay;        
        if (time.mgNumVal_ == null) return;
        delay = time.mgNumVal_.NUM_2_ULONG() * 100;
    }

    /**
     * Finds pat in str, where QUESTION_CHR matches any character. Without forced_end, pat may
     * start at any offset, and on success str keeps only the text after the match: "xxabyy" with
     * "ab" fails at offsets 0 and 1, matches at 2 and leaves "yy". With forced_end, pat must match
     * the rest of str exactly from some offset. An empty str never matches.
     */
    private boolean op_like_map(StringBuffer str, String pat, boolean forced_end) {
        int str_offs;
        int i = 0;
        boolean result = false;
        String str_cont = str.toString();

        for (str_offs = 0; str_offs < str.length() && !result; str_offs++) {
            result = true;

            if (forced_end == true) {
                result = op_like_cmp(str_cont.substring(str_offs), pat);
            } else {
                i = 0;
                while (i<pat.length() && result == true) {
                    // test the char for '?' or equality
                    // i.e. check the char position by position
                    result = (str_offs+i < str_cont.length()) && ((pat.charAt(i) == QUESTION_CHR) || 
                            (pat.charAt(i) == str_cont.charAt(str_offs+i))); 
                    i++;
                }
            }
        }

        // The for loop's increment runs once after the successful offset, so str_offs + i - 1 is
        // the index just past the match. With forced_end, i stays 0 and the text from the match
        // onward is kept.
        if (result) {
            str.setLength(0);
            str.append(str_cont.substring(str_offs+i-1));
        }
        return result;
    }

    /**
     * Returns a window property of the task at generation task_no, chosen by the first letter of
     * which: X, Y, W or H, case-insensitive. Other letters, unknown tasks and out-of-range numbers
     * give 0.
     */
    private void eval_op_win_box(ExpVal result, ExpVal task_no, ExpVal which) {
        int t_num;	
        int len;
        if (task_no.mgNumVal_ == null || which.strVal_ == null) {
            setNull(result, STORAGE_ATTR_NUMERIC);
            return;
        }
        t_num = task_no.mgNumVal_.NUM_2_LONG();
        beginMagicNum(result, 0);
        // A non-zero number that NUM_2_LONG turns into 0 gives 0 at once.
        if (!task_no.mgNumVal_.num_is_zero() && t_num == 0)
            return;
        len = which.strVal_.length();
        // && binds tighter than ||, so the one-letter check applies to ordinary generation numbers
        // but not to TRIGGER_TASK.
        if ((t_num >= 0 && t_num < expTask_.getTaskDepth(false)) &&
                len == 1 || t_num == TRIGGER_TASK)  {
            Task task; 
            int win_no = -1;            
            char prop_char = Character.toUpperCase(which.strVal_.charAt(0));
            
            task = getTaskGeneration_(t_num);
            if (task == null) { result.mgNumVal_.NUM_SET_ZERO(); return;}
            win_no = task.getWinNum();            
            if (prop_char != 'X' && prop_char != 'Y' && prop_char != 'W' && prop_char != 'H')
                return;
            int win_prop_get = guiManager.win_prop_get(win_no, prop_char);
            result.mgNumVal_.NUM_4_LONG(win_prop_get);
        }
    }
    /**
     * Returns the character with the given code, e.g. 65 gives "A"; the cast to char keeps the low
     * 16 bits of the code.
     */
    private void eval_op_chr(ExpVal result, ExpVal character) {
        result.setAttr(STORAGE_ATTR_ALPHA);
        if (character.mgNumVal_ == null) {
            setNull(result,STORAGE_ATTR_ALPHA);
            return;
        }
        char ch;
        
        ch = (char)character.mgNumVal_.NUM_2_LONG();
        result.strVal_= ""+ch;
    }

    /**
     * Compares two MG values (type, isNull, value)
     */
    protected static boolean mgValsEqual(String val1, boolean val1Null, char val1Attr,
            String val2, boolean val2Null, char val2Attr,
            ClientManager client) {
        ExpVal exp1 = null, exp2 = null;
        boolean result = false;

        // Values count as equal only when both null flags agree and, for non-null values, both
        // strings exist. Two null values of comparable types end in the NullValueException and
        // count as equal.
        if (val1Null == val2Null && !(!val1Null && (val1 == null || val2 == null))) {
            try {
                exp1 = new ExpVal(val1Attr, val1Null, val1, client);
                exp2 = new ExpVal(val2Attr, val2Null, val2, client);
                result = val_cmp_any(exp1, exp2, true, client) == 0;
            } catch (NullValueException nullEx) {
                if (exp1.isNull_ && exp2.isNull_) result = true;
            }
        }
        return result;
    }

    /**
     * Copies src into dst by type, making a new NUM_TYPE so that dst's number is separate from
     * src's. The type and null flag are always copied, even for unknown types, which are also
     * logged.
     */
    private void val_cpy(ExpVal src, ExpVal dst) {		
        switch (src.attr()) {
        case STORAGE_ATTR_ALPHA:
            val_s_cpy(src, dst);
            break;
        case STORAGE_ATTR_BOOLEAN:
        case STORAGE_ATTR_LOGICAL:
            dst.boolVal_ = src.boolVal_;
            break;
        case STORAGE_ATTR_NUMERIC:			
        case STORAGE_ATTR_DATE:
        case STORAGE_ATTR_TIME:
            dst.mgNumVal_ = new NUM_TYPE(src.mgNumVal_, clientManager);
            break;
        default:
            clientManager.writeErrorToLog("Expression Evaluator.val_cpy no such type of attribute : "+src.attr());
            break;
        }
        dst.setAttr(src.attr());
        dst.isNull_ = src.isNull_;
    }

    /**
     * A value on the operand stack: Attr_ says which slot holds the value (strVal_, mgNumVal_ or
     * boolVal_), and isNull_ marks a null of that type.
     */
    protected static class ExpVal{
        public char Attr_ = STORAGE_ATTR_NONE;
        public boolean isNull_ = false;
        
        public String  strVal_ = null;
        public NUM_TYPE mgNumVal_ = null;
        public boolean boolVal_ = false;

        public ExpVal() {}
        /**
         * Builds a value from its storage string. Booleans are true only for "1", numbers, dates
         * and times are parsed, and any other type throws an Error.
         */
        public ExpVal(char type, boolean isNull,String val, ClientManager client) {
            Attr_ = type;
            isNull_ = isNull;
            
            switch (Attr_) {
            case STORAGE_ATTR_ALPHA:
            case STORAGE_ATTR_BLOB:
                strVal_ = val;
                break;
            case STORAGE_ATTR_BOOLEAN:
            case STORAGE_ATTR_LOGICAL:
                if(val != null)
                    boolVal_ = val.equals("1");
                else
                    boolVal_ = false;
                break;
            case STORAGE_ATTR_NUMERIC:
            case STORAGE_ATTR_DATE:
            case STORAGE_ATTR_TIME:
                if(val != null)
                    mgNumVal_ = new NUM_TYPE(val, client);
                else
                    mgNumVal_ = null;
                break;
            default: 
                throw new Error("in ExpVal.ExpVal() illegal attribute: '"+Attr_+"'");
            }
        }
        
        public char attr(){return Attr_;}
        public void setAttr(char val){Attr_ = val;}

        /**
         * Inverse of the storage constructor: booleans become "1" or "0", numbers go through
         * toXMLrecord, and unknown types become a bracketed message.
         */
        public String toMgVal() {
            String value = null;
            switch (Attr_) {
            case STORAGE_ATTR_ALPHA:
            case STORAGE_ATTR_BLOB:
                value = strVal_;
                break;
            case STORAGE_ATTR_BOOLEAN:
            case STORAGE_ATTR_LOGICAL:
                value = (boolVal_ ? "1" : "0");
                break;
            case STORAGE_ATTR_NUMERIC:
            case STORAGE_ATTR_DATE:
            case STORAGE_ATTR_TIME:
                value = mgNumVal_.toXMLrecord();
                break;
            default: 
                value = "[illegal attribute: "+Attr_+']';
                break;
            }
            return value;
        }
    }

    /**
     * Signals a null operand in a comparison and carries its type, so callers such as MIN, MAX,
     * CASE and RANGE can build a null of that type.
     */
    private static class NullValueException extends Exception {
        private char attr_ = STORAGE_ATTR_NONE;
        
        public NullValueException(char attr) {
            this.attr_ = attr;
        }
        
        protected char getAttr() {
            return attr_;
        }
    }
    
    /**
     * Read cursor over a copy of the expression bytes. Each reader returns the value at posIdx_
     * and advances past it when increment is true.
     */
    private static class ExpStrTracker {
        private byte[] expBytes_ = null;
        private int    posIdx_   = 0;   
        private ClientManager clientManager;
        
        /**
         * Reads len bytes at the cursor as a number.
         */
        public NUM_TYPE getMagicNumber(int len, boolean increment) {
            NUM_TYPE magic = new NUM_TYPE(expBytes_, posIdx_, len, clientManager);
            if(increment) posIdx_ += len;
            return magic;
        }

        public ExpStrTracker(byte[] bytes, ClientManager client) {
            this.clientManager = client;
            expBytes_ = bytes.clone();
        }

        public int getOpCode(boolean increment) {
            return get2ByteNumber(increment);
        }

        /**
         * Skips one complete sub-expression without evaluating it. argCount counts the operands
         * still to skip: basic items jump over their data, and operators add their own operand
         * counts. The byte layout here must match what getExpBasicValue and execOperation read.
         */
        public void skipOperator() {
            int argCount = 1; // one argument to be skipped
            int expCode;
            ExpressionDict.ExpDesc exp;
            int count = 0;

            while (argCount > 0) {
                argCount--;
                expCode = getOpCode(true);
                switch (expCode) {

                // V and VAR carry two 2-byte indices, four bytes in all.
                case EXP_OP_V:
                    posIdx_ += 4;
                    break;

                case EXP_OP_VAR:
                    posIdx_ += 4;
                    break;

                // basic items with a length byte followed by the data
                case EXP_OP_A:
                case EXP_OP_H:
                    count = get1ByteNumber(true);
                    posIdx_ += count;
                    break;

                // Number items and M carry a length byte followed by that many bytes.
                case EXP_OP_N:
                case EXP_OP_D:
                case EXP_OP_T:
                case EXP_OP_M:
                    count = get1ByteNumber(true);
                    posIdx_ += count;
                    break;

                case EXP_OP_L:
                    posIdx_++;
                    break;

                default:
                    // expression operator
                    exp = ExpressionDict.expDesc[expCode];

                    // A variable-count operator stores its count in one byte, read here the same
                    // way execOperation reads it.
                    if (exp.ArgCount_ < 0) {
                        count = get1ByteNumber(true);
                        argCount += count;
                    } else {
                        argCount += exp.ArgCount_;   
                    }
                }
            }

        }

        /**
         * Decodes len bytes with the platform's default charset.
         */
        public String getString(int len, boolean increment) {
            String string = new String(expBytes_, posIdx_, len);
            if(increment) posIdx_+=len;
            return string;
        }

        /**
         * Two bytes, low byte first: bytes 5 and 1 give 5 + 1*256 = 261.
         */
        public int get2ByteNumber(boolean increment) {
            int toReturn = NUM_TYPE.toUByte(expBytes_[posIdx_]) + 
                NUM_TYPE.toUByte(expBytes_[posIdx_+1])*256;
            if(increment) posIdx_+=2;
            return toReturn;
        }
        
        /**
         * Reads two bytes high byte first, the same order as get2ByteNumberL.
         */
        public int getVarIdx(boolean increment) {
            int toReturn = NUM_TYPE.toUByte(expBytes_[posIdx_+1]) + 
                NUM_TYPE.toUByte(expBytes_[posIdx_])*256;
            if(increment) posIdx_+=2;
            return toReturn;
        }
        
        /**
         * High byte first: bytes 1 and 5 give 1*256 + 5 = 261.
         */
        public int get2ByteNumberL(boolean increment) {
            int toReturn = NUM_TYPE.toUByte(expBytes_[posIdx_])*256 + 
                NUM_TYPE.toUByte(expBytes_[posIdx_+1]);
            if(increment) posIdx_+=2;
            return toReturn;
        }
        

        /**
         * Unsigned, from 0 to 255.
         */
        public int get1ByteNumber(boolean increment) {
            int toReturn = NUM_TYPE.toUByte(expBytes_[posIdx_]);
            if(increment) posIdx_++;
            return toReturn;
        }
        
        public int getVarParentIdx(boolean increment) {
            return get2ByteNumberL(increment);
        }
    }
    
    /**
     * One step queued by AND, OR or IF: opCode_ is EXP_OP_EVALX to evaluate the next
     * sub-expression, or EXP_OP_IGNORE to skip argCount_ of them.
     */
    private static class DynamicOperation {
        public int opCode_   = 0;
        public int argCount_ = 0;

        DynamicOperation() {}
    }
}
